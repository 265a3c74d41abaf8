package com.pritanex;

/**
 * Thrown when the Pritanex service cannot be bound.
 */
public class PritanexDriverNotInstalledException extends PritanexException
{
	public PritanexDriverNotInstalledException()
	{
		super("Pritanex driver not installed");
	}
}
