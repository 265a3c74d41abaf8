/*
 * Keeps Tax rows loaded from a cursor and picks one active rate per System5 tax id for a given
 * time. getActiveTaxRates uses recordExists to skip rows for an id it has already chosen.
 */
package com.seltedex.business;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class Taxes extends ArrayList<Tax> implements DataClassInterface {
	private static final String DEBUG_TAG = "com.seltedex.business.Taxes";
	
	private static final long serialVersionUID = 8340808920817815716L;


	public Taxes cloneMe() {
		Taxes cloneTaxes = new Taxes();
		for (Tax tax : this) {
			cloneTaxes.add(tax.cloneMe());
		}
		return cloneTaxes;
	}
	
	/**
	 * Moves the cursor to the first row itself and appends one Tax per row to the items already
	 * present.
	 */
	public void loadFromCursor(Cursor cursor) {
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					boolean hasItems = cursor.moveToFirst();
					while (hasItems) {
						Tax newTax = new Tax();
						newTax.loadFromCursor(cursor);
						this.add(newTax);
						
						hasItems = cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load taxes. " + e.getMessage(), e);
			throw new SQLException("Unable to load taxes: " + e.getMessage());
		}
	}
	
	public boolean recordExists(int system5TaxId) {
		boolean itExists = false;
		
		for (Tax tax : this) {
			if (tax.getSystem5TaxId() == system5TaxId) {
				itExists = true;
				break;
			}
		}
		
		return itExists;
	}
	
	/**
	 * Keeps the first tax in list order for each System5 id whose active date is not after
	 * transactionDate, so list order decides which rate wins. The same Tax objects are shared, not
	 * copied.
	 */
	public Taxes getActiveTaxRates(long transactionDate) {
		Taxes activeTaxes = new Taxes();
		for (Tax tax : this) {
			if (tax.getRateActiveDate() <= transactionDate && !activeTaxes.recordExists(tax.getSystem5TaxId())) {
				activeTaxes.add(tax);
			}
		}
		return activeTaxes;
	}
}
