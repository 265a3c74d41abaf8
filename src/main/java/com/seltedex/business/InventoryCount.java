/*
 * Maps one inventory count row, linking a count header and an inventory item to an amount, between
 * a Cursor, ContentValues and content provider operations. Setters flag the record as updated in
 * the shared RecordState. save reads that state to append an insert, update or delete operation to
 * the caller's list without applying it.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.data.InventoryProvider;

import java.util.ArrayList;

public class InventoryCount implements DataClassInterface {
	
	private GUID _inventoryCountID = new GUID();
	private GUID _inventoryCountHeaderID = new GUID();
	private GUID _inventoryID = new GUID();

	private RecordState _recordState = new RecordState();

	private WDecimal _amount = new WDecimal();
	
	private static final String DEBUG_TAG = "com.seltedex.business.InventoryCount";
	
	@Override
	public void loadFromCursor(Cursor cursor) {
		try
		{
			// Reads only the current row; a null or empty cursor leaves the defaults and the
			// record state untouched.
			if ( cursor == null || cursor.getCount() <= 0 )
				return;
			
			_inventoryCountID.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
			_inventoryCountHeaderID.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("CountHeaderId")));
			_inventoryID.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("InventoryId")));
			// The amount is read as a long column and handed to setAmount.
			_amount.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("InventoryAmount")));
			_recordState.setExists();
			
		}
		catch(Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load InventoryCount items. " + e.getMessage(), e);
			throw new SQLException("Unable to load InventoryCount items: " + e.getMessage());
		}
	}

	public void save(ArrayList<ContentProviderOperation> operations) {
		try
		{
			// The branches are tested in order and at most one adds an operation.
			if ( _recordState.recordUpdated() && ! _recordState.recordDelete()  )
			{
				ContentValues values = getValues();
				operations.add(ContentProviderOperation.newUpdate(Uri.parse(InventoryProvider.CONTENT_BY_INVENTORYCOUNT__PRIMARYID + "/" + _inventoryCountID.getDBValue())	)
		                .withValues(values)
		                .build());
				_recordState.setExists();
			}
			else if ( _recordState.recordIsNew() )
			{
				// Each insert gets a fresh random id, replacing whatever id the record held.
				_inventoryCountID = GUID.getRandomGUID();
				
				ContentValues values = getValues();		
				operations.add(ContentProviderOperation.newInsert(InventoryProvider.CONTENT_ALL_INVENTORYCOUNT_RECORDS)
		                .withValues(values)
		                .build());
				_recordState.setExists();
			}
			else if ( _recordState.recordDelete() )
			{
				operations.add(ContentProviderOperation.newDelete(Uri.parse(InventoryProvider.CONTENT_BY_INVENTORYCOUNT__PRIMARYID + "/" + _inventoryCountID.getDBValue())	)
		                .build());
			}	
		}
		catch(Exception e)
		{
			Log.e(DEBUG_TAG + ".save", "Unable to save InventoryCount item. " + e.getMessage(), e);
			throw new SQLException("Unable to save InventoryCount item: " + e.getMessage());
		}
	}
	private ContentValues getValues() {
		
		ContentValues values = new ContentValues();
		// Empty GUIDs are stored as empty strings, since getDBValue returns "" for them.
		values.put("_id", _inventoryCountID.getDBValue());
		values.put("CountHeaderId", _inventoryCountHeaderID.getDBValue());
		values.put("InventoryId", _inventoryID.getDBValue());
		values.put("InventoryAmount", _amount.getAmount());

		return values;
	}
	
	/**
	 * No setter exists for this id; it comes only from the cursor or from save assigning a new
	 * GUID.
	 */
	public GUID getInventoryCountID() {
		return _inventoryCountID;
	}
	
	public GUID getInventoryCountHeaderID() {
		return _inventoryCountHeaderID;
	}
		
	public void setInventoryCountHeaderID(GUID inventoryCountHeaderID) {
		_inventoryCountHeaderID = inventoryCountHeaderID;
		_recordState.setUpdated();
	}
	
	public GUID getInventoryID() {
		return _inventoryID;
	}
		
	public void setInventoryID(GUID inventoryID) {
		_inventoryID = inventoryID;
		_recordState.setUpdated();
	}
	
	public WDecimal getInventoryCountAmount() {
		return _amount;
	}
	
	public void setInventoryCountAmount(WDecimal amount) {
		_amount = amount;
		_recordState.setUpdated();
	}
}
