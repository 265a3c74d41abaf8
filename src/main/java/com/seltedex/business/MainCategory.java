/*
 * Holds one main category row, with its name, category start and end strings and a separate S5 id,
 * loads it from a cursor, and writes it at once through the context's ContentResolver. The setters
 * for name, start and end mark the RecordState updated, and save reads that state to choose
 * update, insert or delete. getValues and loadFromCursor share the column names, so they must
 * change together.
 */
package com.seltedex.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.data.InventoryProvider;

public class MainCategory implements DataClassInterface {
	private static final String DEBUG_TAG = "com.seltedex.business.MainCategory";
	
	private GUID _mainCategoryId;
	private String _mainCategoryName;
	private String _categoryStart;
	private String _categoryEnd;
	private String _mainCategoryS5Id;
	private RecordState _recordState;
	
	
	public MainCategory() {
		_mainCategoryId = new GUID();
		_recordState = new RecordState();
	}

	@Override
	public void loadFromCursor(Cursor cursor) {		
		// Reads only the cursor's current row; a null or empty cursor leaves the object unchanged,
		// and any error is logged and rethrown as SQLException.
		try {
			if (cursor != null && cursor.getCount() > 0) {
				_mainCategoryId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
				_mainCategoryName = cursor.getString(cursor.getColumnIndexOrThrow("MainName"));
				_categoryStart = cursor.getString(cursor.getColumnIndexOrThrow("CategoryStart"));
				_categoryEnd = cursor.getString(cursor.getColumnIndexOrThrow("CategoryEnd"));
				_mainCategoryS5Id = cursor.getString(cursor.getColumnIndexOrThrow("S5_MainCatId"));
			
				_recordState.setExists();
			} 
		} catch (Exception e) {			
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load MainCategory. " + e.getMessage(), e);
			throw new SQLException("Unable to load MainCategory: " + e.getMessage());
		}
	}

	
	public void save(Context context) {
		try {
			// Branches are tested in order: an updated record not marked for deletion is updated
			// by id, a new one is inserted, and one marked for deletion is removed only if it
			// already exists.
			if (_recordState.recordUpdated() && ! _recordState.recordDelete() ) {
				ContentValues values = getValues();
				context.getContentResolver().update(Uri.parse(InventoryProvider.CONTENT_BY_MAINCATEGORY_NUMBER + "/" + _mainCategoryId.getDBValue()), values, null, null);
				_recordState.setExists();
			} else if( _recordState.recordIsNew() ) {
				// An id set earlier through setMainCategoryId is kept; only an empty id is
				// replaced with a random one before getValues reads it.
				if( _mainCategoryId.isEmpty() ) {
					_mainCategoryId = GUID.getRandomGUID();
				}
				ContentValues values = getValues();
				context.getContentResolver().insert(InventoryProvider.CONTENT_ALL_MAINCATEGORY_RECORDS, values);
				_recordState.setExists();
			} else if(_recordState.recordDelete() && _recordState.recordExists()) { 
				context.getContentResolver().delete(Uri.parse(InventoryProvider.CONTENT_BY_MAINCATEGORY_NUMBER + "/" + _mainCategoryId.getDBValue()), null,null);
			}	
		} catch (Exception e) {
			Log.d(DEBUG_TAG + ".save", "Unable to save MainCategory. " + e.getMessage(), e);
			throw new SQLException("Unable to save MainCategory: " + e.getMessage());
		}		
	}
	
	
	private ContentValues getValues() { 
		ContentValues values = new ContentValues();
		
		values.put("_id", _mainCategoryId.getDBValue());
		values.put("MainName", _mainCategoryName);	
		values.put("CategoryStart", _categoryStart);	
		values.put("CategoryEnd", _categoryEnd);	
		values.put("S5_MainCatId", _mainCategoryS5Id);	
		
		return values;
	}
	
	public GUID getMainCategoryId() {
		return _mainCategoryId;
	}

	/**
	 * Neither this setter nor setMainCategoryS5Id marks the record updated, so these changes alone
	 * do not lead save to update.
	 */
	public void setMainCategoryId(GUID mainId) {
		this._mainCategoryId = mainId;
	}

	public String getMainCategoryName() {
		// Null name, start and end read back as empty strings, while the S5 id is returned as
		// stored and may be null.
		return _mainCategoryName == null ? "" : _mainCategoryName;
	}

	public void setMainCategoryName(String mainName) {
		this._mainCategoryName = mainName;
		_recordState.setUpdated();
	}

	public String getCategoryStart() {
		return  _categoryStart == null ? "": _categoryStart;
	}

	public void setCategoryStart(String catStart) {
		this._categoryStart = catStart;
		_recordState.setUpdated();
	}

	public String getCategoryEnd() {
		return _categoryEnd == null ? "" : _categoryEnd;
	}

	public void setCategoryEnd(String catEnd) {
		this._categoryEnd = catEnd;
		_recordState.setUpdated();
	}
	
	public String getMainCategoryS5Id() {
		return _mainCategoryS5Id;
	}

	public void setMainCategoryS5Id(String mainS5Id) {
		this._mainCategoryS5Id = mainS5Id;
	}

	public RecordState getRecordState() {
		return _recordState;
	}
}
