package com.pritanex;

import android.os.RemoteException;

/**
 * Used to scan LF Proxcards.
 * <p>
 * <i>
 * Note:
 * Some devices may not support proxcard scanning at all.
 * This can be detected using the isProxcardSupported() method.
 * </i>
 * </p>
 * <p>
 * The general steps for reading a proxcard are:
 * <ol>
 *    <li>Call trigger() - Proxcard scanner turns on.</li>
 *    <li>Wait until a card is presented to the proxcard scanner.</li>
 *	  <li>A callback is made by the SDK to the PritanexProxcardListener with the proxcard identifier - Proxcard scanner turns off.</li>
 * </ol>
 * </p>
 */
public class PritanexProxcard
{
	/**
	 * Created eagerly and the constructor is private, so getInstance always returns this one
	 * object.
	 */
	private static PritanexProxcard instance = new PritanexProxcard();
	private PritanexProxcard()
	{
	}
	
	/**
	 * Static because the dispatch methods below are static and are called from the service
	 * callback in PritanexRemote, which holds no instance.
	 */
	private static EventListenerList<PritanexProxcardListener> eventListeners = new EventListenerList<PritanexProxcardListener>();
	
	/**
	 * Returns the instance to PritanexProxcard.
	 * @return The {@link PritanexProxcard} instance.
	 */
	public static PritanexProxcard getInstance()
	{
		return instance;
	}

	/**
	 * Trigger reading of proxcards.
	 * <p>
	 * If set to true, this method starts a proxcard scan.
	 * If a proxcard is presented to the scanner, a PritanexProxcardScannedEvent will be fired.
	 * </p>
	 * <p>
	 * If set to false, the proxcard-scanner is stopped.
	 * </p>
	 * <p>
	 * After a proxcard has been read, or proxcard scanning
	 * times out, the proxcard scanning will be disabled
	 * automatically. Client code must call trigger(true)
	 * again to re-enable proxcard scanning.
	 * </p>
	 * 
	 * @param on True to start reading.
	 * @throws PritanexFunctionNotSupportedException When the Pritanex does not
	 *             support proxcard.
	 * @throws PritanexNotConnectedException When no Pritanex is connected.
	 * @throws PritanexBusyException When trigger is called, but a connection to Pritanex
	 *             is made from another application.
	 */
	public void trigger(boolean on)
		throws PritanexFunctionNotSupportedException, PritanexNotConnectedException, PritanexBusyException
	{
		// The service reports its error conditions through this holder, which is examined only
		// after the remote call has returned.
		RemotePritanexException pritanexException = new RemotePritanexException();
		try
		{
			// getServiceAPI throws on the main thread and may block up to 10 seconds waiting for
			// the service to bind, so trigger must be called from a worker thread.
			PritanexRemote.getServiceAPI().PritanexProxcard_trigger(Pritanex.getToken(), pritanexException, on);
		}
		catch (RemoteException e)
		{
			// A binder failure surfaces as PritanexNotOpenException; it is absent from the throws
			// clause, so it must be unchecked.
			throw new PritanexNotOpenException();
		}
		// These run in this order, which sets which condition the caller sees if the holder
		// reports more than one.
		pritanexException.throwsPritanexFunctionNotSupportedException();
		pritanexException.throwsPritanexNotConnectedException();
		pritanexException.throwsPritanexBusyException();
	}
	
	/**
	 * Adds a proxcard event listener to this {@link PritanexProxcard} instance.
	 * A proxcard event listener will be informed when:
	 * <ul>
	 *    <li>Proxcard scanning has been triggered</li>
	 *    <li>Proxcard scanned</li>
	 *    <li>Proxcard scanning has timed out</li>
	 *    <li>Proxcard scanning has stopped</li>
	 * </ul>
	 *
	 *
	 * @param eventListener The event listener to add.
	 */
	public void addEventListener(PritanexProxcardListener eventListener)
	{
		eventListeners.addListener(eventListener);
	}

	/**
	 * Removes the specified event listener.
	 * @param eventListener The event listener to remove.
	 */
	public void removeEventListener(PritanexProxcardListener eventListener)
	{
		eventListeners.removeListener(eventListener);
	}
	
	/**
	 * Returns true if proxcards are supported.
	 * @return True if proxcards are supported
	 */
	public boolean isProxcardSupported()
	{
		try
		{
			// Same thread rule as trigger: this blocks while the service is unbound and throws on
			// the main thread.
			return PritanexRemote.getServiceAPI().Proxcard_isProxcardSupported(Pritanex.getToken());
		}
		catch (RemoteException e)
		{
			throw new PritanexNotOpenException();
		}
	}
	
	/**
	 * Package-private so that only the service callback raises these events; they run on whatever
	 * thread delivered the callback.
	 */
	static void dispatchProxcardTriggeredEvent()
	{
		eventListeners.dispatchEvent(new EventListenerList.EventRunner<PritanexProxcardListener>(){
			public void run(PritanexProxcardListener listener)
			{
				listener.proxcardScanTriggerEvent();
			}
		});
	}
	
	/**
	 * The same id array is handed to every listener, so a listener that modifies it changes what
	 * later listeners receive.
	 */
	static void dispatchProxcardScannedEvent(final byte[] id, final int type)
	{
		eventListeners.dispatchEvent(new EventListenerList.EventRunner<PritanexProxcardListener>(){
			public void run(PritanexProxcardListener listener)
			{
				listener.proxcardScannedEvent(id, type);
			}
		});
	}
	
	static void dispatchProxcardTimeoutEvent()
	{
		eventListeners.dispatchEvent(new EventListenerList.EventRunner<PritanexProxcardListener>(){
			public void run(PritanexProxcardListener listener)
			{
				listener.proxcardScanTimeoutEvent();
			}
		});
	}
	
	static void dispatchProxcardStoppedEvent()
	{
		eventListeners.dispatchEvent(new EventListenerList.EventRunner<PritanexProxcardListener>(){
			public void run(PritanexProxcardListener listener)
			{
				listener.proxcardScanningStopped();
			}
		});
	}
	
	/**
	 * Only the not-connected condition is raised from the holder here; a binder failure becomes
	 * PritanexNotOpenException.
	 */
	public final String formatAsString(byte[] id) throws PritanexNotConnectedException{
		RemotePritanexException pritanexException = new RemotePritanexException();
		String ret;
		try
		{
			ret= PritanexRemote.getServiceAPI().Proxcard_formatAsString(Pritanex.getToken(), pritanexException,id);
		}
		catch (RemoteException e)
		{
			throw new PritanexNotOpenException();
		}
		pritanexException.throwsPritanexNotConnectedException();
		return ret;
	}
	
	/**
	 * Types of proxcards that can be read.
	 *
	 */
	public static final class TYPE
	{
		/** Type was detected but is not known   */
		public static final int UNKNOWN			= -1;
		/** Proxcard iClass 2k/16k		       */
		public static final int ICLASS			= 0;
		/** Proxcard iClass Programmable tag ID */
		public static final int ICLASS_PROGRAMMED_ID	= 30;
		/** Mifare 1K proxcard           */
		public static final int MIFARE			= 1;
		/** Mifare 4K proxcard           */
		public static final int MIFARE4K		= 2;
		/** Mifare UL proxcard           */
		public static final int MIFAREUL		= 3;
		/** Mifare Prox proxcard */
		public static final int MIFAREPROX 		= 4;
		/**
		 * Codes are reported by the service as the type argument of the scanned event, so values
		 * must not be renumbered. Values 5 to 29 are consecutive, while ICLASS_PROGRAMMED_ID (30)
		 * sits between them in declaration order.
		 */
		public static final int SLE55RXX 		= 5;
		public static final int SLE66CL160S		= 6;
		public static final int ICODE			= 7;
		public static final int ICODESLI		= 8;
		public static final int TAGIT		= 9;
		public static final int TAGITHFI		= 10;
		public static final int ICODEEPC		= 11;
		public static final int ICODEUID		= 12;
		public static final int ISO15693		= 13;
		public static final int LRI512		= 14;
		public static final int SRF55VXXP		= 15;
		public static final int SRF55VXXS		= 16;
		public static final int TEMPSENSE		= 17;
		public static final int SR176			= 18;
		public static final int FELICA			= 19;
		public static final int EM4X02			= 20;
		public static final int EM4X05			= 21;
		public static final int EM4X50			= 22;
		public static final int HITAG1			= 23;
		public static final int HITAG2			= 24;
		public static final int Q5			= 25;
		public static final int HIDPROX = 26;
		public static final int ISO14443A = 27;
		public static final int ISO14443B = 28;
		public static final int ISO14443C = 29;
		
		public static final int TI_RFID 			  = 31;
		public static final int UHF	= 32;
		
		/**
		 * Returns the proxcard type name.
		 * @param type Card type
		 * @return Card type name
		 */
		public static final String getString(int type)
		{
			// Any code without a case below, including values outside the declared range, yields
			// "UNKNOWN".
			String typeStr = "UNKNOWN";
			switch (type)
			{
			case UNKNOWN:	typeStr = "UNKNOWN"; break;
			// Display names for the iClass and Mifare codes differ from their constant names; the
			// others match the constant names exactly.
			case ICLASS:	typeStr = "iCLASS"; break;
			case ICLASS_PROGRAMMED_ID:	typeStr = "ICLASS_PROGRAMMED_ID"; break;
			case MIFARE:	typeStr = "Mifare"; break;
			case MIFARE4K:	typeStr = "Mifare 4k"; break;
			case MIFAREUL:	typeStr = "Mifare UL"; break;
			case MIFAREPROX: typeStr = "Mifare Prox"; break;
			case SLE55RXX: typeStr = "SLE55RXX"; break;
			case SLE66CL160S: typeStr = "SLE66CL160S"; break;
			case ICODE: typeStr = "ICODE"; break;
			case ICODESLI: typeStr = "ICODESLI"; break;
			case TAGIT: typeStr = "TAGIT"; break;
			case TAGITHFI: typeStr = "TAGITHFI"; break;
			case ICODEEPC: typeStr = "ICODEEPC"; break;
			case ICODEUID: typeStr = "ICODEUID"; break;
			case ISO15693: typeStr = "ISO15693"; break;
			case LRI512: typeStr = "LRI512"; break;
			case SRF55VXXP: typeStr = "SRF55VXXP"; break;
			case SRF55VXXS: typeStr = "SRF55VXXS"; break;
			case TEMPSENSE: typeStr = "TEMPSENSE"; break;
			case SR176: typeStr = "SR176"; break;
			case FELICA: typeStr = "FELICA"; break;
			case EM4X02: typeStr = "EM4X02"; break;
			case EM4X05: typeStr = "EM4X05"; break;
			case EM4X50: typeStr = "EM4X50"; break;
			case HITAG1: typeStr = "HITAG1"; break;
			case HITAG2: typeStr = "HITAG2" ; break;
			case Q5: typeStr = "Q5"; break ;
			case HIDPROX: typeStr = "HIDPROX"; break ;
			case ISO14443A: typeStr = "ISO14443A" ; break ;
			case ISO14443B: typeStr = "ISO14443B" ; break ;
			case ISO14443C: typeStr = "ISO14443C" ; break ;
			case TI_RFID: typeStr = "TI_RFID" ; break ;
			case UHF: typeStr = "UHF" ; break ;
			}
			return typeStr;
		}
	}
}
