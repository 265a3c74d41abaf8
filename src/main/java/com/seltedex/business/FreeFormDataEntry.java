/*
 * Holds one free form data entry row, keyed by its own GUID and linked to a header GUID, with a
 * text key and its character data. loadFromCursor fills it from the current cursor row. The
 * setters other than the id setter mark the shared RecordState as updated. save turns that state
 * into one update, insert or delete operation appended to a caller's list; unlike FreeForm, this
 * class has no save method that applies the batch itself.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.data.FreeFormProvider;

import java.util.ArrayList;

public class FreeFormDataEntry implements DataClassInterface {

    private static final String DEBUG_TAG = "com.seltedex.business.FreeFormDataEntry";

    private GUID _freeFormDataEntryId;
    private GUID _freeFormHeaderId;
    private String _freeformDataEntryKey;
    private String _freeFormDataEntryCharacters;
    private RecordState _recordState;

    /**
     * GUIDs and state are created up front so loading and saving never meet null fields; the two
     * strings start as null.
     */
    public FreeFormDataEntry() {
        this._freeFormDataEntryId = new GUID();
        this._freeFormHeaderId = new GUID();
        this._recordState = new RecordState();
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        try {
            // Reads the row the cursor already points at, as FreeFormDataEntries arranges after
            // each moveToFirst or moveToNext; a null or empty cursor changes nothing.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                _freeFormDataEntryId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                _freeFormHeaderId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("FreeFormHeader_id")));
                _freeformDataEntryKey = cursor.getString(cursor.getColumnIndexOrThrow("FreeFormDataEntry_key"));
                _freeFormDataEntryCharacters = cursor.getString(cursor.getColumnIndexOrThrow("DataEntry"));
                _recordState.setExists();
            }
        } catch(Exception e) {
            Log.e(DEBUG_TAG + ".loadFromCursor",
                    "Unable to load FreeFormDataEntry. " +
                            e.getMessage(), e);
            // Failed column lookups, and any other error, surface as SQLException with only the
            // message kept.
            throw new SQLException("Unable to load FreeFormDataEntry: " + e.getMessage());
        }
    }

    public void save(ArrayList<ContentProviderOperation> operations) {
        try {
            // Update is tested first, so an updated record that is also marked for delete skips
            // this branch and falls to the insert and delete tests; the update path appends the id
            // to CONTENT_BY_FREEFORMDATAENTRY_ID.
            if (_recordState.recordUpdated() && !_recordState.recordDelete()) {
                // FreeFormDataEntry details exist, but have been updated
                ContentValues values = this.getValues();
                operations.add(ContentProviderOperation.newUpdate(
                        Uri.parse(FreeFormProvider.CONTENT_BY_FREEFORMDATAENTRY_ID + "/" + _freeFormDataEntryId.getDBValue()))
                        .withValues(values).build());
                _recordState.setExists();
            } else if(_recordState.recordIsNew()) {
                // FreeFormDataEntry details are new
                if (_freeFormDataEntryId.isEmpty()) { _freeFormDataEntryId = GUID.getRandomGUID(); }
                // An empty id was swapped for a random GUID just above, so the inserted _id and
                // this object agree.
                ContentValues values = this.getValues();
                operations.add(ContentProviderOperation.newInsert(FreeFormProvider.CONTENT_ALL_FREEFORMDATAENTRY_RECORDS).withValues(values).build());
                _recordState.setExists();
            } else if (_recordState.recordDelete() && _recordState.recordExists()) {
                // FreeFormDataEntry details are marked for delete
                operations.add(ContentProviderOperation.newDelete(
                        Uri.parse(FreeFormProvider.CONTENT_BY_FREEFORMDATAENTRY_ID + "/" + _freeFormDataEntryId.getDBValue())).build());
            }
        } catch (Exception e) {
            Log.d(DEBUG_TAG + ".save", "Unable to save FreeFormDataEntry. " +
                    e.getMessage(), e);
            throw new SQLException("Unable to save FreeFormDataEntry: " + e.getMessage());
        }
    }

    /**
     * Keys mirror the columns read in loadFromCursor.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("_id", this._freeFormDataEntryId.getDBValue());
        values.put("FreeFormHeader_id", this._freeFormHeaderId.getDBValue());
        values.put("FreeFormDataEntry_key", this._freeformDataEntryKey);
        values.put("DataEntry", this._freeFormDataEntryCharacters);

        return values;
    }

    /****************************************************
     * Getters and Setters
     ****************************************************/
    public GUID getFreeFormDataEntryId() {return _freeFormDataEntryId; }
    /**
     * Replacing the id does not mark the record updated, unlike the other setters.
     */
    public void setFreeFormDataEntryId(GUID freeFormDataEntryId) {this._freeFormDataEntryId = freeFormDataEntryId; }

    public GUID getFreeFormHeaderId() {return _freeFormHeaderId; }
    public void setFreeFormHeaderId(GUID headerId) {this._freeFormHeaderId = headerId;
    this._recordState.setUpdated(); }

    public String getFreeformDataEntryKey() {return _freeformDataEntryKey; }
    public void setFreeformDataEntryKey(String freeformDataEntryKey) {this._freeformDataEntryKey = freeformDataEntryKey;
    this._recordState.setUpdated();}

    public String getFreeFormDataEntryInfo() {return _freeFormDataEntryCharacters;}
    public void setFreeFormDataEntryInfo(String freeFormCharacters) {this._freeFormDataEntryCharacters = freeFormCharacters;
    this._recordState.setUpdated();}

    public RecordState getRecordState() {return _recordState;}
}
