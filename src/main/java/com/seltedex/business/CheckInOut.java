/*
 * Holds one employee time-clock entry (employee id, in/out flag, and check-in and check-out times
 * as long millisecond values) and stores it through the CheckInOutProvider content URIs. Fields
 * are filled either by the constructors and setters or by loadFromCursor, which reads the current
 * cursor row and marks the record as existing. Each setter marks the RecordState as updated, and
 * save uses that state to choose one update, insert or delete call. exportJSON turns the entry
 * into the upload format and looks up the user name in an Employees collection.
 */
package com.seltedex.business;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.lanronia.javaandroid.TJSONObject;
import com.seltedex.data.CheckInOutProvider;
import com.seltedex.enums.CheckInOutFlag;

import java.text.SimpleDateFormat;

public class CheckInOut implements DataClassInterface {

	private static final String DEBUG_TAG = "com.seltedex.business.CheckInOut";
	
	//======================== Properties/Class Variables ========================
	private GUID 				_checkInOutId 	= new GUID();
	private GUID				_employeeId;
	private CheckInOutFlag		_checkInOutFlag;
	/**
	 * Stored in the InOutDateTime column; CheckInOutList treats the default 0 as not set.
	 */
	private long		_checkInDate;
	/**
	 * Stored in the OutDateTime column.
	 */
	private long		_checkOutDate;	
	private RecordState			_recordState;

	//======================== Constructors/Destructors ========================
	public CheckInOut(){
		// Starts with a blank employee id and the Unknown flag; both dates stay 0 until they are
		// set or loaded.
		_employeeId 		= new GUID();
		_checkInOutFlag 	= CheckInOutFlag.Unknown;
		_recordState 		= new RecordState();
	}
	
	/**
	 * The entry id keeps its blank default until save inserts the record and assigns a random
	 * GUID.
	 */
	public CheckInOut(GUID employeeId, CheckInOutFlag checkInOutFlag, long checkInDate, long checkOutDate){		
		_employeeId 		= employeeId;
		_checkInOutFlag 	= checkInOutFlag;
		_checkInDate		= checkInDate;
		_checkOutDate		= checkOutDate;
		_recordState 		= new RecordState();
	}
	
	//======================== Public Methods ========================
	@Override
	public void loadFromCursor(Cursor cursor) {
		try {
			// Reads only the row the cursor is on, so the caller must position it, as
			// CheckInOutList does with moveToFirst/moveToNext; a null or empty cursor leaves the
			// object unchanged.
			if (cursor != null && cursor.getCount() > 0) {
					_checkInOutId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
					_employeeId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("EmployeeId")));
					// Any stored text other than In or Out loads as Unknown, so a saved ? reads
					// back as Unknown.
					setCheckInOutFlagAsString(cursor.getString(cursor.getColumnIndexOrThrow("CheckInOutFlag")));
					_checkInDate = cursor.getLong(cursor.getColumnIndexOrThrow("InOutDateTime"));
					_checkOutDate = cursor.getLong(cursor.getColumnIndexOrThrow("OutDateTime"));
					_recordState.setExists();					
			}
		} catch (Exception e) {
			Log.d(DEBUG_TAG + ".loadFromCursor", "Unable to load employee. " + e.getMessage(), e);
			// A missing column makes getColumnIndexOrThrow throw, and that error is logged and
			// rethrown here as an SQLException.
			throw new SQLException("Unable to load employee: " + e.getMessage());
		}
	}

	//======================== Database Support ========================
	public void save(Context context){
		try{
			// The update branch is tested first, so a record that reports updated and not deleted
			// is updated whatever else holds; a deleted record reaches the delete branch only when
			// it also exists.
			if (_recordState.recordUpdated() && !_recordState.recordDelete()){
				ContentValues values = this.getValues();
				context.getContentResolver().update(Uri.parse(CheckInOutProvider.CONTENT_BY_CHECKINOUTID + "/" + _checkInOutId.getDBValue()), values, null, null);
				_recordState.setExists();
			} else if (_recordState.recordIsNew()) {
				// The new id is assigned before getValues so the inserted _id column carries it,
				// and getCheckInOutId returns this value after save.
				_checkInOutId = GUID.getRandomGUID();
				ContentValues values = this.getValues();
				context.getContentResolver().insert(CheckInOutProvider.CONTENT_ALL_RECORDS, values);
				_recordState.setExists();
			} else if (_recordState.recordDelete() && _recordState.recordExists()) {
				context.getContentResolver().delete(Uri.parse(CheckInOutProvider.CONTENT_BY_CHECKINOUTID + "/" + _checkInOutId.getDBValue()), null, null);
			}
		} catch(Exception e){
			Log.d(DEBUG_TAG + ".save", "Unable to save CheckInOut record. " + e.getMessage(), e);
			throw new SQLException("Unable to save CheckInOut record: " + e.getMessage());
		}
	}
	
	//======================== Private Methods ========================
	private ContentValues getValues(){
		ContentValues values = new ContentValues();
		values.put("_id", _checkInOutId.getDBValue());
		values.put("EmployeeId", _employeeId.getDBValue());
		// The flag is stored as text: In, Out or ?.
		values.put("CheckInOutFlag", getCheckInOutFlagAsString());
		values.put("InOutDateTime", _checkInDate);
		values.put("OutDateTime", _checkOutDate);
		return values;
	}	

	//======================== Properties (Getters & Setters) ========================
	public GUID getCheckInOutId(){
		return _checkInOutId;
	}
	
	public GUID getEmployeeId() {
		return _employeeId;
	}
	public void setEmployeeId(GUID employeeId){
		_employeeId = employeeId;
		_recordState.setUpdated();
	}	

	public long getCheckInDate() {
		return _checkInDate;

	}	
	public void setCheckInDate(long Date){
		_checkInDate = Date;
		_recordState.setUpdated();
	}

	public long getCheckOutDate() {
		return _checkOutDate;
	}	
	public void setCheckOutDate(long Date){
		_checkOutDate = Date;
		_recordState.setUpdated();
	}
	
	public CheckInOutFlag getCheckInOutFlag() {
		return _checkInOutFlag;
	}	
	public void setCheckInOutFlag(CheckInOutFlag checkInOutFlag){
		_checkInOutFlag = checkInOutFlag;
		_recordState.setUpdated();
	}	

	public RecordState getRecordState() {
		return _recordState;
	}
	
	//======================== Utility Methods ========================
	private String getCheckInOutFlagAsString(){
		// Stays the empty string for any constant not listed below.
		String flag = "";
		switch(_checkInOutFlag){
		case Unknown:
			flag = "?";
			break;
		case CheckedIn:
			flag = "In";
			break;
		case CheckedOut:
			flag = "Out";
			break;
		}
		return flag;
	}	

	private void setCheckInOutFlagAsString(String flag){
		// A null flag throws NullPointerException from equals, and inside loadFromCursor that
		// becomes an SQLException.
		if (flag.equals("In")){
			_checkInOutFlag = CheckInOutFlag.CheckedIn;
		} else if (flag.equals("Out")){
			_checkInOutFlag = CheckInOutFlag.CheckedOut;
		} else{
			_checkInOutFlag = CheckInOutFlag.Unknown;
		}
	}	
	
	@SuppressLint("SimpleDateFormat")
	public TJSONObject exportJSON(Employees employees){
				
		// create checkinout json
		TJSONObject checkInOutJSON = new TJSONObject();

		checkInOutJSON.addPairs("Employee_Name", employees.getEmployeeByEmployeeId(this.getEmployeeId()).getUserName());
		checkInOutJSON.addPairs("User_Id", this.getEmployeeId().AsInteger());
		// format receives the long as a Number and reads it as milliseconds since the epoch in the
		// device's default time zone; for example 0 gives 1970-01-01 00:00:00 when that zone is
		// UTC.
		checkInOutJSON.addPairs("CheckIn_DateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(this.getCheckInDate()));
		checkInOutJSON.addPairs("CheckOut_DateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(this.getCheckOutDate()));
		checkInOutJSON.addPairs("Check_Type", this.getCheckInOutFlagAsString());

		return checkInOutJSON;
	}	
}
