package com.pritanex;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.security.SecureRandom;

/**
 * Entry point to the Pritanex SDK. Contains the general Pritanex commands and
 * manages connection and disconnection events.
 */
public final class Pritanex {
	static final String TAG = "PritanexSDK";

	/**
	 * Token generated when the process is initialized and passed to all calls
	 * to the Pritanex service. This can be used to open up access from multiple
	 * instances.
	 */
	private static final long token = new SecureRandom().nextLong();

	/**
	 * Token generated when the process is initialized and passed to all calls
	 * to the Pritanex service. This can be used to open up access from multiple
	 * instances.
	 */
	static long getToken() {
		// The token is fixed once when the class loads, so every call from this process passes the
		// same value, including calls from PritanexBarcode.
		return token;
	}

	/**
	 * Used to lock the instance to create only one Pritanex object per process
	 */
	private static final Object instanceLock = new Object();

	/**
	 * The single Pritanex instance associated with this process. Must be set by
	 * open() otherwise exceptions will be thrown. Using a Singleton means the
	 * SDK is fully tied to the lifetime of the enclosing process.
	 */
	private static Pritanex instance;

	private final EventListenerList<PritanexConnectionListener> connectionListeners = new EventListenerList<PritanexConnectionListener>();

	private final EventListenerList<PritanexButtonListener> buttonListeners = new EventListenerList<PritanexButtonListener>();

	/**
	 * Connectio state of the Pritanex
	 */
	private volatile boolean pritanexConnected = false;

	/**
	 * Version of the driver, "unknown" until the driver reports it
	 */
	private volatile String driverVersion = "unknown";

	/**
	 * Serial number of the Pritanex
	 */
	private String serialNumber = "";

	/**
	 * Model of the Pritanex provided by the driver
	 */
	private String modelType = "";

	/**
	 * Serializes acquirePritanex() worker threads with releasePritanex(), so a release waits for any
	 * acquire already in progress.
	 */
	final private Object acquirePritanexLock = new Object();

	/**
	 * Dispatched by the connected broadcast handling object to all known
	 * listeners for the connected event.
	 * 
	 * @param serialNumber
	 *            The serial number of the Pritanex to use
	 * @param modelType
	 *            The model of the Pritanex
	 * @param hardwareVersion
	 *            The hardware version of the Pritanex
	 */
	protected void dispatchConnectedEvent(String serialNumber,
			final String modelType, int hardwareVersion) {
		// serialNumber and modelType are plain fields. Writing them before the volatile
		// pritanexConnected means getModel() and getSerialNumber(), which read the flag first, see
		// these values once they see true.
		this.serialNumber = serialNumber;
		this.modelType = modelType;
		this.pritanexConnected = true;
		this.connectionListeners
				.dispatchEvent(new EventListenerList.EventRunner<PritanexConnectionListener>() {
					public void run(PritanexConnectionListener listener) {
						listener.pritanexConnectedEvent();
					}
				});
	}

	/**
	 * Dispatched to all known listeners for the disconnected event.
	 */
	protected void dispatchDisconnectedEvent() {
		// The flag is cleared before listeners run, so getModel() or getSerialNumber() called from
		// a disconnect listener throws PritanexNotConnectedException. The old serial and model stay
		// stored.
		this.pritanexConnected = false;
		this.connectionListeners
				.dispatchEvent(
		        new EventListenerList.EventRunner<PritanexConnectionListener>() {
			public void run(PritanexConnectionListener listener) {
				listener.pritanexDisconnectedEvent();
			}
		});
	}

	/**
	 * Dispatching event to indicate that the Pritanex was aquired by another
	 * application. The event is fired with the title of the intercepting
	 * application.
	 * 
	 * @param applicationTitle
	 *            Application taking control of the Pritanex
	 */
	protected void dispatchAquiredInOtherAppEvent(
			final String applicationTitle) {
		// This leaves pritanexConnected unchanged, so isConnected() still reports the device as
		// connected.
		this.connectionListeners
				.dispatchEvent(new EventListenerList.EventRunner<PritanexConnectionListener>() {
					public void run(PritanexConnectionListener listener) {
						listener.pritanexDeviceAcquiredInOtherApp(applicationTitle);
					}
				});
	}

	/**
	 * Notifies the listeners that the left button state has changed.
	 * 
	 * @param pressed
	 *            Whether the button is pressed
	 */
	protected void dispatchLeftButtonEvent(final boolean pressed) {
		this.buttonListeners
				.dispatchEvent(new EventListenerList.EventRunner<PritanexButtonListener>() {
					public void run(PritanexButtonListener listener) {
						listener.pritanexLeftButtonEvent(pressed);
					}
				});
	}

	/**
	 * Notifies the listeners that the right button state has changed.
	 * 
	 * @param pressed
	 *            Whether the button is pressed
	 */
	protected void dispatchRightButtonEvent(final boolean pressed) {
		this.buttonListeners
				.dispatchEvent(new EventListenerList.EventRunner<PritanexButtonListener>() {
					public void run(PritanexButtonListener listener) {
						listener.pritanexRightButtonEvent(pressed);
					}
				});
	}

	/**
	 * Until this is called, getDriverVersion() returns "unknown".
	 */
	protected void setDriverVersion(String version) {
		driverVersion = version;
	}

	/**
	 * Creates the pritanex instance and starts the service. If the driver
	 * application is not installed an exception is thrown.
	 * 
	 * @param ctx
	 *            A context from which the service can be opened.
	 * @param applicationTitle
	 *            The title of application made available to the system when
	 *            this application accesses the Pritanex
	 * @return The instance of Pritanex
	 * @throws PritanexDriverNotInstalledException
	 *             Thrown if the driver application is not installed
	 */
	public static Pritanex open(Context ctx, String applicationTitle)
			throws PritanexDriverNotInstalledException {
		// Checking and creating under one lock lets concurrent open() calls share one instance,
		// and the service is bound only once.
		synchronized (instanceLock) {
			// Only create the instance if not already open
			if (instance == null) {
				// The application context is passed, so the binding does not depend on the
				// lifetime of the caller's Activity or other context.
				instance = new Pritanex(ctx.getApplicationContext(), applicationTitle);
			} else {
				// A repeated open() returns the existing instance, and its applicationTitle
				// argument is ignored.
				Log.w("PritanexSDK:Pritanex",
						"Pritanex.open() called while already open");
			}
			return instance;
		}
	}

	/**
	 * 
	 * @return The current instance of Pritanex (if it is open)
	 * @throws PritanexNotOpenException
	 */
	public static Pritanex getInstance() {
		// Throws instead of returning null when open() was never called. It also throws when
		// open() failed, because a failing constructor leaves instance null; a later open() then
		// tries again.
		if (instance != null) {
			return instance;
		} else {
			throw new PritanexNotOpenException();
		}
	}

	private Pritanex(Context ctx, String applicationTitle)
			throws PritanexDriverNotInstalledException {
		// If this throws, no instance is stored and open() passes
		// PritanexDriverNotInstalledException to its caller.
		PritanexRemote.bindService(ctx, applicationTitle);
	}


	/**
	 * Forces the Pritanex to be foreground app
	 */
	public void acquirePritanex() {
		// The call returns before acquisition finishes. A service failure on this thread is
		// logged and does not reach the caller of acquirePritanex().
		Thread thread = new Thread() {
			@Override
			public void run() {
				/*
				 * Threading to unclog main thread and other objects use for
				 * synchronous locking during acquisition
				 */
				synchronized (acquirePritanexLock) {
					try {
						// The lock is held across the remote call, so releasePritanex() cannot run
						// between the start and end of an acquire.
						PritanexRemote.getServiceAPI().acquirePritanex(getToken());
					} catch (RemoteException re) {
						Log.e(TAG, re.toString());
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Release the Pritanex if it was foreground app
	 */
	public void releasePritanex() {
		synchronized (acquirePritanexLock) {
			// When no service object is available yet, the release is skipped without an error.
			IPritanexService pritanex = PritanexRemote.getServiceAPINonBlocking();
			if (pritanex != null)
				try {
					// A RemoteException is ignored here, so releasePritanex() never throws.
					pritanex.releasePritanex(getToken());
				} catch (RemoteException re) {
				}

		}
	}

	/**
	 * Request background priority for this client to the service.
	 * 
	 * @param value
	 *            Whether this client wants background priority
	 */
	public void setBackgroundPriority(boolean value) {
		try {
			PritanexRemote.getServiceAPI().setBackgroundPriority(getToken(),
					value);
		} catch (RemoteException re) {
			// Across this class, a binder failure is reported as PritanexNotOpenException rather
			// than passed on as RemoteException.
			throw new PritanexNotOpenException();
		}
	}

	/**
	 * Adds a connection state change event listener
	 * 
	 * @param l
	 *            The listener
	 */
	public void addConnectionListener(PritanexConnectionListener l) {
		this.connectionListeners.addListener(l);
	}

	/**
	 * Removes a connection state change event listener
	 * 
	 * @param l
	 *            The listener
	 */
	public void removeConnectionListener(PritanexConnectionListener l) {
		this.connectionListeners.removeListener(l);
	}

	/**
	 * Adds a button event listener
	 * 
	 * @param l
	 *            The listener
	 */
	public void addButtonListener(PritanexButtonListener l) {
		this.buttonListeners.addListener(l);
	}

	/**
	 * Removes a button event listener
	 * 
	 * @param l
	 *            The listener
	 */
	public void removeButtonListener(PritanexButtonListener l) {
		this.buttonListeners.removeListener(l);
	}

	/**
	 * 
	 * @return The connected state of the Pritanex
	 */
	public boolean isConnected() {
		return this.pritanexConnected;
	}

	/**
	 * @return The version of the driver
	 */
	public String getDriverVersion() {
		// Called only to fail if the Pritanex is not open
		PritanexRemote.getServiceAPI();
		return driverVersion;
	}

	/**
	 * 
	 * @return The model of the pritanex connected, as returned by the
	 *         corresponding driver
	 * @throws PritanexNotConnectedException
	 *             Thrown if the Pritanex is not connected
	 */
	public String getModel() throws PritanexNotConnectedException {
		// This reads the volatile flag before modelType, which pairs with the write order in
		// dispatchConnectedEvent().
		if (pritanexConnected) {
			return modelType;
		} else {
			throw new PritanexNotConnectedException();
		}
	}

	/**
	 * 
	 * @return The serial number of the pritanex connected
	 * @throws PritanexNotConnectedException
	 *             Thrown if the Pritanex is not connected
	 */
	public String getSerialNumber() throws PritanexNotConnectedException {
		if (pritanexConnected) {
			return serialNumber;
		} else {
			throw new PritanexNotConnectedException();
		}
	}

	/**
	 * Gets the hardware version of the Pritanex
	 * 
	 * @return The version of hardware on the device
	 * @throws PritanexNotConnectedException
	 *             Thrown if the Pritanex is not connected
	 */
	public String getHardwareVersion() throws PritanexNotConnectedException {
		// The service fills in this out-parameter rather than throwing. It is checked only after
		// the call returns, and a flagged error discards ret.
		RemotePritanexException pritanexException = new RemotePritanexException();
		String ret = "";
		try {
			ret = PritanexRemote.getServiceAPI().getHardwareVersion(getToken(),
					pritanexException);
		} catch (RemoteException re) {
			throw new PritanexNotOpenException();
		}
		pritanexException.throwsPritanexNotConnectedException();
		return ret;
	}

	/**
	 * Gets the firmware version of the Pritanex
	 * 
	 * @return The version of firmware on the device
	 * @throws PritanexNotConnectedException
	 *             Thrown if the Pritanex is not connected
	 */
	public String getFirmwareVersion() throws PritanexNotConnectedException {
		RemotePritanexException pritanexException = new RemotePritanexException();
		String ret = "";
		try {
			ret = PritanexRemote.getServiceAPI().getFirmwareVersion(getToken(),
					pritanexException);
		} catch (RemoteException re) {
			throw new PritanexNotOpenException();
		}
		pritanexException.throwsPritanexNotConnectedException();
		return ret;
	}

	/**
	 * 
	 * @return Returns true if the left button is currently depressed
	 * @throws PritanexNotConnectedException
	 *             Thrown if the Pritanex is not connected
	 */
	public boolean getLeftButtonState() throws PritanexNotConnectedException {
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		boolean ret;
		try {
			ret = PritanexRemote.getServiceAPI().PritanexGetLeftButtonState(
					getToken(), remotePritanexException);
		} catch (RemoteException e) {
			// Unlike the other calls, a binder failure here is logged and reported as not
			// connected instead of not open.
			Log.e(TAG, e.toString());
			throw new PritanexNotConnectedException();
		}
		remotePritanexException.throwsPritanexNotConnectedException();
		return ret;
	}

	/**
	 * 
	 * @return Returns true if the right button is currently depressed
	 * @throws PritanexNotConnectedException
	 *             Thrown if the Pritanex is not connected
	 */
	public boolean getRightButtonState() throws PritanexNotConnectedException {
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		boolean ret;
		try {
			ret = PritanexRemote.getServiceAPI().PritanexGetRightButtonState(
					getToken(), remotePritanexException);
		} catch (RemoteException e) {
			Log.e(TAG, e.toString());
			throw new PritanexNotConnectedException();
		}
		remotePritanexException.throwsPritanexNotConnectedException();
		return ret;
	}

	/**
	 * Returns the battery level of the Pritanex device
	 * 
	 * @return Battery level
	 */
	public int getBatteryLevel() throws PritanexNotConnectedException,
			PritanexIOException, PritanexBusyException {
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		int ret;
		try {
			ret = PritanexRemote.getServiceAPI().getBatteryLevel(getToken(),
					remotePritanexException);
		} catch (RemoteException re) {
			throw new PritanexNotOpenException();
		}
		// The check order decides which exception wins when several are flagged: not connected
		// first, then busy, then I/O.
		remotePritanexException.throwsPritanexNotConnectedException();
		remotePritanexException.throwsPritanexBusyException();
		remotePritanexException.throwsPritanexIOException();
		return ret;
	}

	/**
	 * Get the boolean preference for a given key
	 * 
	 * @param preferenceID
	 *            The key to look up
	 * @return The value of the preference
	 */
	public boolean getBoolPreference(String preferenceID) {
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		boolean ret = false;
		try {
			ret = PritanexRemote.getServiceAPI().Pritanex_getBoolPreference(
					getToken(), remotePritanexException, preferenceID);
		} catch (RemoteException re) {
			throw new PritanexNotOpenException();
		}
		return ret;
	}

	
	/**
	 * Get the integer preference for a given key
	 * 
	 * @param preferenceID
	 *            The key to look up
	 * @return The value of the preference
	 */
	public int getIntPreference(String preferenceID) {
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		int ret = 0;
		try {
			ret = PritanexRemote.getServiceAPI().Pritanex_getIntPreference(
					getToken(), remotePritanexException, preferenceID);
		} catch (RemoteException re) {
			throw new PritanexNotOpenException();
		}
		return ret;
	}
	
	/**
	 * Set a given preference boolean
	 * 
	 * @param preferenceID
	 *            The key that will get set
	 * @param value
	 *            the value to set for the key
	 */
	public void setBoolPreference(String preferenceID, boolean value) {
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		try {
			PritanexRemote.getServiceAPI().Pritanex_setBoolPreference(
					getToken(), remotePritanexException, preferenceID, value);
		} catch (RemoteException re) {
			throw new PritanexNotOpenException();
		}
	}
	
	/**
	 * Set a given preference integer
	 * 
	 * @param preferenceID
	 *            The key that will get set
	 * @param value
	 *            the value to set for the key
	 */
	public void setIntPreference(String preferenceID, int value) {
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		try {
			PritanexRemote.getServiceAPI().Pritanex_setIntPreference(
					getToken(), remotePritanexException, preferenceID, value);
		} catch (RemoteException re) {
			throw new PritanexNotOpenException();
		}
	}

	/**
	 * Causes the running Pritanex application to save preferences
	 */
	public void savePreferences() {
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		try {
			PritanexRemote.getServiceAPI().Pritanex_savePreferences(
					getToken(), remotePritanexException);
		} catch (RemoteException re) {
			throw new PritanexNotOpenException();
		}
	}

}
