package com.pritanex;

/**
 * This interface specifies the callback functions for the PritanexMagstripe class.
 * 
 * @see PritanexMagstripe
 */
public interface PritanexMagstripeListener {
	/**
	 * This callback function is called every time a new set of data arrives from a magstripe reader.
	 * 
	 * @param track1 Binary data from track 1 if it was read, <code>null</code> otherwise.
	 * @param track2 Binary data from track 2 if it was read, <code>null</code> otherwise.
	 * @param track3 Binary data from track 3 if it was read, <code>null</code> otherwise.
	 */
	public void magstripeReadEvent(byte[] track1, byte[] track2, byte[] track3);
}
