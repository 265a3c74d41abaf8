/*
 * Binds to the Pritanex service by intent and shares its binder interface through one static field
 * that a lock guards. When the connection arrives, a session is opened with the token, the stored
 * application title and a callback stub, and threads waiting in getServiceAPI are woken. The stub
 * forwards each service event to the dispatch method of the matching feature class or the Pritanex
 * singleton. bindService must come before getServiceAPI; otherwise the caller waits ten seconds
 * and gets an Error.
 */
package com.pritanex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

/**
 * Utility class for accessing bound service.
 */
class PritanexRemote
{
	/**
	 * Volatile so that getServiceAPINonBlocking can read it without taking the lock.
	 */
	private static volatile IPritanexService remotePritanex = null;
	
	/**
	 * Guards remotePritanex and is the monitor that getServiceAPI waits on until onServiceConnected
	 * calls notifyAll.
	 */
	private final static Object remotePritanexLock = new Object();

	/**
	 * Read in onServiceConnected and passed to pritanexOpen; it stays "unknown" until bindService
	 * stores a title.
	 */
	private static String applicationTitle = "unknown";

	/**
	 * The title is stored before binding because the connection callback reads it when the service
	 * connects.
	 */
	static void bindService(Context context, String applicationTitle) throws PritanexDriverNotInstalledException
	{	
		// Title handed to the service when the connection is opened
		PritanexRemote.applicationTitle = applicationTitle;

		Intent serviceIntent = new Intent( "com.pritanex.android.IPritanexService" );

		// A false result means no service could be bound for this intent, so the driver is
		// reported as not installed.
		if(!context.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE))
		{
			Log.e("PritanexSDK", "Failed to bind pritanex service");
			throw new PritanexDriverNotInstalledException();
		}
	}

	static void unbindService(Context context)
	{
		// Android does not call onServiceDisconnected after an explicit unbind, so the field is
		// cleared here; later getServiceAPI calls then wait again instead of using a dead binder.
		context.unbindService(mConnection);
		synchronized (remotePritanexLock)
		{
			remotePritanex = null;
		}
	}

	/**
	 * Callback interface for the Pritanex service
	 */
	private final static IPritanexCallback pritanexCallbackImpl = new IPritanexCallback.Stub() {
		// Every callback passes its arguments unchanged to a dispatch method, so argument order
		// must match the dispatch signatures.
		public void pritanexConnectedEvent(String serialNumber, String modelType, int hardwareVersion) throws RemoteException
		{
			Pritanex.getInstance().dispatchConnectedEvent(serialNumber, modelType, hardwareVersion);
		}

		public void pritanexDisconnectedEvent() throws RemoteException
		{
			Pritanex.getInstance().dispatchDisconnectedEvent();

		}

		public void pritanexDeviceAcquiredInOtherApp(String aquiringAppTitle) throws RemoteException
		{
			Pritanex.getInstance().dispatchAquiredInOtherAppEvent(aquiringAppTitle);
		}

		//Smartcard callbacks
		public void smartcardInsertedEvent() throws RemoteException
		{
			PritanexSmartcard.dispatchInsertedEvent();
		}

		public void smartcardRemovedEvent() throws RemoteException
		{
			PritanexSmartcard.dispatchRemovedEvent();
		}

		//Barcode callbacks
		public void barcodeTriggeredEvent() throws RemoteException
		{
			PritanexBarcode.dispatchTriggeredEvent();
		}

		public void barcodeScannedEvent(String data, int symbologyID) throws RemoteException
		{
			PritanexBarcode.dispatchScannedEvent(data, symbologyID);
		}

		public void barcodeTimeoutEvent() throws RemoteException
		{
			PritanexBarcode.dispatchTimeoutEvent();
		}

		public void barcodeStoppedEvent() throws RemoteException
		{
			PritanexBarcode.dispatchStoppedEvent();
		}
		//Fingerprint
		public void fingerprint_userMessageEvent(int messageId, int number,int total,PritanexFingerprintUserRecord userRecord) throws RemoteException
		{
			PritanexFingerprint.dispatchUserMessageEvent(messageId, number, total, userRecord);
		}
		public void fingerprint_templateDataEvent(byte[] templateData, int templateTypeFormat) throws RemoteException
		{
			PritanexFingerprint.dispatchTemplateDataEvent(templateData,templateTypeFormat);
		}
		public void fingerprint_imageDataEvent(byte[] imageData, int imageType, int numRows,int numColumns) throws RemoteException
		{
			PritanexFingerprint.dispatchImageDataEvent(imageData, imageType, numRows, numColumns);
		}

		//Magstripe
		public void magstripe_magstripeReadEvent(byte[] track1, byte[] track2, byte[] track3) throws RemoteException
		{
			PritanexMagstripe.dispatchMagstripeReadEvent(track1, track2, track3);
		}

		// Passport
		public void passport_passportReadEvent(String data) throws RemoteException
		{
			PritanexPassport.dispatchPassportReadEvent(data);
		}
		
		// Proxcard
		public void proxcardTriggeredEvent() throws RemoteException
		{
			PritanexProxcard.dispatchProxcardTriggeredEvent();
		}

		public void proxcardScannedEvent(byte[] id, int type) throws RemoteException
		{
			PritanexProxcard.dispatchProxcardScannedEvent(id, type);
		}

		public void proxcardTimeoutEvent() throws RemoteException
		{
			PritanexProxcard.dispatchProxcardTimeoutEvent();
		}

		public void proxcardStoppedEvent() throws RemoteException
		{
			PritanexProxcard.dispatchProxcardStoppedEvent();
		}

		public void pritanexLeftButtonEvent(boolean pressed) throws RemoteException
		{
			Pritanex.getInstance().dispatchLeftButtonEvent(pressed);
		}

		public void pritanexRightButtonEvent(boolean pressed) throws RemoteException
		{
			Pritanex.getInstance().dispatchRightButtonEvent(pressed);
		}
		// Contactless payment
		public void pritanexContactlessPaymentTriggeredEvent() throws RemoteException
		{
			PritanexContactlessPayment.dispatchTriggeredEvent();
		}

		public void pritanexContactlessPaymentScannedEvent(byte[] pan, byte[] cardID, boolean isCreditCard,int cardType) throws RemoteException
		{
			PritanexContactlessPayment.dispatchScannedEvent(pan,cardID,isCreditCard,cardType);
		}
		public void pritanexContactlessPaymentTimeoutEvent() throws RemoteException
		{
			PritanexContactlessPayment.dispatchTimeoutEvent();
		}
		public void pritanexContactlessPaymentStoppedEvent() throws RemoteException
		{
			PritanexContactlessPayment.dispatchStoppedEvent();
		}
		//Signature capture
		public void signatureCapture_startedEvent() throws RemoteException
		{
			PritanexSignatureCapture.dispatchStartedEvent();
		}
		
		public void signatureCapture_stoppedEvent() throws RemoteException
		{
			PritanexSignatureCapture.dispatchStoppedEvent();
		}
		public void signatureCapture_penPointsEvent(PritanexSignatureCapturePoint[] points) throws RemoteException
		{
			PritanexSignatureCapture.penPoints(points);
		}
		public void signatureCapture_penUpEvent() throws RemoteException
		{
			PritanexSignatureCapture.penUp();
		}	
	};

	private final static ServiceConnection mConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			synchronized (remotePritanexLock)
			{
				try 
				{
					// Opens the session with this app's token, title and callback stub; the
					// returned driver version is stored on the Pritanex singleton.
					String driverversion = IPritanexService.Stub.asInterface(service).pritanexOpen( Pritanex.getToken(),applicationTitle, pritanexCallbackImpl);
					Pritanex.getInstance().setDriverVersion(driverversion);
				} catch (RemoteException e)
				{
				}
				// This runs even when pritanexOpen failed, because the empty catch swallows the
				// RemoteException; waiters are still released with an unopened binder.
				remotePritanex = IPritanexService.Stub.asInterface(service);
				// Wakes every thread blocked in getServiceAPI; they hold no lock until this
				// synchronized block exits.
				remotePritanexLock.notifyAll();
			}
		}

		public void onServiceDisconnected(ComponentName className) 
		{
			synchronized (remotePritanexLock)
			{
				// After the connection is lost, callers of getServiceAPI block again until a
				// reconnect or the timeout.
				remotePritanex = null;
			}
		}
	};

	static IPritanexService getServiceAPI()
	{
		// ServiceConnection callbacks arrive on the main thread by default. Waiting for the bind
		// here would therefore block the thread that must deliver it until the ten-second timeout
		// ran out.
		if (Thread.currentThread() == Looper.getMainLooper().getThread())
		{
			throw new PritanexEventDispatchException();
		}

		synchronized (remotePritanexLock)
		{
			if (remotePritanex == null)
			{
				try
				{
					// wait releases the lock so onServiceConnected can enter; it waits 10 * 1000 =
					// 10000 ms once, with no loop, so any early wakeup falls through to the null
					// check.
					remotePritanexLock.wait(10 * 1000);
				}
				catch (InterruptedException e)
				{
					// Restores the interrupt flag; the following check still throws if the service
					// has not bound.
					Thread.currentThread().interrupt();
				}
				if (remotePritanex == null)
				{
					// Error is not an Exception, so callers that only catch Exception will not
					// catch it.
					throw new Error("Pritanex service did not bind");
				}
			}
			return remotePritanex;
		}
	}
	/**
	 * Returns the current binder, or null if none is bound, without waiting or checking which
	 * thread it runs on.
	 */
	static IPritanexService getServiceAPINonBlocking()
	{
		return remotePritanex;
	}
}
