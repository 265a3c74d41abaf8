package com.pritanex;

/**
 * The PritanexConnectionListener interface allows developers to know when PRITANEX
 * devices become connected or disconnected, and permits the developer to take
 * action in redirecting the application's attention to another reader or the
 * same reader upon reconnection.
 * 
 */
public interface PritanexConnectionListener {
	/**
	 * Triggers when a PRITANEX device is connected. When this event is
	 * triggered, this means that there is a PRITANEX device to connect to.
	 */
	public void pritanexConnectedEvent();

	/**
	 * Triggers when the connected PRITANEX device has been disconnected. The
	 * application should notify the user of this event and stop any
	 * communication with the PRITANEX device.
	 */
	public void pritanexDisconnectedEvent();
	
	/**
	 * This callback will be triggered if the pritanex is acquired and used
	 * without this app "knowing" it.
	 * 
	 */
	 public void pritanexDeviceAcquiredInOtherApp(String deviceAddress);
}
