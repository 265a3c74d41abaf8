/*
 * Holds one waiver section row and turns its pending change into at most one content-provider
 * operation. loadFromCursor fills the fields from the current cursor row and marks the record as
 * existing, the setters mark it updated, and Waiver.removeSection marks it deleted through
 * getRecordState. save picks one branch from that state and appends to a batch owned by
 * Waiver.save. Waiver.save sets the parent id before calling save and marks new sections as
 * existing once the batch has applied.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.data.WaiverProvider;

import java.util.ArrayList;

/**
 * One section of a waiver. save only appends operations to the caller's batch; nothing is written
 * until that batch is applied.
 */
public class WaiverSection implements DataClassInterface {

    /**
     * Prefix for log tags; each method appends its own name.
     */
    private static final String DEBUG_TAG = WaiverSection.class.getName();

    private GUID _waiverSectionId;
    private GUID _waiverId;
    private int _sectionOrder;
    private String _sectionHeader;
    private String _sectionText;
    /**
     * Shared by reference through getRecordState, so Waiver can read and change this section's
     * state directly.
     */
    private RecordState _recordState;

    /**
     * Both ids start as fresh GUID objects; the section id is replaced only when save queues an
     * insert, and the waiver id is overwritten through setWaiverId.
     */
    public WaiverSection() {
        this._recordState = new RecordState();
        this._waiverId = new GUID();
        this._waiverSectionId = new GUID();
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        try {
            // A null or empty cursor leaves every field unchanged and does not mark the record as
            // existing.
            if (cursor != null && cursor.getCount() > 0) {
                // Reads the row the cursor is already on and never moves it; a missing column
                // throws and is rethrown as SQLException.
                this._waiverSectionId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                this._waiverId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("WaiverId")));
                this._sectionOrder = cursor.getInt(cursor.getColumnIndexOrThrow("WaiverOrder"));
                this._sectionHeader = cursor.getString(cursor.getColumnIndexOrThrow("Header"));
                this._sectionText = cursor.getString(cursor.getColumnIndexOrThrow("SectionText"));
                this._recordState.setExists();
            }
        }
        catch (Exception e) {
            Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load waiver section. " + e.getMessage(), e);
            throw new SQLException("Unable to load waiver section: " + e.getMessage());
        }
    }

    public void save(ArrayList<ContentProviderOperation> batch) {
        try {
            // A pending delete wins over a pending update.
            if (this._recordState.recordUpdated() && !this._recordState.recordDelete()) {
                ContentValues values = getValues();
                batch.add(ContentProviderOperation.newUpdate(Uri.parse(WaiverProvider.SECTION_CONTENT_BY_WAIVERSECTIONID + "/" + this._waiverSectionId))
                        .withValues(values)
                        .build());
                // The record is marked existing as soon as the update is queued, not after the
                // batch has applied.
                this._recordState.setExists();
            }
            else if (this._recordState.recordIsNew()) {
                // The id is generated before getValues so the inserted _id matches this object.
                this._waiverSectionId = GUID.getRandomGUID();
                ContentValues values = getValues();
                // The state is left as is here; Waiver.save marks new sections existing only after
                // applyBatch returns.
                batch.add(ContentProviderOperation.newInsert(WaiverProvider.SECTION_CONTENT_ALL_RECORDS)
                        .withValues(values)
                        .build());
            }
            else if (this._recordState.recordDelete()) {
                // The delete branch does not change the state; Waiver.save clears its removed list
                // after the batch applies.
                batch.add(ContentProviderOperation.newDelete(Uri.parse(WaiverProvider.SECTION_CONTENT_BY_WAIVERSECTIONID + "/" + this._waiverSectionId))
                        .build());
            }
        }
        catch (Exception e) {
            // Any failure becomes an unchecked SQLException, which Waiver.save in turn catches,
            // logs and rethrows with its own message.
            Log.e(DEBUG_TAG + ".save", "Unable to save waiver section. " + e.getMessage(), e);
            throw new SQLException("Unable to save waiver section: " + e.getMessage());
        }
    }

    private ContentValues getValues() {
        ContentValues values = new ContentValues();
        // The keys match the columns loadFromCursor reads, so a stored row reloads into the same
        // fields; WaiverOrder holds the section order.
        values.put("_id", this._waiverSectionId.getDBValue());
        values.put("WaiverId", this._waiverId.getDBValue());
        values.put("WaiverOrder", this._sectionOrder);
        values.put("Header", this._sectionHeader);
        values.put("SectionText", this._sectionText);
        return values;
    }

    public GUID getWaiverSectionId() {
        return this._waiverSectionId;
    }

    public GUID getWaiverId() {
        return this._waiverId;
    }

    public void setWaiverId(GUID value) {
        // Every setter marks the record updated, so Waiver.save assigning the parent id marks each
        // section updated too.
        this._waiverId = value;
        this._recordState.setUpdated();
    }

    public int getSectionOrder() {
        return this._sectionOrder;
    }

    public void setSectionOrder(int value) {
        this._sectionOrder = value;
        this._recordState.setUpdated();
    }

    public String getSectionHeader() {
        return this._sectionHeader;
    }

    public void setSectionHeader(String value) {
        this._sectionHeader = value;
        this._recordState.setUpdated();
    }

    public String getSectionText() {
        return this._sectionText;
    }

    public void setSectionText(String value) {
        this._sectionText = value;
        this._recordState.setUpdated();
    }

    public RecordState getRecordState() {
        return this._recordState;
    }
}
