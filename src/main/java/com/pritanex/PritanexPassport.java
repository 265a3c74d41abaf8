package com.pritanex;

import android.os.RemoteException;

/**
 * This class provides access to the Pritanex's passport reader.
 * 
 */

public class PritanexPassport {
	/**
	 * Static fields initialize in textual order, so eventHandlers, declared below, is still null
	 * while this constructor runs. Keep the constructor from using it.
	 */
	private final static PritanexPassport instance = new PritanexPassport();

	private PritanexPassport() {
	}

	/**
	 * Package-private entry point. Every registered listener is handed the same passportData
	 * string.
	 */
	static void dispatchPassportReadEvent(final String passportData) {
		eventHandlers.dispatchEvent(new EventListenerList.EventRunner<PritanexPassportListener>() {
			public void run(PritanexPassportListener obj) {
				obj.passportReadEvent(passportData);
			}
		});
	}

	/**
	 * Returns access to the singleton object.
	 * 
	 * @return Reference to the singleton object
	 */
	public static final PritanexPassport getInstance() {
		return instance;
	}

	private final static EventListenerList<PritanexPassportListener> eventHandlers = new EventListenerList<PritanexPassportListener>();

	/**
	 * Adds a PritanexPassportListener for passport events.
	 * 
	 * @param listener
	 *            The PritanexPassportListener to add
	 */
	public final void addEventListener(PritanexPassportListener listener) {
		eventHandlers.addListener(listener);
	}

	/**
	 * Removes a PritanexPassportListener.
	 * 
	 * @param listener
	 *            The PritanexPassportListener to remove.
	 */
	public final void removeEventListener(PritanexPassportListener listener) {
		eventHandlers.removeListener(listener);
	}

	/**
	 * Check if passport reader functionality is supported. If not, all
	 * functions will throw a PritanexFunctionNotSupportedException.
	 * 
	 * @return <code>true</code> if supported, <code>false</code> if not.
	 */
	public final boolean isPassportSupported() {
		try {
			return PritanexRemote.getServiceAPI().Passport_isPassportSupported(Pritanex.getToken());
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}
	}

}
