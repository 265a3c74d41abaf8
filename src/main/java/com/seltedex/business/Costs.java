/*
 * Fills a list of Cost objects from every row of a cursor. Each Cost reads the row the cursor is
 * on after moveToFirst or moveToNext. A null or empty cursor adds nothing. A failure is logged at
 * debug level without the stack trace and rethrown as an SQLException that carries only its
 * message.
 */
package com.seltedex.business;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class Costs extends ArrayList<Cost> implements DataClassInterface {

    private static final String DEBUG_TAG = "com.seltedex.business.Costs"; //$NON-NLS-1$

    @Override
    public void loadFromCursor(Cursor cursor) {
        try {
            if (cursor != null && cursor.getCount() > 0) {
                boolean moreData = cursor.moveToFirst();
                while (moreData) {
                    Cost cost = new Cost();
                    cost.loadFromCursor(cursor);
                    add(cost);

                    moreData = cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.d("com.seltedex.business.Costs.loadFromCursor",  //$NON-NLS-1$
                    "Unable to load Costs. " + e.getMessage()); //$NON-NLS-1$
            throw new SQLException("Unable to load Costs: " + e.getMessage()); //$NON-NLS-1$
        }
    }
}
