/*
 * Models one entry of a layout: a sale or open inventory item, a link to a sub layout, or another
 * key type, with quantity, prices, tax flags and Y/N flags. An item is built from an inventory
 * item, as a sub layout link, blank, from a cursor row, or by copyMe. Most setters mark the shared
 * RecordState updated, and save reads that state to queue an update, insert or delete into a
 * caller's batch. getValues and loadFromCursor use the same column names, so they must change
 * together, and status travels as a one-letter code.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.seltedex.data.LayoutProvider;
import com.seltedex.enums.KeyType;
import com.seltedex.enums.LayoutItemStatus;

import java.util.ArrayList;

public class LayoutItem implements DataClassInterface {
	private static final String DEBUG_TAG = "com.seltedex.business.LayoutItem";
	
	/**
	 * _layoutItemId is the row key (_id) and _layoutId the owning layout; _referenceId is stored
	 * in the InventoryId column and points at an inventory item or, for a sub layout, at another
	 * layout.
	 */
	private GUID _layoutItemId = new GUID(), _layoutId = new GUID(), _referenceId;
	/**
	 * _infoRequired and _commentRequired hold the Y/N strings kept in the WaiverRequiredFlag and
	 * CommentRequired columns.
	 */
	private String _caption, _description, _infoRequired,_partNumber, _commentRequired;
	private KeyType _keyType;
	private int _layoutOrder;
	private WDecimal _quantity;
	private WMoney _listPrice, _sellingPrice;
	private TaxFlags _taxFlags;
	private LayoutItemStatus _status;
	/**
	 * Holds the new, exists, updated and delete markers that save uses to pick its operation.
	 */
	private RecordState _recordState;
	
	/**
	 * Blank item: key type and status Unknown, zero tax flags, default quantity and prices;
	 * caption, description and flags stay null.
	 */
	public LayoutItem() {
		_referenceId = new GUID();
		_recordState = new RecordState();
		_taxFlags = new TaxFlags(0);
		_keyType = KeyType.Unknown;
		_quantity = new WDecimal();
		_listPrice = new WMoney();
		_sellingPrice = new WMoney();
		_status = LayoutItemStatus.Unknown;
	}

	
	/**
	 * Builds an active item with quantity 1, with both list and selling price taken from the
	 * inventory list price; the part number fills both the caption and the part number.
	 */
	public LayoutItem(InventoryItem item) {
		_referenceId = item.getInventoryId();
		_recordState = new RecordState();
		_taxFlags = new TaxFlags(item.getTaxFlags().getValue());
		// A misc item becomes an open (Misc) item that always requires info and a comment;
		// otherwise it is a Sale item that takes the inventory's waiver and comment flags.
		if (item.getMiscItemFlagBoolean()) {
			_keyType = KeyType.Misc;
			setInfoRequired("Y");
			setCommentRequired(true);		
		} else {
			_keyType = KeyType.Sale;
			setInfoRequired(item.getWaiverRequired());
			setCommentRequired(item.getCommentRequiredBoolean());						
		}
		_caption = item.getPartNumber();
		_description = item.getDescription();
		_partNumber = item.getPartNumber();
		_quantity = new WDecimal(1.0);
		_listPrice = new WMoney(item.getListPrice());
		_sellingPrice = new WMoney(item.getListPrice());
		_status = LayoutItemStatus.ActiveItem;	
	}
	
	// Creates a sub layout entry that refers to another layout
	public LayoutItem(String caption, String description, String partNumber, GUID referenceId) {
		// Quantity and prices stay at their defaults and neither info nor a comment is required,
		// since the entry only points at another layout through referenceId.
		_referenceId = referenceId;
		_recordState = new RecordState();
		_taxFlags = new TaxFlags(0);
		_keyType = KeyType.SubLayout;	
		setCommentRequired(false);
		setInfoRequired("N");			
		_caption = caption;
		_description = description;
		_partNumber = partNumber;
		_quantity = new WDecimal();
		_listPrice = new WMoney();
		_sellingPrice = new WMoney();
		_status = LayoutItemStatus.ActiveItem;	
	}
	
	
	/**
	 * The copy holds the same values, but its layout item id and layout id keep the new item's
	 * fresh defaults, so it can be saved as a separate row. The tax flags and reference id objects
	 * are shared with this item, and each setter marks the copy's record state updated.
	 */
	public LayoutItem copyMe() {
		LayoutItem copyLayoutItem = new LayoutItem();
		
		copyLayoutItem.setReferenceId(getReferenceId());
		copyLayoutItem.setTaxFlags(getTaxFlags());
		copyLayoutItem.setKeyType(getKeyType());
		copyLayoutItem.setQuantity(new WDecimal(getQuantity()));
		copyLayoutItem.setListPrice(new WMoney(getListPrice()));
		copyLayoutItem.setSellingPrice(new WMoney(getSellingPrice()));
		copyLayoutItem.setLayoutOrder(getLayoutOrder());
		// Guarded because setCaption and setDescription call replaceAll on their argument and
		// would throw on null.
		if (getCaption() != null) copyLayoutItem.setCaption(getCaption());
		if (getDescription() != null) copyLayoutItem.setDescription(getDescription());
		copyLayoutItem.setInfoRequired(getInfoRequired());
		copyLayoutItem.setPartNumber(getPartNumber());
		copyLayoutItem.setStatus(getStatus());
		copyLayoutItem.setCommentRequired(getCommentRequired());
		
		return copyLayoutItem;
	}
	
	
	
	@Override
	public void loadFromCursor(Cursor cursor) {
		// Reads only the cursor's current row, so the caller must move to it first; a null or
		// empty cursor leaves the item unchanged. A missing column, or a null Status reaching
		// setStatusFromString, is logged and rethrown as SQLException.
		try {
			if (cursor != null && cursor.getCount() > 0) {				
				_layoutItemId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
				_layoutId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("LayoutId")));
				_layoutOrder = cursor.getInt(cursor.getColumnIndexOrThrow("LayoutOrder"));
				_referenceId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("InventoryId")));
				_caption = cursor.getString(cursor.getColumnIndexOrThrow("Caption"));
				_description = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
				_keyType = KeyType.fromInteger(cursor.getInt(cursor.getColumnIndexOrThrow("KeyType")));
				// Quantity and prices are stored as long amounts through setAmount, matching
				// getAmount in getValues.
				_quantity.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("Quantity")));
				_listPrice.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("ListPrice")));
				_sellingPrice.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("SellingPrice")));
				_taxFlags.setValue(cursor.getInt(cursor.getColumnIndexOrThrow("TaxFlags")));
				_infoRequired = cursor.getString(cursor.getColumnIndexOrThrow("WaiverRequiredFlag"));
				_partNumber = cursor.getString(cursor.getColumnIndexOrThrow("PartNumber"));
				setStatusFromString(cursor.getString(cursor.getColumnIndexOrThrow("Status")));
				_commentRequired = cursor.getString(cursor.getColumnIndexOrThrow("CommentRequired"));
				
				// Marking the record as existing lets a later save issue an update instead of an
				// insert.
				_recordState.setExists();
			}
		} catch (Exception e) {			
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load layout item. " + e.getMessage(), e);
			throw new SQLException("Unable to load layout item: " + e.getMessage());
		}
	}

	/**
	 * Adds at most one operation to the caller's list instead of writing directly, so the caller
	 * applies the whole batch. An existing updated record becomes an update addressed by its id, a
	 * new record an insert, and a record marked for deletion a delete; any other state adds
	 * nothing.
	 */
	public void save(ArrayList<ContentProviderOperation> list) {
		try {
			if (_recordState.recordExists() && _recordState.recordUpdated() ) {
				ContentValues values = getValues();
				list.add(ContentProviderOperation.newUpdate(Uri.parse(LayoutProvider.ITEM_CONTENT_BY_LAYOUTITEMID + "/" + _layoutItemId.getDBValue()))
						.withValues(values)
						.build());
				_recordState.setExists();
			} else if( _recordState.recordIsNew() ) {
				// Force new key
				_layoutItemId = GUID.getRandomGUID();
				
				// The key is assigned before getValues so the inserted _id matches it; each call
				// on a new record draws another key.
				ContentValues values = getValues();
				list.add(ContentProviderOperation.newInsert(LayoutProvider.ITEM_CONTENT_ALL_RECORDS)
						.withValues(values)
						.build());
			} else if(_recordState.recordDelete() ) { 
				list.add(ContentProviderOperation.newDelete(Uri.parse(LayoutProvider.ITEM_CONTENT_BY_LAYOUTITEMID + "/" + _layoutItemId.getDBValue()))
				.build());
			}
		
		} catch (Exception e) {
			Log.e(DEBUG_TAG + ".save", "Unable to save layout item. " + e.getMessage(), e);
			throw new SQLException("Unable to save layout item: " + e.getMessage());
		}		
	}

	public void attachLayoutId(GUID layoutId) {
	}
	
	/**
	 * Maps every field to its column; KeyType goes through toInteger and status through its
	 * one-letter code, mirroring loadFromCursor.
	 */
	private ContentValues getValues() { 
		ContentValues values = new ContentValues();
		
		values.put("_id", _layoutItemId.getDBValue());	
		values.put("LayoutId", _layoutId.getDBValue());
		values.put("LayoutOrder", _layoutOrder);
		values.put("InventoryId", _referenceId.getDBValue());
		values.put("LayoutOrder", _layoutOrder);
		values.put("Caption", _caption);
		values.put("Description", _description);
		values.put("KeyType", KeyType.toInteger(getKeyType()));
		values.put("Quantity", _quantity.getAmount());
		values.put("ListPrice", _listPrice.getAmount());
		values.put("SellingPrice", _sellingPrice.getAmount());
		values.put("TaxFlags", _taxFlags.getValue());
		values.put("WaiverRequiredFlag", _infoRequired);
		values.put("PartNumber", _partNumber);
		values.put("Status", getStatusAsString());
		values.put("CommentRequired", _commentRequired);
		
		return values;
	}


	
	public GUID getLayoutItemId() { 
		return _layoutItemId;
	}
	
	/**
	 * Replaces the key without marking the record updated.
	 */
	public void setLayoutItemId(GUID layoutItemId) {
		this._layoutItemId = layoutItemId;
	}
	
	public GUID getLayoutId() {
		return _layoutId;
	}

	public void setLayoutId(GUID layoutId) {
		this._layoutId = layoutId;
		_recordState.setUpdated();
	}


	public int getLayoutOrder() {
		return _layoutOrder;
	}

	public void setLayoutOrder(int layoutOrder) {
		this._layoutOrder = layoutOrder;
		_recordState.setUpdated();
	}

	public GUID getReferenceId() {
		return _referenceId;
	}

	public void setReferenceId(GUID referenceId) {
		this._referenceId = referenceId;
		_recordState.setUpdated();
	}
	
	
	public String getCaption() {
		return _caption;
	}


	public void setCaption(String caption) {
		// Each newline becomes a space before trimming, so a caption of Oil, a newline, Change and
		// a trailing space is stored as "Oil Change".
		this._caption = caption.replaceAll("\\n", " ").trim();
		_recordState.setUpdated();
	}


	public String getDescription() {
		return _description;
	}


	public void setDescription(String description) {
		this._description = description.replaceAll("\\n", " ").trim();
		_recordState.setUpdated();
	}


	public KeyType getKeyType() {
		return _keyType;
	}

	public String getKeyTypeAsString() {
		// Gives a display label per key type; a value with no case returns an empty string.
		String keyName = "";
		
		switch(_keyType) { 
			case Unknown:
				keyName = "Blank Layout Item";
				break;
			case Sale:
				keyName = "Sale Item";
				break;
			case Misc:
				keyName = "Open Item";
				break;
			case DiscountPercent:
				keyName = "Discount by Percentage";
				break;
			case DiscountAmount:
				keyName = "Discount by Amount";
				break;
			case DiscountItemPercent:
				keyName = "Discount Item by Percentage";
				break;
			case SubLayout:
				keyName = "Sub Layout";
				break;
			default:
				break;
		}
			
		return keyName;
	}
	
	public void setKeyType(KeyType keyType) {
		this._keyType = keyType;
		_recordState.setUpdated();
	}


	public WDecimal getQuantity() {
		return _quantity;
	}


	public void setQuantity(WDecimal quantity) {
		this._quantity = quantity;
		_recordState.setUpdated();
	}

	public WMoney getListPrice() {
		return _listPrice;
	}


	public void setListPrice(WMoney listPrice) {
		this._listPrice = listPrice;
		_recordState.setUpdated();
	}


	public WMoney getSellingPrice() {
		return _sellingPrice;
	}


	public void setSellingPrice(WMoney sellingPrice) {
		this._sellingPrice = sellingPrice;
		_recordState.setUpdated();
	}


	public TaxFlags getTaxFlags() {
		return _taxFlags;
	}


	public void setTaxFlags(TaxFlags taxFlags) {
		this._taxFlags = taxFlags;
		_recordState.setUpdated();
	}

	public String getInfoRequired() {
		return _infoRequired;
	}


	public void setInfoRequired(String infoRequired) {
		this._infoRequired = infoRequired;
		_recordState.setUpdated();
	}

	public String getPartNumber() {
		return _partNumber;
	}


	public void setPartNumber(String partNumber) {
		this._partNumber = partNumber;
		_recordState.setUpdated();
	}

	public RecordState getRecordState() {
		return _recordState;
	}

	public LayoutItemStatus getStatus() {
		return _status;
	}


	public void setStatus(LayoutItemStatus status) {
		this._status = status;
		_recordState.setUpdated();
	}
	
	/**
	 * Encodes status as A for active, D for deleted and U otherwise; setStatusFromString reverses
	 * it.
	 */
	private String getStatusAsString() {
		String status = null;
		
		switch(_status) { 
			case ActiveItem:
				status = "A";
				break;
			case DeletedItem:
				status = "D";
				break;
			case Unknown:
			default:
				status = "U";
		}
		
		return status;
	}
	
	private void setStatusFromString(String status) {
		// Only uppercase A or D are recognized, so "a" loads as Unknown and saves back as U.
		if( status.equals("A") ) 
			_status = LayoutItemStatus.ActiveItem;
		else  if( status.equals("D") ) 
			_status =LayoutItemStatus.DeletedItem;
		else 
			_status = LayoutItemStatus.Unknown;
	}


	public boolean getCommentRequired() {
		// A null flag reads as false, and only exactly "Y" counts as true.
		boolean required = false;
		
		if( _commentRequired != null ) 
			required = _commentRequired.equals("Y");
		
		return required;
	}


	/**
	 * Stores Y or N; unlike most setters it does not mark the record updated.
	 */
	public void setCommentRequired(boolean commentRequired) {		
		if( commentRequired )
			this._commentRequired = "Y";
		else
			this._commentRequired = "N";
	}


	/**
	 * Static form of the same A/D/U mapping for callers holding only a status value.
	 */
	public static String getLayoutItemStatusAsString(LayoutItemStatus status) {
		String statusOut = "";
		
		switch(status) {
			case ActiveItem:
				statusOut = "A";
				break;
			case DeletedItem:
				statusOut = "D";
				break;
			case Unknown:
			default:
				statusOut = "U";
		}
		
		return statusOut;
	}
	

}
