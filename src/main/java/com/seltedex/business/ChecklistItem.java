/*
 * Holds one checklist item row, maps it to and from the checklist content provider, and exports it
 * as JSON. A cursor load fills the fields and marks the record as existing. The setters for order,
 * item and checklist id flag the record as updated. save then turns that state into one update,
 * insert or delete operation appended to a caller's batch. The completed flag lives only in
 * memory: it is never read from the cursor, written to the content values or exported.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.lanronia.javaandroid.TJSONObject;
import com.seltedex.data.ChecklistProvider;
import com.seltedex.system5.JSONFunc;

import java.util.ArrayList;

public class ChecklistItem implements DataClassInterface {

    private final static String DEBUG_TAG = "com.seltedex.business.ChecklistItem";  //$NON-NLS-1$
    /**
     * Primary key; it is replaced with a fresh random GUID when a new record is saved.
     */
    private GUID _checklistItemId;
    private GUID _checklistId;
    private int _itemOrder;
    private String _item;
    private boolean _completed;
    private RecordState _recordState;

    // Constructor
    public ChecklistItem() {
        _recordState = new RecordState();
        _checklistItemId = new GUID();
        _checklistId = new GUID();
        // Goes through the setter, which unlike the other setters does not touch the record state,
        // so a fresh item does not start out flagged as updated.
        setCompleted(false);
    }

    /**
     * Copies only the order and text. The copy gets its own new ids and record state, and because
     * both setters mark it updated, the copy's state is flagged as updated rather than left as
     * constructed.
     */
    public ChecklistItem copyMe() {
        ChecklistItem copyChecklistItem = new ChecklistItem();
        copyChecklistItem.setItemOrder(this.getItemOrder());
        copyChecklistItem.setItem(this.getItem());
        return copyChecklistItem;
    }

    @Override
    public void loadFromCursor(Cursor c) {
        try {
            if (c != null) {
                int recordCount = c.getCount();
                if (recordCount > 0) {
                    this._checklistItemId.setValueFromDB(c.getString(c
                            .getColumnIndexOrThrow("_id")));
                    this._checklistId.setValueFromDB(c.getString(c
                            .getColumnIndexOrThrow("ChecklistId")));
                    this._itemOrder = c.getInt(c
                            .getColumnIndexOrThrow("ItemOrder"));
                    this._item = c.getString(c.getColumnIndexOrThrow("Item"));
                    this._recordState.setExists();
                }
            }
        } catch (Exception e) {
            Log.e("com.seltedex.business.ChecklistItem.loadFromCursor",  //$NON-NLS-1$
                    "Unable to load checklist item. " + e.getMessage(), e);  //$NON-NLS-1$
            throw new SQLException("Unable to load waiver checklist item: " + e.getMessage());  //$NON-NLS-1$
        }
    }

    public void save(ArrayList<ContentProviderOperation> ops) {
        try {
            // This branch is tested first, so an item whose state reports updated and not deleted
            // goes here before the new-record check is reached.
            if (this._recordState.recordUpdated()
                    && (this._recordState.recordDelete() == false)) {
                ContentValues values = this.getValues();
                ops
                        .add(ContentProviderOperation
                                .newUpdate(
                                        Uri
                                                .parse(ChecklistProvider.ITEM_CONTENT_BY_CHECKLISTITEMID
                                                        + "/" //$NON-NLS-1$
                                                        + this._checklistItemId
                                                                .getDBValue()))
                                .withValues(values).build());
                // The update is only queued in ops at this point, not applied, yet the item is
                // already marked as existing.
                this._recordState.setExists();
            } else if (this._recordState.recordIsNew()) {
                // The id is assigned before getValues so that the inserted row carries it. The
                // record state is not changed in this branch.
                this._checklistItemId = GUID.getRandomGUID();
                ContentValues values = this.getValues();
                ops.add(ContentProviderOperation.newInsert(
                        ChecklistProvider.ITEM_CONTENT_ALL_RECORDS).withValues(
                        values).build());
            } else if (this._recordState.recordDelete()) {
                // Deletion leaves the record state as it is, unlike the update branch.
                ops
                        .add(ContentProviderOperation
                                .newDelete(
                                        Uri
                                                .parse(ChecklistProvider.ITEM_CONTENT_BY_CHECKLISTITEMID
                                                        + "/" + this._checklistItemId.getDBValue())) //$NON-NLS-1$
                                .build());
            }
        } catch (Exception e) {
            Log.e("com.seltedex.business.ChecklistItem.save",  //$NON-NLS-1$
                    "Unable to save checklist item. " + e.getMessage(), e);  //$NON-NLS-1$
            throw new SQLException("Unable to save checklist item: " + e.getMessage());  //$NON-NLS-1$
        }
    }

    /**
     * Builds the column map used by both insert and update; the column names match those read in
     * loadFromCursor.
     */
    private ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("_id", this._checklistItemId.getDBValue()); //$NON-NLS-1$
        values.put("ChecklistId", this._checklistId.getDBValue()); //$NON-NLS-1$
        values.put("ItemOrder", this._itemOrder); //$NON-NLS-1$
        values.put("Item", this._item); //$NON-NLS-1$
        return values;
    }

    public int getItemOrder() {
        return _itemOrder;
    }

    public void setItemOrder(int _itemOrder) {
        this._itemOrder = _itemOrder;
        this._recordState.setUpdated();
    }

    public String getItem() {
        return _item;
    }

    public void setItem(String _item) {
        this._item = _item;
        this._recordState.setUpdated();
    }

    public GUID getChecklistItemId() {
        return _checklistItemId;
    }

    public GUID getChecklistId() {
        return _checklistId;
    }

    public void setChecklistId(GUID _checklistId) {
        this._checklistId = _checklistId;
        this._recordState.setUpdated();
    }

    public boolean isCompleted() {
        return _completed;
    }

    public void setCompleted(boolean _completed) {
        this._completed = _completed;
    }

    public RecordState getRecordState() {
        return this._recordState;
    }

    public TJSONObject exportJSON() {
        TJSONObject objChecklistItem = new TJSONObject();

        // The text passes through JSONFunc.sanitize before export, and the order goes out under
        // the key "Order" rather than the database column name "ItemOrder".
        objChecklistItem.addPairs("Item", JSONFunc  //$NON-NLS-1$
                .sanitize(this.getItem()));
        objChecklistItem.addPairs("Order", this.getItemOrder()); //$NON-NLS-1$

        return objChecklistItem;
    }
}
