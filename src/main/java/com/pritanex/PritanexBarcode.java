package com.pritanex;

import android.os.RemoteException;

/**
 * Interface for scanning barcodes from the Pritanex
 */
public final class PritanexBarcode {
	/**
	 * Created when the class loads and independent of Pritanex.open(). Listeners can be added at any
	 * time, but any method that calls the service throws PritanexNotOpenException until open()
	 * succeeds.
	 */
	private static final PritanexBarcode instance = new PritanexBarcode();
	
	/**
	 * Singleton instance of the barcode scanner 
	 */
	public static PritanexBarcode getInstance() {
		return instance;
	}
	
	/**
	 * The set of listeners for barcoding
	 */
	private static final EventListenerList<PritanexBarcodeListener> eventHandlers = new EventListenerList<PritanexBarcodeListener>();
	
	/**
	 * The dispatch methods are package-private and run every listener registered in the static
	 * list.
	 */
	static void dispatchTriggeredEvent() {
		eventHandlers.dispatchEvent(new EventListenerList.EventRunner<PritanexBarcodeListener>() {
			public void run(PritanexBarcodeListener listener) {
				listener.barcodeTriggeredEvent();
			}
		});
	}
	static void dispatchScannedEvent(final String barcode, final int symbologyType) {
		eventHandlers.dispatchEvent(new EventListenerList.EventRunner<PritanexBarcodeListener>() {
			public void run(PritanexBarcodeListener listener) {
				listener.barcodeScannedEvent(barcode, symbologyType);
			}
		});
	}
	static void dispatchTimeoutEvent() {
		eventHandlers.dispatchEvent(new EventListenerList.EventRunner<PritanexBarcodeListener>() {
			public void run(PritanexBarcodeListener listener) {
				listener.barcodeTimeoutEvent();
			}
		});
	}
	static void dispatchStoppedEvent() {
		eventHandlers.dispatchEvent(new EventListenerList.EventRunner<PritanexBarcodeListener>() {
			public void run(PritanexBarcodeListener listener) {
				listener.barcodeScanningStopped();
			}
		});
	}
	
	private PritanexBarcode() {
		//Nothing currently
	}
	
	/**
	 * Add a handler for barcoding events
	 * @param l The listener
	 */
	public void addEventListener(PritanexBarcodeListener l) {
		// The listener list is static, so listeners stay registered for the life of the process
		// until removed.
		eventHandlers.addListener(l);
	}
	
	/**
	 * Remove a handler for barcoding events
	 * @param l The listener
	 */
	public void removeEventListener(PritanexBarcodeListener l) {
		eventHandlers.removeListener(l);
	}
	
	/**
	 * Query's if barcode support is installed on the device
	 * @return true if barcode scanning is supported
	 */
	public boolean isBarcodeSupported() {
		try {
			// The token from Pritanex.getToken() is the same one used by Pritanex's own calls to the
			// service.
			return PritanexRemote.getServiceAPI().Barcode_isBarcodeSupported(Pritanex.getToken());
		} catch(RemoteException re) {
			throw new PritanexNotOpenException();
		}
	}
	
	/**
	 * Query's if imager support is installed on the device
	 * @return true if the imager is supported
	 */
	public boolean isImagerSupported() {
		try {
			return PritanexRemote.getServiceAPI().Barcode_isImagerSupported(Pritanex.getToken());
		} catch(RemoteException re) {
			throw new PritanexNotOpenException();
		}
	}
	
	/**
	 * Query's if OCR support is installed on the device
	 * @return true if OCR is supported
	 */
	public boolean isOCRSupported() {
		try {
			return PritanexRemote.getServiceAPI().PritanexBarcode_isOCRSupported(Pritanex.getToken());
		} catch(RemoteException re) {
			throw new PritanexNotOpenException();
		}
	}
	
	/**
	 * Place the barcode scanner in a listen for barcode state
	 * @param enable true if scanning should begin otherwise false
	 * @throws PritanexFunctionNotSupportedException
	 * @throws PritanexNotConnectedException
	 * @throws PritanexBusyException
	 */
	public void trigger(boolean enable) throws PritanexFunctionNotSupportedException, PritanexNotConnectedException, PritanexBusyException {
		// The service reports device errors in this out-parameter, which is checked only after the
		// call returns.
		RemotePritanexException pritanexException = new RemotePritanexException();
		try {
			PritanexRemote.getServiceAPI().Barcode_trigger(Pritanex.getToken(), pritanexException, enable);
		} catch(RemoteException re) {
			throw new PritanexNotOpenException();
		}
		// The first flagged error wins: not supported, then not connected, then busy. I/O errors
		// are not checked here.
		pritanexException.throwsPritanexFunctionNotSupportedException();
		pritanexException.throwsPritanexNotConnectedException();
		pritanexException.throwsPritanexBusyException();
	}
	
	/**
	 * Take a photo with the imager
	 * @return The photo data
	 * @throws PritanexFunctionNotSupportedException
	 * @throws PritanexNotConnectedException
	 * @throws PritanexBusyException
	 */
	public byte[] takePhoto() throws PritanexFunctionNotSupportedException, PritanexNotConnectedException, PritanexBusyException {
		RemotePritanexException pritanexException = new RemotePritanexException();
		byte[] ret;
		try {
			ret = PritanexRemote.getServiceAPI().Barcode_takePhoto(Pritanex.getToken(), pritanexException);
		} catch(RemoteException re) {
			throw new PritanexNotOpenException();
		}
		// The photo data is returned only when none of the three checks throws.
		pritanexException.throwsPritanexFunctionNotSupportedException();
		pritanexException.throwsPritanexNotConnectedException();
		pritanexException.throwsPritanexBusyException();
		return ret;
	}
	
	/**
	 * Place the barcode scanner in a listen for OCR state and get OCR string
	 * 
	 * @param lights
	 *            whether the lights should be used
	 * @param type
	 *            the OCR type or template passed to the service
	 * @throws PritanexFunctionNotSupportedException
	 * @throws PritanexNotConnectedException
	 * @throws PritanexBusyException
	 * 
	 * @return The OCR string
	 */
	public String scanOCR(boolean lights, String type) throws PritanexFunctionNotSupportedException,
			PritanexNotConnectedException, PritanexBusyException {
		RemotePritanexException pritanexException = new RemotePritanexException();
		String ret;
		try {
			// lights and type are passed to the service unchanged.
			ret = PritanexRemote.getServiceAPI().PritanexBarcode_scanOCR(
					Pritanex.getToken(), pritanexException, lights, type);
		} catch (RemoteException re) {
			throw new PritanexNotOpenException();
		}
		pritanexException.throwsPritanexFunctionNotSupportedException();
		pritanexException.throwsPritanexNotConnectedException();
		pritanexException.throwsPritanexBusyException();
		return ret;
	}
}
