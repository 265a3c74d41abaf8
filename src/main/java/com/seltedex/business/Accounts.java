/*
 * Loads every row of a Cursor into a list of Account objects, one per row in cursor order, by
 * moving the cursor and letting each Account read the current row; any failure is rethrown as
 * SQLException.
 */
package com.seltedex.business;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class Accounts extends ArrayList<Account> implements
		DataClassInterface {
	private static final long serialVersionUID = 3914267189523253334L;
	private static final String DEBUG_TAG = "com.seltedex.business.Accounts";

	public Accounts() {
		super();
	}

	@Override
	public void loadFromCursor(Cursor cursor) {
		Account account = null;
		boolean cursorHasData;

		try {
			if ((cursor != null)
					&& (cursor.getCount() > 0)) {

				// Positioning is done here because Account.loadFromCursor reads the current row
				// without moving.
				cursorHasData = cursor.moveToFirst();
				while (cursorHasData) {
					account = new Account();
					account.loadFromCursor(cursor);
					this.add(account);

					cursorHasData = cursor.moveToNext();
				}

			}
		} catch (Exception e) {
			Log.d(DEBUG_TAG + ".loadFromCursor", "Unable to load accounts. " + e.getMessage());
			throw new SQLException("Unable to load accounts: " + e.getMessage());
		}
	}
}
