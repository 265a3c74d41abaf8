/*
 * Holds the barcodes for a cursor's rows and queues their saves into one shared list of content
 * provider operations.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class BarCodes extends ArrayList<BarCode> implements
		DataClassInterface {
	private static final String DEBUG_TAG = "com.seltedex.business.BarCodes";

	private static final long serialVersionUID = 1823315198861835259L;

	public BarCodes() {
		super();
	}

	@Override
	public void loadFromCursor(Cursor cursor) {
		BarCode barCode = null;
		boolean cursorHasData;

		try {
			if ((cursor != null) && (cursor.getCount() > 0)) {

				cursorHasData = cursor.moveToFirst();
				while (cursorHasData) {
					barCode = new BarCode();
					barCode.loadFromCursor(cursor);
					this.add(barCode);

					cursorHasData = cursor.moveToNext();
				}

			}
		} catch (Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load barcodes. " + e.getMessage(), e);
			throw new SQLException("Unable to load barcodes: " + e.getMessage());
		}
	}

	/**
	 * Appends operations in list order; if one barcode fails, operations already added stay in the
	 * list and the error is rethrown as SQLException.
	 */
	public void saveAll(ArrayList<ContentProviderOperation> operations) {
		try {
			for (BarCode barcode : this) {
				barcode.save(operations);
			}
		} catch (Exception e) {
			Log.e(DEBUG_TAG + ".saveAll", "Unable to save barcodes. " + e.getMessage(), e);
			throw new SQLException("Unable to save barcodes: " + e.getMessage());
		}
	}
}
