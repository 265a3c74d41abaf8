package jp.co.casio.caios.framework.device;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the terminal's serial port class, over an in-memory line. The device end belongs
 * to the code driving it (a test or a try): put() queues bytes that readData() hands to the app,
 * and takeWritten() returns what the app sent with writeData().
 */
public class SerialCom {

	private static final ByteArrayOutputStream toApp = new ByteArrayOutputStream();
	private static final ByteArrayOutputStream fromApp = new ByteArrayOutputStream();

	private boolean open;
	private boolean connected;

	/**
	 * Device side: bytes the app will read.
	 */
	public static void put(byte[] data) {
		synchronized (toApp) {
			toApp.write(data, 0, data.length);
		}
	}

	/**
	 * Device side: the bytes the app wrote since the last call.
	 */
	public static byte[] takeWritten() {
		synchronized (fromApp) {
			byte[] written = fromApp.toByteArray();
			fromApp.reset();
			return written;
		}
	}

	/**
	 * Returns 0 when the port is open.
	 */
	public int open(int port, int mode, String host) {
		open = true;
		return 0;
	}

	public boolean connectCom(int baudRate, int dataBits, int parity, int stopBits, int flowControl) {
		connected = open;
		return connected;
	}

	public void setControl(int control) {
	}

	/**
	 * Returns the number of bytes written, or -1 when the port is not connected.
	 */
	public int writeData(byte[] data, int length) {
		if (!connected) {
			return -1;
		}
		synchronized (fromApp) {
			fromApp.write(data, 0, length);
		}
		return length;
	}

	/**
	 * Copies waiting bytes into buffer and returns their number: 0 when none wait, -1 when the
	 * port is not connected.
	 */
	public int readData(byte[] buffer) {
		if (!connected) {
			return -1;
		}
		synchronized (toApp) {
			byte[] waiting = toApp.toByteArray();
			int count = Math.min(waiting.length, buffer.length);
			System.arraycopy(waiting, 0, buffer, 0, count);
			toApp.reset();
			toApp.write(waiting, count, waiting.length - count);
			return count;
		}
	}

	/**
	 * status[0] is 1 while the port is open, status[1] 1 while connected. Returns the number of
	 * bytes waiting to be read.
	 */
	public int getStatus(byte[] status) {
		status[0] = (byte) (open ? 1 : 0);
		status[1] = (byte) (connected ? 1 : 0);
		synchronized (toApp) {
			return toApp.size();
		}
	}

	/**
	 * Returns 0, or -1 when the port was not open.
	 */
	public int close() {
		int rv = open ? 0 : -1;
		open = false;
		connected = false;
		return rv;
	}
}
