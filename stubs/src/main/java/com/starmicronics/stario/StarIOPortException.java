package com.starmicronics.stario;

/**
 * Stand-in for the receipt printer SDK's exception (see StarIOPort).
 */
public class StarIOPortException extends Exception {

	public StarIOPortException(String message) {
		super(message);
	}
}
