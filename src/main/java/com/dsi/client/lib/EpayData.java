/*
 * Holds a request map plus per-transaction flags and result strings, and marks a card read as good
 * only when both encrypted values are present.
 */
package com.dsi.client.lib;

import android.util.Log;

import java.util.Map;

public class EpayData {

	Map<String, String> requestMap;

	/**
	 * Volatile, so a value set by one thread is seen by other threads that read it.
	 */
	volatile String status;
	volatile String response;
	private boolean readGood;
	private boolean manual;
	
	
	public static String ENC_KEY = "EncryptedKey";
	public static String ENC_BLOCK_KEY =  "EncryptedBlock";
	
	protected void setEncryptedData(String encAcct, String ksn) {
		
		// Both strings must be non-null and non-empty; otherwise the flag is cleared and the map
		// is left as it was. setRequestMap must have been called first, since getRequestMap
		// returns the field as it stands.
		if ((encAcct != null && encAcct.length() != 0)
				&& (ksn != null && ksn.length() != 0)) {
			Log.d("EpayData", " setEncryptedData : good swipe");
			readGood = true;
			getRequestMap().put(ENC_KEY, ksn);
			getRequestMap().put(ENC_BLOCK_KEY, encAcct);
			Log.d("EpayData", "KSN: " + ksn);
			Log.d("EpayData", "encBlock: " + encAcct);
		}else{
			Log.d("EpayData", " setEncryptedData : bad swipe");
			readGood = false;
		}

	}

	boolean isReadGood() {
		
		Log.d("EpayData", "check read: " + readGood);
		return readGood;
	}

	void setReadGood(boolean readGood) {
		this.readGood = readGood;
	}

	boolean isManual() {
		return manual;
	}

	void setManual(boolean manual) {
		this.manual = manual;
	}

	protected Map<String, String> getRequestMap() {
		return requestMap;
	}

	protected void setRequestMap(Map<String, String> requestMap) {
		this.requestMap = requestMap;
	}

	String getStatus() {
		return status;
	}

	void setStatus(String status) {
		this.status = status;
	}

	String getResponse() {
		return response;
	}

	void setResponse(String response) {
		this.response = response;
	}

}
