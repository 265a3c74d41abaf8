/*
 * Holds a list of free forms loaded from a cursor and collects their save operations. saveAll
 * appends each form's operations to the caller's list and then applies that whole list as one
 * batch against the FreeFormProvider authority, including any operations already in it.
 * saveThroughInvoice only appends, leaving the caller to apply them together with other
 * operations.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class FreeForms extends ArrayList<FreeForm> implements DataClassInterface {

	private static final long serialVersionUID = 280757382139050268L;
	private static final String DEBUG_TAG = "com.seltedex.business.FreeForms";

	@Override
	public void loadFromCursor(Cursor cursor) {
		try {
			if (cursor != null && cursor.getCount() > 0)
			{
				// One FreeForm is built per row, starting from the first; existing list entries
				// are kept.
				for (boolean valid = cursor.moveToFirst(); valid; valid = cursor
						.moveToNext()) 
				{
					FreeForm freeForm = new FreeForm();
					freeForm.loadFromCursor(cursor);
					this.add(freeForm);
				}
			}
		} catch (Exception e) {
			Log.d(DEBUG_TAG + ".loadFromCursor",
					"Unable to load FreeForms. " + e.getMessage());
			throw new SQLException("Unable to load FreeForms: "
					+ e.getMessage());
		}

	}
	
	public void saveAll(ArrayList<ContentProviderOperation> operations, Context context)
	{
		try
		{
			for( FreeForm freeForm : this)
			{
				freeForm.save(operations);
			}
			
			// The caller's list is applied as given, so operations added before this call are
			// committed in the same batch.
			context.getContentResolver().applyBatch(
					"com.seltedex.data.FreeFormProvider", operations);
		}
		catch (Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to save FreeForms items. "
					+ e.getMessage(), e);
			throw new SQLException("Unable to save FreeForms items: "
					+ e.getMessage());
		}

	}
	public void saveThroughInvoice(ArrayList<ContentProviderOperation> operations)
	{
		try
		{
			for( FreeForm freeForm : this)
			{
				freeForm.save(operations);
			}
			
		}
		catch (Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to save FreeForms items. "
					+ e.getMessage(), e);
			throw new SQLException("Unable to save FreeForms items: "
					+ e.getMessage());
		}

	}

}
