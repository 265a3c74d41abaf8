/*
 * Holds one waiver row, with its ordered sections, and writes every pending change to the waiver
 * provider as one batch. Setters mark the record updated. removeSection moves sections that
 * already exist into a separate deletion queue. save turns the waiver's state into an update,
 * insert or delete, appends the section operations after it, and applies the whole list. After the
 * batch succeeds, save marks new records as existing and empties the deletion queue.
 * loadFromCursor reads only the waiver's own columns and starts both section lists empty.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.data.WaiverProvider;
import com.seltedex.enums.WaiverFlag;

import java.util.ArrayList;

public class Waiver implements DataClassInterface {
    private static final String DEBUG_TAG = Waiver.class.getName();

    /**
     * Replaced with a random GUID when a new waiver is saved.
     */
    private GUID _waiverId;
    private String _waiverName;
    private WaiverFlag _defaultFlag;
    private ArrayList<WaiverSection> _waiverSections;
    /**
     * Sections removed after being stored, kept until the next save writes their delete.
     */
    private ArrayList<WaiverSection> _removedWaiverSections;
    private RecordState _recordState;

    public Waiver() {
        super();
        this._waiverId = new GUID();
        this._waiverSections = new ArrayList<WaiverSection>();
        this._removedWaiverSections = new ArrayList<WaiverSection>();
        this._defaultFlag = WaiverFlag.Unknown;
        this._recordState = new RecordState();
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        try {
            if (cursor != null && cursor.getCount() > 0) {
                // only position the cursor when it has not been positioned yet, so list loading can iterate
                if (cursor.isBeforeFirst()) {
                    cursor.moveToFirst();
                }
                this._waiverId.setValueFromDB(cursor.getString(cursor.getColumnIndex("_id")));
                this._waiverName = cursor.getString(cursor.getColumnIndex("Name"));
                this._defaultFlag = WaiverFlag.fromString(cursor.getString(cursor.getColumnIndex("DefaultSetFlag")));
                // Sections are not read from this cursor; both lists start empty.
                this._waiverSections = new ArrayList<WaiverSection>();
                this._removedWaiverSections = new ArrayList<WaiverSection>();
                this._recordState.setExists();
            }
        }
        catch (Exception e) {
            Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load waiver. " + e.getMessage(), e);
            // Every load failure is rethrown as SQLException with the cause's message.
            throw new SQLException("Unable to load waiver: " + e.getMessage());
        }
    }

    public void save(Context context) {
        try {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            boolean insertedNew = false;
            // An updated record that is also flagged for delete falls through to the delete
            // branch.
            if (this._recordState.recordUpdated() && !this._recordState.recordDelete()) {
                ContentValues values = getValues();
                batch.add(ContentProviderOperation.newUpdate(Uri.parse(WaiverProvider.CONTENT_BY_WAIVERID + "/" + this._waiverId.getDBValue()))
                        .withValues(values)
                        .build());
                // The state is set to existing before applyBatch runs.
                this._recordState.setExists();
            } else if (this._recordState.recordIsNew()) {
                // The id is assigned before getValues so that the inserted row and each section's
                // setWaiverId carry the same GUID.
                this._waiverId = GUID.getRandomGUID();
                ContentValues values = getValues();
                batch.add(ContentProviderOperation.newInsert(WaiverProvider.CONTENT_ALL_RECORDS)
                        .withValues(values)
                        .build());
                insertedNew = true;
            } else if (this._recordState.recordDelete()) {
                batch.add(ContentProviderOperation.newDelete(Uri.parse(WaiverProvider.CONTENT_BY_WAIVERID + "/" + this._waiverId.getDBValue()))
                        .build());
            }

            // The waiver's own operation is added first, so in the applied batch it comes before
            // its sections' operations.
            for (WaiverSection waiverSection : this._waiverSections) {
                waiverSection.setWaiverId(this._waiverId);
                waiverSection.save(batch);
            }
            for (WaiverSection waiverSection : this._removedWaiverSections) {
                if (waiverSection.getRecordState().recordDelete()) {
                    waiverSection.save(batch);
                }
            }

            // If this call throws, the flags below are not reset and the deletion queue is kept,
            // but a new waiver keeps its freshly generated id.
            context.getContentResolver().applyBatch("com.seltedex.data.WaiverProvider", batch);
            if (insertedNew) {
                this._recordState.setExists();
            }
            for (WaiverSection waiverSection : this._waiverSections) {
                if (waiverSection.getRecordState().recordIsNew()) {
                    waiverSection.getRecordState().setExists();
                }
            }
            this._removedWaiverSections.clear();
        }
        catch (Exception e) {
            Log.e(DEBUG_TAG + ".save", "Unable to save waiver. " + e.getMessage(), e);
            throw new SQLException("Unable to save waiver: " + e.getMessage());
        }
    }

    private ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("_id", this._waiverId.getDBValue());
        values.put("Name", this._waiverName);
        values.put("DefaultSetFlag", WaiverFlag.toString(this._defaultFlag));
        return values;
    }

    public void addSection(WaiverSection section) {
        this._waiverSections.add(section);
    }

    /**
     * A section that was never stored is simply dropped; only stored ones are marked deleted and
     * queued for save.
     */
    public void removeSection(WaiverSection section) {
        this._waiverSections.remove(section);
        if (section.getRecordState().recordExists()) {
            section.getRecordState().setDeleted();
            this._removedWaiverSections.add(section);
        }
    }

    public GUID getWaiverId() {
        return this._waiverId;
    }

    public String getName() {
        return this._waiverName;
    }

    public void setName(String value) {
        this._waiverName = value;
        this._recordState.setUpdated();
    }

    /**
     * Returns the live list that save iterates, not a copy.
     */
    public ArrayList<WaiverSection> getSections() {
        return this._waiverSections;
    }

    public WaiverFlag getDefaultFlag() {
        return this._defaultFlag;
    }

    public void setDefaultFlag(WaiverFlag value) {
        this._defaultFlag = value;
        this._recordState.setUpdated();
    }
}
