package com.pritanex;

import android.os.RemoteException;

/**
 * This class implements magstripe functionality. It provides access to
 *  a magstripe sensor to read magnetic stripe data.
 *  
 */

public final class PritanexMagstripe{
	/**
	 * Static fields initialize in textual order, so eventHandlers is still null while this
	 * constructor runs. The constructor must not use it.
	 */
	private final static PritanexMagstripe instance = new PritanexMagstripe();

	private PritanexMagstripe() {}	

	/**
	 * Returns access to the singleton object.
	 * 
	 * @return Reference to the singleton object
	 */
	public static PritanexMagstripe getInstance() {
		return instance;
	}
	
	
	private final static EventListenerList<PritanexMagstripeListener> eventHandlers = new EventListenerList<PritanexMagstripeListener>();
	
	/**
	 * Package-private entry point. Every registered listener gets the same three array references,
	 * and any track may be null.
	 */
	static void dispatchMagstripeReadEvent(final byte[] track1, final byte[] track2, final byte[] track3) {
		eventHandlers.dispatchEvent(new EventListenerList.EventRunner<PritanexMagstripeListener>() {
			public void run(PritanexMagstripeListener obj) {
				obj.magstripeReadEvent(track1, track2, track3);
			}
		});
	}
	
	/**
	 * Adds a PritanexMagstripeListener for magstripe events.
	 * 
	 * @param listener The PritanexMagstripeListener to add.
	 */
	public void addEventListener(PritanexMagstripeListener listener) {
		eventHandlers.addListener(listener);
	}
	
	/**
	 * Removes a PritanexMagstripeListener.
	 * 
	 * @param listener The PritanexMagstripeListener to remove.
	 */
	public void removeEventListener(PritanexMagstripeListener listener) {
		eventHandlers.removeListener(listener);
	}
	
	/**
	 * Check if magstripe functionality is supported. If not, all
	 * functions will throw a PritanexFunctionNotSupportedException.
	 * 
	 * @return <code>true</code> if supported, <code>false</code> if not.
	 */
	public boolean isMagstripeSupported() {
		try {
			return PritanexRemote.getServiceAPI().Magstripe_isMagstripeSupported(Pritanex.getToken());
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}
	}
}
