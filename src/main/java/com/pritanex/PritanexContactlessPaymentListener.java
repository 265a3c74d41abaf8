/*
 * Contactless card scan callbacks. The scanned event takes the same four values, in order, as
 * IPritanexCallback's contactless scanned event.
 */
package com.pritanex;

/**
 * Receives the events of PritanexContactlessPayment.
 */
public interface PritanexContactlessPaymentListener {
	public void paymentCardScanTriggerEvent();
	public void paymentCardScannedEvent(byte[] pan, byte[] cardID, boolean isCreditCard, int cardType);
	public void paymentCardScanTimeoutEvent();
	public void paymentCardScanningStopped();
}
