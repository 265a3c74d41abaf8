/*
 * Collects CheckInOut entries loaded from a cursor and acts on the completed ones as a group.
 * exportJSON and deleteCheckOutRecords both pick only entries whose check-in and check-out times
 * are above 0, so they select the same entries.
 */
package com.seltedex.business;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;

import java.util.ArrayList;

public class CheckInOutList extends ArrayList<CheckInOut> implements DataClassInterface {

	private static final long serialVersionUID = 5039766597295581961L;
	private static final String DEBUG_TAG = "com.seltedex.business.CheckInOutList";

	@Override
	public void loadFromCursor(Cursor cursor) {
		try {
			if (cursor != null && cursor.getCount() > 0) {
				// Walks every row, and each CheckInOut reads the row the cursor is on; new entries
				// are appended after any already in the list.
				for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
					CheckInOut i = new CheckInOut();
					i.loadFromCursor(cursor);
					this.add(i);
				}
			}
		} catch (Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load CheckInOutList. " + e.getMessage(), e);
			throw new SQLException("Unable to load CheckInOutList: " + e.getMessage());
		}
	}

	
	public TJSONObject exportJSON(Employees employees){
		
		TJSONObject inOutListJSON = new TJSONObject();
		TJSONArray inOutListArrayJSON = new TJSONArray();
		inOutListJSON.addPairs("CheckInOutArray", inOutListArrayJSON);
		
		for(CheckInOut i: this){
			if (i.getCheckOutDate() > 0 && i.getCheckInDate() > 0){
				inOutListArrayJSON.add(i.exportJSON(employees));			
			}
		}
		return inOutListJSON;
	}
	
	public void deleteCheckOutRecords(Context context){
		
		for(CheckInOut i : this){
			if (i.getCheckOutDate() > 0 && i.getCheckInDate() > 0){
				// Each save sends its own delete call at once, but CheckInOut.save deletes only
				// when the record also exists, so an entry that was never stored sends nothing.
				i.getRecordState().setDeleted();
				i.save(context);
			}
		}
	}
}
