/*
 * Maps one cost row between a cursor and six money amounts, and queues insert, update or delete
 * operations for it against the inventory provider's cost records. loadFromCursor fills the fields
 * and marks the record as existing, the money setters mark it updated, and save() reads that
 * RecordState to pick the operation, building the row through getValues(). The state set before
 * save() therefore decides what, if anything, is queued.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.data.InventoryProvider;

import java.util.ArrayList;

/**
 * Cost figures for one inventory item. The row's _id is the inventory id, not an id of its own.
 */
public class Cost implements DataClassInterface {

    private static final String DEBUG_TAG = "com.seltedex.business.Cost"; //$NON-NLS-1$

    /**
     * Serves both as this object's key and as the stored _id, so the update and delete URIs end
     * with its DB value.
     */
    private GUID _inventoryId;
    private WMoney _wholeSaleStandard;
    private WMoney _landedStandard;
    private WMoney _wholeSaleNext;
    private WMoney _landedNext;
    private WMoney _wholeSaleAverage;
    private WMoney _landedAverage;
    private RecordState _recordState;

    // Constructor
    public Cost() {
        // Every field starts as its own fresh object, so a new Cost can be read or saved before
        // any load.
        this._inventoryId = new GUID();
        this._wholeSaleStandard = new WMoney();
        this._landedStandard = new WMoney();
        this._wholeSaleNext = new WMoney();
        this._landedNext = new WMoney();
        this._wholeSaleAverage = new WMoney();
        this._landedAverage = new WMoney();
        this._recordState = new RecordState();
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        try {
            // The cursor must already sit on the wanted row, since this method, unlike
            // ComplexQuery's loaders, never moves it. A null or empty cursor leaves every field
            // and the record state untouched.
            if (cursor != null && cursor.getCount() > 0) {
                _inventoryId.setValueFromDB(cursor.getString(cursor
                        .getColumnIndexOrThrow("_id"))); //$NON-NLS-1$
                _wholeSaleStandard.setAmount(cursor.getLong(cursor
                        .getColumnIndexOrThrow("StandardWholeSale"))); //$NON-NLS-1$
                _landedStandard.setAmount(cursor.getLong(cursor
                        .getColumnIndexOrThrow("StandardLanded"))); //$NON-NLS-1$
                _wholeSaleNext.setAmount(cursor.getLong(cursor
                        .getColumnIndexOrThrow("NextWholeSale"))); //$NON-NLS-1$
                _landedNext.setAmount(cursor.getLong(cursor
                        .getColumnIndexOrThrow("NextLanded"))); //$NON-NLS-1$
                _wholeSaleAverage.setAmount(cursor.getLong(cursor
                        .getColumnIndexOrThrow("AvgWholeSale"))); //$NON-NLS-1$
                _landedAverage.setAmount(cursor.getLong(cursor
                        .getColumnIndexOrThrow("AvgLanded"))); //$NON-NLS-1$
                // Reached only after all six columns are read, so a missing column throws before
                // the record is marked existing, possibly with some amounts already overwritten.
                this._recordState.setExists();
            }
        } catch (Exception e) {
            Log.e("com.seltedex.business.Cost.loadFromCursor",  //$NON-NLS-1$
                    "Unable to load Cost. " + e.getMessage(), e); //$NON-NLS-1$
            // Any failure is rethrown as SQLException carrying only the message text; the original
            // exception is not attached as its cause.
            throw new SQLException("Unable to load Cost: " + e.getMessage()); //$NON-NLS-1$
        }
    }

    /**
     * Only appends to ops; the caller applies the batch.
     */
    public void save(ArrayList<ContentProviderOperation> ops) {
        try {
            // Checked before the insert and delete branches, so a state that is updated and not
            // marked for delete never reaches either of them.
            if (this._recordState.recordUpdated()
                    && (this._recordState.recordDelete() == false)) {
                ContentValues values = this.getValues();
                ops.add(ContentProviderOperation.newUpdate(Uri.parse(InventoryProvider.CONTENT_BY_COST_INVENTORY_ID
                        + "/" //$NON-NLS-1$
                        + this._inventoryId.getDBValue())).withValues(values).build());
                // Set as soon as the operation is queued, before the caller has applied the batch.
                this._recordState.setExists();
            } else if (this._recordState.recordNewUpdated()) {
                // An id already held, for example one given through setInventoryId, is kept; a
                // random id is drawn only when it is empty, so the inserted _id matches this
                // object.
                if (_inventoryId.isEmpty()) {
                    _inventoryId = GUID.getRandomGUID();
                }

                ContentValues values = this.getValues();
                ops.add(ContentProviderOperation.newInsert(InventoryProvider.CONTENT_ALL_COST_RECORDS).withValues(values).build());
                // Matches the update branch; the delete branch below also requires recordExists.
                this._recordState.setExists();
            } else if (this._recordState.recordDelete()
                    && this._recordState.recordExists()) {
                // Reached only when the record is both marked for delete and known to exist, so a
                // cost that was never loaded or saved queues nothing. The record state is left as
                // it is.
                ops.add(ContentProviderOperation.newDelete(Uri.parse(InventoryProvider.CONTENT_BY_COST_INVENTORY_ID
                        + "/" //$NON-NLS-1$
                        + this._inventoryId.getDBValue())).build());
            }
        } catch (Exception e) {
            // Logged at debug level here, then rethrown as SQLException like the load path.
            Log.d("com.seltedex.business.Cost.save",  //$NON-NLS-1$
                    "Unable to save Cost. " + e.getMessage(), e); //$NON-NLS-1$
            throw new SQLException("Unable to save Cost: " + e.getMessage()); //$NON-NLS-1$
        }
    }

    /**
     * Amounts are written through getAmount(), in the same int form loadFromCursor reads.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();

        // Carries the inventory id, which save() may have just drawn at random for an insert.
        values.put("_id", this._inventoryId.getDBValue()); //$NON-NLS-1$
        values.put("StandardWholeSale", this._wholeSaleStandard.getAmount()); //$NON-NLS-1$
        values.put("StandardLanded", this._landedStandard.getAmount()); //$NON-NLS-1$
        values.put("NextWholeSale", this._wholeSaleNext.getAmount()); //$NON-NLS-1$
        values.put("NextLanded", this._landedNext.getAmount()); //$NON-NLS-1$
        values.put("AvgWholeSale", this._wholeSaleAverage.getAmount()); //$NON-NLS-1$
        values.put("AvgLanded", this._landedAverage.getAmount()); //$NON-NLS-1$

        return values;
    }

    public GUID getInventoryId() {
        return _inventoryId;
    }

    /**
     * Does not mark the record updated, since it changes the key rather than a stored value.
     */
    public void setInventoryId(GUID _inventoryId) {
        this._inventoryId = _inventoryId;
    }

    /**
     * The money getters return the fields themselves. Changing an amount through them skips
     * setUpdated(), so save() will not queue an update for it.
     */
    public WMoney getWholeSaleStandard() {
        return _wholeSaleStandard;
    }

    public void setWholeSaleStandard(WMoney _wholeSaleStandard) {
        // Stores the passed WMoney itself, not its amount, so later changes the caller makes to
        // that object reach this Cost without calling setUpdated().
        this._wholeSaleStandard = _wholeSaleStandard;
        this._recordState.setUpdated();
    }

    public WMoney getLandedStandard() {
        return _landedStandard;
    }

    public void setLandedStandard(WMoney _landedStandard) {
        this._landedStandard = _landedStandard;
        this._recordState.setUpdated();
    }

    public WMoney getWholeSaleNext() {
        return _wholeSaleNext;
    }

    public void setWholeSaleNext(WMoney WholeSaleNext) {
        this._wholeSaleNext = WholeSaleNext;
        this._recordState.setUpdated();
    }

    public WMoney getLandedNext() {
        return _landedNext;
    }

    public void setLandedNext(WMoney _landedNext) {
        this._landedNext = _landedNext;
        this._recordState.setUpdated();
    }

    public WMoney getWholeSaleAverage() {
        return _wholeSaleAverage;
    }

    public void setWholeSaleAverage(WMoney _wholeSaleAverage) {
        this._wholeSaleAverage = _wholeSaleAverage;
        this._recordState.setUpdated();
    }

    public WMoney getLandedAverage() {
        return _landedAverage;
    }

    public void setLandedAverage(WMoney _landedAverage) {
        this._landedAverage = _landedAverage;
        this._recordState.setUpdated();
    }

    /**
     * Returns the live state object, so changes made through it steer what the next save() queues.
     */
    public RecordState getRecordState() {
        return this._recordState;
    }
}
