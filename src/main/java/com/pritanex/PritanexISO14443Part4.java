package com.pritanex;

import android.os.RemoteException;

/**
 * This class provides functions to exchange ISO14443 - 4 APDU messages.  It is important to
  understand that the ISO14443 - 4 supports high level protocols and the PICC must support
  the ISO14443 - 4 protocol. A PICC that is only partly supporting ISO14443 - 4 can still be
  used by this class but the ATS response will be null.
  
  A PICC can only be used after a call of selectCard()
 */

public class PritanexISO14443Part4 {

	/**
	 * Created eagerly at class load, so getInstance never returns null and needs no locking.
	 */
	private static PritanexISO14443Part4 instance = new PritanexISO14443Part4();
	
	private PritanexISO14443Part4() {
		
	}
	
	/**
	 * Returns access to the singleton object.
	 * 
	 * @return Reference to the singleton object
	 */
	public static PritanexISO14443Part4 getInstance() {
		return instance;
	}
	
	/**
	 * Check if ISO14443 - 4 functionality is supported. If not, all
	 *  functions in the class will throw a PritanexFunctionNotSupportedException.
	 * 
	 * @return <code>true</code> if supported, <code>false</code> if not
	 */
	public boolean isPritanexISO14443Part4Supported() {
		try {
			// Unlike the other support queries, this call takes no error holder. Only a remote
			// failure is reported, as PritanexNotOpenException.
			return PritanexRemote.getServiceAPI().GrabbaISO14443Part4_isGrabbaISO14443Part4Supported(Pritanex.getToken());
		} catch (RemoteException ex) {
			throw new PritanexNotOpenException();
		}

	}
	
	/**
	 * This function finds and PICC in the range of the sensor and sets the PICC in ACTIVE state and sends the RATS command to the PICC.
	 *
	 * @return      True if a card is successfuly connected, otherwise false. 
	 * @throws PritanexFunctionNotSupportedException If ISO14443-4 functionality is not supported.
	 * @throws PritanexNotConnectedException         If the sensor is in STANDBY state
	 * @throws PritanexProxcardNoCardInFieldException If card is not present 
	 * @throws PritanexIOException                    If a communication error occurred
	 * @throws PritanexBusyException                    If the sensor normal mode state is in busy state
	 */
	public boolean selectCard() throws PritanexBusyException, PritanexNotConnectedException, PritanexFunctionNotSupportedException, PritanexProxcardNoCardInFieldException, PritanexIOException{
		boolean ret;
		RemotePritanexException e = new RemotePritanexException();
		try{
			ret = PritanexRemote.getServiceAPI().PritanexISO14443Part4_selectCard(Pritanex.getToken(), e);
		}catch(RemoteException ex) {
			throw new PritanexNotOpenException();
		}
		// Busy is checked first here, so a busy sensor reports that before any support or
		// connection problem.
		e.throwsPritanexBusyException();
		e.throwsPritanexNotConnectedException();
		e.throwsPritanexFunctionNotSupportedException();
		e.throwsPritanexProxcardNoCardInFieldException();
		e.throwsPritanexIOException();
		
		// A false result without an exception means the call completed but no card was connected.
		// Check it before calling exchangeAPDU.
		return ret;
	}

	/**
	 * This function exchanges an APDU with the ISO14443 - 4 card. selectCard() must have been called before this function can be used.
	 *
	 * @param apdu An APDU object representing the APDU to send
	 * @return     An APDU object representing the response from the PICC
	 * @throws PritanexBusyException If a synchronous or asynchronous operation is in progress
	 * @throws PritanexFunctionNotSupportedException If ISO14443-4 functionality is not supported.
	 * @throws PritanexNotConnectedException         If the sensor is in STANDBY state
	 * @throws PritanexProxcardNoCardInFieldException If card is not present 
	 * @throws PritanexIOException                    If a communication error occurred
	 */
	public PritanexResponseAPDU exchangeAPDU(PritanexAPDU apdu) throws PritanexBusyException, PritanexNotConnectedException, PritanexFunctionNotSupportedException, PritanexProxcardNoCardInFieldException, PritanexIOException{
		
		byte[] ret;
		RemotePritanexException e = new RemotePritanexException();
		try{
			// A null apdu throws NullPointerException here, before the service is reached.
			ret = PritanexRemote.getServiceAPI().PritanexISO14443Part4_exchangeData(Pritanex.getToken(), e, apdu.getAPDU());
		}catch(RemoteException ex) {
			throw new PritanexNotOpenException();
		}
		e.throwsPritanexBusyException();
		e.throwsPritanexNotConnectedException();
		e.throwsPritanexFunctionNotSupportedException();
		e.throwsPritanexProxcardNoCardInFieldException();
		e.throwsPritanexIOException();
		// A response APDU needs at least the two status bytes
		if(ret == null || ret.length < 2){
			// A null or one-byte reply is treated as a communication error even when no flag was
			// set. A two-byte reply passes and holds only the status bytes.
			throw new PritanexIOException();
		}
		return new PritanexResponseAPDU(ret);
	}

}
