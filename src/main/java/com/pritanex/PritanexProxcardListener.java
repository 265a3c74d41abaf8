/*
 * Event callbacks from PritanexProxcard: scan trigger, a scanned card's id bytes with a type,
 * timeout, and scanning stopped.
 */
package com.pritanex;

/**
 * Receives the events of PritanexProxcard.
 */
public interface PritanexProxcardListener {
	public void proxcardScanTriggerEvent();
	public void proxcardScannedEvent(byte[] id, int type);
	public void proxcardScanTimeoutEvent();
	public void proxcardScanningStopped();
}
