package com.pritanex;

/**
 * Receives the Pritanex button events.
 */
public interface PritanexButtonListener {
	public void pritanexLeftButtonEvent(boolean pressed);
	public void pritanexRightButtonEvent(boolean pressed);
}
