/*
 * Declares the single hook a data class uses to fill itself from a database cursor.
 */
package com.seltedex.business;

import android.database.Cursor;

public interface DataClassInterface
{

	public void loadFromCursor(Cursor cursor);
	
} //DataClassInterface
