package com.seltedex.business;

public class Query {
	
	
	/**
	 * Names are joined as given, without quoting or escaping.
	 */
	protected String joinTwoTables(String tableOneName, String tableOneField, String tableTwoName, String tableTwoField)
	{
		//Example output: tblInventoryItems.CategoryId = tblCategories.CategoryId
		String outputString = "";
		
		outputString = tableOneName
					   + "." 
					   + tableOneField 
					   + " = "
					   + tableTwoName
					   + "."
					   + tableTwoField;
		
		return outputString;
	}
	
	protected String searchByIsLIKE( String field, String searchParam)
	{
		//output looks like ---> EntityName LIKE '%searchParam%'
		//this query method basically does a CONTAINS search anywhere
		//within the string
		String outputString="";
		
		// Only single quotes are escaped, so % and _ inside searchParam still act as LIKE
		// wildcards. For example, "a_c" also matches "abc".
		outputString = field  
				+ " LIKE "
				+ "'%" 
				+ escapeQuotes(searchParam) 
				+ "%'";
		
		return outputString;
	}
	
	protected String searchByIsEQUALNonCaseSensitive( String field, String searchParam )
	{
		//output looks like ---> EntityName LIKE 'searchParam'
		//this query method basically does a LIKE search
		String outputString = "";
		
		// This relies on the database treating LIKE as case-insensitive. Without wildcards it only
		// matches the whole value.
		outputString = field 
					+ " LIKE "
					+ "'" 
					+ escapeQuotes(searchParam)
					+ "'";
		
		return outputString;
	}
	
	protected String searchByIsEQUAL( String field, String searchParam )
	{
		//Normal sql = search
		//output looks like ---> EntityName = 'searchParam'
		String outputString = "";
		
		outputString = field 
					+ " = "
					+ "'" 
					+ escapeQuotes(searchParam)
					+ "'";
		
		return outputString;
	}
	
	protected String searchByIsEQUAL( String field, int searchParam )
	{
		//Normal sql = search
		//output looks like --->  EntityName = searchParam 
		String outputString = "";
		
		outputString = field 
					+ " = "
					+ searchParam;
		return outputString;
	}
	
	protected String searchBySTARTSWITH( String field, int searchParam )
	{
		//output looks like --->  EntityName LIKE 'searchParam%'
		String outputString = "";
		
		// The number is written inside the quoted pattern. For example, field Code with 12 gives
		// Code LIKE '12%'.
		outputString = field 
					+ " LIKE '"
					+ searchParam
					+ "%'";
		
		return outputString;
	}
	
	protected String searchBySTARTSWITH( String field, String searchParam )
	{
		//output looks like --->  EntityName LIKE 'searchParam%'
		String outputString = "";
		
		outputString = field 
					+ " LIKE '"
					+ escapeQuotes(searchParam)
					+ "%'";
		
		return outputString;
	}

	//	******************************************************************************************************
	//	USEFUL DECISION MAKING STATEMENTS 
	//------------------------------------------------------------------------------------------------------

	protected String AndStatement(String whereCondition1, String whereCondition2)
	{
		//all specified statements must be true
		String outputString = whereCondition1 
							  + " AND "
							  + whereCondition2;
		// No parentheses are added, so combined conditions follow SQL precedence, where AND binds
		// tighter than OR. AndStatement(OrStatement(a, b), c) gives "a OR b AND c", which is read
		// as a OR (b AND c).
		return outputString;
	}
	
	protected String OrStatement(String whereCondition1, String whereCondition2)
	{
		//at least 1 of the specified statements must be true
		String outputString = whereCondition1 
				   + " OR "
				   + whereCondition2;
		return outputString;
	}
	
	
	protected String searchByGREATERTHAN( String field, String searchParam )
	{
		//Normal sql > search
		String outputString = "";
		
		outputString = field 
					+ " > "
					+ "'" 
					+ escapeQuotes(searchParam)
					+ "'";
		
		return outputString;
	}

	//doubles single quotes so the value cannot end its SQL string literal
	private String escapeQuotes(String value)
	{
		// For example, O'Brien becomes O''Brien. A null value stays null, and the callers
		// concatenate it as the text null, giving for example Name = 'null'.
		return value == null ? null : value.replace("'", "''");
	}
	
}
