/*
 * Loads every row of a checklist query into a list of Checklist objects and answers whether a name
 * is already taken. loadFromCursor walks the cursor from its first row, lets each new Checklist
 * read the current row, and appends it.
 */
package com.seltedex.business;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class Checklists extends ArrayList<Checklist> implements
        DataClassInterface {

    private static final long serialVersionUID = 2915970076940131000L;
    private static final String DEBUG_TAG = "com.seltedex.business.Checklists";  //$NON-NLS-1$

    @Override
    public void loadFromCursor(Cursor c) {
        try {
            if (c != null) {
                int recordCount = c.getCount();

                if (recordCount > 0) {
                    // moveToFirst resets the position, so rows are read from the start wherever
                    // the cursor was left. Entries already in the list are kept and the new ones
                    // are appended.
                    boolean moreData = c.moveToFirst();
                    while (moreData) {
                        Checklist checklist = new Checklist();
                        checklist.loadFromCursor(c);
                        add(checklist);

                        moreData = c.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(
                    "com.seltedex.business.Checklists.loadFromCursor",  //$NON-NLS-1$
                    "Unable to load checklists. " + e.getMessage(), e);  //$NON-NLS-1$
            throw new SQLException("Unable to load checklists: " + e.getMessage());  //$NON-NLS-1$
        }
    }

    /**
     * The comparison ignores case, so "Daily" matches "DAILY". An empty list returns true.
     */
    public boolean isNameUnique(String desc) {
        boolean isUnique = true;
        for (Checklist currChecklist : this) {
            if (currChecklist.getName().equalsIgnoreCase(desc)) {
                isUnique = false;
                break;
            }
        }
        return isUnique;
    }
}
