package com.pritanex;

/**
 * Thrown when a call that may wait for the service is made on the main thread.
 */
public class PritanexEventDispatchException extends RuntimeException
{
	public PritanexEventDispatchException()
	{
		super("Pritanex service called from the main thread");
	}
}
