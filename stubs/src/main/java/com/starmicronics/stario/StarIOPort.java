package com.starmicronics.stario;

import android.content.Context;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the receipt printer SDK's port. There is one printer, in memory: everything written
 * to an open port is kept for the code driving it (a test or a try) to read with printed(), and
 * clearPrinted() empties it. Its state is online with paper; a test sets the static offline,
 * coverOpen and receiptPaperEmpty to change that. An open cover or an empty roll puts the printer
 * offline, as the real one reports, and an offline printer takes no data.
 */
public class StarIOPort {

	public static volatile boolean offline;
	public static volatile boolean coverOpen;
	public static volatile boolean receiptPaperEmpty;

	private static final ByteArrayOutputStream printedBytes = new ByteArrayOutputStream();

	private boolean released;

	private StarIOPort() {
	}

	/**
	 * Every byte written to the printer so far.
	 */
	public static byte[] printed() {
		synchronized (printedBytes) {
			return printedBytes.toByteArray();
		}
	}

	public static void clearPrinted() {
		synchronized (printedBytes) {
			printedBytes.reset();
		}
	}

	/**
	 * Opens the port to the printer named portName; fails when no name is given.
	 */
	public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context) throws StarIOPortException {
		if (portName == null || portName.length() == 0) {
			throw new StarIOPortException("Failed to open port");
		}
		return new StarIOPort();
	}

	public static void releasePort(StarIOPort port) throws StarIOPortException {
		port.released = true;
	}

	public void writePort(byte[] data, int offset, int size) throws StarIOPortException {
		if (released) {
			throw new StarIOPortException("Port is released");
		}
		if (offline || coverOpen || receiptPaperEmpty) {
			throw new StarIOPortException("Printer is offline");
		}
		synchronized (printedBytes) {
			printedBytes.write(data, offset, size);
		}
	}

	public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
		return status();
	}

	public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
		return status();
	}

	private StarPrinterStatus status() throws StarIOPortException {
		if (released) {
			throw new StarIOPortException("Port is released");
		}
		StarPrinterStatus status = new StarPrinterStatus();
		status.offline = offline || coverOpen || receiptPaperEmpty;
		status.coverOpen = coverOpen;
		status.receiptPaperEmpty = receiptPaperEmpty;
		return status;
	}
}
