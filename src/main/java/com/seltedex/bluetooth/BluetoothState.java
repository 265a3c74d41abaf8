package com.seltedex.bluetooth;

/**
 * Connection state of a BluetoothUnit. Sent as the ordinal in arg1 of a StateChange message, so
 * the order of the constants is part of that message.
 */
public enum BluetoothState
{
	None, Connecting, Connected;
}
