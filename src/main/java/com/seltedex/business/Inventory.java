package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

/**
 * Holds inventory items loaded from a cursor and offers lookups and bulk data built from them.
 * Items are loaded row by row. They are saved either by appending their operations to a caller's
 * list or by applying them in one batch against the InventoryProvider authority, and they can be
 * flattened into ContentValues arrays for items, prices, barcodes and costs.
 */
public class Inventory extends ArrayList<InventoryItem> implements DataClassInterface {

	private static final String DEBUG_TAG = "com.seltedex.business.Inventory";

	@Override
	public void loadFromCursor(Cursor cursor) {
		try {
			if(cursor != null && cursor.getCount() > 0)
			{
				for (boolean valid = cursor.moveToFirst(); valid; valid = cursor.moveToNext()) {
					InventoryItem item = new InventoryItem();
					item.loadFromCursor(cursor);
					this.add(item);
				}
			}
		}
		catch(Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load inventory items. " + e.getMessage(), e);
			throw new SQLException("Unable to load inventory items: " + e.getMessage());
		}
		
	}
	
	public void saveAll(Context context)
	{
		try
		{
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			
			this.saveAll(operations);
			
			// Operations from every item are applied in a single batch call.
			context.getContentResolver().applyBatch("com.seltedex.data.InventoryProvider", operations);
		}
		catch(Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to save inventory items. " + e.getMessage(), e);
			throw new SQLException("Unable to save inventory items: " + e.getMessage());
		}
		
	}
	
	public void saveAll(ArrayList<ContentProviderOperation> operations)
	{
		try
		{
			for( InventoryItem item : this)
			{
				item.save(operations);
			}
		}
		catch(Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to save inventory items. " + e.getMessage(), e);
			throw new SQLException("Unable to save inventory items: " + e.getMessage());
		}
		
	}
	
	
	public boolean itemExists(GUID inventoryId, String partNumber)
	{
		boolean yesItExists = false;
		
		for( InventoryItem item : this)
		{
			// Both the GUID and the part number must match, the part number ignoring case; an
			// empty list gives false.
			if ( item.getInventoryId().equals(inventoryId) && item.getPartNumber().equalsIgnoreCase(partNumber) )
			{
				yesItExists = true;
				break;
			}
		}

		return yesItExists;
	}

	
	public InventoryItem getItem(GUID inventoryId)
	{
		InventoryItem foundIt = null;
		
		for( InventoryItem item : this)
		{
			// Returns the first item whose id matches, or null when none does.
			if ( item.getInventoryId().equals(inventoryId) )
			{
				foundIt = item;
				break;
			}
		}

		return foundIt;
	}
	
	public ContentValues[] getItemsValues() {
		ContentValues[] valuesArray = null;
		
		
		// An empty inventory gives null rather than an empty array, so callers must check for
		// null.
		if( this.size() > 0 )
		{
			ArrayList<ContentValues> values = new ArrayList<ContentValues>();
			for( InventoryItem item : this)
			{
				values.add(item.getValues());
			}
			valuesArray = values.toArray(new ContentValues[values.size()]);
		}
		
		return valuesArray;
	}

	public ContentValues[] getPricesValues() {
		ContentValues[] valuesArray = null;
		
		
		if( this.size() > 0 )
		{
			ArrayList<ContentValues> values = new ArrayList<ContentValues>();
			for( InventoryItem item : this)
			{
				// Prices from all items are flattened into one array; for example, two items with
				// three and one prices give four entries.
				for (InventoryPrice price : item.getInventoryPrices())
				{
					values.add(price.getValues());
				}
			}
			valuesArray = values.toArray(new ContentValues[values.size()]);
		}
		
		return valuesArray;
	}

	public ContentValues[] getBarCodeValues() {
		ContentValues[] valuesArray = null;
		
		
		if( this.size() > 0 )
		{
			ArrayList<ContentValues> values = new ArrayList<ContentValues>();
			for( InventoryItem item : this)
			{
				// Barcodes are flattened the same way, item by item, in list order.
				for (BarCode barcode : item.getBarcodes())
				{
					values.add(barcode.getValues());
				}
			}
			valuesArray = values.toArray(new ContentValues[values.size()]);
		}
		
		return valuesArray;
	}


	public ContentValues[] getCostValues() {
		ContentValues[] valuesArray = null;
		
		
		if( this.size() > 0 )
		{
			ArrayList<ContentValues> values = new ArrayList<ContentValues>();
			for( InventoryItem item : this)
			{
				// One cost entry per item, so the array length equals the item count.
				values.add(item.getCost().getValues());
			}
			valuesArray = values.toArray(new ContentValues[values.size()]);
		}
		
		return valuesArray;
	}
	
	
	public void prepareForBulkInsert()
	{

		for( InventoryItem item : this )
		{
			item.prepareForBulkInsert();
		}
	}
	
	public GUID getLastGUID()
	{
		GUID guid = new GUID();
		
		// The last item's id is cloned so later setValueFromDB calls on the result leave the
		// item's id unchanged; an empty list yields the empty GUID.
		if (this.size() > 0)
			guid = this.get(this.size() - 1).getInventoryId().clone();
		
		return guid;
	}
	
}
