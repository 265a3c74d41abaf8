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
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.seltedex.WindwardApplication;
import com.seltedex.business.Log;

import java.util.ArrayList;

/**
 * Provider for layout data 
 * 
 */
public class LayoutProvider extends ContentProvider {
	
	/**
	 * Each log call appends the method name to this tag, e.g. ".delete".
	 */
	private final static String DEBUG_TAG="com.seltedex.data.LayoutProvider";

	/**
	 * Define code for each URI type.
	 */
	// Layout table
	private static final int QUERY_ALL_RECORDS = 180;				// Code for URI for querying all layouts.
	private static final int QUERY_BY_LAYOUTID = 181;				// Code for URI for querying by layout id.
	private static final int QUERY_BY_DEFAULTFLAG = 182;		// Code for URI for querying by default layout flag.
	
	// LayoutItem table
	private static final int ITEM_QUERY_ALL_RECORDS = 183;	// Code for URI for querying all layout items.
	private static final int ITEM_QUERY_BY_LAYOUTITEMID = 184;	// Code for URI for querying by layout item id.
	private static final int ITEM_QUERY_BY_LAYOUTID = 185;			// Code for URI for querying by layout id.
	private static final int ITEM_QUERY_BY_INVENTORYID = 186;		// Code for URI for querying by item id.
	
	
	/**
	 * Define table names
	 */
	public static final String TABLE_LAYOUT="Layout";
	public static final String TABLE_LAYOUTITEM="LayoutItem";
	
	
	/**
	 * Define field names
	 */
	// Define the fields for layouts
	public static final String FIELD_LAYOUTID = BaseColumns._ID;							// Guid
	public static final String FIELD_DESCRIPTION = "Description";								// Text
	/**
	 * Stored as INTEGER in CREATE_LAYOUT; by-default-flag URIs match against this column.
	 */
	public static final String FIELD_DEFAULTFLAG = "DefaultSetFlag";						// Determines if this is the default layout
	
	// Define the fields for layout items
	public static final String FIELD_ITEM_LAYOUTITEMID = BaseColumns._ID;		// Guid
	public static final String FIELD_ITEM_LAYOUTID = "LayoutId";							// Guid
	public static final String FIELD_ITEM_LAYOUTORDER = "LayoutOrder";				// record order on the form
	public static final String FIELD_ITEM_INVENTORYID = "InventoryId";					// Guid
	public static final String FIELD_ITEM_CAPTION = "Caption";									// Text
	/**
	 * Same column name as the Layout Description field, and both tables key on _id, so a join of
	 * the two needs table-qualified names.
	 */
	public static final String FIELD_ITEM_DESCRIPTION = "Description";					// Text
	public static final String FIELD_ITEM_KEYTYPE = "KeyType";									// Int
	public static final String FIELD_ITEM_QUANTITY = "Quantity";								// Int
	public static final String FIELD_ITEM_LISTPRICE = "ListPrice";							// Int
	public static final String FIELD_ITEM_SELLINGPRICE = "SellingPrice";				// Int
	public static final String FIELD_ITEM_TAXFLAGS = "TaxFlags";								// Int
	/**
	 * Stored as TEXT in CREATE_LAYOUTITEM, not INTEGER, so values read back as strings unless
	 * converted.
	 */
	public static final String FIELD_ITEM_WAVIERREQUIRED = "WaiverRequiredFlag";// Bit/Boolean
	public static final String FIELD_ITEM_PARTNUMBER = "PartNumber";						// Text
	public static final String FIELD_ITEM_STATUS = "Status";										// Text
	/**
	 * Stored as TEXT, like the waiver flag.
	 */
	public static final String FIELD_ITEM_COMMENTREQUIRED = "CommentRequired";	// Bit/Boolean
	
	/**
	 * Link to the app database
	 */
	private WindwardApplication _dbDriver;

	
	/** 
	 * Define the Uri for this ContentProvider 
	 */
	public static final String AUTHORITY="com.seltedex.data.LayoutProvider";
	
	
	/**
	 * Define the different table and url prefixes
	 */
	// Define field list for Layout table
	public static final String[] ALL_FIELDS = new String[] {
		FIELD_LAYOUTID,								// 0 Layouts GUID
		FIELD_DESCRIPTION,						// 1 Description text
		FIELD_DEFAULTFLAG							// 2 Default layout flag
	};
	
	// URL's for Layout Table
	public static final Uri CONTENT_ALL_RECORDS=Uri.parse("content://"+AUTHORITY+"/"+"Layout" + QUERY_ALL_RECORDS);
	public static final Uri CONTENT_BY_LAYOUTID=Uri.parse("content://"+AUTHORITY+"/"+"Layout" + QUERY_BY_LAYOUTID);
	public static final Uri CONTENT_BY_DEFAULTFLAG=Uri.parse("content://"+AUTHORITY+"/"+"Layout" + QUERY_BY_DEFAULTFLAG);
	
	// Define field list for LayoutItem table
	public static final String [] ITEM_ALL_FIELDS = new String[] {
		FIELD_ITEM_LAYOUTITEMID,					// 0 Layout Item GUID
		FIELD_ITEM_LAYOUTID,							// 1 Layout GUID
		FIELD_ITEM_LAYOUTORDER,						// 2 Layout Order
		FIELD_ITEM_INVENTORYID,						// 3 Item id
		FIELD_ITEM_CAPTION,								// 4 Caption text on Layout form
		FIELD_ITEM_DESCRIPTION,						// 5 Description text
		FIELD_ITEM_KEYTYPE,								// 6 Keystype flag
		FIELD_ITEM_QUANTITY,							// 7 Item quantity
		FIELD_ITEM_LISTPRICE,							// 8 Item list price
		FIELD_ITEM_SELLINGPRICE,					// 9 Item selling price
		FIELD_ITEM_TAXFLAGS,							// 10 Item tax flags
		FIELD_ITEM_WAVIERREQUIRED,				// 11 Item waiver required flag
		FIELD_ITEM_PARTNUMBER,						// 12 Item part number
		FIELD_ITEM_STATUS,								// 13 Item status, active/inactive
		FIELD_ITEM_COMMENTREQUIRED				// 14 Comment required flag
	};
	
	// Create the constants used to differentiate between the different URI requests for LayoutItem table
	public static final Uri ITEM_CONTENT_ALL_RECORDS=Uri.parse("content://"+AUTHORITY+"/"+"LayoutItem" + ITEM_QUERY_ALL_RECORDS);
	/**
	 * The literal "LayoutItem" must equal TABLE_LAYOUTITEM, or these URIs stop matching the
	 * patterns registered in the static block.
	 */
	public static final Uri ITEM_CONTENT_BY_LAYOUTITEMID=Uri.parse("content://"+AUTHORITY+"/"+"LayoutItem" + ITEM_QUERY_BY_LAYOUTITEMID);
	public static final Uri ITEM_CONTENT_BY_LAYOUTID=Uri.parse("content://"+AUTHORITY+"/"+"LayoutItem" + ITEM_QUERY_BY_LAYOUTID);
	public static final Uri ITEM_CONTENT_BY_INVENTORYID=Uri.parse("content://"+AUTHORITY+"/"+"LayoutItem" + ITEM_QUERY_BY_INVENTORYID);
	
	
	/**
	 * Define the MIME types
	 */
	private static final String CONTENT_TYPE="vnd.android.cursor.dir/mt-layout";
	/**
	 * Used for single-record Layout URIs, including by-default-flag lookups.
	 */
	private static final String CONTENT_ITEM_TYPE="vnd.android.cursor.item/mt-layout";
	private static final String ITEM_CONTENT_TYPE="vnd.android.cursor.dir/mt-layoutitem";
	private static final String ITEM_CONTENT_ITEM_TYPE="vnd.android.cursor.item/mt-layoutitem";

	
	/**
	 * Define the create statements for the tables
	 */
	// Define schema for creating the layout table	
	 public static final String CREATE_LAYOUT="CREATE TABLE "+TABLE_LAYOUT+" ("+FIELD_LAYOUTID+" TEXT PRIMARY KEY, "		// GUID 
			 																																												+FIELD_DESCRIPTION+" TEXT, "																			// Description
			 																																												+FIELD_DEFAULTFLAG+" INTEGER);";																	// Default set flag
	 
	// Define schema for creating the layout items table
	 public static final String CREATE_LAYOUTITEM="CREATE TABLE "+TABLE_LAYOUTITEM+" ("+ FIELD_ITEM_LAYOUTITEMID+" TEXT PRIMARY KEY, "	// GUID 
					 																																													+	FIELD_ITEM_LAYOUTID+" TEXT, "																		// LayoutId - Foreign Key
					 																																													+	FIELD_ITEM_LAYOUTORDER+" INTEGER, "															// Line item order
					 																																													+	FIELD_ITEM_INVENTORYID+" TEXT, "																// Item id - Foreign Key
					 																																													+	FIELD_ITEM_CAPTION+" TEXT, "														// Item description/caption
					 																																													+ FIELD_ITEM_DESCRIPTION+" TEXT, "															// Item description/caption
					 																																													+ FIELD_ITEM_KEYTYPE+" INTEGER, "																// Item keytype
					 																																													+ FIELD_ITEM_QUANTITY+" INTEGER, "																// Item quantity
					 																																													+ FIELD_ITEM_LISTPRICE+" INTEGER, "																// Item list price
					 																																													+ FIELD_ITEM_SELLINGPRICE+" INTEGER, "													// Item selling price
					 																																													+ FIELD_ITEM_TAXFLAGS+" INTEGER, "															// Item tax flags
					 																																													+ FIELD_ITEM_WAVIERREQUIRED+" TEXT, "													// Item waiver required flag
					 																																													+ FIELD_ITEM_PARTNUMBER+" TEXT, "																// Item part #
					 																																													+ FIELD_ITEM_STATUS+" TEXT, "															// Item status (active/inactive)
					 																																													+ FIELD_ITEM_COMMENTREQUIRED+" TEXT);";											// Required comment flag
	
	 
	/**
	 * Define the URI matcher for this provider.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		
		// All-records patterns take no trailing segment; every other pattern needs exactly one
		// segment after the code, which becomes the key value.
		sURIMatcher.addURI(AUTHORITY, TABLE_LAYOUT + QUERY_ALL_RECORDS, QUERY_ALL_RECORDS);
		sURIMatcher.addURI(AUTHORITY, TABLE_LAYOUT + QUERY_BY_LAYOUTID + "/*", QUERY_BY_LAYOUTID);
		sURIMatcher.addURI(AUTHORITY, TABLE_LAYOUT + QUERY_BY_DEFAULTFLAG + "/*", QUERY_BY_DEFAULTFLAG);
		
		sURIMatcher.addURI(AUTHORITY, TABLE_LAYOUTITEM + ITEM_QUERY_ALL_RECORDS, ITEM_QUERY_ALL_RECORDS);
		sURIMatcher.addURI(AUTHORITY, TABLE_LAYOUTITEM + ITEM_QUERY_BY_LAYOUTITEMID + "/*", ITEM_QUERY_BY_LAYOUTITEMID);
		sURIMatcher.addURI(AUTHORITY, TABLE_LAYOUTITEM + ITEM_QUERY_BY_LAYOUTID + "/*", ITEM_QUERY_BY_LAYOUTID);
		sURIMatcher.addURI(AUTHORITY, TABLE_LAYOUTITEM + ITEM_QUERY_BY_INVENTORYID + "/*", ITEM_QUERY_BY_INVENTORYID);
	}

	@Override
	public int delete(Uri uri, String whereClause, String[] selectionArgs) {
	
		int uriType=sURIMatcher.match(uri);
		int result=0;
		String selection;
		SQLiteDatabase sqlDB=_dbDriver.getWritableDatabase();			
		
		switch(uriType) {
			// Delete all records from Layout table.
			case QUERY_ALL_RECORDS:
				// An empty or null whereClause deletes every row in the table, and the returned
				// count is the number removed.
				if(TextUtils.isEmpty(whereClause))					//Check if a selection wasn't passed in.
					result=sqlDB.delete(TABLE_LAYOUT, null, null);
				else
					result=sqlDB.delete(TABLE_LAYOUT, whereClause, selectionArgs);
				break;			
				
			// Delete by record id from the Layout table.
			case QUERY_BY_LAYOUTID:
				// sqlEscapeString quotes the segment and doubles embedded quotes, e.g. abc becomes
				// 'abc', so the value cannot end the literal early.
				String layoutid = uri.getLastPathSegment();
				if(TextUtils.isEmpty(whereClause))					//Check if a selection wasn't passed in.
					result=sqlDB.delete(TABLE_LAYOUT, FIELD_LAYOUTID + " = " + DatabaseUtils.sqlEscapeString(layoutid), null);
				else {
					// Add the UUID into the selection
					selection = "(" + whereClause + ") and " + FIELD_LAYOUTID + " = " + DatabaseUtils.sqlEscapeString(layoutid);
					result=sqlDB.delete(TABLE_LAYOUT, selection, selectionArgs);
				}
				break;
				
			// Delete by defaultflag from the Layout table.
			case QUERY_BY_DEFAULTFLAG:
				// The segment is compared as a quoted string; because DefaultSetFlag has INTEGER
				// affinity, SQLite converts '1' to 1 before comparing, so a numeric segment still
				// matches.
				String defaultflag = uri.getLastPathSegment();
				if(TextUtils.isEmpty(whereClause))					//Check if a selection wasn't passed in.
					result=sqlDB.delete(TABLE_LAYOUT, FIELD_DEFAULTFLAG + " = " + DatabaseUtils.sqlEscapeString(defaultflag), null);
				else {
					// Add the flag into the selection
					selection = "(" + whereClause + ") and " + FIELD_DEFAULTFLAG + " = " + DatabaseUtils.sqlEscapeString(defaultflag);
					result=sqlDB.delete(TABLE_LAYOUT, selection, selectionArgs);
				}
				break;
				
			// Delete all records from LayoutItem table.
			case ITEM_QUERY_ALL_RECORDS:
				if(TextUtils.isEmpty(whereClause))					//Check if a selection wasn't passed in.
					result=sqlDB.delete(TABLE_LAYOUTITEM, null, null);
				else
					result=sqlDB.delete(TABLE_LAYOUTITEM, whereClause, selectionArgs);
				break;
				
			// Delete by record id from the LayoutItem table.
			case ITEM_QUERY_BY_LAYOUTITEMID:
				String layoutitemid = uri.getLastPathSegment();
				if(TextUtils.isEmpty(whereClause))					//Check if a selection wasn't passed in.
					result=sqlDB.delete(TABLE_LAYOUTITEM, FIELD_ITEM_LAYOUTITEMID + " = " + DatabaseUtils.sqlEscapeString(layoutitemid), null);
				else {
					selection = "(" + whereClause + ") and " + FIELD_ITEM_LAYOUTITEMID + " = " + DatabaseUtils.sqlEscapeString(layoutitemid);
					result=sqlDB.delete(TABLE_LAYOUTITEM, selection, selectionArgs);
				}
				break;
			
			// Delete by layout id from the LayoutItem table.
			case ITEM_QUERY_BY_LAYOUTID:
				String itemlayoutid = uri.getLastPathSegment();
				if(TextUtils.isEmpty(whereClause))					//Check if a selection wasn't passed in.
					result=sqlDB.delete(TABLE_LAYOUTITEM, FIELD_ITEM_LAYOUTID + " = " + DatabaseUtils.sqlEscapeString(itemlayoutid), null);
				else {
					selection = "(" + whereClause + ") and " + FIELD_ITEM_LAYOUTID + " = " + DatabaseUtils.sqlEscapeString(itemlayoutid);
					result=sqlDB.delete(TABLE_LAYOUTITEM, selection, selectionArgs);
				}
				break;
				
			// Delete by inventory id from the LayoutItem table.
			case ITEM_QUERY_BY_INVENTORYID:
				String inventoryid = uri.getLastPathSegment();
				if(TextUtils.isEmpty(whereClause))					//Check if a selection wasn't passed in.
					result=sqlDB.delete(TABLE_LAYOUTITEM, FIELD_ITEM_INVENTORYID + " = " + DatabaseUtils.sqlEscapeString(inventoryid), null);
				else {
					selection = "(" + whereClause + ") and " + FIELD_ITEM_INVENTORYID + " = " + DatabaseUtils.sqlEscapeString(inventoryid);
					result=sqlDB.delete(TABLE_LAYOUTITEM, selection, selectionArgs);
				}
				break;
				
			default:
				// Unknown URI type
				Log.d(DEBUG_TAG+".delete", "Unknown URI: "+uri);
				// Unmatched URIs throw before the database is touched, so nothing is notified.
				throw new IllegalArgumentException("Unknown URI");
		}
		
		Log.d(DEBUG_TAG+".delete", "URI: "+uriType+", Number Of Rows Deleted: "+result);
		// Listeners are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);							// Notify ContentResolver that data has been deleted
		return result;
	}

	@Override
	public String getType(Uri uri) {
		int uriType=sURIMatcher.match(uri);
		// Unlike the other methods, an unmatched URI returns null here instead of throwing.
		String type=null;
		
		switch(uriType) {			
			case QUERY_ALL_RECORDS:
				type=CONTENT_TYPE;
				break;
			case QUERY_BY_LAYOUTID:
				type=CONTENT_ITEM_TYPE;
				break;
			case QUERY_BY_DEFAULTFLAG:
				type=CONTENT_ITEM_TYPE;
				break;
			case ITEM_QUERY_ALL_RECORDS:
				type=ITEM_CONTENT_TYPE;
				break;
			case ITEM_QUERY_BY_LAYOUTITEMID:
				type=ITEM_CONTENT_ITEM_TYPE;
				break;
			case ITEM_QUERY_BY_LAYOUTID:
				type=ITEM_CONTENT_TYPE;
				break;
			case ITEM_QUERY_BY_INVENTORYID:
				type= ITEM_CONTENT_TYPE;
				break;
		}
		
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		
		int uriType=sURIMatcher.match(uri);
		
		long id=0;
		Uri newUri=null;
		
		// Inserts are accepted only on the two all-records URIs; by-key URIs are rejected before
		// the database is opened.
		if(uriType != QUERY_ALL_RECORDS && uriType != ITEM_QUERY_ALL_RECORDS) {
			Log.d(DEBUG_TAG+".insert", "URI: "+uriType+", Unable to insert. Invalid URI.");
			throw new IllegalArgumentException("Invalid URI for insert - use QUERY_SELECT_ALL or ITEM_QUERY_SELECT_ALL");
		}
		
		SQLiteDatabase sqlDB=_dbDriver.getWritableDatabase();
		
		try {
			if(uriType == QUERY_ALL_RECORDS) {												// Insert into the Layout table.
				// _id is a TEXT primary key and is not generated, so the caller supplies it in
				// values; a duplicate _id raises SQLiteConstraintException.
				id=sqlDB.insertOrThrow(TABLE_LAYOUT, null, values);
				if(id > 0) {
					Log.d(DEBUG_TAG+".insert", "Row inserted successfully.");
					// The TEXT _id value is appended to the by-id URI, e.g. .../Layout181/<_id>.
					newUri=Uri.withAppendedPath(CONTENT_BY_LAYOUTID, values.getAsString(FIELD_LAYOUTID));
					getContext().getContentResolver().notifyChange(uri, null);
				} else {
					Log.d(DEBUG_TAG+".insert", "Failed to insert row into Invoice with uri: "+uri);
					throw new SQLException("Failed to insert row into Invoice: "+uri);
				}
			} else {																									// Insert into the LayoutItem table.
				id=sqlDB.insertOrThrow(TABLE_LAYOUTITEM, null, values);
				
				if(id > 0) {
					Log.d(DEBUG_TAG+".insert", "Row inserted successfully.");
					newUri=Uri.withAppendedPath(ITEM_CONTENT_BY_LAYOUTITEMID, values.getAsString(FIELD_ITEM_LAYOUTITEMID));
					getContext().getContentResolver().notifyChange(uri, null);
				} else {
					Log.d(DEBUG_TAG+".insert", "Failed to insert row into InvoiceItem with uri: "+uri);
					throw new SQLException("Failed to insert row into InvoiceItem: "+uri);
				}
			}
		}
		catch(SQLiteConstraintException sce) {
			// Constraint failures are rethrown as a plain SQLException carrying the message; other
			// SQLExceptions from insertOrThrow pass through unchanged.
			Log.d(DEBUG_TAG+".insert", "Failed to insert row into, constraint failure: "+sce.getMessage());
			throw new SQLException("Failed to insert row into, constraint failure: "+sce.getMessage());
		}
		
		return newUri;
	}

	@Override
	public boolean onCreate() {
		// Only the application reference is kept here; each request asks _dbDriver for its
		// database, so nothing is opened at creation.
		_dbDriver=(WindwardApplication) getContext().getApplicationContext();
		
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String whereClause, String[] selectionArgs,
			String sortOrder) {
		
		int uriType = sURIMatcher.match(uri);
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// Stays true for the three Layout codes; every LayoutItem case must clear it or the query
		// runs against the Layout table.
		boolean layoutTbl = true;
		
		// Key conditions go through appendWhere, which SQLiteQueryBuilder ANDs with the caller's
		// whereClause; selectionArgs bind only to placeholders in whereClause.
		switch(uriType) {		
			// Query all records from Layout table.
			case QUERY_ALL_RECORDS:
				break;
				
			// Query by Id from the Layout table.
			case QUERY_BY_LAYOUTID:
				// Add the ID to the original query
				queryBuilder.appendWhere(FIELD_LAYOUTID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				break;
				
			// Query by defaultflag from the Layout table.
			case QUERY_BY_DEFAULTFLAG:
				// Add the flag to the original query
				queryBuilder.appendWhere(FIELD_DEFAULTFLAG + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				break;
			case ITEM_QUERY_ALL_RECORDS:
				layoutTbl = false;
				break;
				
			// Query by Id from the LayoutItem table.
			case ITEM_QUERY_BY_LAYOUTITEMID:
				// Add the ID to the original query
				queryBuilder.appendWhere(FIELD_ITEM_LAYOUTITEMID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				layoutTbl = false;
				break;
				
			// Query by LayoutId from the LayoutItem table.
			case ITEM_QUERY_BY_LAYOUTID:
				// Add the ID to the original query
				queryBuilder.appendWhere(FIELD_ITEM_LAYOUTID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				layoutTbl = false;
				break;
			
			// Query by InventoryId from the LayoutItem table.
			case ITEM_QUERY_BY_INVENTORYID:
				// Add the ID to the original query
				queryBuilder.appendWhere(FIELD_ITEM_INVENTORYID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				layoutTbl = false;
				break;
				
			default:
				// Unknown URI type
				Log.d(DEBUG_TAG+".query", "Unknown URI: "+uri);
				throw new IllegalArgumentException("Unknown URI");
		}
		
		if(layoutTbl == true)
			queryBuilder.setTables(TABLE_LAYOUT);
		else
			queryBuilder.setTables(TABLE_LAYOUTITEM);
		SQLiteDatabase sqlDB=_dbDriver.getReadableDatabase();
			
		Cursor cursor = queryBuilder.query(sqlDB, projection, whereClause, selectionArgs, null, null, sortOrder);
		// The cursor watches the request URI and its descendants only, so a change made through a
		// different code path, e.g. Layout181/<guid>, does not reach a cursor opened on Layout180.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);		// Make sure that potential listeners are getting notified
		
		Log.d(DEBUG_TAG+".query", "Total rows returned from query: "+cursor.getCount());
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		int uriType=sURIMatcher.match(uri);
		SQLiteDatabase sqlDB=_dbDriver.getWritableDatabase();
		
		int totalRow=0;
		String saleId;
		StringBuilder modSelection;
		
		switch(uriType) {			
			// Update all records from Layout table.
			case QUERY_ALL_RECORDS:		
				// A null selection updates every row in the Layout table.
				totalRow=sqlDB.update(TABLE_LAYOUT, values, selection, selectionArgs);
				break;
				
			// Update by Id from the Layout table.
			case QUERY_BY_LAYOUTID:
				saleId=uri.getLastPathSegment();
				modSelection=new StringBuilder(FIELD_LAYOUTID+" = "+DatabaseUtils.sqlEscapeString(saleId));
				
				// The caller's selection is appended after the key condition with AND, so the key
				// condition always applies.
				if (!TextUtils.isEmpty(selection)) {
					modSelection.append(" AND ("+selection+")");
				}
				
			  // selectionArgs are passed through, so any ? placeholders in a caller's selection on
			  // a by-key URI are bound from them.
			  totalRow=sqlDB.update(TABLE_LAYOUT, values, modSelection.toString(), selectionArgs);
				break;	
			
			// Update by defaultflag from the Layout table.
			case QUERY_BY_DEFAULTFLAG:
				saleId=uri.getLastPathSegment();
				modSelection=new StringBuilder(FIELD_DEFAULTFLAG+" = "+DatabaseUtils.sqlEscapeString(saleId));
				
				if (!TextUtils.isEmpty(selection)) {
					modSelection.append(" AND ("+selection+")");
				}
				
			  totalRow=sqlDB.update(TABLE_LAYOUT, values, modSelection.toString(), selectionArgs);
				break;
											
			// Update all records from the LayoutItem table.
			case ITEM_QUERY_ALL_RECORDS:
				// A null selection updates every row in the LayoutItem table.
				totalRow=sqlDB.update(TABLE_LAYOUTITEM, values, selection, selectionArgs);
				break;
			
			// Update all records from the LayoutItem table by LayoutItemId.
			case ITEM_QUERY_BY_LAYOUTITEMID:
				saleId=uri.getLastPathSegment();
				modSelection=new StringBuilder(FIELD_ITEM_LAYOUTITEMID+" = "+DatabaseUtils.sqlEscapeString(saleId));
				
				if (!TextUtils.isEmpty(selection)) {
					modSelection.append(" AND ("+selection+")");
				}
			  totalRow=sqlDB.update(TABLE_LAYOUTITEM, values, modSelection.toString(), selectionArgs);
				break;
			
			// Update all records from the LayoutItem table by LayoutId. 
			case ITEM_QUERY_BY_LAYOUTID:
				saleId=uri.getLastPathSegment();
				modSelection=new StringBuilder(FIELD_ITEM_LAYOUTID+" = "+DatabaseUtils.sqlEscapeString(saleId));
				
				if (!TextUtils.isEmpty(selection)) {
					modSelection.append(" AND ("+selection+")");
				}
			  totalRow=sqlDB.update(TABLE_LAYOUTITEM, values, modSelection.toString(), selectionArgs);
				break;
			
			// Update all records from the LayoutItem table by InventoryId. 	
			case ITEM_QUERY_BY_INVENTORYID:
				saleId=uri.getLastPathSegment();
				modSelection=new StringBuilder(FIELD_ITEM_INVENTORYID+" = "+DatabaseUtils.sqlEscapeString(saleId));
				
				if (!TextUtils.isEmpty(selection)) {
					modSelection.append(" AND ("+selection+")");
				}
			  totalRow=sqlDB.update(TABLE_LAYOUTITEM, values, modSelection.toString(), selectionArgs);
				break;
			
			default:
				// Unknown URI type
				Log.d(DEBUG_TAG+".update", "Unknown URI: "+uri);
				throw new IllegalArgumentException("Unknown URI");
		}
		
		// Notify listeners that data has been updated
		getContext().getContentResolver().notifyChange(uri, null);
		// Logged after notifying, so the count appears even when it is zero.
		Log.d(DEBUG_TAG+".upgrade", "Total rows updated: "+totalRow);
					
		return totalRow;
	}
	
	/* (non-Javadoc)
	 * @see android.content.ContentProvider#applyBatch(java.util.ArrayList)
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		ContentProviderResult[] result=new ContentProviderResult[operations.size()];
		
		SQLiteDatabase sqlDB=_dbDriver.getWritableDatabase();
		
		// Operations from super.applyBatch run through this provider's own insert, update and
		// delete, so all of them commit or roll back together inside this transaction.
		sqlDB.beginTransaction();
		try {
			result=super.applyBatch(operations);
			sqlDB.setTransactionSuccessful();
		} catch(Exception e) {
			// The failure is logged and rethrown, so the caller sees the batch failed.
			Log.d(DEBUG_TAG+".applyBatch", "Batch failed: "+e.getLocalizedMessage());
			throw new OperationApplicationException(e.getLocalizedMessage(), e);
		} finally {
			// Commits only if setTransactionSuccessful was reached; otherwise every operation in
			// the batch is rolled back.
			sqlDB.endTransaction();
		}
		
		return result;
	}
}
