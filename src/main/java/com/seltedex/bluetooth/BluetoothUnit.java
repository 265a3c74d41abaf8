package com.seltedex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Connection to a Bluetooth serial device (the ID-card scanner) over RFCOMM with the Serial Port
 * Profile. Everything the device sends is posted to the handler as Read messages: arg1 the byte
 * count, obj the bytes. State changes go out as StateChange with the state's ordinal in arg1, and
 * failures as Toast with the text under the key "Toast" in the message's data.
 */
public class BluetoothUnit
{
	private static final String DEBUG_TAG = "com.seltedex.bluetooth.BluetoothUnit";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final Handler _handler;
	private BluetoothState _state;
	private ConnectThread _connectThread;
	private ConnectedThread _connectedThread;

	public BluetoothUnit(Handler handler)
	{
		_handler = handler;
		_state = BluetoothState.None;
	} //constructor

	private synchronized void setState(BluetoothState state)
	{
		_state = state;
		_handler.obtainMessage(BluetoothMessage.StateChange.ordinal(), state.ordinal(), -1).sendToTarget();
	} //setState

	public synchronized BluetoothState getState()
	{
		return _state;
	} //getState

	/**
	 * Drops any connection or attempt, leaving the unit ready to connect.
	 */
	public synchronized void start()
	{
		cancelThreads();
		setState(BluetoothState.None);
	} //start

	public synchronized void connect(BluetoothDevice device)
	{
		cancelThreads();
		_connectThread = new ConnectThread(device);
		_connectThread.start();
		setState(BluetoothState.Connecting);
	} //connect

	public synchronized void stop()
	{
		cancelThreads();
		setState(BluetoothState.None);
	} //stop

	private void cancelThreads()
	{
		if (_connectThread != null)
		{
			_connectThread.cancel();
			_connectThread = null;
		} //if
		if (_connectedThread != null)
		{
			_connectedThread.cancel();
			_connectedThread = null;
		} //if
	} //cancelThreads

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device)
	{
		_connectThread = null;
		_connectedThread = new ConnectedThread(socket);
		_connectedThread.start();

		Message msg = _handler.obtainMessage(BluetoothMessage.DeviceName.ordinal());
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothMessage.DeviceName.name(), device.getName());
		msg.setData(bundle);
		_handler.sendMessage(msg);

		setState(BluetoothState.Connected);
	} //connected

	private synchronized void failed(Thread thread, String reason)
	{
		// A thread that was cancelled has been replaced or stopped; it reports nothing.
		if (thread != _connectThread && thread != _connectedThread)
		{
			return;
		} //if
		_connectThread = null;
		_connectedThread = null;

		Message msg = _handler.obtainMessage(BluetoothMessage.Toast.ordinal());
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothMessage.Toast.name(), reason);
		msg.setData(bundle);
		_handler.sendMessage(msg);

		setState(BluetoothState.None);
	} //failed

	private class ConnectThread extends Thread
	{
		private final BluetoothDevice _device;
		private volatile BluetoothSocket _socket;

		public ConnectThread(BluetoothDevice device)
		{
			_device = device;
		} //constructor

		@Override
		public void run()
		{
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null)
			{
				adapter.cancelDiscovery();
			} //if

			try
			{
				_socket = _device.createRfcommSocketToServiceRecord(SPP_UUID);
				_socket.connect();
			} catch (IOException e) {
				Log.e(DEBUG_TAG + ".ConnectThread", "Unable to connect: " + e.getMessage(), e);
				closeSocket(_socket);
				failed(this, "Unable to connect device");
				return;
			} //try

			synchronized (BluetoothUnit.this)
			{
				if (_connectThread != this)
				{
					closeSocket(_socket);
					return;
				} //if
				connected(_socket, _device);
			} //synchronized
		} //run

		public void cancel()
		{
			interrupt();
			closeSocket(_socket);
		} //cancel
	} //ConnectThread

	private class ConnectedThread extends Thread
	{
		private final BluetoothSocket _socket;

		public ConnectedThread(BluetoothSocket socket)
		{
			_socket = socket;
		} //constructor

		@Override
		public void run()
		{
			try
			{
				InputStream input = _socket.getInputStream();
				while (true)
				{
					// A new buffer for every read: the handler reads it later, on its own thread.
					byte[] buffer = new byte[1024];
					int bytes = input.read(buffer);
					if (bytes < 0)
					{
						break;
					} //if
					_handler.obtainMessage(BluetoothMessage.Read.ordinal(), bytes, -1, buffer).sendToTarget();
				} //while
			} catch (IOException e) {
				Log.e(DEBUG_TAG + ".ConnectedThread", "Connection lost: " + e.getMessage(), e);
			} //try
			closeSocket(_socket);
			failed(this, "Device connection was lost");
		} //run

		public void cancel()
		{
			closeSocket(_socket);
		} //cancel
	} //ConnectedThread

	private static void closeSocket(BluetoothSocket socket)
	{
		if (socket == null)
		{
			return;
		} //if
		try
		{
			socket.close();
		} catch (IOException e) {
			Log.e(DEBUG_TAG + ".closeSocket", "Unable to close socket: " + e.getMessage(), e);
		} //try
	} //closeSocket

} //BluetoothUnit
