package com.seltedex.business;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.lanronia.javaandroid.TJSONObject;
import com.seltedex.data.PaymentProvider;
import com.seltedex.enums.PaymentProcessingResult;
import com.seltedex.enums.PaymentType;
import com.seltedex.enums.PaymentVoidStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Payment row held in memory. Setters flag the record as updated so save() can choose between
 * insert, update and delete.
 */
public class Payment implements DataClassInterface {

	//private member data
	//unchanging data
	private GUID _paymentId  = new GUID();
	private GUID _invoiceId = new GUID();
	
	private WMoney _amount = new WMoney();//amount of this payment
	private PaymentType _paymentType = PaymentType.Unknown;//actual payment type, such as Check, Card, Cash, etc.
	private long _authDate;//date the payment was approved
	private String _authNumber;//authorization number for the payment (such as a check number)
	private String _bankReference;//bank reference
	private String _reference1;//any arbitrary reference the user entered when taking the payment
	private String _invoiceNumber;//the invoice number
	private String _token;//token used to process the payment
	private PaymentProcessingResult _result = PaymentProcessingResult.NotApplicable;
	private String _message;//the message associated with the authorization
	/**
	 * Held as the raw flag string and "N" until set. setVoided(String) stores whatever it is
	 * given, while the enum setter converts through PaymentVoidStatus first.
	 */
	private String _voided = "N";
	private String _cardNumber;
	private String _expiryDate;
	private String _processData;
	
	private RecordState _recordState = new RecordState();

	
	private static final String DEBUG_TAG = "com.seltedex.business.Payment";
	
	//default constructor
	public Payment(){}

	//methods
	public void loadFromCursor(Cursor cursor) {
		// Reads only the row the cursor already points at, so the caller positions it. Fields are
		// assigned directly rather than through setters, so loading leaves the state EXISTS
		// without the updated flag.
		try
		{
		    if (cursor != null) {
		    	//make sure we have a row that we can use
		    	if (cursor.getCount() > 0)
		    	{
		    		_paymentId.setValueFromDB(cursor.getString( cursor.getColumnIndexOrThrow("_id")));
		    		// Amount is stored as an integer column and read with getLong.
		    		_amount.setAmount(cursor.getLong( cursor.getColumnIndexOrThrow("Amount")));
		    		_paymentType = PaymentType.fromString(cursor.getString( cursor.getColumnIndexOrThrow("PaymentType")));
		    		_invoiceId.setValueFromDB(cursor.getString( cursor.getColumnIndexOrThrow("InvoiceId")));
		    		_authNumber = cursor.getString( cursor.getColumnIndexOrThrow("AuthNumber"));
		    		_authDate = cursor.getLong( cursor.getColumnIndexOrThrow("AuthDate"));
		    		_bankReference = cursor.getString( cursor.getColumnIndexOrThrow("BankRef"));
		    		_reference1 = cursor.getString( cursor.getColumnIndexOrThrow("Reference1"));
		    		// The invoice number lives in the Reference2 column, and getValues writes it
		    		// back to the same column.
		    		_invoiceNumber = cursor.getString( cursor.getColumnIndexOrThrow("Reference2"));
		    		_token = cursor.getString( cursor.getColumnIndexOrThrow("Token"));
		    		_result = PaymentProcessingResult.fromString(cursor.getString( cursor.getColumnIndexOrThrow("Result")));
		    		_message = cursor.getString( cursor.getColumnIndexOrThrow("Message"));
		    		_voided = cursor.getString( cursor.getColumnIndexOrThrow("Voided"));
		    		_cardNumber = cursor.getString( cursor.getColumnIndexOrThrow("CardNumber"));
		    		_expiryDate = cursor.getString( cursor.getColumnIndexOrThrow("ExpiryDate"));
		    		_processData = cursor.getString( cursor.getColumnIndexOrThrow("ProcessData"));
		    		_recordState.setExists();
		    	}
			}
		}	
		catch (Exception e)
		{
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load payment. " + e.getMessage(), e);
			// The original exception is logged with its stack trace. The rethrown SQLException
			// carries only its message.
			throw(new SQLException("Unable to load payment: " + e.getMessage()));
		}
	}

	public void save(Context context) {

		try
		{
			// Branches are checked in this order, so an existing record flagged both updated and
			// deleted takes the update branch. After a write the state is reset to EXISTS, which
			// drops the updated flag, so a second save with no changes does nothing.
			if (_recordState.recordExists() && _recordState.recordUpdated())
			{
				//update existing payment
				ContentValues values = getValues();
				context.getContentResolver().update(Uri.parse(PaymentProvider.CONTENT_BY_PAYMENTID + "/" + _paymentId.getDBValue()), values, null, null);
				_recordState.setExists();
			}
			else if (_recordState.recordIsNew())
			{
				//set a payment guid
				_paymentId = GUID.getRandomGUID();
				
				// Values are taken after the random id is assigned, so the inserted row uses that
				// id. Any id set through setPaymentId before the first save is replaced.
				ContentValues values = getValues();
				context.getContentResolver().insert(PaymentProvider.CONTENT_ALL_RECORDS, values);
				_recordState.setExists();
			}
			else if (_recordState.recordDelete() && _recordState.recordExists())
			{
				//delete existing payment
				context.getContentResolver().delete(Uri.parse(PaymentProvider.CONTENT_BY_PAYMENTID + "/" + _paymentId.getDBValue()), null, null);
			}
		}

		catch (Exception e)
		{
			Log.e(DEBUG_TAG + ".save", "Unable to save payment. " + e.getMessage(), e);
			throw(new SQLException("Unable to save payment: " + e.getMessage()));
		}
		
		
	}
	
	public void save(ArrayList<ContentProviderOperation> batch)
	{
		// This only queues operations, and nothing is written until the caller applies the batch.
		// The state becomes EXISTS when the operation is queued, not when it is applied. This
		// overload has no delete branch.
		try
		{
			if (_recordState.recordExists() && _recordState.recordUpdated())
			{
				//update existing payment
				ContentValues values = getValues();
				batch.add(ContentProviderOperation.newUpdate(Uri.parse(PaymentProvider.CONTENT_BY_PAYMENTID + "/" + _paymentId.getDBValue())).withValues(values).build());
				_recordState.setExists();
			}
			else if (_recordState.recordIsNew())
			{
				//set a payment guid
				_paymentId = GUID.getRandomGUID();
				
				ContentValues values = getValues();
				batch.add(ContentProviderOperation.newInsert(PaymentProvider.CONTENT_ALL_RECORDS).withValues(values).build());
				_recordState.setExists();
			}
		}

		catch (Exception e)
		{
			Log.e(DEBUG_TAG + ".save", "Unable to save payment. " + e.getMessage(), e);
			throw(new SQLException("Unable to save payment: " + e.getMessage()));
		}
	}
	
	/**
	 * Column names must match those read in loadFromCursor.
	 */
	private ContentValues getValues() {
		
		ContentValues values = new ContentValues();
		values.put("_id", _paymentId.getDBValue());
		values.put("Amount", _amount.getAmount());
		values.put("PaymentType", PaymentType.toString(_paymentType));
		values.put("InvoiceId", _invoiceId.getDBValue());
		values.put("AuthNumber", _authNumber);
		values.put("AuthDate", _authDate);
		values.put("BankRef", _bankReference);
		values.put("Reference1", _reference1);
		values.put("Reference2", _invoiceNumber);
		values.put("Token", _token);
		values.put("Result", PaymentProcessingResult.toString(_result));
		values.put("Message", _message);
		values.put("Voided", _voided);
		values.put("CardNumber", _cardNumber);
		values.put("ExpiryDate", _expiryDate);
		values.put("ProcessData", _processData);
		return values;

	}

	/*
	 * Produces a cloned object of this payment object.  Useful when needing to produce a copy, but not a shared reference
	 */
	@Override
	public Payment clone()
	{
		// The copy keeps its own NEW record state and does not get this payment's id, so saving it
		// inserts a separate row under a fresh random id. Fields are copied through the getters,
		// so a null auth number, reference, message, card number, expiry or process data becomes
		// an empty string in the copy.
		Payment cloneMe = new Payment();
		
		cloneMe.setAmount(new WMoney(getAmount()));
		cloneMe.setAuthDate(getAuthDate());
		cloneMe.setAuthNumber(getAuthNumber());
		cloneMe.setBankReference(getBankReference());
		cloneMe.setCardNumber(getCardNumber());
		cloneMe.setExpiryDate(getExpiryDate());
		cloneMe.setInvoiceId(getInvoiceId().clone());
		cloneMe.setInvoiceNumber(getInvoiceNumber());
		cloneMe.setMessage(getMessage());
		cloneMe.setPaymentType(getPaymentType());
		cloneMe.setReference1(getReference1());
		cloneMe.setToken(getToken());
		cloneMe.setVoided(getVoidedEnum());
		cloneMe.setProcessData(getProcessData());
		
		return cloneMe;
		
	}

	//getters/setters
	public GUID getPaymentId() {
		return _paymentId;
	}

	/**
	 * Does not mark the record updated.
	 */
	public void setPaymentId(GUID paymentId) {
		this._paymentId = paymentId;
	}

	/**
	 * Returns the held WMoney itself. Changing it through this reference does not set the updated
	 * flag.
	 */
	public WMoney getAmount() {
		return _amount;
	}

	public void setAmount(WMoney amount) {
		this._amount = amount;
		_recordState.setUpdated();
	}

	public PaymentType getPaymentType() {
		return _paymentType;
	}

	public void setPaymentType(PaymentType paymentType) {
		this._paymentType = paymentType;
		_recordState.setUpdated();
	}

	public GUID getInvoiceId() {
		return _invoiceId;
	}

	public void setInvoiceId(GUID invoiceId) {
		this._invoiceId = invoiceId;
		_recordState.setUpdated();
	}

	public String getAuthNumber() {
		// Null comes back as an empty string. The bank reference, invoice number and token getters
		// have no such guard.
		return _authNumber == null ? "" : _authNumber;
	}

	public void setAuthNumber(String authNumber) {
		this._authNumber = authNumber;
		_recordState.setUpdated();
	}

	public long getAuthDate() {
		return _authDate;
	}

	public void setAuthDate(long authDate) {
		this._authDate = authDate;
		_recordState.setUpdated();
	}

	public String getBankReference() {
		return _bankReference;
	}

	public void setBankReference(String bankReference) {
		this._bankReference = bankReference;
		_recordState.setUpdated();
	}

	public String getReference1() {
		return _reference1 == null ? "" : _reference1;
	}

	public void setReference1(String reference1) {
		this._reference1 = reference1;
		_recordState.setUpdated();
	}

	public String getInvoiceNumber() {
		return _invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this._invoiceNumber = invoiceNumber;
		_recordState.setUpdated();
	}

	public String getToken() {
		return _token;
	}

	public void setToken(String token) {
		this._token = token;
		_recordState.setUpdated();
	}

	public PaymentProcessingResult getPaymentProcessingResult() {
		return _result;
	}

	public void setPaymentProcessingResult(PaymentProcessingResult result) {
		this._result = result;
		_recordState.setUpdated();
	}

	public String getMessage() {
		return _message == null ? "" : _message;
	}

	public void setMessage(String message) {
		this._message = message;
		_recordState.setUpdated();
	}

	/**
	 * Creates a payment section block for the REST API call
	 */
	@SuppressLint("SimpleDateFormat")
	public TJSONObject exportJSON()
	{
		//instantiate json object
		TJSONObject paymentJSON = new TJSONObject();
		
		// --> convert millisecond datetime to date and time string formats
		String formatteddate = new SimpleDateFormat("yyyy-MM-dd").format(getAuthDate());
		// kk is the 1-24 hour field, so 00:30:15 is written as 24:30:15. Both strings use the
		// device's default time zone.
		String formattedtime = new SimpleDateFormat("kk:mm:ss").format(getAuthDate());
		
		if (isCreditCardPayment())
		{
			// Card payments also send the card number and expiry. Those getters never return null,
			// so toString() cannot fail here.
			paymentJSON.addPairs("Cash_CheckNo", getCardNumber().toString());
			paymentJSON.addPairs("Cash_CCExpire", getExpiryDate().toString());
			paymentJSON.addPairs("Cash_Amount", getAmount().toString());//amount
			paymentJSON.addPairs("Cash_Type", PaymentType.toString(_paymentType));//type of payment
			paymentJSON.addPairs("Cash_CCAuth", getAuthNumber());//authorization number or check number
			paymentJSON.addPairs("Cash_Time", formattedtime);//date and time of payment
			paymentJSON.addPairs("Cash_Date", formatteddate);
		}
		else
		{
			paymentJSON.addPairs("Cash_Amount", getAmount().toString());//amount
			// Change and Unknown payments are both exported with the Cash type.
			if (_paymentType==PaymentType.Change || _paymentType == PaymentType.Unknown)
			{
					paymentJSON.addPairs("Cash_Type", PaymentType.toString(PaymentType.Cash));//type of payment (must set to cash if it's a change payment)
			}
			else
			{
				paymentJSON.addPairs("Cash_Type", PaymentType.toString(_paymentType));
			}
		
			paymentJSON.addPairs("Cash_Time", formattedtime);//date and time of payment
			paymentJSON.addPairs("Cash_Date", formatteddate);
		}
		return paymentJSON;
	}

	/*
	 * method that returns whether a payment is a credit or debit card payment
	 */
	public boolean isCreditCardPayment()
	{
		boolean itsACC = false;
		
		// Debit card counts as a card payment here as well, so it takes the card branch of
		// exportJSON.
		if(_paymentType == PaymentType.AmericanExpress || _paymentType == PaymentType.Diners || _paymentType == PaymentType.DebitCard
				|| _paymentType == PaymentType.Diners || _paymentType == PaymentType.Discover || _paymentType == PaymentType.MasterCard 
				|| _paymentType == PaymentType.Visa || _paymentType == PaymentType.JCB)
		{
			//its a credit card
			itsACC = true;
		}
		
		return itsACC;
	}
	
	public RecordState getRecordState()
	{
		return _recordState;
	}


	/*
	 * Returns the contents of the _voided flag as an enum
	 */
	public PaymentVoidStatus getVoidedEnum() 
	{
		return PaymentVoidStatus.fromString(_voided);
	}
	

	/*
	 * Accepts the contents of the _voided flag as an enum then converts it back into a string before storing it
	 */
	public void setVoided(PaymentVoidStatus voided) 
	{
		//convert enum to string before storing for data persistance
		this._voided = PaymentVoidStatus.toString(voided);
		_recordState.setUpdated();
	}


	public void setVoided (String voided) 
	{
		this._voided = voided;
		_recordState.setUpdated();
	}

	public String getVoided() 
	{
		return _voided;
	}

	public void setCardNumber(String cardNumber) {
		_cardNumber = cardNumber;
		_recordState.setUpdated();
	}


	public String getCardNumber() {
		return  _cardNumber == null ? "" : _cardNumber;
	}


	public void setExpiryDate(String expiryDate) {
		_expiryDate = expiryDate;
		_recordState.setUpdated();
	}


	public String getExpiryDate() {
		return _expiryDate == null ? "" : _expiryDate;
	}
 
	public void setProcessData(String processData)
	{
		_processData = processData;
		_recordState.setUpdated();
	}
	
	public String getProcessData()
	{
		return _processData == null ? "" : _processData;
	}
	
	//method that removes all non-digits from the invoice number and returns the numeric value or empty string if there are no numbers to return
	public String getNumericOnlyInvoiceNumber()
	{
		String result = "";
		
		if (_invoiceNumber!=null && _invoiceNumber.length() > 0)
		{
			// For example, "INV-00123" gives "00123", with leading zeros kept. Null or empty input
			// gives an empty string.
			result = _invoiceNumber.replaceAll("[^0-9]", "");
		}
		
		return result;
		
	}
}
