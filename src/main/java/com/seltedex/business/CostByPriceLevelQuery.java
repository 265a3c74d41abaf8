/*
 * Describes a search for an inventory price by price level and inventory id, both as SQL and as
 * JSON. getSQLConditionalStatement uses the two ids to build a condition against the single table
 * in tables. exportJSON and importJSON carry the ids as decimal strings of their integer values.
 * The held InventoryPrice is set and read by callers but takes no part in the SQL or the JSON.
 */
package com.seltedex.business;

import com.lanronia.javaandroid.TJSONObject;

import java.util.ArrayList;

public class CostByPriceLevelQuery extends Query {

	/* Strings for importing and exporting SQL and web service statements */
	private static final String PRICELEVEL = "PriceLevel";
	private static final String INVENTORYID = "InventoryId";
	private GUID _priceLevel;
	private GUID _inventoryId;
	private InventoryPrice _inventoryPrice;
	/**
	 * The first entry is used as the column prefix in the condition.
	 */
	private ArrayList<String> tables;
	
	public CostByPriceLevelQuery() {
		tables = new ArrayList<String>();
		tables.add("InventoryPrice");
		this._inventoryId = new GUID();
		this._priceLevel = new GUID();
	}
	
	public void setInventoryId(GUID inventoryId) {
		this._inventoryId = inventoryId;
	}
	
	public GUID getInventoryId() {
		return this._inventoryId;
	}
	
	public void setPriceLevel(GUID priceLevel) {
		this._priceLevel = priceLevel;
	}
	
	public GUID getPriceLevel() {
		return this._priceLevel;
	}

	public void setInventoryPrice(InventoryPrice inventoryPrice) {
		this._inventoryPrice = inventoryPrice;
	}
	
	public InventoryPrice getInventoryPrice() {
		return this._inventoryPrice;
	}

	/**
	 * Returns the live list, so a caller that adds to it changes getSQLTableNames and, through
	 * index 0, the condition prefix.
	 */
	public ArrayList<String> getTables() {
		return tables;
	}
	
	public String getSQLTableNames() {
		ArrayList<String> tableNames = getTables();
		String SQLTables = "";
		
		// Joins the names with ", ", so ["InventoryPrice"] gives "InventoryPrice" and adding
		// "Inventory" would give "InventoryPrice, Inventory".
		for (String tableName : tableNames) {
			if (SQLTables.length() <= 0) {
				SQLTables = tableName;
			} else {
				SQLTables += ", " + tableName;
			}
		}
		
		return SQLTables; 
	}

	public String getSQLConditionalStatement() {
        String SQLString = "";
        String andString = " AND ";

        /* Construct SQL statement from the fields provided */
        SQLString += this.searchByIsEQUAL(tables.get(0) + "." + PRICELEVEL, this.getPriceLevel().AsInteger());
        // The result is the price level condition, then " AND ", then the inventory id condition,
        // both on columns prefixed "InventoryPrice.". The comparison text itself comes from
        // searchByIsEQUAL in Query.
        SQLString += andString + this.searchByIsEQUAL(tables.get(0) + "." + INVENTORYID, this.getInventoryId().toString());
        Log.d("SQL", "SQL STATEMENT: " + SQLString);
        return SQLString;
	}

	public TJSONObject exportJSON() {
        /* Fill a JSON object with the search field data */
        TJSONObject searchFieldData = new TJSONObject();

        searchFieldData.addPairs(INVENTORYID, Integer.toString(this.getInventoryId().AsInteger()));
        searchFieldData.addPairs(PRICELEVEL, Integer.toString(this.getPriceLevel().AsInteger()));

        Log.d("SQL", "JSONDATA: " + searchFieldData.toString());

        return searchFieldData;
	}

	public void importJSON(String costPriceLevelInfo) {
        /* Parse the search field data and fill in the fields */
        TJSONObject searchFieldData = TJSONObject.Parse(costPriceLevelInfo);            
        // A missing key yields a new default GUID. A present value must parse as a decimal int, so
        // "42" gives new GUID(42), while non-numeric text makes Integer.parseInt throw
        // NumberFormatException.
        this.setInventoryId((searchFieldData.getString(INVENTORYID) == null) ? new GUID() : new GUID(Integer.parseInt(searchFieldData.getString(INVENTORYID))));
        this.setPriceLevel((searchFieldData.getString(PRICELEVEL) == null) ? new GUID() : new GUID(Integer.parseInt(searchFieldData.getString(PRICELEVEL))));
	}
}
