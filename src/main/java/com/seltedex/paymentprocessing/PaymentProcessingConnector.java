/*
 * Base for card payment connectors. Subclasses supply the actual link through runInitialize,
 * runTransaction and disconnect, while this class holds the merchant, terminal and transaction
 * settings. It also builds the TStream request XML for sales and voids, and turns the raw reply
 * into results on the shared Payment. A subclass stores the reply with setMagReaderResponse or
 * appendToMagReaderResponse and then calls processTransactionResult, which parses it, sets the
 * success and swipe-error flags, writes a result code and message onto the Payment, and copies
 * reply fields back onto it. The same Payment is both the source of request values and the target
 * of parsed results, so a void reads the reference, process data, auth code and token saved from
 * an earlier reply.
 */
package com.seltedex.paymentprocessing;

import com.seltedex.business.Log;
import com.seltedex.business.Payment;
import com.seltedex.business.WMoney;
import com.seltedex.enums.PaymentProcessingResult;
import com.seltedex.enums.PaymentProcessingTranCode;
import com.seltedex.enums.PaymentProcessors;
import com.seltedex.enums.PaymentType;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class PaymentProcessingConnector {
	/**
	 * Prefix for every log tag here; each call appends its own method name, such as
	 * ".processResult()".
	 */
	private static final String DEBUG_TAG = "com.seltedex.paymentprocessing.PaymentProcessingConnector";
	/**
	 * Fallback used by setTimeOutInSeconds whenever the requested value is zero or negative.
	 */
	public static final int DEFAULT_TIMEOUT_IN_SECONDS = 10;

	private PaymentProcessors _processor;
	private String _merchId;
	private String _terminalId;
	private PaymentProcessingTranCode _tranCode;
	private String _tranType;
	private String _secureDevice;
	private String _comPort;
	private String _ipAddress;
	private String _operatorIdOne;
	private String _partialAuth;
	private String _userTraceData;
	private Payment _paymentToProcess;
	/**
	 * Raw reply text from the device or service; it starts null until a subclass sets it, and
	 * processTransactionResult may replace it with a trimmed copy.
	 */
	private String _magReaderResponse;
	private boolean _initialized;
	private boolean _transactionSuccessful;
	/**
	 * Set true by encryptionFailed and by some error codes in the two code tables; only an
	 * Approved reply clears it.
	 */
	private boolean _swipeError;
	private String _errorMessage;
	private boolean _firstVoidAttempt;
	private int _timeOutInSeconds;
	
	/**
	 * Both flags start false, and the timeout goes through setTimeOutInSeconds, so 0 becomes 10;
	 * the reply, error message and initialized flag keep their Java defaults.
	 */
	public PaymentProcessingConnector(PaymentProcessors processor, String merchId, String terminalId, PaymentProcessingTranCode tranCode, String tranType, String secureDevice, 
			String comPort, String ipAddress, String operatorIdOne, String partialAuth,String userTraceData, Payment paymentToProcess, boolean firstVoidAttempt, int timeOutInSeconds) {
		_processor = processor;
		_merchId = merchId;
		_terminalId = terminalId;
		_tranCode = tranCode;
		_tranType = tranType;
		_secureDevice = secureDevice;
		_comPort = comPort;
		_ipAddress = ipAddress;
		_operatorIdOne = operatorIdOne;
		_partialAuth = partialAuth;
		_userTraceData = userTraceData;
		_paymentToProcess = paymentToProcess;
		_transactionSuccessful = false;
		_swipeError = false;
		_firstVoidAttempt = firstVoidAttempt;
		setTimeOutInSeconds(timeOutInSeconds);
	}

	/**
	 * The results argument is passed through untyped; this class never reads it.
	 */
	public abstract void disconnect(Object results);
	public abstract void runInitialize(Object results);
	public abstract void runTransaction(Object results);

	/**
	 * Searches every descendant of ele, not just its children, and takes the first match in
	 * document order. It returns null when no element has the tag, "" when the element is empty,
	 * and otherwise only the first child's value, so <CmdStatus>Approved</CmdStatus> gives
	 * "Approved".
	 */
	protected String getTextValue(Element ele, String tagName) {
		String textVal = null;
		NodeList nl = ele.getElementsByTagName(tagName);
		if(nl != null && nl.getLength() > 0) {
			Element el = (Element)nl.item(0);
			textVal = el.getFirstChild() != null ? el.getFirstChild().getNodeValue() : "";
		}

		return textVal;
	}

	protected int getIntValue(Element ele, String tagName) {
		// A missing tag (null) or an empty one ("") makes parseInt throw NumberFormatException,
		// which processTransactionResult catches in its general Exception branch.
		return Integer.parseInt(getTextValue(ele,tagName));
	}

	/**
	 * Matches the reply's card-type code without regard to case, so "visa" and "VISA" both give
	 * Visa; any other text, including "", gives Unknown, and a null cardType throws.
	 */
	protected PaymentType parsePaymentType(String cardType) {
		PaymentType paymentType = PaymentType.Unknown;
		if (cardType.equalsIgnoreCase("VISA")) {
			paymentType = PaymentType.Visa;
		}
		else if (cardType.equalsIgnoreCase("M/C")) {
			paymentType = PaymentType.MasterCard;
		}
		else if (cardType.equalsIgnoreCase("AMEX")) {
			paymentType = PaymentType.AmericanExpress;
		}
		else if (cardType.equalsIgnoreCase("DCLB")) {
			paymentType = PaymentType.Diners;
		}
		else if (cardType.equalsIgnoreCase("DCVR")) {
			paymentType = PaymentType.Discover;
		}
		else if (cardType.equalsIgnoreCase("Debit")) {
			paymentType = PaymentType.DebitCard;
		}
		else if (cardType.equalsIgnoreCase("JCB")) {
			paymentType = PaymentType.JCB;
		}
		return paymentType;
	}
	
	/**
	 * Keeps only the last four characters behind twelve X's, so "4111111111111111" becomes
	 * "XXXXXXXXXXXX1111"; running it again on that result gives the same string. Null or fewer
	 * than four characters gives sixteen X's.
	 */
	protected String ensureCardMasking(String cardString) {
		String maskedCardString;
		if (cardString == null || cardString.length() < 4) {
			maskedCardString = "XXXXXXXXXXXXXXXX";
		}
		else {
			maskedCardString = "XXXXXXXXXXXX" + cardString.substring(cardString.length() - 4, cardString.length());
		}
		return maskedCardString;
	}
	
	protected String createTransactionXmlString(String encryptedBlock, String encryptedKey, String useThisIPAddress) {
	    return doTransactionXmlString(encryptedBlock, encryptedKey, useThisIPAddress);
	}

	/**
	 * Passes empty strings, so the encrypted-data elements are sent empty.
	 */
	protected String createTransactionXmlString() {
	    return doTransactionXmlString("", "", "");
	}

	/**
	 * Builds the sale request by plain string concatenation; every value is appended as it is, so
	 * callers must pass text that is already valid inside XML.
	 */
	private String doTransactionXmlString(String encryptedBlock, String encryptedKey, String useThisIPAddress) {
		StringBuilder sendXmlString = new StringBuilder();
		sendXmlString.append("<?xml version=\"1.0\"?><TStream>");
		sendXmlString.append("<Transaction>");
		// Only the DataCapNetEpay processor gets an IpAddress element; other processors send none.
		if (_processor == PaymentProcessors.DataCapNetEpay) {
			sendXmlString.append("<IpAddress>").append(this.getIPAddress()).append("</IpAddress>");
		}

		sendXmlString.append("<MerchantID>").append(this.getMerchId()).append("</MerchantID>");
		sendXmlString.append("<OperatorID>").append(this.getOperatorIdOne()).append("</OperatorID>"); 
		sendXmlString.append("<TranType>").append(this.getTranType()).append("</TranType>");
		sendXmlString.append("<TranCode>").append(PaymentProcessingTranCode.toString(this.getTranCode(), true)).append("</TranCode>");
		// The numeric invoice number fills both InvoiceNo and RefNo here, while a void sends the
		// stored Reference1 as RefNo.
		sendXmlString.append("<InvoiceNo>").append(this.getPaymentToProcess().getNumericOnlyInvoiceNumber()).append("</InvoiceNo>");
		sendXmlString.append("<RefNo>").append(this.getPaymentToProcess().getNumericOnlyInvoiceNumber()).append("</RefNo>");
		sendXmlString.append("<Memo>").append("Windward Mobile 1.0").append("</Memo>");
		sendXmlString.append("<PartialAuth>").append(this.getPartialAuth()).append("</PartialAuth>");
		sendXmlString.append("<Account>");
		// The contents of Account depend on the processor; any other processor gets an empty
		// Account element.
		if (_processor == PaymentProcessors.DataCapNetEpay) {
			sendXmlString.append("<AcctNo>").append("SecureDevice").append("</AcctNo>");
		}
		else if (_processor == PaymentProcessors.MercuryWebServices) {
			sendXmlString.append("<EncryptedFormat>").append("MagneSafe").append("</EncryptedFormat>");
			sendXmlString.append("<AccountSource>").append("Swiped").append("</AccountSource>");
			sendXmlString.append("<EncryptedBlock>").append(encryptedBlock).append("</EncryptedBlock>");
			sendXmlString.append("<EncryptedKey>").append(encryptedKey).append("</EncryptedKey>");
		}
		sendXmlString.append("</Account>");
		// The purchase is always sent as a positive figure. For example, a payment of -12.50
		// builds a new WMoney from it, negates that and sends 12.50, so the payment's own amount
		// object is not the one negated.
		if (this.getPaymentToProcess().getAmount().isLessThan(0.0)) {
			WMoney copyAmount = new WMoney(this.getPaymentToProcess().getAmount());
			copyAmount.negate();
			sendXmlString.append("<Amount>").append("<Purchase>").append(copyAmount.toString()).append("</Purchase>").append("</Amount>");
		}
		else {
			sendXmlString.append("<Amount>").append("<Purchase>").append(this.getPaymentToProcess().getAmount().toString()).append("</Purchase>").append("</Amount>");
		}
		sendXmlString.append("<UserTraceData>").append(this.getUserTraceData()).append("</UserTraceData>");
		// A fixed placeholder goes in place of a stored token; the reply's RecordNo is later saved
		// as the payment's token by processTranResponse.
		sendXmlString.append("<RecordNo>").append("RecordNumberRequested").append("</RecordNo>");
	    sendXmlString.append("<Frequency>OneTime</Frequency>");
		sendXmlString.append("</Transaction>");
		sendXmlString.append("</TStream>");

		// The logged text is the whole request, including the encrypted block and key when given.
		Log.d(DEBUG_TAG + ".doTransactionXmlString", "Transmit:   " + sendXmlString.toString());
		return sendXmlString.toString();
	}

	protected String createVoidTransactionXMLString(boolean retry, String encryptedBlock, String encryptedKey, String useThisIPAddress) {
	    return doVoidTransactionXMLString(retry, encryptedBlock, encryptedKey, useThisIPAddress);
	}
	protected String createVoidTransactionXMLString(boolean retry) {
	    return doVoidTransactionXMLString(retry, "", "", "");
	}
    
    /**
     * Differs from the sale request in the TranInfo block, RefNo taken from Reference1, Account
     * sent only for DataCapNetEpay, and RecordNo taken from the stored token when one exists.
     */
    private String doVoidTransactionXMLString(boolean retry, String encryptedBlock, String encryptedKey, String useThisIPAddress) {
        StringBuilder sendXmlString = new StringBuilder();
        sendXmlString.append("<?xml version=\"1.0\"?><TStream>");
        sendXmlString.append("<Transaction>");
        if (_processor == PaymentProcessors.DataCapNetEpay) {
            sendXmlString.append("<IpAddress>").append(this.getIPAddress()).append("</IpAddress>");
        }   

        sendXmlString.append("<MerchantID>").append(this.getMerchId()).append("</MerchantID>");
        sendXmlString.append("<OperatorID>").append(this.getOperatorIdOne()).append("</OperatorID>"); 
        sendXmlString.append("<TranType>").append(this.getTranType()).append("</TranType>"); 
        sendXmlString.append("<TranCode>").append(PaymentProcessingTranCode.toString(this.getTranCode(), true)).append("</TranCode>"); 
        sendXmlString.append("<TranInfo>");
        // AcqRefData and ProcessData go only on a first attempt and never for VoidRefund; a retry
        // or a VoidRefund sends only AuthCode inside TranInfo.
        if (!retry && this.getTranCode() != PaymentProcessingTranCode.VoidRefund) {
            sendXmlString.append("<AcqRefData>").append(this.getPaymentToProcess().getBankReference()).append("</AcqRefData>"); 
            sendXmlString.append("<ProcessData>").append(this.getPaymentToProcess().getProcessData()).append("</ProcessData>"); 
        }
        sendXmlString.append("<AuthCode>").append(this.getPaymentToProcess().getAuthNumber()).append("</AuthCode>"); 
        sendXmlString.append("</TranInfo>");
        sendXmlString.append("<InvoiceNo>").append(this.getPaymentToProcess().getNumericOnlyInvoiceNumber()).append("</InvoiceNo>"); 
        sendXmlString.append("<RefNo>").append(this.getPaymentToProcess().getReference1()).append("</RefNo>"); 
        sendXmlString.append("<Memo>").append("Windward Mobile 1.0").append("</Memo>");
        sendXmlString.append("<PartialAuth>").append(this.getPartialAuth()).append("</PartialAuth>"); 
        if (_processor == PaymentProcessors.DataCapNetEpay) {
            sendXmlString.append("<Account>");
            sendXmlString.append("<AcctNo>").append("SecureDevice").append("</AcctNo>"); 
            sendXmlString.append("</Account>");
        }
        if (this.getPaymentToProcess().getAmount().isLessThan(0.0)) {
            WMoney copyAmount = new WMoney(this.getPaymentToProcess().getAmount());
            copyAmount.negate();
            sendXmlString.append("<Amount>").append("<Purchase>").append(copyAmount.toString()).append("</Purchase>").append("</Amount>");
        } 
        else {
            sendXmlString.append("<Amount>").append("<Purchase>").append(this.getPaymentToProcess().getAmount().toString()).append("</Purchase>").append("</Amount>");
        }
        sendXmlString.append("<UserTraceData>").append(this.getUserTraceData()).append("</UserTraceData>"); 
        // getToken must not return null here. An empty token falls back to the same placeholder
        // the sale request uses, while a saved token from an earlier reply is sent back.
        if (this.getPaymentToProcess().getToken().length() > 0) {
            sendXmlString.append("<RecordNo>").append(this.getPaymentToProcess().getToken()).append("</RecordNo>"); 
            sendXmlString.append("<Frequency>OneTime</Frequency>");
        }
        else {
            sendXmlString.append("<RecordNo>").append("RecordNumberRequested").append("</RecordNo>"); 
            sendXmlString.append("<Frequency>OneTime</Frequency>");
        }
        sendXmlString.append("</Transaction>");
        sendXmlString.append("</TStream>");

        Log.d(DEBUG_TAG + ".doVoidTransactionXMLString", "Transmit:   " + sendXmlString.toString());
        
        return sendXmlString.toString();
    }

	/**
	 * Reads the reply held in the mag-reader response and records the outcome on this object and
	 * on the Payment. Replies with an RStream root also copy TranResponse fields onto the Payment.
	 */
	protected void processTransactionResult() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities in the response; ignored where the parser lacks these features
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e) {
			Log.d(DEBUG_TAG + ".processResult()", "External entity features not supported by parser");
		}
		try {
			// A reply with no XML declaration is treated as plain error text, and the whole reply
			// becomes the payment's message.
			if (this.getMagReaderResponse().contains("<?xml")) {

				// Bytes before the declaration are dropped and the stored reply is replaced, so
				// the later contains checks and processTranResponse see the trimmed text;
				// "OK<?xml..." is cut at index 2.
				int index = this.getMagReaderResponse().indexOf("<?xml");
				if (index > 0) {
					this.setMagReaderResponse(this.getMagReaderResponse().substring(index));
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				// getBytes uses the platform's default character set to turn the reply back into
				// bytes for the parser.
				Document dom = db.parse(new ByteArrayInputStream(this.getMagReaderResponse().getBytes()));
				Element docEle = null;
				Element cmdResponse = null;
				// Two reply shapes are accepted: an RStream root holding CmdResponse, or a bare
				// CmdResponse root. In the bare case docEle stays null, so processTranResponse
				// copies nothing onto the payment.
				if (this.getMagReaderResponse().contains("<RStream>")) {
					docEle = dom.getDocumentElement();
					NodeList cmdResponseNodes = docEle.getElementsByTagName("CmdResponse");
					if (cmdResponseNodes != null && cmdResponseNodes.getLength() > 0) {
						cmdResponse = (Element)cmdResponseNodes.item(0);
					}
				}
				else if (this.getMagReaderResponse().contains("<CmdResponse>")) {
					cmdResponse = (Element)dom.getDocumentElement();
				}
				else {
					throw new Exception("Unable to parse result XML: missing <CmdResponse> node.");
				}

				// A missing CmdStatus yields null, and the following equalsIgnoreCase throws,
				// which lands in the general Exception branch.
				String response = this.getTextValue(cmdResponse, "CmdStatus");
				if (response.equalsIgnoreCase("Approved")) {
					String textResponse = this.getTextValue(cmdResponse, "TextResponse");
					this.setTransactionSuccessful(true);
					this.getPaymentToProcess().setPaymentProcessingResult(PaymentProcessingResult.Approved);
					// Only a TextResponse of exactly "AP*", ignoring case, is reported as a
					// duplicate approval.
					if (textResponse.equalsIgnoreCase("AP*")) {
						this.getPaymentToProcess().setMessage("Transaction Response: Approved (Duplicate)");
					}
					else {
						this.getPaymentToProcess().setMessage("Transaction Response: Approved");
					}
					this.processTranResponse(docEle);
					// The swipe-error flag is cleared only in this branch; a Success reply leaves
					// it as it was.
					this.setSwipeError(false);
				}
				else if (response.equalsIgnoreCase("Success")) {
					this.setTransactionSuccessful(true);
					this.getPaymentToProcess().setPaymentProcessingResult(PaymentProcessingResult.Success);
					this.getPaymentToProcess().setMessage("Transaction Response: Success");
					this.processTranResponse(docEle);
				}
				else if (response.equalsIgnoreCase("Declined")) {
					this.setTransactionSuccessful(false);
					this.getPaymentToProcess().setPaymentProcessingResult(PaymentProcessingResult.Declined);
					String message;
					if (this.getTextValue(cmdResponse, "TextResponse").equalsIgnoreCase("decline")) {
						message = "Transaction Response: Declined.";
					}
					else if (this.getTextValue(cmdResponse, "TextResponse").equalsIgnoreCase("call center")) {
						message = "Transaction Response: Declined. Please get in touch with your credit card provider";
					}
					else {
						// DSIXReturnCode must parse as an int. Otherwise the catch branch runs
						// with the result already set to Declined but the message not yet updated.
						message = "Transaction Response: Declined. " + this.getTextValue(cmdResponse, "TextResponse") + ", Code: " + this.getIntValue(cmdResponse, "DSIXReturnCode");
					}
					this.getPaymentToProcess().setMessage(message);
					Log.d(DEBUG_TAG + ".processResult()", message);
					this.processTranResponse(docEle);
				}
				else {
					this.setTransactionSuccessful(false);
					this.getPaymentToProcess().setPaymentProcessingResult(PaymentProcessingResult.Error);
					String message;
					// The return code is parsed twice, once for the table lookup and once for the
					// text. A 3069 from DataCapNetEpay, for example, gives "Unable to read swipe,
					// Code: 3069" and sets the swipe flag.
					if (_processor == PaymentProcessors.DataCapNetEpay) {
						message = "Transaction Response: Error. " + this.checkErrorCodes(this.getIntValue(cmdResponse, "DSIXReturnCode")) + ", Code: " + this.getIntValue(cmdResponse, "DSIXReturnCode");
					}
					else if (_processor == PaymentProcessors.MercuryWebServices) {
						message = "Transaction Response: Error. " + this.checkMercuryErrorCodes(this.getIntValue(cmdResponse, "DSIXReturnCode"));
					}
					else {
						message = "Transaction Response: Error. " + this.getTextValue(cmdResponse, "TextResponse") + ", Code: " + this.getIntValue(cmdResponse, "DSIXReturnCode");
					}
					this.getPaymentToProcess().setMessage(message);
					Log.d(DEBUG_TAG + ".processResult()", message);
					this.processTranResponse(docEle);
				}
			}
			else {
				this.setTransactionSuccessful(false);
				this.getPaymentToProcess().setPaymentProcessingResult(PaymentProcessingResult.Error);
				String message = "Transaction Response: Error. " + this.getMagReaderResponse();
				this.getPaymentToProcess().setMessage(message);
				Log.d(DEBUG_TAG + ".processResult()", message);
			}
		}
		catch (ParserConfigurationException e) {
			this.setErrorMessage("Unable to process results XML, Parser Configuration Error");
			if (e.getMessage() != null) {
				this.setErrorMessage(getErrorMessage() + ": " + e.getMessage());
			}
			Log.d(DEBUG_TAG + ".processResult()", getErrorMessage());
			e.printStackTrace();
		}
		catch (SAXException e) {
			this.setErrorMessage("Unable to process results XML, SAXException Error");
			if (e.getMessage() != null) {
				this.setErrorMessage(getErrorMessage() + ": " + e.getMessage());
			}
			Log.d(DEBUG_TAG + ".processResult()", getErrorMessage());
			e.printStackTrace();
		}
		catch (IOException e) {
			this.setErrorMessage("Unable to process results XML, IOException Error");
			if (e.getMessage() != null) {
				this.setErrorMessage(getErrorMessage() + ": " + e.getMessage());
			}
			Log.d(DEBUG_TAG + ".processResult()", getErrorMessage());
			e.printStackTrace();
		}
		catch (Exception e) {
			this.setErrorMessage("Unable to process results XML, Exception Error");
			if (e.getMessage() != null) {
				this.setErrorMessage(getErrorMessage() + ": " + e.getMessage());
			}
			Log.d(DEBUG_TAG + ".processResult()", getErrorMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Marks the payment as an error without any reply being parsed, and sets the swipe flag so the
	 * caller can ask for another swipe.
	 */
	protected void encryptionFailed() {
		this.setTransactionSuccessful(false);
		this.getPaymentToProcess().setPaymentProcessingResult(PaymentProcessingResult.Error);
		this.getPaymentToProcess().setMessage("Transaction Error - Card Information was not Encrypted, Info was not sent, please try again");
		this.setSwipeError(true);
	}
	
	/**
	 * Turns a return code into a message for the MercuryWebServices processor. Every listed code
	 * sets the swipe flag, including the credential and service codes, while the default case
	 * leaves it unchanged and carries the numeric code in its text.
	 */
	private String checkMercuryErrorCodes(int errorCode) {
		String message;
		switch (errorCode) {
			case 100254: 
				message = new String("Bad Swipe - Invalid Encryption Field, please swipe again. \n\nWhen Swiping a Credit Card, please swipe slowly, steadily and press all the way down.");
				this.setSwipeError(true);
				break;
			case 4101: 
				message = new String("No Live Cards on Test Merchant ID");
				this.setSwipeError(true);
				break;
			case 4118: 
				message = new String("Bad Swipe - Malformed or Incorrect Data, please swipe again. \n\nWhen Swiping a Credit Card, please swipe slowly, steadily and press all the way down.");
				this.setSwipeError(true);
				break;
			case 4115: 
				message = new String("Merchant ID and Encrypted Data requirement mismatch");
				this.setSwipeError(true);
				break;
			case 4116: 
				message = new String("Mercury Encryption Service Unavailable");
				this.setSwipeError(true);
				break;
			case 9999: 
				message = new String("Invalid Merchant Credentials");
				this.setSwipeError(true);
				break;
			default: 
				message = "Transaction Response: Error. Mercury Server Error  Code: " + errorCode;
				break;
		}
		return message;
	}

	/**
	 * Turns a DataCapNetEpay return code into text, and the caller appends the code itself. Only
	 * 3069 and 3070 set the swipe flag, and any unlisted code gives "Server Error".
	 */
	private String checkErrorCodes(int errorCode) {
		String message;
		switch (errorCode) {
			case 9999: message = new String("Unknown Error"); break;
			case 1003: message = new String("Invalid Command Format"); break;
			case 1001: message = new String("General Failure"); break;
			case 1004: message = new String("Insufficient Fields"); break;
			case 1006: message = new String("Global API Not Initialized"); break;
			case 1007: message = new String("Timeout on Response"); break;
			case 1011: message = new String("Empty Command String"); break;
			case 2000: message = new String("Password Verified"); break;
			case 2001: message = new String("Queue Full"); break;
			case 2002: message = new String("Password Failed \u2013 Disconnecting"); break;
			case 2003: message = new String("System Going Offline"); break;
			case 2004: message = new String("Disconnecting Socket"); break;
			case 2006: message = new String("Refused \u2018Max Connections\u2019"); break;
			case 2008: message = new String("Duplicate Serial Number Detected"); break;
			case 2009: message = new String("Password Failed (Client / Server)"); break;
			case 2010: message = new String("Password failed (Challenge / Response)"); break;
			case 2011: message = new String("Internal Server Error \u2013 Call Provider"); break;
			case 3002: message = new String("In Process with server"); break;
			case 3003: message = new String("Socket Error sending request."); break;
			case 3004: message = new String("Socket already open or in use"); break;
			case 3005: message = new String("Socket Creation Failed"); break;
			case 3006: message = new String("Socket Connection Failed"); break;
			case 3007: message = new String("Connection Lost"); break;
			case 3008: message = new String("TCP/IP Failed to Initialize"); break;
			case 3009: message = new String("Control failed to find branded serial (password lookup failed)"); break;
			case 3010: message = new String("Time Out waiting for server response"); break;
			case 3011: message = new String("Connect Cancelled"); break;
			case 3012: message = new String("128 bit CryptoAPI failed"); break;
			case 3014: message = new String("Threaded Auth Started Expect Response Event"); break;
			case 3017: message = new String("Failed to start Event Thread."); break;
			case 3050: message = new String("XML Parse Error"); break;
			case 3051: message = new String("All Connections Failed"); break;
			case 3052: message = new String("Server Login Failed"); break;
			case 3053: message = new String("Initialize Failed"); break;
			case 3069: message = new String("Unable to read swipe"); this.setSwipeError(true); break;
			case 3070: message = new String("TimeOut Waiting for Swipe"); this.setSwipeError(true); break;
			case 4001: message = new String("Global Response Length Error (Too Short)"); break;
			case 4002: message = new String("Unable to Parse Response from Global (Indistinguishable)"); break;
			case 4003: message = new String("Global String Error"); break;
			case 4004: message = new String("Weak Encryption Request Not Supported"); break;
			case 4005: message = new String("Clear Text Request Not Supported"); break;
			case 4010: message = new String("Unrecognized Request Format"); break;
			case 4011: message = new String("Error Occurred While Decrypting Request"); break;
			case 4017: message = new String("Invalid Check Digit"); break;
			case 4018: message = new String("Merchant ID Missing"); break;
			case 4019: message = new String("TStream Type Missing"); break;
			case 4020: message = new String("Could Not Encrypt Response- Call Provider"); break;
			case 100201: message = new String("Invalid Transaction Type"); break;
			case 100202: message = new String("Invalid Operator ID"); break;
			case 100203: message = new String("Invalid Memo"); break;
			case 100204: message = new String("Invalid Account Number"); break;
			case 100205: message = new String("Invalid Expiration Date"); break;
			case 100206: message = new String("Invalid Authorization Code"); break;
			case 100207: message = new String("Invalid Reference Number"); break;
			case 100208: message = new String("Invalid Authorization Amount"); break;
			case 100209: message = new String("Invalid Cash Back Amount"); break;
			case 100210: message = new String("Invalid Gratuity Amount"); break;
			case 100211: message = new String("Invalid Purchase Amount"); break;
			case 100212: message = new String("Invalid Magnetic Stripe Data"); break;
			case 100213: message = new String("Invalid PIN Block Data"); break;
			case 100214: message = new String("Invalid Derived Key Data"); break;
			case 100215: message = new String("Invalid State Code"); break;
			case 100216: message = new String("Invalid Date of Birth"); break;
			case 100217: message = new String("Invalid Check Type"); break;
			case 100218: message = new String("Invalid Routing Number"); break;
			case 100219: message = new String("Invalid TranCode"); break;
			case 100220: message = new String("Invalid Merchant ID"); break;
			case 100221: message = new String("Invalid TStream Type"); break;
			case 100222: message = new String("Invalid Batch Number"); break;
			case 100223: message = new String("Invalid Batch Item Count"); break;
			case 100224: message = new String("Invalid MICR Input Type"); break;
			case 100225: message = new String("Invalid Driver\u2019s License"); break;
			case 100226: message = new String("Invalid Sequence Number"); break;
			case 100227: message = new String("Invalid Pass Data"); break;
			case 100228: message = new String("Invalid Card Type"); break;
			default: message = new String("Server Error");
		}
		return message;
	}

	/**
	 * Does nothing unless the raw reply contains "<TranResponse>" and an RStream root was parsed.
	 * Once both hold, a TranResponse element that cannot be found throws instead.
	 */
	private void processTranResponse(Element docEle) throws Exception { 
		if (this.getMagReaderResponse().contains("<TranResponse>") && docEle != null) {
			NodeList tranResponseNodes = docEle.getElementsByTagName("TranResponse");
			if (tranResponseNodes != null && tranResponseNodes.getLength() > 0) {
				Element tranResponse = (Element)tranResponseNodes.item(0);
				// Absent tags give null, so the matching payment fields are set to null; the
				// account number is always stored masked, and a missing CardType makes
				// parsePaymentType throw.
				this.getPaymentToProcess().setCardNumber(this.ensureCardMasking(this.getTextValue(tranResponse, "AcctNo")));
				this.getPaymentToProcess().setExpiryDate(this.getTextValue(tranResponse, "ExpDate"));
				this.getPaymentToProcess().setAuthNumber(this.getTextValue(tranResponse, "AuthCode"));
				this.getPaymentToProcess().setReference1(this.getTextValue(tranResponse, "RefNo"));
				this.getPaymentToProcess().setPaymentType(this.parsePaymentType(this.getTextValue(tranResponse, "CardType")));
				this.getPaymentToProcess().setBankReference(this.getTextValue(tranResponse, "AcqRefData"));
				this.getPaymentToProcess().setProcessData(this.getTextValue(tranResponse, "ProcessData"));
				// The saved RecordNo becomes the token that doVoidTransactionXMLString later sends
				// back.
				this.getPaymentToProcess().setToken(this.getTextValue(tranResponse, "RecordNo"));
				this.processAmount(tranResponse);
			}
			else {
				throw new Exception("Unable to parse result XML: missing <TranResponse> node.");
			}
		}
	}

	@SuppressWarnings("unused")
	private void processAmount(Element tranResponse) throws Exception {
		NodeList amountNodes = tranResponse.getElementsByTagName("Amount");
		if (amountNodes != null && amountNodes.getLength() > 0) {
			Element amount = (Element)amountNodes.item(0);
			this.getPaymentToProcess().setAmount(new WMoney(getTextValue(tranResponse, "Authorize")));
		}
		else {
			throw new Exception("Unable to parse result XML: missing <Amount> node.");
		}
	}
	public String getTerminalId() { return _terminalId; }
	public void setTerminalId(String terminalId) { _terminalId = terminalId; }
	public String getComPort() { return _comPort; }
	public void setComPort(String comPort) { _comPort = comPort; }
	public String getIPAddress() { return _ipAddress; }
	public void setIPAddress(String ipAddress) { _ipAddress = ipAddress; }
	public String getOperatorIdOne() { return _operatorIdOne; }
	public void setOperatorIdOne(String operatorIdOne) { _operatorIdOne = operatorIdOne; }
	public String getPartialAuth() { return _partialAuth; }
	public void setPartialAuth(String partialAuth) { _partialAuth = partialAuth; }
	public String getUserTraceData() { return _userTraceData; }
	public void setUserTraceData(String userTraceData) { _userTraceData = userTraceData; }
	public Payment getPaymentToProcess() { return _paymentToProcess; }
	public void setPaymentToProcess(Payment paymentToProcess) { _paymentToProcess = paymentToProcess; }
	public String getSecureDevice() { return _secureDevice; }
	public void setSecureDevice(String secureDevice) { _secureDevice = secureDevice; }
	public String getMerchId() { return _merchId; }
	public void setMerchId(String merchId) { _merchId = merchId; }
	public PaymentProcessingTranCode getTranCode() { return _tranCode; }
	public void setTranCode(PaymentProcessingTranCode tranCode) { _tranCode = tranCode; }
	public String getTranType() { return _tranType; }
	public void setTranType(String tranType) { _tranType = tranType; }
	public String getMagReaderResponse() { return _magReaderResponse; }
	public void setMagReaderResponse(String magReaderResponse) { _magReaderResponse = magReaderResponse; }
	/**
	 * Appends to the current text; if nothing was set first, Java string concatenation starts the
	 * text with "null".
	 */
	public void appendToMagReaderResponse(String appendString) { _magReaderResponse += appendString; }
	public boolean isInitialized() { return _initialized; }
	public void setInitialized(boolean initialized) { _initialized = initialized; }
	public String getErrorMessage() { return _errorMessage; }
	public void setErrorMessage(String errorMessage) { _errorMessage = errorMessage; }
	public boolean isTransactionSuccessful() { return _transactionSuccessful; }
	public void setTransactionSuccessful(boolean transactionSuccessful) { _transactionSuccessful = transactionSuccessful; }
	public boolean isSwipeError() { return _swipeError; }
	public void setSwipeError(boolean swipeError) { _swipeError = swipeError; }
	public boolean isFirstVoidAttempt() { return _firstVoidAttempt; }
	public void setFirstVoidAttempt(boolean firstVoidAttempt) { _firstVoidAttempt = firstVoidAttempt; }
	public PaymentProcessors getPaymentProcessor() { return _processor; }
	public void setPaymentProcessor(PaymentProcessors processor) { _processor = processor; }
	public int getTimeOutInSeconds() { return _timeOutInSeconds; }
	/**
	 * Zero or negative values fall back to DEFAULT_TIMEOUT_IN_SECONDS, so 0 and -5 both give 10,
	 * while 30 stays 30.
	 */
	public void setTimeOutInSeconds(int timeOutInSeconds) {
		if (timeOutInSeconds <= 0) {
			_timeOutInSeconds = DEFAULT_TIMEOUT_IN_SECONDS;
		}
		else {
			_timeOutInSeconds = timeOutInSeconds;
		}
	}
}
