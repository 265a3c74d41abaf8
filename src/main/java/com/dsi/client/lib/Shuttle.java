/*
 * Drives an IDTech uniMag card reader through its uniMagReaderMsg callbacks. initialize creates
 * the reader, registers it and loads an XML configuration copied from a raw resource, and
 * startSwipe then arms a read. On a card read, DsiIdt parses the bytes into a map with the key
 * serial number and the hex encrypted track 2 block. The waitShuttleSwipe flag is set on start and
 * cleared by a read, a timeout, a disconnect or stopSwipe, so another thread can poll it before
 * calling getCardData.
 */
package com.dsi.client.lib;

import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.belveza.dsiidtech.DsiIdt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Shuttle implements uniMagReaderMsg {
	public static final String KSN_KEY = "KSN";
	public static final String ENC_BLOCK_KEY = "EncBlock";
	// member variables
	private static final int SHUTTLE_TIMEOUT = 180;
	private final Context appContext;
	/**
	 * Cleared by a card read, a timeout, a disconnect or stopSwipe; callers poll it through
	 * isWaitShuttleSwipe.
	 */
	private boolean waitShuttleSwipe;
	private uniMagReader myUniMagReader;
	String TAG = Shuttle.class.getSimpleName();
	String keySerialNo;
	String encAcctNo;
	/**
	 * Replaced by a new map on each card read, and null until the first read unless setCardData is
	 * called.
	 */
	Map<String, String> cardData;

	public Shuttle(Context con) {
		ClientActivity.showThread(TAG, "shuttle ctor");
		this.appContext = con;
		waitShuttleSwipe = true;
	}

	protected Map<String, String> getCardData() {
		return cardData;
	}

	protected void setCardData(Map<String, String> cardData) {
		this.cardData = cardData;
	}

	/**
	 * Must run before startSwipe, stopSwipe or destroy, which use the reader without a null check.
	 * A repeated call reuses the reader but registers it and reloads the configuration again. It
	 * returns false when the copied file is not found, otherwise the result of
	 * loadingConfigurationXMLFile.
	 */
	public boolean initialize(int resID) {
		Log.d(TAG, "initReader");
		if (myUniMagReader == null) {
			myUniMagReader = new uniMagReader(this, appContext);
			myUniMagReader.setTimeoutOfSwipeCard(SHUTTLE_TIMEOUT);
			Log.d(TAG, "creating reader");
		}
		myUniMagReader.setSaveLogEnable(false);
		myUniMagReader.registerListen();
		// need to get the xml filename with path
		String fileName = getXMLFileFromRaw(resID);
		boolean rv = true;
		if (!DsiIdt.isFileExist(fileName)) {
			Log.d(TAG, "file does not exist: " + fileName);
			rv = false;
		} else {
			myUniMagReader.setXMLFileNameWithPath(fileName);
			rv = myUniMagReader.loadingConfigurationXMLFile(true);
			Log.d(TAG, "loaded configuration file: " + rv);
		}
		return rv;
	}

	/**
	 * the app must load in the raw configuration file from the resources' xml
	 * after the file has been loaded, get the name of the file and load it into
	 * the reader
	 */
	private String getXMLFileFromRaw(int resID) {
		Log.d(TAG, "getXMLFileFromRaw");
		Log.d(TAG, "in app files dir: " + appContext.getFilesDir().getPath());
		try {
			Resources appRes = appContext.getResources();
			if (appRes == null) {
				Log.e(TAG, "null resources");
			}
			String fileName = "idt_unimagcfg_default.xml";
			InputStream in = appRes.openRawResource(resID);
			// The buffer is sized by available() and filled by a single read call.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();

			// This check only logs; the file is written either way, replacing any earlier copy.
			if (!DsiIdt.isFileExist(fileName)) {
				Log.d(TAG, "file does not exist");
			} else {
				Log.d(TAG, "file EXISTS");
			}

			FileOutputStream fout = appContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			fout.write(buffer);
			fout.close();
			File fileDir = appContext.getFilesDir();
			// The parent plus the name of the files dir rebuild its own path, so the result is
			// that path, a separator and fileName.
			String fileNameWithPath = fileDir.getParent() + File.separator
					+ fileDir.getName();
			fileNameWithPath += File.separator + fileName;

			return fileNameWithPath;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public boolean startSwipe() {
		setWaitShuttleSwipe(true);
		// The flag is set before the reader starts, so a read that arrives at once clears it after
		// it was set.
		boolean rv = myUniMagReader.startSwipeCard();
		Log.d(TAG, "start swipe returns " + rv);
		return rv;
	}

	public void stopSwipe() {
		setWaitShuttleSwipe(false);
		myUniMagReader.stopSwipeCard();
		Log.d(TAG, "stop swipe");
	}

	/**
	 * Set true by onReceiveMsgConnected and onReceiveMsgToConnect and false by
	 * onReceiveMsgDisconnected, without the synchronized accessors.
	 */
	boolean connected;

	public boolean isConnected() {
		return this.connected;
	}

	@Override
	public boolean getUserGrant(int arg0, String arg1) {
		return true;
	}

	@Override
	public void onReceiveMsgAutoConfigProgress(int arg0) {
		Log.d(TAG, "onReceiveMsgAutoConfigProgress");
	}

	@Override
	public void onReceiveMsgCardData(byte flagOfCardData, byte[] cardBytes) {
		Log.d("CB", "receive card data, thread: " + Thread.currentThread().getId());
		ClientActivity.showThread(TAG, "receiveMsgCardData");
		Log.d("MsgCardData flagOfCardData=" + flagOfCardData,
				"CardData=" + DsiIdt.bytesToHex(cardBytes));
		Log.d(TAG, "CardData Length" + cardBytes.length);
		DsiIdt dsiIdt = new DsiIdt(cardBytes, true);
		boolean valid = dsiIdt.checkData();
		// On a failed check both values become empty strings, so the map below still holds both
		// keys.
		if (!valid) {
			this.encAcctNo = "";
			this.keySerialNo = "";
			Log.d(TAG + "card", "bad read");
		}

		boolean hasT2 = dsiIdt.isT2Present();
		boolean hasT2Clear = dsiIdt.isT2DecodedPresent();
		boolean hasT1Clear = dsiIdt.isT1DecodedPresent();
		String masked = dsiIdt.getT2Clear();
		if (valid) {
			this.keySerialNo = dsiIdt.getKeySn();
			this.encAcctNo = DsiIdt.bytesToHex(dsiIdt.getT2Encrypted());
		}
		Log.d(TAG + "card", String.format(
						"hasT2:%s; has t2 clear %s; has t1clear:%s; t2  masked:%s",
						hasT2, hasT2Clear, hasT1Clear, masked));
		Log.d(TAG + " card", "KSN:" + this.keySerialNo);
		Log.d(TAG + " card", "Acct No Block:" + this.encAcctNo);
		// A fresh map for each read, so a caller holding the previous map keeps its old values.
		cardData = new HashMap<String, String>();
		cardData.put(Shuttle.KSN_KEY, this.keySerialNo);
		cardData.put(Shuttle.ENC_BLOCK_KEY, this.encAcctNo);
		// The flag is cleared last, so a thread polling isWaitShuttleSwipe sees cardData already
		// filled.
		setWaitShuttleSwipe(false);
		Log.d(TAG + " card", "leaving MsgCardData waitForShuttle: " + waitShuttleSwipe);
	}

	@Override
	public void onReceiveMsgCommandResult(int commandID, byte[] result) {
		// Each byte is appended as "i: " plus two hex digits; commandID 5 with bytes {0x0A, 0xFF}
		// logs "5 bytes: i: 0Ai: FF".
		StringBuilder sb = new StringBuilder(commandID + " bytes: ");
		for (int i = 0; i < result.length; i++) {
			sb.append(String.format("i: %02X", result[i]));
		}
		Log.d(TAG, "onReceiveMsgCommandResult: " + sb.toString());
	}

	@Override
	public void onReceiveMsgConnected() {
		Log.d(TAG, "onReceiveMsgConnected");
		this.connected = true;
	}

	@Override
	public void onReceiveMsgDisconnected() {
		Log.d(TAG, "onReceiveMsgDisconnected");
		setWaitShuttleSwipe(false);
		this.connected = false;
	}

	@Override
	public void onReceiveMsgFailureInfo(int arg0, String arg1) {
		Log.d(TAG, "onReceiveMsgFailureInfo");
	}

	@Override
	public void onReceiveMsgSDCardDFailed(String arg0) {
		Log.d(TAG, "onReceiveMsgSDCardFailed");
	}

	@Override
	public void onReceiveMsgTimeout(String timeoutIfno) {
		Log.d(TAG, "onReceiveMsgTimeout: " + timeoutIfno);
		// Ends the wait without touching cardData, which keeps the previous read or null.
		setWaitShuttleSwipe(false);
	}

	@Override
	public void onReceiveMsgToConnect() {
		Log.d(TAG, "onReceiveMsgToConnect");
		this.connected = true;
	}

	@Override
	public void onReceiveMsgToSwipeCard() {
		Log.d(TAG, "MsgToSwipeCard set manual to false");
	}

	/**
	 * Does nothing before initialize; neither pause nor resume changes the wait flag.
	 */
	public void pause() {
		if (myUniMagReader != null) {
			myUniMagReader.stopSwipeCard();
			myUniMagReader.unregisterListen();
		}
	}

	public void resume() {
		if (myUniMagReader != null) {
			myUniMagReader.registerListen();
		}
	}

	/**
	 * Unlike killLib, this has no null check and calls neither stopSwipeCard nor unregisterListen.
	 */
	public void destroy() {
		myUniMagReader.release();
	}

	public void killLib() {
		if (myUniMagReader != null) {
			myUniMagReader.stopSwipeCard();
			myUniMagReader.unregisterListen();
			myUniMagReader.release();
		}
	}

	/**
	 * Get the state of the swipe data wait flag.
	 * 
	 * @return True - waiting for card data. False - otherwise.
	 */
	public synchronized boolean isWaitShuttleSwipe() {
		return waitShuttleSwipe;
	}

	/**
	 * Set the flag to enable waiting for card data from the Shuttle reader.
	 * 
	 * @param flag True to wait for card data. False otherwise.
	 */
	public synchronized void setWaitShuttleSwipe(boolean flag) {
		Log.d(TAG, "set wait for stripe: " + flag);
		this.waitShuttleSwipe = flag;
	}

}
