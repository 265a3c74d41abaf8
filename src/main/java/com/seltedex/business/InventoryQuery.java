/*
 * Holds inventory search criteria, turns them into a table list and a WHERE-style condition, and
 * moves them to and from a JSON object. An empty string or an empty GUID means a criterion is not
 * set, and each builder skips unset criteria. The simple-search flag changes the condition so that
 * the part number text is matched against both PartNumber and Description, and the other criteria
 * are dropped. A non-empty last inventory id limits results to rows whose _id is greater than it.
 */
package com.seltedex.business;

import com.lanronia.javaandroid.TJSONObject;

import java.util.ArrayList;

/* Individual queries need to implement getSQLTableNames() (if necessary) and getSQLConditionalStatement()
 * and import JSON, export JSON only if the query needs to send info back to the server. */

public class InventoryQuery extends Query
{
	    /**
	     * JSON key names shared by exportJSON and importJSON.
	     */
	    private static final String PARTNUM = "PartNumber", DESCRIPT = "Description", SUBCAT = "SubCategory", INVENTORYID = "InventoryId", LASTINVID = "LastInvId", SIMPLESEARCH = "SimpleSearch";
	    private boolean _simpleSearch = false;
	    private String _partNumber = "", _description = "", _subCategory = "", _inventoryId = "";
	    /**
	     * An empty GUID means no lower bound on _id.
	     */
	    private GUID _lastInvId = new GUID();

        public static final String TAG = "com.seltedex.business.InventoryQuery";

    private boolean partNumberFieldEmpty() { return _partNumber.equals(""); }
	    private boolean descriptionFieldEmpty() { return _description.equals(""); }
	    private boolean subCategoryFieldEmpty() { return _subCategory.equals(""); }
	    private boolean InventoryIdFieldEmpty() {return _inventoryId.equals(""); }
        private boolean lastInventoryIDEmpty() {return _lastInvId.isEmpty(); }

	    /**
	     * The last inventory id alone adds no table, since only the four text criteria require the
	     * Inventory table.
	     */
	    private ArrayList<String> getRequiredTables() {
	        ArrayList<String> requiredTables = new ArrayList<String>();
	        if (!partNumberFieldEmpty() || !descriptionFieldEmpty() || !subCategoryFieldEmpty() || !InventoryIdFieldEmpty())
	        	requiredTables.add("Inventory");
	        return requiredTables;
	    }

	    /**
	     * Joins the names with ", "; with the single possible name it returns "Inventory", or an
	     * empty string when no text criterion is set.
	     */
	    public String getSQLTableNames() 
	    {
	        ArrayList<String> tableNames = getRequiredTables();
	        String SQLTables = "";
	        for (String tableName : tableNames)
	        	  if (SQLTables.length() > 0)
	        		  SQLTables += ", " + tableName;
	        	  else
	        		  SQLTables = tableName;
	        return SQLTables;
	    }
	    
	    public String getSQLConditionalStatement() 
	    {
	    	// Every clause is appended with a leading " AND ", and the first one is cut off at the
	    	// end. Example: part number "AB" and sub-category "7" give " AND <PartNumber like> AND
	    	// <CategoryId equal>", which becomes "<PartNumber like> AND <CategoryId equal>".
	    	String SQLString = "";
	        String andString = " AND ";
	        if (!partNumberFieldEmpty()){
	        	// a simple search matches the part number or the description and ignores the other fields
	        	if(_simpleSearch)
	        		return SQLString + OrStatement(searchByIsLIKE("PartNumber", getPartNumber()),searchByIsLIKE("Description", getPartNumber()));
	        	SQLString += andString + searchByIsLIKE("PartNumber", getPartNumber());
	        }
	        if (!descriptionFieldEmpty())
	        	SQLString += andString + searchByIsLIKE("Description", getDescription());
	        if (!subCategoryFieldEmpty())
	        	SQLString += andString + searchByIsEQUAL("CategoryId", getSubCategory());
	        if (!InventoryIdFieldEmpty())
	        	SQLString += andString + searchByIsEQUAL("_id", getInventoryId());
	        if (!lastInventoryIDEmpty())
	        	SQLString += andString + searchByGREATERTHAN("_id", getLastInventoryId().toString());
	        // At least one criterion must be set: with none, SQLString is empty and substring(5,
	        // 0) throws StringIndexOutOfBoundsException.
	        SQLString = SQLString.substring(andString.length(), SQLString.length());
	        return SQLString;
	    }
	    
	    /**
	     * Ignores the last inventory id, so a query with only that criterion set counts as having
	     * no parameters.
	     */
	    public boolean noParametersEntered() 
	    { 
	    	return partNumberFieldEmpty() && descriptionFieldEmpty() && subCategoryFieldEmpty() && InventoryIdFieldEmpty();
	    }

	    public void setPartNumber(String partNumber) { _partNumber = partNumber; }
	    public String getPartNumber() { return _partNumber; }
	    public void setDescription(String description) { _description = description; }
	    public String getDescription() { return _description; }
	    public void setSubCategory(String subCategory) { _subCategory = subCategory; }
	    public String getSubCategory() { return _subCategory; }
	    public void setInventoryId(String inventoryId) { _inventoryId = inventoryId; }
	    public String getInventoryId() { return _inventoryId; }
	    public void setSimpleSearch(boolean simpleSearch) { _simpleSearch = simpleSearch; }
	    /**
	     * "Y" in any case gives true; everything else, including "N" and "", gives false. A null
	     * argument throws NullPointerException.
	     */
	    public void setSimpleSearchFromString(String simpleSearch){
	    	if (simpleSearch.equalsIgnoreCase("Y"))
                _simpleSearch = true;
	    	else if (simpleSearch.equalsIgnoreCase("N"))
               _simpleSearch = false;
	    	else
                _simpleSearch = false;
	    }
	    public boolean getSimpleSearch() {return _simpleSearch; }
        /**
         * Always returns either "Y" or "N".
         */
        public String getSimpleSearchAsString() {
            String returnResult = "";
	    	if (_simpleSearch)
              returnResult = "Y";
            else if (!_simpleSearch)
              returnResult = "N";
            return returnResult;
        }
        public void setLastInventoryId(GUID lastInventoryId) { _lastInvId = lastInventoryId; }
        public GUID getLastInventoryId() { return _lastInvId; }

	    /**
	     * Only the criteria that are set are written, but SimpleSearch is always written as "Y" or
	     * "N".
	     */
	    public TJSONObject exportJSON()
	    {
		    TJSONObject jsonData = new TJSONObject();
		    if (!partNumberFieldEmpty()) jsonData.addPairs(PARTNUM, getPartNumber());
		    if (!descriptionFieldEmpty()) jsonData.addPairs(DESCRIPT, getDescription());
		    if (!subCategoryFieldEmpty()) jsonData.addPairs(SUBCAT, getSubCategory());
		    if (!InventoryIdFieldEmpty()) jsonData.addPairs(INVENTORYID, getInventoryId());
            if (!lastInventoryIDEmpty()) jsonData.addPairs(LASTINVID,getLastInventoryId().AsIntegerString());
            jsonData.addPairs(SIMPLESEARCH,getSimpleSearchAsString());
            Log.d("SQL","JSONDATA: " + jsonData.toString());
		    return jsonData;
	    }

	    /**
	     * A missing key resets its field to empty, so an import replaces every criterion rather
	     * than merging with the current ones. A missing LastInvId becomes new GUID(0); a present
	     * one must parse as an int, or Integer.parseInt throws NumberFormatException.
	     */
	    public void importJSON(String data)
	    {
	        TJSONObject jsonData = TJSONObject.Parse(data);
		    setPartNumber(jsonData.getString(PARTNUM) == null? "": jsonData.getString(PARTNUM));
		    setDescription(jsonData.getString(DESCRIPT) == null? "": jsonData.getString(DESCRIPT));
		    setSubCategory(jsonData.getString(SUBCAT) == null? "": jsonData.getString(SUBCAT));
		    setInventoryId(jsonData.getString(INVENTORYID) == null? "": jsonData.getString(INVENTORYID));
            setLastInventoryId(jsonData.getString(LASTINVID) == null? new GUID(0):new GUID(Integer.parseInt(jsonData.getString(LASTINVID))));
            setSimpleSearchFromString(jsonData.getString(SIMPLESEARCH) == null? "": jsonData.getString(SIMPLESEARCH));
	    }

}
