/*
 * Maps one inventory price row between a database cursor, ContentValues and a batch of content
 * provider operations. loadFromCursor fills the fields from the cursor's current row and marks the
 * shared RecordState as existing, and the setters other than setInventoryPriceId mark it updated.
 * save reads that state to queue an update, an insert or a delete against InventoryProvider.
 * getValues builds the column map that both insert and update use, so its column names must match
 * the ones read in loadFromCursor.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.data.InventoryProvider;

import java.util.ArrayList;

public class InventoryPrice implements DataClassInterface
{
    private static final String DEBUG_TAG = InventoryPrice.class.getName();

    /**
     * Row key, written as "_id" and appended to the by-id URI for update and delete.
     */
    private GUID _inventoryPriceId;
    private GUID _inventoryId;
    private int _priceLevel;
    private String _regPriceSchedule;
    private String _salePriceSchedule;
    private WMoney _salePrice;
    private WMoney _regPrice;
    private int _department;
    /**
     * Neither read from the cursor nor written by getValues, so it takes no part in loading or
     * saving.
     */
    private WDecimal _priceQuantity;
    /**
     * Holds the exists, updated and delete flags from which save chooses its operation.
     */
    private RecordState _recordState;

    public InventoryPrice()
    {
	    _inventoryPriceId = new GUID();
	    _inventoryId = new GUID();
	    _salePrice = new WMoney();
	    _regPrice = new WMoney();
	    _recordState = new RecordState();
    }

    @Override
    public void loadFromCursor(Cursor cursor)
    {
	    try
	    {
	        // Reads only the row the cursor already points at and never moves it, so the caller
	        // must position the cursor first. A null or empty cursor leaves every field at its
	        // default and the state unchanged.
	        if (cursor != null && cursor.getCount() > 0)
	        {
		        _inventoryPriceId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
		        _inventoryId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("InventoryId")));
		        _priceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("PriceLevel"));
		        _regPriceSchedule = cursor.getString(cursor.getColumnIndexOrThrow("RegPriceSchedule"));
		        _salePriceSchedule = cursor.getString(cursor.getColumnIndexOrThrow("SalesPriceSchedule"));
		        _salePrice.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("SalePrice")));
		        _regPrice.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("RegularPrice")));
		        _department = cursor.getInt(cursor.getColumnIndexOrThrow("Department"));
		        // Set only after every column has loaded, so a missing column makes
		        // getColumnIndexOrThrow throw before the record is marked existing.
		        _recordState.setExists();
	        }
	    }
	    catch (Exception e)
	    {
	        Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load InventoryPrice. " + e.getMessage(), e);
	        // The original exception is only logged; the rethrown SQLException carries just its
	        // message.
	        throw new SQLException("Unable to load InventoryPrice: " + e.getMessage());
	    }
    }

    /**
     * Only queues operations; nothing reaches the database until the caller applies the list. The
     * branches are tested in order, so a record flagged for deletion never takes the update
     * branch.
     */
    public void save(ArrayList<ContentProviderOperation> operations)
    {
        try
        {
	        if (_recordState.recordUpdated() && !_recordState.recordDelete())
	        {
		        ContentValues values = getValues();
		        operations.add(ContentProviderOperation.newUpdate(Uri.parse(InventoryProvider.CONTENT_INVENTORYPRICE_BY_INVENTORYPRICE_ID + "/" + _inventoryPriceId.getDBValue()))
			               .withValues(values).build());
		        _recordState.setExists();
	        }
	        else if (_recordState.recordIsNew())
	        {
		        // The id is assigned before getValues runs so the inserted row and this object
		        // share the same key.
		        if (_inventoryPriceId.isEmpty())
			        _inventoryPriceId = GUID.getRandomGUID();
		        ContentValues values = getValues();
		        operations.add(ContentProviderOperation.newInsert(InventoryProvider.CONTENT_ALL_INVENTORYPRICE_RECORDS)
			               .withValues(values).build());
		        _recordState.setExists();
	        }
	        else if (_recordState.recordDelete() && _recordState.recordExists())
	        {
		        operations.add(ContentProviderOperation.newDelete(Uri.parse(InventoryProvider.CONTENT_INVENTORYPRICE_BY_INVENTORYPRICE_ID + "/" + _inventoryPriceId.getDBValue())).build());
	        }
        }
        catch (Exception e)
        {
	        Log.d(DEBUG_TAG + ".save", "Unable to save InventoryPrice. " + e.getMessage(), e);
	        throw new SQLException("Unable to save InventoryPrice: " + e.getMessage());
        }
    }

    /**
     * Schedules may be null and are stored as null. Prices are stored as the WMoney long amount,
     * matching the getLong calls in loadFromCursor.
     */
    public ContentValues getValues() {
	    ContentValues values = new ContentValues();
	    values.put("_id", _inventoryPriceId.getDBValue());
	    values.put("InventoryId", _inventoryId.getDBValue());
	    values.put("PriceLevel", Integer.valueOf(_priceLevel));
	    values.put("RegPriceSchedule", _regPriceSchedule);
	    values.put("SalesPriceSchedule", _salePriceSchedule);
	    values.put("SalePrice", Long.valueOf(_salePrice.getAmount()));
	    values.put("RegularPrice", Long.valueOf(_regPrice.getAmount()));
	    values.put("Department", Integer.valueOf(_department));
	    return values;
    }

	public GUID getInventoryPriceId() { return _inventoryPriceId; }
	/**
	 * Unlike the other setters, this one does not mark the record updated.
	 */
	public void setInventoryPriceId(GUID inventoryPriceId) { _inventoryPriceId = inventoryPriceId; }
	public GUID getInventoryId() { return _inventoryId; }
	public void setInventoryId(GUID inventoryId) { _inventoryId = inventoryId; _recordState.setUpdated(); }
	public int getPriceLevel() { return _priceLevel; }
	public void setPriceLevel(int priceLevel) { _priceLevel = priceLevel; _recordState.setUpdated(); }
	public String getRegPriceSchedule() { return _regPriceSchedule; }
	public void setRegPriceSchedule(String regPriceSchedule) { _regPriceSchedule = regPriceSchedule; _recordState.setUpdated();	}
	public String getSalePriceSchedule() { return _salePriceSchedule; }
	public void setSalePriceSchedule(String salePriceSchedule) { _salePriceSchedule = salePriceSchedule; _recordState.setUpdated(); }
	/**
	 * Returns the held WMoney itself; changing it through this reference does not call setUpdated.
	 */
	public WMoney getSalePrice() { return _salePrice; }
	public void setSalePrice(WMoney salePrice) { _salePrice = salePrice; _recordState.setUpdated(); }
	public WMoney getRegPrice() { return _regPrice; }
	public void setRegPrice(WMoney regPrice) { _regPrice = regPrice; _recordState.setUpdated(); }
	public int getDepartment() { return _department; }
	public void setDepartment(int department) { _department = department; _recordState.setUpdated(); }
	public RecordState getRecordState() { return _recordState; }
}
