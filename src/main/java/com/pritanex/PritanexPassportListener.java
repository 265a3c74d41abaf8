package com.pritanex;

/**
 * Receives the events of PritanexPassport.
 */
public interface PritanexPassportListener {
	public void passportReadEvent(String passportData);
}
