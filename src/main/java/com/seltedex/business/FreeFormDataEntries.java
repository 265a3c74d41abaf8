/*
 * Keeps a list of free form data entries: it loads every row of a cursor into a new entry each,
 * and queues each entry's save operation into one shared list.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class FreeFormDataEntries extends ArrayList<FreeFormDataEntry> implements DataClassInterface {

    private static final String DEBUG_TAG = "com.seltedex.business.FreeFormDataEntries";

    /**
     * Needed because ArrayList is Serializable.
     */
    private static final long serialVersionUID = 1074340541235602559L;

    @Override
    public void loadFromCursor(Cursor cursor) {
        try {
            if ((cursor != null) && (cursor.getCount() > 0)) {
                // Starts from the first row whatever the cursor's current position, and appends to
                // any entries already in the list rather than replacing them.
                boolean hasItem = cursor.moveToFirst();
                while(hasItem) {
                    FreeFormDataEntry freeFormEntry = new FreeFormDataEntry();
                    freeFormEntry.loadFromCursor(cursor);
                    this.add(freeFormEntry);
                    hasItem = cursor.moveToNext();
                }
            }
        } catch(Exception e) {
            Log.d(DEBUG_TAG + ".loadFromCursor",
                    "Unable to load FreeFormDataEntries. " +
                            e.getMessage());
            throw new SQLException("Unable to load FreeFormDataEntries: " + e.getMessage());
        }
    }

    public void saveAll(ArrayList<ContentProviderOperation> operations) {
        try {
            // Entries add their operations in list order; if one throws, the loop stops and the
            // operations queued by earlier entries stay in the list.
            for (FreeFormDataEntry item: this) {
                item.save(operations);
            }
        } catch (Exception e) {
            Log.e(DEBUG_TAG + ".saveAll", "Unable to save FreeFormDataEntry information. " +
                    e.getMessage(), e);
            throw new SQLException("Unable to save FreeFormDataEntry information: " + e.getMessage());
        }
    }
}
