/*
 * Models a named checklist with a default flag and an ordered list of ChecklistItem children, and
 * saves the checklist and its items in one content-provider batch. Items taken out through
 * removeItem, removeAllChecklistItems or deleteChecklist are marked deleted and kept in a separate
 * list until the next save sends their deletes. save gathers operations for the checklist row,
 * then for every current item, then for the removed items, and applies them together. Only after
 * that does it mark new records as existing and clear the removed list.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.data.ChecklistProvider;
import com.seltedex.enums.ChecklistFlag;

import java.util.ArrayList;

public class Checklist implements DataClassInterface {
	
	private static final String DEBUG_TAG = "com.seltedex.business.Checklist";
	
	//======================== Properties/Class Variables ========================
	private RecordState 				_recordState 	= new RecordState();
	private GUID						_checklistId 	= new GUID();
	private String						_name;
	private ChecklistFlag				_defaultFlag	= ChecklistFlag.Unknown;
	/**
	 * Current items in display order; getChecklistItems hands out this live list, so changes made
	 * through it bypass removeItem's deletion tracking.
	 */
	private ArrayList<ChecklistItem> 	_items			= new ArrayList<ChecklistItem>();
	/**
	 * Stored items waiting for their delete operation in the next save.
	 */
	private ArrayList<ChecklistItem>	_removedItems	= new ArrayList<ChecklistItem>();

	/**
	 * The copy keeps its own new id and record state, so saving it inserts a separate checklist;
	 * each item is copied through ChecklistItem.copyMe and not shared.
	 */
	public Checklist copyMe(){
		
		Checklist chklst = new Checklist();
		chklst.setName(this.getName());
		
		for (ChecklistItem chklstItem : this.getChecklistItems()){
			chklst.addChecklistItem(chklstItem.copyMe());
		}
		chklst.setDefaultFlag(this.getDefaultFlag());
		return chklst;
	}
	
	//======================== Public Methods ========================
	@Override
	public void loadFromCursor(Cursor cursor) {
		try{
			if (cursor != null && cursor.getCount() > 0) {
					_checklistId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
					_name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
					_defaultFlag = ChecklistFlag.fromString(cursor.getString(cursor.getColumnIndexOrThrow("DefaultFlag")));
					_recordState.setExists();
			}
		} catch (Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load checklist. " + e.getMessage(), e);
			throw new SQLException("Unable to load checklist: " + e.getMessage());
		}
	}
	
	
	//======================== Database Support ========================
	public void save(Context appContext){
		try{
			ArrayList<ContentProviderOperation> dataOperations = new ArrayList<ContentProviderOperation>();
			boolean insertedNew = false;
			// Exactly one operation for the checklist row is queued, chosen in this order: update,
			// insert, delete.
			if (_recordState.recordUpdated() && !_recordState.recordDelete()){
				ContentValues values = getValues();
				dataOperations.add(ContentProviderOperation.newUpdate(Uri.parse(ChecklistProvider.CONTENT_BY_CHECKLISTID + "/" + _checklistId.getDBValue()))
									.withValues(values).build());
				_recordState.setExists();
			} else if (_recordState.recordIsNew()) {
				// The id is replaced before the item loop below, so each item's setChecklistId
				// receives the new id.
				_checklistId = GUID.getRandomGUID();
				ContentValues values = getValues();
				dataOperations.add(ContentProviderOperation.newInsert(ChecklistProvider.CONTENT_ALL_RECORDS)
									.withValues(values).build());
				insertedNew = true;
			} else if (_recordState.recordDelete()) {
				dataOperations.add(ContentProviderOperation.newDelete(Uri.parse(ChecklistProvider.CONTENT_BY_CHECKLISTID + "/" + _checklistId.getDBValue())).build());
			}
			// update dependent tables
			for(ChecklistItem i : _items){
				// Every item gets the checklist's current id before it adds its own operation to
				// the batch.
				i.setChecklistId(this._checklistId);
				i.save(dataOperations);
			}
			for (ChecklistItem i : _removedItems){
				if (i.getRecordState().recordDelete()){
					i.save(dataOperations);
				}
			}
			// save changes to database
			appContext.getContentResolver().applyBatch("com.seltedex.data.ChecklistProvider", dataOperations);
			// New records are marked as existing only after the batch has succeeded.
			if (insertedNew){
				_recordState.setExists();
			}
			for(ChecklistItem i : _items){
				if (i.getRecordState().recordIsNew()){
					i.getRecordState().setExists();
				}
			}
			_removedItems.clear();
		} catch(Exception e){
			Log.e(DEBUG_TAG + ".save", "Unable to save waiver. " + e.getMessage(), e);
			throw new SQLException("Unable to save waiver: " + e.getMessage());
		}
	}
	
	//======================== Private Methods ========================
	private ContentValues getValues(){
		ContentValues values = new ContentValues();
		values.put("_id", _checklistId.toString());
		values.put("Name", _name);
		values.put("DefaultFlag", ChecklistFlag.toString(_defaultFlag));
		return values;
	}
	public void addItem(ChecklistItem item){
		_items.add(item);
	}

	public void deleteChecklist(){
		if (_recordState.recordExists()){
			_recordState.setDeleted();
			// Iterates over a copy because removeItem removes from _items, and removing from the
			// live list during iteration would throw ConcurrentModificationException; nothing
			// reaches the database until save.
			ArrayList<ChecklistItem> currItems = new ArrayList<ChecklistItem>(_items);
			for(ChecklistItem i : currItems){
				removeItem(i);
			}
		}
	}	

	public void removeItem(ChecklistItem item){
		_items.remove(item);
		// An item that was never stored is just dropped, while a stored one is marked deleted and
		// queued so the next save sends its delete.
		if (item.getRecordState().recordExists()){
			item.getRecordState().setDeleted();
			_removedItems.add(item);
		}
	}
	
	//======================== Properties (Getters & Setters) ========================
	public String getName(){
		return _name;
	}	
	public void setName(String name){
		this._name = name;
		_recordState.setUpdated();
	}	
	
	public ChecklistFlag getDefaultFlag(){
		return _defaultFlag;
	}
	public void setDefaultFlag(ChecklistFlag defaultFlag){
		_defaultFlag = defaultFlag;
		_recordState.setUpdated();
	}
	
	public GUID getChecklistId(){
		return this._checklistId;
	}
	
	//======================== Utility Methods ========================
	public String getNotes(){
		String flag = "Unknown Checklist";
		// Maps the default flag to display text; Unknown and any other value keep Unknown
		// Checklist.
		switch(_defaultFlag){
			case Opening:
				flag = "Active Open of Day Checklist";
				break;
			case Closing:
				flag = "Active End of Day Checklist";
				break;
			case NotActive:
				flag = "Not Currently Active Checklist";
				break;
			case Unknown:
				break;
			default:
				break;
		}
		return flag;
	}
	
	public void orderChecklistItems(){
		// Numbers items from 1 in list order, so three items get 1, 2 and 3.
		int itemIndex = 1;
		for(ChecklistItem i : _items){
			i.setItemOrder(itemIndex);
			itemIndex++;
		}
	}
	
	public void removeAllChecklistItems(){
		for(ChecklistItem i : _items){
			if (i.getRecordState().recordExists()){
				i.getRecordState().setDeleted();
				_removedItems.add(i);
			}
		}
		// Cleared after the loop so the list is not changed while it is being iterated.
		_items.clear();
	}
	
	public void addChecklistItem(ChecklistItem item){
		_items.add(item);
	}
	
	public void addChecklistItems(ArrayList<ChecklistItem> items){
		for (ChecklistItem i : items){
			_items.add(i);
		}
	}
	
	public void addChecklistItemtoStart(ChecklistItem item){
		_items.add(0, item);
	}
	
	public ArrayList<ChecklistItem> getChecklistItems(){
		return _items;
	}
}
