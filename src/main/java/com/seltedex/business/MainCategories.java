/*
 * List of main categories loaded from a cursor, one MainCategory per row.
 */
package com.seltedex.business;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class MainCategories extends ArrayList<MainCategory> implements DataClassInterface {
	private static final String DEBUG_TAG = "com.seltedex.business.MainCategories";
	
	public MainCategories() {}
	
	
	@Override
	public void loadFromCursor(Cursor cursor) {
		try {
			if (cursor != null && cursor.getCount() > 0) {
				// Walks every row from the first and appends each; a failure is logged at debug
				// level without the exception object and rethrown as SQLException.
				boolean isValid = cursor.moveToFirst();
				while (isValid) {
					MainCategory mainCategory = new MainCategory();
					mainCategory.loadFromCursor(cursor);
					add(mainCategory);
					isValid = cursor.moveToNext();
				}
			}
		} catch (Exception e) {			
			Log.d(DEBUG_TAG + ".loadFromCursor", "Unable to load MainCategories. " + e.getMessage());
			throw new SQLException("Unable to load MainCategories: " + e.getMessage());
		}
	}
}
