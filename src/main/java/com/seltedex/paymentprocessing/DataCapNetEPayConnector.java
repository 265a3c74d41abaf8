/*
 * Drives a ClientActivity reader through one payment in three steps. runInitialize sends an XML
 * admin block built from the superclass settings and records whether the reader reported success.
 * runTransaction sends either a void request or a regular transaction request, stores the reply
 * and calls processTransactionResult. disconnect calls killLib. Each step casts its untyped
 * argument and keeps it in a field, so callers pass the same ClientActivity each time, and a null
 * reader makes a step only log.
 */
package com.seltedex.paymentprocessing;

import com.dsi.client.lib.ClientActivity;
import com.seltedex.R;
import com.seltedex.business.Log;
import com.seltedex.business.Payment;
import com.seltedex.enums.PaymentProcessingTranCode;
import com.seltedex.enums.PaymentProcessors;
import com.seltedex.enums.PaymentVoidStatus;

public class DataCapNetEPayConnector extends PaymentProcessingConnector {
	private static final String DEBUG_TAG = "com.seltedex.paymentprocessing.DataCapNetEPayConnector";
	/**
	 * Reassigned from the argument by each of the three entry points, so no step depends on a
	 * value left behind by an earlier call.
	 */
	private ClientActivity _magCardReader;
	
	public DataCapNetEPayConnector(PaymentProcessors paymentProcessor, 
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
            int timeOutInSeconds)	{
		
		super(paymentProcessor, merchId, terminalId, tranCode, tranType, secureDevice, comPort, ipAddress, operatorIdOne, partialAuth, userTraceData, paymentToProcess, firstVoidAttempt, timeOutInSeconds);		
	}
	
	@Override
	public void runInitialize(Object magSwipeReader) {
		_magCardReader = (ClientActivity)magSwipeReader;
					
		// Cleared first so that a failed or skipped initialization on a reused connector does not
		// leave an earlier success standing.
		setInitialized(false);
		
		if (_magCardReader != null) {
			setMagReaderResponse(_magCardReader.initialize(createInitializeXmlString(), R.raw.idt_unimagcfg_default));
			
			// Only this reply text, compared without regard to case, counts as success. Any other
			// reply still gets stored for the caller but leaves the connector uninitialized.
			if (getMagReaderResponse().equalsIgnoreCase("Initialization successful")){
				setInitialized(true);
			}
			Log.d(DEBUG_TAG + ".runInitialize", "runInitialize: " + getMagReaderResponse());
		}
		else{
			Log.d(DEBUG_TAG + ".runInitialize", "magCardReader: is null");
		}
	}
	
	/**
	 * Builds one flat TStream/Admin document from the superclass settings. PadType is always None,
	 * and the tran code is rendered by PaymentProcessingTranCode.toString with false as its second
	 * argument.
	 */
	private String createInitializeXmlString() {
		StringBuilder initializeXmlString = new StringBuilder();
		
		initializeXmlString.append("<?xml version=\"1.0\"?><TStream>");
		initializeXmlString.append("  <Admin>");
		initializeXmlString.append("<MerchantID>").append(getMerchId()).append("</MerchantID>");
		initializeXmlString.append("<TerminalID>").append(getTerminalId()).append("</TerminalID>");
		initializeXmlString.append("<TranCode>").append(PaymentProcessingTranCode.toString(getTranCode(), false)).append("</TranCode>");
		initializeXmlString.append("<PadType>").append("None").append("</PadType>");
		initializeXmlString.append("<TranType>").append(getTranType()).append("</TranType>");
		initializeXmlString.append("<SecureDevice>").append(getSecureDevice()).append("</SecureDevice>");
		initializeXmlString.append("<ComPort>").append(getComPort()).append("</ComPort>");
		initializeXmlString.append("  </Admin>");
		initializeXmlString.append("</TStream>");
		
		Log.d(DEBUG_TAG + ".createInitializeXmlString", "Initialize: " + initializeXmlString.toString());
		
		return initializeXmlString.toString();
	}

	@Override
	public void runTransaction (Object magSwipeReader) {	
		_magCardReader = (ClientActivity)magSwipeReader;
				
		if (_magCardReader != null){
			// A voided payment goes out as a void request, with false on the first attempt and
			// true on later ones. Any other void status sends the regular transaction request.
			if (isFirstVoidAttempt() && getPaymentToProcess().getVoidedEnum() == PaymentVoidStatus.Voided) {
				setMagReaderResponse(_magCardReader.processTransaction(createVoidTransactionXMLString(false), null));						
			} else if(!isFirstVoidAttempt() && getPaymentToProcess().getVoidedEnum() == PaymentVoidStatus.Voided) {
				setMagReaderResponse(_magCardReader.processTransaction(createVoidTransactionXMLString(true), null));
			} else {
				setMagReaderResponse(_magCardReader.processTransaction(createTransactionXmlString(), null));
			}
			// Called only after setMagReaderResponse has stored this call's reply, so it sees the
			// current reply rather than an earlier one.
			processTransactionResult();
			Log.d(DEBUG_TAG + ".runTransaction", getMagReaderResponse());
		}
		else{
			Log.d(DEBUG_TAG + ".runTransaction()", "magCardReader: is null");
		}
	}
	
	@Override
	public void disconnect(Object magSwipeReader) {	
	// Any Exception from the cast or from killLib is caught and logged, so it does not reach the
	// caller.
	try
		{
			_magCardReader = (ClientActivity)magSwipeReader;
	
			if (_magCardReader != null) {
				_magCardReader.killLib();
				Log.d(DEBUG_TAG + ".disconnect", "magCardReader: disconnected");
			} 
		}
		catch (Exception e) {
			Log.d(DEBUG_TAG + ".disconnect()", "Error disconnecting from payment processing server: " + e.getMessage());
			e.printStackTrace();
		}
	}


}
