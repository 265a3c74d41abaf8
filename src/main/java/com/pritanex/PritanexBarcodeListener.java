/*
 * Barcode scan callbacks: trigger, decoded data with its symbology type, timeout, stop.
 */
package com.pritanex;

/**
 * Receives the events of PritanexBarcode.
 */
public interface PritanexBarcodeListener {
	public void barcodeTriggeredEvent();
	public void barcodeScannedEvent(String barcode, int symbologyType);
	public void barcodeTimeoutEvent();
	public void barcodeScanningStopped();
}
