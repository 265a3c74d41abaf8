/*
 * Callback interface the driver service calls on a client, passed in through
 * IPritanexService.pritanexOpen. Stub is the in-process Binder base that implementations extend.
 * Most events match a method in one of the listener interfaces, with the same arguments in the
 * same order.
 */
package com.pritanex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The events the Pritanex driver service sends to an opened client, in the plain Java form the
 * AIDL compiler gives it.
 */
public interface IPritanexCallback extends IInterface
{
	/**
	 * The constructor registers the object under DESCRIPTOR, so queryLocalInterface on it returns
	 * the object itself within the process.
	 */
	public static abstract class Stub extends Binder implements IPritanexCallback
	{
		/**
		 * The key passed to attachInterface.
		 */
		private static final String DESCRIPTOR = "com.pritanex.IPritanexCallback";

		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			// Stub is itself the Binder, so it returns itself.
			return this;
		}
	}

	public void pritanexConnectedEvent(String serialNumber, String modelType, int hardwareVersion) throws RemoteException;
	public void pritanexDisconnectedEvent() throws RemoteException;
	public void pritanexDeviceAcquiredInOtherApp(String aquiringAppTitle) throws RemoteException;
	public void smartcardInsertedEvent() throws RemoteException;
	public void smartcardRemovedEvent() throws RemoteException;
	public void barcodeTriggeredEvent() throws RemoteException;
	/**
	 * Has the same (String, int) parameters as PritanexBarcodeListener.barcodeScannedEvent.
	 */
	public void barcodeScannedEvent(String data, int symbologyID) throws RemoteException;
	public void barcodeTimeoutEvent() throws RemoteException;
	public void barcodeStoppedEvent() throws RemoteException;
	/**
	 * Has the same parameters as PritanexFingerprintListener.userMessageEvent. The template and
	 * image events below likewise match templateDataEvent and imageDataEvent.
	 */
	public void fingerprint_userMessageEvent(int messageId, int number, int total, PritanexFingerprintUserRecord userRecord) throws RemoteException;
	public void fingerprint_templateDataEvent(byte[] templateData, int templateTypeFormat) throws RemoteException;
	public void fingerprint_imageDataEvent(byte[] imageData, int imageType, int numRows, int numColumns) throws RemoteException;
	/**
	 * Each track arrives as its own byte array.
	 */
	public void magstripe_magstripeReadEvent(byte[] track1, byte[] track2, byte[] track3) throws RemoteException;
	public void passport_passportReadEvent(String data) throws RemoteException;
	public void proxcardTriggeredEvent() throws RemoteException;
	public void proxcardScannedEvent(byte[] id, int type) throws RemoteException;
	public void proxcardTimeoutEvent() throws RemoteException;
	public void proxcardStoppedEvent() throws RemoteException;
	/**
	 * The two button events carry the same pressed flag as PritanexButtonListener.
	 */
	public void pritanexLeftButtonEvent(boolean pressed) throws RemoteException;
	public void pritanexRightButtonEvent(boolean pressed) throws RemoteException;
	public void pritanexContactlessPaymentTriggeredEvent() throws RemoteException;
	/**
	 * Has the same four parameters, in order, as
	 * PritanexContactlessPaymentListener.paymentCardScannedEvent.
	 */
	public void pritanexContactlessPaymentScannedEvent(byte[] pan, byte[] cardID, boolean isCreditCard, int cardType) throws RemoteException;
	public void pritanexContactlessPaymentTimeoutEvent() throws RemoteException;
	public void pritanexContactlessPaymentStoppedEvent() throws RemoteException;
	public void signatureCapture_startedEvent() throws RemoteException;
	public void signatureCapture_stoppedEvent() throws RemoteException;
	/**
	 * Pen points arrive as an array per event, followed by a separate pen-up event.
	 */
	public void signatureCapture_penPointsEvent(PritanexSignatureCapturePoint[] points) throws RemoteException;
	public void signatureCapture_penUpEvent() throws RemoteException;
}
