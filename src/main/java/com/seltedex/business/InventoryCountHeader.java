/*
 * Keeps one inventory count header (its ID, employee, count flag and timestamp) together with the
 * InventoryCount lines counted under it, and writes them all to the inventory content provider in
 * one batch. loadFromCursor fills the header from the current cursor row and starts with an empty
 * line list, and each setter marks the record as updated. save picks an update or an insert for
 * the header and stamps the current time. It then gives every line the header ID and lets each
 * line add its own operations to the same list before applyBatch runs. The count flag is stored as
 * a single letter.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.data.InventoryProvider;
import com.seltedex.enums.InventoryCountFlag;

import java.util.ArrayList;
import java.util.Calendar;

public class InventoryCountHeader implements DataClassInterface {

	@SuppressWarnings("unused")
	private static final String DEBUG_TAG = "com.seltedex.business.InventoryCountHeader";
	
	/**
	 * A new record gets a fresh random GUID in save, and that ID is copied into every line so the
	 * lines point at this header.
	 */
	private GUID _inventoryCountHeaderID = new GUID();
	private GUID _employeeID = new GUID();
	private InventoryCountFlag _inventoryCountFlag = InventoryCountFlag.unknown;
	/**
	 * Milliseconds from Calendar; save overwrites it with the current time whenever it writes the
	 * header, so a value set through setCountDateandTime is replaced in that case.
	 */
	private long _inventoryCountDateandTime;
	private ArrayList<InventoryCount> _inventoryCountArray = new ArrayList<InventoryCount>();
	private RecordState _recordState = new RecordState();

	@Override
	public void loadFromCursor(Cursor cursor) {

		if (cursor != null) {

			try {

				_inventoryCountHeaderID.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
				_employeeID.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("EmployeeId")));
				setInventoryCountFlagAsString(cursor.getString(cursor.getColumnIndexOrThrow("InventoryCountFlag")));
				_inventoryCountDateandTime = cursor.getLong(cursor.getColumnIndexOrThrow("DateandTime"));
				// Lines are not read from the cursor; reloading drops any lines added earlier.
				_inventoryCountArray = new ArrayList<InventoryCount>();
				_recordState.setExists();

			} catch (Exception e) {
				// Any failure, such as a column missing from the cursor, is logged and rethrown as
				// SQLException with the original message.
				Log.e("com.seltedex.business.InventoryCountHeader.loadFromCursor", "Unable to load InventoryCount Header. " + e.getMessage(), e);
				throw new SQLException("Unable to load InventoryCount Header: " + e.getMessage());
			}
		}
	}

	public void save(Context context) {

		try {

			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			boolean insertedNew = false;

			// The update branch is tested first, so a record that is updated and not marked for
			// delete gets an update at the header-by-ID URI. Otherwise only a new record gets an
			// insert, and in any other state no header operation is added while the lines are
			// still saved.
			if (_recordState.recordUpdated() && !_recordState.recordDelete()) {
				_inventoryCountDateandTime = Calendar.getInstance().getTimeInMillis();
				ContentValues values = getValues();
				operations.add(ContentProviderOperation.newUpdate(Uri.parse(InventoryProvider.CONTENT_BY_INVENTORYCOUNTHEADER_HEADERID + "/"
						+ _inventoryCountHeaderID.getDBValue()))
						.withValues(values).build());
				_recordState.setExists();

			} else if (_recordState.recordIsNew()) {
				// The ID is generated before getValues and before the loop below, so the inserted
				// row and all its lines share the same value.
				_inventoryCountHeaderID = GUID.getRandomGUID();
				_inventoryCountDateandTime = Calendar.getInstance().getTimeInMillis();
				ContentValues values = getValues();
				operations.add(ContentProviderOperation.newInsert(InventoryProvider.CONTENT_ALL_INVENTORYCOUNTHEADER_RECORDS).withValues(values).build());
				insertedNew = true;
			}

			for (InventoryCount invenCountObj : _inventoryCountArray) {
				// The header ID is set before each line's save so the operations that line adds
				// refer to this header.
				invenCountObj.setInventoryCountHeaderID(_inventoryCountHeaderID);
				invenCountObj.save(operations);
			}

			context.getContentResolver().applyBatch("com.seltedex.data.InventoryProvider", operations);
			// A new record is marked as existing only after applyBatch returns, whereas the update
			// branch marks it before the batch runs.
			if (insertedNew) {
				_recordState.setExists();
			}

		} catch (Exception e) {
			Log.e("com.seltedex.business.InventoryCountHeader.save", "Unable to save invoice. " + e.getMessage(), e);
			throw new SQLException("Unable to save invoice: " + e.getMessage());
		}
	}

	private ContentValues getValues() {

		ContentValues values = new ContentValues();
		values.put("_id", _inventoryCountHeaderID.getDBValue());
		values.put("EmployeeId", _employeeID.getDBValue());
		values.put("InventoryCountFlag", this.getInventoryCountFlagAsString());
		values.put("DateandTime", _inventoryCountDateandTime);
		return values;
	}

	public void addItem(InventoryCount item) {
		_inventoryCountArray.add(item);
	}

	public GUID getInventoryCountHeaderID() {
		return _inventoryCountHeaderID;
	}

	public GUID getEmployeeID() {
		return _employeeID;
	}

	public void setEmployeeID(GUID employeeID) {
		_employeeID = employeeID;
		_recordState.setUpdated();
	}

	public long getCountDateandTime() {
		return _inventoryCountDateandTime;
	}

	public void setCountDateandTime(long inventoryCountDateandTime) {
		_inventoryCountDateandTime = inventoryCountDateandTime;
		_recordState.setUpdated();
	}

	public InventoryCountFlag getInventoryCountFlag() {
		return _inventoryCountFlag;
	}

	public void setInventoryCountFlag(InventoryCountFlag inventoryCountFlag) {
		_inventoryCountFlag = inventoryCountFlag;
		_recordState.setUpdated();
	}

	/**
	 * Maps the enum to its stored letter, for example closing becomes "C" and unknown becomes "X";
	 * any other enum value stays "".
	 */
	private String getInventoryCountFlagAsString() {

		String type = "";
		switch (_inventoryCountFlag) {
		case opening:
			type = "O";
			break;
		case closing:
			type = "C";
			break;
		case update:
			type = "U";
			break;
		case unknown:
			type = "X";

		}

		return type;
	}

	/**
	 * Reverse of the mapping above; an unmatched letter leaves the flag as it was, and a null
	 * string throws, which loadFromCursor turns into an SQLException.
	 */
	private void setInventoryCountFlagAsString(String flag) {
		if (flag.compareTo("O") == 0) {
			_inventoryCountFlag = InventoryCountFlag.opening;
		} else if (flag.compareTo("C") == 0) {
			_inventoryCountFlag = InventoryCountFlag.closing;
		} else if (flag.compareTo("U") == 0) {
			_inventoryCountFlag = InventoryCountFlag.update;
		} else if (flag.compareTo("X") == 0) {
			_inventoryCountFlag = InventoryCountFlag.unknown;
		}
	}
	
	/**
	 * Returns the live list, so changes made through it are seen by the next save.
	 */
	public ArrayList<InventoryCount> getCountedItems(){
		return _inventoryCountArray;
		
	}
}
