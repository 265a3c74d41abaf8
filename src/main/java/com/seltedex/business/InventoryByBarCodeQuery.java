/*
 * Builds the table list, the join and search condition, and the JSON form of a lookup of an
 * inventory item by scanned text. The text is matched against either a barcode's characters or an
 * item's part number, so one input finds an item either way. The condition refers to tables by
 * position, so the barcode table must stay first and the inventory table second.
 */
package com.seltedex.business;

import com.lanronia.javaandroid.TJSONObject;

import java.util.ArrayList;

public class InventoryByBarCodeQuery extends Query 
{

	//Table and JSON key names
	private static final String BARCODE = "BarCode";
	/**
	 * BARCODE serves both as the barcode table name and as a JSON key, while this constant is only
	 * a JSON key.
	 */
	private static final String BARCODESYMBOLOGY = "BarCodeSymbol";
	
	//Search Item Variables
	private ArrayList<String> tables;
	private String _barCodeData = "";
	private String _barCodeSymbology = "";


	//Constructor will need to be fixed if any other reference tables are used. Make sure the primary key table is last!
	public InventoryByBarCodeQuery() {
		this.tables = new ArrayList<String>();
		this.tables.add(BARCODE);
		this.tables.add("Inventory");
	}
	
	public void setBarCodeData(String barCodeData) {
		_barCodeData = barCodeData;
	}
	
	public String getBarCodeData() {
		return _barCodeData;
	}
	
	public void setBarCodeSymbology(String barCodeSymbology) {
		 _barCodeSymbology = barCodeSymbology;
	}
	
	public String getBarCodeSymbology() {
		return _barCodeSymbology;
	}
	
	/**
	 * Returns the list itself, so a caller that changes it also changes the tables used by both
	 * SQL methods.
	 */
	public ArrayList<String> getTables() {
		return this.tables;
	}

	public String getSQLTableNames() {
		ArrayList<String> tableNames = getTables();
		String SQLTables = "";
		for(String tableName : tableNames)
		{
			if(SQLTables.length() <= 0)
			{
				// No separator goes before the first name; with the default tables the result is
				// "BarCode, Inventory".
				SQLTables += tableName;
			}
			else
			{
				SQLTables += ", " + tableName;
			}
		}
		return SQLTables;
	}

	public String getSQLConditionalStatement() {
		String SQLString = "";
		String andString = " AND (";
		//This is where conditional statements will be added to the query.
		//Just like the one seen below

		SQLString += joinTwoTables(tables.get(0),"InventoryId", tables.get(1),"_id");
		SQLString += andString + OrStatement
				(
						searchByIsEQUAL(tables.get(0)+"."+"BarcodeCharacters",getBarCodeData()),
						searchByIsEQUAL(tables.get(1)+"."+"PartNumber",getBarCodeData())
				);
		SQLString += ")";
		
		Log.d("SQL","SQL STATEMENT: " + SQLString);

		return SQLString;
	}

	public TJSONObject exportJSON() 
	{
		TJSONObject searchFieldData = new TJSONObject();
		
		searchFieldData.addPairs(BARCODE, getBarCodeData());
		searchFieldData.addPairs(BARCODESYMBOLOGY, getBarCodeSymbology());

		Log.d("SQL","JSONDATA: " + searchFieldData.toString());
		return searchFieldData;
	}

	public void importJSON(String barCodeScanInfo) 
	{

		TJSONObject searchFieldData = TJSONObject.Parse(barCodeScanInfo);
		// A missing key becomes an empty string, so the getters never return null after an import.
		this.setBarCodeData(searchFieldData.getString(BARCODE)==null?"":new String(searchFieldData.getString(BARCODE)));
		this.setBarCodeSymbology(searchFieldData.getString(BARCODESYMBOLOGY)==null?"":new String(searchFieldData.getString(BARCODESYMBOLOGY)));

	}

}
