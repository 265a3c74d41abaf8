package com.seltedex.business;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class Payments extends ArrayList<Payment> implements DataClassInterface {

	private static final long serialVersionUID = 8256284159200895658L;
	
	private static final String DEBUG_TAG = "com.seltedex.business.Payments";

	//methods
	public void loadFromCursor(Cursor cursor) {
		try
		{
		    if (cursor != null) {
		    	//loop over cursor
		    	
		    	//make sure we have a validly populated cursor
		    	if (cursor.getCount() > 0)
		    	{
		    		// Rows are appended to whatever the list already holds, since it is not
		    		// cleared first. Each Payment reads the row the cursor is on, and the cursor
		    		// is left past the last row.
		    		boolean hasdata = cursor.moveToFirst();
		    		while (hasdata)
		    		{
		    			//create a payment object and add it to this array list
		    			Payment thispayment = new Payment();
		    			thispayment.loadFromCursor(cursor);
		    			add(thispayment);
		    			
		    			hasdata = cursor.moveToNext();
		    		}
		    	}
		    	
			}
		}	
		catch (Exception e)
		{
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load payments. " + e.getMessage(), e);
			throw(new SQLException("Unable to load payments: " + e.getMessage()));
		}
	}
	
}
