/*
 * Holds a list of free-form headers loaded from a cursor and turns them into content provider
 * operations. loadFromCursor builds one header per row. saveAll(operations) only appends each
 * header's operations, while saveAll(Context) collects them into a fresh list and applies it as
 * one batch against the FreeFormProvider authority.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class FreeFormHeaders extends ArrayList<FreeFormHeader> implements DataClassInterface {

	private static final long serialVersionUID = 280757382139050268L;
	private static final String DEBUG_TAG = "com.seltedex.business.FreeFormHeaders";

	@Override
	public void loadFromCursor(Cursor cursor) {
		try {
			if (cursor != null && cursor.getCount() > 0)
			{
				// Walks every row from the first; rows are appended, so loading into a non-empty
				// list keeps the existing headers.
				for (boolean valid = cursor.moveToFirst(); valid; valid = cursor
						.moveToNext()) 
				{
					FreeFormHeader freeForm = new FreeFormHeader();
					freeForm.loadFromCursor(cursor);
					this.add(freeForm);
				}
			}
		} catch (Exception e) {
			Log.d(DEBUG_TAG + ".loadFromCursor",
					"Unable to load FreeFormHeaders. " + e.getMessage());
			throw new SQLException("Unable to load FreeFormHeaders: "
					+ e.getMessage());
		}

	}
	
	public void saveAll(Context context)
	{
		try
		{
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
	
			this.saveAll(operations);
	
			// applyBatch is called even when no header produced an operation.
			context.getContentResolver().applyBatch(
					"com.seltedex.data.FreeFormProvider", operations);
		}
		catch (Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to save FreeFormHeader items. "
					+ e.getMessage(), e);
			throw new SQLException("Unable to save FreeFormHeader items: "
					+ e.getMessage());
		}

	}
	
	public void saveAll(ArrayList<ContentProviderOperation> operations)
	{
		try
		{
			for( FreeFormHeader freeForm : this)
			{
				// Each header adds its own operation followed by those of its predefined entries,
				// so the list order is header, entries, next header.
				freeForm.save(operations);
			}
		}
		catch (Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to save FreeFormHeader items. "
					+ e.getMessage(), e);
			throw new SQLException("Unable to save FreeFormHeader items: "
					+ e.getMessage());
		}

	}

}
