/*
 * Records that an employee completed a checklist at a given time, along with a Y/N upload marker,
 * and stores that row through ChecklistProvider's date URIs. Fields come from the setters or from
 * the current cursor row. The setters and upload markers flag the RecordState as updated, and save
 * turns that state into one update, insert or delete call. The linked Checklist is neither stored
 * nor loaded here: it must be attached with setChecklist before exportJSON, which merges the date
 * row with the checklist's name, notes and items into one JSON object.
 */
package com.seltedex.business;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.seltedex.data.ChecklistProvider;
import com.seltedex.system5.JSONFunc;

import java.text.SimpleDateFormat;

public class ChecklistDate implements DataClassInterface {

	private static final String DEBUG_TAG = "com.seltedex.business.ChecklistDate";
	//======================== Properties/Class Variables ========================
	private RecordState							_recordState 		= new RecordState();
	private GUID								_checklistDateId 	= new GUID();
	private GUID								_checklistId 		= new GUID();		
	private long								_completedDate;
	private GUID								_employeeId 		= new GUID();
	/**
	 * Not stored; stays a blank Checklist until setChecklist is called.
	 */
	private Checklist							_checklist  		= new Checklist();
	/**
	 * Upload marker stored as text: setIsUploaded writes Y and setIsNotUploaded writes N.
	 */
	private String								_uploaded			= new String("N");
	
	//======================== Public Methods ========================
	@Override
	public void loadFromCursor(Cursor cursor) {
		try{
			if (cursor != null && cursor.getCount() > 0) {
					// Reads only the current row and leaves positioning to the caller; the linked
					// Checklist is not loaded.
					_checklistDateId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
					_checklistId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("ChecklistId")));
					_completedDate = cursor.getLong(cursor.getColumnIndexOrThrow("CompletedDate"));
					_employeeId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("EmployeeId")));
					_uploaded = cursor.getString(cursor.getColumnIndexOrThrow("Uploaded"));
					_recordState.setExists();
			}
		} catch (Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load checklist date. " + e.getMessage(), e);
			throw new SQLException("Unable to load checklist date: " + e.getMessage());
		}
	}

	//======================== Database Support ========================
	public void save(Context appContext){
		try{
			if (_recordState.recordUpdated() && !_recordState.recordDelete()){
				// Update and insert are both skipped while the checklist id is empty, and the
				// record state is left as it was, so a later save can still write the row.
				if (!_checklistId.isEmpty()){
					ContentValues values = getValues();
					appContext.getContentResolver().update(Uri.parse(ChecklistProvider.DATE_CONTENT_BY_CHECKLISTDATEID + "/" + _checklistDateId.getDBValue()), values, null, null);
					_recordState.setExists();
				}
			} else if (_recordState.recordIsNew()) {
				if (!_checklistId.isEmpty()){
					// A new id is assigned only on insert and before getValues, so the _id column
					// holds it.
					_checklistDateId = GUID.getRandomGUID();
					ContentValues values = getValues();
					appContext.getContentResolver().insert(ChecklistProvider.DATE_CONTENT_ALL_RECORDS, values);
					_recordState.setExists();
				}
			} else if (_recordState.recordDelete() && _recordState.recordExists()) {
				appContext.getContentResolver().delete(Uri.parse(ChecklistProvider.DATE_CONTENT_BY_CHECKLISTDATEID + "/" + _checklistDateId.getDBValue()), null, null);
			}
		} catch(Exception e){
			Log.e(DEBUG_TAG + ".save", "Unable to save checklist date. " + e.getMessage(), e);
			throw new SQLException("Unable to save checklist date: " + e.getMessage());
		}
	}

	//======================== Private Methods ========================
	private ContentValues getValues(){
		ContentValues values = new ContentValues();
		values.put("_id", _checklistDateId.getDBValue());
		values.put("ChecklistId", _checklistId.getDBValue());
		values.put("CompletedDate", _completedDate);
		values.put("EmployeeId", _employeeId.getDBValue());
		values.put("Uploaded", _uploaded);
		return values;
	}	
	
	//======================== Properties (Getters & Setters) ========================
	public GUID getChecklistId(){
		return this._checklistId;
	}
	public void setChecklistId(GUID checklistId){
		this._checklistId = checklistId;
		_recordState.setUpdated();
	}

	public long getCompletedDate(){
		return this._completedDate;
	}
	public void setCompletedDate(long completedDate){
		_completedDate = completedDate;
		_recordState.setUpdated();
	}

	public GUID getEmployeeId(){
		return this._employeeId;
	}
	public void setEmployeeId(GUID employeeId){
		this._employeeId = employeeId;
		_recordState.setUpdated();
	}

	public GUID getChecklistDateId(){
		return this._checklistDateId;
	}
	
	public void setChecklist(Checklist checklist){
		_checklist = checklist;
	}
	
	public Checklist getChecklist(){
		return _checklist;		
	}

	@SuppressLint("SimpleDateFormat")
	public TJSONObject exportJSON(){

		// create a json line
		TJSONObject dateJSON = new TJSONObject();

		dateJSON.addPairs("ChecklistId", this.getChecklistId().toString());
		dateJSON.addPairs("UserId", this.getEmployeeId().AsInteger());
		// The long is read as epoch milliseconds and formatted in the device's default time zone.
		dateJSON.addPairs("CompletedDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(this.getCompletedDate()));
		dateJSON.addPairs("Name", JSONFunc.sanitize(this.getChecklist().getName()));
		// Notes come from the checklist's default flag, so Opening gives Active Open of Day
		// Checklist; with no checklist set, the blank default yields Unknown Checklist and no
		// items.
		dateJSON.addPairs("Notes", JSONFunc.sanitize(this.getChecklist().getNotes()));

		// create a json array of checklist items
		TJSONArray itemsArrayJSON = new TJSONArray();
		dateJSON.addPairs("Items", itemsArrayJSON);

		// loop thru all of the checklist items for this checklist date
		for(ChecklistItem i : this.getChecklist().getChecklistItems()){
			itemsArrayJSON.add(i.exportJSON());			
		}
		return dateJSON;
	}

	public RecordState getRecordState(){
		return this._recordState;
	}
	
	public boolean getUploadedStatus(){
		// The check ignores case, so y or Y counts as uploaded and any other value does not.
		return _uploaded.equalsIgnoreCase("Y");
	}
	
	public void setIsUploaded(){
		_uploaded = "Y";
		_recordState.setUpdated();
	}	
	public void setIsNotUploaded(){
		_uploaded = "N";
		_recordState.setUpdated();
	}	
}
