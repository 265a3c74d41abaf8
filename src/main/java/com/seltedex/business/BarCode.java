/*
 * Holds one barcode row tied to an inventory id and loads it from a Cursor. Unlike Account, save
 * does not write at once: it appends an update, insert or delete ContentProviderOperation to a
 * caller-supplied list, picked from the RecordState flags that the setters and loadFromCursor set.
 * The caller applies the batch later; getValues gives the column map shared by insert and update.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.data.InventoryProvider;

import java.util.ArrayList;

public class BarCode implements DataClassInterface {
	private static final String DEBUG_TAG = "com.seltedex.business.BarCode";

	private GUID _barCodeId = new GUID();
	private GUID _inventoryId = new GUID();
	private String _barCodeCharacters;
	private String _isBarCode;

	private RecordState _recordState = new RecordState();

	public BarCode() {
		super();
	}

	@Override
	public void loadFromCursor(Cursor cursor) {
		try {
			if ((cursor != null) && (cursor.getCount() > 0)) {

				_barCodeId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
				_inventoryId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("InventoryId")));
				_barCodeCharacters = cursor.getString(cursor.getColumnIndexOrThrow("BarcodeCharacters"));
				_isBarCode = cursor.getString(cursor.getColumnIndexOrThrow("isBarCode"));

				_recordState.setExists();
			}
		} catch (Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load BarCode. " + e.getMessage(), e);
			throw new SQLException("Unable to load BarCode: " + e.getMessage());
		}
	}

	/**
	 * Flags are set to existing as soon as the operation is queued, before the batch is applied,
	 * so a later failure in applying it leaves this object marked as existing.
	 */
	public void save(ArrayList<ContentProviderOperation> operations) {
		try {
			ContentValues initialValues;
			if (_recordState.recordUpdated() && !_recordState.recordDelete()) {
				initialValues = getValues();
				operations.add(ContentProviderOperation.newUpdate(Uri.parse(InventoryProvider.CONTENT_BY_BARCODE_ID + "/" + _barCodeId.getDBValue()))
						.withValues(initialValues).build());

				_recordState.setExists();
			} else if (_recordState.recordIsNew()) {
				// A new barcode with an empty id gets a random GUID before its values are built,
				// so the insert carries that key.
				if (_barCodeId.isEmpty()) {
					_barCodeId = GUID.getRandomGUID();
				}

				initialValues = getValues();
				operations.add(ContentProviderOperation.newInsert(InventoryProvider.CONTENT_ALL_BARCODE_RECORDS).withValues(initialValues)
						.build());

				_recordState.setExists();
			} else if (_recordState.recordDelete() && _recordState.recordExists()) {
				// Only an existing record flagged for delete gets a delete operation; nothing is
				// queued otherwise.
				operations.add(ContentProviderOperation.newDelete(Uri.parse(InventoryProvider.CONTENT_BY_BARCODE_ID + "/"
						+ _barCodeId.getDBValue())).build());
			}
		} catch (Exception e) {
			Log.d(DEBUG_TAG + ".save", "Unable to save BarCode. " + e.getMessage(), e);
			throw new SQLException("Unable to save BarCode: " + e.getMessage());
		}
	}

	public ContentValues getValues() {
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();

		values.put("_id", _barCodeId.getDBValue());
		values.put("InventoryId", _inventoryId.getDBValue());
		values.put("BarcodeCharacters", _barCodeCharacters);
		values.put("isBarCode", _isBarCode);

		return values;
	}

	public GUID getBarCodeId() {
		return _barCodeId;
	}

	/**
	 * Does not call setUpdated, so changing only the id queues no update.
	 */
	public void setBarCodeId(GUID barCodeId) {
		this._barCodeId = barCodeId;
	}

	public GUID getInventoryId() {
		return _inventoryId;
	}

	public void setInventoryId(GUID inventoryId) {
		this._inventoryId = inventoryId;
		_recordState.setUpdated();
	}

	public String getBarCodeCharacters() {
		return _barCodeCharacters;
	}

	public void setBarCodeCharacters(String barCodeCharacters) {
		this._barCodeCharacters = barCodeCharacters;
		_recordState.setUpdated();
	}

	public String getIsBarCode() {
		return _isBarCode;
	}

	public boolean getIsBarCodeBoolean() {
		// Needs a non-null value; "Y" in any case gives true.
		return (_isBarCode.equalsIgnoreCase("Y"));
	}

	public void setIsBarCode(String isBarCode) {
		this._isBarCode = isBarCode;
		_recordState.setUpdated();
	}

	public void setIsBarCode(boolean isBarCode) {
		if (isBarCode) {
			this._isBarCode = "Y";
		} else {
			this._isBarCode = "N";
		}
		_recordState.setUpdated();
	}

	public RecordState getRecordState() {
		return _recordState;
	}
}
