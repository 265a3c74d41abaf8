package com.pritanex;

/**
 * Thrown when the Pritanex is busy with another request.
 */
public class PritanexBusyException extends PritanexException
{
	public PritanexBusyException()
	{
		super("Pritanex busy");
	}
}
