/*
 * Collects bytes from a socket into the caller's builder, one char per byte, until an ETX byte,
 * the deadline or input shutdown. It reports through the Response whether the wait timed out.
 */
package com.dsi.client.lib;

import android.util.Log;

import java.net.Socket;
import java.text.DateFormat;
import java.util.Date;

public class ReadSocket {
	static String LOGTAG = "READ_SOCKET";
	static boolean deepDebug = false;

	/**
	 * Extract the TPAD response from the socket
	 */
	public static boolean readSocket(Date timedOutTime, Socket openSocket,
			StringBuilder sbHex, Response response) {
		boolean rv = false;
		boolean mybETX = false;

		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
		Log.d(LOGTAG, dateFormat.format(timedOutTime));

		// Polls available and sleeps 10 ms when nothing is buffered, so read is only called once a
		// byte is waiting.
		while (!openSocket.isInputShutdown() && !timedOutTime.before(new Date())) {
			try {
				if (openSocket.getInputStream().available() <=0 ) {
					Thread.sleep(10);
					continue;
				}

				// byte is signed by java would be
				// -128..127

				byte readByte = (byte) (0xFF & openSocket.getInputStream()
						.read());

				switch (readByte) {
				case 0x03: // ASCII ETX
					mybETX = true;
					break;

				default:
					break;
				}

				if (!mybETX) {
					// The byte is masked to 0..255 before the cast to char, so 0xE9 becomes U+00E9.
					sbHex.append((char) (readByte & 0xFF));
				} else {
					Log.d(LOGTAG, "sbHex sz:w/o ETX " + sbHex.length());
					break;
				}

			} catch (Exception e) {
				// On any failure the exception message is appended to the builder and false is
				// returned without setting an error code.
				sbHex.append(e.getMessage());
				Log.d(LOGTAG, e.getMessage(), e);
				return rv;
			}
		}

		// A deadline at or before now counts as a timeout even if ETX arrived. Otherwise the
		// result is true, which also covers input shutdown before ETX.
		if (!timedOutTime.after(new Date())) {
			// timed out
			Log.d(LOGTAG, "timeout");
			response.setErrCode(ErrCodes.TIMEOUT_ONSERVERRESPONSE);
		} else {
			rv = true;
		}

		return rv;
	}

	public static void showTimeOut(Date timedOutTime, String msg) {
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
		Log.d(LOGTAG, String.format("%s to time:%s, now %s", msg, dateFormat.format(timedOutTime), dateFormat.format(new Date())));

	}

}
