package com.pritanex;

/**
 * Receives the events of PritanexSmartcard.
 */
public interface PritanexSmartcardListener {
	public void smartcardInsertedEvent();
	public void smartcardRemovedEvent();
}
