package com.pritanex;

/**
 * Thrown when the smartcard does not answer within its waiting time.
 */
public class PritanexSmartcardWaitingTimeExceededException extends PritanexSmartcardException
{
	public PritanexSmartcardWaitingTimeExceededException()
	{
		super("Smartcard waiting time exceeded");
	}
}
