/*
 * Serves a SQLite store of inventory items, stock counts and their headers, main and sub
 * categories, barcodes, costs and per-level prices through an Android ContentProvider addressed by
 * content URIs. Each public Uri constant pairs with a path pattern in the static UriMatcher.
 * query, getType, insert, bulkInsert, update and delete match the incoming URI to a code and
 * switch on it to pick a table and, for keyed patterns, a filter built from the last path segment.
 * Three lookup codes hand that segment to query objects, whose returned table list and condition
 * become the FROM and WHERE of the read. Database handles come from the application object on
 * every call, and the write methods call notifyChange on the request URI, which cursors from query
 * are registered to watch. applyBatch wraps the base batch loop in one transaction, so the
 * per-operation writes commit or roll back together.
 */
package com.seltedex.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import com.seltedex.WindwardApplication;
import com.seltedex.business.CostByPriceLevelQuery;
import com.seltedex.business.InventoryByBarCodeQuery;
import com.seltedex.business.InventoryQuery;
import com.seltedex.business.Log;

import java.util.ArrayList;

/**
 * The framework calls onCreate once, then routes resolver calls to the overrides below, which may
 * run on several binder threads at once. The only instance state is the application reference set
 * in onCreate, so every method opens its handle and builds its SQL from scratch.
 */
public class InventoryProvider extends ContentProvider {
	
	/**
	 * Prefix for the Log.d tags; each method appends its own name, as in DEBUG_TAG + ".query".
	 */
	private static final String DEBUG_TAG = "com.seltedex.data.InventoryProvider";
	/**
	 * Host part of every content URI and of every sURIMatcher pattern below; it has to agree with
	 * the authority the provider is registered under, or resolver calls will not reach this class.
	 */
	public static final String AUTHORITY = "com.seltedex.data.InventoryProvider";
	
	/**
	 * getType returns this MIME type for URIs that can yield many rows; by Android convention the
	 * vnd.android.cursor.dir prefix marks a set of rows.
	 */
	private static final String CONTENT_TYPE = "vnd.android.cursor.dir/mt-inventory";
	/**
	 * getType returns this MIME type for URIs keyed to one record; by the same convention the
	 * vnd.android.cursor.item prefix marks a single row.
	 */
	private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/mt-inventory";
			
	// The underlying database
	private  WindwardApplication _dbDriver;

	// Constant to identify the requested operation
	private static final int QUERY_ALL_RECORDS = 100;
	/**
	 * Match codes returned by sURIMatcher.match, on which every switch in this class branches.
	 * Each number also appears in its path name (code 101 for Inventory101), so adding a URI takes
	 * a code, a pattern, a public Uri and a case in each method that should serve it.
	 */
	private static final int QUERY_BY_INVENTORYID = 101;
	private static final int QUERY_BY_CATEGORYID = 102;
	private static final int QUERY_BY_INVENTORYID_LIMIT100 = 103;
	private static final int QUERY_ALL_INVENTORYCOUNT_RECORDS = 104;
	private static final int QUERY_BY_INVENTORYCOUNT_ID = 105;
	private static final int QUERY_BY_INVENTORYCOUNT_INVENTORYID = 106;
	private static final int QUERY_BY_INVENTORYCOUNT_HEADERID = 107;
	private static final int QUERY_ALL_INVENTORYCOUNTHEADER_RECORDS = 108;
	private static final int QUERY_BY_INVENTORYCOUNTHEADER_HEADERID = 109;
	private static final int QUERY_BY_INVENTORYCOUNTHEADER_FLAG = 110;
	private static final int QUERY_BY_INVENTORYCOUNTHEADER_EMPLOYEEID = 111;
	private static final int QUERY_ALL_MAINCATEGORY_RECORDS = 112;
	private static final int QUERY_BY_MAINCATEGORY_ID = 113;
	private static final int QUERY_ALL_SUBCATEGORY_RECORDS = 114;
	private static final int QUERY_BY_SUBCATEGORY_ID = 115;
	private static final int QUERY_ALL_BARCODE_RECORDS = 116;
	private static final int QUERY_BY_BARCODE_ID = 117;
	private static final int QUERY_BY_BARCODE_INVENTORY_ID = 118;
	private static final int QUERY_ALL_COST_RECORDS = 119;
	private static final int QUERY_BY_COST_INVENTORY_ID = 120; 
	private static final int QUERY_ALL_INVENTORYPRICE_RECORDS = 121;
	private static final int QUERY_INVENTORYPRICE_BY_INVENTORYPRICE_ID = 122;
	private static final int QUERY_INVENTORYPRICE_BY_PRICELEVEL_AND_INVENTORY_ID = 123;
	private static final int QUERY_INVENTORYPRICE_BY_INVENTORY_ID = 124;
	/**
	 * These two codes are public while the rest are private. Together with code 123 they are
	 * served only by query: insert, bulkInsert, update and delete reject them, and getType returns
	 * null for them.
	 */
	public static final int QUERY_BY_INVENTORYSEARCH = 125;
	public static final int QUERY_INVENTORY_BY_BARCODE = 126;
	
	// *****************************************************************************
	// UriMatcher used to handle the Uri queries
	// *****************************************************************************
	
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// The matcher starts from NO_MATCH, so any URI not added here matches -1 and falls to each
		// switch's default branch. In a pattern, * matches any one path segment and # only a
		// segment of digits: .../Inventory101/A-17 gives 101, while .../Inventory102/abc matches
		// nothing.
		sURIMatcher.addURI(AUTHORITY, "Inventory100", QUERY_ALL_RECORDS);
		sURIMatcher.addURI(AUTHORITY, "Inventory101/*", QUERY_BY_INVENTORYID);
		// Because of the #, a category segment that reaches query, update or delete as
		// QUERY_BY_CATEGORYID is all digits. Those methods place it in the SQL without quotes and
		// compare it as a number against the INTEGER CategoryId column.
		sURIMatcher.addURI(AUTHORITY, "Inventory102/#", QUERY_BY_CATEGORYID);
		// Paging pattern: query uses the segment as an exclusive lower bound on _id and caps the
		// result at 100 rows.
		sURIMatcher.addURI(AUTHORITY, "Inventory103/*", QUERY_BY_INVENTORYID_LIMIT100);		
		sURIMatcher.addURI(AUTHORITY, "InventoryCount104",QUERY_ALL_INVENTORYCOUNT_RECORDS);	//Count records:  	Returns all inventory count records.
		sURIMatcher.addURI(AUTHORITY, "InventoryCount105/*",QUERY_BY_INVENTORYCOUNT_ID); 		//Count records:  	Returns all inventory count records by PRIMARY KEY (_id).
		sURIMatcher.addURI(AUTHORITY, "InventoryCount106/*",QUERY_BY_INVENTORYCOUNT_INVENTORYID); //Count records:  	Returns all inventory count records by inventory item.
		sURIMatcher.addURI(AUTHORITY, "InventoryCount107/*",QUERY_BY_INVENTORYCOUNT_HEADERID); 	//Count records:  	Returns all inventory count records by COUNTHEADER PRIMARY KEY.
		sURIMatcher.addURI(AUTHORITY, "InventoryCountHeader108",QUERY_ALL_INVENTORYCOUNTHEADER_RECORDS);	//CountHeader records:  	Returns all inventory count header records.
		sURIMatcher.addURI(AUTHORITY, "InventoryCountHeader109/*",QUERY_BY_INVENTORYCOUNTHEADER_HEADERID);	//CountHeader records:  	Returns all inventory count header records by PRIMARY KEY (_id).
		sURIMatcher.addURI(AUTHORITY, "InventoryCountHeader110/*",QUERY_BY_INVENTORYCOUNTHEADER_FLAG);		//CountHeader records:  	Returns all inventory count header records by flag.
		sURIMatcher.addURI(AUTHORITY, "InventoryCountHeader111/*",QUERY_BY_INVENTORYCOUNTHEADER_EMPLOYEEID);	//CountHeader records:  	Returns all inventory count header records by EMPLOYEE ID.
		sURIMatcher.addURI(AUTHORITY, "MainCategory112",QUERY_ALL_MAINCATEGORY_RECORDS);	//MainCategory records:  	Returns all main category records.
		sURIMatcher.addURI(AUTHORITY, "MainCategory113/*",QUERY_BY_MAINCATEGORY_ID);		//MainCategory records:  	Returns a specific main category record by _id.
		sURIMatcher.addURI(AUTHORITY, "SubCategory114",QUERY_ALL_SUBCATEGORY_RECORDS);	//SubCategory records:  	Returns all sub category records.
		sURIMatcher.addURI(AUTHORITY, "SubCategory115/*",QUERY_BY_SUBCATEGORY_ID);		//SubCategory records:  	Returns a specific sub category record by _id.
		sURIMatcher.addURI(AUTHORITY, "BarCode116",QUERY_ALL_BARCODE_RECORDS);	//BarCode records:  	Returns all barcode records.
		sURIMatcher.addURI(AUTHORITY, "BarCode117/*",QUERY_BY_BARCODE_ID);		//BarCode records:  	Returns a specific barcode record by _id.
		sURIMatcher.addURI(AUTHORITY, "BarCode118/*",QUERY_BY_BARCODE_INVENTORY_ID); //BarCode records:  	Returns barcode records by inventory id.
		sURIMatcher.addURI(AUTHORITY, "InventoryPrice121",QUERY_ALL_INVENTORYPRICE_RECORDS);	//InventoryPrice records:  	Returns all InventoryPrice records.
		sURIMatcher.addURI(AUTHORITY, "InventoryPrice122/*",QUERY_INVENTORYPRICE_BY_INVENTORYPRICE_ID); //InventoryPrice records:  	Returns a specific InventoryPrice record by _id.
		sURIMatcher.addURI(AUTHORITY, "Cost119",QUERY_ALL_COST_RECORDS);		//Cost records:  	Returns all Cost records.
		sURIMatcher.addURI(AUTHORITY, "Cost120/*",QUERY_BY_COST_INVENTORY_ID); //Cost records:  	Returns a specific Cost record by _id.
		// The whole search request travels as a single path segment, so it has to be URI-encoded
		// when the caller builds the Uri. A raw '/' inside it would split it into two segments and
		// the * pattern would no longer match. getLastPathSegment returns the decoded text.
		sURIMatcher.addURI(AUTHORITY, "Inventory125/*",QUERY_BY_INVENTORYSEARCH); //Inventory records:  Searched using the query given as JSON in the last path segment
		sURIMatcher.addURI(AUTHORITY, "InventoryPrice123/*",QUERY_INVENTORYPRICE_BY_PRICELEVEL_AND_INVENTORY_ID); //InventoryPrice records:  	Returns a specific InventoryPrice record by price level and inventory Id.
		sURIMatcher.addURI(AUTHORITY, "Inventory126/*",QUERY_INVENTORY_BY_BARCODE); //Inventory records: Searches for a inventory record given a specific barcode 
		sURIMatcher.addURI(AUTHORITY, "InventoryPrice124/*",QUERY_INVENTORYPRICE_BY_INVENTORY_ID);	//InventoryPrice records:  	Returns all InventoryPrice records for only a specific inventory ID.
	}
	
	// *****************************************************************************
	// Content Providers for passing the database information
	// to the appropriate activities
	// *****************************************************************************
	
	public static final Uri CONTENT_ALL_RECORDS = Uri.parse("content://" + AUTHORITY	+ "/Inventory100");
	/**
	 * The keyed URIs below carry no key of their own, and callers append one.
	 * Uri.withAppendedPath(CONTENT_BY_INVENTORYID, "A-17") gives .../Inventory101/A-17, which
	 * matches code 101; insert builds its return value the same way.
	 */
	public static final Uri CONTENT_BY_INVENTORYID= Uri.parse("content://" + AUTHORITY	+ "/Inventory101");	
	public static final Uri CONTENT_BY_CATEGORYID= Uri.parse("content://" + AUTHORITY	+ "/Inventory102");
	/**
	 * Append the last _id already seen as the segment; query then returns up to 100 rows whose _id
	 * sorts after it as text.
	 */
	public static final Uri CONTENT_BY_INVENTORYID_LIMIT100= Uri.parse("content://" + AUTHORITY	+ "/Inventory103");
	public static final Uri CONTENT_ALL_INVENTORYCOUNT_RECORDS= Uri.parse("content://" + AUTHORITY	+ "/InventoryCount104"); //Returns all inventory count records.
	public static final Uri CONTENT_BY_INVENTORYCOUNT__PRIMARYID= Uri.parse("content://" + AUTHORITY	+ "/InventoryCount105"); //Returns all inventory count records by PRIMARY KEY (_id).
	public static final Uri CONTENT_BY_INVENTORYCOUNT_INVENTORYID= Uri.parse("content://" + AUTHORITY	+ "/InventoryCount106"); //Returns all inventory count records by inventory item.
	public static final Uri CONTENT_BY_INVENTORYCOUNT_HEADERID= Uri.parse("content://" + AUTHORITY	+ "/InventoryCount107"); //Returns all inventory count records by COUNTHEADER PRIMARY KEY.
	public static final Uri CONTENT_ALL_INVENTORYCOUNTHEADER_RECORDS= Uri.parse("content://" + AUTHORITY	+ "/InventoryCountHeader108");	//Returns all inventory count header records.
	public static final Uri CONTENT_BY_INVENTORYCOUNTHEADER_HEADERID= Uri.parse("content://" + AUTHORITY + "/InventoryCountHeader109");	//Returns all inventory count header records by PRIMARY KEY (_id).
	public static final Uri CONTENT_BY_INVENTORYCOUNTHEADER_FLAG = Uri.parse("content://" + AUTHORITY + "/InventoryCountHeader110");	//Returns all inventory count header records by flag.	
	public static final Uri CONTENT_BY_INVENTORYCOUNTHEADER_EMPLOYEEID = Uri.parse("content://" + AUTHORITY + "/InventoryCountHeader111");	//Returns all inventory count header records by Employee ID.
	public static final Uri CONTENT_ALL_MAINCATEGORY_RECORDS= Uri.parse("content://" + AUTHORITY + "/MainCategory112");	//Returns all main category records.
	public static final Uri CONTENT_BY_MAINCATEGORY_NUMBER = Uri.parse("content://" + AUTHORITY + "/MainCategory113");	//Returns a specific main category record by _id.
	public static final Uri CONTENT_ALL_SUBCATEGORY_RECORDS= Uri.parse("content://" + AUTHORITY + "/SubCategory114");	//Returns all sub category records.
	public static final Uri CONTENT_BY_SUBCATEGORY_CATNUMBER = Uri.parse("content://" + AUTHORITY + "/SubCategory115");	//Returns a specific sub category record by _id.
	public static final Uri CONTENT_ALL_BARCODE_RECORDS= Uri.parse("content://" + AUTHORITY + "/BarCode116");	//Returns all barcode records.
	public static final Uri CONTENT_BY_BARCODE_INVENTORY_ID = Uri.parse("content://" + AUTHORITY + "/BarCode118");	//Returns a specific barcode record by inventory id.
	public static final Uri CONTENT_BY_BARCODE_ID = Uri.parse("content://" + AUTHORITY + "/BarCode117");	//Returns a specific barcode record by _id.
	public static final Uri CONTENT_ALL_COST_RECORDS = Uri.parse("content://" + AUTHORITY + "/Cost119");	//Returns all cost records.
	public static final Uri CONTENT_BY_COST_INVENTORY_ID = Uri.parse("content://" + AUTHORITY + "/Cost120");	//Returns a specific cost record by inventory id.
	public static final Uri CONTENT_ALL_INVENTORYPRICE_RECORDS = Uri.parse("content://" + AUTHORITY + "/InventoryPrice121");	//Returns all InventoryPrice records.
	public static final Uri CONTENT_INVENTORYPRICE_BY_INVENTORYPRICE_ID = Uri.parse("content://" + AUTHORITY + "/InventoryPrice122");	//Returns a specific InventoryPrice record by _id.
	/**
	 * Query-only URI: append the encoded search request as one segment. The write methods reject
	 * it.
	 */
	public static final Uri CONTENT_BY_INVENTORYSEARCH = Uri.parse("content://" + AUTHORITY	+ "/Inventory125");
	public static final Uri CONTENT_INVENTORYPRICE_BY_PRICELEVEL_AND_INVENTORY_ID = Uri.parse("content://" + AUTHORITY + "/InventoryPrice123"); //Returns a specific InventoryPrice record by price level and inventory Id.
	public static final Uri CONTENT_INVENTORY_BY_BARCODE = Uri.parse("content://" + AUTHORITY + "/Inventory126");	//Returns inventory records for a specific barcode.
	public static final Uri CONTENT_INVENTORYPRICE_BY_INVENTORY_ID= Uri.parse("content://" + AUTHORITY	+ "/InventoryPrice124");	//InventoryPrice records:  	Returns all InventoryPrice records for only a specific inventory ID.
	
	// *****************************************************************************
	// Field Names used for selective queries
	// *****************************************************************************
	
	public static final String FIELD_INVENTORYID = "_id";
	public static final String FIELD_PARTNUMBER = "PartNumber";
	public static final String FIELD_DESCRIPTION = "Description";
	public static final String FIELD_QUANTITY = "Quantity";
	public static final String FIELD_LISTPRICE = "ListPrice";
	public static final String FIELD_CATEGORYID = "CategoryId";
	public static final String FIELD_MISCITEMFLAG = "MiscItemFlag";
	public static final String FIELD_TAXFLAGS = "TaxFlags";
	/**
	 * Projection for inventory reads; returned cursors list their columns in this order. It can
	 * name constants declared further down because they are compile-time String constants that
	 * javac inlines, so no element is null. The first entry is the literal "Inventory._id".
	 */
	public static final String[] ALL_FIELDS = { 
		InventoryProvider.TABLE_INVENTORY+"."+FIELD_INVENTORYID,	//This is ambiguous, so explicitly define table  
		InventoryProvider.FIELD_PARTNUMBER,
		InventoryProvider.FIELD_DESCRIPTION,
		InventoryProvider.FIELD_QUANTITY,
		InventoryProvider.FIELD_LISTPRICE,
		InventoryProvider.FIELD_CATEGORYID, 
		InventoryProvider.FIELD_MISCITEMFLAG,
		InventoryProvider.FIELD_TAXFLAGS,
		InventoryProvider.FIELD_WAIVERREQUIRED,
		InventoryProvider.FIELD_COMMENTREQUIRED,
		InventoryProvider.FIELD_COUNTABLE,
		InventoryProvider.FIELD_WARNINGCOMMENT,
		InventoryProvider.FIELD_INVOICE_PRINTED_COMMENT,
		InventoryProvider.FIELD_SALE_START,
		InventoryProvider.FIELD_SALE_END,
	};
	/**
	 * These are declared after ALL_FIELDS but are already folded into it as constants. bulkInsert
	 * binds these seven, in this order, as positions 9 to 15 of the inventory insert.
	 */
	public static final String FIELD_WAIVERREQUIRED = "WaiverRequired";
	public static final String FIELD_COMMENTREQUIRED = "CommentRequired";
	public static final String FIELD_COUNTABLE = "Countable";
	public static final String FIELD_WARNINGCOMMENT = "WarningComment";
	public static final String FIELD_INVOICE_PRINTED_COMMENT = "InvoicePrintedComment";
	public static final String FIELD_SALE_START = "SaleStartDate";
	public static final String FIELD_SALE_END = "SaleEndDate";
	
	/**
	 * Projection for InventoryCount rows. CountHeaderId holds a header key that code 107 filters
	 * on, and InventoryId is filtered by code 106.
	 */
	public static final String[] ALL_INVENTORYCOUNT_FIELDS = { 
		InventoryProvider.FIELD_INVENTORYCOUNT_ID, 
		InventoryProvider.FIELD_INVENTORYCOUNT_HEADERID,
		InventoryProvider.FIELD_INVENTORYCOUNT_INVENTORYID,
		InventoryProvider.FIELD_INVENTORYCOUNT_AMOUNT,
	};
	/**
	 * Every key column in this class has the name _id. That lets insert build each returned item
	 * URI from values.getAsString(FIELD_INVENTORYID), whatever table was written.
	 */
	public static final String FIELD_INVENTORYCOUNT_ID = "_id";
	public static final String FIELD_INVENTORYCOUNT_HEADERID = "CountHeaderId";
	public static final String FIELD_INVENTORYCOUNT_INVENTORYID = "InventoryId";
	public static final String FIELD_INVENTORYCOUNT_AMOUNT = "InventoryAmount";
	
	/**
	 * Projection for InventoryCountHeader; codes 109, 110 and 111 filter it by _id,
	 * InventoryCountFlag and EmployeeId respectively.
	 */
	public static final String[] ALL_INVENTORYCOUNTHEADER_FIELDS = {
		InventoryProvider.FIELD_INVENTORYCOUNTHEADER_ID,
		InventoryProvider.FIELD_INVENTORYCOUNTHEADER_EMPLOYEEID,
		InventoryProvider.FIELD_INVENTORYCOUNTHEADER_FLAG,
		InventoryProvider.FIELD_INVENTORYCOUNTHEADER_DATETIME,
	};
	public static final String FIELD_INVENTORYCOUNTHEADER_ID = "_id";
	public static final String FIELD_INVENTORYCOUNTHEADER_EMPLOYEEID = "EmployeeId";
	public static final String FIELD_INVENTORYCOUNTHEADER_FLAG = "InventoryCountFlag";
	public static final String FIELD_INVENTORYCOUNTHEADER_DATETIME = "DateandTime";
	
	/**
	 * Projection for MainCategory. All five columns are TEXT in CREATE_MAINCATEGORY, so SQL
	 * comparisons on CategoryStart or CategoryEnd are textual unless a caller casts them.
	 */
	public static final String[] ALL_MAINCATEGORY_FIELDS = {
		InventoryProvider.FIELD_MAINCATEGORY_ID,
		InventoryProvider.FIELD_MAINCATEGORY_NAME,
		InventoryProvider.FIELD_MAINCATEGORY_CATSTART,
		InventoryProvider.FIELD_MAINCATEGORY_CATEND,
		InventoryProvider.FIELD_MAINCATEGORY_S5_ID,
	};
	public static final String FIELD_MAINCATEGORY_ID = "_id";
	public static final String FIELD_MAINCATEGORY_NAME = "MainName";
	public static final String FIELD_MAINCATEGORY_CATSTART = "CategoryStart";
	public static final String FIELD_MAINCATEGORY_CATEND = "CategoryEnd";
	public static final String FIELD_MAINCATEGORY_S5_ID = "S5_MainCatId";
	
	/**
	 * Projection for SubCategory; codes 114 and 115 read the table whole or by _id.
	 */
	public static final String[] ALL_SUBCATEGORY_FIELDS = {
		InventoryProvider.FIELD_SUBCATEGORY_ID,
		InventoryProvider.FIELD_SUBCATEGORY_CATNAME,
		InventoryProvider.FIELD_SUBCATEGORY_CATTYPE,
		InventoryProvider.FIELD_SUBCATEGORY_S5_ID,
	};
	public static final String FIELD_SUBCATEGORY_ID = "_id";
	public static final String FIELD_SUBCATEGORY_CATNAME = "CategoryName";
	public static final String FIELD_SUBCATEGORY_CATTYPE = "CategoryType";
	public static final String FIELD_SUBCATEGORY_S5_ID = "S5_SubCatId";
	
	/**
	 * Projection for BarCode. Code 118 filters rows through their InventoryId column, while code
	 * 117 filters on the barcode row's own _id.
	 */
	public static final String[] ALL_BARCODE_FIELDS = {
		InventoryProvider.FIELD_BARCODE_ID,
		InventoryProvider.FIELD_BARCODE_CHARACTERS,
		InventoryProvider.FIELD_BARCODE_ISBARCODE,
		InventoryProvider.FIELD_BARCODE_INVENTORY_ID,
	};
	public static final String FIELD_BARCODE_ID = "_id";
	public static final String FIELD_BARCODE_CHARACTERS = "BarcodeCharacters";
	public static final String FIELD_BARCODE_ISBARCODE = "isBarCode";
	public static final String FIELD_BARCODE_INVENTORY_ID = "InventoryId";
	
	/**
	 * Projection for Cost. Its key column is _id like every other table, which code 120 and
	 * bulkInsert refer to under the name FIELD_COST_INVENTORY_ID.
	 */
	public static final String[] ALL_COST_FIELDS = {
		InventoryProvider.FIELD_COST_INVENTORY_ID, 
		InventoryProvider.FIELD_COST_STANDARD_WHOLESALE,
		InventoryProvider.FIELD_COST_STANDED_LANDED,
		InventoryProvider.FIELD_COST_NEXT_WHOLESALE,
		InventoryProvider.FIELD_COST_NEXT_LANDED,
		InventoryProvider.FIELD_COST_AVG_WHOLESALE,
		InventoryProvider.FIELD_COST_AVG_LANDED,
	};
	public static final String FIELD_COST_INVENTORY_ID = "_id";
	public static final String FIELD_COST_STANDARD_WHOLESALE = "StandardWholeSale";
	public static final String FIELD_COST_STANDED_LANDED = "StandardLanded";
	public static final String FIELD_COST_NEXT_WHOLESALE = "NextWholeSale";
	public static final String FIELD_COST_NEXT_LANDED = "NextLanded";
	public static final String FIELD_COST_AVG_WHOLESALE = "AvgWholeSale";
	public static final String FIELD_COST_AVG_LANDED = "AvgLanded"; 
	
	/**
	 * Columns come back as InventoryPrice._id followed by the eight other columns of
	 * CREATE_INVENTORYPRICE, in declaration order.
	 */
	public static final String[] ALL_INVENTORYPRICE_FIELDS = { 
		InventoryProvider.TABLE_INVENTORYPRICE+"."+InventoryProvider.FIELD_INVENTORYPRICE_ID, //This is ambiguous, so explicitly define table
		InventoryProvider.FIELD_INVENTORYPRICE_INVENTORY_ID,
		InventoryProvider.FIELD_INVENTORYPRICE_PRICE_LEVEL,
		InventoryProvider.FIELD_INVENTORYPRICE_REG_PRICE_SCHED,
		InventoryProvider.FIELD_INVENTORYPRICE_SALE_PRICE_SCHED,
		InventoryProvider.FIELD_INVENTORYPRICE_SALE_PRICE,
		InventoryProvider.FIELD_INVENTORYPRICE_REG_PRICE,
		InventoryProvider.FIELD_INVENTORYPRICE_PRICE_QUANTITY,
		InventoryProvider.FIELD_INVENTORYPRICE_DEPARTMENT
	};
	public static final String FIELD_INVENTORYPRICE_ID = "_id";
	public static final String FIELD_INVENTORYPRICE_INVENTORY_ID = "InventoryId";
	public static final String FIELD_INVENTORYPRICE_PRICE_LEVEL = "PriceLevel";
	public static final String FIELD_INVENTORYPRICE_REG_PRICE_SCHED = "RegPriceSchedule";
	public static final String FIELD_INVENTORYPRICE_SALE_PRICE_SCHED = "SalesPriceSchedule";
	public static final String FIELD_INVENTORYPRICE_SALE_PRICE = "SalePrice";
	public static final String FIELD_INVENTORYPRICE_REG_PRICE = "RegularPrice";
	public static final String FIELD_INVENTORYPRICE_PRICE_QUANTITY = "PriceQuantity";
	public static final String FIELD_INVENTORYPRICE_DEPARTMENT = "Department";
	
	// *****************************************************************************
	// Table names and create statements
	// *****************************************************************************
	//****************************************************************************
	//Main inventory table
	public static final String TABLE_INVENTORY = "Inventory";
	/**
	 * This class only holds this DDL string and never executes it. SQLite gives TEXT columns text
	 * affinity, INTEGER columns integer affinity, and LONG, which contains none of the affinity
	 * keywords, numeric affinity. Because _id is TEXT, key comparisons such as the > of code 103
	 * are textual, so '10' sorts before '9'.
	 */
	public static final String CREATE_INVENTORY = "CREATE TABLE " + TABLE_INVENTORY + " (" 
			+ FIELD_INVENTORYID + " TEXT PRIMARY KEY, "
			+ FIELD_PARTNUMBER + " TEXT, "
			+ FIELD_DESCRIPTION + " TEXT, "
			+ FIELD_QUANTITY + " LONG, "
			+ FIELD_LISTPRICE + " INTEGER, "
			+ FIELD_CATEGORYID + " INTEGER, "
			+ FIELD_MISCITEMFLAG + " TEXT, "
			+ FIELD_TAXFLAGS + " INTEGER"
			+ ");";
	//****************************************************************************
	//Inventory Count table
	public static final String TABLE_INVENTORYCOUNT = "InventoryCount";
	/**
	 * Key and both link columns are TEXT, which matches the quoted literals that sqlEscapeString
	 * produces for the filters on them in query, update and delete.
	 */
	public static final String CREATE_INVENTORYCOUNT = "CREATE TABLE " + TABLE_INVENTORYCOUNT + " (" 
			+ FIELD_INVENTORYCOUNT_ID + " TEXT PRIMARY KEY, "
			+ FIELD_INVENTORYCOUNT_HEADERID + " TEXT, "
			+ FIELD_INVENTORYCOUNT_INVENTORYID + " TEXT, "
			+ FIELD_INVENTORYCOUNT_AMOUNT + " LONG"
			+ ");";
		
	//****************************************************************************
	//Inventory Count Header table
	public static final String TABLE_INVENTORYCOUNTHEADER = "InventoryCountHeader";
	/**
	 * DateandTime is declared LONG and so gets numeric affinity: a whole-number value, or text
	 * that reads as one, is stored as an integer.
	 */
	public static final String CREATE_INVENTORYCOUNTHEADER = "CREATE TABLE " + TABLE_INVENTORYCOUNTHEADER + " (" 
			+ FIELD_INVENTORYCOUNTHEADER_ID + " TEXT PRIMARY KEY, "
			+ FIELD_INVENTORYCOUNTHEADER_EMPLOYEEID + " TEXT, "
			+ FIELD_INVENTORYCOUNTHEADER_FLAG + " TEXT, "
			+ FIELD_INVENTORYCOUNTHEADER_DATETIME + " LONG"
			+ ");";
	
	//****************************************************************************
	//Main category table
	public static final String TABLE_MAINCATEGORY = "MainCategory";
	public static final String CREATE_MAINCATEGORY = "CREATE TABLE " + TABLE_MAINCATEGORY + " (" 
			+ FIELD_MAINCATEGORY_ID + " TEXT PRIMARY KEY, "
			+ FIELD_MAINCATEGORY_NAME + " TEXT, "
			+ FIELD_MAINCATEGORY_CATSTART + " TEXT, "
			+ FIELD_MAINCATEGORY_CATEND + " TEXT, "
			+ FIELD_MAINCATEGORY_S5_ID + " TEXT"
			+ ");";
	
	//****************************************************************************
	//Sub category table
	public static final String TABLE_SUBCATEGORY = "SubCategory";
	public static final String CREATE_SUBCATEGORY = "CREATE TABLE " + TABLE_SUBCATEGORY + " (" 
			+ FIELD_SUBCATEGORY_ID + " TEXT PRIMARY KEY, "
			+ FIELD_SUBCATEGORY_CATNAME + " TEXT, "
			+ FIELD_SUBCATEGORY_CATTYPE + " TEXT, "
			+ FIELD_SUBCATEGORY_S5_ID + " TEXT"
			+ ");";
	
	//****************************************************************************
	//Bar code table
	public static final String TABLE_BARCODE = "BarCode";
	/**
	 * The four columns line up, in order, with the four ? slots of the barcode bulk insert.
	 */
	public static final String CREATE_BARCODE = "CREATE TABLE " + TABLE_BARCODE + " ("
			+ FIELD_BARCODE_ID + " TEXT PRIMARY KEY, "
			+ FIELD_BARCODE_CHARACTERS + " TEXT, "
			+ FIELD_BARCODE_ISBARCODE + " TEXT, "
			+ FIELD_BARCODE_INVENTORY_ID + " TEXT"
			+ ");";
	
	//****************************************************************************
	//Cost table
	public static final String TABLE_COST = "Cost";
	/**
	 * The seven columns match, in order, both ALL_COST_FIELDS and the seven ? slots of the cost
	 * bulk insert.
	 */
	public static final String CREATE_COST = "CREATE TABLE " + TABLE_COST + " (" 
			+ FIELD_COST_INVENTORY_ID + " TEXT PRIMARY KEY, "
			+ FIELD_COST_STANDARD_WHOLESALE + " LONG, "
			+ FIELD_COST_STANDED_LANDED + " LONG, "
			+ FIELD_COST_NEXT_WHOLESALE + " LONG, "
			+ FIELD_COST_NEXT_LANDED + " LONG, "
			+ FIELD_COST_AVG_WHOLESALE + " LONG, "
			+ FIELD_COST_AVG_LANDED + " LONG"
			+ ");";
	
	//****************************************************************************
	//Inventory Price table
	// Prices of an inventory item, per price level
	public static final String TABLE_INVENTORYPRICE = "InventoryPrice";
	/**
	 * PriceLevel is TEXT, so a filter on it compares against a quoted string; the three amount
	 * columns are LONG and Department is INTEGER.
	 */
	public static final String CREATE_INVENTORYPRICE = "CREATE TABLE " + TABLE_INVENTORYPRICE + " (" 
			+ FIELD_INVENTORYPRICE_ID + " TEXT PRIMARY KEY, "
			+ FIELD_INVENTORYPRICE_INVENTORY_ID + " TEXT, "
			+ FIELD_INVENTORYPRICE_PRICE_LEVEL + " TEXT, "
			+ FIELD_INVENTORYPRICE_REG_PRICE_SCHED + " TEXT, "
			+ FIELD_INVENTORYPRICE_SALE_PRICE_SCHED + " TEXT, "
			+ FIELD_INVENTORYPRICE_SALE_PRICE + " LONG, "
			+ FIELD_INVENTORYPRICE_REG_PRICE + " LONG, "
			+ FIELD_INVENTORYPRICE_PRICE_QUANTITY + " LONG, "
			+ FIELD_INVENTORYPRICE_DEPARTMENT + " INTEGER"
			+ ");";

	/**
	 * Runs on the main thread when the provider starts, before any other method here. It stores
	 * the application object and opens no database; opening waits for the getReadableDatabase or
	 * getWritableDatabase call inside each method. The cast throws ClassCastException unless the
	 * app's Application class is WindwardApplication. Returning true reports that the provider
	 * loaded.
	 */
	@Override
	public boolean onCreate() {
		// The application object holds the database helper.
		_dbDriver = (WindwardApplication) getContext().getApplicationContext();

		return true;
	}

	
	// *****************************************************************************
	// Implements the query method
	// *****************************************************************************
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Use SQLiteQueryBuilder to formulate the SQL statement
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// Each case sets the table and, for keyed codes, an appendWhere condition.
		// SQLiteQueryBuilder.query joins that condition to the caller's selection with AND, and
		// selectionArgs bind only the ? marks in the caller's part. So .../Inventory101/A-17 with
		// selection "Quantity > ?" and args {"0"} reads rows where _id = 'A-17' AND Quantity > 0.
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		case QUERY_ALL_RECORDS:	//Inventory records:  	Returns all inventory records.
			queryBuilder.setTables(TABLE_INVENTORY);
			break;
		case QUERY_BY_INVENTORYID:	//Inventory records:  	Returns all inventory records by PRIMARY KEY (_id).
			queryBuilder.setTables(TABLE_INVENTORY);
			// sqlEscapeString wraps the segment in single quotes and doubles any quote inside it,
			// so A'7 becomes 'A''7' and is compared as one text literal against the TEXT key.
			queryBuilder.appendWhere(FIELD_INVENTORYID + " = "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			break;			
		case QUERY_BY_CATEGORYID:	//Inventory records:  	Returns all inventory records by category.
			queryBuilder.setTables(TABLE_INVENTORY);
			// Appended without quotes because the # pattern let only digits through:
			// .../Inventory102/42 yields CategoryId = 42, a numeric match against the INTEGER
			// column.
			queryBuilder.appendWhere(FIELD_CATEGORYID + " = "
					+ uri.getLastPathSegment() );
			break;
		case QUERY_BY_INVENTORYID_LIMIT100: //Inventory records:  	Returns a maximum of 100 records after the given _id
			queryBuilder.setTables(TABLE_INVENTORY);
			// The > on a TEXT key compares as text, not as numbers. Passing 'A-17' returns ids
			// that sort after it, so passing the last _id of one page fetches the next page.
			queryBuilder.appendWhere(FIELD_INVENTORYID + " > "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			// The limit rides on the sort text because the builder writes sortOrder right after
			// ORDER BY: a sortOrder of "_id" becomes ORDER BY _id LIMIT 100. The sort needs to be
			// on _id for the > bound to walk the rows in order.
			sortOrder += " LIMIT 100";
			break;			
		// The count, header, category, barcode, cost and price cases below repeat two shapes: a
		// whole table, or one table filtered by the quoted last segment against the named column.
		case QUERY_ALL_INVENTORYCOUNT_RECORDS:	//Count records:  	Returns all inventory count records.
			queryBuilder.setTables(TABLE_INVENTORYCOUNT);
			break;
		case QUERY_BY_INVENTORYCOUNT_ID:	//Count records:  	Returns all inventory count records by PRIMARY KEY (_id).
			queryBuilder.setTables(TABLE_INVENTORYCOUNT);
			queryBuilder.appendWhere(FIELD_INVENTORYCOUNT_ID + " = "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			break;			
		case QUERY_BY_INVENTORYCOUNT_INVENTORYID: //Count records:  	Returns all inventory count records by inventory item
			queryBuilder.setTables(TABLE_INVENTORYCOUNT);
			queryBuilder.appendWhere(FIELD_INVENTORYCOUNT_INVENTORYID + " = "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			break;		
		// Reads every count line that carries the given CountHeaderId, which is how one count's
		// lines are gathered from InventoryCount.
		case QUERY_BY_INVENTORYCOUNT_HEADERID: //Count records: 	Returns all inventory count records by INVENTORY COUNT HEADER PRIMARY KEY (_id).
			queryBuilder.setTables(TABLE_INVENTORYCOUNT);
			queryBuilder.appendWhere(FIELD_INVENTORYCOUNT_HEADERID + " = "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			break;	
		case QUERY_ALL_INVENTORYCOUNTHEADER_RECORDS:	//count header records:  	Returns all inventory count header records.
			queryBuilder.setTables(TABLE_INVENTORYCOUNTHEADER);
			break;
		case QUERY_BY_INVENTORYCOUNTHEADER_HEADERID:	//count header records:  	Returns all inventory count header records by PRIMARY KEY (_id).
			queryBuilder.setTables(TABLE_INVENTORYCOUNTHEADER);
			queryBuilder.appendWhere(FIELD_INVENTORYCOUNTHEADER_ID + " = "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			break;	
		case QUERY_BY_INVENTORYCOUNTHEADER_FLAG:	//count header records:  	Returns all inventory count header records by flag.
			queryBuilder.setTables(TABLE_INVENTORYCOUNTHEADER);
			queryBuilder.appendWhere(FIELD_INVENTORYCOUNTHEADER_FLAG + " = "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			break;		
		case QUERY_BY_INVENTORYCOUNTHEADER_EMPLOYEEID:	//count header records:  	Returns all inventory count header records by employee id.
			queryBuilder.setTables(TABLE_INVENTORYCOUNTHEADER);
			queryBuilder.appendWhere(FIELD_INVENTORYCOUNTHEADER_EMPLOYEEID + " = "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			break;
		case QUERY_ALL_MAINCATEGORY_RECORDS:	//MainCategory records:  	Returns all main category records.
			queryBuilder.setTables(TABLE_MAINCATEGORY);
			break;
		case QUERY_BY_MAINCATEGORY_ID:
			queryBuilder.setTables(TABLE_MAINCATEGORY);
			queryBuilder.appendWhere(FIELD_MAINCATEGORY_ID + " = "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			break;
		case QUERY_ALL_SUBCATEGORY_RECORDS:	//SubCategory records:  	Returns all sub category records.
			queryBuilder.setTables(TABLE_SUBCATEGORY);
			break;
		case QUERY_BY_SUBCATEGORY_ID:
			queryBuilder.setTables(TABLE_SUBCATEGORY);
			queryBuilder.appendWhere(FIELD_SUBCATEGORY_ID + " = "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			break;			
		case QUERY_ALL_BARCODE_RECORDS:	//barcode records:  	Returns all  barcode records.
			queryBuilder.setTables(TABLE_BARCODE);
			break;
		case QUERY_BY_BARCODE_ID:	//barcode records:  	Returns a query by bar code id.
			queryBuilder.setTables(TABLE_BARCODE);
			queryBuilder.appendWhere(FIELD_BARCODE_ID + " = "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			break;	
		case QUERY_BY_BARCODE_INVENTORY_ID:	//barcode records:  	Returns a query by inventory id.
			queryBuilder.setTables(TABLE_BARCODE);
			queryBuilder.appendWhere(FIELD_BARCODE_INVENTORY_ID + " = "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			break;		
		case QUERY_ALL_COST_RECORDS:	//cost records:  	Returns all cost records.
			queryBuilder.setTables(TABLE_COST);
			break;				
		case QUERY_BY_COST_INVENTORY_ID:	//cost records:  	Returns a query by inventory id.
			queryBuilder.setTables(TABLE_COST);
			queryBuilder.appendWhere(FIELD_COST_INVENTORY_ID + " = "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			break;
		case QUERY_ALL_INVENTORYPRICE_RECORDS:	//InventoryPrice records:  	Returns all InventoryPrice records.
			queryBuilder.setTables(TABLE_INVENTORYPRICE);
			break;				
		case QUERY_INVENTORYPRICE_BY_INVENTORYPRICE_ID:	//InventoryPrice records:  	Returns a query by Inventory Price record id.
			queryBuilder.setTables(TABLE_INVENTORYPRICE);
			queryBuilder.appendWhere(FIELD_INVENTORYPRICE_ID + " = "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			break;
		case QUERY_INVENTORYPRICE_BY_INVENTORY_ID:	//InventoryPrice records:  	Returns a query by inventory id.
			queryBuilder.setTables(TABLE_INVENTORYPRICE);
			queryBuilder.appendWhere(FIELD_INVENTORYPRICE_INVENTORY_ID + " = "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			break;			
		case QUERY_BY_INVENTORYSEARCH: //Inventory records:  	Returns at most 20 records matching the JSON search query.
		{
			// The query object receives the decoded last segment through importJSON. Its table
			// list then becomes FROM and its condition goes to appendWhere, so the caller's
			// selection is still ANDed on. Both strings are logged at debug level before use.
			InventoryQuery IQ = new InventoryQuery();
			IQ.importJSON(uri.getLastPathSegment()); 
			Log.d("SQL", "SQLTABLES:"+IQ.getSQLTableNames()); 
			queryBuilder.setTables(IQ.getSQLTableNames());
			Log.d("SQL", "SQLCONDITION:"+IQ.getSQLConditionalStatement()); 
			queryBuilder.appendWhere(IQ.getSQLConditionalStatement());
			// Appended after whatever sortOrder holds, which caps the search at 20 rows: a
			// sortOrder of "Description" becomes ORDER BY Description LIMIT 20.
			sortOrder = sortOrder + " LIMIT 20";
			break;
		}
		case QUERY_INVENTORYPRICE_BY_PRICELEVEL_AND_INVENTORY_ID:
		{
			// Follows the same flow as the search case but adds no row cap. Code 123 reaches only
			// this method, because the write methods throw for it.
			CostByPriceLevelQuery CPLQ = new CostByPriceLevelQuery();
			CPLQ.importJSON(uri.getLastPathSegment()); 
			Log.d("SQL", "SQLTABLES:"+CPLQ.getSQLTableNames()); 
			queryBuilder.setTables(CPLQ.getSQLTableNames());
			Log.d("SQL", "SQLCONDITION:"+CPLQ.getSQLConditionalStatement()); 
			queryBuilder.appendWhere(CPLQ.getSQLConditionalStatement());
			break;
		}
		case QUERY_INVENTORY_BY_BARCODE:
		{
			// Follows the same pattern for a barcode lookup: the object fed the segment supplies
			// the tables and the condition. No limit is added, so every matching row is returned.
			InventoryByBarCodeQuery IBBCQ = new InventoryByBarCodeQuery();
			IBBCQ.importJSON(uri.getLastPathSegment()); 
			Log.d("SQL", "SQLTABLES:"+IBBCQ.getSQLTableNames()); 
			queryBuilder.setTables(IBBCQ.getSQLTableNames());
			Log.d("SQL", "SQLCONDITION:"+IBBCQ.getSQLConditionalStatement()); 
			queryBuilder.appendWhere(IBBCQ.getSQLConditionalStatement());
			break;
		}
		// Every code without a case, NO_MATCH included, is logged and rejected with
		// IllegalArgumentException before any database handle is opened.
		default:
			Log.d(DEBUG_TAG + ".query", "Unknown URI: " + uri);
			throw new IllegalArgumentException("Unknown URI");
		}

		// The readable handle is fetched per call from the application object. groupBy and having
		// are passed as null, and no limit argument is given, so sortOrder is the only place a
		// LIMIT is attached.
		SQLiteDatabase sqlDB = _dbDriver.getReadableDatabase();
		Cursor cursor = queryBuilder.query(sqlDB, projection, selection, selectionArgs,
				null, null, sortOrder);
		// Registering the request URI lets the returned cursor hear later notifyChange calls for
		// it, which the write methods issue, so a loader or adapter holding it can requery.
		cursor.setNotificationUri(getContext().getContentResolver(),uri);
		// getCount makes SQLite run the statement and count every row before the cursor is
		// returned, so this log line costs a full pass over the result.
		Log.d(DEBUG_TAG + ".query", "Total rows returned from query: "
				+ cursor.getCount());

		return cursor;
	}

	@Override
	public String getType(Uri uri) {

		// Maps a URI to the dir or item MIME type by its code. Codes with no case, such as 123,
		// 125, 126 and NO_MATCH, leave queryType null, so this method returns null rather than
		// throwing as the others do.
		int uriType = sURIMatcher.match(uri);
		String queryType = null;

		switch (uriType) {
		// Dir type is returned for codes that can yield several rows: whole tables and filters on
		// non-key columns.
		case QUERY_ALL_RECORDS:	//Inventory records:  	Returns all inventory records.
			queryType = InventoryProvider.CONTENT_TYPE;
			break;
		// Item type is returned for the _id-keyed codes 101, 105, 109, 113, 115, 117, 120 and 122,
		// each of which yields at most one row because _id is the primary key. Code 124 also
		// returns the item type.
		case QUERY_BY_INVENTORYID:	//Inventory records:  	Returns all inventory records by PRIMARY KEY (_id).
			queryType = InventoryProvider.CONTENT_ITEM_TYPE;
			break;
		case QUERY_BY_CATEGORYID:	//Inventory records:  	Returns all inventory records by category.
			queryType = InventoryProvider.CONTENT_TYPE;
			break;	
		case QUERY_BY_INVENTORYID_LIMIT100: //Inventory records:  	Returns a maximum of 100 records after the given _id
			queryType = InventoryProvider.CONTENT_TYPE;
			break;
		case QUERY_ALL_INVENTORYCOUNT_RECORDS:	// Count records:	Returns all Inventory count records.
			queryType = InventoryProvider.CONTENT_TYPE;
			break;
		case QUERY_BY_INVENTORYCOUNT_ID:	//Count records:	Returns all inventory count records by PRIMARY KEY (_id).
			queryType = InventoryProvider.CONTENT_ITEM_TYPE;
			break;		
		case QUERY_BY_INVENTORYCOUNT_INVENTORYID: //Count records:  	Returns all inventory count records by inventory item
			queryType = InventoryProvider.CONTENT_TYPE;
			break;	
		case QUERY_BY_INVENTORYCOUNT_HEADERID:	//Count records:	Returns all inventory count records by INVENTORY COUNT HEADER PRIMARY KEY (_id).
			queryType = InventoryProvider.CONTENT_TYPE;
			break;	
		case QUERY_ALL_INVENTORYCOUNTHEADER_RECORDS:	//count header records:  	Returns all inventory count header records.
			queryType = InventoryProvider.CONTENT_TYPE;
			break;
		case QUERY_BY_INVENTORYCOUNTHEADER_HEADERID:	//count header records:  	Returns all inventory count header records by PRIMARY KEY (_id).
			queryType = InventoryProvider.CONTENT_ITEM_TYPE;
			break;	
		case QUERY_BY_INVENTORYCOUNTHEADER_FLAG:	//count header records:  	Returns all inventory count header records by flag.
			queryType = InventoryProvider.CONTENT_TYPE;
			break;			
		case QUERY_BY_INVENTORYCOUNTHEADER_EMPLOYEEID:	//count header records:  	Returns all inventory count header records by employee id.
			queryType = InventoryProvider.CONTENT_TYPE;
			break;		
		case QUERY_ALL_MAINCATEGORY_RECORDS:	//MainCategory records:  	Returns all main category records.
			queryType = InventoryProvider.CONTENT_TYPE;
			break;		
		case QUERY_BY_MAINCATEGORY_ID:	//MainCategory records:  	Returns a specific main category record by _id.
			queryType = InventoryProvider.CONTENT_ITEM_TYPE;
			break;
		case QUERY_ALL_SUBCATEGORY_RECORDS:	//SubCategory records:  	Returns all sub category records.
			queryType = InventoryProvider.CONTENT_TYPE;
			break;		
		case QUERY_BY_SUBCATEGORY_ID:	//SubCategory records:  	Returns a specific sub category record by _id.
			queryType = InventoryProvider.CONTENT_ITEM_TYPE;
			break;		
		case QUERY_ALL_BARCODE_RECORDS:
			queryType = InventoryProvider.CONTENT_TYPE;
			break;			
		case QUERY_BY_BARCODE_ID:
			queryType = InventoryProvider.CONTENT_ITEM_TYPE;
			break;		
		case QUERY_BY_BARCODE_INVENTORY_ID:
			queryType = InventoryProvider.CONTENT_TYPE;
			break;	
		case QUERY_ALL_COST_RECORDS:	//Cost records:  	Returns all cost records.
			queryType = InventoryProvider.CONTENT_TYPE;
			break;
		case QUERY_BY_COST_INVENTORY_ID:	//Cost records:  	Returns a specific cost record by _id.
			queryType = InventoryProvider.CONTENT_ITEM_TYPE;
			break;	
		case QUERY_ALL_INVENTORYPRICE_RECORDS:	//InventoryPrice records:  	Returns all InventoryPrice records.
			queryType = InventoryProvider.CONTENT_TYPE;
			break;	
		case QUERY_INVENTORYPRICE_BY_INVENTORYPRICE_ID:	//InventoryPrice records:  	Returns a specific InventoryPrice record by _id.
			queryType = InventoryProvider.CONTENT_ITEM_TYPE;
			break;	
		case QUERY_INVENTORYPRICE_BY_INVENTORY_ID:	//InventoryPrice records:  	Returns the InventoryPrice records of a specific inventory ID.
			queryType = InventoryProvider.CONTENT_ITEM_TYPE;
			break;		
	}

		return queryType;

	}

	  // Define a helper method that handles binding strings that might be null.
	  //
	  private void insertString(SQLiteStatement statement,
	                            int position,
	                            String value) {
	    // SQLiteStatement.bindString throws IllegalArgumentException for a null value, so nullable
	    // text columns pass through here and bind SQL NULL instead. Bindings stay on a statement
	    // until they are replaced, so bindNull also clears the previous row's value at this
	    // position.
	    if (value != null) {
	      statement.bindString(position, value);
	    } else {
	      statement.bindNull(position);
	    }
	  }
	  
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {

		// Writes many rows through one compiled INSERT, reused for each row inside one
		// transaction, which avoids a separate commit per row. Only codes 121, 100, 119 and 116
		// are accepted. The result is values.length after a commit and 0 otherwise.
		int uriType = sURIMatcher.match(uri);
		int rowsAdded = 0;
		SQLiteStatement insertStatement = null;

		// Open a read / write database to support the transaction.
		SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
		// An empty array skips the switch, so even an unknown URI returns 0 without an exception,
		// and no notification is sent.
		if(values.length>0)	//Make sure we have some information to process
		{
			switch (uriType) {
				case QUERY_ALL_INVENTORYPRICE_RECORDS:
				{
					// Begun before compiling, so the statement and every row run in one
					// transaction. If any bind or execute throws, endTransaction in finally runs
					// without setTransactionSuccessful, the whole batch rolls back and the
					// exception leaves the method.
					sqlDB.beginTransaction();
					try {
						// Eight named columns against eight ? slots. The loop binds by position in
						// this order, so a column added here needs both a ? and a bind at the
						// matching index.
						insertStatement = sqlDB.compileStatement("insert into "
								+ TABLE_INVENTORYPRICE
								+ "("
								+ InventoryProvider.FIELD_INVENTORYPRICE_ID
								+ "," + InventoryProvider.FIELD_INVENTORYPRICE_INVENTORY_ID
								+ "," + InventoryProvider.FIELD_INVENTORYPRICE_PRICE_LEVEL
								+ ","+ InventoryProvider.FIELD_INVENTORYPRICE_REG_PRICE_SCHED
								+ ","+InventoryProvider.FIELD_INVENTORYPRICE_SALE_PRICE_SCHED
								+ ","+ InventoryProvider.FIELD_INVENTORYPRICE_SALE_PRICE
								+ ","+ InventoryProvider.FIELD_INVENTORYPRICE_REG_PRICE
								+ ","+ InventoryProvider.FIELD_INVENTORYPRICE_DEPARTMENT
								+ ")"
								+ " values (?, ?, ?, ?, ?, ?, ?, ?)");
						for (ContentValues value : values) {
							// The key goes through bindString and the amounts through unboxed
							// getAsLong or getAsInteger, so each ContentValues must carry a
							// non-null _id, SalePrice, RegularPrice and Department. A missing one
							// throws and rolls back the batch. getAsLong also converts numeric
							// strings, so "1250" binds as 1250.
							insertStatement.bindString(1, value.getAsString(FIELD_INVENTORYPRICE_ID));
							insertString(insertStatement,2,value.getAsString(FIELD_INVENTORYPRICE_INVENTORY_ID));
							insertString(insertStatement,3,value.getAsString(FIELD_INVENTORYPRICE_PRICE_LEVEL));
							insertString(insertStatement,4,value.getAsString(FIELD_INVENTORYPRICE_REG_PRICE_SCHED));
							insertString(insertStatement,5,value.getAsString(FIELD_INVENTORYPRICE_SALE_PRICE_SCHED));
							insertStatement.bindLong(6, value.getAsLong(FIELD_INVENTORYPRICE_SALE_PRICE));
							insertStatement.bindLong(7, value.getAsLong(FIELD_INVENTORYPRICE_REG_PRICE));
							// getAsInteger's Integer widens to long for bindLong; a Department of
							// 3 binds as 3L.
							insertStatement.bindLong(8, value.getAsInteger(FIELD_INVENTORYPRICE_DEPARTMENT));
							// Runs the bound INSERT once; the next pass rebinds the same statement
							// without recompiling the SQL.
							insertStatement.execute();
	
						}
						// Set only after every row has executed, so endTransaction commits them
						// all. rowsAdded is assigned afterwards, so a throw leaves it at 0.
						sqlDB.setTransactionSuccessful();
						rowsAdded = values.length;
					} finally {
						sqlDB.endTransaction();
					}
					break;
					
				}	
					
				case QUERY_ALL_RECORDS:
				{
					sqlDB.beginTransaction();
					try {
						// Fifteen named columns against fifteen ? slots, in the same order as
						// ALL_FIELDS, and the loop binds positions 1 to 15 in that order.
						insertStatement = sqlDB.compileStatement("insert into "
								+ TABLE_INVENTORY
								+ "("
								+ InventoryProvider.FIELD_INVENTORYID
								+ "," + InventoryProvider.FIELD_PARTNUMBER
								+ "," + InventoryProvider.FIELD_DESCRIPTION
								+ ","+ InventoryProvider.FIELD_QUANTITY
								+ ","+InventoryProvider.FIELD_LISTPRICE
								+ ","+ InventoryProvider.FIELD_CATEGORYID
								+ ","+ InventoryProvider.FIELD_MISCITEMFLAG
								+ ","+ InventoryProvider.FIELD_TAXFLAGS
								+ ","+ InventoryProvider.FIELD_WAIVERREQUIRED
								+ ","+ InventoryProvider.FIELD_COMMENTREQUIRED
								+ ","+ InventoryProvider.FIELD_COUNTABLE
								+ ","+ InventoryProvider.FIELD_WARNINGCOMMENT
								+ ","+ InventoryProvider.FIELD_INVOICE_PRINTED_COMMENT
								+ ","+ InventoryProvider.FIELD_SALE_START
								+ ","+ InventoryProvider.FIELD_SALE_END
								+ ")"
								+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
						for (ContentValues value : values) {
							// Each row must supply _id, MiscItemFlag, WaiverRequired,
							// CommentRequired and Countable for bindString, and Quantity,
							// ListPrice, CategoryId, TaxFlags, SaleStartDate and SaleEndDate for
							// unboxed getAsLong. Only PartNumber, Description, WarningComment and
							// InvoicePrintedComment may be missing or null.
							insertStatement.bindString(1, value.getAsString(FIELD_INVENTORYID));
							insertString(insertStatement,2,value.getAsString(FIELD_PARTNUMBER));
							insertString(insertStatement,3,value.getAsString(FIELD_DESCRIPTION));
							insertStatement.bindLong(4, value.getAsLong(FIELD_QUANTITY));
							insertStatement.bindLong(5, value.getAsLong(FIELD_LISTPRICE));
							insertStatement.bindLong(6, value.getAsLong(FIELD_CATEGORYID));
							insertStatement.bindString(7, value.getAsString(FIELD_MISCITEMFLAG));
							insertStatement.bindLong(8, value.getAsLong(FIELD_TAXFLAGS));	

							insertStatement.bindString(9, value.getAsString(FIELD_WAIVERREQUIRED));
							insertStatement.bindString(10, value.getAsString(FIELD_COMMENTREQUIRED));
							insertStatement.bindString(11, value.getAsString(FIELD_COUNTABLE));
							insertString(insertStatement,12,value.getAsString(FIELD_WARNINGCOMMENT));
							insertString(insertStatement,13,value.getAsString(FIELD_INVOICE_PRINTED_COMMENT));
							
							// The sale bounds bind as longs, so callers supply them as numbers or
							// as numeric strings that getAsLong can convert.
							insertStatement.bindLong(14, value.getAsLong(FIELD_SALE_START));
							insertStatement.bindLong(15, value.getAsLong(FIELD_SALE_END));
							
							insertStatement.execute();
	
						}
						sqlDB.setTransactionSuccessful();
						rowsAdded = values.length;
					} finally {
						sqlDB.endTransaction();
					}
					break;
				}
				case QUERY_ALL_COST_RECORDS:
				{		
					sqlDB.beginTransaction();
					try {
						// Seven columns, all bound through bindString or bindLong, so each cost
						// row must supply _id and all six amounts; any null throws and rolls back
						// the batch.
						insertStatement = sqlDB.compileStatement("insert into "
								+ TABLE_COST
								+ "("
								+ FIELD_COST_INVENTORY_ID
								+ "," + FIELD_COST_STANDARD_WHOLESALE
								+ "," + FIELD_COST_STANDED_LANDED
								+ ","+ FIELD_COST_NEXT_WHOLESALE
								+ ","+ FIELD_COST_NEXT_LANDED
								+ ","+ FIELD_COST_AVG_WHOLESALE
								+ ","+FIELD_COST_AVG_LANDED
								+ ")" 
								+ " values (?, ?, ?, ?, ?, ?, ?)");
						for (ContentValues value : values) {
							insertStatement.bindString(1, value.getAsString(FIELD_COST_INVENTORY_ID));
							insertStatement.bindLong(2, value.getAsLong(FIELD_COST_STANDARD_WHOLESALE));
							insertStatement.bindLong(3, value.getAsLong(FIELD_COST_STANDED_LANDED));
							insertStatement.bindLong(4, value.getAsLong(FIELD_COST_NEXT_WHOLESALE));
							insertStatement.bindLong(5, value.getAsLong(FIELD_COST_NEXT_LANDED));	
							insertStatement.bindLong(6, value.getAsLong(FIELD_COST_AVG_WHOLESALE));	
							insertStatement.bindLong(7, value.getAsLong(FIELD_COST_AVG_LANDED));	
							insertStatement.execute();
	
						}
						sqlDB.setTransactionSuccessful();
						rowsAdded = values.length;
					} finally {
						sqlDB.endTransaction();
					}
					break;
				}		
				case QUERY_ALL_BARCODE_RECORDS:
				{		
					sqlDB.beginTransaction();
					try {
						insertStatement = sqlDB.compileStatement("insert into "
								+ TABLE_BARCODE
								+ "("
								+ InventoryProvider.FIELD_BARCODE_ID
								+ "," + InventoryProvider.FIELD_BARCODE_CHARACTERS
								+ "," + InventoryProvider.FIELD_BARCODE_ISBARCODE
								+ ","+ InventoryProvider.FIELD_BARCODE_INVENTORY_ID
								//If changing this, fix the fields associated with these parameters!!!
								+ ")"
								+ " values (?, ?, ?, ?)");
						for (ContentValues value : values) {
							// Only _id is required for a barcode row; the other three columns go
							// through insertString and may be absent.
							insertStatement.bindString(1, value.getAsString(FIELD_BARCODE_ID));
							insertString(insertStatement,2,value.getAsString(FIELD_BARCODE_CHARACTERS));
							insertString(insertStatement,3,value.getAsString(FIELD_BARCODE_ISBARCODE));
							insertString(insertStatement,4,value.getAsString(FIELD_BARCODE_INVENTORY_ID));		
							insertStatement.execute();
	
						}
						sqlDB.setTransactionSuccessful();
						rowsAdded = values.length;
					} finally {
						sqlDB.endTransaction();
					}
					break;
				}
				// Reached only with a non-empty array, since an empty one skipped the switch.
				default:
					Log.d(DEBUG_TAG + ".bulkInsert", "Unknown URI: " + uri);
					throw new IllegalArgumentException("Unknown URI");
			}
		}

		// Releases the compiled statement after its transaction has ended; it is still null when
		// the array was empty.
		if (insertStatement != null) {
			insertStatement.close();
		}
		// Observers are told only when rows were committed, so an empty batch triggers no requery.
		if (rowsAdded > 0) {
			// Notify any observers of the change in the data set.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return rowsAdded;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		// insertOrThrow returns the new rowid, which is positive on success even for these
		// TEXT-keyed tables because SQLite keeps an integer rowid beside a TEXT primary key.
		long newID = 0;		//Used to confirm an insertion works.
		int uriType = sURIMatcher.match(uri);
		// Only the eight whole-table codes accept an insert; a URI that names one record or a
		// search is refused before the database is opened. The inner parentheses group the first
		// seven tests, but since every test is joined with AND the grouping does not change the
		// result.
		if (((uriType != QUERY_ALL_RECORDS) && (uriType != QUERY_ALL_INVENTORYCOUNT_RECORDS) && (uriType != QUERY_ALL_INVENTORYCOUNTHEADER_RECORDS) && (uriType != QUERY_ALL_COST_RECORDS) && (uriType != QUERY_ALL_MAINCATEGORY_RECORDS)&& (uriType != QUERY_ALL_SUBCATEGORY_RECORDS)&& (uriType != QUERY_ALL_BARCODE_RECORDS))&& (uriType != QUERY_ALL_INVENTORYPRICE_RECORDS)) 
				{
					Log.d("com.seltedex.data.InventoryProvider.insert", "URI: " + uriType
							+ ", Unable to insert. Invalid URI.");
					throw new IllegalArgumentException(
							"Invalid URI for insert - use QUERY_SELECT_ALL");
					
				}
		
		// Open a read / write database to support the transaction.
		SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
		
		try {
			String childTABLE_ID = null;
			Uri itemUri = null;
			// Each accepted code picks its table and the base item URI used for the return value;
			// QUERY_ALL_BARCODE_RECORDS, for example, maps to BarCode and CONTENT_BY_BARCODE_ID.
			if (uriType == QUERY_ALL_RECORDS) {
					childTABLE_ID = TABLE_INVENTORY;
					itemUri = CONTENT_BY_INVENTORYID;
			}
			else if (uriType == QUERY_ALL_INVENTORYCOUNT_RECORDS) {
				childTABLE_ID = TABLE_INVENTORYCOUNT;
				itemUri = CONTENT_BY_INVENTORYCOUNT__PRIMARYID;
			}
			else if (uriType == QUERY_ALL_INVENTORYCOUNTHEADER_RECORDS) {
				childTABLE_ID = TABLE_INVENTORYCOUNTHEADER;
				itemUri = CONTENT_BY_INVENTORYCOUNTHEADER_HEADERID;
			}
			else if (uriType == QUERY_ALL_MAINCATEGORY_RECORDS) {
				childTABLE_ID = TABLE_MAINCATEGORY;
				itemUri = CONTENT_BY_MAINCATEGORY_NUMBER;
			}
			else if (uriType == QUERY_ALL_SUBCATEGORY_RECORDS) {
				childTABLE_ID = TABLE_SUBCATEGORY;
				itemUri = CONTENT_BY_SUBCATEGORY_CATNUMBER;
			}
			else if (uriType == QUERY_ALL_BARCODE_RECORDS) {
				childTABLE_ID = TABLE_BARCODE;
				itemUri = CONTENT_BY_BARCODE_ID;
			}
			else if (uriType == QUERY_ALL_COST_RECORDS) {
				childTABLE_ID = TABLE_COST;
				itemUri = CONTENT_BY_COST_INVENTORY_ID;
			}
			else if (uriType == QUERY_ALL_INVENTORYPRICE_RECORDS) {
				childTABLE_ID = TABLE_INVENTORYPRICE;
				itemUri = CONTENT_INVENTORYPRICE_BY_INVENTORYPRICE_ID;
			}
	
			// Unlike insert, insertOrThrow reports failure by raising SQLException rather than
			// returning -1. A second row with an existing _id raises SQLiteConstraintException,
			// which is caught below.
			newID = sqlDB.insertOrThrow(childTABLE_ID,
					null, values);
			// On success the returned URI is the item URI plus the _id taken from values.
			// Inserting _id "B7" into BarCode returns .../BarCode117/B7, which query matches as
			// code 117 to read the row back. Observers of the whole-table URI are notified first.
			if (newID > 0) {
				Log.d("com.seltedex.data.InventoryProvider.insert",
						"Row inserted successfully.");
				// notify all listeners of changes and return itemUri:
				Uri insertId = Uri.withAppendedPath(itemUri, values.getAsString(FIELD_INVENTORYID));
				getContext().getContentResolver().notifyChange(uri, null);
				return insertId;
			}
		} catch (SQLiteConstraintException e) {
			// A constraint failure is logged and rethrown as a plain SQLException carrying the
			// same message. Other SQLExceptions from insertOrThrow leave unchanged, since only
			// this subclass is caught.
			Log.d("com.seltedex.data.InventoryProvider.insert",
					"Failed to insert row into, constraint failure: " + e.getMessage());
			throw new SQLException(
					"Failed to insert row into, constraint failure: " + e.getMessage());
		}
		
		// Reached only when insertOrThrow returned a rowid of 0 or less without throwing.
		Log.d("com.seltedex.data.InventoryProvider.insert",
				"Failed to insert row into " + uri);
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		// Whole-table codes delete everything when selection is empty and otherwise apply the
		// caller's selection as given. Keyed codes add the key test in both branches.
		// .../BarCode118/X9 with selection "isBarCode = ?" and args {"1"} deletes rows matching
		// (isBarCode = ?) and InventoryId = 'X9'.
		int uriType = sURIMatcher.match(uri);
		// Open a read / write database to support the transaction.
		SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
		int rowsDeleted = 0;
		String childTABLE_ID = "";
		switch (uriType) {
		case QUERY_ALL_RECORDS:	//Inventory records:  	Delete all inventory records.
			// TextUtils.isEmpty treats null and "" alike, and a null where clause makes
			// SQLiteDatabase.delete remove every row of the table.
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_INVENTORY, null, null);
			} else {
				rowsDeleted = sqlDB.delete(TABLE_INVENTORY, selection,
						selectionArgs);
			}
			break;
		case QUERY_BY_INVENTORYID:	//Inventory records:  	Delete an inventory record by PRIMARY KEY (_id).
			childTABLE_ID = uri.getLastPathSegment();

			if (TextUtils.isEmpty(selection)) {
				// With no selection the key test stands alone; sqlEscapeString quotes the segment
				// as in query, so A'7 is matched as 'A''7'.
				rowsDeleted = sqlDB.delete(TABLE_INVENTORY, FIELD_INVENTORYID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID), null);
			} else {
				// The caller's selection is wrapped in parentheses so an OR inside it stays
				// grouped: (a OR b) and _id = 'k' removes only rows with that key.
				rowsDeleted = sqlDB.delete(
						TABLE_INVENTORY,
						"(" + selection + ") and " + FIELD_INVENTORYID + " = " 
							+ DatabaseUtils.sqlEscapeString(childTABLE_ID),
						selectionArgs);
			}
			break;
		case QUERY_BY_CATEGORYID:	//Inventory records:  	Delete inventory records by category.
			childTABLE_ID = uri.getLastPathSegment();

			if (TextUtils.isEmpty(selection)) {
				// The number is unquoted as in query, since the # pattern admitted only digits:
				// .../Inventory102/42 deletes the inventory rows with CategoryId = 42.
				rowsDeleted = sqlDB.delete(TABLE_INVENTORY, FIELD_CATEGORYID + " = " + childTABLE_ID, null);
			} else {
				rowsDeleted = sqlDB.delete(
						TABLE_INVENTORY,
						"(" + selection + ") and " + FIELD_CATEGORYID + " = " 
							+ childTABLE_ID,
						selectionArgs);
			}
			break;
			
		case QUERY_ALL_INVENTORYCOUNT_RECORDS:	//Count records:  	Delete all inventory count records.
			String id_ALL_INVENTORYCOUNT_SELECTION = uri
					.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_INVENTORYCOUNT, null, null);
			} else {
				rowsDeleted = sqlDB.delete(TABLE_INVENTORYCOUNT, selection,
						selectionArgs);
			}
			break;
		// The keyed count, header, category, barcode, cost and price branches below follow the _id
		// pattern above and differ only in table and column.
		case QUERY_BY_INVENTORYCOUNT_ID:	//Count records:  	Delete all inventory count records by PRIMARY KEY (_id).
			childTABLE_ID = uri.getLastPathSegment();

			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_INVENTORYCOUNT, FIELD_INVENTORYCOUNT_ID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID), null);
			} else {
				rowsDeleted = sqlDB.delete(
						TABLE_INVENTORYCOUNT,
						"(" + selection + ") and " + FIELD_INVENTORYCOUNT_ID + " = " 
							+ DatabaseUtils.sqlEscapeString(childTABLE_ID),
						selectionArgs);
			}
			break;
		case QUERY_BY_INVENTORYCOUNT_INVENTORYID: //Count records:  	Delete all inventory count records by inventory item
			childTABLE_ID =  uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_INVENTORYCOUNT, FIELD_INVENTORYCOUNT_INVENTORYID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID), null);
			} else {
				rowsDeleted = sqlDB.delete(
						TABLE_INVENTORYCOUNT,
						"(" + selection + ") and " + FIELD_INVENTORYCOUNT_INVENTORYID + " = " 
							+ DatabaseUtils.sqlEscapeString(childTABLE_ID),
						selectionArgs);
			}
			break;
		// Clears every count line that carries the given CountHeaderId. The header row itself
		// lives in InventoryCountHeader and is left in place.
		case QUERY_BY_INVENTORYCOUNT_HEADERID: //Count records:  	Delete all INVENTORY COUNT records by primary key INVENTORY COUNT HEADER id.
			childTABLE_ID =  uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_INVENTORYCOUNT, FIELD_INVENTORYCOUNT_HEADERID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID), null);
			} else {
				rowsDeleted = sqlDB.delete(
						TABLE_INVENTORYCOUNT,
						"(" + selection + ") and " + FIELD_INVENTORYCOUNT_HEADERID + " = " 
							+ DatabaseUtils.sqlEscapeString(childTABLE_ID),
						selectionArgs);
			}
			break;	
		case QUERY_ALL_INVENTORYCOUNTHEADER_RECORDS:	//count header records:  	Delete all inventory count header records.
			String id_ALL_INVENTORYCOUNTHEADER_SELECTION = uri
					.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_INVENTORYCOUNTHEADER, null,	null);
			} else {
				rowsDeleted = sqlDB.delete(TABLE_INVENTORYCOUNTHEADER,
						selection, selectionArgs);
			}
			break;
		// Removes only the header row; its count lines in InventoryCount stay until a separate
		// delete through code 107.
		case QUERY_BY_INVENTORYCOUNTHEADER_HEADERID: //count Header records: 	Delete INVENTORYCOUNTHEADER records by PRIMARY KEY (_id).
			childTABLE_ID =  uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_INVENTORYCOUNTHEADER, FIELD_INVENTORYCOUNTHEADER_ID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID), null);
			} else {
				rowsDeleted = sqlDB.delete(
						TABLE_INVENTORYCOUNTHEADER,
						"(" + selection + ") and " + FIELD_INVENTORYCOUNTHEADER_ID + " = " 
							+ DatabaseUtils.sqlEscapeString(childTABLE_ID),
						selectionArgs);
			}
			break;					
		// Removes every header whose InventoryCountFlag equals the segment, so one call can delete
		// many headers.
		case QUERY_BY_INVENTORYCOUNTHEADER_FLAG:
			childTABLE_ID =  uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_INVENTORYCOUNTHEADER, FIELD_INVENTORYCOUNTHEADER_FLAG + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID), null);
			} else {
				rowsDeleted = sqlDB.delete(
						TABLE_INVENTORYCOUNTHEADER,
						"(" + selection + ") and " + FIELD_INVENTORYCOUNTHEADER_FLAG + " = " 
							+ DatabaseUtils.sqlEscapeString(childTABLE_ID),
						selectionArgs);
			}
			break;
		case QUERY_BY_INVENTORYCOUNTHEADER_EMPLOYEEID:
			childTABLE_ID =  uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_INVENTORYCOUNTHEADER, FIELD_INVENTORYCOUNTHEADER_EMPLOYEEID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID), null);
			} else {
				rowsDeleted = sqlDB.delete(
						TABLE_INVENTORYCOUNTHEADER,
						"(" + selection + ") and " + FIELD_INVENTORYCOUNTHEADER_EMPLOYEEID + " = " 
							+ DatabaseUtils.sqlEscapeString(childTABLE_ID),
						selectionArgs);
			}
			break;						
		// Same whole-table rule as QUERY_ALL_RECORDS, applied to MainCategory; a null or empty
		// selection empties the table.
		case QUERY_ALL_MAINCATEGORY_RECORDS:	//MainCategory records:  	Delete all Main category records.
			String idMAINCATEGORYRECORDS = uri
					.getLastPathSegment();
			
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_MAINCATEGORY, null,	null);
			} else {
				rowsDeleted = sqlDB.delete(TABLE_MAINCATEGORY,
						selection, selectionArgs);
			}
			break;
		case QUERY_BY_MAINCATEGORY_ID:
			childTABLE_ID =  uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_MAINCATEGORY, FIELD_MAINCATEGORY_ID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID), null);
			} else {
				rowsDeleted = sqlDB.delete(
						TABLE_MAINCATEGORY,
						"(" + selection + ") and " + FIELD_MAINCATEGORY_ID + " = " 
							+ DatabaseUtils.sqlEscapeString(childTABLE_ID),
						selectionArgs);
			}
			break;
		case QUERY_ALL_SUBCATEGORY_RECORDS:	//SubCategory records:  	Delete all sub category records.
			String idSUBCATEGORYRECORDS = uri
					.getLastPathSegment();
			
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_SUBCATEGORY, null,	null);
			} else {
				rowsDeleted = sqlDB.delete(TABLE_SUBCATEGORY,
						selection, selectionArgs);
			}
			break;
		case QUERY_BY_SUBCATEGORY_ID:
			childTABLE_ID =  uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_SUBCATEGORY, FIELD_SUBCATEGORY_ID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID), null);
			} else {
				rowsDeleted = sqlDB.delete(
						TABLE_SUBCATEGORY,
						"(" + selection + ") and " + FIELD_SUBCATEGORY_ID + " = " 
							+ DatabaseUtils.sqlEscapeString(childTABLE_ID),
						selectionArgs);
			}
			break;	
			
		case QUERY_ALL_BARCODE_RECORDS:	//barcode records:  	Delete all barcode records.
			String id_ALL_BARCODE_RECORDS = uri
					.getLastPathSegment();
			
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_BARCODE, null,	null);
			} else {
				rowsDeleted = sqlDB.delete(TABLE_BARCODE,
						selection, selectionArgs);
			}
			break;		
		// Removes the barcode row with this _id; code 118 below instead removes every barcode row
		// that points at one InventoryId.
		case QUERY_BY_BARCODE_ID:
			childTABLE_ID =  uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_BARCODE, FIELD_BARCODE_ID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID), null);
			} else {
				rowsDeleted = sqlDB.delete(
						TABLE_BARCODE,
						"(" + selection + ") and " + FIELD_BARCODE_ID + " = " 
							+ DatabaseUtils.sqlEscapeString(childTABLE_ID),
						selectionArgs);
			}
			break;
		case QUERY_BY_BARCODE_INVENTORY_ID:
			childTABLE_ID =  uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_BARCODE, FIELD_BARCODE_INVENTORY_ID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID), null);
			} else {
				rowsDeleted = sqlDB.delete(
						TABLE_BARCODE,
						"(" + selection + ") and " + FIELD_BARCODE_INVENTORY_ID + " = " 
							+ DatabaseUtils.sqlEscapeString(childTABLE_ID),
						selectionArgs);
			}
			break;			
		case QUERY_ALL_COST_RECORDS:	//cost records:  	Delete all cost records.
			String id_ALL_COST_RECORDS = uri
					.getLastPathSegment();
			
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_COST, null,	null);
			} else {
				rowsDeleted = sqlDB.delete(TABLE_COST,
						selection, selectionArgs);
			}
			break;					
		// Cost rows are keyed by _id, so this removes at most one row.
		case QUERY_BY_COST_INVENTORY_ID:	//cost records:  	Delete a cost record by inventory id.
			childTABLE_ID =  uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_COST, FIELD_COST_INVENTORY_ID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID), null);
			} else {
				rowsDeleted = sqlDB.delete(
						TABLE_COST,
						"(" + selection + ") and " + FIELD_COST_INVENTORY_ID + " = " 
							+ DatabaseUtils.sqlEscapeString(childTABLE_ID),
						selectionArgs);
			}
			break;
		case QUERY_ALL_INVENTORYPRICE_RECORDS:	//InventoryPrice records:  	Delete all InventoryPrice records.
			String id_ALL_INVENTORYPRICE_RECORDS = uri
					.getLastPathSegment();
			
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_INVENTORYPRICE, null,	null);
			} else {
				rowsDeleted = sqlDB.delete(TABLE_INVENTORYPRICE,
						selection, selectionArgs);
			}
			break;	
		case QUERY_INVENTORYPRICE_BY_INVENTORYPRICE_ID:	//InventoryPrice records:  	Delete InventoryPrice records by record id.
			childTABLE_ID =  uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_INVENTORYPRICE, FIELD_INVENTORYPRICE_ID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID), null);
			} else {
				rowsDeleted = sqlDB.delete(
						TABLE_INVENTORYPRICE,
						"(" + selection + ") and " + FIELD_INVENTORYPRICE_ID + " = " 
							+ DatabaseUtils.sqlEscapeString(childTABLE_ID),
						selectionArgs);
			}
			break;
		// Removes every price row whose InventoryId matches, however many share it, unlike code
		// 122, which removes one row by its _id.
		case QUERY_INVENTORYPRICE_BY_INVENTORY_ID:	//InventoryPrice records:  	Delete all InventoryPrice records by their inventory id
			childTABLE_ID =  uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(TABLE_INVENTORYPRICE, FIELD_INVENTORYPRICE_INVENTORY_ID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID), null);
			} else {
				rowsDeleted = sqlDB.delete(
						TABLE_INVENTORYPRICE,
						"(" + selection + ") and " + FIELD_INVENTORYPRICE_INVENTORY_ID + " = " 
							+ DatabaseUtils.sqlEscapeString(childTABLE_ID),
						selectionArgs);
			}
			break;
		// The search and lookup codes 123, 125 and 126 have no branch here and, like NO_MATCH, end
		// in IllegalArgumentException with nothing deleted.
		default:
			Log.d(DEBUG_TAG + ".delete", "Unknown URI: " + uri);
			throw new IllegalArgumentException("Unknown URI");
		}
		// The count is logged and observers are notified even when no row was deleted.
		Log.d(DEBUG_TAG + ".delete", "URI: " + uriType
				+ ", Number Of Rows Deleted: " + rowsDeleted);

		// Notify any observers of the change in the data set.
		getContext().getContentResolver().notifyChange(uri, null);

		return rowsDeleted;

	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		// Dispatches like delete, but keyed filters put the key test first and append the caller's
		// selection: _id = 'k' AND (selection). All ? marks sit in the caller's part, so
		// selectionArgs line up with them unchanged. values names the columns to set, and an empty
		// ContentValues makes SQLiteDatabase.update throw IllegalArgumentException.
		int uriType = sURIMatcher.match(uri);
		
		int rowsUpdated = 0;
		
		// Open a read / write database to support the transaction.
		SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();

		String childTABLE_ID = "";

		switch (uriType) {
			// Whole-table update with the selection as given; a null selection updates every
			// header row.
			case QUERY_ALL_INVENTORYCOUNTHEADER_RECORDS:	//count header records:  	Updates inventory count header records.
				rowsUpdated = sqlDB.update(TABLE_INVENTORYCOUNTHEADER, values, selection,
						selectionArgs);
				break;
			case QUERY_BY_INVENTORYCOUNTHEADER_HEADERID:
				childTABLE_ID = uri.getLastPathSegment();

				// Code 109 with segment H1 and selection "EmployeeId = ?" builds _id = 'H1' AND
				// (EmployeeId = ?), with the caller's args binding the single ?.
				StringBuilder modSelection = new StringBuilder(FIELD_INVENTORYCOUNTHEADER_ID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID));

				if (!TextUtils.isEmpty(selection)) {
					modSelection.append(" AND (" + selection + ")");
				}

				rowsUpdated = sqlDB.update(TABLE_INVENTORYCOUNTHEADER, values,
						modSelection.toString(), selectionArgs);
				break;
			case QUERY_BY_INVENTORYCOUNTHEADER_FLAG:
				childTABLE_ID = uri.getLastPathSegment();

				// Sets values on every header whose InventoryCountFlag equals the segment, so one
				// call can change many headers.
				StringBuilder modSelectionFlag = new StringBuilder(FIELD_INVENTORYCOUNTHEADER_FLAG + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID));

				if (!TextUtils.isEmpty(selection)) {
					modSelectionFlag.append(" AND (" + selection + ")");
				}

				rowsUpdated = sqlDB.update(TABLE_INVENTORYCOUNTHEADER, values,
						modSelectionFlag.toString(), selectionArgs);
				break;
			case QUERY_BY_INVENTORYCOUNTHEADER_EMPLOYEEID:
				childTABLE_ID = uri.getLastPathSegment();

				// Sets values on every header with the given EmployeeId, narrowed further by any
				// caller selection.
				StringBuilder modSelectionEMPLOYEE = new StringBuilder(FIELD_INVENTORYCOUNTHEADER_EMPLOYEEID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID));

				if (!TextUtils.isEmpty(selection)) {
					modSelectionEMPLOYEE.append(" AND (" + selection + ")");
				}

				rowsUpdated = sqlDB.update(TABLE_INVENTORYCOUNTHEADER, values,
						modSelectionEMPLOYEE.toString(), selectionArgs);
				break;						
		// Price rows can be updated as a whole table or by their own _id; codes 123 and 124 have
		// no branch here and fall to default.
		case QUERY_ALL_INVENTORYPRICE_RECORDS:	//InventoryPrice records:  	Updates InventoryPrice records.
			rowsUpdated = sqlDB.update(TABLE_INVENTORYPRICE, values, selection,
					selectionArgs);
			break;
		case QUERY_INVENTORYPRICE_BY_INVENTORYPRICE_ID:	
			childTABLE_ID = uri.getLastPathSegment();
			
			StringBuilder modSelectionInventoryPriceByID = new StringBuilder(FIELD_INVENTORYPRICE_ID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID));

			if (!TextUtils.isEmpty(selection)) {
				modSelectionInventoryPriceByID.append(" AND (" + selection + ")");
			}		
			
			rowsUpdated = sqlDB.update(TABLE_INVENTORYPRICE, values,
					modSelectionInventoryPriceByID.toString(), selectionArgs);
			break;			
		// Inventory rows can be updated as a whole table, by _id or by category; the paging code
		// 103 has no branch and falls to default.
		case QUERY_ALL_RECORDS:	//Inventory records:  	Updates inventory records.
			rowsUpdated = sqlDB.update(TABLE_INVENTORY, values, selection,
					selectionArgs);
			break;
		case QUERY_BY_INVENTORYID:
			childTABLE_ID = uri.getLastPathSegment();

			StringBuilder modSelection2 = new StringBuilder(FIELD_INVENTORYID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID));

			if (!TextUtils.isEmpty(selection)) {
				modSelection2.append(" AND (" + selection + ")");
			}

			rowsUpdated = sqlDB.update(TABLE_INVENTORY, values,
					modSelection2.toString(), selectionArgs);
			break;
			
		case QUERY_BY_CATEGORYID:
			childTABLE_ID = uri.getLastPathSegment();

			// CategoryId is compared as a bare number, as in query and delete; segment 42 gives
			// CategoryId = 42 AND (selection).
			StringBuilder modSelection3 = new StringBuilder(FIELD_CATEGORYID + " = " + childTABLE_ID);	 //Note, field integers do not need quotes

			if (!TextUtils.isEmpty(selection)) {
				modSelection3.append(" AND (" + selection + ")");
			}

			rowsUpdated = sqlDB.update(TABLE_INVENTORY, values,
					modSelection3.toString(), selectionArgs);
			break;
			
		case QUERY_ALL_INVENTORYCOUNT_RECORDS:	//Count records:  	Updates inventory count records.
			rowsUpdated = sqlDB.update(TABLE_INVENTORYCOUNT, values, selection,
					selectionArgs);
			break;
		case QUERY_BY_INVENTORYCOUNT_ID:
			childTABLE_ID = uri.getLastPathSegment();

			StringBuilder modSelectionInventoryCountByID = new StringBuilder(FIELD_INVENTORYCOUNT_ID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID));

			if (!TextUtils.isEmpty(selection)) {
				modSelectionInventoryCountByID.append(" AND (" + selection + ")");
			}

			rowsUpdated = sqlDB.update(TABLE_INVENTORYCOUNT, values,
					modSelectionInventoryCountByID.toString(), selectionArgs);
			break;
		case QUERY_BY_INVENTORYCOUNT_INVENTORYID:
			childTABLE_ID = uri.getLastPathSegment();

			StringBuilder modSelectionInventoryCountByInvID = new StringBuilder(FIELD_INVENTORYCOUNT_INVENTORYID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID));

			if (!TextUtils.isEmpty(selection)) {
				modSelectionInventoryCountByInvID.append(" AND (" + selection + ")");
			}

			rowsUpdated = sqlDB.update(TABLE_INVENTORYCOUNT, values,
					modSelectionInventoryCountByInvID.toString(), selectionArgs);
			break;	
		// Changes every count line of one header in a single statement; values of InventoryAmount
		// = 0 resets them all at once.
		case QUERY_BY_INVENTORYCOUNT_HEADERID:
			childTABLE_ID = uri.getLastPathSegment();

			StringBuilder modSelectionInventoryCountByHD = new StringBuilder(FIELD_INVENTORYCOUNT_HEADERID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID));

			if (!TextUtils.isEmpty(selection)) {
				modSelectionInventoryCountByHD.append(" AND (" + selection + ")");
			}

			rowsUpdated = sqlDB.update(TABLE_INVENTORYCOUNT, values,
					modSelectionInventoryCountByHD.toString(), selectionArgs);
			break;	
		case QUERY_ALL_MAINCATEGORY_RECORDS:	//MainCategory records:  	Updates Main category records.
			rowsUpdated = sqlDB.update(TABLE_MAINCATEGORY, values, selection, selectionArgs);
			break;
		// One row at most, since the filter is on the MainCategory primary key.
		case QUERY_BY_MAINCATEGORY_ID:
			childTABLE_ID = uri.getLastPathSegment();

			StringBuilder modSelectionMAINCATEGORYBYID = new StringBuilder(FIELD_MAINCATEGORY_ID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID));

			if (!TextUtils.isEmpty(selection)) {
				modSelectionMAINCATEGORYBYID.append(" AND (" + selection + ")");
			}

			rowsUpdated = sqlDB.update(TABLE_MAINCATEGORY, values, modSelectionMAINCATEGORYBYID.toString(), selectionArgs);
			break;
		case QUERY_ALL_SUBCATEGORY_RECORDS:	//SubCategory records:  	Updates sub category records.
			rowsUpdated = sqlDB.update(TABLE_SUBCATEGORY, values, selection, selectionArgs);
			break;
		case QUERY_BY_SUBCATEGORY_ID:
			childTABLE_ID = uri.getLastPathSegment();

			StringBuilder modSelectionSUBCATEGORYBYID = new StringBuilder(FIELD_SUBCATEGORY_ID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID));

			if (!TextUtils.isEmpty(selection)) {
				modSelectionSUBCATEGORYBYID.append(" AND (" + selection + ")");
			}

			rowsUpdated = sqlDB.update(TABLE_SUBCATEGORY, values, modSelectionSUBCATEGORYBYID.toString(), selectionArgs);
			break;		
		// Whole-table barcode update; the next two branches narrow it by the row's _id or by its
		// InventoryId.
		case QUERY_ALL_BARCODE_RECORDS:
			rowsUpdated = sqlDB.update(TABLE_BARCODE, values, selection, selectionArgs);
			break;
		case QUERY_BY_BARCODE_ID:
			childTABLE_ID = uri.getLastPathSegment();

			StringBuilder modSelectionBARCODEBYID = new StringBuilder(FIELD_BARCODE_ID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID));

			if (!TextUtils.isEmpty(selection)) {
				modSelectionBARCODEBYID.append(" AND (" + selection + ")");
			}

			rowsUpdated = sqlDB.update(TABLE_BARCODE, values, modSelectionBARCODEBYID.toString(), selectionArgs);
			break;	
		case QUERY_BY_BARCODE_INVENTORY_ID:
			childTABLE_ID = uri.getLastPathSegment();

			StringBuilder modSelectionBARCODEINVENTORYID = new StringBuilder(FIELD_BARCODE_INVENTORY_ID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID));

			if (!TextUtils.isEmpty(selection)) {
				modSelectionBARCODEINVENTORYID.append(" AND (" + selection + ")");
			}

			rowsUpdated = sqlDB.update(TABLE_BARCODE, values, modSelectionBARCODEINVENTORYID.toString(), selectionArgs);
			break;			
		case QUERY_ALL_COST_RECORDS:
			rowsUpdated = sqlDB.update(TABLE_COST, values, selection, selectionArgs);
			break;
		// Cost rows are keyed by _id, so this updates at most one row.
		case QUERY_BY_COST_INVENTORY_ID:
			childTABLE_ID = uri.getLastPathSegment();

			StringBuilder modSelectionCOSTBYID = new StringBuilder(FIELD_COST_INVENTORY_ID + " = " + DatabaseUtils.sqlEscapeString(childTABLE_ID));

			if (!TextUtils.isEmpty(selection)) {
				modSelectionCOSTBYID.append(" AND (" + selection + ")");
			}

			rowsUpdated = sqlDB.update(TABLE_COST, values, modSelectionCOSTBYID.toString(), selectionArgs);
			break;
		// Codes without a branch, among them 103, 123, 124, 125 and 126, throw here before any
		// notification.
		default:
			Log.d("com.seltedex.data.InventoryProvider.update", "Unknown URI: " + uri);
			throw new IllegalArgumentException("Unknown URI");
		}
		
		// Notify any observers of the change in the data set.
		getContext().getContentResolver().notifyChange(uri, null);
		// Observers are notified whether or not any row changed; rowsUpdated is SQLite's change
		// count for this one statement.
		Log.d(DEBUG_TAG + ".update", "Total rows updated: " + rowsUpdated);
		return rowsUpdated;

	}
	
	@Override

	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// The pre-sized array is replaced by the base class result, which holds one entry per
		// operation in the same order.
		ContentProviderResult[] result = new ContentProviderResult[operations
				.size()];

		SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
		// The base applyBatch applies each operation through this provider's insert, update or
		// delete. None of these open a transaction of their own, so they all share this one, and a
		// failure in a later operation rolls back the earlier ones.
		sqlDB.beginTransaction();
		try {
			// A failed expected-count check or back-reference makes the base class throw, which
			// lands in the catch below.
			result = super.applyBatch(operations);
			sqlDB.setTransactionSuccessful();
		} catch (Exception e) {
			Log
					.d("com.seltedex.data.InventoryProvider.applyBatch", "Batch failed: "
							+ e.getLocalizedMessage());
			throw new OperationApplicationException("Batch failed: " + e.getLocalizedMessage(), e);
		} finally {
			// Runs whatever the outcome: it commits when the transaction was marked successful and
			// rolls back otherwise, pairing with the beginTransaction above on the same thread.
			sqlDB.endTransaction();
		}
		return result;

	}
}
