/*
 * Holds one customer account row (names, address, two phone numbers, Y/N flags, money amounts and
 * price schedule) and moves it between a Cursor, the AccountProvider content URIs and a nested
 * JSON export. loadFromCursor fills the fields from the cursor's current row and marks the record
 * as existing, the setters mark it updated, and save then picks an update, insert or delete from
 * those RecordState flags. getValues and loadFromCursor use the same column names, so renaming a
 * column means changing both. Getters turn null strings into "" and "Y"/"N" strings into booleans,
 * and the JSON export is built only from those getters.
 */
package com.seltedex.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.seltedex.data.AccountProvider;
import com.seltedex.system5.JSONFunc;

public class Account implements DataClassInterface {
	private static final String DEBUG_TAG = "com.seltedex.business.Account";

	private GUID _accountId = new GUID();
	private String _firstName;
	private String _lastName;
	private String _address1;
	private String _address2;
	private String _city;
	private String _state;
	private String _country;
	private String _postalCode;
	/**
	 * Company phone lives in the PhoneNumber column and is exported as Phone_1; the contact's own
	 * phone is _phoneNumber below, in ContactPhoneNum.
	 */
	private String _companyPhone;
	private String _email;
	/**
	 * Stored as "Y"/"N" text; the setters write exactly those, but a loaded value is whatever the
	 * column held.
	 */
	private String _sendNewsletter;
	private String _sendWaiver;
	private String _businessName;
	private String _accountNumber;
	private String _phoneNumber; // Contact Phone Number
	/**
	 * Money is read from and written to long columns via setAmount/getAmount.
	 */
	private WMoney _accountBal = new WMoney();
	private WMoney _credLimit = new WMoney();
	/**
	 * 0 is shown as an empty string by getContactPriceSched.
	 */
	private int _contactPriceSched = 0;
	private String _warningComment;

	/**
	 * "Y" when save created the id on this device, "N" when the id was already set before the
	 * first insert.
	 */
	private String _generatedOnTablet;

	/**
	 * The flags in this object decide which branch save takes.
	 */
	private RecordState _recordState = new RecordState();

	public Account() {
		super();
	}

	@Override
	public void loadFromCursor(Cursor cursor) {
		try {
			if ((cursor != null)
					&& (cursor.getCount() > 0)) {

				_accountId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
				_firstName = cursor.getString(cursor.getColumnIndexOrThrow("FirstName"));
				_lastName = cursor.getString(cursor.getColumnIndexOrThrow("LastName"));
				_address1 = cursor.getString(cursor.getColumnIndexOrThrow("Address1"));
				_address2 = cursor.getString(cursor.getColumnIndexOrThrow("Address2"));
				_city = cursor.getString(cursor.getColumnIndexOrThrow("City"));
				_state = cursor.getString(cursor.getColumnIndexOrThrow("State"));
				_country = cursor.getString(cursor.getColumnIndexOrThrow("Country"));
				_postalCode = cursor.getString(cursor.getColumnIndexOrThrow("PostalCode"));
				_companyPhone = cursor.getString(cursor.getColumnIndexOrThrow("PhoneNumber"));
				_email = cursor.getString(cursor.getColumnIndexOrThrow("Email"));
				_sendNewsletter = cursor.getString(cursor.getColumnIndexOrThrow("SendNews"));
				_sendWaiver = cursor.getString(cursor.getColumnIndexOrThrow("SendWaiver"));
				_businessName = cursor.getString(cursor.getColumnIndexOrThrow("BusinessName"));
				_accountNumber = cursor.getString(cursor.getColumnIndexOrThrow("AccountNumber"));
				_phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("ContactPhoneNum"));
				_accountBal.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("AccountBalance")));
				_credLimit.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("CreditLimit")));
				setContactPriceSched(cursor.getInt(cursor.getColumnIndexOrThrow("PriceSchedule")));
				_warningComment = cursor.getString(cursor.getColumnIndexOrThrow("WarningComment"));

				_generatedOnTablet = cursor.getString(cursor.getColumnIndexOrThrow("GeneratedOnTablet"));

				// Reached only after every column was read, so a failed read never marks the
				// record as existing.
				_recordState.setExists();
			}
		} catch (Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load account. " + e.getMessage(), e);
			// Any failure, including a missing column from getColumnIndexOrThrow, surfaces as
			// SQLException carrying only the message text.
			throw new SQLException("Unable to load account: " + e.getMessage());
		}
	}

	/**
	 * Writes through the ContentResolver at once; the branches are tested in order: update, then
	 * insert, then delete.
	 */
	public void save(Context context) {
		try {
			ContentValues initialValues;

			// A record flagged for delete skips this branch even if it was also edited, so it can
			// fall through to the delete branch.
			if (_recordState.recordUpdated() && !_recordState.recordDelete()) {
				initialValues = getValues();
				context.getContentResolver().update(Uri.parse(AccountProvider.CONTENT_BY_ACCOUNTID + "/" + _accountId.getDBValue()), initialValues, null, null);

				_recordState.setExists();
			} else if (_recordState.recordIsNew()) {

				// An empty id on a new record means it was made here: a random GUID is assigned
				// and GeneratedOnTablet becomes "Y"; a preset id keeps its value and gets "N".
				if (_accountId.isEmpty()) {
					setGeneratedOnTablet(true);
					_accountId = GUID.getRandomGUID();
				} else {
					setGeneratedOnTablet(false);
				}

				initialValues = getValues();
				// The insert carries _id from getValues, so the row key is the GUID chosen above.
				context.getContentResolver().insert(AccountProvider.CONTENT_ALL_RECORDS, initialValues);

				_recordState.setExists();
			} else if (_recordState.recordDelete() && _recordState.recordExists()) {
				// Only a record that exists and is flagged for delete is removed; a never-saved
				// record marked for delete matches no branch.
				context.getContentResolver().delete(Uri.parse(AccountProvider.CONTENT_BY_ACCOUNTID + "/" + _accountId.getDBValue()), null, null);
			}
		} catch (Exception e) {
			Log.d(DEBUG_TAG + ".save", "Unable to save account. " + e.getMessage(), e);
			throw new SQLException("Unable to save account: " + e.getMessage());
		}
	}

	/**
	 * Keys must match the column names read in loadFromCursor, or a saved value would not load
	 * back.
	 */
	private ContentValues getValues() {
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();

		values.put("_id", _accountId.getDBValue());
		values.put("FirstName", _firstName);
		values.put("LastName", _lastName);
		values.put("Address1", _address1);
		values.put("Address2", _address2);
		values.put("City", _city);
		values.put("State", _state);
		values.put("Country", _country);
		values.put("PostalCode", _postalCode);
		values.put("PhoneNumber", _companyPhone);
		values.put("Email", _email);
		values.put("SendNews", _sendNewsletter);
		values.put("SendWaiver", _sendWaiver);
		values.put("BusinessName", _businessName);
		values.put("AccountNumber", _accountNumber);
		values.put("ContactPhoneNum", _phoneNumber);
		values.put("AccountBalance", Long.valueOf(_accountBal.getAmount()));
		values.put("CreditLimit", Long.valueOf(_credLimit.getAmount()));
		values.put("PriceSchedule", Integer.valueOf(_contactPriceSched));
		values.put("WarningComment", _warningComment);
		values.put("GeneratedOnTablet", _generatedOnTablet);

		return values;
	}

	public GUID getAccountId() {
		return _accountId;
	}

	/**
	 * Unlike the field setters, this does not call setUpdated, so changing only the id does not
	 * trigger an update on save.
	 */
	public void setAccountId(GUID accountId) {
		this._accountId = accountId;
	}

	public String getFirstName() {
		// Every string getter maps null to "", so callers and the JSON export never see null for
		// these fields.
		return _firstName == null ? "" : _firstName;
	}

	public void setFirstName(String firstName) {
		this._firstName = firstName;

		_recordState.setUpdated();
	}

	public String getLastName() {
		return _lastName == null ? "" : _lastName;
	}

	public void setLastName(String lastName) {
		this._lastName = lastName;

		_recordState.setUpdated();
	}

	public String getAddress1() {
		return _address1 == null ? "" : _address1;
	}

	public void setAddress1(String address1) {
		this._address1 = address1;

		_recordState.setUpdated();
	}

	public String getAddress2() {
		return _address2 == null ? "" : _address2;
	}

	public void setAddress2(String address2) {
		this._address2 = address2;

		_recordState.setUpdated();
	}

	public String getCity() {
		return _city == null ? "" : _city;
	}

	public void setCity(String city) {
		this._city = city;

		_recordState.setUpdated();
	}

	public String getState() {
		return _state == null ? "" : _state;
	}

	public void setState(String state) {
		this._state = state;

		_recordState.setUpdated();
	}

	public String getCountry() {
		return _country == null ? "" : _country;
	}

	public void setCountry(String country) {
		this._country = country;

		_recordState.setUpdated();
	}

	public String getPostalCode() {
		return _postalCode == null ? "" : _postalCode;
	}

	public void setPostalCode(String postalCode) {
		this._postalCode = postalCode;

		_recordState.setUpdated();
	}

	public String getPhoneNumber() {
		return _phoneNumber == null ? "" : _phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this._phoneNumber = phoneNumber;

		_recordState.setUpdated();
	}

	public String getEmail() {
		return _email == null ? "" : _email;
	}

	public void setEmail(String email) {
		this._email = email;

		_recordState.setUpdated();
	}

	/**
	 * Only "Y" in any case gives true; null and any other text give false.
	 */
	public boolean getSendNewsletter() {
		boolean send = false;

		if (_sendNewsletter == null) {
			send = false;
		} else if (_sendNewsletter.equalsIgnoreCase("Y")) {
			send = true;
		}

		return send;
	}

	public void setSendNewslatter(boolean send) {
		if (send) {
			this._sendNewsletter = "Y";
		} else {
			this._sendNewsletter = "N";
		}

		_recordState.setUpdated();
	}

	public boolean getSendWaiver() {
		boolean send = false;

		if (_sendWaiver != null && _sendWaiver.equalsIgnoreCase("Y")) {
			send = true;
		} else {
			send = false;
		}

		return send;
	}

	public void setSendWaiver(boolean send) {
		if (send) {
			this._sendWaiver = "Y";
		} else {
			this._sendWaiver = "N";
		}

		_recordState.setUpdated();
	}

	/**
	 * Each part is trimmed, joined by one space, then trimmed again: first "" and last "Smith"
	 * gives " Smith", returned as "Smith".
	 */
	public String getFullName() {
		StringBuilder custName = new StringBuilder();
		custName.append(getFirstName().trim());
		custName.append(" ");
		custName.append(getLastName().trim());

		return custName.toString().trim();
	}

	/**
	 * Only both names empty gives ""; first "Ann" with last "" gives ", Ann".
	 */
	public String getFullNameComma() {
		String s;

		if (getFirstName().length() == 0 && getLastName().length() == 0) {
			s = "";
		} else {
			StringBuilder custName = new StringBuilder();
			custName.append(getLastName().trim());
			custName.append(", ");
			custName.append(getFirstName().trim());
			s = custName.toString();
		}

		return s;
	}

	public TJSONObject exportJSON(boolean includeEmail) {
		return doExportJSON(includeEmail);
	}

	/**
	 * Defaults to including the account-level EMail pair.
	 */
	public TJSONObject exportJSON() {
		return doExportJSON(true);
	}

	/**
	 * Builds one account object with fixed keys, a merge command and a one-element Contact array
	 * holding the contact fields.
	 */
	private TJSONObject doExportJSON(boolean includeEmail) {
		TJSONObject accountData = new TJSONObject();
		TJSONObject contactJSON;
		TJSONArray contactsJSON;

		accountData.addPairs("AName", JSONFunc.sanitize(getBusinessName()));
		accountData.addPairs("Addr_1", JSONFunc.sanitize(getAddress1()));
		accountData.addPairs("Addr_2", JSONFunc.sanitize(getAddress2()));
		accountData.addPairs("City", JSONFunc.sanitize(getCity()));
		accountData.addPairs("State", JSONFunc.sanitize(getState()));
		accountData.addPairs("Country", JSONFunc.sanitize(getCountry()));
		accountData.addPairs("Postal", JSONFunc.sanitize(getPostalCode()));
		accountData.addPairs("Phone_1", JSONFunc.sanitize(getCompanyPhone()));

		// includeEmail governs only this account-level pair; the contact entry below always
		// carries EMail.
		if (includeEmail) {
			accountData.addPairs("EMail", JSONFunc.sanitize(getEmail()));
		}
		// The commands object asks for duplicates to be matched on AName and Phone_1.
		TJSONObject mergeCommand = new TJSONObject();
			accountData.addPairs("commands", mergeCommand);

			TJSONObject matchFields = new TJSONObject();
			mergeCommand.addPairs("matchduplicate", matchFields);

				TJSONArray fields = new TJSONArray();
				fields.add("AName");
				fields.add("Phone_1");
				matchFields.addPairs("matchfield", fields);

		// All eight tax bits are always exported as true, whatever the account holds.
		accountData.addPairs("TaxBit_1", true);
		accountData.addPairs("TaxBit_2", true);
		accountData.addPairs("TaxBit_3", true);
		accountData.addPairs("TaxBit_4", true);
		accountData.addPairs("TaxBit_5", true);
		accountData.addPairs("TaxBit_6", true);
		accountData.addPairs("TaxBit_7", true);
		accountData.addPairs("TaxBit_8", true);
		// Exports only "Y" or "N" in any case as stored, so "y" stays "y"; null or any other text
		// becomes "N".
		if (_sendNewsletter == null) {
			accountData.addPairs("SendNewsLetter", "N");
		} else if (_sendNewsletter.equalsIgnoreCase("Y") || _sendNewsletter.equalsIgnoreCase("N")) {
			accountData.addPairs("SendNewsLetter", _sendNewsletter);
		} else {
			accountData.addPairs("SendNewsLetter", "N");
		}

		accountData.addPairs("@ContextUnique", 1);

		contactsJSON = new TJSONArray();

		// The contact uses the same address getters as the account, but the contact phone
		// (ContactPhoneNum) instead of the company phone.
		contactJSON = new TJSONObject();
			contactJSON.addPairs("FirstName", JSONFunc.sanitize(getFirstName()));
			contactJSON.addPairs("LastName", JSONFunc.sanitize(getLastName()));
			contactJSON.addPairs("Address_1", JSONFunc.sanitize(getAddress1()));
			contactJSON.addPairs("Address_2", JSONFunc.sanitize(getAddress2()));
			contactJSON.addPairs("City", JSONFunc.sanitize(getCity()));
			contactJSON.addPairs("State", JSONFunc.sanitize(getState()));
			contactJSON.addPairs("Country", JSONFunc.sanitize(getCountry()));
			contactJSON.addPairs("Postal", JSONFunc.sanitize(getPostalCode()));
			contactJSON.addPairs("Phone", JSONFunc.sanitize(getPhoneNumber()));
			contactJSON.addPairs("EMail", JSONFunc.sanitize(getEmail()));
			contactJSON.addPairs("@contextunique", 1);
			accountData.addPairs("SearchContactContextUnique", 1);

			// Contact duplicates are matched on LastName, FirstName and Phone.
			TJSONObject mergeContactCommand = new TJSONObject();
				contactJSON.addPairs("commands", mergeContactCommand);

				TJSONObject matchContactFields = new TJSONObject();
				mergeContactCommand.addPairs("matchduplicate", matchContactFields);

					TJSONArray contactFields = new TJSONArray();
					contactFields.add("LastName");
					contactFields.add("FirstName");
					contactFields.add("Phone");
					matchContactFields.addPairs("matchfield", contactFields);


			// add sub-JSONObject to main JSON array
			contactsJSON.add(contactJSON);
			// Contact is always an array with exactly one entry.
			accountData.addPairs("Contact", contactsJSON);

		return accountData;
	}

	public RecordState getRecordState() {
		return _recordState;
	}

	/**
	 * Make sure the required information has been filled in for a new customer
	 */
	public boolean hasRequiredInfo() {
		// All eight fields must be non-empty; nulls count as empty through the getters, and
		// whitespace is not trimmed, so " " passes.
		boolean hasRequired = false;

		hasRequired = ((getFirstName().length() > 0) && (getLastName().length() > 0) && (getAddress1().length() > 0) && (getCity().length() > 0) && (getState().length() > 0)
				&& (getPostalCode().length() > 0) && (getCountry().length() > 0) && (getPhoneNumber().length() > 0));


		return hasRequired;
	}

	/**
	 * Check whether any of the required information differs from the current values
	 */
	public boolean hasRequiredInfoChanged(String firstName, String lastName, String addr1, String city, String state, String zip, String country, String phone) {
		boolean hasChanged = false;

		// Each argument is compared with equals on itself, so none may be null; passing "" for a
		// field that is null counts as unchanged, since the getters return "".
		hasChanged = (!firstName.equals(getFirstName()) || (!lastName.equals(getLastName())) || (!addr1.equals(getAddress1())) || (!city.equals(getCity())) || (!state.equals(getState())) || (!zip
				.equals(getPostalCode())) || (!country.equals(getCountry()) || (!phone.equals(getPhoneNumber()))));

		return hasChanged;
	}

	public String getBusinessName() {
		return _businessName == null ? "" : _businessName;
	}

	public void setBusinessName(String businessName) {
		this._businessName = businessName;

		_recordState.setUpdated();
	}

	public String getAccountNumber() {
		return _accountNumber == null ? "" : _accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this._accountNumber = accountNumber;

		_recordState.setUpdated();
	}

	public String getCompanyPhone() {
		return _companyPhone == null ? "" : _companyPhone;
	}

	public void setCompanyPhone(String companyPhone) {
		this._companyPhone = companyPhone;

		_recordState.setUpdated();
	}

	public String getCredLimit() {
		// Returns "" only when a null WMoney was set; otherwise the amount formatted with a dollar
		// sign.
		return _credLimit == null ? "" : _credLimit.toStringDollarSign();
	}

	public void setCredLimit(WMoney credLimit) {
		this._credLimit = credLimit;

		_recordState.setUpdated();
	}

	public String getAccountBal() {
		return _accountBal == null ? "" : _accountBal.toStringDollarSign();
	}

	public void setAccountBal(WMoney accountBal) {
		this._accountBal = accountBal;

		_recordState.setUpdated();
	}

	public String getContactPriceSched() {
		// 0 gives "", any other value its decimal text, e.g. 3 gives "3".
		return _contactPriceSched == 0 ? "" : Integer.toString(_contactPriceSched);
	}

	/**
	 * Raw value, with 0 kept as 0.
	 */
	public int getContactPriceSchedAsInt() {
		return _contactPriceSched;
	}

	public void setContactPriceSched(int contactPriceSched) {
		this._contactPriceSched = contactPriceSched;

		_recordState.setUpdated();
	}

	public String getWarningComment() {
		return _warningComment == null ? "" : _warningComment;
	}

	public void setWarningComment(String warningComment) {
		this._warningComment = warningComment;

		_recordState.setUpdated();
	}


	/**
	 * Stores the text as given, with no check that it is "Y" or "N".
	 */
	public void setGeneratedOnTablet(String generatedOnTablet) {
		this._generatedOnTablet = generatedOnTablet;

		_recordState.setUpdated();
	}

	public void setGeneratedOnTablet(boolean generatedOnTablet) {
		if (generatedOnTablet) {
			this._generatedOnTablet = "Y";
		} else {
			this._generatedOnTablet = "N";
		}

		_recordState.setUpdated();
	}

	public boolean getGeneratedOnTabletBoolean() {
		// Needs a non-null value; it is set by loadFromCursor or by save on insert.
		return (_generatedOnTablet.equalsIgnoreCase("Y"));
	}

	/**
	 * Raw stored text, which may be null before a load or an insert.
	 */
	public String getGeneratedOnTablet() {
		return _generatedOnTablet;
	}


}
