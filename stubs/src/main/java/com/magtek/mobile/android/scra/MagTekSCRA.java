package com.magtek.mobile.android.scra;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the audio card reader SDK's reader class. It has no hardware: the code driving it
 * (a test or a try) swipes a card with the static swipe() or fails one with swipeError(), and
 * every open reader reports it to the Handler given to its constructor:
 * what 1 = state change (arg1 0 disconnected, 1 connected, 2 connecting), what 3 = data ready
 * (obj = the response data), what 4 = swipe error.
 */
public class MagTekSCRA {

	private static final List<MagTekSCRA> openReaders = new ArrayList<MagTekSCRA>();

	private final Handler handler;
	private boolean connected;
	private int deviceType;
	private String track1Masked = "";
	private String track2Masked = "";
	private String track2 = "";
	private String ksn = "";

	public MagTekSCRA(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Swipes a card through every open reader. Returns false when no reader is open, and the
	 * swipe is lost. track1Masked is like "%B4111********1111^NAME/TEST^2512*********?",
	 * track2Masked like ";4111********1111=2512*******?"; track2Encrypted and ksn are hex.
	 */
	public static boolean swipe(String track1Masked, String track2Masked, String track2Encrypted, String ksn) {
		List<MagTekSCRA> readers;
		synchronized (openReaders) {
			readers = new ArrayList<MagTekSCRA>(openReaders);
		}
		for (MagTekSCRA reader : readers) {
			synchronized (reader) {
				reader.track1Masked = track1Masked;
				reader.track2Masked = track2Masked;
				reader.track2 = track2Encrypted;
				reader.ksn = ksn;
			}
			reader.handler.obtainMessage(3, reader.getResponseData()).sendToTarget();
		}
		return !readers.isEmpty();
	}

	/**
	 * A swipe the open readers could not read. Returns false when no reader is open.
	 */
	public static boolean swipeError() {
		List<MagTekSCRA> readers;
		synchronized (openReaders) {
			readers = new ArrayList<MagTekSCRA>(openReaders);
		}
		for (MagTekSCRA reader : readers) {
			reader.handler.obtainMessage(4).sendToTarget();
		}
		return !readers.isEmpty();
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setConfigurationParams(String params) throws MTSCRAException {
	}

	public void openDevice() {
		handler.obtainMessage(1, 2, 0).sendToTarget();
		synchronized (openReaders) {
			if (!openReaders.contains(this)) {
				openReaders.add(this);
			}
		}
		connected = true;
		handler.obtainMessage(1, 1, 0).sendToTarget();
	}

	public void closeDevice() {
		synchronized (openReaders) {
			openReaders.remove(this);
		}
		if (connected) {
			connected = false;
			handler.obtainMessage(1, 0, 0).sendToTarget();
		}
	}

	public boolean isDeviceConnected() {
		return connected;
	}

	public synchronized void clearBuffers() {
		track1Masked = "";
		track2Masked = "";
		track2 = "";
		ksn = "";
	}

	/**
	 * The swiped data as one string: masked track 1, masked track 2, encrypted track 2 and KSN,
	 * joined by '|'.
	 */
	public synchronized String getResponseData() {
		return track1Masked + "|" + track2Masked + "|" + track2 + "|" + ksn;
	}

	/**
	 * Two characters per track 1, 2, 3: "00" read, "01" nothing read.
	 */
	public synchronized String getTrackDecodeStatus() {
		return (track1Masked.length() > 0 ? "00" : "01") + (track2Masked.length() > 0 ? "00" : "01") + "01";
	}

	public synchronized String getTrack1Masked() {
		return track1Masked;
	}

	public synchronized String getTrack2Masked() {
		return track2Masked;
	}

	public synchronized String getTrack2() {
		return track2;
	}

	public synchronized String getKSN() {
		return ksn;
	}

	public synchronized String getCardPANLength() {
		int end = track2Masked.indexOf('=');
		return end > 1 ? String.valueOf(end - 1) : "0";
	}

	public int getDeviceType() {
		return deviceType;
	}

	public synchronized String getEncryptionStatus() {
		return track2.length() > 0 ? "encrypted" : "";
	}

	// The stand-in has no SDK version, firmware, serials or reader statuses to report.

	public String getSDKVersion() {
		return "";
	}

	public String getMagnePrintStatus() {
		return "";
	}

	public String getDeviceSerial() {
		return "";
	}

	public String getCardStatus() {
		return "";
	}

	public String getFirmware() {
		return "";
	}

	public String getMagTekDeviceSerial() {
		return "";
	}

	public String getTLVVersion() {
		return "";
	}
}
