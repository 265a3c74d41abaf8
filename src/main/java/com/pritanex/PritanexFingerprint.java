package com.pritanex;

import android.graphics.Bitmap;
import android.os.RemoteException;

/**
 * The singleton PritanexFingerprint class provides access to the optional fingerprint hardware unit on
 * Pritanex devices. When present, a fingerprint unit allows one to enrol fingerprints to an internal
 * database, verify them, and identify them.
 */
public final class PritanexFingerprint
{
	//
	// private data
	//
	private static final PritanexFingerprint instance = new PritanexFingerprint();
	/**
	 * Static, so listeners added through the singleton live in one list for the whole process, and
	 * every dispatch function below reaches all of them.
	 */
	private static final EventListenerList<PritanexFingerprintListener> eventHandlers = new EventListenerList<>();

	//
	// constructor
	//
	private PritanexFingerprint()
	{
		// nothing to do
	}
	
	//
	// function to dispatch a user message event
	//
	static void dispatchUserMessageEvent(final int messageId, final int number, final int total, final PritanexFingerprintUserRecord userRecord)
	{
		// The runner captures the parameters, so every listener it is run for receives the same
		// values and the same userRecord reference.
		eventHandlers.dispatchEvent(new EventListenerList.EventRunner<PritanexFingerprintListener>() {
			@Override
			public void run(PritanexFingerprintListener listener) {
				listener.userMessageEvent(messageId, number, total, userRecord);
			}
		});
	}
	
	//
	// function to dispatch a template data event
	//
	static void dispatchTemplateDataEvent(final byte[] data, final int templateType)
	{
		// Every listener this runner is run for receives the same data array reference, so a
		// listener that changes the bytes changes what later listeners see.
		eventHandlers.dispatchEvent(new EventListenerList.EventRunner<PritanexFingerprintListener>() {
			@Override
			public void run(PritanexFingerprintListener listener) {
				listener.templateDataEvent(data, templateType);
			}
		});
	}

	//
	// function to dispatch a image data event
	//
	static void dispatchImageDataEvent(final byte[] data, final int imageType, final int numRows, final int numColumns)
	{
		// As with template data, one data array goes to every listener. numRows and numColumns are
		// passed through unchanged and match the parameters of the bitmap helpers below.
		eventHandlers.dispatchEvent(new EventListenerList.EventRunner<PritanexFingerprintListener>() {
			@Override
			public void run(PritanexFingerprintListener listener) {
				listener.imageDataEvent(data, imageType, numRows, numColumns);
			}
		});
	}

	//
	// PUBLIC FUNCTIONS
	//
	/**
	 * Returns the single instance of this singleton.
	 */
	public static PritanexFingerprint getInstance()
	{
		return instance;
	}
	
	/**
	 * Registers the provided listener for fingerprint events.
	 */
	public void addEventListener(PritanexFingerprintListener listener)
	{
		eventHandlers.addListener(listener);
	}
	
	/**
	 * Removes the provided listener for fingerprint events.
	 */
	public void removeEventListener(PritanexFingerprintListener listener)
	{
		eventHandlers.removeListener(listener);
	}
	
	/**
	 * Returns <code>true</code> if a fingerprint unit is supported.
	 * @return true if fingerprint unit is present.
	 */
	public boolean isFingerprintSupported()
	{
		try {
			// A failed binder call is reported as PritanexNotOpenException. This method declares no
			// throws clause, so that exception must be unchecked.
			return PritanexRemote.getServiceAPI().Fingerprint_isFingerprintSupported(Pritanex.getToken());
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}
	}
	
	/**
	 * Erases the entire internal fingerprint database.
	 */
	public void clearFingerprintDatabase() throws
		PritanexFunctionNotSupportedException,
		PritanexNotConnectedException,
		PritanexBusyException, 
		PritanexIOException
	{
		// The service reports device errors through this holder, and the checks after the call
		// turn them into local exceptions. The checks run in a fixed order, so if more than one
		// error were set, the first one checked wins.
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		try {
			PritanexRemote.getServiceAPI().Fingerprint_clearFingerprintDatabase(Pritanex.getToken(), remotePritanexException);
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}
		
		// throw Pritanex error, if any
		remotePritanexException.throwsPritanexFunctionNotSupportedException();
		remotePritanexException.throwsPritanexNotConnectedException();
		remotePritanexException.throwsPritanexBusyException();
		// Only this method and decodeWSQFile check for PritanexIOException; abort, enrolment,
		// verification and identification do not.
		remotePritanexException.throwsPritanexIOException();
	}

	/**
	 * Aborts any current fingerprint process (verification, identification, enrolment).
	 * This can occur due to user or application abort.
	 */
	public void abort() throws PritanexFunctionNotSupportedException, PritanexNotConnectedException, PritanexBusyException
	{
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		try {
			// Unlike every other call in this class, abort goes through the non-blocking service
			// handle. It does not check for PritanexIOException.
			PritanexRemote.getServiceAPINonBlocking().PritanexFingerprint_abort(Pritanex.getToken(), remotePritanexException);
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}
				
		// throw Pritanex error, if any
		remotePritanexException.throwsPritanexFunctionNotSupportedException();
		remotePritanexException.throwsPritanexNotConnectedException();
		remotePritanexException.throwsPritanexBusyException();
	}

	/**
	 * Enrols (registers) a fingerprint.
	 * 
	 * @param templateType
	 *            The type of template required.
	 *            <p/> 
	 *            One of {@link PritanexFingerprint.TemplateType}
	 *            <p/> 
	 *            If the template type is not {@link PritanexFingerprint.TemplateType#NO_TEMPLATE} 
	 *            (0), then the template(s) will be sent to the listener via {@link PritanexFingerprintListener#templateDataEvent}
	 *            <p/> 
	 * @param imageType
	 *            The type of image required.
	 *            <p/> 
	 *            One of {@link PritanexFingerprint.ImageType}
	 *            <p/>
	 *            If the image type is not {@link PritanexFingerprint.ImageType#NO_IMAGE}
	 *            (0), then the image(s) will be sent to the listener
	 *            via {@link PritanexFingerprintListener#imageDataEvent}.
	 * @param numAcquisitions
	 *            the number of sample fingerprints to acquire. 
	 *            
	 * @param numFingers
	 *            the number of individual fingers to acquire samples from.
	 *            <p/> 
	 *            Example: A scenario where enrolFingerprint needs to gather 12 
	 *            numAcquisitions, 4 from each from 3 different fingers could be configured 
	 *            with numAcquisitions = 12 and numFingers = 3.
	 *            <p/> 
	 * 
	 *            Throws: PritanexFunctionNotSupportedException, PritanexNotConnected, PritanexBusy
	 */
	public void enrolFingerprint(int templateType, int imageType, int numAcquisitions, int numFingers) throws
		PritanexFunctionNotSupportedException,
		PritanexNotConnectedException,
		PritanexBusyException
	{
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		try {
			// Nothing is returned here. Any templates or images requested by a non-zero
			// templateType or imageType come back only through templateDataEvent and
			// imageDataEvent.
			PritanexRemote.getServiceAPI().Fingerprint_enrolFingerprint(Pritanex.getToken(), remotePritanexException, templateType, imageType, numAcquisitions, numFingers);
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}
		
		// throw Pritanex error, if any
		remotePritanexException.throwsPritanexFunctionNotSupportedException();
		remotePritanexException.throwsPritanexNotConnectedException();
		remotePritanexException.throwsPritanexBusyException();
	}
	
	/**
	 * Enrols (registers) a fingerprint to the internal fingerprint database.
	 * 
	 * @param templateType
	 *            The type of template required.
	 *            <p/> 
	 *            One of {@link PritanexFingerprint.TemplateType}
	 *            <p/> 
	 *            If the template type is not {@link PritanexFingerprint.TemplateType#NO_TEMPLATE} 
	 *            (0), then the template(s) will be sent to the listener via {@link PritanexFingerprintListener#templateDataEvent}
	 *            <p/> 
	 * @param imageType
	 *            The type of image required.
	 *            <p/> 
	 *            One of {@link PritanexFingerprint.ImageType}
	 *            <p/>
	 *            If the image type is not {@link PritanexFingerprint.ImageType#NO_IMAGE}
	 *            (0), then the image(s) will be sent to the listener
	 *            via {@link PritanexFingerprintListener#imageDataEvent}.
	 * @param numAcquisitions
	 *            the number of sample fingerprints to acquire. 
	 *            <p/> 
	 *            Example: A scenario where enrolFingerprint needs to gather 3 
	 *            samples of the finger.
	 *            <p/> 
	 * @param numFingers
	 *            the number of individual fingers to acquire samples from.
	 *            <p/> 
	 *            Example: A scenario where enrolFingerprint needs to gather 12 
	 *            numAcquisitions, 4 from each from 3 different fingers could be configured 
	 *            with numAcquisitions = 12 and numFingers = 3.
	 *            <p/> 
	 * @param userRecord
	 *            the user record to associate with the fingerprint.
            <p/> 
	* Throws: PritanexFunctionNotSupportedException, PritanexNotConnected, PritanexBusy
	*/
	public void enrolFingerprintToDatabase(int templateType, int imageType, int numAcquisitions, int numFingers, PritanexFingerprintUserRecord userRecord) throws
		PritanexFunctionNotSupportedException,
		PritanexNotConnectedException,
		PritanexBusyException
	{
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		try {
			// The user record and counts go to the service unchanged. No check of userRecord, or
			// of numAcquisitions against numFingers (for example 12 over 3 fingers), happens on
			// this side.
			PritanexRemote.getServiceAPI().Fingerprint_enrolFingerprintToDatabase(Pritanex.getToken(), remotePritanexException, templateType, imageType, numAcquisitions, numFingers, userRecord);
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}

		// throw Pritanex error, if any
		remotePritanexException.throwsPritanexFunctionNotSupportedException();
		remotePritanexException.throwsPritanexNotConnectedException();
		remotePritanexException.throwsPritanexBusyException();
	}

	/**
	 *
	 * Verifies an acquired fingerprint against a supplied template.

	 * <p/>
	 * 
	 * @param fingerprintTemplate
	 *         	The fingerprint template to verify against.  
	 * @param templateType
	 *            The type of template required.
	 * <p/>
	 * One of {@link PritanexFingerprint.TemplateType}
	 *
	 * Throws: PritanexFunctionNotSupportedException, PritanexNotConnected, PritanexBusy
	 */
	public void verifyFingerprint(byte[] fingerprintTemplate, int templateType) throws
		PritanexFunctionNotSupportedException,
		PritanexNotConnectedException,
		PritanexBusyException
	{
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		try {
			// The template bytes and type go to the service as given; the type is not checked
			// against TemplateType here.
			PritanexRemote.getServiceAPI().Fingerprint_verifyFingerprint(Pritanex.getToken(), remotePritanexException, fingerprintTemplate, templateType);
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}

		// throw Pritanex error, if any
		remotePritanexException.throwsPritanexFunctionNotSupportedException();
		remotePritanexException.throwsPritanexNotConnectedException();
		remotePritanexException.throwsPritanexBusyException();
	}

	/**
	 * Identifies fingerprint using the local database.

	 * <p/>
	 * 
	 * Throws: PritanexFunctionNotSupportedException, PritanexNotConnected, PritanexBusy
	 */
	public void identifyFingerprint() throws
		PritanexFunctionNotSupportedException,
		PritanexNotConnectedException,
		PritanexBusyException
	{
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		try {
			// Takes no input: matching is against the device's internal database, the one
			// clearFingerprintDatabase erases.
			PritanexRemote.getServiceAPI().Fingerprint_identifyFingerprint(Pritanex.getToken(), remotePritanexException);
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}

		// throw Pritanex error, if any
		remotePritanexException.throwsPritanexFunctionNotSupportedException();
		remotePritanexException.throwsPritanexNotConnectedException();
		remotePritanexException.throwsPritanexBusyException();
	}

	/**
	 * Throws: PritanexFunctionNotSupportedException, PritanexNotConnected, PritanexIOException
	 */
	public Bitmap decodeWSQFile(byte[] WSQFile) throws
	PritanexFunctionNotSupportedException,
	PritanexNotConnectedException,
	PritanexIOException
	{
		Bitmap rv;
		RemotePritanexException remotePritanexException = new RemotePritanexException();
		try {
			// rv is returned only after all error checks pass; a reported error replaces it with
			// an exception.
			rv = PritanexRemote.getServiceAPI().Fingerprint_decodeWSQFile(Pritanex.getToken(), remotePritanexException, WSQFile, false);
		} catch (RemoteException e) {
			throw new PritanexNotOpenException();
		}	
		// throw Pritanex error, if any
		remotePritanexException.throwsPritanexFunctionNotSupportedException();
		remotePritanexException.throwsPritanexNotConnectedException();
		remotePritanexException.throwsPritanexIOException();
		return rv;
	}

	/**
	 * returns a string for each image type
	 */
	public final static String getImageTypeStringFromIndex(int value)
	{
		// Values with no case here, including IMG_PREVIEW and UNKNOWN, give an empty string, never
		// null.
		String rv = "";
		switch (value) {
		case ImageType.NO_IMAGE:
			rv = "No image";	
			break;
		case ImageType.IMG_NO_COMPRESSION:
			rv = "Image without Compression";	
			break;
		case ImageType.IMG_V1_COMPRESSION:
			rv = "Image with Sagem MorphoSmart(TM) Compression";	
			break;
		case ImageType.IMG_WSQ_COMPRESSION:
			rv = "Image with Wavelets Scalar Quantisation Compression";	
			break;
		}
		return rv;
	}

	/**
	 * returns a string for each template type
	 */
	public final static String getTemplateTypeStringFromIndex(int value)
	{
		// UNKNOWN and any value outside 0 to 9 give an empty string, never null.
		String rv = "";
		switch (value) {
		case TemplateType.NO_TEMPLATE:
			rv = "No Template";	
			break;
		case TemplateType.PK_COMP_V2:
			rv = "Sagem Compressed Template";	
			break;
		case TemplateType.PK_COMP_V2_NORM:
			rv = "Sagem Compressed Template (Normalised)";	
			break;
		case TemplateType.PK_MAT:
			rv = "Sagem Uncompressed Template";	
			break;
		case TemplateType.PK_MAT_NORM:
			rv = "Sagem Uncompressed Template (Normalised)";	
			break;
		case TemplateType.ISO_PK_DATA_ANSI_378:
			rv = "ANSI INCITS 378-2004 Template";	
			break;
		case TemplateType.ISO_PK_DATA_MINEX_A:
			rv = "MINEX A Specification (Restricted ANSI INCITS 378-2004) Template";	
			break;
		case TemplateType.ISO_PK_DATA_FMR:
			rv = "ISO/IEC 19794-2 Finger Minutiae Record";	
			break;
		case TemplateType.ISO_PK_DATA_FMC_NS:
			rv = "ISO/IEC 19794-2 Finger Minutiae Card Record, Normal Size";	
			break;
		case TemplateType.ISO_PK_DATA_FMC_CS:
			rv = "ISO/IEC 19794-2 Finger Minutiae Card Record, Compact Size";	
			break;
		}
		return rv;
	}

	/**
	 * returns a string for each status message type
	 */
	public final static String getUserMessageStringFromIndex(int messageType)
	{
		// IMAGE_PROGRESS, IMAGE_DETECT_QUALITY, IMAGE_CODE_QUALITY and any unlisted value give an
		// empty string, so callers showing the text should expect blanks.
		String rv = "";
		switch (messageType) {
		case UserMessageType.PLACE_YOUR_FINGER:
			rv = "Place your finger";	
			break;
		case UserMessageType.MOVE_UP:
			rv = "Move up";	
			break;
		case UserMessageType.MOVE_DOWN:
			rv = "Move down";	
			break;
		case UserMessageType.MOVE_LEFT:
			rv = "Move left";	
			break;
		case UserMessageType.MOVE_RIGHT:
			rv = "Move right";	
			break;
		case UserMessageType.PRESS_HARDER:
			rv = "Press harder";	
			break;
		case UserMessageType.MOVE_YOUR_FINGER:
			rv = "Move your finger";	
			break;
		case UserMessageType.REMOVE_YOUR_FINGER:
			rv = "Remove your finger";	
			break;
		case UserMessageType.ACQUISITION_COMPLETE:
			rv = "Acquisition completed successfully";	
			break;
		case UserMessageType.IMAGE_MESSAGE:
			rv = "Image message";	
			break;
		case UserMessageType.PLACE_FINGER_FOR_ACQUISITION:
			rv = "Place finger for acquisition";	
			break;
		case UserMessageType.PLACE_1ST_FINGER_FOR_ACQUISITION:
			rv = "Place 1st finger for acquisition";	
			break;
		case UserMessageType.PLACE_2ND_FINGER_FOR_ACQUISITION:
			rv = "Place 2nd finger for acquisition";	
			break;
		case UserMessageType.MATCH_SUCCESSFUL:
			rv = "Match successful";	
			break;
		case UserMessageType.MATCH_UNSUCCESSFUL_NOT_SAME_FINGER:
			rv = "Match unsuccessful, not the same finger";	
			break;
		case UserMessageType.MATCH_UNSUCCESSFUL_DATABASE_EMPTY:
			rv = "Match unsuccessful, database empty";	
			break;
		case UserMessageType.MATCH_UNSUCCESSFUL_FALSE_FINGER_DETECTED:
			rv = "Match unsuccessful, false finger detected";	
			break;
		case UserMessageType.MATCH_UNSUCCESSFUL_MOIST_FINGER:
			rv = "Match unsuccessful, finger too moist or scanner is wet";	
			break;
		case UserMessageType.ERROR_ALREADY_ENROLLED:
			rv = "This user is already enrolled.";	
			break;
		case UserMessageType.ERROR_INVALID_USER_ID:
			rv = "The user ID is invalid.";	
			break;
		case UserMessageType.ERROR_INVALID_USER_DATA:
			rv = "The user data is invalid.";	
			break;
		case UserMessageType.ERROR_TIMEOUT:
			rv = "Timed out.";	
			break;
		case UserMessageType.ERROR_SAME_FINGER:
			rv = "Same finger detected.";	
			break;
		case UserMessageType.ERROR_NO_DATABASE:
			rv = "Local database was not found.";	
			break;
		case UserMessageType.ERROR_COMMAND_IN_PROGRESS:
			rv = "Command currently in progress.";	
			break;
		case UserMessageType.ERROR_DATABASE_FULL:
			rv = "Local database is full.";	
			break;
		}
		return rv;
	}

	/**
	 * returns a black and white bitmap image from the supplied image data
	 */
	public final static Bitmap getBlackAndWhiteBitmapFromData(int numColumns, int numRows, byte[] bwImageData)
	{
		// Input is one bit per pixel, row after row, packed with no padding at row ends, so
		// bwImageData needs at least (numColumns * numRows + 7) / 8 bytes. Example: 10 columns by
		// 2 rows is 20 bits in 3 bytes, and row two starts at the third most significant bit of
		// the second byte.
		int arrSize = numColumns * numRows;
		int[] pixelData = new int[arrSize];
		// i indexes the output pixel; j is the bit position within the current input byte, 0 being
		// the most significant.
		int i = 0;
		int j = 0;
		//offset to input byte
		int h = 0;
		int colTemp = 0;
		boolean wrap = false;
		for (int x = 0; x < numRows; x++) {
			for (int y = 0; y < numColumns; y++) {
				// test the current bit, most significant bit first
				colTemp = (bwImageData[h] << j) & 0x80;
				// The shift moves bit 7 - j into the 0x80 position, so colTemp is either 0 or
				// 0x80, and sign extension of the byte never reaches that mask. Example: byte 0x40
				// with j = 1 gives 0x80, a white pixel.
				if (colTemp > 0)
					wrap = true;
				else
					wrap = false;
				j++; 
				// Moves to the next byte after eight bits without resetting at row ends, which is
				// what keeps the rows packed.
				if (j == 8) {
					j = 0;
					h++;		// increase byte count
				}
				if (wrap) {
					pixelData[i] = 0xff000000 | 0x00ffffff; // white
				} else {
					pixelData[i] = 0xff000000 | 0x00000000; // black
				}
				i++;
			}
		}
		// Zero dimensions pass the loops but make Bitmap.createBitmap throw
		// IllegalArgumentException; negative ones already fail at the array allocation.
		return Bitmap.createBitmap(pixelData, numColumns, numRows, Bitmap.Config.ARGB_8888);
	}

	/**
	 * returns a greyscale bitmap image from the supplied image data
	 */
	public final static Bitmap getGreyscaleBitmapFromData(int numColumns, int numRows, byte[] greyscaleImageData)
	{
		// Input is one byte per pixel in row order with no padding, so greyscaleImageData must
		// hold at least numColumns * numRows bytes or the loop throws
		// ArrayIndexOutOfBoundsException.
		int arrSize = numColumns * numRows;
		int[] pixelData = new int[arrSize];
		int i = 0;
		for (int x = 0; x < numRows; x++) {
			for (int y = 0; y < numColumns; y++) {
				// The input offset equals the output index because both are in row order with one
				// entry per pixel. Example: byte 0x80 reads as -128, masks to 128, and becomes
				// 0xFF808080, a mid grey.
				int offset = i;
				// convert byte to unsigned integer value
				int pixelValue = greyscaleImageData[offset] & 0x000000FF;
				// set the pixel to the grey value with a fully opaque alpha channel (ARGB)
				pixelData[i] = 0xff000000 | pixelValue << 16
						| pixelValue << 8 | pixelValue;
				i++;
			}
		}
		return Bitmap.createBitmap(pixelData, numColumns, numRows, Bitmap.Config.ARGB_8888);
	}

	//
	// Inner class containing all internal constant definitions related to images types.
	//
	public static final class ImageType
	{
		/**
		 * These are the imageType values for the enrol calls; 0 requests no image.
		 */
		public static final int NO_IMAGE = 0;
		public static final int IMG_NO_COMPRESSION = 1;
		public static final int IMG_V1_COMPRESSION = 2;
		public static final int IMG_WSQ_COMPRESSION = 3;
		public static final int IMG_PREVIEW = 4;
		public static final int UNKNOWN = -1;
	}	

	//
	// Inner class containing all internal constant definitions related to template types.
	//
	public static final class TemplateType
	{
	    /**
	     * 0 requests no template. getTemplateTypeStringFromIndex labels 0 to 9 but not UNKNOWN.
	     */
	    public static final int NO_TEMPLATE = 0;
	    public static final int PK_COMP_V2 = 1;
	    public static final int PK_COMP_V2_NORM = 2;
	    public static final int PK_MAT = 3;
	    public static final int PK_MAT_NORM = 4;
	    public static final int ISO_PK_DATA_ANSI_378 = 5;
	    public static final int ISO_PK_DATA_MINEX_A = 6;
	    public static final int ISO_PK_DATA_FMR = 7; /* ISO/IEC 19794-2 Finger Minutiae Record */
	    public static final int ISO_PK_DATA_FMC_NS = 8; /* ISO/IEC 19794-2 Finger Minutiae Card Normal Size */
	    public static final int ISO_PK_DATA_FMC_CS = 9; /* ISO/IEC 19794-2 Finger Minutiae Card Compact Size */
	    public static final int UNKNOWN = -1;
	}

	/**
	 * Message ids start at 1; there is no 0. Ids 22 to 24 have no text in
	 * getUserMessageStringFromIndex.
	 */
	public static final class UserMessageType
	{
		public static final int PLACE_YOUR_FINGER							= 1;
		public static final int MOVE_UP										= 2;
		public static final int MOVE_DOWN									= 3;
		public static final int MOVE_LEFT									= 4;
		public static final int MOVE_RIGHT									= 5;
		public static final int PRESS_HARDER								= 6;
		public static final int MOVE_YOUR_FINGER							= 7;
		public static final int REMOVE_YOUR_FINGER							= 8;
		public static final int ACQUISITION_COMPLETE						= 9;
		public static final int IMAGE_MESSAGE								= 10;
		public static final int PLACE_FINGER_FOR_ACQUISITION				= 11;
		public static final int PLACE_1ST_FINGER_FOR_ACQUISITION			= 12;
		public static final int PLACE_2ND_FINGER_FOR_ACQUISITION			= 13;
		public static final int MATCH_SUCCESSFUL							= 14;
		public static final int MATCH_UNSUCCESSFUL_NOT_SAME_FINGER			= 15;
		public static final int MATCH_UNSUCCESSFUL_DATABASE_EMPTY			= 16;
		public static final int MATCH_UNSUCCESSFUL_FALSE_FINGER_DETECTED	= 17;
		public static final int MATCH_UNSUCCESSFUL_MOIST_FINGER				= 18;
		public static final int ERROR_ALREADY_ENROLLED						= 19;
		public static final int ERROR_INVALID_USER_ID						= 20;
		public static final int ERROR_INVALID_USER_DATA						= 21;
		public static final int IMAGE_PROGRESS								= 22;
		public static final int IMAGE_DETECT_QUALITY						= 23;
		public static final int IMAGE_CODE_QUALITY							= 24;
		public static final int ERROR_TIMEOUT								= 25;
		public static final int ERROR_SAME_FINGER							= 26;
		public static final int ERROR_NO_DATABASE							= 27;
		public static final int ERROR_COMMAND_IN_PROGRESS					= 28;
		public static final int ERROR_DATABASE_FULL							= 29;
	}

}
