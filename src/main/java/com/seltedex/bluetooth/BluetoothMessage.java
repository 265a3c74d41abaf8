package com.seltedex.bluetooth;

/**
 * What a BluetoothUnit posts to its handler. Sent as the ordinal in Message.what, so the order
 * of the constants is part of every message.
 */
public enum BluetoothMessage
{
	Read, DeviceName, Write, Toast, StateChange;
}
