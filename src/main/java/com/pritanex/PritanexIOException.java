package com.pritanex;

/**
 * Thrown when communication with the Pritanex or the data read from it fails.
 */
public class PritanexIOException extends PritanexException
{
	public PritanexIOException()
	{
		super("Pritanex I/O error");
	}

	public PritanexIOException(String message)
	{
		super(message);
	}
}
