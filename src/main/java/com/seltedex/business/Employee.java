/*
 * Holds one employee row and moves it between a database cursor, a set of ContentValues and the
 * employee content provider. loadFromCursor fills the fields and marks the RecordState as
 * existing. Every setter except setEmployeeId marks the state updated, and save uses that state to
 * choose between an update by employee id and an insert. The check-in and check-out helpers first
 * save a CheckInOut record, then store or replace its id here and save the employee.
 * compareToEncryptedPinNumber checks an entered PIN against the stored value with an HMAC digest.
 */
package com.seltedex.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.AppPreferences;
import com.seltedex.data.EmployeeProvider;
import com.seltedex.enums.CheckInOutFlag;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Employee implements DataClassInterface
{
	private static final String DEBUG_TAG = "com.seltedex.business.Employee";
	
	/**
	 * Primary key, written as the "_id" column and appended to the update URI; replacing it
	 * through setEmployeeId does not mark the record updated.
	 */
	private GUID _employeeId = new GUID();
	private GUID _userId = new GUID();
	private String _userName;
	private String _employeeNumber;
	/**
	 * Holds the value that compareToEncryptedPinNumber matches against the digest of a PIN entered
	 * by the user.
	 */
	private String _pinNumber;
	/**
	 * Check-in and check-out times are epoch milliseconds, because they are turned into
	 * java.util.Date for display and compared with each other by isCheckedIn.
	 */
	private long _lastCheckIn;
	private long _lastCheckOut;
	/**
	 * Id of the CheckInOut row that is still open; check-out replaces it with a freshly
	 * constructed GUID.
	 */
	private GUID _activeCheckInOutRecord;
	private String _adminUserFlag;
	/**
	 * Token and flags are joined, flags first, to form the HMAC key used for PIN checks.
	 */
	private String _md5Token;
	private String _md5Flags;
	private String _isSalesPerson;
	
	/**
	 * Decides in save whether the row is updated, inserted or left alone.
	 */
	private RecordState _recordState;

	public Employee()
	{
		_activeCheckInOutRecord = new GUID();
		_recordState = new RecordState();
		
	} //constructor
	
	/**
	 * Supplies the token and flags needed for PIN checks before any row is loaded.
	 */
	public Employee(String system5Token, String system5Serial)
	{
		_md5Token = system5Token;
		_md5Flags = system5Serial;
		_activeCheckInOutRecord = new GUID();
		_recordState = new RecordState();
	}

	@Override
	public void loadFromCursor(Cursor cursor)
	{

		// Reads only the row the cursor is already on, so callers must position it first; a null
		// or empty cursor leaves every field and the record state unchanged.
		try
		{
			/*Check the cursor before assigning it */
			if (cursor != null && cursor.getCount() > 0)
			{
				_employeeId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
				_userId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("UserId")));
				_userName = cursor.getString(cursor.getColumnIndexOrThrow("UserName"));
				_employeeNumber = cursor.getString(cursor.getColumnIndexOrThrow("EmployeeNumber"));
				_pinNumber = cursor.getString(cursor.getColumnIndexOrThrow("PinNumber"));
				_lastCheckIn = cursor.getLong(cursor.getColumnIndexOrThrow("LastCheckIn"));
				_lastCheckOut = cursor.getLong(cursor.getColumnIndexOrThrow("LastCheckOut"));
				_activeCheckInOutRecord.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("CheckInOutId")));
				_adminUserFlag = cursor.getString(cursor.getColumnIndexOrThrow("AdminUserFlag"));
				_isSalesPerson = cursor.getString(cursor.getColumnIndexOrThrow("IsSalesPersonFlag"));
				_md5Token = cursor.getString(cursor.getColumnIndexOrThrow("Token"));
				_md5Flags = cursor.getString(cursor.getColumnIndexOrThrow("UserFlags"));

				_recordState.setExists();
				
			} //if
			
		} catch (Exception e) {
			
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load employee. " + e.getMessage(), e);
			// Any failure, such as a missing column from getColumnIndexOrThrow, is logged and
			// rethrown as SQLException carrying only the message.
			throw new SQLException("Unable to load employee: " + e.getMessage());
		} //try

	} //loadFromCursor

	/*Employee Details must already have been loaded before saving. */
	public void save(Context context)
	{
		// The update branch is tested first, so a state that reports updated and not deleted is
		// updated even if it also reports new; a state matching neither branch saves nothing.
		try
		{
			/*Make sure the employee exists and is updated only if it hasn't been deleted. */
			if (_recordState.recordUpdated() && !_recordState.recordDelete())
			{
				ContentValues values = getValues();
				// Targets a single row by appending the employee id to the provider URI; no
				// selection arguments are passed.
				context.getContentResolver().update(
						Uri.parse(EmployeeProvider.CONTENT_BY_EMPLOYEEID + "/" + this._employeeId.getDBValue()), values, null, null);
				_recordState.setExists();
			}
			/*Insert the record if it is new. */
			else if (_recordState.recordIsNew())
			{
				/*Create a new UID if one has not already been set. */
				if (this._userId.isEmpty())
				{
					// Only the user id is generated here; the employee id is inserted as it
					// already stands.
					this._userId = GUID.getRandomGUID();
				} //if

				ContentValues values = getValues();

				context.getContentResolver().insert(EmployeeProvider.CONTENT_ALL_RECORDS, values);
				_recordState.setExists();
					
			} //if
			
		} catch (Exception e) {
			
			Log.e(DEBUG_TAG + ".save", "Unable to save employee. " + e.getMessage(), e);
			throw new SQLException("Unable to save employee: " + e.getMessage());
		} //try

	} //save

	public void saveWithCheckInRecord(Context context)
	{
		try {
			// Starts an open record: CheckedIn flag, the current last check-in time, and 0 as the
			// check-out date.
			CheckInOut checkInOutRecord = 
					new CheckInOut(this._employeeId,
							CheckInOutFlag.CheckedIn,
							this._lastCheckIn,
							0L);

			// The CheckInOut row is saved first so that its id exists before it is stored on the
			// employee; if it fails, the employee is not saved.
			checkInOutRecord.save(context);
			this.setActiveCheckInOutId(checkInOutRecord.getCheckInOutId());
			this.save(context);
		} catch (Exception e) {
			Log.e(DEBUG_TAG + ".saveWithCheckInRecord", "Unable to save employee with CheckIn record. " + e.getMessage(), e);
			throw new SQLException("Unable to save checkin record: " + e.getMessage());
		} //try

	} //saveWithCheckInRecord

	public void saveWithCheckOutRecord(Context context, CheckInOut activeCheckInOutRecord)
	{
		try {
			// Uses _lastCheckOut, so setLastCheckOut must be called before this method or the old
			// time is written.
			activeCheckInOutRecord.setCheckInOutFlag(CheckInOutFlag.CheckedOut);
			activeCheckInOutRecord.setCheckOutDate(this._lastCheckOut);
			activeCheckInOutRecord.save(context);
			// Clears the link to the now closed record; this marks the employee updated so the
			// following save writes it.
			this.setActiveCheckInOutId(new GUID());
			this.save(context);
		} catch (Exception e) {
			Log.e(DEBUG_TAG + ".saveWithCheckOutRecord", "Unable to save employee with CheckOut record. " + e.getMessage(), e);
			throw new SQLException("Unable to save CheckOut record: " + e.getMessage());
		} //try

	} //saveWithCheckOutRecord

	/**
	 * Column names match those read in loadFromCursor, so a loaded employee saves back to the same
	 * columns.
	 */
	private ContentValues getValues()
	{
		ContentValues values = new ContentValues();
		values.put("_id", this._employeeId.getDBValue());
		values.put("UserId", this._userId.getDBValue());
		values.put("UserName", this._userName);
		values.put("EmployeeNumber", this._employeeNumber);
		values.put("PinNumber", this._pinNumber);
		values.put("LastCheckIn", this._lastCheckIn);
		values.put("LastCheckOut", this._lastCheckOut);
		values.put("CheckInOutId", this._activeCheckInOutRecord.getDBValue());
		values.put("AdminUserFlag", this._adminUserFlag);
		values.put("Token", this._md5Token);
		values.put("UserFlags", this._md5Flags);
		values.put("IsSalesPersonFlag", this._isSalesPerson);

		return values;
	} //getValues

	public GUID getEmployeeId()
	{
		return _employeeId;
	} //getEmployeeId

	public void setEmployeeId(GUID employeeId)
	{
		this._employeeId = employeeId;
	} //setEmployeeId

	public GUID getUserId()
	{
		return _userId;
	} //getUserId

	public void setUserId(GUID userId)
	{
		this._userId = userId;
		_recordState.setUpdated();
	} //setUserId

	public String getUserName()
	{
		return _userName;
	} //getUserName

	public void setUserName(String userName)
	{
		this._userName = userName;
		_recordState.setUpdated();
	} //setUserName

	public String getEmployeeNumber()
	{
		return _employeeNumber;
	} //getEmployeeNumber

	public void setEmployeeNumber(String employeeNumber)
	{
		this._employeeNumber = employeeNumber;
		_recordState.setUpdated();
	} //setEmployeeNumber

	public void setPinNumber(String pinNumber)
	{
		this._pinNumber = pinNumber;
		_recordState.setUpdated();
	} //setPinNumber

	public long getLastCheckIn()
	{
		return _lastCheckIn;
	} //getLastCheckIn

	public void setLastCheckIn(long lastCheckIn)
	{
		this._lastCheckIn = lastCheckIn;
		_recordState.setUpdated();
	} //setLastCheckIn

	public long getLastCheckOut()
	{
		return _lastCheckOut;
	} //getLastCheckOut

	/**
	 * Formats the stored milliseconds with the date and time patterns from AppPreferences in the
	 * default locale, joined by " at ".
	 */
	public String getLastCheckOutDateAndTimeAsString(Context context)
	{
		StringBuilder dateTimeString = new StringBuilder();

		Date rawDate = new Date(this.getLastCheckOut());
		
		AppPreferences empDateTimePrefs = new AppPreferences(context);
		
		SimpleDateFormat sdfEmpLastOutDate = 
				new SimpleDateFormat(empDateTimePrefs.getDateFormat(), Locale.getDefault());
		SimpleDateFormat sdfEmpLastOutTime =
				new SimpleDateFormat(empDateTimePrefs.getTimeFormat(), Locale.getDefault());

		dateTimeString.append(sdfEmpLastOutDate.format(rawDate))
			.append(" at ")
			.append(sdfEmpLastOutTime.format(rawDate));

		return dateTimeString.toString();

	} //getLastCheckOutDateAndTimeAsString

	public String getLastCheckInDateAndTimeAsString(Context context)
	{
		StringBuilder dateTimeString = new StringBuilder();

		Date rawDate = new Date(this.getLastCheckIn());

		AppPreferences empDateTimePrefs = new AppPreferences(context);

		SimpleDateFormat sdfEmpLastInDate =
				new SimpleDateFormat(empDateTimePrefs.getDateFormat(), Locale.getDefault());
		SimpleDateFormat sdfEmpLastInTime =
				new SimpleDateFormat(empDateTimePrefs.getTimeFormat(), Locale.getDefault());

		dateTimeString.append(sdfEmpLastInDate.format(rawDate))
					  .append(" at ")
					  .append(sdfEmpLastInTime.format(rawDate));

		return dateTimeString.toString();

	} //getLastCheckInDateAndTimeAsString

	public void setLastCheckOut(long lastCheckOut)
	{
		this._lastCheckOut = lastCheckOut;
		_recordState.setUpdated();
	} //setLastCheckOut

	public boolean isCheckedIn()
	{
		// Strict comparison: in 1000 and out 500 gives true, while equal times or both 0 give
		// false.
		return (_lastCheckIn > _lastCheckOut);
	} //isCheckedIn

	public GUID getActiveCheckInOutId()
	{
		return _activeCheckInOutRecord;
	} //getActiveCheckInOutId

	public void setActiveCheckInOutId(GUID activeCheckInOutRecord)
	{
		this._activeCheckInOutRecord = activeCheckInOutRecord;
		_recordState.setUpdated();
	} //setActiveCheckInOutId

	public boolean isAdmin()
	{
		boolean admin = false;
		
		if (this._adminUserFlag != null)
		{
			// Case-sensitive, so only "Y" counts; "y" or a null flag gives false.
			admin = (this._adminUserFlag.equals("Y"));
			
		} //if
		
		return admin;
		
	} //isAdmin
	
	public String getAdminUserFlag()
	{
		return _adminUserFlag;
	}

	public void setAdminUserFlag(String adminUserFlag)
	{
		this._adminUserFlag = adminUserFlag;
		_recordState.setUpdated();
	}

	public boolean compareToEncryptedPinNumber(String pinNumberEnteredByUser)
	{
		boolean itsAMatch = false;
		
		try
		{
			// Digests the entered PIN with the key flags + token and compares the result to the
			// stored value, ignoring case.
			itsAMatch = this._pinNumber.equalsIgnoreCase(
					HMAC.hmacDigest(pinNumberEnteredByUser, this._md5Flags + this._md5Token));
		} catch (Exception e) {
			// Any failure, including a null stored PIN, is swallowed and the method returns false.
			e.printStackTrace();
		}
		return itsAMatch;
	}
	
	public boolean isSalesPerson()
	{
		boolean admin = false;
		
		if (this._isSalesPerson != null)
		{
			// Same "Y" rule as isAdmin.
			admin = (this._isSalesPerson.equals("Y"));
			
		} //if
		
		return admin;
		
	} //isSalesPerson
	
	public String getSalesPersonFlag()
	{
		return this._isSalesPerson;
	
	} //getSalesPersonFlag
	
	public void setSalesPersonFlag(String isSalesPersonFlag)
	{
		this._isSalesPerson = isSalesPersonFlag;
		_recordState.setUpdated();
		
	} //setSalesPersonFlag
	
} //Employee
