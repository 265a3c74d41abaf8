package com.magtek.mobile.android.scra;

/**
 * Stand-in for the audio card reader SDK's exception (see MagTekSCRA).
 */
public class MTSCRAException extends Exception {

	public MTSCRAException(String message) {
		super(message);
	}
}
