/*
 * Maps one free-form header row between a Cursor, ContentValues and batched content provider
 * operations. loadFromCursor fills the fields from the current row and marks the record as
 * existing. Setters flag the record as updated through the shared RecordState, and save reads that
 * state to append one insert, update or delete operation, followed by the operations of its
 * predefined answer entries. Nothing is written to storage here: the caller collects the
 * operations and applies them as one batch.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.data.FreeFormProvider;

import java.util.ArrayList;

public class FreeFormHeader implements DataClassInterface {

	private GUID _freeFormHeaderId = new GUID();
	private long _fileNo;
	private long _index;
	private String _freeFormHeaderCharacters;
	private FreeFormDataEntries _freeFormHeaderPredefined = new FreeFormDataEntries();
	private String _multipleSelectionFlag;

	private RecordState _recordState = new RecordState();

	private static final String DEBUG_TAG = "com.seltedex.business.FreeFormHeader";

	@Override
	public void loadFromCursor(Cursor cursor) {
		try {
			// Reads only the row the cursor is already on; a null or empty cursor leaves every
			// field at its default and the record state untouched.
			if (cursor == null || cursor.getCount() <= 0)
				return;
			_freeFormHeaderId.setValueFromDB(cursor.getString(cursor
					.getColumnIndexOrThrow("_id")));
			_fileNo = cursor.getLong(cursor
					.getColumnIndexOrThrow("File_id"));
			_index = cursor.getLong(cursor
					.getColumnIndexOrThrow("FreeFormHeader_Index"));
			_freeFormHeaderCharacters = cursor.getString(cursor
					.getColumnIndexOrThrow("FreeFormHeader_Data"));
			_multipleSelectionFlag = cursor.getString(cursor
					.getColumnIndexOrThrow("FreeFormHeader_MultipleSelect"));
			_recordState.setExists();
		} catch (Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor",
					"Unable to load FreeFormHeader. " + e.getMessage(), e);
			throw new SQLException("Unable to load FreeFormHeader: "
					+ e.getMessage());
		}

	}
	
	public void save(ArrayList<ContentProviderOperation> operations) {

		try{
			// The branches are tested in order and at most one adds an operation; an update keyed
			// by the id in the URI path wins when the record is flagged updated and not flagged
			// for deletion.
			if ( _recordState.recordUpdated() && ! _recordState.recordDelete()  )
			{
				ContentValues values = getValues();
				operations.add(ContentProviderOperation.newUpdate(Uri.parse(FreeFormProvider.CONTENT_BY_FREEFORMHEADER_ID + "/" + _freeFormHeaderId.getDBValue())	)
		                .withValues(values)
		                .build());
				_recordState.setExists();
			}
			else if ( _recordState.recordIsNew() )
			{
				// A record that never received an id gets a random GUID here, so the insert never
				// sends the empty string that getDBValue returns for the empty GUID.
				if ( _freeFormHeaderId.isEmpty() )
					_freeFormHeaderId = GUID.getRandomGUID();
				
				ContentValues values = getValues();
				operations.add(ContentProviderOperation.newInsert(FreeFormProvider.CONTENT_ALL_FREEFORMHEADER_RECORDS)
		                .withValues(values)
		                .build());
				_recordState.setExists();
			}
			else if ( _recordState.recordDelete() && _recordState.recordExists() )
			{
				operations.add(ContentProviderOperation.newDelete(Uri.parse(FreeFormProvider.CONTENT_BY_FREEFORMHEADER_ID + "/" + _freeFormHeaderId.getDBValue())	)
		                .build());
			}
			// Child operations go after the parent's in the list, so within the applied batch the
			// header is written before its entries.
			if ( _freeFormHeaderPredefined.size() > 0 )
				_freeFormHeaderPredefined.saveAll(operations);
		}
		catch(Exception e)
		{
			Log.d(DEBUG_TAG + ".save", "Unable to save FreeFormHeader. " + e.getMessage(), e);
			throw new SQLException("Unable to save FreeFormHeader: " + e.getMessage());
		}
	}
	
	public ContentValues getValues() {

		ContentValues values = new ContentValues();

		// The empty GUID is stored as an empty string, because getDBValue returns "" for it.
		values.put("_id", _freeFormHeaderId.getDBValue());
		values.put("File_id", _fileNo);
		values.put("FreeFormHeader_Index", _index);
		values.put("FreeFormHeader_Data", _freeFormHeaderCharacters);
		values.put("FreeFormHeader_MultipleSelect", _multipleSelectionFlag);
		
		return values;
	}


	public GUID getFreeFormHeaderId() {
		return _freeFormHeaderId;
	}

	/**
	 * Unlike the other setters this does not mark the record updated, so changing only the id adds
	 * no update operation.
	 */
	public void setFreeFormHeaderId(GUID freeFormHId) {
		_freeFormHeaderId = freeFormHId;
	}

	public long getFileNo() {
		return _fileNo;
	}

	public void setFileNo(long fileNo) {
		_fileNo = fileNo;
		_recordState.setUpdated();
	}

	public long getIndex() {
		return _index;
	}

	public void setIndex(long index) {
		_index = index;
		_recordState.setUpdated();
	}

	public String getFreeFormHeaderData() {
		return _freeFormHeaderCharacters;
	}

	public void setFreeFormHeaderData(String freeFormCharacters) {
		_freeFormHeaderCharacters = freeFormCharacters;
		_recordState.setUpdated();
	}

	public FreeFormDataEntries getFreeFormPredefinedAnswers() {
		return _freeFormHeaderPredefined;
	}

	public void setFreeFormPredefinedAnswers(FreeFormDataEntries freeFormHeaderPredefined) {
		_freeFormHeaderPredefined = freeFormHeaderPredefined;
		_recordState.setUpdated();
	}

	public boolean getMultipleSelectionFlagBoolean() {
		// True only for "Y" in either case; "N" or any other stored text gives false.
		return _multipleSelectionFlag.equalsIgnoreCase("Y");
	}

	public void setMultipleSelectionFlag(boolean multipleSelectionFlag) {
		if (multipleSelectionFlag)
			_multipleSelectionFlag = "Y";
		else
			_multipleSelectionFlag = "N";
		_recordState.setUpdated();
	}
	
	public void setMultipleSelectionFlag(String multipleSelectionFlag) {
		_multipleSelectionFlag = multipleSelectionFlag;
		_recordState.setUpdated();
	}

	public String getMultipleSelectionFlagFlag() {
		return _multipleSelectionFlag;
	}
	
	public RecordState getRecordState() {
		return _recordState;
	}
	
}
