/*
 * Fingerprint callbacks, taking the same parameter lists as the fingerprint_ events of
 * IPritanexCallback.
 */
package com.pritanex;

/**
 * Receives the events of PritanexFingerprint.
 */
public interface PritanexFingerprintListener {
	public void userMessageEvent(int messageId, int number, int total, PritanexFingerprintUserRecord userRecord);
	public void templateDataEvent(byte[] data, int templateType);
	public void imageDataEvent(byte[] data, int imageType, int numRows, int numColumns);
}
