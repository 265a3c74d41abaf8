package com.pritanex;

/**
 * Thrown when the connected Pritanex does not support the requested function.
 */
public class PritanexFunctionNotSupportedException extends PritanexException
{
	public PritanexFunctionNotSupportedException()
	{
		super("Function not supported");
	}
}
