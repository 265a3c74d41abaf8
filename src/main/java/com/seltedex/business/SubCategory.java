/*
 * Moves one sub-category row between a Cursor and ContentValues, and saves it through the
 * inventory content provider. Its RecordState starts as NEW, and loadFromCursor marks it EXISTS.
 * The name, type and S5Id setters add the UPDATED flag. save reads that state to choose update,
 * insert or delete, and resets the state to EXISTS after an update or insert. loadFromCursor and
 * getValues use the same four column names, so renaming a column means changing both.
 */
package com.seltedex.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.data.InventoryProvider;

public class SubCategory  implements DataClassInterface{

	//private member data
	//unchanging data

	private GUID _subCategoryId  = new GUID();

	private String _subCategoryName;//name of the sub category
	private String _categoryType;//sub category type
	private String _subCategoryS5Id;

	private RecordState _recordState = new RecordState();
	
	private static final String DEBUG_TAG = "com.seltedex.business.SubCategory";

	//default constructor
	public SubCategory(){}

	//methods
	public void loadFromCursor(Cursor cursor) {
		try
		{
		    if (cursor != null) {
		    	//make sure we have a row that we can use
		    	if (cursor.getCount() > 0)
		    	{
		    		// Reads the cursor's current row and never moves the cursor, so the caller
		    		// must position it first. SubCategories.loadFromCursor does this with
		    		// moveToFirst and moveToNext. The count check only rules out an empty result.
		    		_subCategoryId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
		    		_subCategoryName = cursor.getString(cursor.getColumnIndexOrThrow("CategoryName"));
		    		_categoryType = cursor.getString(cursor.getColumnIndexOrThrow("CategoryType"));
		    		_subCategoryS5Id=cursor.getString(cursor.getColumnIndexOrThrow("S5_SubCatId"));
		    		_recordState.setExists();
		    	}
			}
		}	
		catch (Exception e)
		{
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load SubCategory. " + e.getMessage(), e);
			// Any failure is rethrown as an SQLException that keeps only the message. This
			// includes a missing column reported by getColumnIndexOrThrow.
			throw(new SQLException("Unable to load SubCategory: " + e.getMessage()));
		}
	}

	public void save(Context context) {
		try
		{
			// recordUpdated needs both EXISTS and UPDATED. A loaded record (2) with a renamed
			// field becomes 6 and takes this branch. A new record with edits (1|4 = 5) falls
			// through to the insert branch instead.
			if (_recordState.recordUpdated() && !_recordState.recordDelete())
			{
				//update existing Sub Category
				ContentValues values = getValues();
				context.getContentResolver().update(Uri.parse(InventoryProvider.CONTENT_BY_SUBCATEGORY_CATNUMBER + "/" + _subCategoryId.getDBValue()) , values, null, null);
				// Resetting to plain EXISTS clears UPDATED, so a second save without further edits
				// does nothing.
				_recordState.setExists();
			}
			else if (_recordState.recordIsNew())
			{
				//see if we have a sub category id to use or if we need to get a random one
				if (_subCategoryId.isEmpty())
				{
					// An id already set through setSubCategoryId is kept. Only an empty id is
					// replaced with a random one.
					_subCategoryId = GUID.getRandomGUID();
				}
				
				//save data
				ContentValues values = getValues();
				context.getContentResolver().insert(InventoryProvider.CONTENT_ALL_SUBCATEGORY_RECORDS , values);
				_recordState.setExists();
			}
			else if (_recordState.recordDelete() && _recordState.recordExists())
			{
				//delete existing Sub Category
				context.getContentResolver().delete(Uri.parse(InventoryProvider.CONTENT_BY_SUBCATEGORY_CATNUMBER + "/" + _subCategoryId.getDBValue()) , null, null);
			}
		}

		catch (Exception e)
		{
			Log.d(DEBUG_TAG + ".save", "Unable to save SubCategory. " + e.getMessage(), e);
			throw(new SQLException("Unable to save SubCategory: " + e.getMessage()));
		}
	}

	private ContentValues getValues () {

		ContentValues values = new ContentValues();
		values.put("_id", _subCategoryId.getDBValue());
		values.put("CategoryName", _subCategoryName);
		values.put("CategoryType", _categoryType);
		values.put("S5_SubCatId", _subCategoryS5Id);
		return values;

	}

	//getter/setters
	public GUID getSubCategoryId() {
		return _subCategoryId;
	}

	/**
	 * Unlike the other setters, this does not mark the record updated. Changing only the id
	 * therefore does not cause an update on save.
	 */
	public void setSubCategoryId(GUID subCategoryId) {
		this._subCategoryId = subCategoryId;
	}

	public String getSubCategoryName() {
		return _subCategoryName == null ? "" : _subCategoryName;
	}

	public void setSubCategoryName(String subCategoryName) {
		this._subCategoryName = subCategoryName;
		_recordState.setUpdated();
	}

	public String getCategoryType() {
		return _categoryType == null ? "" : _categoryType;
	}

	/**
	 * Writes the same field that getCategoryType reads, despite the different name.
	 */
	public void setSubCategoryType(String subCategoryType) {
		this._categoryType = subCategoryType;
		_recordState.setUpdated();
	}
	
	public String getSubCategoryS5Id() {
		return _subCategoryS5Id == null ? "" : _subCategoryS5Id;
	}

	public void setSubCategoryS5Id(String subCategoryS5Id) {
		this._subCategoryS5Id = subCategoryS5Id;
		_recordState.setUpdated();
	}
	
	public RecordState getRecordState()
	{
		return _recordState;
	}
}
