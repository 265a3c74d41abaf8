package com.pritanex;

import android.os.RemoteException;

/**
 * The Smartcard class allows control of the integrated Smartcard reader <b>only</b> on supported terminals (see {@link #isSmartcardSupported()}).
 * 
 * Before any operations can be performed using the Smartcard reader, a session must be started using {@link #startSession()}.
 */
public final class PritanexSmartcard {
	
	//Singleton
	private static final PritanexSmartcard instance = new PritanexSmartcard();
	/**
	 * Static, so every listener is shared by the single instance and stays registered until it is
	 * removed or reset() clears the list.
	 */
	private static final EventListenerList<PritanexSmartcardListener> smartcardEventHandlers = new EventListenerList<PritanexSmartcardListener>();
	
	/**
	 * Drops all registered listeners at once. Being package-private, only code in com.pritanex can
	 * call it.
	 */
	static void reset(){
		smartcardEventHandlers.clear();
	}
	
	/**
	 * Returns the singleton instance
	 * @return the singleton instance to class
	 */
	public static PritanexSmartcard getInstance(){
		return instance;
	}
	
	/**
	 * Called from within the package when a card is inserted. Every registered listener receives
	 * smartcardInsertedEvent through the list's dispatch.
	 */
	static void dispatchInsertedEvent(){
		
		smartcardEventHandlers.dispatchEvent(new EventListenerList.EventRunner<PritanexSmartcardListener>(){
			@Override
			public void run(PritanexSmartcardListener listener) {
				listener.smartcardInsertedEvent();
			}
		});
		
	}

	/**
	 * Counterpart to dispatchInsertedEvent, for card removal.
	 */
	static void dispatchRemovedEvent(){
		
		smartcardEventHandlers.dispatchEvent(new EventListenerList.EventRunner<PritanexSmartcardListener>(){
			@Override
			public void run(PritanexSmartcardListener listener) {
				listener.smartcardRemovedEvent();
			}
		});
		
	}
	
	/**
	 * Private, so getInstance() is the only way to obtain the reader object.
	 */
	private PritanexSmartcard(){}
	
	/**
	 * Register to receive events when Smartcard is inserted or removed
	 * @param listener PritanexSmartcardListener
	 */
	public void addEventListener(PritanexSmartcardListener listener){
		
		smartcardEventHandlers.addListener(listener);
		
	}
	
	/**
	 * Remove a previously registered event listener 
	 * @param listener PritanexSmartcardListener
	 */
	public void removeEventListener(PritanexSmartcardListener listener){
		
		smartcardEventHandlers.removeListener(listener);
		
	}
	
	/**
	 * Checks if a card is currently present/inserted into the reader
	 * @return {@code true} if a card is present, {@code false} otherwise
	 * @throws PritanexNotConnectedException if this Pritanex is not connected to the Pritanex Service
	 */
	public boolean isSmartcardInserted() throws PritanexNotConnectedException{
		
		// The service reports errors by filling in this object rather than by throwing. It must be
		// checked after the call returns, or reported errors are lost.
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		
		boolean ret;
		try {
			ret = PritanexRemote.getServiceAPI().Smartcard_isSmartcardInserted(Pritanex.getToken(), remotePritanexException);
		} catch (RemoteException e) {
			// A binder failure becomes PritanexNotOpenException. That exception is unchecked, so it
			// is not listed in the throws clause.
			throw new PritanexNotOpenException();
		}
		
		// Only the not-connected error is checked here. Otherwise the returned value is passed
		// through as is.
		remotePritanexException.throwsPritanexNotConnectedException();
		
		return ret;
		
	}
	
	/**
	 * Starts a session on this Smartcard reader and returns a PritanexSmartcardSession for the caller
	 * @return a PritanexSmartcardSession for this Smartcard reader
	 * @throws PritanexFunctionNotSupportedException if the function is not supported
	 * @throws PritanexSmartcardNoCardPresentException if no card is present
	 * @throws PritanexSmartcardException if the Smartcard operation fails
	 * @throws PritanexIOException if communication fails
	 * @throws PritanexNotConnectedException if this Pritanex is not connected to the Pritanex Service
	 * @throws PritanexBusyException if the Pritanex is busy
	 */
	public PritanexSmartcardSession startSession() throws PritanexIOException, PritanexNotConnectedException, PritanexFunctionNotSupportedException, PritanexSmartcardException, PritanexSmartcardNoCardPresentException, PritanexBusyException{
		
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		
		PritanexSmartcardSession ret;
		try {
			ret = PritanexRemote.getServiceAPI().Smartcard_startSession(Pritanex.getToken(), remotePritanexException);
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}
		
		// Each check may throw. If more than one could apply, the first in this sequence decides
		// what the caller sees. The sequence differs from exchangeAPDU and exchangePPS.
		remotePritanexException.throwsPritanexNotConnectedException();
		remotePritanexException.throwsPritanexFunctionNotSupportedException();
		remotePritanexException.throwsPritanexIOException();
		remotePritanexException.throwsPritanexSmartcardNoCardPresentException();
		remotePritanexException.throwsPritanexSmartcardException();
		remotePritanexException.throwsPritanexBusyException();
		
		// Reached only when none of the checks above threw.
		return ret;
	
	}
	
	/**
	 * Sends a command APDU to a Smartcard and receives a response APDU to the apdu sent in <code>commandAPDU</code>
	 * @param session &ndash; A active session to the Smartcard Reader ({@link PritanexSmartcardSession})
	 * @param commandAPDU &ndash; The command APDU to send to the card
	 * @return PritanexResponseAPDU &ndash; the response from the card
	 * @throws PritanexFunctionNotSupportedException if the function is not supported
	 * @throws PritanexSmartcardNoCardPresentException if no card is present
	 * @throws PritanexSmartcardException if the Smartcard operation fails
	 * @throws PritanexIOException if communication fails
	 * @throws PritanexNotConnectedException if this Pritanex is not connected to the Pritanex Service
	 * @throws PritanexBusyException if the Pritanex is busy
	 */
	public PritanexResponseAPDU exchangeAPDU(PritanexSmartcardSession session, PritanexAPDU commandAPDU) throws PritanexFunctionNotSupportedException, PritanexSmartcardException, PritanexIOException, PritanexNotConnectedException, PritanexSmartcardNoCardPresentException, PritanexBusyException{
		
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		
		PritanexResponseAPDU ret;
		try {
			ret = PritanexRemote.getServiceAPI().Smartcard_exchangeAPDU(Pritanex.getToken(), remotePritanexException, session, commandAPDU);
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}
		
		// Function-not-supported is checked first here, whereas startSession checks not-connected
		// first.
		remotePritanexException.throwsPritanexFunctionNotSupportedException();
		remotePritanexException.throwsPritanexSmartcardNoCardPresentException();
		remotePritanexException.throwsPritanexSmartcardException();
		remotePritanexException.throwsPritanexIOException();
		remotePritanexException.throwsPritanexNotConnectedException();
		remotePritanexException.throwsPritanexBusyException();
		
		return ret;
		
	}
	
	/**
	 * Sends a PPS (Protocol and Parameter Selection) command to the card
	 * @param session &ndash; A active session to the Smartcard Reader ({@link PritanexSmartcardSession})
	 * @param PPS1 &ndash; the new value for the Fi and Di parameters
	 * @throws PritanexFunctionNotSupportedException if the function is not supported
	 * @throws PritanexSmartcardNoCardPresentException if no card is present
	 * @throws PritanexSmartcardException if the Smartcard operation fails
	 * @throws PritanexIOException if communication fails
	 * @throws PritanexNotConnectedException if this Pritanex is not connected to the Pritanex Service
	 * @throws PritanexBusyException if the Pritanex is busy
	 */
	public void exchangePPS(PritanexSmartcardSession session, int PPS1) throws PritanexFunctionNotSupportedException, PritanexSmartcardNoCardPresentException, PritanexSmartcardException, PritanexIOException, PritanexNotConnectedException, PritanexBusyException{
		
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		
		try {
			// PPS1 is passed through unchanged, with no range check on this side.
			PritanexRemote.getServiceAPI().PritanexSmartcard_exchangePPS(Pritanex.getToken(), remotePritanexException, session, PPS1);
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}
		
		remotePritanexException.throwsPritanexFunctionNotSupportedException();
		remotePritanexException.throwsPritanexSmartcardNoCardPresentException();
		remotePritanexException.throwsPritanexSmartcardException();
		remotePritanexException.throwsPritanexIOException();
		remotePritanexException.throwsPritanexNotConnectedException();
		remotePritanexException.throwsPritanexBusyException();
		
	}
	
	/**
	 * Checks if this device supports Smartcard operations via Pritanex Service 
	 * @return {@code true}: Smartcard operations is supported via Pritanex Service.
	 */
	public boolean isSmartcardSupported() {
		
		try {
			// This call takes no error object, so only a binder failure can make it throw.
			return PritanexRemote.getServiceAPI().Smartcard_isSmartcardSupported(Pritanex.getToken());
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}
		
	}
	
}
