/*
 * List of layouts filled from a query cursor, one Layout per row, with a case-insensitive
 * description check.
 */
package com.seltedex.business;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class Layouts extends ArrayList<Layout> implements DataClassInterface {
	private static final String DEBUG_TAG = "com.seltedex.business.Layouts";
	
	private static final long serialVersionUID = -3786821795826831842L;

	@Override
	public void loadFromCursor(Cursor cursor) {
		try {
			if (cursor != null && cursor.getCount() > 0) {
				// Starts at the first row and appends one Layout per row without clearing earlier
				// entries; any failure is logged and rethrown as SQLException.
				boolean isValid = cursor.moveToFirst();
				while (isValid) {
					Layout layout = new Layout();
					layout.loadFromCursor(cursor);
					add(layout);
					isValid = cursor.moveToNext();
				}
			}
		} catch (Exception e) {			
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load layouts. " + e.getMessage(), e);
			throw new SQLException("Unable to load layouts: " + e.getMessage());
		}
	}
	
	/**
	 * An empty list gives true; "Main" is not unique if a layout named "MAIN" is present.
	 */
	public boolean isDescUnique(String desc) {
		boolean result = true;
		for(Layout currLayout : this){
			if( currLayout.getDescription().equalsIgnoreCase(desc) ) {
				result = false;
				break;
			}
		}
		return result;
	}
}
