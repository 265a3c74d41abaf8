package com.pritanex;

/**
 * This exception is thrown when no proxcard is present in the field.
 */
public class PritanexProxcardNoCardInFieldException extends PritanexException
{
	/**
	 * Keep this value fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 5628789987956481747L;

	public PritanexProxcardNoCardInFieldException()
	{
		super("No card in field");
	}
}
