/*
 * Holds one tax rate row and carries it between memory and a content provider. loadFromCursor
 * fills the fields from the cursor's current row, and every setter except setTaxId marks the
 * RecordState updated. save then chooses update, insert or delete from that state and writes the
 * values built by getValues. The rate and the money limits travel as their raw long amounts.
 */
package com.seltedex.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.data.TaxProvider;

public class Tax {
	private static final String DEBUG_TAG = "com.seltedex.business.Tax";
	
	/**
	 * Records whether the row exists, was changed or is to be deleted; save reads it to choose the
	 * provider call.
	 */
	private RecordState _recordState = new RecordState();
	private GUID _taxId;
	private int _system5TaxId;
	private long _rateActiveDate;
	private WDecimal _rate;
	private TaxFlags _flag;
	private String _name;
	private WMoney _minimumAmount;
	private WMoney _maximumAmount;
	
	
	/**
	 * Starts with no tax bits, zero amounts and a fresh GUID; the System5 id and the date stay 0
	 * and the name stays null until they are set or loaded.
	 */
	public Tax() {
		_flag = new TaxFlags(TaxFlags.NOTAXES);
		_rate = new WDecimal();
		_taxId = new GUID();
		_minimumAmount = new WMoney();
		_maximumAmount = new WMoney();
	}

	/**
	 * The amounts and the rate get new objects, but the flag object is handed over as is and the
	 * RecordState object is shared. The setter calls here mark a state that is then replaced, and
	 * later setter calls on either copy mark both.
	 */
	public Tax cloneMe() {
		Tax clone = new Tax();
		clone.setTaxId(this.getTaxId().clone());
		clone.setSystem5TaxId(this.getSystem5TaxId());
		clone.setRateActiveDate(this.getRateActiveDate());
		clone.setFlag(this.getFlag());
		clone.setRate(new WDecimal(this.getRate()));
		clone.setName(this.getName());
		clone.setMinimumAmount(new WMoney(_minimumAmount));
		clone.setMaximumAmount(new WMoney(_maximumAmount));
		clone._recordState = _recordState;
		return clone;
	}
	
	/**
	 * Reads only the row the cursor already points at, so the caller must position the cursor
	 * first. A null or empty cursor leaves the object untouched; any failure, including a missing
	 * column, is logged and rethrown as SQLException.
	 */
	public void loadFromCursor(Cursor cursor) {
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					_taxId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
					_system5TaxId = cursor.getInt(cursor.getColumnIndexOrThrow("System5Id"));
					_rateActiveDate = cursor.getLong(cursor.getColumnIndexOrThrow("RateActiveDate"));
					_flag.setValue(cursor.getInt(cursor.getColumnIndexOrThrow("TaxFlag")));
					_rate.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("TaxRate")));
					_name = cursor.getString(cursor.getColumnIndexOrThrow("TaxName"));
					_minimumAmount.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("MinimumAmount")));
					_maximumAmount.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("MaximumAmount")));
					_recordState.setExists();
				}
			}
		} catch (Exception e) {
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load tax. " + e.getMessage(), e);
			throw new SQLException("Unable to load tax: " + e.getMessage());
		}
	}
	
	public void save(Context context) {
		try {
			// This branch is checked before the new-record branch, so a state that reports updated
			// and not deleted is written with update even if it also reports new.
			if (_recordState.recordUpdated() && !_recordState.recordDelete()) {
				ContentValues taxRecord = getValues();
				Uri taxUri = Uri.parse(TaxProvider.CONTENT_BY_TAXID + "/" + _taxId.getDBValue());
				context.getContentResolver().update(taxUri, taxRecord, null, null);
				_recordState.setExists();
			} else if (_recordState.recordIsNew()) {
				// A fresh random id replaces any id the object held before the insert.
				_taxId = GUID.getRandomGUID();
				ContentValues taxRecord = getValues();
				context.getContentResolver().insert(TaxProvider.CONTENT_ALL_RECORDS, taxRecord);
				_recordState.setExists();
			} else if (_recordState.recordDelete() && _recordState.recordExists()) {
				Uri taxUri = Uri.parse(TaxProvider.CONTENT_BY_TAXID + "/" + _taxId.getDBValue());
				context.getContentResolver().delete(taxUri, null, null);
			}
		} catch (Exception e) {
			Log.e(DEBUG_TAG + ".save", "Unable to save tax. " + e.getMessage(), e);
			throw new SQLException("Unable to save tax: " + e.getMessage());
		}
	}
	
	/**
	 * Column names must match those read in loadFromCursor.
	 */
	private ContentValues getValues() {
		ContentValues taxRecord = new ContentValues();

		taxRecord.put("_id", _taxId.getDBValue());
		taxRecord.put("System5Id", _system5TaxId);
		taxRecord.put("RateActiveDate", _rateActiveDate);
		taxRecord.put("TaxFlag", _flag.getValue());
		taxRecord.put("TaxRate", _rate.getAmount());
		taxRecord.put("TaxName", _name);
		taxRecord.put("MinimumAmount", _minimumAmount.getAmount());
		taxRecord.put("MaximumAmount", _maximumAmount.getAmount());
		
		return taxRecord;
	}

	public GUID getTaxId() {
		return _taxId;
	}

	/**
	 * Unlike the other setters, this does not mark the record updated.
	 */
	public void setTaxId(GUID taxId) {
		this._taxId = taxId;
	}

	public int getSystem5TaxId() {
		return _system5TaxId;
	}

	public void setSystem5TaxId(int system5TaxId) {
		this._system5TaxId = system5TaxId;
		this._recordState.setUpdated();
	}

	public long getRateActiveDate() {
		return _rateActiveDate;
	}

	public void setRateActiveDate(long rateActiveDate) {
		this._rateActiveDate = rateActiveDate;
		this._recordState.setUpdated();
	}

	public TaxFlags getFlag() {
		return _flag;
	}

	public void setFlag(TaxFlags flag) {
		this._flag = flag;
		this._recordState.setUpdated();
	}
	
	public void setFlagFromTaxNumber(int system5TaxNumber) {
		setFlag(TaxFlags.getFlagFromSystem5Id(system5TaxNumber));
	}

	public WDecimal getRate() {
		return _rate;
	}

	public void setRate(WDecimal rate) {
		_rate = rate;
		this._recordState.setUpdated();
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
		this._recordState.setUpdated();
	}

	public WMoney getMinimumAmount() {
		return _minimumAmount;
	}

	public void setMinimumAmount(WMoney minimumAmount) {
		_minimumAmount = minimumAmount;
		this._recordState.setUpdated();
	}

	public WMoney getMaximumAmount() {
		return _maximumAmount;
	}

	public void setMaximumAmount(WMoney maximumAmount) {
		_maximumAmount = maximumAmount;
		this._recordState.setUpdated();
	}

}
