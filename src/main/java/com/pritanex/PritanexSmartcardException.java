package com.pritanex;

/**
 * Thrown when a smartcard operation fails.
 */
public class PritanexSmartcardException extends PritanexException
{
	public PritanexSmartcardException(String message)
	{
		super(message);
	}
}
