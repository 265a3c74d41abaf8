package com.seltedex.business;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class SubCategories extends ArrayList<SubCategory> implements DataClassInterface {

	private static final String DEBUG_TAG = "com.seltedex.business.SubCategories";
	
	
	//default c'tor
	public SubCategories(){}

	//methods
	public void loadFromCursor(Cursor cursor) {
		try
		{
		    if (cursor != null) {
		    	//loop over cursor
		    	
		    	//make sure we have a validly populated cursor
		    	if (cursor.getCount() > 0)
		    	{
		    		// Rows are appended without clearing the list or checking for duplicates;
		    		// addIfUnique is the duplicate-checking path.
		    		boolean hasdata = cursor.moveToFirst();
		    		while (hasdata)
		    		{
		    			//create a sub category object and add it to this array list
		    			SubCategory thissubcat = new SubCategory();
		    			thissubcat.loadFromCursor(cursor);
		    			add(thissubcat);
		    			
		    			hasdata = cursor.moveToNext();
		    		}
		    	}
		    	
			}
		}	
		catch (Exception e)
		{
			Log.d(DEBUG_TAG + ".loadFromCursor", "Unable to load SubCategories. " + e.getMessage());
			throw(new SQLException("Unable to load SubCategories: " + e.getMessage()));
		}
	}
	
	public void addIfUnique(SubCategory subcatToAdd)
	{
		boolean okToAdd = true;
		
		// Matches by sub category id through equals, scanning the list on every call. The first
		// match stops the search, and the new item is then dropped.
		for (SubCategory sub : this)
		{
			if (sub.getSubCategoryId().equals(subcatToAdd.getSubCategoryId()))
			{
				//already exists so dont add
				okToAdd = false;
				break;
			}
		}
		
		if (okToAdd)
		{
			add(subcatToAdd);
		}
		
	}
	
}
