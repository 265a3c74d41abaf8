package com.pritanex;

import android.os.RemoteException;

/**
 * This class provides functions to find and select ISO14443-B PICC cards
 */
public class PritanexISO14443BHelper {

	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	static PritanexISO14443BHelper instance = new PritanexISO14443BHelper();
	
	private PritanexISO14443BHelper(){
		
	}
	
	/**
	 * Returns access to the singleton object.
	 * @return Reference to the singleton object
	 */
	public static PritanexISO14443BHelper getInstance(){
		return instance;
	}
	
	/**
	 * Check if ISO14443-B functionality is supported. If not, all
	 * functions in the class will throw a PritanexFunctionNotSupportedException.
	 * 
	 * @return <code>true</code> if supported, <code>false</code> if not
	 * 
	 */
	public boolean isPritanexISO14443BHelperSupported(){
		// The support query reads no flags from this holder. Only a RemoteException changes the
		// result, and it becomes the unchecked PritanexNotOpenException.
		RemotePritanexException e = new RemotePritanexException();
		try{
			return PritanexRemote.getServiceAPI().PritanexISO14443BHelper_isPritanexISO14443BHelperSupported(Pritanex.getToken(), e);
		}
		catch(RemoteException ex ){
			throw new PritanexNotOpenException();
		}
	}
	
	/**
	 * Find a card in range.
	 *       
	 * @return      The APDU (Application data | Protocol Info) response from the PICC   
	 * @throws PritanexFunctionNotSupportedException If ISO14443-B functionality is not supported.
	 * @throws PritanexNotConnectedException         If the sensor is in STANDBY state
	 * @throws PritanexBusyException                 If the sensor normal mode state is in busy state
	 * @throws PritanexProxcardNoCardInFieldException If no card is in range of the sensor
	 * @throws PritanexIOException                   If a communication error occurred
	 */
	public byte[] findPICC()throws PritanexFunctionNotSupportedException, PritanexNotConnectedException, PritanexBusyException, PritanexProxcardNoCardInFieldException, PritanexIOException{
		byte[] ret;
		RemotePritanexException e = new RemotePritanexException();
		try {
			// The returned application data and protocol info are the input selectPICC takes, so
			// pass the array on unchanged.
			ret = PritanexRemote.getServiceAPI().PritanexISO14443BHelper_findPICC(Pritanex.getToken(), e);
		} catch (RemoteException ex) {
			throw new PritanexNotOpenException();
		}
		// Each check may throw, so this order decides which exception surfaces when several flags
		// are set.
		e.throwsPritanexFunctionNotSupportedException();
		e.throwsPritanexNotConnectedException();
		e.throwsPritanexBusyException();
		e.throwsPritanexProxcardNoCardInFieldException();
		e.throwsPritanexIOException();		
		return ret;
	}
	
	/**
	 * This function initializes the ISO014443B PICC (which is supported by the sensor)  in range that has
	 * the same communication parameters.
	 * 
	 * @param  appDataProtocolInfo The application data and protocol info value that was returned by a previous call to findPICC()
	 * @return     The APDU (ATQB) response from the PICC
	 * @throws PritanexFunctionNotSupportedException If ISO14443-B functionality is not supported.
	 * @throws PritanexNotConnectedException         If the sensor is in STANDBY state
	 * @throws PritanexBusyException                 If the sensor normal mode state is in busy state
	 * @throws PritanexProxcardNoCardInFieldException If no card is in range of the sensor
	 * @throws PritanexIOException                    If a communication error occurred
	 */
	public byte[] selectPICC(byte[] appDataProtocolInfo) throws PritanexFunctionNotSupportedException, PritanexNotConnectedException, PritanexBusyException, PritanexProxcardNoCardInFieldException, PritanexIOException{
		byte[] ret;
		RemotePritanexException e = new RemotePritanexException();
		try {
			// appDataProtocolInfo is forwarded as is, with no length check on this side.
			ret = PritanexRemote.getServiceAPI().PritanexISO14443BHelper_selectPICC(Pritanex.getToken(), e,  appDataProtocolInfo);
		} catch (RemoteException ex) {
			throw new PritanexNotOpenException();
		}
		e.throwsPritanexFunctionNotSupportedException();
		e.throwsPritanexNotConnectedException();
		e.throwsPritanexBusyException();
		e.throwsPritanexProxcardNoCardInFieldException();
		e.throwsPritanexIOException();
		return ret;
	}

}
