/*
 * Stand-in for the sled's driver service, a separate program on the device that the Pritanex SDK
 * (com.pritanex) binds to with the action "com.pritanex.android.IPritanexService". It sits in the
 * SDK's package because the service methods take the SDK's package-private RemotePritanexException.
 * Only the bar code reader works: a client that opened the service receives every scan handed in
 * through scan(), and trigger sends it the triggered and stopped events. There is no imager (a
 * photo or OCR is "not supported"); everything else answers false, 0 or null.
 */
package com.pritanex;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SledService extends Service
{
	public static final String ACTION = "com.pritanex.android.IPritanexService";

	static final String DRIVER_VERSION = "stand-in 1.0";

	/**
	 * The callback of every client that opened the service, by the client's token.
	 */
	private static final Map<Long, IPritanexCallback> clients = new ConcurrentHashMap<Long, IPritanexCallback>();

	private final IBinder binder = new SledBinder();

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	/**
	 * The sled read a bar code: every opened client receives it. A client whose callback fails is
	 * dropped.
	 */
	public static void scan(String data, int symbology)
	{
		for (Map.Entry<Long, IPritanexCallback> client : clients.entrySet())
		{
			try
			{
				client.getValue().barcodeScannedEvent(data, symbology);
			}
			catch (RemoteException e)
			{
				clients.remove(client.getKey());
			}
		}
	}

	private static class SledBinder extends IPritanexService.Stub
	{
		public String pritanexOpen(long token, String applicationTitle, IPritanexCallback callback) throws RemoteException
		{
			clients.put(token, callback);
			return DRIVER_VERSION;
		}

		public boolean Barcode_isBarcodeSupported(long token) throws RemoteException
		{
			return true;
		}

		public void Barcode_trigger(long token, RemotePritanexException pritanexException, boolean enable) throws RemoteException
		{
			IPritanexCallback callback = clients.get(token);
			if (callback == null)
				return;
			if (enable)
				callback.barcodeTriggeredEvent();
			else
				callback.barcodeStoppedEvent();
		}

		public byte[] Barcode_takePhoto(long token, RemotePritanexException pritanexException) throws RemoteException
		{
			pritanexException.setThrowable(new PritanexFunctionNotSupportedException());
			return null;
		}

		public String PritanexBarcode_scanOCR(long token, RemotePritanexException pritanexException, boolean lights, String type) throws RemoteException
		{
			pritanexException.setThrowable(new PritanexFunctionNotSupportedException());
			return null;
		}

		public boolean Barcode_isImagerSupported(long token) throws RemoteException { return false; }
		public void Fingerprint_clearFingerprintDatabase(long token, RemotePritanexException pritanexException) throws RemoteException {}
		public Bitmap Fingerprint_decodeWSQFile(long token, RemotePritanexException pritanexException, byte[] WSQFile, boolean option) throws RemoteException { return null; }
		public void Fingerprint_enrolFingerprint(long token, RemotePritanexException pritanexException, int templateType, int imageType, int numAcquisitions, int numFingers) throws RemoteException {}
		public void Fingerprint_enrolFingerprintToDatabase(long token, RemotePritanexException pritanexException, int templateType, int imageType, int numAcquisitions, int numFingers, PritanexFingerprintUserRecord userRecord) throws RemoteException {}
		public void Fingerprint_identifyFingerprint(long token, RemotePritanexException pritanexException) throws RemoteException {}
		public boolean Fingerprint_isFingerprintSupported(long token) throws RemoteException { return false; }
		public void Fingerprint_verifyFingerprint(long token, RemotePritanexException pritanexException, byte[] fingerprintTemplate, int templateType) throws RemoteException {}
		public boolean GrabbaISO14443Part4_isGrabbaISO14443Part4Supported(long token) throws RemoteException { return false; }
		public boolean Magstripe_isMagstripeSupported(long token) throws RemoteException { return false; }
		public boolean Passport_isPassportSupported(long token) throws RemoteException { return false; }
		public boolean PritanexBarcode_isOCRSupported(long token) throws RemoteException { return false; }
		public byte[] PritanexContactlessPayment_getTrack2Data(long token, RemotePritanexException pritanexException) throws RemoteException { return null; }
		public void PritanexContactlessPayment_trigger(long token, RemotePritanexException pritanexException, boolean on) throws RemoteException {}
		public void PritanexFingerprint_abort(long token, RemotePritanexException pritanexException) throws RemoteException {}
		public boolean PritanexGetLeftButtonState(long token, RemotePritanexException pritanexException) throws RemoteException { return false; }
		public boolean PritanexGetRightButtonState(long token, RemotePritanexException pritanexException) throws RemoteException { return false; }
		public void PritanexISO14443A_deselectPICC(long token, RemotePritanexException pritanexException) throws RemoteException {}
		public byte[] PritanexISO14443A_exchangeData(long token, RemotePritanexException pritanexException, byte[] command) throws RemoteException { return null; }
		public byte[] PritanexISO14443A_findPICC(long token, RemotePritanexException pritanexException) throws RemoteException { return null; }
		public boolean PritanexISO14443A_isPritanexISO14443ASupported(long token) throws RemoteException { return false; }
		public void PritanexISO14443A_powerdown(long token, RemotePritanexException pritanexException) throws RemoteException {}
		public int PritanexISO14443A_selectPICC(long token, RemotePritanexException pritanexException, byte[] UID) throws RemoteException { return 0; }
		public byte[] PritanexISO14443BHelper_findPICC(long token, RemotePritanexException pritanexException) throws RemoteException { return null; }
		public boolean PritanexISO14443BHelper_isPritanexISO14443BHelperSupported(long token, RemotePritanexException pritanexException) throws RemoteException { return false; }
		public byte[] PritanexISO14443BHelper_selectPICC(long token, RemotePritanexException pritanexException, byte[] appDataProtocolInfo) throws RemoteException { return null; }
		public byte[] PritanexISO14443B_ATTRIB(long token, RemotePritanexException pritanexException, byte[] atqB) throws RemoteException { return null; }
		public byte[] PritanexISO14443B_HLTB(long token, RemotePritanexException pritanexException, byte[] pupi) throws RemoteException { return null; }
		public byte[] PritanexISO14443B_REQB(long token, RemotePritanexException pritanexException, byte afi) throws RemoteException { return null; }
		public byte[] PritanexISO14443B_WUPB(long token, RemotePritanexException pritanexException, byte afi) throws RemoteException { return null; }
		public void PritanexISO14443B_deselectPICC(long token, RemotePritanexException pritanexException) throws RemoteException {}
		public byte[] PritanexISO14443B_exchangeData(long token, RemotePritanexException pritanexException, byte[] data) throws RemoteException { return null; }
		public boolean PritanexISO14443B_isPritanexISO14443BSupported(long token, RemotePritanexException pritanexException) throws RemoteException { return false; }
		public void PritanexISO14443B_powerdown(long token, RemotePritanexException pritanexException) throws RemoteException {}
		public byte[] PritanexISO14443Part4_exchangeData(long token, RemotePritanexException pritanexException, byte[] apdu) throws RemoteException { return null; }
		public boolean PritanexISO14443Part4_selectCard(long token, RemotePritanexException pritanexException) throws RemoteException { return false; }
		public byte[] PritanexISO15693_findVICC(long token, RemotePritanexException pritanexException) throws RemoteException { return null; }
		public boolean PritanexISO15693_isPritanexISO15693Supported(long token, RemotePritanexException pritanexException) throws RemoteException { return false; }
		public byte[] PritanexISO15693_readBlock(long token, RemotePritanexException pritanexException, byte blockNumber) throws RemoteException { return null; }
		public byte[] PritanexISO15693_readMultiBlock(long token, RemotePritanexException pritanexException, int startBlockNumber, int blockCount) throws RemoteException { return null; }
		public byte[] PritanexISO15693_selectVICC(long token, RemotePritanexException pritanexException, byte[] UID) throws RemoteException { return null; }
		public void PritanexISO15693_writeBlock(long token, RemotePritanexException pritanexException, byte blockNumber, byte[] data) throws RemoteException {}
		public void PritanexISO15693_writeMultiBlock(long token, RemotePritanexException pritanexException, int startBlockNumber, int blockCount, byte[] data) throws RemoteException {}
		public void PritanexProxcard_trigger(long token, RemotePritanexException pritanexException, boolean on) throws RemoteException {}
		public void PritanexSmartcard_exchangePPS(long token, RemotePritanexException pritanexException, PritanexSmartcardSession session, int PPS1) throws RemoteException {}
		public boolean Pritanex_getBoolPreference(long token, RemotePritanexException pritanexException, String preferenceID) throws RemoteException { return false; }
		public int Pritanex_getIntPreference(long token, RemotePritanexException pritanexException, String preferenceID) throws RemoteException { return 0; }
		public void Pritanex_savePreferences(long token, RemotePritanexException pritanexException) throws RemoteException {}
		public void Pritanex_setBoolPreference(long token, RemotePritanexException pritanexException, String preferenceID, boolean value) throws RemoteException {}
		public void Pritanex_setIntPreference(long token, RemotePritanexException pritanexException, String preferenceID, int value) throws RemoteException {}
		public String Proxcard_formatAsString(long token, RemotePritanexException pritanexException, byte[] id) throws RemoteException { return null; }
		public boolean Proxcard_isProxcardSupported(long token) throws RemoteException { return false; }
		public PritanexResponseAPDU Smartcard_exchangeAPDU(long token, RemotePritanexException pritanexException, PritanexSmartcardSession session, PritanexAPDU commandAPDU) throws RemoteException { return null; }
		public boolean Smartcard_isSmartcardInserted(long token, RemotePritanexException pritanexException) throws RemoteException { return false; }
		public boolean Smartcard_isSmartcardSupported(long token) throws RemoteException { return false; }
		public PritanexSmartcardSession Smartcard_startSession(long token, RemotePritanexException pritanexException) throws RemoteException { return null; }
		public void acquirePritanex(long token) throws RemoteException {}
		public int getBatteryLevel(long token, RemotePritanexException pritanexException) throws RemoteException { return 0; }
		public String getFirmwareVersion(long token, RemotePritanexException pritanexException) throws RemoteException { return null; }
		public String getHardwareVersion(long token, RemotePritanexException pritanexException) throws RemoteException { return null; }
		public void releasePritanex(long token) throws RemoteException {}
		public void setBackgroundPriority(long token, boolean value) throws RemoteException {}
		public Bitmap signatureCapture_getSignatureBitmap(long token, RemotePritanexException pritanexException) throws RemoteException { return null; }
		public boolean signatureCapture_isSignatureCaptureSupported(long token) throws RemoteException { return false; }
		public void signatureCapture_start(long token, RemotePritanexException pritanexException) throws RemoteException {}
		public void signatureCapture_stop(long token, RemotePritanexException pritanexException) throws RemoteException {}
	}
}
