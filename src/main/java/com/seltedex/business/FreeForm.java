/*
 * Holds one free form row, reads it from a database cursor and turns its pending change into a
 * content provider operation. Fields are filled by loadFromCursor or the setters, and most setters
 * also mark the shared RecordState as updated. save(operations) reads that state to pick an
 * update, an insert or a delete, then marks the record as existing. save(Context) wraps that
 * single operation in its own batch and applies it through the content resolver.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.lanronia.javaandroid.TJSONObject;
import com.seltedex.data.FreeFormProvider;

import java.util.ArrayList;

/**************************************************************************
 * Summary
 *      Handles Free Form information.
 *************************************************************************/
public class FreeForm implements DataClassInterface {
    
    private static final String DEBUG_TAG = "com.seltedex.business.FreeForm";
    
    private GUID _freeFormId;
    private GUID _recordId;
    private long _freeFormHeaderIndex;
    private long _freeFormFileNo;
    private String _freeFormCharacterData;
    private RecordState _recordState;
    
    /**
     * Flat snapshot of a free form line for JSON output; unlike FreeForm it carries numeric ids
     * and a group number rather than GUIDs.
     */
    public static class FreeFormExport {
        long _id;
        long _ffid;
        int  _group;
        String _freeFormData;
        
        FreeFormExport(long id, long ffid, int group, String freeFormData) {
            _id = id;
            _ffid = ffid;
            _group = group;
            _freeFormData = freeFormData;
        }
        
        /**
         * Builds a new object on each call; the keys starting with @ sit beside the plain
         * FFCommentLine key, which holds the text.
         */
        public TJSONObject exportJSON() {
            TJSONObject freeFormJSON = new TJSONObject();
            freeFormJSON.addPairs("@id", _id);
            freeFormJSON.addPairs("@ffid", _ffid);
            freeFormJSON.addPairs("@group", _group);
            freeFormJSON.addPairs("FFCommentLine", _freeFormData);

            return freeFormJSON;
        }
    }
    
    /**
     * GUIDs and state are created up front so loadFromCursor and save can call into them without
     * null checks; the numeric fields start at zero and the text at null.
     */
    public FreeForm() {
        _freeFormId = new GUID();
        _recordId = new GUID();
        _recordState = new RecordState();
    }
    
    @Override
    public void loadFromCursor(Cursor cursor) {
        try {
            // Reads only the row the cursor already points at and never moves it, so callers must
            // position it first; a null or empty cursor leaves the object as constructed.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                _freeFormId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                _recordId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("Record_id")));
                _freeFormHeaderIndex = cursor.getLong(cursor.getColumnIndexOrThrow("FreeForm_HeaderIndex"));
                _freeFormFileNo = cursor.getLong(cursor.getColumnIndexOrThrow("File_id"));
                _freeFormCharacterData = cursor.getString(cursor.getColumnIndexOrThrow("FreeFormCharacterData"));
                // Marks the record as coming from the database, which the delete branch of save
                // checks through recordExists.
                _recordState.setExists();
            }
        } catch(Exception e) {
            Log.e(DEBUG_TAG + ".loadFromCursor",
                    "Unable to load FreeForm. " +
                            e.getMessage(), e);
            // Any failure, such as a missing column reported by getColumnIndexOrThrow, is rethrown
            // as SQLException carrying only the message, not the original exception as its cause.
            throw new SQLException("Unable to load FreeForm: " + e.getMessage());
        }
    }
    
    public void save(ArrayList<ContentProviderOperation> operations) {
        try {
            // Branches are tested in this order, so a record that is both updated and marked for
            // delete skips the update and goes on to the later tests; the update targets the row
            // by appending the id to CONTENT_BY_FREEFORM_ID, giving a path like
            // CONTENT_BY_FREEFORM_ID/<id>.
            if (_recordState.recordUpdated() && !_recordState.recordDelete()) {
                // FreeForm details exist, but have been updated
                ContentValues values = this.getValues();
                operations.add(ContentProviderOperation.newUpdate(
                        Uri.parse(FreeFormProvider.CONTENT_BY_FREEFORM_ID + "/" + _freeFormId.getDBValue()))
                    .withValues(values).build());
                // The state is changed when the operation is queued, before any batch is applied.
                _recordState.setExists();
            } else if(_recordState.recordIsNew()) {
                // FreeForm details are new
                if (_freeFormId.isEmpty()) { _freeFormId = GUID.getRandomGUID(); }
                // A random id was assigned just above, before getValues, so the inserted row and
                // this object share the same _id.
                ContentValues values = this.getValues();
                operations.add(ContentProviderOperation.newInsert(FreeFormProvider.CONTENT_ALL_FREEFORM_RECORDS).withValues(values).build());
                _recordState.setExists();
            } else if (_recordState.recordDelete() && _recordState.recordExists()) {
                // FreeForm details are marked for delete
                operations.add(ContentProviderOperation.newDelete(
                        Uri.parse(FreeFormProvider.CONTENT_BY_FREEFORM_ID + "/" + _freeFormId.getDBValue())).build());
            }
        } catch (Exception e) {
            Log.d(DEBUG_TAG + ".save", "Unable to save FreeForm. " +
                    e.getMessage(), e);
            throw new SQLException("Unable to save FreeForm: " + e.getMessage());
        }
    }
    
    /**
     * Applies only this record's operation as its own batch against the provider authority; if
     * none of the three cases in save applies, the batch is empty.
     */
    public void save(Context context) {
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            this.save(operations);
            context.getContentResolver().applyBatch(
                    "com.seltedex.data.FreeFormProvider",
                    operations);
        } catch (Exception e) {
            Log.e(DEBUG_TAG + ".loadFromCursor",
                    "Unable to save FreeForm." +
                            e.getMessage(), e);
            throw new SQLException("Unable to save FreeForm" + e.getMessage());
        }
    }
    
    /**
     * Keys match the columns read in loadFromCursor, so a loaded record writes back the same
     * columns it came from.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("_id", _freeFormId.getDBValue());
        values.put("Record_id", _recordId.getDBValue());
        values.put("FreeForm_HeaderIndex", _freeFormHeaderIndex);
        values.put("File_id", _freeFormFileNo);
        values.put("FreeFormCharacterData", _freeFormCharacterData);
        
        return values;
    }
    
    /****************************************************
     * Getters and Setters
     ****************************************************/
    public GUID getFreeFormId() {
        return _freeFormId;
    }
    
    /**
     * Unlike the other setters, this one does not mark the record as updated.
     */
    public void setFreeFormId(GUID freeFormHId) {
        this._freeFormId = freeFormHId;
    }
    
    public GUID getRecordId() {
        return _recordId;
    }
    
    public void setRecordId(GUID recordId) {
        this._recordId = recordId;
        _recordState.setUpdated();
    }
    
    public long getHeaderIndex() {
        return _freeFormHeaderIndex;
    }
    
    public void setHeaderIndex(long headerIndex) {
        this._freeFormHeaderIndex = headerIndex;
        _recordState.setUpdated();
    }
    
    public long getHeaderFileNo() {
        return _freeFormFileNo;
    }
    
    public void setHeaderFileNo(long headerFileNo) {
        this._freeFormFileNo = headerFileNo;
        _recordState.setUpdated();
    }
    
    public String getFreeFormData() {
        return _freeFormCharacterData;
    }
    
    public void setFreeFormData(String freeFormCharacters) {
        this._freeFormCharacterData = freeFormCharacters;
        _recordState.setUpdated();
    }
    
    public RecordState getRecordState() {
        return _recordState;
    }
    
}
