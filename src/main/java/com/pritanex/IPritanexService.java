/*
 * Driver service interface. Every call is keyed by a long token. Most calls also take a
 * RemotePritanexException argument beside their own parameters. Stub gives an in-process Binder
 * base, and asInterface turns a bound IBinder into the interface only when the service object
 * lives in the caller's process. pritanexOpen is the only call that takes an IPritanexCallback, so
 * it is how a client hands over its event receiver. Functions are grouped by name prefix: barcode,
 * fingerprint, ISO 14443 and 15693 cards, proxcard, smartcard, contactless payment, preferences
 * and signature capture.
 */
package com.pritanex;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The Pritanex driver service, in the plain Java form the AIDL compiler gives it. Stub.asInterface
 * hands back the service object itself when the service runs in the caller's process.
 */
public interface IPritanexService extends IInterface
{
	/**
	 * Implementations extend this class. Its constructor attaches the object under DESCRIPTOR so
	 * asInterface can find it.
	 */
	public static abstract class Stub extends Binder implements IPritanexService
	{
		private static final String DESCRIPTOR = "com.pritanex.IPritanexService";

		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the service behind the binder, or null for a null binder or one that does not
		 * hold an IPritanexService in this process.
		 */
		public static IPritanexService asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			// queryLocalInterface returns only an object attached under this descriptor in the
			// current process; a binder from another process gives null here.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// Checks the type as well, so an object attached under the same descriptor but with
			// another type gives null instead of a ClassCastException.
			if (iin instanceof IPritanexService)
				return (IPritanexService) iin;
			return null;
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}

	/**
	 * Calls without a RemotePritanexException argument take only the token plus their own values:
	 * most isSupported queries, acquirePritanex, releasePritanex, pritanexOpen and
	 * setBackgroundPriority.
	 */
	public boolean Barcode_isBarcodeSupported(long token) throws RemoteException;
	public boolean Barcode_isImagerSupported(long token) throws RemoteException;
	public byte[] Barcode_takePhoto(long token, RemotePritanexException pritanexException) throws RemoteException;
	public void Barcode_trigger(long token, RemotePritanexException pritanexException, boolean enable) throws RemoteException;
	public void Fingerprint_clearFingerprintDatabase(long token, RemotePritanexException pritanexException) throws RemoteException;
	public Bitmap Fingerprint_decodeWSQFile(long token, RemotePritanexException pritanexException, byte[] WSQFile, boolean option) throws RemoteException;
	public void Fingerprint_enrolFingerprint(long token, RemotePritanexException pritanexException, int templateType, int imageType, int numAcquisitions, int numFingers) throws RemoteException;
	/**
	 * Takes the same arguments as Fingerprint_enrolFingerprint, followed by a
	 * PritanexFingerprintUserRecord.
	 */
	public void Fingerprint_enrolFingerprintToDatabase(long token, RemotePritanexException pritanexException, int templateType, int imageType, int numAcquisitions, int numFingers, PritanexFingerprintUserRecord userRecord) throws RemoteException;
	/**
	 * Identification takes no template. Verification below takes the template bytes and their
	 * template type.
	 */
	public void Fingerprint_identifyFingerprint(long token, RemotePritanexException pritanexException) throws RemoteException;
	public boolean Fingerprint_isFingerprintSupported(long token) throws RemoteException;
	public void Fingerprint_verifyFingerprint(long token, RemotePritanexException pritanexException, byte[] fingerprintTemplate, int templateType) throws RemoteException;
	public boolean GrabbaISO14443Part4_isGrabbaISO14443Part4Supported(long token) throws RemoteException;
	public boolean Magstripe_isMagstripeSupported(long token) throws RemoteException;
	public boolean Passport_isPassportSupported(long token) throws RemoteException;
	public boolean PritanexBarcode_isOCRSupported(long token) throws RemoteException;
	public String PritanexBarcode_scanOCR(long token, RemotePritanexException pritanexException, boolean lights, String type) throws RemoteException;
	public byte[] PritanexContactlessPayment_getTrack2Data(long token, RemotePritanexException pritanexException) throws RemoteException;
	public void PritanexContactlessPayment_trigger(long token, RemotePritanexException pritanexException, boolean on) throws RemoteException;
	public void PritanexFingerprint_abort(long token, RemotePritanexException pritanexException) throws RemoteException;
	public boolean PritanexGetLeftButtonState(long token, RemotePritanexException pritanexException) throws RemoteException;
	public boolean PritanexGetRightButtonState(long token, RemotePritanexException pritanexException) throws RemoteException;
	public void PritanexISO14443A_deselectPICC(long token, RemotePritanexException pritanexException) throws RemoteException;
	public byte[] PritanexISO14443A_exchangeData(long token, RemotePritanexException pritanexException, byte[] command) throws RemoteException;
	public byte[] PritanexISO14443A_findPICC(long token, RemotePritanexException pritanexException) throws RemoteException;
	public boolean PritanexISO14443A_isPritanexISO14443ASupported(long token) throws RemoteException;
	public void PritanexISO14443A_powerdown(long token, RemotePritanexException pritanexException) throws RemoteException;
	public int PritanexISO14443A_selectPICC(long token, RemotePritanexException pritanexException, byte[] UID) throws RemoteException;
	public byte[] PritanexISO14443BHelper_findPICC(long token, RemotePritanexException pritanexException) throws RemoteException;
	/**
	 * Unlike most isSupported queries, this one and the ISO14443B and ISO15693 ones also take a
	 * RemotePritanexException.
	 */
	public boolean PritanexISO14443BHelper_isPritanexISO14443BHelperSupported(long token, RemotePritanexException pritanexException) throws RemoteException;
	public byte[] PritanexISO14443BHelper_selectPICC(long token, RemotePritanexException pritanexException, byte[] appDataProtocolInfo) throws RemoteException;
	public byte[] PritanexISO14443B_ATTRIB(long token, RemotePritanexException pritanexException, byte[] atqB) throws RemoteException;
	public byte[] PritanexISO14443B_HLTB(long token, RemotePritanexException pritanexException, byte[] pupi) throws RemoteException;
	/**
	 * REQB and WUPB take a single afi byte. ATTRIB takes atqB bytes and HLTB takes pupi bytes.
	 */
	public byte[] PritanexISO14443B_REQB(long token, RemotePritanexException pritanexException, byte afi) throws RemoteException;
	public byte[] PritanexISO14443B_WUPB(long token, RemotePritanexException pritanexException, byte afi) throws RemoteException;
	public void PritanexISO14443B_deselectPICC(long token, RemotePritanexException pritanexException) throws RemoteException;
	public byte[] PritanexISO14443B_exchangeData(long token, RemotePritanexException pritanexException, byte[] data) throws RemoteException;
	public boolean PritanexISO14443B_isPritanexISO14443BSupported(long token, RemotePritanexException pritanexException) throws RemoteException;
	public void PritanexISO14443B_powerdown(long token, RemotePritanexException pritanexException) throws RemoteException;
	public byte[] PritanexISO14443Part4_exchangeData(long token, RemotePritanexException pritanexException, byte[] apdu) throws RemoteException;
	public boolean PritanexISO14443Part4_selectCard(long token, RemotePritanexException pritanexException) throws RemoteException;
	public byte[] PritanexISO15693_findVICC(long token, RemotePritanexException pritanexException) throws RemoteException;
	public boolean PritanexISO15693_isPritanexISO15693Supported(long token, RemotePritanexException pritanexException) throws RemoteException;
	/**
	 * blockNumber is a signed Java byte, so block 200 is passed as (byte) 200, which is -56. The
	 * multi-block calls take int values for the start block and the count.
	 */
	public byte[] PritanexISO15693_readBlock(long token, RemotePritanexException pritanexException, byte blockNumber) throws RemoteException;
	public byte[] PritanexISO15693_readMultiBlock(long token, RemotePritanexException pritanexException, int startBlockNumber, int blockCount) throws RemoteException;
	public byte[] PritanexISO15693_selectVICC(long token, RemotePritanexException pritanexException, byte[] UID) throws RemoteException;
	public void PritanexISO15693_writeBlock(long token, RemotePritanexException pritanexException, byte blockNumber, byte[] data) throws RemoteException;
	public void PritanexISO15693_writeMultiBlock(long token, RemotePritanexException pritanexException, int startBlockNumber, int blockCount, byte[] data) throws RemoteException;
	public void PritanexProxcard_trigger(long token, RemotePritanexException pritanexException, boolean on) throws RemoteException;
	/**
	 * PPS1 is an int, sent together with a session.
	 */
	public void PritanexSmartcard_exchangePPS(long token, RemotePritanexException pritanexException, PritanexSmartcardSession session, int PPS1) throws RemoteException;
	/**
	 * Preferences are read and written as bool or int values keyed by a String preferenceID.
	 * Pritanex_savePreferences is a separate call.
	 */
	public boolean Pritanex_getBoolPreference(long token, RemotePritanexException pritanexException, String preferenceID) throws RemoteException;
	public int Pritanex_getIntPreference(long token, RemotePritanexException pritanexException, String preferenceID) throws RemoteException;
	public void Pritanex_savePreferences(long token, RemotePritanexException pritanexException) throws RemoteException;
	public void Pritanex_setBoolPreference(long token, RemotePritanexException pritanexException, String preferenceID, boolean value) throws RemoteException;
	public void Pritanex_setIntPreference(long token, RemotePritanexException pritanexException, String preferenceID, int value) throws RemoteException;
	public String Proxcard_formatAsString(long token, RemotePritanexException pritanexException, byte[] id) throws RemoteException;
	public boolean Proxcard_isProxcardSupported(long token) throws RemoteException;
	/**
	 * Takes a PritanexSmartcardSession. In this interface only Smartcard_startSession returns one.
	 */
	public PritanexResponseAPDU Smartcard_exchangeAPDU(long token, RemotePritanexException pritanexException, PritanexSmartcardSession session, PritanexAPDU commandAPDU) throws RemoteException;
	public boolean Smartcard_isSmartcardInserted(long token, RemotePritanexException pritanexException) throws RemoteException;
	public boolean Smartcard_isSmartcardSupported(long token) throws RemoteException;
	public PritanexSmartcardSession Smartcard_startSession(long token, RemotePritanexException pritanexException) throws RemoteException;
	/**
	 * acquirePritanex and releasePritanex take only the token.
	 */
	public void acquirePritanex(long token) throws RemoteException;
	public int getBatteryLevel(long token, RemotePritanexException pritanexException) throws RemoteException;
	public String getFirmwareVersion(long token, RemotePritanexException pritanexException) throws RemoteException;
	public String getHardwareVersion(long token, RemotePritanexException pritanexException) throws RemoteException;
	/**
	 * Returns a String and registers the callback that receives the IPritanexCallback events.
	 */
	public String pritanexOpen(long token, String applicationTitle, IPritanexCallback callback) throws RemoteException;
	public void releasePritanex(long token) throws RemoteException;
	public void setBackgroundPriority(long token, boolean value) throws RemoteException;
	/**
	 * The signature comes back as an android.graphics.Bitmap, as the WSQ decode result does.
	 */
	public Bitmap signatureCapture_getSignatureBitmap(long token, RemotePritanexException pritanexException) throws RemoteException;
	public boolean signatureCapture_isSignatureCaptureSupported(long token) throws RemoteException;
	public void signatureCapture_start(long token, RemotePritanexException pritanexException) throws RemoteException;
	public void signatureCapture_stop(long token, RemotePritanexException pritanexException) throws RemoteException;
}
