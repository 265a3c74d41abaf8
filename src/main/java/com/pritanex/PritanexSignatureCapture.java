package com.pritanex;

import android.graphics.Bitmap;
import android.os.RemoteException;

/**
 * Used for retrieving signatures from the Pritanex.
 * <p>
 * The general steps for using a signature capture are:
 * <ol>
 *  <li>Call startCapture() to start the capture process.</li>
 *  <li>Signature points will be passed to the event listener.</li>
 *  <li>Call stopCapture().</li>
 *  <li>Retrieve the captured signature by calling getSignatureBitmap().</li>
 * </ol>
 * </p>
 */
public class PritanexSignatureCapture
{
	private static PritanexSignatureCapture instance = new PritanexSignatureCapture();
	private PritanexSignatureCapture()
	{
	}

	/**
	 * Static because the static dispatch methods called from the service callback must reach the
	 * listeners.
	 */
	private static EventListenerList<PritanexSignatureCaptureListener> eventListeners = new EventListenerList<PritanexSignatureCaptureListener>();

	/**
	 * Returns the instance of PritanexSignatureCapture.
	 * @return The {@link PritanexSignatureCapture} instance.
	 */
	public static PritanexSignatureCapture getInstance()
	{
		return instance;
	}

	/**
	 * Adds a signature capture event listener.
	 * 
	 * @param eventListener The event listener to add.
	 */
	public void addEventListener(PritanexSignatureCaptureListener eventListener)
	{
		eventListeners.addListener(eventListener);
	}

	/**
	 * Removes the specified event listener.
	 * @param eventListener The event listener to remove.
	 */
	public void removeEventListener(PritanexSignatureCaptureListener eventListener)
	{
		eventListeners.removeListener(eventListener);
	}
	
	/**
	 * Returns true if signature capture is supported.
	 * @return True if signature capture is supported
	 */
	public boolean isSignatureCaptureSupported()
	{
		try
		{
			return PritanexRemote.getServiceAPI().signatureCapture_isSignatureCaptureSupported(Pritanex.getToken());
		}
		catch (RemoteException e)
		{
			throw new PritanexNotOpenException();
		}
	}

	/**
	 * Raised by the service's started callback; listeners receive it as
	 * signatureCaptureStartPressed.
	 */
	static void dispatchStartedEvent()
	{
		eventListeners.dispatchEvent(new EventListenerList.EventRunner<PritanexSignatureCaptureListener>(){
			public void run(PritanexSignatureCaptureListener listener)
			{
				listener.signatureCaptureStartPressed();
			}
		});
	}

	static void dispatchStoppedEvent()
	{
		eventListeners.dispatchEvent(new EventListenerList.EventRunner<PritanexSignatureCaptureListener>(){
			public void run(PritanexSignatureCaptureListener listener)
			{
				listener.signatureCaptureStopPressed();
			}
		});
	}

	/**
	 * The same points array is handed to every listener in turn.
	 */
	static void penPoints(final PritanexSignatureCapturePoint[] points)
	{
		eventListeners.dispatchEvent(new EventListenerList.EventRunner<PritanexSignatureCaptureListener>(){
			public void run(PritanexSignatureCaptureListener listener)
			{
				listener.signatureCapturePenPoints(points);
			}
		});
	}
	
	static void penUp()
	{
		eventListeners.dispatchEvent(new EventListenerList.EventRunner<PritanexSignatureCaptureListener>(){
			public void run(PritanexSignatureCaptureListener listener)
			{
				listener.signatureCapturePenUp();
			}
		});
	}

	/**
	 * Must run off the main thread, because getServiceAPI rejects it and may block up to 10
	 * seconds. Afterwards, start, points, pen-up and stop events arrive through the dispatch
	 * methods above.
	 */
	public final void startCapture() throws PritanexFunctionNotSupportedException, PritanexNotConnectedException, PritanexBusyException
	{
		RemotePritanexException pritanexException = new RemotePritanexException();
		try
		{
			PritanexRemote.getServiceAPI().signatureCapture_start(Pritanex.getToken(), pritanexException);
		}
		catch (RemoteException e)
		{
			throw new PritanexNotOpenException();
		}
		pritanexException.throwsPritanexFunctionNotSupportedException();
		pritanexException.throwsPritanexNotConnectedException();
		pritanexException.throwsPritanexBusyException();
	}
	
	public final void stopCapture() throws PritanexFunctionNotSupportedException, PritanexNotConnectedException, PritanexBusyException
	{
		RemotePritanexException pritanexException = new RemotePritanexException();
		try
		{
			PritanexRemote.getServiceAPI().signatureCapture_stop(Pritanex.getToken(), pritanexException);
		}
		catch (RemoteException e)
		{
			throw new PritanexNotOpenException();
		}
		pritanexException.throwsPritanexFunctionNotSupportedException();
		pritanexException.throwsPritanexNotConnectedException();
		pritanexException.throwsPritanexBusyException();
	}
	
	/**
	 * Per the class steps, call this after stopCapture; a binder failure becomes
	 * PritanexNotOpenException.
	 */
	public final Bitmap getSignatureBitmap() throws PritanexFunctionNotSupportedException, PritanexNotConnectedException, PritanexBusyException
	{
		RemotePritanexException pritanexException = new RemotePritanexException();
		Bitmap ret;
		try
		{
			ret = PritanexRemote.getServiceAPI().signatureCapture_getSignatureBitmap(Pritanex.getToken(), pritanexException);
		}
		catch (RemoteException e)
		{
			throw new PritanexNotOpenException();
		}
		pritanexException.throwsPritanexFunctionNotSupportedException();
		pritanexException.throwsPritanexNotConnectedException();
		pritanexException.throwsPritanexBusyException();
		return ret;
	}
}
