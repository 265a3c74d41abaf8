package com.pritanex;

/**
 * Thrown when no smartcard is inserted.
 */
public class PritanexSmartcardNoCardPresentException extends PritanexException
{
	public PritanexSmartcardNoCardPresentException()
	{
		super("No smartcard present");
	}
}
