/*
 * Holds one inventory item row along with its barcodes, price levels and cost, and turns changes
 * to them into content-provider operations. loadFromCursor reads the current row, and most scalar
 * setters mark the record as updated. save(operations) adds an update, insert or delete for the
 * item and then the operations of its barcodes, prices and cost. save(context) sends all of them
 * in one applyBatch. The class also picks the sale or regular price from the sale date window,
 * makes copies through clone and copy, and prepareForBulkInsert stamps child rows with IDs.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.data.InventoryProvider;

import java.util.ArrayList;
import java.util.Calendar;

public class InventoryItem {

	@SuppressWarnings("unused")
	private static final String DEBUG_TAG = "com.seltedex.business.InventoryItem";

	private GUID _inventoryId = new GUID();
	private String _partNumber;
	private String _description;
	private int _categoryId;
	private RecordState _recordState = new RecordState();
	/**
	 * The flag columns hold strings; the boolean getters compare case-insensitively with "Y", so
	 * "N" or any other text reads as false and a null string throws.
	 */
	private String _miscItemFlag;
	private TaxFlags _taxFlags = new TaxFlags(0);
	private WMoney _listPrice = new WMoney();
	private WDecimal _quantity = new WDecimal();
	private String _waiverRequired;
	private String _commentRequired;
	private String _countable;
	private String _warningComment;
	private String _invoicePrintedComment;
	private BarCodes _barcodes = new BarCodes();
	private InventoryPrices _inventoryPrices = new InventoryPrices();
	private Cost _cost = new Cost();
	/**
	 * Sale window in milliseconds; onSale treats both ends as inclusive.
	 */
	private long _saleStart;
	private long _saleEnd;

	public void loadFromCursor(Cursor cursor) {

		try {

			// A null or empty cursor leaves every field untouched and does not mark the record as
			// existing.
			if (cursor != null && cursor.getCount() > 0) {

				_inventoryId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
				_partNumber = cursor.getString(cursor.getColumnIndexOrThrow("PartNumber"));
				_description = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
				// Quantity and list price are stored as long amounts through setAmount and
				// getAmount.
				_quantity.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("Quantity")));
				_listPrice.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("ListPrice")));
				_categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryId"));
				// This goes through the String setter, so setUpdated is called during loading,
				// before setExists at the end.
				setMiscItemFlag(cursor.getString(cursor.getColumnIndexOrThrow("MiscItemFlag")));
				_taxFlags.setValue(cursor.getInt(cursor.getColumnIndexOrThrow("TaxFlags")));
				_waiverRequired = cursor.getString(cursor.getColumnIndexOrThrow("WaiverRequired"));
				_commentRequired = cursor.getString(cursor.getColumnIndexOrThrow("CommentRequired"));
				_countable = cursor.getString(cursor.getColumnIndexOrThrow("Countable"));
				_warningComment = cursor.getString(cursor.getColumnIndexOrThrow("WarningComment"));
				_invoicePrintedComment = cursor.getString(cursor.getColumnIndexOrThrow("InvoicePrintedComment"));
				_saleStart = cursor.getLong(cursor.getColumnIndexOrThrow("SaleStartDate"));
				_saleEnd = cursor.getLong(cursor.getColumnIndexOrThrow("SaleEndDate"));

				_recordState.setExists();
			}
		} catch (Exception e) {
			Log.e("com.seltedex.business.InventoryItem.loadFromCursor", "Unable to load inventory item. " + e.getMessage(), e);
			throw new SQLException("Unable to load inventory item: " + e.getMessage());
		}
	}

	public void save(Context context) {

		try {

			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			// The item and its child rows are collected into one list and sent in a single
			// applyBatch.
			save(operations);

			context.getContentResolver().applyBatch("com.seltedex.data.InventoryProvider", operations);

		} catch (Exception e) {
			Log.e("com.seltedex.business.InventoryItem.doSave", "Unable to save invoice. " + e.getMessage(), e);
			throw new SQLException("Unable to save invoice: " + e.getMessage());
		}
	}

	public void save(ArrayList<ContentProviderOperation> operations) {

		try {

			// The branches are checked in order: existing and updated gives an update, then new
			// gives an insert, then marked for delete and existing gives a delete. The update and
			// insert branches mark the record as existing when the operation is queued, before any
			// batch runs.
			if (_recordState.recordExists() && _recordState.recordUpdated()) {

				ContentValues values = getValues();

				operations.add(ContentProviderOperation.newUpdate(Uri.parse(InventoryProvider.CONTENT_BY_INVENTORYID + "/" + _inventoryId))
						.withValues(values).build());

				_recordState.setExists();
			} else if (_recordState.recordIsNew()) {

				// An ID already present, for example one set before prepareForBulkInsert, is kept;
				// only an empty ID is replaced with a random GUID.
				if (_inventoryId.isEmpty()) {
					_inventoryId = GUID.getRandomGUID();
				}
				ContentValues values = getValues();

				operations.add(ContentProviderOperation.newInsert(InventoryProvider.CONTENT_ALL_RECORDS).withValues(values).build());

				_recordState.setExists();
			} else if (_recordState.recordDelete() && _recordState.recordExists()) {

				operations.add(ContentProviderOperation.newDelete(Uri.parse(InventoryProvider.CONTENT_BY_INVENTORYID + "/" + _inventoryId)).build());
			}

			// Child rows are saved whichever branch ran above. Empty barcode and price collections
			// are skipped, while cost is always asked to add its operations.
			if (_barcodes.size() > 0) {
				_barcodes.saveAll(operations);
			}

			if (_inventoryPrices.size() > 0) {
				_inventoryPrices.saveAll(operations);
			}

			_cost.save(operations);

		} catch (Exception e) {
			Log.e("com.seltedex.business.InventoryItem.save", "Unable to save inventory item. " + e.getMessage(), e);
			throw new SQLException("Unable to save intventory item: " + e.getMessage());
		}
	}

	public ContentValues getValues() {

		ContentValues values = new ContentValues();
		values.put("_id", _inventoryId.getDBValue());
		values.put("PartNumber", _partNumber);
		values.put("Description", _description);
		values.put("Quantity", _quantity.getAmount());
		values.put("ListPrice", _listPrice.getAmount());
		values.put("CategoryId", _categoryId);
		values.put("MiscItemFlag", _miscItemFlag);
		values.put("TaxFlags", _taxFlags.getValue());
		values.put("WaiverRequired", _waiverRequired);
		values.put("CommentRequired", _commentRequired);
		values.put("Countable", _countable);
		values.put("WarningComment", _warningComment);
		values.put("InvoicePrintedComment", _invoicePrintedComment);
		values.put("SaleStartDate", _saleStart);
		values.put("SaleEndDate", _saleEnd);

		return values;
	}

	public void delete(Context context) {

		try {

			if (_recordState.recordExists()) {
				// This runs at once through the resolver instead of in a batch, and only the item
				// URI is deleted; this method adds no operation for barcode, price or cost rows.
				context.getContentResolver().delete(Uri.parse(InventoryProvider.CONTENT_BY_INVENTORYID + "/" + _inventoryId), null, null);
			}

		} catch (Exception e) {
			Log.e("com.seltedex.business.InventoryItem.delete", "Unable to delete inventory item. " + e.getMessage(), e);
			throw new SQLException("Unable to delete inventory item: " + e.getMessage());
		}
	}

	public GUID getInventoryId() {
		return _inventoryId;
	}

	/**
	 * Unlike most setters, changing the ID does not mark the record as updated.
	 */
	public void setInventoryId(GUID inventoryId) {
		this._inventoryId = inventoryId;
	}

	public String getPartNumber() {
		return _partNumber;
	}

	public void setPartNumber(String partNumber) {
		_partNumber = partNumber;
		_recordState.setUpdated();
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
		_recordState.setUpdated();
	}

	public WDecimal getQuantity() {
		return _quantity;
	}

	public void setQuantity(WDecimal quantity) {
		_quantity = quantity;
		_recordState.setUpdated();
	}

	public WMoney getListPrice() {
		return _listPrice;
	}

	public void setListPrice(WMoney listPrice) {
		_listPrice = listPrice;
		_recordState.setUpdated();
	}

	public int getCategoryId() {
		return _categoryId;
	}

	public void setCategoryId(int categoryId) {
		_categoryId = categoryId;
		_recordState.setUpdated();
	}

	public boolean getMiscItemFlagBoolean() {
		return (_miscItemFlag.equalsIgnoreCase("Y"));
	}

	/**
	 * true is stored as "Y" and false as "N", matching what the boolean getters test.
	 */
	public void setMiscItemFlag(boolean miscItemFlag) {
		if (miscItemFlag) {
			_miscItemFlag = "Y";
		} else {
			_miscItemFlag = "N";
		}
		_recordState.setUpdated();
	}

	public void setMiscItemFlag(String miscItemFlag) {
		_miscItemFlag = miscItemFlag;
		_recordState.setUpdated();
	}

	public String getMiscItemFlag() {
		return _miscItemFlag;
	}

	public boolean getWavierRequiredBoolean() {
		return (_waiverRequired.equalsIgnoreCase("Y"));
	}

	public void setWaiverRequired(boolean waiverRequired) {
		if (waiverRequired) {
			_waiverRequired = "Y";
		} else {
			_waiverRequired = "N";
		}
		_recordState.setUpdated();
	}

	public void setWaiverRequired(String waiverRequired) {
		_waiverRequired = waiverRequired;
		_recordState.setUpdated();
	}

	public String getWaiverRequired() {
		return _waiverRequired;
	}

	public boolean getCommentRequiredBoolean() {
		return (_commentRequired.equalsIgnoreCase("Y"));
	}

	public void setCommentRequired(boolean commentRequired) {
		if (commentRequired) {
			_commentRequired = "Y";
		} else {
			_commentRequired = "N";
		}
		_recordState.setUpdated();
	}

	public void setCommentRequired(String commentRequired) {
		_commentRequired = commentRequired;
		_recordState.setUpdated();
	}

	public String getCommentRequired() {
		return _commentRequired;
	}

	public boolean getCountableBoolean() {
		return (_countable.equalsIgnoreCase("Y"));
	}

	public void setCountable(boolean Countable) {
		if (Countable) {
			_countable = "Y";
		} else {
			_countable = "N";
		}
		_recordState.setUpdated();
	}

	public void setCountable(String Countable) {
		_countable = Countable;
		_recordState.setUpdated();
	}

	public String getCountable() {
		return _countable;
	}

	public TaxFlags getTaxFlags() {
		return _taxFlags;
	}

	public void setTaxFlags(TaxFlags taxFlags) {
		_taxFlags = taxFlags;
		_recordState.setUpdated();
	}

	@Override
	public InventoryItem clone() {
		InventoryItem clone = new InventoryItem();

		clone.setCategoryId(this._categoryId);
		clone.setDescription(this._description);
		clone.setInventoryId(this._inventoryId.clone());
		clone.setListPrice(new WMoney(this._listPrice));
		clone.setMiscItemFlag(this._miscItemFlag);
		clone.setQuantity(new WDecimal(this._quantity));
		clone.setPartNumber(this._partNumber);
		clone.setTaxFlags(this._taxFlags.clone());
		clone.setWaiverRequired(this._waiverRequired);
		clone.setCommentRequired(this._commentRequired);
		clone.setCountable(this._countable);

		return clone;
	}

	/**
	 * Copies the same fields as clone into this object through the setters, so this record is
	 * marked as updated.
	 */
	public void copy(InventoryItem itemToCopyFrom) {
		setCategoryId(itemToCopyFrom.getCategoryId());
		setDescription(itemToCopyFrom.getDescription());
		setInventoryId(itemToCopyFrom.getInventoryId().clone());
		setListPrice(new WMoney(itemToCopyFrom.getListPrice()));
		setMiscItemFlag(itemToCopyFrom.getMiscItemFlag());
		setQuantity(new WDecimal(itemToCopyFrom.getQuantity()));
		setPartNumber(itemToCopyFrom.getPartNumber());
		setTaxFlags(itemToCopyFrom.getTaxFlags().clone());
		setWaiverRequired(itemToCopyFrom.getWaiverRequired());
		setCommentRequired(itemToCopyFrom.getCommentRequired());
		setCountable(itemToCopyFrom.getCountable());

	}

	public String getWarningComment() {
		return _warningComment;
	}

	public void setWarningComment(String warningComment) {
		this._warningComment = warningComment;
		_recordState.setUpdated();
	}

	public String getInvoiceComment() {
		return _invoicePrintedComment;
	}

	public void setInvoiceComment(String invoiceComment) {
		this._invoicePrintedComment = invoiceComment;
		_recordState.setUpdated();
	}

	/**
	 * The collection and cost setters do not mark the record as updated; those rows are written by
	 * their own saveAll or save.
	 */
	public void setBarcodes(BarCodes barcodes) {
		_barcodes = barcodes;
	}

	public BarCodes getBarcodes() {
		return _barcodes;
	}

	public void setInventoryPrices(InventoryPrices inventoryPrices) {
		_inventoryPrices = inventoryPrices;
	}

	public InventoryPrices getInventoryPrices() {
		return _inventoryPrices;
	}

	public Cost getCost() {
		return _cost;
	}

	public void setCost(Cost cost) {
		_cost = cost;
	}

	public long getSaleStart() {
		return _saleStart;
	}

	public void setSaleStart(long saleStart) {
		this._saleStart = saleStart;
		_recordState.setUpdated();
	}

	public long getSaleEnd() {
		return _saleEnd;
	}

	public void setSaleEnd(long saleEnd) {
		this._saleEnd = saleEnd;
		_recordState.setUpdated();
	}

	public boolean onSale() {
		// With the default window of 0 to 0, any current time after the epoch is outside it, so
		// onSale returns false.
		long currentDate = Calendar.getInstance().getTimeInMillis();

		return (currentDate >= _saleStart && currentDate <= _saleEnd);
	}

	public WMoney getSellingPrice(int priceLevel) {

		// priceLevel indexes the InventoryPrices collection; the sale price is used while onSale
		// is true and the regular price otherwise, and each call returns a new WMoney.
		return onSale() ? new WMoney(getInventoryPrices().get(priceLevel).getSalePrice()) : new WMoney(getInventoryPrices().get(priceLevel).getRegPrice());

	}

	/**
	 * Call this after the item ID is set. Each price and barcode gets its own copy of the item ID
	 * and a fresh random row ID, and cost gets the item ID; with an empty item ID the children
	 * would all receive the empty value.
	 */
	public void prepareForBulkInsert() {

		for (InventoryPrice price : _inventoryPrices) {
			price.setInventoryId(_inventoryId.clone());
			price.setInventoryPriceId(GUID.getRandomGUID());
		}

		for (BarCode barcode : _barcodes) {
			barcode.setInventoryId(_inventoryId.clone());
			barcode.setBarCodeId(GUID.getRandomGUID());
		}

		_cost.setInventoryId(_inventoryId.clone());
	}

}
