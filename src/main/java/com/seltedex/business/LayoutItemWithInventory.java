/*
 * Pairs a layout item with its inventory item so both travel together; loadFromCursor reads
 * nothing, so both fields are filled only through the setters.
 */
package com.seltedex.business;

import android.database.Cursor;

public class LayoutItemWithInventory implements DataClassInterface {
	private LayoutItem _layoutitem;
	private InventoryItem _inventoryItem;
	
	public LayoutItem getLayoutitem() {
		return _layoutitem;
	}
	
	public void setLayoutitem(LayoutItem layoutitem) {
		this._layoutitem = layoutitem;
	}
	
	public InventoryItem getInventoryItem() {
		return _inventoryItem;
	}
	
	public void setInventoryItem(InventoryItem inventoryItem) {
		this._inventoryItem = inventoryItem;
	}

	@Override
	public void loadFromCursor(Cursor cursor) {
	}

}
