package com.pritanex;

import android.os.RemoteException;

/**
 * This class provides functions to find and exchange data with ISO14443-B
 * format smart card PICC's . It also provides functions to put the proximity
 * sensor into a low power state.
 */
public class PritanexISO14443B {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	static PritanexISO14443B instance = new PritanexISO14443B();
	
	/**
	 * Private so that the shared instance is the only one.
	 */
	private PritanexISO14443B() {
		
	}
	
	/**
	 * Returns access to the singleton object.
	 * @return Reference to the singleton object
	 */
	public static PritanexISO14443B getInstance() {
		return instance;
	}
	
	/**
	 * Check if ISO14443-B functionality is supported. If not, all
	 * functions in the class will throw a PritanexFunctionNotSupportedException.
	 * 
	 * @return <code>true</code> if supported, <code>false</code> if not
	 * 
	 */
	public boolean isPritanexISO14443BSupported() {
		// The support query passes an error holder but reads no flags from it. Only a failed
		// remote call changes the outcome.
		RemotePritanexException e = new RemotePritanexException();
		try {
			return PritanexRemote.getServiceAPI().PritanexISO14443B_isPritanexISO14443BSupported(Pritanex.getToken(), e);
		} catch (RemoteException ex) {
			// PritanexNotOpenException is not declared in any throws clause, so it is unchecked.
			// Every remote failure in this class surfaces as this one type instead of
			// RemoteException.
			throw new PritanexNotOpenException();
		}
	}
	
	///////////////////////////////////////////////////////
	//TYPE B Functions
	///////////////////////////////////////////////////////
	
	/**
	 * The REQB command detects PICC's operating ISO14443 type B that are within the range of the sensor. With this command
     * the reader can filter out valuable PICC's by inspecting the parameters in the answer to request (ATQB). The ATQB
     * identifies the PICC's communication parameters that the reader requires for communication. If a PICC answers to the
     * REQB command, that PICC goes into a READY state and the PICC waits for an incoming selection command (only if the
     * PICC is in IDLE state - otherwise the PICC discards the command!).
     * 
	 * @param afi If the AFI (Application Family Identifier) is non zero only PICC's with a matching AFI will respond
	 * @return The PICC's response. The reponse will have the following format (byte[]): 50 | pupi1 | ... | pupi4| app data1 | ... | app data4 | PiCC_Protocol_info | CRC_B | CRC_B
	              For details of the response please see the  ISO14443-3 Typ B specification .
	 *                
	 *               
	 * @throws PritanexFunctionNotSupportedException If ISO14443-B functionality is not supported.
	 * @throws PritanexNotConnectedException         If the sensor is in STANDBY state
	 * @throws PritanexBusyException                 If the sensor normal mode state is in busy state
	 * @throws PritanexProxcardNoCardInFieldException If no card is in range of the sensor
	 * @throws PritanexIOException                    If a communication error occurred
	 */
	public byte[] REQB(byte afi) throws PritanexFunctionNotSupportedException, PritanexNotConnectedException, PritanexBusyException, PritanexProxcardNoCardInFieldException, PritanexIOException {
		byte[] ret;
		// The service reports sensor and card errors by setting flags on this holder rather than
		// throwing across the process boundary. A fresh holder per call means the checks below see
		// only this command's result.
		RemotePritanexException e = new RemotePritanexException();
		try {
			ret = PritanexRemote.getServiceAPI().PritanexISO14443B_REQB(Pritanex.getToken(), e,  afi);
		} catch (RemoteException ex) {
			throw new PritanexNotOpenException();
		}
		// Each check may throw, so this order decides which exception the caller sees when several
		// apply: not supported, then not connected, busy, no card and I/O.
		e.throwsPritanexFunctionNotSupportedException();
		e.throwsPritanexNotConnectedException();
		e.throwsPritanexBusyException();
		e.throwsPritanexProxcardNoCardInFieldException();
		e.throwsPritanexIOException();
		return ret;
	}
	
	/**
	 * The WUPB command is the same as the REQB command except that if has the ability to put the already "found" cards (i.e.
     * handled by a previous REQB) into a 'HALT' state. This functionality enables the reader to handle multiple cards. This
     * command should only be used to detect more than one card at a time.
     * Only PICC's in IDLE state will respond to this command.
     * 
	 * @param afi If the AFI (Application Family Identifier) is non zero only PICC's with a matching AFI will respond
	 * @return The PICC's response. The reponse will have the following format (byte[]): 50 | pupi1 | ... | pupi4| app data1 | ... | app data4 | PiCC_Protocol_info | CRC_B | CRC_B
	              For details of the response please see the  ISO14443-3 Typ B specification .
	 *               
	 * @throws PritanexFunctionNotSupportedException If ISO14443-B functionality is not supported.
	 * @throws PritanexNotConnectedException         If the sensor is in STANDBY state
	 * @throws PritanexBusyException                 If the sensor normal mode state is in busy state
	 * @throws PritanexProxcardNoCardInFieldException If no card is in range of the sensor
	 */
	public byte[] WUPB(byte afi) throws PritanexFunctionNotSupportedException, PritanexNotConnectedException, PritanexBusyException, PritanexProxcardNoCardInFieldException {
		byte[] ret;
		RemotePritanexException e = new RemotePritanexException();
		try {
			// The afi byte is forwarded unchanged.
			ret = PritanexRemote.getServiceAPI().PritanexISO14443B_WUPB(Pritanex.getToken(), e, afi);
		} catch (RemoteException ex) {
			throw new PritanexNotOpenException();
		}
		// Only four error kinds are checked here, and PritanexIOException is not among them,
		// matching the throws clause.
		e.throwsPritanexFunctionNotSupportedException();
		e.throwsPritanexNotConnectedException();
		e.throwsPritanexBusyException();
		e.throwsPritanexProxcardNoCardInFieldException();
		return ret;
	}
	
	/**
	 * The HLTB command is used by the reader to move an active PICC into an HALT state. This happens only after the PICC has
     * already been selected by the ATTRIB command.
	 * Note: the HALT and WUPB command are only supported by PICC's with level 3 or PICC that support anti-collision.
     * 
	 * @param pupi The PUPI value that was returned by the PICC
	 * @return The PICC's response. The reponse will have the following format (byte[]): CRC_B | CRC_B
	              For details of the response please see the  ISO14443-3 Typ B specification .
	 * @throws PritanexFunctionNotSupportedException If ISO14443-B functionality is not supported.
	 * @throws PritanexNotConnectedException         If the sensor is in STANDBY state
	 * @throws PritanexBusyException                 If the sensor normal mode state is in busy state
	 * @throws PritanexProxcardNoCardInFieldException If no card is in range of the sensor
	 */
	public byte[] HLTB(byte[] pupi) throws PritanexNotConnectedException, PritanexFunctionNotSupportedException, PritanexBusyException, PritanexProxcardNoCardInFieldException {
		byte[] ret;
		RemotePritanexException e = new RemotePritanexException();
		try {
			// pupi is passed as given; its length is not checked on this side.
			ret = PritanexRemote.getServiceAPI().PritanexISO14443B_HLTB(Pritanex.getToken(), e, pupi);
		} catch (RemoteException ex) {
			throw new PritanexNotOpenException();
		}
		// Here not-connected is checked before not-supported, the reverse of REQB and WUPB. A
		// sensor in STANDBY that also lacks the feature reports PritanexNotConnectedException.
		e.throwsPritanexNotConnectedException();
		e.throwsPritanexFunctionNotSupportedException();
		e.throwsPritanexBusyException();
		e.throwsPritanexProxcardNoCardInFieldException();
		return ret;
		
	}
	
	/**
	 * The ATTRIB command is used to select a PICC (call by REQB or WUPB command) with the given cid and the same
     * communication parameters will be used.
     * The cid is a nonzero value and is unique for the active PICC
     * 
	 * @param atqB The ATQB_response returned by the select PICC
	 * @return The PICC's response. The reponse will have the following format (byte[]): cid | CRC_B | CRC_B
	 * @throws PritanexFunctionNotSupportedException If ISO14443-B functionality is not supported.
	 * @throws PritanexNotConnectedException         If the sensor is in STANDBY state
	 * @throws PritanexBusyException                 If the sensor normal mode state is in busy state
	 * @throws PritanexIOException                   If a communication error occurred
	 */
	public byte[] ATTRIB(byte[] atqB) throws PritanexNotConnectedException, PritanexFunctionNotSupportedException, PritanexBusyException, PritanexIOException {
		byte[] ret;
		RemotePritanexException e = new RemotePritanexException();
		try {
			// atqB is forwarded as given. No no-card check follows this call, matching the throws
			// clause.
			ret = PritanexRemote.getServiceAPI().PritanexISO14443B_ATTRIB(Pritanex.getToken(), e, atqB);
		} catch (RemoteException ex) {
			throw new PritanexNotOpenException();
		}
		e.throwsPritanexNotConnectedException();
		e.throwsPritanexFunctionNotSupportedException();
		e.throwsPritanexBusyException();
		e.throwsPritanexIOException();
		return ret;
		
	}
	
	/**
	 * Sends data to the active ISO14443B card
	 * The format of the input data is: PCB [ CiD ] [ NAD ] Information field
	 * PCB :Protocol control byte
	 * CiD:Card identifier
	 * NAD:Node Address byte
	 * Information field: Application data or APDU data. All PCB+CiD+ NAD data is used internally
	 * @param data The data to be send to the PICC. If required  the CRC will be added locally to the data.
	 * @return      The PICC's response.If required  the CRC will be added locally to the reponse.
	 * 
	 * @throws PritanexFunctionNotSupportedException If ISO14443-B functionality is not supported.
	 * @throws PritanexNotConnectedException         If the sensor is in STANDBY state
	 * @throws PritanexBusyException                 If the sensor normal mode state is in busy state
	 * @throws PritanexProxcardNoCardInFieldException If no card is in range of the sensor
	 * @throws PritanexIOException                   If a communication error occurred
	 */
	public byte[] exchangeData(byte[] data) throws PritanexFunctionNotSupportedException, PritanexNotConnectedException, PritanexBusyException, PritanexIOException, PritanexProxcardNoCardInFieldException {
		byte[] ret;
		RemotePritanexException e = new RemotePritanexException();
		try {
			// data must already hold the PCB and any CID and NAD bytes; nothing is added to it in
			// this method.
			ret = PritanexRemote.getServiceAPI().PritanexISO14443B_exchangeData(Pritanex.getToken(), e, data);
		} catch (RemoteException ex) {
			throw new PritanexNotOpenException();
		}
		e.throwsPritanexFunctionNotSupportedException();
		e.throwsPritanexNotConnectedException();
		e.throwsPritanexBusyException();
		e.throwsPritanexIOException();
		e.throwsPritanexProxcardNoCardInFieldException();
		return ret;
	}
	
	/**
	 * This command disables  communication with the active PICC
     * This command does NOT put the PICC into a HALT state!
     * 
     * */
	public void deselectPICC() throws PritanexNotConnectedException, PritanexFunctionNotSupportedException, PritanexBusyException, PritanexIOException, PritanexProxcardNoCardInFieldException{
		RemotePritanexException e = new RemotePritanexException();
		try {
			// Nothing is returned, so success is known only from no exception being thrown.
			PritanexRemote.getServiceAPI().PritanexISO14443B_deselectPICC(Pritanex.getToken(), e);
		} catch (RemoteException ex) {
			throw new PritanexNotOpenException();
		}
		e.throwsPritanexNotConnectedException();
		e.throwsPritanexFunctionNotSupportedException();
		e.throwsPritanexBusyException();
		e.throwsPritanexIOException();
		e.throwsPritanexProxcardNoCardInFieldException();
		
	}
	
	
	
	
	/**
	 * This function can be used to put the ISO14443 subsystem in to a low power state.
	 * 
	 * @throws PritanexFunctionNotSupportedException If ISO14443-B functionality is not supported.
	 * @throws PritanexNotConnectedException         If the sensor is in STANDBY state
	 * @throws PritanexBusyException                 If the sensor normal mode state is in busy state
	 */
	public void powerdown() throws PritanexFunctionNotSupportedException, PritanexNotConnectedException, PritanexBusyException {
		RemotePritanexException e = new RemotePritanexException();
		
		try {
			// Only the three error kinds in the throws clause are checked after this call.
			PritanexRemote.getServiceAPI().PritanexISO14443B_powerdown(Pritanex.getToken(), e);
		} catch (RemoteException ex) {
			throw new PritanexNotOpenException();
		}
		
		e.throwsPritanexFunctionNotSupportedException();
		e.throwsPritanexNotConnectedException();
		e.throwsPritanexBusyException();
	}
}
