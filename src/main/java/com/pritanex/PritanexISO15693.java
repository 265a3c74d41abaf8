package com.pritanex;

import android.os.RemoteException;

/**
 * This class provides basic functions for reading and writing ISO 15693 cards.
 */

public class PritanexISO15693 {
	
	
	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	static PritanexISO15693 instance = new PritanexISO15693();
	
	private PritanexISO15693(){
		
	}
	
	/**
	 * Returns access to the singleton object.
	 * @return Reference to the singleton object
	 */
	public static PritanexISO15693 getInstance(){
		return instance;
	}
	
	/**
	 * Check if ISO 15693  functionality is supported. If not, all
	 * functions in the class will throw a PritanexFunctionNotSupportedException.
	 * 
	 * @return <code>true</code> if supported, <code>false</code> if not
	 * 
	 */
	public boolean isPritanexISO15693Supported(){
		// The support query reads no flags from this holder. Only a RemoteException changes the
		// result.
		RemotePritanexException e = new RemotePritanexException();
		try {
			return PritanexRemote.getServiceAPI().PritanexISO15693_isPritanexISO15693Supported(Pritanex.getToken(), e);
		} catch (RemoteException ex) {
			throw new PritanexNotOpenException();
		}		
	}
	
	/**
	 * Checks if there are one or more tags in the range of the sensor. If there is
	 * several cards the first card on the stack is returned.
	 * 
	 * @return The UID of the card in the range of the ISO15693Sensor.
	 * @throws PritanexNotConnectedException         If the sensor is in STANDBY state
	 * @throws PritanexFunctionNotSupportedException If ISO 15693 functionality is not supported.
	 * @throws PritanexBusyException                 If the sensor normal mode state is in busy state
	 */
	public byte[] findVICC() throws PritanexNotConnectedException, PritanexFunctionNotSupportedException, PritanexBusyException {
		byte[] ret;
		RemotePritanexException e = new RemotePritanexException();
		try {
			// No no-card check follows this call, so an empty field is not turned into an
			// exception here. Callers should check the returned array.
			ret = PritanexRemote.getServiceAPI().PritanexISO15693_findVICC(Pritanex.getToken(), e);
		} catch (RemoteException ex) {
			throw new PritanexNotOpenException();
		}
		e.throwsPritanexNotConnectedException();
		e.throwsPritanexFunctionNotSupportedException();
		e.throwsPritanexBusyException();
		return ret;
	}
	
	/**
	 * Select the VICC specified by UID for further operations. The intention
	 * of this function is to be able to work with multiple cards in the field. There is
	 * no guarantee that other multiple cards will work correctly.
	 * 
	 * @param  UID The UID of the card to select.
	 * @return      The UID of the card selected.
	 * @throws PritanexNotConnectedException         If the sensor is in STANDBY state
  	 * @throws PritanexFunctionNotSupportedException If ISO 15693 functionality is not supported.
	 * @throws PritanexBusyException                 If the sensor normal mode state is in busy state
	 */
	public byte[] selectVICC(byte[] UID) throws PritanexNotConnectedException, PritanexFunctionNotSupportedException, PritanexBusyException {
		byte[] ret;
		RemotePritanexException e = new RemotePritanexException();
		try {
			// The returned UID can be compared with the one passed in to confirm which card was
			// selected.
			ret = PritanexRemote.getServiceAPI().PritanexISO15693_selectVICC(Pritanex.getToken(), e, UID);
		} catch (RemoteException ex) {
			throw new PritanexNotOpenException();
		}
		e.throwsPritanexNotConnectedException();
		e.throwsPritanexFunctionNotSupportedException();
		e.throwsPritanexBusyException();
		return ret;
	}
	
	/**
	 * Reads a block from the given block number. This is a integer based address
	 * in the range from 0 to 255.
	 * 
	 * @param  blockNumber  The block number to read from.
	 * @return              Block data
	 * @throws PritanexNotConnectedException         If the sensor is in STANDBY state
	 * @throws PritanexFunctionNotSupportedException If ISO 15693 functionality is not supported.
	 * @throws PritanexBusyException                 If the sensor normal mode state is in busy state
	 * @throws PritanexProxcardNoCardInFieldException If no card is in range of the sensor
	 * @throws PritanexIOException                    If a communication error occurred
   
	 */
	public byte[] readBlock(byte blockNumber) throws PritanexNotConnectedException, PritanexFunctionNotSupportedException, PritanexBusyException, PritanexIOException, PritanexProxcardNoCardInFieldException {
		byte[] ret;
		RemotePritanexException e = new RemotePritanexException();
		try {
			// blockNumber is a signed Java byte, so blocks 128 to 255 arrive as negative values.
			// For example, block 200 is passed as (byte) 200, which is -56, with the same bit
			// pattern.
			ret = PritanexRemote.getServiceAPI().PritanexISO15693_readBlock(Pritanex.getToken(), e, blockNumber);
		} catch (RemoteException ex) {
			throw new PritanexNotOpenException();
		}
		// In this class not-connected is checked first, so it wins over every other flag.
		e.throwsPritanexNotConnectedException();
		e.throwsPritanexFunctionNotSupportedException();
		e.throwsPritanexBusyException();
		e.throwsPritanexIOException();
		e.throwsPritanexProxcardNoCardInFieldException();
		return ret;
	}
	
	/**
	 * Reads one or more blocks from the given block number. The start address is a integer based
	 * address in the range from 0 to 255.
	 * 
	 * @param  startBlockNumber  The first block number to read from.
	 * @param  blockCount        The number of blocks to read
	 * @return                   The data read
	 * @throws PritanexNotConnectedException         If the sensor is in STANDBY state
	 * @throws PritanexFunctionNotSupportedException If ISO 15693 functionality is not supported.
	 * @throws PritanexBusyException                 If the sensor normal mode state is in busy state
	 * @throws PritanexProxcardNoCardInFieldException If no card is in range of the sensor
	 * @throws PritanexIOException                    If a communication error occurred
	 */
	public byte[] readMultiBlock(int startBlockNumber, int blockCount) throws PritanexNotConnectedException, PritanexFunctionNotSupportedException, PritanexBusyException, PritanexIOException, PritanexProxcardNoCardInFieldException {
		byte[] ret;
		RemotePritanexException e = new RemotePritanexException();
		try {
			// Both ints are forwarded unchecked. Unlike readBlock, the start is not narrowed to a
			// byte, so values outside 0 to 255 reach the service as given.
			ret = PritanexRemote.getServiceAPI().PritanexISO15693_readMultiBlock(Pritanex.getToken(), e, startBlockNumber, blockCount);
		} catch (RemoteException ex) {
			throw new PritanexNotOpenException();
		}
		e.throwsPritanexNotConnectedException();
		e.throwsPritanexFunctionNotSupportedException();
		e.throwsPritanexBusyException();
		e.throwsPritanexIOException();
		e.throwsPritanexProxcardNoCardInFieldException();
		return ret;
	}
	
	/**
	 * Write a block to the given block number. This is a integer based address
	 * in the range from 0 to 255.
	 * 
	 * @param blockNumber The block number to write to.
	 * @param data        The data to write
	 * @throws PritanexNotConnectedException         If the sensor is in STANDBY state
	 * @throws PritanexFunctionNotSupportedException If ISO 15693 functionality is not supported.
	 * @throws PritanexBusyException                 If the sensor normal mode state is in busy state
	 * @throws PritanexProxcardNoCardInFieldException If no card is in range of the sensor
	 * @throws PritanexIOException                    If a communication error occurred
	 */
	public void writeBlock(byte blockNumber, byte[] data) throws PritanexFunctionNotSupportedException, PritanexNotConnectedException, PritanexBusyException, PritanexIOException, PritanexProxcardNoCardInFieldException {
		RemotePritanexException e = new RemotePritanexException();
		try {
			// The same signed-byte rule as readBlock applies to blockNumber. The length of data is
			// not checked here.
			PritanexRemote.getServiceAPI().PritanexISO15693_writeBlock(Pritanex.getToken(), e, blockNumber, data);
		} catch (RemoteException ex) {
			throw new PritanexNotOpenException();
		}
		// Nothing is returned, so a write is known to have succeeded only when no check throws.
		e.throwsPritanexNotConnectedException();
		e.throwsPritanexFunctionNotSupportedException();
		e.throwsPritanexBusyException();
		e.throwsPritanexIOException();
		e.throwsPritanexProxcardNoCardInFieldException();
	}
	
	/**
	 * Writes one or more blocks to the given start block number. The start address is a integer based
	 * address in the range from 0 to 255.
	 *
 	 * @param startBlockNumber  The first block to write to.
	 * @param blockCount        The number of blocks to write
	 * @param data              The data to write
	 * @throws PritanexNotConnectedException         If the sensor is in STANDBY state
	 * @throws PritanexFunctionNotSupportedException If ISO 15693 functionality is not supported.
	 * @throws PritanexBusyException                 If the sensor normal mode state is in busy state
	 * @throws PritanexProxcardNoCardInFieldException If no card is in range of the sensor
	 * @throws PritanexIOException                    If a communication error occurred
    */
	public void writeMultiBlock(int startBlockNumber, int blockCount, byte[] data) throws PritanexFunctionNotSupportedException, PritanexNotConnectedException, PritanexBusyException, PritanexIOException, PritanexProxcardNoCardInFieldException {
		RemotePritanexException e = new RemotePritanexException();
		try {
			// blockCount and data.length are not compared here; keeping them consistent is up to
			// the caller.
			PritanexRemote.getServiceAPI().PritanexISO15693_writeMultiBlock(Pritanex.getToken(), e, startBlockNumber, blockCount, data);
		} catch (RemoteException ex) {
			throw new PritanexNotOpenException();
		}
		e.throwsPritanexNotConnectedException();
		e.throwsPritanexFunctionNotSupportedException();
		e.throwsPritanexBusyException();
		e.throwsPritanexIOException();
		e.throwsPritanexProxcardNoCardInFieldException();

	}
	
}
