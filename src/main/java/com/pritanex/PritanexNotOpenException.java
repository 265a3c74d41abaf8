package com.pritanex;

/**
 * Thrown when the Pritanex service is used before Pritanex.open() has bound it, or when a call to it fails.
 */
public class PritanexNotOpenException extends RuntimeException
{
	public PritanexNotOpenException()
	{
		super("Pritanex not open");
	}
}
