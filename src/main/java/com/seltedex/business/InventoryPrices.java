/*
 * Holds a list of InventoryPrice records, fills it from every row of a cursor, queues the save
 * operation of each record in turn, and checks whether an inventory id already has a price at a
 * given level.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class InventoryPrices extends ArrayList<InventoryPrice> implements DataClassInterface
{
    private static final String DEBUG_TAG = InventoryPrices.class.getName();

    @Override
    public void loadFromCursor(Cursor cursor)
    {
        try
        {
	        if(cursor != null && cursor.getCount() > 0)
	        {
	            // The loop moves the cursor row by row because InventoryPrice.loadFromCursor reads
	            // only the current row. Rows are appended to whatever the list already holds.
	            boolean notEOF = cursor.moveToFirst();
	            while(notEOF)
	            {
	                InventoryPrice invPrice = new InventoryPrice();
	                invPrice.loadFromCursor(cursor);
	                add(invPrice);
	                notEOF = cursor.moveToNext();
	            }
	        }
        }
        catch (Exception e)
        {
            Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load inventory items. " + e.getMessage(), e);
            // A failing row stops the loop, and the records added before it stay in the list.
            throw new SQLException("Unable to load inventory items: " + e.getMessage());
        }
    }

    public void saveAll(ArrayList<ContentProviderOperation> operations)
    {
        try
        {
	        // Operations are queued in list order; if one save throws, the operations queued
	        // before it stay in the caller's list.
	        for (InventoryPrice invPrice : this)
	            invPrice.save(operations);
        }
        catch (Exception e)
        {
            Log.e(DEBUG_TAG + ".saveAll", "Unable to save Inventory Price information. " + e.getMessage(), e);
            throw new SQLException("Unable to save Inventory Price information: " + e.getMessage());
        }
    }
    /**
     * Linear scan that stops at the first record whose inventory id equals inventoryID and whose
     * price level equals priceLevelNum; an empty list returns false.
     */
    public boolean inventorySearchInformationExists(GUID inventoryID, int priceLevelNum){
        boolean yesItExists = false;
        for (InventoryPrice invPrice : this)
            if (invPrice.getInventoryId().equals(inventoryID) && invPrice.getPriceLevel() == priceLevelNum){
                yesItExists = true;
                break;
            }
        return yesItExists;
    }
}
