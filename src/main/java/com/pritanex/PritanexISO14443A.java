package com.pritanex;

import android.os.RemoteException;

/**
 * Singleton front for the ISO 14443A reader. Each call forwards to the service with the session
 * token, maps a failed binder call to PritanexNotOpenException, then rethrows any device error the
 * service put in the holder.
 */
public class PritanexISO14443A
{
	//
	// private data
	//
	static PritanexISO14443A instance = new PritanexISO14443A();
	
	//
	// private constructor
	//
	private PritanexISO14443A()
	{
		// nothing to do
	}

	//
	// static public function
	//
	/**
	 * Singleton getter.
	 * 
	 * @return returns the sole instance of the ISO14443A class.
	 */
	public static PritanexISO14443A getInstance()
	{
		return instance;
	}
	
	//
	// public functions
	//
	/**
	 * Returns <code>true</code> if ISO 14443A is supported.
	 * @return true if ISO 14443A supported.
	 */
	public boolean isPritanexISO14443ASupported()
	{
		try {
			// This method has no throws clause, so the PritanexNotOpenException thrown on binder
			// failure is unchecked.
			return PritanexRemote.getServiceAPI().PritanexISO14443A_isPritanexISO14443ASupported(Pritanex.getToken());
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}
	}
	/**
	 * Finds a PICC in the field.
	 * @return the tag ID of the PICC found.
	 * @throws PritanexBusyException  If the Pritanex station is busy with another task.
	 * @throws PritanexNotConnectedException If the Pritanex station is not connected.
	 * @throws PritanexFunctionNotSupportedException If the function is not supported.
	 */
	public byte[] findPICC() throws PritanexNotConnectedException, PritanexFunctionNotSupportedException, PritanexBusyException
	{
		byte[] tagID;
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		try {
			tagID = PritanexRemote.getServiceAPI().PritanexISO14443A_findPICC(Pritanex.getToken(), remotePritanexException);
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}
		// This method checks not connected before not supported, the reverse of the other methods,
		// so when both are reported it surfaces PritanexNotConnectedException. It checks for no I/O
		// or no-card error.
		remotePritanexException.throwsPritanexNotConnectedException();
		remotePritanexException.throwsPritanexFunctionNotSupportedException();
		remotePritanexException.throwsPritanexBusyException();
		return tagID;
	}
	/**
	 * Selects the PICC with the given ID.
	 * @param UID the ID of the PICC to select.
	 * @return the result reported for the selection.
	 * @throws PritanexBusyException  If the Pritanex station is busy with another task.
	 * @throws PritanexNotConnectedException If the Pritanex station is not connected.
	 * @throws PritanexFunctionNotSupportedException If the function is not supported.
	 * @throws PritanexIOException if there is an error in the command or data.
	 * @throws PritanexProxcardNoCardInFieldException if there is no card found in the field.
	 */
	public int selectPICC(byte[] UID) throws
		PritanexFunctionNotSupportedException,
		PritanexNotConnectedException,
		PritanexBusyException,
		PritanexProxcardNoCardInFieldException,
		PritanexIOException
	{
		int rv;
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		try {
			rv = PritanexRemote.getServiceAPI().PritanexISO14443A_selectPICC(Pritanex.getToken(), remotePritanexException, UID);
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}
		// throw Pritanex error, if any
		remotePritanexException.throwsPritanexFunctionNotSupportedException();
		remotePritanexException.throwsPritanexNotConnectedException();
		remotePritanexException.throwsPritanexBusyException();
		// The no-card check comes before the I/O check here and in exchangeData.
		remotePritanexException.throwsPritanexProxcardNoCardInFieldException();
		remotePritanexException.throwsPritanexIOException();
		return rv;
	}
	/**
	 * Exchanges data with a selected PICC.
	 * This is a polite way of saying "send APDU and receive reply".
	 * @param command the data to send to the PICC.
	 * @return the response data based on length of array returned.
	 * @throws PritanexBusyException  If the Pritanex station is busy with another task.
	 * @throws PritanexNotConnectedException If the Pritanex station is not connected.
	 * @throws PritanexFunctionNotSupportedException If the function is not supported.
	 * @throws PritanexIOException if there is an error in the command or data.
	 * @throws PritanexProxcardNoCardInFieldException if there is no card found in the field.
	 */
	public byte[] exchangeData(byte[] command) throws
		PritanexFunctionNotSupportedException,
		PritanexNotConnectedException,
		PritanexBusyException,
		PritanexProxcardNoCardInFieldException,
		PritanexIOException
	{
		byte[] rv;
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		try {
			// The command is sent as given; the reply length is the returned array's length, with
			// no fixed size.
			rv = PritanexRemote.getServiceAPI().PritanexISO14443A_exchangeData(Pritanex.getToken(), remotePritanexException, command);
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}
		// throw Pritanex error, if any
		remotePritanexException.throwsPritanexFunctionNotSupportedException();
		remotePritanexException.throwsPritanexNotConnectedException();
		remotePritanexException.throwsPritanexBusyException();
		remotePritanexException.throwsPritanexProxcardNoCardInFieldException();
		remotePritanexException.throwsPritanexIOException();
		return rv;
	}
	/**
	 * Deselect the selected PICC.
	 * @throws PritanexBusyException  If the Pritanex station is busy with another task.
	 * @throws PritanexNotConnectedException If the Pritanex station is not connected.
	 * @throws PritanexFunctionNotSupportedException If the function is not supported.
	 * @throws PritanexIOException if there is an error in the command or data.
	 * @throws PritanexProxcardNoCardInFieldException if there is no card found in the field.
	 */
	public void deselectPICC() throws
		PritanexFunctionNotSupportedException,
		PritanexNotConnectedException,
		PritanexBusyException,
		PritanexIOException,
		PritanexProxcardNoCardInFieldException
	{
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		try {
			PritanexRemote.getServiceAPI().PritanexISO14443A_deselectPICC(Pritanex.getToken(), remotePritanexException);
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}
		// throw Pritanex error, if any
		remotePritanexException.throwsPritanexFunctionNotSupportedException();
		remotePritanexException.throwsPritanexNotConnectedException();
		remotePritanexException.throwsPritanexBusyException();
		// Here I/O is checked before no card in field, the opposite order to selectPICC and
		// exchangeData.
		remotePritanexException.throwsPritanexIOException();
		remotePritanexException.throwsPritanexProxcardNoCardInFieldException();
	}
	/**
	 * ISO 14443 power down.
	 * @throws PritanexBusyException  If the Pritanex station is busy with another task.
	 * @throws PritanexNotConnectedException If the Pritanex station is not connected.
	 * @throws PritanexFunctionNotSupportedException If the function is not supported.
	 */
	public void powerdown() throws
		PritanexFunctionNotSupportedException,
		PritanexNotConnectedException,
		PritanexBusyException
	{
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		try {
			// Power-down reports only the three general errors; no I/O or card check follows.
			PritanexRemote.getServiceAPI().PritanexISO14443A_powerdown(Pritanex.getToken(), remotePritanexException);
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}
		// throw Pritanex error, if any
		remotePritanexException.throwsPritanexFunctionNotSupportedException();
		remotePritanexException.throwsPritanexNotConnectedException();
		remotePritanexException.throwsPritanexBusyException();
	}

}
