/*
 * Sends one card payment or void to a remote web service, using track and key data from a swipe
 * reader object, and turns failures into error text for the user. runTransaction and
 * runTransactionWithSecondaryIP both go through processTransaction, which picks a void or a
 * regular request, sends it with the password, stores any reply and then calls
 * processTransactionResult. The connector implements IWsdl2CodeEvents and passes itself to the
 * service object it builds. Wsdl2CodeFinishedWithException maps a failure's message to error text
 * and marks the primary address as failed. runInitialize needs no reader and only flags the
 * connector ready.
 */
package com.seltedex.paymentprocessing;

import com.magtek.mobile.android.scra.MagTekSCRA;
import com.nortenix.wsdl.IWsdl2CodeEvents;
import com.nortenix.wsdl.ws;
import com.seltedex.business.Log;
import com.seltedex.business.Payment;
import com.seltedex.enums.PaymentProcessingResult;
import com.seltedex.enums.PaymentProcessingTranCode;
import com.seltedex.enums.PaymentProcessors;
import com.seltedex.enums.PaymentVoidStatus;

public class MercuryConnector extends PaymentProcessingConnector implements
		IWsdl2CodeEvents {
	private static final String DEBUG_TAG = "com.seltedex.paymentprocessing.MercuryConnector";

	/**
	 * Set from the argument by each transaction entry point and read by processTransaction and
	 * encryptionCheck, so those two can only run after one of the entry points has assigned it.
	 */
	private MagTekSCRA _magCardReader;
	
	private String _secondaryIPAddress;
	private String _password;
	/**
	 * Starts false and is set true by the first failure callback. Nothing in this class resets it,
	 * so later failures on the same connector only log.
	 */
	private boolean _primaryIPAddressFailed;
	private boolean _increaseTimeOut;
			
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_PROCESSCARD = 2;
    
    public static final String CONFIGWS_URL = "https://deviceconfig.magensa.net/service.asmx";
    public static final String PARTIAL_AUTH_INDICATOR = "1";
    
    public static final String CONFIGWS_USERNAME = "magtek";
    public static final String CONFIGWS_PASSWORD = "YOUR_CONFIGWS_PASSWORD";
    public static final int CONFIGWS_READERTYPE = 0;

	public MercuryConnector(PaymentProcessors paymentProcessor, 
            String merchId, 
            String terminalId,
            PaymentProcessingTranCode tranCode,
            String tranType,
            String secureDevice,
            String comPort,
            String ipAddress,
            String operatorIdOne,
            String partialAuth,
            String userTraceData,
            Payment paymentToProcess,
            boolean firstVoidAttempt,
            int timeOutInSeconds,
            String secondaryIPAddress,
            String password)	{
		
		super(paymentProcessor, merchId, terminalId, tranCode, tranType, secureDevice, comPort, ipAddress, operatorIdOne, partialAuth, userTraceData, paymentToProcess, firstVoidAttempt, timeOutInSeconds);
		
		_secondaryIPAddress = secondaryIPAddress;
		_password = password;
		_primaryIPAddressFailed = false;
		_increaseTimeOut = false;
	}
	
	@Override
	public void runInitialize(Object magSwipeReader) {		
		// No reader setup happens here; the reader is only cast and null-checked once a
		// transaction runs.
		setInitialized(true);
	}

	@Override
	public void runTransaction (Object magSwipeReader) {
		_magCardReader = (MagTekSCRA)magSwipeReader;

		if (_magCardReader != null){		
			// An exception from building, checking or sending the request ends up in the catch
			// below. That catch marks the payment as an error and sets a generic message,
			// replacing any message a failure callback may already have set.
			try {	
				processTransaction(getIPAddress());
			}
			catch(Exception e)
			{
				setTransactionSuccessful(false);
				getPaymentToProcess().setPaymentProcessingResult(PaymentProcessingResult.Error);
				getPaymentToProcess().setMessage("Transaction Response: Error");
				setErrorMessage("Unable to process the transaction. Please check the card reader and your wifi/internet connectivity, then try swiping again.");
				if(e != null){
					e.printStackTrace();
					
					// Falls back to toString when the exception carries no message, so the log
					// line still names the exception type.
					if(e.getMessage() != null){
						Log.d(DEBUG_TAG + ".runTransaction", e.getMessage());
					}
					else{
						String message = e.toString();
						Log.d(DEBUG_TAG + ".runTransaction", message);
					}
				}
			}
		}
		else{
			Log.d(DEBUG_TAG + ".runTransaction", "magCardReader: is null");
		}
	}
	
	/**
	 * Takes the same path as runTransaction but uses the secondary address. Here a failure is only
	 * printed and logged; no payment result or error message is set, so whatever state the caller
	 * already had stays in place.
	 */
	public void runTransactionWithSecondaryIP (Object magSwipeReader) {
		_magCardReader = (MagTekSCRA)magSwipeReader;

		if (_magCardReader != null){			
			try {
				processTransaction(getSecondaryIPAddress());				
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.d(DEBUG_TAG + ".runTransactionWithSecondaryIP", e.getMessage());
			}			
		}
		else{
			Log.d(DEBUG_TAG + ".runTransactionWithSecondaryIP", "magCardReader: is null");
		}
	}
	
	/**
	 * Builds a new service object on each call from this connector, the given address and the
	 * superclass timeout. In every branch, a null reply stores a fixed no-reply notice and skips
	 * processTransactionResult.
	 */
	private void processTransaction(String useThisIPAddress){
		Log.d(DEBUG_TAG + ".processTransaction", "Running transaction.");							
		ws norteNixService = new ws(this, useThisIPAddress, getTimeOutInSeconds());
		// Voids use the raw track 2 data and the KSN from the reader. The boolean is false on the
		// first attempt and true on retries.
		if (isFirstVoidAttempt() && getPaymentToProcess().getVoidedEnum() == PaymentVoidStatus.Voided) {
			String CCResponse = norteNixService.CreditTransaction(createVoidTransactionXMLString(false, _magCardReader.getTrack2(), _magCardReader.getKSN(), useThisIPAddress), _password);
			if(CCResponse == null) {
				setMagReaderResponse("Credit information sent, but received no reply. Call credit processor to enquire about transaction");
			} else {
				setMagReaderResponse(CCResponse);
				processTransactionResult();
			}
		} else if (!isFirstVoidAttempt() && getPaymentToProcess().getVoidedEnum() == PaymentVoidStatus.Voided) {
			String CCResponse = norteNixService.CreditTransaction(createVoidTransactionXMLString(true, _magCardReader.getTrack2(), _magCardReader.getKSN(), useThisIPAddress), _password);
			if(CCResponse == null) {
				setMagReaderResponse("Credit information sent, but received no reply. Call credit processor to enquire about transaction");
			} else {
				setMagReaderResponse(CCResponse);
				processTransactionResult();
			}
		} else {
			// Splits the masked tracks on their separators. A track 1 with exactly three
			// caret-separated fields and a track 2 with exactly two fields around the equals sign
			// take the checked path; any other shape is sent without the check.
			String[] track1 = _magCardReader.getTrack1Masked().split("\\^");
			String[] track2 = _magCardReader.getTrack2Masked().split("\\=");
			if(track1.length == 3 && track2.length == 2) { // masked tracks present: verify encryption before sending
				boolean isEncrypted = encryptionCheck();
				if(isEncrypted) {
					String CCResponse = norteNixService.CreditTransaction(createTransactionXmlString(_magCardReader.getTrack2(), _magCardReader.getKSN(), useThisIPAddress), _password);
					if(CCResponse == null) {
						setMagReaderResponse("Credit information sent, but received no reply. Call credit processor to enquire about transaction");
					} else {
						setMagReaderResponse(CCResponse);
						Log.d("CC Response", CCResponse);
						processTransactionResult();
					}
				} else if(!isEncrypted) {
					// When the check fails, nothing is sent and no reply is stored;
					// encryptionFailed handles the result.
					encryptionFailed();
				}
			} else {
				String CCResponse = norteNixService.CreditTransaction(createTransactionXmlString(_magCardReader.getTrack2(), _magCardReader.getKSN(), useThisIPAddress), _password);
				if(CCResponse == null) {
					setMagReaderResponse("Credit information sent, but received no reply. Call credit processor to enquire about transaction");
				} else {
					setMagReaderResponse(CCResponse);
					Log.d("CC Response", CCResponse);
					processTransactionResult();
				}
			}
		}
	}
	
	@Override
	public void disconnect(Object magSwipeReader) {
		
	}
	
	public String getSecondaryIPAddress(){
		return _secondaryIPAddress;
	}
	
	public void setSecondaryIPAddress(String secondaryIPAddress){
		_secondaryIPAddress = secondaryIPAddress;
	}
	
	public String getPassword(){
		return _password;
	}
	
	public void setPassword(String password){
		_password = password;
	}
	
	public boolean getPrimaryIPAddressFailed(){
		return _primaryIPAddressFailed;
	}

	@Override
	public void Wsdl2CodeStartedRequest() {	
		Log.d(DEBUG_TAG + ".Wsdl2CodeStartedRequest", "Wsdl2CodeStartedRequest");
	}

	@Override
	public void Wsdl2CodeFinished(String methodName, Object Data) {
		Log.d(DEBUG_TAG + ".Wsdl2CodeFinished", methodName + ": " + Data.toString());
	}

	@Override
	public void Wsdl2CodeFinishedWithException(Exception ex) {
		// Only the first failure chooses a message. The branches test the lower-cased message in
		// order, so text that matches an earlier phrase never reaches a later branch. Every branch
		// marks the primary address as failed.
		if (!_primaryIPAddressFailed)
		{
			// The null message is tested first because every later branch calls toLowerCase on it.
			if (ex.getMessage() == null)
			{
				_primaryIPAddressFailed = true;
				setErrorMessage("Transaction information has been sent, but wifi connectivity has been lost before a reply has been received. \n\n Once internet connectivity has been restored, you can try swiping again. Credit cards will not be double charged (1)");
			}
			else if (ex.getMessage().toLowerCase().contains("println needs a message"))
			{
				_primaryIPAddressFailed = true;
				setErrorMessage("Transaction information has been sent, but wifi connectivity has been lost before a reply has been received. \n\n Once internet connectivity has been restored, you can try swiping again. Credit cards will not be double charged (2)");
			}
			else if (ex.getMessage().toLowerCase().contains("unable to resolve host"))
			{
				_primaryIPAddressFailed = true;
				setErrorMessage("Unable to connect the Mercury WebServices, check your wifi/internet connectivity.");
			}
			else if(ex.getMessage().toLowerCase().contains("failed to connect to") 
						|| ex.getMessage().toLowerCase().contains("ssl handshake timed out") 
						|| ex.getMessage().toLowerCase().contains("timed out"))
			{
				// Reached for connect failures and for any message containing "timed out", which
				// includes handshake timeouts.
				_primaryIPAddressFailed = true;
				setErrorMessage("App timed out waiting for a response from the Mercury WebServices, check your wifi/internet connectivity and your IP address settings.");
			}
			else if (ex.getMessage().toLowerCase().contains("protocol not found")
						|| ex.getMessage().toLowerCase().contains("unknown protocol"))
			{
				_primaryIPAddressFailed = true;
				setErrorMessage("Invalid Primary or Secondary Host IP addresses, please ensure that the IP addresses typed in are correct");
			}
			else
			{
				_primaryIPAddressFailed = true;
				setErrorMessage("An error occurred while communicating with the Mercury WebServices: " + ex.getMessage());
			}
		}
		
		// When the exception has no message, an empty string is logged.
		String message = "";
		if (ex.getMessage() == null)
		{
			Log.d(DEBUG_TAG + ".Wsdl2CodeFinishedWithException", message);
		}
		else
		{
			Log.d(DEBUG_TAG + ".Wsdl2CodeFinishedWithException", ex.getMessage());
		}
	}

	@Override
	public void Wsdl2CodeEndedRequest() {
		Log.d(DEBUG_TAG + ".Wsdl2CodeEndedRequest", "Wsdl2CodeEndedRequest");		
	}
	
	public void setIncreaseTimeOut(){
		
	}
	
	/**
	 * From the last field of each masked track, drops the first four characters and the final one.
	 * The check passes if both remainders contain an asterisk, or else if both begin with six
	 * zeros. For example, a field of 2512000000? leaves 000000 and passes, while 2512123456?
	 * leaves 123456 and fails at the first character.
	 */
	private boolean encryptionCheck() {
		boolean status = true;
		
		String[] track1 = _magCardReader.getTrack1Masked().split("\\^");
		String[] track2 = _magCardReader.getTrack2Masked().split("\\=");
		
		String trackA = track1[2].substring(4,track1[2].length()-1);
		String trackB = track2[1].substring(4,track2[1].length()-1);
		
		int charactersChecked = 6;
		Log.e("Encryption", "Track A: "+trackA);
		Log.e("Encryption", "Track B: "+trackB);
		if(trackA.contains("*") && trackB.contains("*")) {
			status = true;
		} else {
			// Each pass compares the first remaining character of both strings and strips it when
			// both are 0, so a mismatch within six characters returns false. A remainder that runs
			// out before six passes throws, and the exception reaches the caller's catch.
			for(int i=0; i<charactersChecked; i++)
				if(trackA.substring(0,1).equalsIgnoreCase("0") && trackB.substring(0,1).equalsIgnoreCase("0")) {
					Log.e("Encryption", "Track A: "+i+" "+trackA);
					Log.e("Encryption", "Track B: "+i+" "+trackB);
					status = true;
					trackA = trackA.substring(1,trackA.length());
					trackB = trackB.substring(1,trackB.length());
				} else {
					status = false;
					break;
				}
		}
		
		Log.e("Encryption", "status: "+status);
		return status;
	}
}
