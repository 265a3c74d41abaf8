package com.seltedex.business;

import com.lanronia.javaandroid.TJSONObject;

import java.util.ArrayList;

public class CustomerQuery extends Query
{
	public static final String TAG = "com.seltedex.business.CustomerQuery";
	
	//Is a simple search set to on (searches business name, contact phone, last name and phone)
	private boolean _simpleSearch = false;
	
	//Store the field values that will be used in the query. Access them
	//via the get and set properties
	private String _custName = "";
	private String _custPhoneNum = "";
	private String _custAccountNum = "";
	private String _custLastName = "";
	
	private static final String SIMPLESEARCH = "SimpleSearch";
	private static final String CUSTNAME = "BusinessName";
	private static final String CUSTPHONE = "PhoneNumber";
	private static final String CUSTACCOUNTNUM = "AccountNum";
	private static final String CUSTLASTNAME = "ContactLastName";
	
	/* ================================================================================
	 * Methods used for determining if a field is empty
	 * ================================================================================
	 */
	private boolean customerNameFieldEmpty()
	{
		return _custName.equals("");
	}
	
	private boolean customerPhoneNumFieldEmpty()
	{
		return _custPhoneNum.equals("");
	}
	
	private boolean custAccountNumFieldEmpty()
	{
		return _custAccountNum.equals("");
	}
	
	private boolean custLastNameFieldEmpty()
	{
		return _custLastName.equals("");
	}
	
	/* ==============================================================================
	 * getSQLTableNames builds the name of the tables used in the query
	 * ==============================================================================
	 */
	private ArrayList<String> getRequiredTables()
	{
		
		ArrayList<String> requiredTables = new ArrayList<String>();
		
		//Get the table for each field value that will be used in the search.
		//Currently the only table required is "Account"
		if (!customerNameFieldEmpty()
				|| !customerPhoneNumFieldEmpty()
				|| !custAccountNumFieldEmpty()
				|| !custLastNameFieldEmpty())
		{
			requiredTables.add("Account");
		}
				
		return requiredTables;
	}
	
	public String getSQLTableNames()
	{
		ArrayList<String> tableNames = getRequiredTables();
		
		String SQLTables = "";
		
		for (String tableName : tableNames)
		{
			if (SQLTables.length() > 0)
			{
				SQLTables = SQLTables 
							+ ", "
							+ tableName;
			} else {
				SQLTables = tableName;
			} //if
			
		} //for
		
		return SQLTables;

	} //getSQLTableNames

	/* ====================================================================================
	 * Methods used to build the SQL WHERE clause
	 * ====================================================================================
	 */
	public String getSQLConditionalStatement()
	{
		
		String SQLString = "";
		String andString = " AND ";

		//If querying by customer name add the following statement to the query
		if (!customerNameFieldEmpty())
		{
			if (_simpleSearch == true)
			{
				
				SQLString += " ((" + OrStatement(searchByIsLIKE(CUSTNAME, getCustName()), 
								   	  				  searchByIsLIKE("ContactPhoneNum", getCustName())); 
				
				SQLString =  OrStatement(SQLString + " )", searchByIsLIKE("LastName", getCustName()));
				
				SQLString =  OrStatement(SQLString + " )", searchByIsLIKE(CUSTPHONE, getCustName()));
				
				//A simple search only uses the customer name field
				return SQLString;
				
			} else {
				
				SQLString += andString + searchByIsLIKE(CUSTNAME, getCustName());
				
			} //if - Simple Search
		
		} //if - Customer Name
		
		//If querying by customer phone number add the following statement to the query
		if (!customerPhoneNumFieldEmpty())
		{
			SQLString +=  andString + 
						  " (" + OrStatement(searchByIsLIKE(CUSTPHONE, getCustPhoneNum()), 
								  	  	        searchByIsLIKE("ContactPhoneNum", getCustPhoneNum()) + ")");
		} //if - Customer Phone Number
		
		//If querying by customer account number add the following statement to the query
		if (!custAccountNumFieldEmpty())
		{
			SQLString += andString + searchByIsEQUAL("_id", getCustAccountNum());
			
		} //if - Acct Number
		
		//If querying by customer last name add the following statement to the query
		if (!custLastNameFieldEmpty())
		{
			SQLString += andString + searchByIsLIKE("LastName", getCustLastName());
			
		} //if - Last Name
		
		//Truncate the leading "AND" statement from the SQL string
		SQLString =
				SQLString.substring(andString.length(), SQLString.length());
		
		return SQLString;
	
	} //getSQLConditionalStatement
	
	public boolean noParametersEntered()
	{ 
		return customerNameFieldEmpty()
				&& customerPhoneNumFieldEmpty()
				&& custAccountNumFieldEmpty()
				&& custLastNameFieldEmpty();
	
	} //noParametersEntered

	/* =====================================================================
	 * Getters and Setters
	 * =====================================================================
	 */
	
	//Customer Name
	public void setCustName(String custName)
	{
		this._custName = custName;
		
	} //setCustName
	
	public String getCustName()
	{
		return this._custName;
		
	} //getCustName
	
	//Customers Phone Number
	public void setCustPhoneNum(String custPhoneNum)
	{
		this._custPhoneNum = custPhoneNum;
		
	} //setCustPhoneNum
	
	public String getCustPhoneNum()
	{
		return this._custPhoneNum;
		
	} //getCustPhoneNum
	
	//Customers Account Number
	public void setCustAccountNum(String custAccountNum)
	{
		this._custAccountNum = custAccountNum;
		
	} //setCustAccountNum
	
	public String getCustAccountNum()
	{
		return this._custAccountNum;
		
	} //getCustAccountNum
	
	//Customers Last Name
	public void setCustLastName(String custLastName)
	{
		this._custLastName = custLastName;
		
	} //setCustLastName
	
	public String getCustLastName()
	{
		return this._custLastName;
		
	} //getCustLastName
	
	//Set which query form was used
	public void setSimpleSearch(boolean simpleSearch)
	{
		this._simpleSearch = simpleSearch;
	
	} //setSimpleSearch
	
	//Set which query form was used
		public void setSimpleSearchFromString(String _simpleSearch)
		{
			if (_simpleSearch.equalsIgnoreCase("Y"))
			{
				this._simpleSearch = true;
			} else {
				
				if (_simpleSearch.equalsIgnoreCase("N"))
				{ 
					this._simpleSearch = false;
					
				} else {
					
					//Default to false - don't want to introduce
					//too many errors if this condition were to occur!
					this._simpleSearch = false;
				} //inner if
			} //outer if
		
		} //setSimpleSearchFromString
		
	public boolean getSimpleSearch()
	{
		return _simpleSearch;
	
	} //getSimpleSearch
	
	public String getSimpleSearchAsString()
	{
		String returnResult = "";
		
		if (_simpleSearch == true)
		{
			returnResult = "Y";
					
		} else {
			if (_simpleSearch == false)
			{	
				returnResult = "N";
				
			} //if
		} //if

		return returnResult;
	
	} //getSimpleSearchAsString

	
	/* ================================================================================
	 * Export and import queries via JSON
	 * ================================================================================
	 */
		
	public TJSONObject exportJSON()
	{
		TJSONObject searchFieldData = new TJSONObject();
		
		if (!customerNameFieldEmpty())
		{
			searchFieldData.addPairs(CUSTNAME, getCustName());
		
		}
		
		if (!customerPhoneNumFieldEmpty())
		{
			searchFieldData.addPairs(CUSTPHONE, getCustPhoneNum());
			
		}
		
		if (!custAccountNumFieldEmpty())
		{
			searchFieldData.addPairs(CUSTACCOUNTNUM, getCustAccountNum());
			
		}
		
		if (!custLastNameFieldEmpty())
		{
			searchFieldData.addPairs(CUSTLASTNAME, getCustLastName());
			
		}
		
		//Add simple search setting to the JSON object
		searchFieldData.addPairs(SIMPLESEARCH, getSimpleSearchAsString());
		
		Log.d("SQL","JSONDATA: " + searchFieldData.toString());
		
		return searchFieldData;
		
	} //exportJSON

	public void importJSON(String customerQueryInfo)
	{
		TJSONObject searchFieldData = TJSONObject.Parse(customerQueryInfo);
		
		//Load the customer query if not null
		this.setCustName((searchFieldData.getString(CUSTNAME) == null ? "" : searchFieldData.getString(CUSTNAME)));
		this.setCustPhoneNum((searchFieldData.getString(CUSTPHONE) == null ? "" : searchFieldData.getString(CUSTPHONE)));
		this.setCustAccountNum((searchFieldData.getString(CUSTACCOUNTNUM) == null ? "" : searchFieldData.getString(CUSTACCOUNTNUM)));
		this.setCustLastName((searchFieldData.getString(CUSTLASTNAME) == null ? "" : searchFieldData.getString(CUSTLASTNAME)));
		
		this.setSimpleSearchFromString((searchFieldData.getString(SIMPLESEARCH) == null ? "" : searchFieldData.getString(SIMPLESEARCH)));
		
	} //importJSON
	
} //CustomerQuery
