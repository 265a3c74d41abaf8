/*
 * Loads every waiver row from a cursor into this list, one Waiver per row, in cursor order.
 */
package com.seltedex.business;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class Waivers extends ArrayList<Waiver> implements DataClassInterface {
    private static final String DEBUG_TAG = Waivers.class.getName();

    private static final long serialVersionUID = -7183160748175227355L;

    @Override
    public void loadFromCursor(Cursor cursor) {
        try {
            if (cursor != null && cursor.getCount() > 0) {
                // Positioning the cursor here makes Waiver.loadFromCursor skip its own moveToFirst
                // and read the current row.
                boolean success = cursor.moveToFirst();
                while (success) {
                    Waiver waiver = new Waiver();
                    waiver.loadFromCursor(cursor);
                    this.add(waiver);
                    success = cursor.moveToNext();
                }
            }
        }
        catch (Exception e) {
            Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load waivers. " + e.getMessage(), e);
            // Failures from any row, including a Waiver's own SQLException, are wrapped again, and
            // rows added before the failure stay in the list.
            throw new SQLException("Unable to load waivers: " + e.getMessage());
        }
    }
}
