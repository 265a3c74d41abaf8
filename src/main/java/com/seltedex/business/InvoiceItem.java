/*
 * Holds one invoice line (part, prices, quantity, tax flags, waiver flag, key type and sales
 * clerk) and moves it between a database row, queued content-provider operations and a JSON export
 * row. loadFromCursor fills the fields from the cursor's current row and marks the record
 * existing, and most setters mark it updated. save then reads that record state and adds one
 * update, insert or delete operation to the caller's list, taking column values from getValues.
 * save does not run the operations; the caller applies the list. The two equals overloads match
 * lines by inventory id, tax flags and a price, and exportJSON turns the line into one numbered
 * export row.
 */
package com.seltedex.business;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.lanronia.javaandroid.TJSONObject;
import com.seltedex.data.InvoiceProvider;
import com.seltedex.enums.InvoiceType;
import com.seltedex.enums.KeyType;
import com.seltedex.system5.JSONFunc;

import java.util.ArrayList;

public class InvoiceItem
{
	private static final String DEBUG_TAG = "com.seltedex.business.InvoiceItem";
	/**
	 * Both ids are created at declaration, so each constructor starts with its own GUID objects;
	 * loadFromCursor writes into them with setValueFromDB, and save's insert branch replaces
	 * _invoiceItemId.
	 */
	private GUID _invoiceId = new GUID();
	private GUID _invoiceItemId = new GUID();
	private GUID _inventoryId;
	private String _partNumber;
	private WMoney _listPrice;
	private WMoney _sellingPrice;
	private WDecimal _quantity;
	private String _description;
	private String _comment;
	private TaxFlags _taxFlags;
	private String _waiverRequired;
	private RecordState _recordState;
	private InventoryItem _inventoryItem;
	private KeyType _keyType;
	private GUID _salesRepUniqueId; 
	
	/**
	 * Gives an object to every field that loadFromCursor writes into through a setter
	 * (setValueFromDB, setAmount, setValue), so a row can be loaded into an instance built this
	 * way.
	 */
	public InvoiceItem()
	{
		_inventoryId = new GUID();
		_recordState = new RecordState();
		_listPrice = new WMoney();
		_sellingPrice = new WMoney();
		_quantity = new WDecimal();
		_waiverRequired = "N";
		_taxFlags = new TaxFlags(0);
		_keyType=KeyType.Unknown;
		_salesRepUniqueId = new GUID();
	}
	
	/**
	 * The part number loses its newlines entirely, while description and comment have them turned
	 * into spaces, and all three are trimmed; for example "AB\nC " becomes "ABC" and "Red\nwidget"
	 * becomes "Red widget".
	 */
	public InvoiceItem(String partNumber, GUID inventoryId, WMoney listPrice, WMoney sellingPrice, WDecimal quantity, String description, String comment, TaxFlags taxFlags, String waiverRequired, InventoryItem invItem, KeyType keyType)
	{
		_partNumber = partNumber.replaceAll("\\n","").trim();
		_inventoryId = inventoryId;
		_listPrice = listPrice;
		_sellingPrice = sellingPrice;
		_quantity = new WDecimal(quantity);
		_description = description.replaceAll("\\n", " ").trim();
		_comment = comment.replaceAll("\\n", " ").trim(); 
		_waiverRequired = waiverRequired;
		_taxFlags = taxFlags;
		_inventoryItem = invItem;
		_recordState = new RecordState();
		_keyType = keyType;
		_salesRepUniqueId = new GUID();
	}
	
	/**
	 * Loads the database values into this instance
	 * 
	 * @param cursor
	 */
	public void loadFromCursor(Cursor cursor)
	{
		try
		{
			// A null or empty cursor leaves every field and the record state as they were. This
			// method does not move the cursor, so it reads whatever row the caller has positioned
			// it on.
			if(cursor != null)
				if(cursor.getCount() > 0)
				{
					_invoiceItemId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
					_invoiceId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("InvoiceId")));
					_partNumber = cursor.getString(cursor.getColumnIndexOrThrow("PartNumber"));
					_inventoryId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("InventoryId")));
					// Prices and quantity are read with getLong, matching the long amounts that
					// getValues writes.
					_listPrice.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("ListPrice")));
					_sellingPrice.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("SellingPrice")));
					_quantity.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("Quantity")));
					_description = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
					_comment = cursor.getString(cursor.getColumnIndexOrThrow("Comment"));
					_taxFlags.setValue(cursor.getInt(cursor.getColumnIndexOrThrow("TaxFlags")));
					_waiverRequired = cursor.getString(cursor.getColumnIndexOrThrow("WaiverRequired"));
					_keyType = KeyType.fromInteger(cursor.getInt(cursor.getColumnIndexOrThrow("KeyType")));
					_salesRepUniqueId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("SalesPersonId")));
							
					// Marking the record existing after a load means a later setter call makes
					// save queue an update rather than an insert.
					_recordState.setExists();					
				}
		}
		catch (Exception e)
		{
			// Any failure, including a column missing from getColumnIndexOrThrow, is logged and
			// rethrown as SQLException carrying only the message text.
			Log.e(DEBUG_TAG + ".loadFromCursor", "Unable to load invoice items. " + e.getMessage(), e);
			throw new SQLException("Unable to load invoice items: " + e.getMessage());
		}
	}
	
	/**
	 * Saves the object to the database
	 * 
	 * @param operations
	 */
	public void save(ArrayList<ContentProviderOperation> operations)
	{
		try
		{
			// The branch order decides the operation. An item that is both updated and marked
			// deleted fails this test and goes on to the later branches, so it is deleted unless
			// it is still new.
			if(_recordState.recordUpdated() && !_recordState.recordDelete())
			{
				ContentValues values = getValues();
				operations.add(ContentProviderOperation
						.newUpdate(Uri.parse(InvoiceProvider.ITEM_CONTENT_BY_INVOICEITEMID + "/" + _invoiceItemId.getDBValue()))
						.withValues(values)
						.build());					
		
				// The state becomes existing as soon as the operation is queued, before the caller
				// applies the batch.
				_recordState.setExists();
			}
			else if(_recordState.recordIsNew())
			{
				// A random id is assigned before getValues so the inserted row and this object
				// share it; any id set through setInvoiceItemId is replaced. The state is not set
				// to existing here, so saving again before something else changes it queues
				// another insert with another id.
				_invoiceItemId = GUID.getRandomGUID();
				ContentValues values = getValues();					
				operations.add(ContentProviderOperation
						.newInsert(InvoiceProvider.ITEM_CONTENT_ALL_RECORDS)
						.withValues(values)
						.build());				
			}
			else if (_recordState.recordDelete())
			{
				// A delete needs only the item id in the URI and carries no values.
				operations.add(ContentProviderOperation
						.newDelete(Uri.parse(InvoiceProvider.ITEM_CONTENT_BY_INVOICEITEMID + "/" + _invoiceItemId.getDBValue()))
						.build());					
			}
		}
		catch(Exception e)
		{
			Log.e(DEBUG_TAG + ".save", "Unable to save invoice item. " + e.getMessage(), e);
			throw new SQLException("Unable to save invoice item: " + e.getMessage());
		}
	}
	
	/**
	 * Compiles all the properties into the ContentValues for saving
	 * 
	 * @return
	 */
	private ContentValues getValues()
	{
		// These column names match the ones loadFromCursor reads, so a saved row loads back into
		// the same fields; the key type is stored through KeyType.toInteger and read back with
		// KeyType.fromInteger.
		ContentValues values = new ContentValues();
		values.put("_id", _invoiceItemId.getDBValue());
		values.put("InvoiceId", _invoiceId.getDBValue());
		values.put("PartNumber", _partNumber);
		values.put("InventoryId", _inventoryId.getDBValue());
		values.put("ListPrice", _listPrice.getAmount());
		values.put("SellingPrice", _sellingPrice.getAmount());
		values.put("Quantity", _quantity.getAmount());
		values.put("Description", _description);
		values.put("Comment", _comment);
		values.put("TaxFlags", _taxFlags.getValue());
		values.put("WaiverRequired", _waiverRequired);
		values.put("KeyType", KeyType.toInteger(_keyType));
		values.put("SalesPersonId", _salesRepUniqueId.getDBValue());
		
		return values;
	}
	
	/**
	 * Increases the quantity by the value passed
	 * 
	 * @param quantity
	 */
	public void changeQuantity(WDecimal quantity)
	{
		// Adds to the current quantity in place, so 2 plus 3 leaves 5, and the record is marked
		// updated so the next save queues an update.
		_quantity.add(quantity);
		_recordState.setUpdated();
	}

	public GUID getInvoiceItemId()
	{
		return _invoiceItemId;
	}

	public void setInvoiceItemId(GUID invoiceItemId)
	{
		_invoiceItemId = invoiceItemId;
	}

	public GUID getInvoiceId()
	{
		return _invoiceId;
	}

	public void setInvoiceId(GUID invoiceId)
	{
		_invoiceId = invoiceId;
		_recordState.setUpdated();
	}

	public String getPartNumber()
	{
		return _partNumber;
	}

	public void setPartNumber(String partNumber)
	{
		_partNumber = partNumber.replaceAll("\\n","").trim();
		_recordState.setUpdated();
	}

	public GUID getInventoryId()
	{
		return _inventoryId;
	}

	public void setInventoryId(GUID inventoryId)
	{
		_inventoryId = inventoryId;
		_recordState.setUpdated();
	}

	public WMoney getListPrice()
	{
		return _listPrice;
	}

	public void setListPrice(WMoney listPrice)
	{
		_listPrice = listPrice;
		_recordState.setUpdated();
	}

	public WMoney getSellingPrice()
	{
		return _sellingPrice;
	}

	public void setSellingPrice(WMoney sellingPrice)
	{
		_sellingPrice = sellingPrice;
		_recordState.setUpdated();
	}

	public WDecimal getQuantity()
	{
		return _quantity;
	}

	public void setQuantity(WDecimal quantity)
	{
		_quantity = new WDecimal(quantity);
		_recordState.setUpdated();
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		_description = description.replaceAll("\\n", " ").trim();
		_recordState.setUpdated();
	}

	public String getComment()
	{
		return _comment;
	}

	public void setComment(String comment)
	{
		_comment = comment.replaceAll("\\n", " ").trim();
		_recordState.setUpdated();
	}

	public String getWaiverRequired()
	{
		return _waiverRequired;
	}

	public void setWaiverRequired(String waiverRequired)
	{
		// Unlike most setters here, setWaiverRequired, setInventoryItem, setKeyType and
		// setInvoiceItemId do not mark the record updated, so a save that follows only those calls
		// queues nothing.
		_waiverRequired = waiverRequired;
	}
	
	/**
	 * Returns True if the flag is "Y", ignoring case
	 * 
	 * @return Boolean
	 */
	public boolean isWaiverRequired()
	{
		// Only "Y" or "y" gives true; any other value gives false.
		return _waiverRequired.equalsIgnoreCase("Y");
	}

	public InventoryItem getInventoryItem()
	{
		return _inventoryItem;
	}
	
	public void setInventoryItem(InventoryItem inventoryItem)
	{
		_inventoryItem = inventoryItem;
	}
	
	/**
	 * Returns the Selling Price times the quantity
	 * 
	 * @return WMoney
	 */
	public WMoney getExtendedTotal()
	{
		// Multiplies a new WMoney built from the selling price by the quantity; a selling price of
		// 2.50 with quantity 3 gives 7.50.
		WMoney extendedTotal = new WMoney(_sellingPrice);
		extendedTotal.multiply(_quantity);
		return extendedTotal;
	}	

	public void setTaxFlags(TaxFlags taxFlags)
	{
		_taxFlags = taxFlags;
		_recordState.setUpdated();
	}

	public TaxFlags getTaxFlags()
	{
		return _taxFlags;
	}

	public KeyType getKeyType()
	{
		return _keyType;
	}

	public void setKeyType(KeyType _keyType)
	{
		this._keyType = _keyType;
	}

	public GUID getSalesClerkId()
	{
		return _salesRepUniqueId;
	}

	public void setSalesClerkId(GUID salesPersonID)
	{
		this._salesRepUniqueId = salesPersonID;
		_recordState.setUpdated();
	}

	public RecordState getRecordState()
	{
		return _recordState;
	}

	/**
	 * Compares an existing invoice item to another by inventory id, selling price and tax flags.
	 * 
	 * @param checkItem 
	 * @return boolean
	 */
	public boolean equals(InvoiceItem checkItem)
	{
		// List price, quantity, description and comment are not compared. This is an overload, not
		// an override of Object.equals, so collection lookups that use equals(Object) do not call
		// it.
		return this._inventoryId.equals(checkItem.getInventoryId()) &&
				this._sellingPrice.equals(checkItem.getSellingPrice()) &&
				this._taxFlags.equals(checkItem.getTaxFlags());			
	}
	
	/**
	 * Compares an existing invoice item to the given values; which prices are compared depends on the key type.
	 * 
	 * @param inventoryId 
	 * @param sellingPrice
	 * @param listPrice
	 * @param taxes
	 * @param keyType
	 * 
	 * @return boolean
	 */
	public boolean equals(GUID inventoryId,WMoney sellingPrice, WMoney listPrice, TaxFlags taxes, KeyType keyType)
	{
		boolean returnValue = true;
		// The keyType argument, not this item's own key type, picks the comparison. DiscountAmount
		// compares list prices, DiscountPercent compares no price, and any other key type compares
		// selling prices; for example, two DiscountPercent lines for the same item with the same
		// tax flags match even when their prices differ.
		if (keyType == KeyType.DiscountPercent || keyType == KeyType.DiscountAmount)
		{
			if (keyType == KeyType.DiscountAmount)
			{
				returnValue = this._inventoryId.equals(inventoryId) &&
							this._listPrice.equals(listPrice) &&
							this._taxFlags.equals(taxes);			
			}
			else
			{
				returnValue = this._inventoryId.equals(inventoryId) &&
							this._taxFlags.equals(taxes);				
			}
		}
		else
		{
			returnValue = this._inventoryId.equals(inventoryId) &&
					  this._sellingPrice.equals(sellingPrice) &&
					  this._taxFlags.equals(taxes);			
		}
		return returnValue;
	}	
	
	/**
	 * The quantity is written twice, as Line_Quantity and Line_Ordered, and the part number twice,
	 * as Line_PartNo and Line_ItemNo. A PaidOut line leaves out the part fields and instead
	 * carries the income account passed in, with the GL-coded and layer flags.
	 */
	public TJSONObject exportJSON(int rowNumber,long invoiceDateTime, InvoiceType invoiceType, String incomeAccountNumber)
	{
		TJSONObject output = new TJSONObject();
		output.addPairs("Row", rowNumber);
		output.addPairs("Line_Quantity", getQuantity().toString());
		if (invoiceType != InvoiceType.PaidOut)
		{
			output.addPairs("Line_Part", getInventoryId().AsInteger());
			output.addPairs("Line_PartNo", JSONFunc.sanitize(getPartNumber()));
			output.addPairs("Line_ItemNo", JSONFunc.sanitize(getPartNumber()));
		}
		else
		{
			output.addPairs("Line_IsGLCoded", "True");
			output.addPairs("Line_LedIncome", incomeAccountNumber);
			output.addPairs("Line_IsLayer", "False");
		}
		output.addPairs("Line_Desc", JSONFunc.sanitize(getDescription()));
		output.addPairs("Line_Tax", getTaxFlags().getValue());
		output.addPairs("Line_Ordered", getQuantity().toString());
		output.addPairs("Line_Total", getExtendedTotal().toString());
		output.addPairs("Line_Price", getSellingPrice().toString());
		// A comment that is blank after trimming is left out; otherwise it is nested as
		// LineComments, then CommentData, then Comment.
		if (getComment().trim().length() > 0)
		{
			TJSONObject commentRoot = new TJSONObject();
			output.addPairs("LineComments", commentRoot);
			TJSONObject dataRoot = new TJSONObject();
			commentRoot.addPairs("CommentData", dataRoot);
			dataRoot.addPairs("Comment", JSONFunc.sanitize(getComment()));
			output.addPairs("LineComments", commentRoot);
		}
		// The sales clerk is exported only when its id is not empty, so lines with no clerk leave
		// out Line_SalesGuy.
		if (!getSalesClerkId().isEmpty())
		{
	    	output.addPairs("Line_SalesGuy", getSalesClerkId().AsInteger() );
		}
		return output;
	}

}
