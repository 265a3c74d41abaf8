package com.pritanex;

import android.os.RemoteException;

/**
 * <p>
 * Class to provide access to the contactless payment card reader built into the
 * PRITANEX.
 * </p>
 * 
 *
 */
public class PritanexContactlessPayment {
	/**
	 * The singleton is created eagerly, and the private constructor makes getInstance the only way
	 * to obtain it.
	 */
	private static final PritanexContactlessPayment instance = new PritanexContactlessPayment();

	/**
	 * The list is static, so listeners stay registered across all uses of the singleton until they
	 * are removed.
	 */
	private static final EventListenerList<PritanexContactlessPaymentListener> eventHandlers = new EventListenerList<PritanexContactlessPaymentListener>();

	/**
	 * These package-level entry points hand an event to every registered listener through
	 * EventListenerList.
	 */
	static void dispatchTriggeredEvent() {
		eventHandlers.dispatchEvent(new EventListenerList.EventRunner<PritanexContactlessPaymentListener>() {
			public void run(PritanexContactlessPaymentListener listener) {
				listener.paymentCardScanTriggerEvent();
			}
		});
	}

	/**
	 * The parameters are final because the anonymous runner captures them, and every listener
	 * receives the same array references.
	 */
	static void dispatchScannedEvent(final byte[] pan, final byte[] cardID, final boolean isCreditCard,
			final int cardType) {
		eventHandlers.dispatchEvent(new EventListenerList.EventRunner<PritanexContactlessPaymentListener>() {
			public void run(PritanexContactlessPaymentListener listener) {
				listener.paymentCardScannedEvent(pan, cardID, isCreditCard, cardType);
			}
		});
	}

	static void dispatchTimeoutEvent() {
		eventHandlers.dispatchEvent(new EventListenerList.EventRunner<PritanexContactlessPaymentListener>() {
			public void run(PritanexContactlessPaymentListener listener) {
				listener.paymentCardScanTimeoutEvent();
			}
		});
	}

	static void dispatchStoppedEvent() {
		eventHandlers.dispatchEvent(new EventListenerList.EventRunner<PritanexContactlessPaymentListener>() {
			public void run(PritanexContactlessPaymentListener listener) {
				listener.paymentCardScanningStopped();
			}
		});
	}

	private PritanexContactlessPayment() {
	}

	/**
	 * Gets the singleton instance of this class
	 * 
	 * @return The singleton instance of this class
	 */
	public static PritanexContactlessPayment getInstance() {
		return instance;
	}

	/**
	 * Add a particular event handler for the PRITANEX contactless payment
	 * reader.
	 * 
	 * @param listener
	 *            The object to receive the event notification callback
	 */
	public void addEventListener(PritanexContactlessPaymentListener listener) {
		eventHandlers.addListener(listener);
	}

	/**
	 * Remove a particular event handler
	 * 
	 * @param listener
	 *            The object which should no longer receive any event
	 *            notifications
	 */
	public void removeEventListener(PritanexContactlessPaymentListener listener) {
		eventHandlers.removeListener(listener);
	}

	/**
	 * Use this method to "trigger" the scan.
	 * 
	 * By triggering the Pritanex into scan mode, the PRITANEX will listen for a
	 * contactless payment card. It is IMPORTANT to enable the listeners first
	 * and then trigger.
	 * 
	 * The trigger can be turned on and off. This is useful for single-shot
	 * scanning, where if you only wish to scan one contactless payment card,
	 * then you can trigger the reader first, and once the reader event fires,
	 * immediately turn off the trigger.
	 * 
	 * @param on
	 *            true -> enable trigger. false -> disable trigger.
	 * 
	 */
	public void trigger(boolean on) throws PritanexFunctionNotSupportedException, PritanexNotConnectedException,
			PritanexBusyException {
		RemotePritanexException re = new RemotePritanexException();
		try {
			// Device-side failures come back in re rather than as exceptions from the call. They
			// are rethrown below in order: not supported, then not connected, then busy.
			PritanexRemote.getServiceAPI().PritanexContactlessPayment_trigger(Pritanex.getToken(), re, on);
		} catch (RemoteException e) {
			// A RemoteException means the service call itself failed, and it is reported as the
			// library not being open.
			throw new PritanexNotOpenException();
		}
		re.throwsPritanexFunctionNotSupportedException();
		re.throwsPritanexNotConnectedException();
		re.throwsPritanexBusyException();
	}

	/**
	 * Reads out the track2 data from the contactless payment card.
	 * 
	 * @return Track2 data from the payment card
	 */
	public byte[] getTrack2Data() throws PritanexFunctionNotSupportedException, PritanexIOException,
			PritanexNotConnectedException, PritanexBusyException, PritanexProxcardNoCardInFieldException {

		RemotePritanexException re = new RemotePritanexException();
		try {
			// This uses the same error mapping as trigger. The data is returned only when none of
			// the errors reported in re is set.
			byte[] ret = PritanexRemote.getServiceAPI().PritanexContactlessPayment_getTrack2Data(Pritanex.getToken(), re);
			re.throwsPritanexFunctionNotSupportedException();
			re.throwsPritanexNotConnectedException();
			re.throwsPritanexBusyException();
			re.throwsPritanexIOException();
			re.throwsPritanexProxcardNoCardInFieldException();
			return ret;
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}

	}
}
