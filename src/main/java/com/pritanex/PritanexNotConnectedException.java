package com.pritanex;

/**
 * Thrown when no Pritanex device is connected.
 */
public class PritanexNotConnectedException extends PritanexException
{
	public PritanexNotConnectedException()
	{
		super("Pritanex not connected");
	}
}
