package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.data.LayoutProvider;
import com.seltedex.enums.LayoutFlag;

import java.util.ArrayList;

/**
 * Represents all the layout items that should be displayed on a layout
 */
public class Layout implements DataClassInterface
{
	private static final String DEBUG_TAG = "com.seltedex.business.Layout";
	private GUID _layoutId;
	private String _description;
	private LayoutFlag _defaultFlag;
	private ArrayList<LayoutItem> _layoutItems;
	private ArrayList<LayoutItem> _removedLayoutItems;
	private RecordState _recordState;
	
	/**
	 * Constructor
	 */
	public Layout()
	{
		_layoutId = new GUID();
		_layoutItems = new ArrayList<LayoutItem>();
		_removedLayoutItems = new ArrayList<LayoutItem>();
		_defaultFlag = LayoutFlag.Unknown;
		_recordState = new RecordState();
	}
	
	/**
	 * Makes a copy of the layout
	 * 
	 * @return
	 */
	public Layout copyMe()
	{
		// The copy keeps its new empty id and has no removed items. Items are copied one by one
		// with LayoutItem.copyMe.
		Layout returnValue = new Layout();
		
		returnValue.setDescription(this.getDescription());
		
		for(LayoutItem li : this.getLayoutItems())
		{
			returnValue.addLayoutItem(li.copyMe());
		}
		
		returnValue.setDefaultFlag(this.getDefaultFlag());
		
		return returnValue;
	}
	
	/**
	 * Loads the database values into this object
	 * 
	 * @param cursor
	 */
	public void loadFromCursor(Cursor cursor)
	{
		try
		{
			if(cursor != null)
				if(cursor.getCount() > 0)
				{
					_layoutId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
					_description = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
					_defaultFlag = LayoutFlag.fromString(cursor.getString(cursor.getColumnIndexOrThrow("DefaultSetFlag")));
					
					// Loading empties both item lists, so items have to be added after the layout
					// row is loaded.
					_layoutItems = new ArrayList<LayoutItem>();
					_removedLayoutItems = new ArrayList<LayoutItem>();
					
					_recordState.setExists();					
				}
		}
		catch (Exception e)
		{
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load layout. " + e.getMessage(), e);
			throw new SQLException("Unable to load layout: " + e.getMessage());
		}
	}
	
	/**
	 * Saves this object to the database
	 * 
	 * @param context
	 */
	public void save(Context context)
	{
		try
		{
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			boolean insertedNew = false;
			if(_recordState.recordUpdated() && !_recordState.recordDelete())
			{
				ContentValues values = getValues();
				operations.add(ContentProviderOperation
						.newUpdate(Uri.parse(LayoutProvider.CONTENT_BY_LAYOUTID + "/" + _layoutId.getDBValue()))
						.withValues(values)
						.build());
				
				_recordState.setExists();
			}
			else if(_recordState.recordIsNew())
			{
				// The new id must be set before the item loop below, because each item takes
				// _layoutId from there.
				_layoutId = GUID.getRandomGUID();
				ContentValues values = getValues();
				operations.add(ContentProviderOperation
						.newInsert(LayoutProvider.CONTENT_ALL_RECORDS)
						.withValues(values)
						.build());
				
				insertedNew = true;
			}
			else if(_recordState.recordDelete())
			{
				operations.add(ContentProviderOperation
						.newDelete(Uri.parse(LayoutProvider.CONTENT_BY_LAYOUTID + "/" + _layoutId.getDBValue()))
						.build());
			}
			
			// Item operations are queued after the layout's own operation, so an inserted layout
			// comes first in the batch.
			for(LayoutItem li : _layoutItems)
			{
				li.setLayoutId(_layoutId);
				li.save(operations);
			}
			
			for(LayoutItem li : _removedLayoutItems)
				li.save(operations);
			
			// Layout and item changes go through in one applyBatch call. Removed items are cleared
			// only when it returns, so a failed batch keeps them for the next save. A new layout is
			// set to existing only after the batch returns.
			context.getContentResolver().applyBatch("com.seltedex.data.LayoutProvider", operations);
			_removedLayoutItems.clear();
			if(insertedNew)
				_recordState.setExists();
			for(LayoutItem li : _layoutItems)
				if(li.getRecordState().recordIsNew())
					li.getRecordState().setExists();
		}
		catch (Exception e)
		{
			Log.e(DEBUG_TAG + ".save", "Unable to save layout. " + e.getMessage(), e);
			throw new SQLException("Unable to save layout: " + e.getMessage());
		}
	}
	
	/**
	 * Compiles all the properties into the ContentValues for saving
	 * 
	 * @return
	 */
	private ContentValues getValues()
	{
		ContentValues values = new ContentValues();
		values.put("_id", _layoutId.getDBValue());
		values.put("Description", _description);
		values.put("DefaultSetFlag", LayoutFlag.toString(_defaultFlag));
		return values;

	}
	
	/**
	 * Sets the record state to deleted and clears all the layout items
	 */
	public void deleteLayout()
	{
		if(_recordState.recordExists())
		{
			_recordState.setDeleted();
			
			// A copy is walked because removeLayoutItem removes from _layoutItems. Iterating that
			// list directly would throw ConcurrentModificationException.
			ArrayList<LayoutItem> removingLayoutItems = new ArrayList<LayoutItem>(_layoutItems);
			for(LayoutItem layoutItem : removingLayoutItems)
				removeLayoutItem(layoutItem);		
		}
	}
	
	/**
	 * Sets the layout order for all the items
	 */
	public void orderLayoutItems()
	{
		// Orders start at 1 and follow list position. Call this again after any insert at the
		// start or removal.
		int counter = 1;
		for(LayoutItem layoutItem : _layoutItems)
		{
			layoutItem.setLayoutOrder(counter);
			counter++;
		}
	}
	
	/**
	 * Removes a single item from the list of items
	 * 
	 * @param layoutItem
	 */
	public void removeLayoutItem(LayoutItem layoutItem)
	{
		_layoutItems.remove(layoutItem);				
		// Items never saved are just dropped, while existing ones are kept to queue their delete
		// on the next save.
		if(layoutItem.getRecordState().recordExists())
		{
			layoutItem.getRecordState().setDeleted();
			_removedLayoutItems.add(layoutItem);
		}
	}
	
	/**
	 * Removes all the items from the list of items
	 */
	public void removeAllLayoutItems()
	{
		for(LayoutItem layoutItem : _layoutItems)
		{
			if(layoutItem.getRecordState().recordExists())
			{
				layoutItem.getRecordState().setDeleted();
				_removedLayoutItems.add(layoutItem);
			}
		}
		_layoutItems.clear();
	}
	
	/**
	 * Adds a single object to the list
	 * 
	 * @param layoutItem
	 */
	public void addLayoutItem(LayoutItem layoutItem)
	{
		_layoutItems.add(layoutItem);
	}
	
	public void addLayoutItemtoStart(LayoutItem layoutItem)
	{
		// Existing layout orders are not shifted until orderLayoutItems runs.
		_layoutItems.add(0,layoutItem);
	}
	
	/**
	 * Adds a list of items to the array of items
	 * 
	 * @param layoutItems
	 */
	public void addLayoutItems(ArrayList<LayoutItem> layoutItems)
	{
		for(LayoutItem layout : layoutItems)
			_layoutItems.add(layout);
	}

	public GUID getLayoutId()
	{
		return _layoutId;
	}

	public void setLayoutId(GUID layoutId)
	{
		_layoutId = layoutId;
		_recordState.setUpdated();
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		_description = description;
		_recordState.setUpdated();
	}

	public LayoutFlag getDefaultFlag()
	{
		return _defaultFlag;
	}

	public void setDefaultFlag(LayoutFlag defaultFlag)
	{
		_defaultFlag = defaultFlag;
		_recordState.setUpdated();
	}

	public ArrayList<LayoutItem> getLayoutItems()
	{
		// Returns the live list. Removing from it directly skips the delete tracking in
		// removeLayoutItem.
		return _layoutItems;
	}	
}
