package com.pritanex;

/**
 * Base of the checked exceptions the Pritanex SDK throws.
 */
public class PritanexException extends Exception
{
	public PritanexException(String message)
	{
		super(message);
	}
}
