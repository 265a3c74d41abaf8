/*
 * Runs card transactions against a gateway using either a serial reader or a Shuttle reader.
 * initialize parses the init string, stores the resulting map and creates the matching reader, so
 * it must run before processTransaction. processTransaction parses the request and picks manual
 * entry or a device swipe by AcctNo. For a swipe it starts a background reader task and polls the
 * volatile flags caMainWaitSwipe and caTimedOut once a second, which blocks the calling thread. It
 * then calls authorizeTransaction, which waits for EpayData's status, and finally returns the
 * response.
 */
package com.dsi.client.lib;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;

import com.dsi.idtsm.CaiRs232Read;
import com.dsi.idtsm.CaiSerialReader;

import java.util.List;
import java.util.Map;

/***
 * The top class in the library.
 */
public class ClientActivity extends Activity {	
	public enum ReaderType{RS232, SHUTTLE}
	public enum TranType {INIT, REQUEST}

	/**
	 * Written by the reader tasks on background threads and read by the polling loops. Being
	 * volatile makes each change visible across those threads.
	 */
	volatile boolean caMainWaitSwipe;
	/**
	 * Set only by ShuttleReader once its own wait limit is reached.
	 */
	volatile boolean caTimedOut;
	CaiSerialReader caiSerialReader;
	private Map<String, String> initializationMap = null;
	final private Context appContext;
	boolean initialized;
	boolean connected;
	ReaderType readerType;
	Handler handler;
	List<Integer> errorIds;
	
	private Shuttle shuttle;
	
	/**
	 * Constructor for the library.
	 * @param context The current Activity's context
	 * @param readerT The ReaderType which the library will be using.
	 */
    public ClientActivity(Context context, ReaderType readerT){
    	appContext = context;
		initialized = false;
		connected = false;
		readerType = readerT;
	}
    
	/***
	 * Request a transaction.
	 * @param requestStream the string representing the request in the DSI protocol.
	 * @param csPwd customer service password. 
	 * @return the response from the gateway
	 */
	public String processTransaction(String requestStream, String csPwd){
		
		String errorString;
		
		// shuttle is created only in initializeShuttle, so a SHUTTLE reader needs initialize
		// first.
		if (readerType == ReaderType.SHUTTLE && !shuttle.isConnected()) {
			errorString = DsiParser.notConnectedError();
			Log.d("PROCESS", "message expected: " + errorString);
			return errorString; // not connected
		}

		// Reset so that a timeout left from an earlier transaction does not end this one.
		caTimedOut = false;

		DsiParser parser = new DsiParser();

		showThread("ClientActivity", "TOP processTransaction");
		
        EpayData epayData = new EpayData();
    	
    	try {
			epayData.setRequestMap((Map<String, String>) parser.parse(TranType.REQUEST, requestStream));
	        
	        // Only AcctNo "SecureDevice" reads the card from the reader. An absent or different
	        // value means manual entry and skips the reader.
	        if(epayData.getRequestMap().containsKey("AcctNo") && epayData.getRequestMap().get("AcctNo").equals("SecureDevice")){
				epayData.setManual(false);
			} else {
				epayData.setManual(true);
			}
	        
	        epayData.getRequestMap().put("TStream","Transaction");
	        
    	} catch (Exception e) {
			e.printStackTrace();
			// Any exception during parsing, including a failed cast of the parse result, returns
			// the parse-error string.
			return DsiParser.parseError();
		}
    	
    	if (epayData.isManual()) {
    		Log.d("Ca.PocessTrans", "manual");
    	}

        if(!epayData.isManual()){

            epayData.getRequestMap().put("EncryptedFormat", "UniMagIIDsi");

    		if (readerType == ReaderType.SHUTTLE) {
    			Log.d("Ca.PocessTrans", "shuttle");
            
		        // ShuttleReader.onPreExecute runs inside execute, so caMainWaitSwipe is already
		        // true when the loop below first checks it.
		        new ShuttleReader().execute(epayData);
		        Log.d("Ca.PocessTrans", "shuttle started swipe");
		        
		        // This loop has no counter. It ends when ShuttleReader clears the flag, or through
		        // caTimedOut, which that task sets after about 12 two-second sleeps.
		        while (caMainWaitSwipe) {
		        	if (caTimedOut) {
		        		shuttle.stopSwipe();
		        		return DsiParser.swipeTimeOutError();
		        	}
					try {
						Thread.sleep(1000);
						Log.d("Ca.PocessTrans", "shuttle wait for swipe");
					} catch (InterruptedException e) {
						Log.d("Ca.PocessTrans", "process tran interrupted exception");
						e.printStackTrace();
					}
		        }
		        Log.d("Ca.PocessTrans", "exit shuttle wait for stripe");

    		} else if (readerType == ReaderType.RS232) {
    			Log.d("Ca.PocessTrans", "CaiSerial");
    			// Set here before execute because CaiReader has no onPreExecute to set it.
    			caMainWaitSwipe = true;
    			int nAttempts = 0;
		        CaiReader caiReader = (CaiReader) new CaiReader().execute(epayData);
		        while (caMainWaitSwipe) {
		        	// The check fires when the count reaches 21, that is after 20 one-second
		        	// sleeps.
		        	if (20 < ++nAttempts) {
		        		Log.d("Ca.PocessTrans", "break timeout 'wait for swipe'");
		        		return DsiParser.swipeTimeOutError();
		        	}
					try {
						Log.d("Ca.ProcessTrans", "wait for swipe, sleeping...:" + nAttempts);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.d("Ca.ProcessTrans", "process tran interrupted exception");
						e.printStackTrace();
					}
		        }
		        Log.d("Ca.PocessTrans", "exit rs232 wait for stripe");
    		}
    		
    		// A reader that ended without usable card data is answered here with the swipe error.
    		if (!epayData.isReadGood()) {
    			return DsiParser.swipeError();
    		}
        }	
        Log.d("Ca.PocessTrans", "data read");
        // Returns only after a status is set, or after its own timeout sets FAILURE, so the loop
        // below normally exits at once.
        authorizeTransaction(epayData);
        
		while (epayData.getStatus() == null) {
				try {
					Thread.sleep(1000);
					Log.d("processTransaction", "processTran wait for response");
				} catch (InterruptedException e) {
					Log.d("WAIT_RESPONSE", "process tran interrupted exception");
					e.printStackTrace();
				}
			}
		
		return epayData.response;
	}

	protected void authorizeTransaction(EpayData epayData){
    	
		showThread("Authorize", "Executing EpayAuthorize");
		EpayAuthorize epAuth = new EpayAuthorize();
		
		try	{
			// Any Throwable from starting the task is only logged; the status wait below then ends
			// in the timed-out failure.
			epAuth.execute(epayData);
		} catch (Throwable t) {
			Log.e("ClientActivity", "Exception: " + t.getMessage());
		}
					 
		int timeoutSeconds = 0;
		while(epayData.getStatus() == null){
			// Triggers on the 16th check, after 15 two-second sleeps (about 30 s), and records a
			// FAILURE status with the timed-out response.
			if (15 < ++timeoutSeconds) {
				epayData.setStatus("FAILURE");
				epayData.setResponse(DsiParser.timedOutError());
				return;
			}
			try {
			    Thread.sleep(2000);
				Log.d("Authorize", "sleep wait for response " + timeoutSeconds);
			} catch(InterruptedException ex) {
				Log.d("Authorize", "interrupted wait for response");
				ex.printStackTrace();
			}
		}
		Log.d("ClientActivity", "authorizeTransaction,  EpayAuth status: " + epAuth.getStatus());
	}

	/**
	 * Logs whether the caller is running on the main Looper's thread.
	 */
	public static void showThread(String tag, String method){
		Looper p = Looper.getMainLooper();
		boolean isMain = p.getThread() == Thread.currentThread();
		Log.d(tag, method + " main thread? " + isMain);
	}
		
	/**
	 * Kills Internal threads.
	 */
	public void killLib(){
		// shuttle exists only after initialize with a SHUTTLE reader.
		shuttle.killLib();
	}
	
	boolean initSerial () {
		
		Log.d("CA", "init serial");
		caiSerialReader = new CaiSerialReader();
		return caiSerialReader.initReader();
	}
	
	/**
	 * Returns "FAIL" if the init string does not parse. The map is stored before the reader is set
	 * up, and rawFile is used only by the Shuttle.
	 */
	public String initialize(String initString, int rawFile) {
		DsiParser parser = new DsiParser();
		try {
			parser.parse(TranType.INIT, initString);
		} catch (Exception e) {
			e.printStackTrace();
			return "FAIL";
		}
		setInitializationMap(parser.getMap());

	    switch (readerType) {
		    case RS232:
				if (!initSerial()) {
					return DsiParser.notConnectedError();
				}
		    	break;
		    case SHUTTLE:
				if (!initializeShuttle(rawFile)) {
					return "init failure";
				}
				break;
		    default:
		    	throw new IllegalStateException();
	    }
	    return "Initialization successful";
	}

	private boolean initializeShuttle(int rawFile){
		Log.d("TRACE", "initReader");
		shuttle = new Shuttle(appContext);
		return shuttle.initialize(rawFile);
	}
	
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onPause(){   
    	// The null checks matter because a Shuttle is created only for the SHUTTLE type.
    	if(null != shuttle)
    	     	shuttle.pause();
        super.onPause();
    }
 
    @Override
    protected void onResume(){
    	if(null != shuttle)
    		shuttle.resume();
        super.onResume();
    }
 
    @Override
    protected void onDestroy() {
    	shuttle.destroy();
        super.onDestroy();
        // Ends the whole app process once the activity is destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    Map<String, String> getInitializationMap(){
    	return initializationMap;
    }

	void setInitializationMap(Map<String, String> map) {
		Log.d("INIT", "Initialitation map: " + map.toString());
		initializationMap = map;
	}
	
	public static String getIpAddressFromHostName(String hostname){
		return Hosts.getIpAddressFromHostName(hostname);
	}
	
	/**
	 * Blocks in the background on readCard, parses the scan with CaiRs232Read and passes the KSN
	 * and ENC_BLOCK values to EpayData. When readCard returns null the flag stays set, so
	 * processTransaction ends only when its attempt limit is reached.
	 */
	class CaiReader extends AsyncTask<EpayData, Long, String> {
		
		private final String S_TAG = "CaiReader";

		@Override
		protected void onProgressUpdate(Long... progress) {
			Log.d("Progress", "Progress");
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d(S_TAG, "Done, result: " + result);
		}

		@Override
		protected String doInBackground(EpayData... epayDataArgs) {
			String status = "failure";

			Log.d(S_TAG, "requesting startSwipeCard in background.");

			showThread(S_TAG, "doInBackground");

			EpayData epayData = epayDataArgs[0];

			byte[] scan = caiSerialReader.readCard();

			if (null != scan) {
				Map<String, String> rs232Map = 	CaiRs232Read.parseScan(scan);

				String ksn = rs232Map.get("KSN");
				String encBlock = rs232Map.get("ENC_BLOCK");

				Log.d(S_TAG, "RS232 setting Enc Data");
				epayData.setEncryptedData(encBlock, ksn);

				Log.d(S_TAG, "KSN: " + ksn);
				Log.d(S_TAG, "encBlock: " + encBlock);

				caMainWaitSwipe = false;
				Log.d(S_TAG, "leaving 'wait for stripe' ");
				status = "Data set";
			}
			return status;
		}
	}
	
	/**
	 * Starts a Shuttle swipe and polls isWaitShuttleSwipe every two seconds. On timeout it sets
	 * caTimedOut and leaves caMainWaitSwipe true, so the waiting loop in processTransaction stops
	 * the swipe and returns the timeout error. Card data is read under the keys KSN and EncBlock.
	 */
	class ShuttleReader extends AsyncTask<EpayData, Long, String> {

		private EpayData epayData;
		private final String S_TAG = "ShuttleReader";

		@Override
		protected void onPreExecute() {
			caMainWaitSwipe = true;
		}

		@Override
		protected void onProgressUpdate(Long... progress) {
			Log.d(S_TAG, "Progress");
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d(S_TAG, "POST EXECUTE: Done, result: " + result);
		}

		@Override
		protected String doInBackground(EpayData... epayDataArgs) {
			String status = "failure";
			Log.d(S_TAG, "requesting startSwipeCard in background."
					+ " Wait for stripe: " + shuttle.isWaitShuttleSwipe());

			showThread(S_TAG, "doInBackground");

			try {
				epayData = epayDataArgs[0];

				shuttle.startSwipe();

				int nAttempts = 0;
				while (shuttle.isWaitShuttleSwipe()) {
					try {
						Thread.sleep(2000);
						// compares the count before this sleep was added
						if (10 < nAttempts++) {
							Log.d(S_TAG, "break timeout wait for shuttle swipe");
							caTimedOut = true;
							shuttle.setWaitShuttleSwipe(false);
							break;
						}
						Log.d(S_TAG, "sleep wait for shuttle " + nAttempts);
					}
					catch (InterruptedException ex) {
						Log.d(S_TAG, "interrupted wait for swipe");
						ex.printStackTrace();
					}
				}

				Log.d(S_TAG, "exit Wait for shuttle: "
						+ shuttle.isWaitShuttleSwipe());

				if (caTimedOut) {
					return "timed out waiting for swipe";
				}
				String ksn = shuttle.getCardData().get("KSN");
				String encBlock = shuttle.getCardData().get("EncBlock");

				Log.d(S_TAG, "Shuttle setting Enc Data");
				epayData.setEncryptedData(encBlock, ksn);

				Log.d(S_TAG, "'wait for stripe'  false");

				Log.d(S_TAG, "exit shuttle reader");

				status = "values set";
				caMainWaitSwipe = false;
			}
			catch (Throwable t) {
				Log.d(S_TAG, "Unhandled: " + t.getMessage());
				status = "unhandled exception";
				// Clearing the flag lets the waiting loop exit, and the read-quality check then
				// rejects the transaction.
				caMainWaitSwipe = false;
			}

			return status;
		}
	}
}
