/*
 * Loads every row of a checklist-date cursor into ChecklistDate objects and exports them all as
 * one JSON object whose ChecklistDates array holds each date's exportJSON output. Unlike
 * CheckInOutList, no entry is filtered out.
 */
package com.seltedex.business;

import android.database.Cursor;
import android.database.SQLException;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;

import java.util.ArrayList;

public class ChecklistDates extends ArrayList<ChecklistDate> implements DataClassInterface {		
    
	private static final long 	serialVersionUID 	= 6398547265658287673L;
	private static final String DEBUG_TAG 			= "com.seltedex.business.ChecklistDates";
    
	@Override
	public void loadFromCursor(Cursor cursor) {
		try{
			if (cursor != null && cursor.getCount() > 0) {
				// Each ChecklistDate reads the row the cursor is on, and rows are appended after
				// any entries already present.
				for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
					ChecklistDate i = new ChecklistDate();
					i.loadFromCursor(cursor);
					this.add(i);
				}
			}
		} catch (Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load checklist dates. " + e.getMessage(), e);
			throw new SQLException("Unable to load checklist dates: " + e.getMessage());
		}
	}

	public TJSONObject exportJSON(){
		// create jsoon object
		TJSONObject datesJSON = new TJSONObject();
		TJSONArray datesArrayJSON = new TJSONArray();
		datesJSON.addPairs("ChecklistDates", datesArrayJSON);
		
		// looop thru all of the dates
		for(ChecklistDate i : this){
			// Each date's Name, Notes and Items come from its attached Checklist, so those
			// checklists must be set before exporting.
			datesArrayJSON.add(i.exportJSON());
		}
		return datesJSON;
	}

}
