/*
 * Exposes three SQLite tables (FreeFormHeader, FreeFormDataEntries and FreeForm) through a
 * ContentProvider, using URIs built as authority, table name and a numeric code joined without a
 * slash. One static UriMatcher turns each incoming URI into one of those codes, and each of query,
 * insert, update, delete and getType switches on that code to pick the table and, for keyed codes,
 * a WHERE clause on the URI's last path segment. The database itself comes from the application
 * object that onCreate stores, so onCreate must run before any other method. Each write ends by
 * notifying observers of the request URI, and query registers its cursor on that same URI.
 */
package com.seltedex.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.seltedex.WindwardApplication;
import com.seltedex.business.Log;

public class FreeFormProvider extends ContentProvider {

    /**
     * Set in onCreate from the application context and used for both writable and readable
     * database handles in every data method.
     */
    private WindwardApplication _dbDriver;
    private static final String DEBUG_TAG = "com.seltedex.data.FreeFormProvider";
    
    // Content Provider Fields
    public static final String AUTHORITY = "com.seltedex.data.FreeFormProvider";
    /**
     * Both MIME strings are shared by all three tables, so getType tells only list from single
     * row, never which table.
     */
    private static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/mt-freeform";
    private static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/mt-freeform";

	 /**
	  * Each code is both the UriMatcher result and a suffix glued to the table name in the URI
	  * path, so changing a value changes the public URI string as well.
	  */
	 private static final int QUERY_ALL_FREEFORMHEADER_RECORDS = 300;
	 private static final int QUERY_BY_FREEFORMHEADER_ID = 301;
	 private static final int QUERY_BY_FREEFORMHEADER_FILE_ID = 302;

	 private static final int QUERY_ALL_FREEFORMDATAENTRY_RECORDS = 303;
	 private static final int QUERY_BY_FREEFORMDATAENTRY_ID = 304;
	 private static final int QUERY_BY_FREEFORMDATAHEADER_ID = 305;

	 private static final int QUERY_ALL_FREEFORM_RECORDS = 306 ;
	 private static final int QUERY_BY_FREEFORM_RECORD_NO = 307;
	 private static final int QUERY_BY_FREEFORM_ID = 308;
    
	/**
	 * Public, unlike the other codes, and routed to the header table even though its value follows
	 * the FreeForm codes.
	 */
	public static final int QUERY_INVOICE_FREEFORM = 309;

	public static final String TABLE_FREEFORMHEADER = "FreeFormHeader";

    public static final String FIELD_FREEFORMHEADER_ID = "_id";
	public static final String FIELD_FREEFORMHEADER_FILE_NO = "File_id";
    public static final String FIELD_FREEFORMHEADER_INDEX = "FreeFormHeader_Index";
    public static final String FIELD_FREEFORMHEADER_DATA = "FreeFormHeader_Data";
	public static final String FIELD_FREEFORMHEADER_MULTIPLE = "FreeFormHeader_MultipleSelect";

	/**
	 * The key is a TEXT primary key, so callers supply _id themselves; a second insert with the
	 * same _id fails the constraint.
	 */
	public	static final	String CREATE_FREEFORMHEADER =
		"CREATE TABLE " + TABLE_FREEFORMHEADER + " (" +
		FIELD_FREEFORMHEADER_ID + " TEXT PRIMARY KEY, " +
		FIELD_FREEFORMHEADER_FILE_NO + " LONG, " +
		FIELD_FREEFORMHEADER_INDEX + " LONG, " +
		FIELD_FREEFORMHEADER_DATA + " TEXT, " +
		FIELD_FREEFORMHEADER_MULTIPLE + " TEXT);";
    
	 public static final String [] ALL_FREEFORMHEADER_FIELDS =
		 {
			 FIELD_FREEFORMHEADER_ID,
			 FIELD_FREEFORMHEADER_FILE_NO,
			 FIELD_FREEFORMHEADER_INDEX,
			 FIELD_FREEFORMHEADER_DATA,
             FIELD_FREEFORMHEADER_MULTIPLE
		 };
    
	 public static final Uri CONTENT_ALL_FREEFORMHEADER_RECORDS =
		 Uri.parse("content://" + AUTHORITY + "/" + TABLE_FREEFORMHEADER + QUERY_ALL_FREEFORMHEADER_RECORDS);
    
	 public static final Uri CONTENT_BY_FREEFORMHEADER_ID =
		 Uri.parse("content://" + AUTHORITY + "/" + TABLE_FREEFORMHEADER + QUERY_BY_FREEFORMHEADER_ID);

	 public static final Uri CONTENT_BY_FREEFORMHEADER_FILE_ID =
		 Uri.parse("content://" + AUTHORITY + "/" + TABLE_FREEFORMHEADER + QUERY_BY_FREEFORMHEADER_FILE_ID);

	public static final String TABLE_FREEFORMDATAENTRIES = "FreeFormDataEntries";
    
    public static final String FIELD_FREEFORMDATAENTRY_ID = "_id";
    public static final String FIELD_FREEFORMDATAENTRY_HEADER_ID = "FreeFormHeader_id";
    public static final String FIELD_FREEFORMDATAENTRY_KEY = "FreeFormDataEntry_key";
    public static final String FIELD_FREEFORMDATAENTRY_DATAENTRY = "DataEntry";

    
	 public	static final	String CREATE_FREEFORMDATAENTRIES =
		 "CREATE TABLE " + TABLE_FREEFORMDATAENTRIES + " (" +
		 FIELD_FREEFORMDATAENTRY_ID + " TEXT PRIMARY KEY, " +
		 FIELD_FREEFORMDATAENTRY_HEADER_ID + " TEXT, " +
		 FIELD_FREEFORMDATAENTRY_KEY + " LONG, " +
		 FIELD_FREEFORMDATAENTRY_DATAENTRY + " TEXT);";
    
	 public static final String [] ALL_FREEFORMDATAENTRY_FIELDS =
		 {
			 FIELD_FREEFORMDATAENTRY_ID,
			 FIELD_FREEFORMDATAENTRY_HEADER_ID,
			 FIELD_FREEFORMDATAENTRY_KEY,
			 FIELD_FREEFORMDATAENTRY_DATAENTRY
		 };
    
	 public static final Uri CONTENT_ALL_FREEFORMDATAENTRY_RECORDS =
		 Uri.parse("content://" + AUTHORITY + "/" + TABLE_FREEFORMDATAENTRIES + QUERY_ALL_FREEFORMDATAENTRY_RECORDS);
    
	 public static final Uri CONTENT_BY_FREEFORMDATAENTRY_ID =
		 Uri.parse("content://" + AUTHORITY + "/" + TABLE_FREEFORMDATAENTRIES + QUERY_BY_FREEFORMDATAENTRY_ID);
    
	 public static final Uri CONTENT_BY_FREEFORMDATAHEADER_ID =
		 Uri.parse("content://" + AUTHORITY + "/" + TABLE_FREEFORMDATAENTRIES + QUERY_BY_FREEFORMDATAHEADER_ID);

	public static final String TABLE_FREEFORM = "FreeForm";
    
    public static final String FIELD_FREEFORM_ID = "_id";
    public static final String FIELD_FREEFORM_RECORD_NO = "Record_id";
    public static final String FIELD_FREEFORM_HEADERINDEX = "FreeForm_HeaderIndex";
	public static final String FIELD_FREEFORM_DATA = "FreeFormCharacterData";
    
	 /**
	  * FreeForm reuses the header's File_id column name, so a selection on
	  * FIELD_FREEFORMHEADER_FILE_NO works against this table too.
	  */
	 public	static final	String CREATE_FREEFORM =
		 "CREATE TABLE " + TABLE_FREEFORM + " (" +
		 FIELD_FREEFORM_ID + " TEXT PRIMARY KEY, " +
		 FIELD_FREEFORM_RECORD_NO + " TEXT, " +
		 FIELD_FREEFORMHEADER_FILE_NO + " LONG, " +
		 FIELD_FREEFORM_HEADERINDEX + " LONG, " +
		 FIELD_FREEFORM_DATA + " TEXT);";
    
	 /**
	  * Cursor column order follows this array, not the CREATE order, so index-based reads must use
	  * this order (File_id comes fourth here).
	  */
	 public static final String [] ALL_FREEFORM_FIELDS =
		 {
			 FIELD_FREEFORM_ID,
			 FIELD_FREEFORM_RECORD_NO,
			 FIELD_FREEFORM_HEADERINDEX,
			 FIELD_FREEFORMHEADER_FILE_NO,
			 FIELD_FREEFORM_DATA
		 };
    
	 public static final Uri CONTENT_ALL_FREEFORM_RECORDS =
		 Uri.parse("content://" + AUTHORITY + "/" + TABLE_FREEFORM + QUERY_ALL_FREEFORM_RECORDS);
    
	 public static final Uri CONTENT_BY_FREEFORM_RECORD_NO =
		 Uri.parse("content://" + AUTHORITY + "/" + TABLE_FREEFORM + QUERY_BY_FREEFORM_RECORD_NO);
    
	 public static final Uri CONTENT_BY_FREEFORM_ID =
		 Uri.parse("content://" + AUTHORITY + "/" + TABLE_FREEFORM + QUERY_BY_FREEFORM_ID);

	public static final Uri CONTENT_BY_INVOICE_FREEFORM =
		Uri.parse("content://" + AUTHORITY + "/" + TABLE_FREEFORMHEADER + QUERY_INVOICE_FREEFORM);

	/**
	 * NO_MATCH makes any unregistered URI return -1, which every switch below sends to its default
	 * branch.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);	
	
	static {
		// FreeFormHeader
		sURIMatcher.addURI(AUTHORITY, TABLE_FREEFORMHEADER + QUERY_ALL_FREEFORMHEADER_RECORDS, QUERY_ALL_FREEFORMHEADER_RECORDS);
		sURIMatcher.addURI(AUTHORITY, TABLE_FREEFORMHEADER + QUERY_BY_FREEFORMHEADER_ID + "/*", QUERY_BY_FREEFORMHEADER_ID);
		sURIMatcher.addURI(AUTHORITY, TABLE_FREEFORMHEADER + QUERY_BY_FREEFORMHEADER_FILE_ID + "/*", QUERY_BY_FREEFORMHEADER_FILE_ID);

		// FreeFormDataEntries
		sURIMatcher.addURI(AUTHORITY, TABLE_FREEFORMDATAENTRIES + QUERY_ALL_FREEFORMDATAENTRY_RECORDS, QUERY_ALL_FREEFORMDATAENTRY_RECORDS);
		sURIMatcher.addURI(AUTHORITY, TABLE_FREEFORMDATAENTRIES + QUERY_BY_FREEFORMDATAENTRY_ID + "/*", QUERY_BY_FREEFORMDATAENTRY_ID);

		// FreeForm
		sURIMatcher.addURI(AUTHORITY, TABLE_FREEFORM + QUERY_ALL_FREEFORM_RECORDS, QUERY_ALL_FREEFORM_RECORDS);
		sURIMatcher.addURI(AUTHORITY, TABLE_FREEFORM + QUERY_BY_FREEFORM_RECORD_NO + "/*", QUERY_BY_FREEFORM_RECORD_NO);
		sURIMatcher.addURI(AUTHORITY, TABLE_FREEFORM + QUERY_BY_FREEFORM_ID + "/*", QUERY_BY_FREEFORM_ID);

		// Registered without a trailing segment, so it matches only the bare path ending in 309.
		sURIMatcher.addURI(AUTHORITY, TABLE_FREEFORMHEADER + QUERY_INVOICE_FREEFORM, QUERY_INVOICE_FREEFORM);

		// Matches data entries by their parent header id; only query handles this code, so delete
		// and update reject it as an unknown URI.
		sURIMatcher.addURI(AUTHORITY, TABLE_FREEFORMDATAENTRIES + QUERY_BY_FREEFORMDATAHEADER_ID + "/*", QUERY_BY_FREEFORMDATAHEADER_ID);
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		// Determine the type of request and get the id field
		int uriType = sURIMatcher.match(uri);
		// Assigned in every case that does not throw, which lets it be logged and returned after
		// the switch.
		int resultCount;
		String id = "";
		
		// Connect to the database
		SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
		// Delete
		switch(uriType) {

			// FreeFormHeader
			case QUERY_ALL_FREEFORMHEADER_RECORDS :
				// An empty or null selection deletes every row in the table and returns that
				// count.
				if (TextUtils.isEmpty(selection)) {
					resultCount = sqlDB.delete(TABLE_FREEFORMHEADER, null, null);
				} else {
					resultCount = sqlDB.delete(TABLE_FREEFORMHEADER, selection, selectionArgs);
				}
				break;
			case QUERY_BY_FREEFORMHEADER_ID :
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					// sqlEscapeString wraps the segment in single quotes and doubles inner quotes,
					// so a key of O'Neil becomes 'O''Neil' and cannot end the literal early.
					resultCount = sqlDB.delete(TABLE_FREEFORMHEADER, FIELD_FREEFORMHEADER_ID + " = " + DatabaseUtils.sqlEscapeString(id), null);
				} else {
					// The caller's clause is kept in parentheses so an OR inside it cannot escape
					// the key condition; e.g. "Index > ?" with id abc gives "(Index > ?) and _id =
					// 'abc'", and selectionArgs bind only to the caller's placeholders.
					resultCount = sqlDB.delete(TABLE_FREEFORMHEADER, "(" + selection + ") and " + FIELD_FREEFORMHEADER_ID + " = " + DatabaseUtils.sqlEscapeString(id), selectionArgs);
				}
				break;
			case QUERY_BY_FREEFORMHEADER_FILE_ID :
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					resultCount = sqlDB.delete(TABLE_FREEFORMHEADER, FIELD_FREEFORMHEADER_FILE_NO + " = " + DatabaseUtils.sqlEscapeString(id), null);
				} else {
					resultCount = sqlDB.delete(TABLE_FREEFORMHEADER, "(" + selection + ") and " + FIELD_FREEFORMHEADER_FILE_NO + " = " + DatabaseUtils.sqlEscapeString(id), selectionArgs);
				}
				break;

			// FreeFormDataEntries
			case QUERY_ALL_FREEFORMDATAENTRY_RECORDS :
				if (TextUtils.isEmpty(selection)) {
					resultCount = sqlDB.delete(TABLE_FREEFORMDATAENTRIES, null, null);
				} else {
					resultCount = sqlDB.delete(TABLE_FREEFORMDATAENTRIES, selection, selectionArgs);
				}
				break;
			case QUERY_BY_FREEFORMDATAENTRY_ID :
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					resultCount = sqlDB.delete(TABLE_FREEFORMDATAENTRIES, FIELD_FREEFORMDATAENTRY_ID + " = " + DatabaseUtils.sqlEscapeString(id), null);
				} else {
					resultCount = sqlDB.delete(TABLE_FREEFORMDATAENTRIES, "(" + selection + ") and " + FIELD_FREEFORMDATAENTRY_ID + " = " + DatabaseUtils.sqlEscapeString(id), selectionArgs);
				}
				break;


			// FreeForm
			case QUERY_ALL_FREEFORM_RECORDS :
				if (TextUtils.isEmpty(selection)) {
					resultCount = sqlDB.delete(TABLE_FREEFORM, null, null);
				} else {
					resultCount = sqlDB.delete(TABLE_FREEFORM, selection, selectionArgs);
				}
				break;
			case QUERY_BY_FREEFORM_RECORD_NO :
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					resultCount = sqlDB.delete(TABLE_FREEFORM, FIELD_FREEFORM_RECORD_NO + " = " + DatabaseUtils.sqlEscapeString(id), null);
				} else {
					resultCount = sqlDB.delete(TABLE_FREEFORM, "(" + selection + ") and " + FIELD_FREEFORM_RECORD_NO + " = " + DatabaseUtils.sqlEscapeString(id), selectionArgs);
				}
				break;
			case QUERY_BY_FREEFORM_ID :
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					resultCount = sqlDB.delete(TABLE_FREEFORM, FIELD_FREEFORM_ID + " = " + DatabaseUtils.sqlEscapeString(id), null);
				} else {
					resultCount = sqlDB.delete(TABLE_FREEFORM, "(" + selection + ") and " + FIELD_FREEFORM_ID + " = " + DatabaseUtils.sqlEscapeString(id), selectionArgs);
				}
				break;

			// Not supported
			default :
				// Codes 305 and 309, and any unmatched URI, end here before any row is touched.
				Log.d(DEBUG_TAG + ".delete", "Unknown URI: " + uri);
	            throw new IllegalArgumentException("Unknown URI");	
		}
		// Observers are notified even when zero rows were deleted.
		Log.d(DEBUG_TAG + ".delete", "URI: " + uriType+ ", Number Of Rows Deleted: " + resultCount);

		// Notify the listeners
		getContext().getContentResolver().notifyChange(uri, null);

		// Return the number of rows deleted
		return resultCount;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		 // Return MIME type for a particular URI
	    int uriType = sURIMatcher.match(uri);

	    // Lists and file-based or record-number lookups report the directory type because they can
	    // return many rows; only _id lookups report the item type.
	    switch (uriType){
	    
	      case QUERY_ALL_FREEFORMHEADER_RECORDS :  return CONTENT_TYPE;
	      case QUERY_BY_FREEFORMHEADER_ID :  return CONTENT_ITEM_TYPE;
	      case QUERY_BY_FREEFORMHEADER_FILE_ID :  return CONTENT_TYPE;

	      case QUERY_ALL_FREEFORMDATAENTRY_RECORDS :  return CONTENT_TYPE;
	      case QUERY_BY_FREEFORMDATAENTRY_ID :  return CONTENT_ITEM_TYPE;

	      case QUERY_ALL_FREEFORM_RECORDS :  return CONTENT_TYPE;
	      case QUERY_BY_FREEFORM_RECORD_NO :  return CONTENT_TYPE;
	      case QUERY_BY_FREEFORM_ID :  return CONTENT_ITEM_TYPE;
	      
	      // Codes 305 and 309 are not listed, so they also fall through to null, as does any
	      // unmatched URI.
	      default: return null;
	    }
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// Verify the URI
	    int uriType = sURIMatcher.match(uri);
	    // Only the three whole-table codes are accepted, so inserting through a keyed URI such as
	    // FreeForm308/x throws before the database is opened.
	    if (	(uriType != QUERY_ALL_FREEFORMHEADER_RECORDS) &&
	    		(uriType != QUERY_ALL_FREEFORMDATAENTRY_RECORDS) &&
	    		(uriType != QUERY_ALL_FREEFORM_RECORDS)) {    	 
	    	Log.d(DEBUG_TAG + ".insert", "URI: " + uriType+ ", Unable to insert. Invalid URI.");
	    	throw new IllegalArgumentException("Invalid URI for insert - use QUERY_SELECT_ALL");    	 
	    }

	    // Get the database
	    SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();

	    // Determine the table being updated
	    long result = -1;
	    String tableName = "";
	    // The checks above guarantee one of the three branches sets tableName, so it is never left
	    // empty when the insert runs.
	    try {

	        if (uriType == QUERY_ALL_FREEFORMHEADER_RECORDS) {
	      	  tableName = TABLE_FREEFORMHEADER;
	        } else if (uriType == QUERY_ALL_FREEFORMDATAENTRY_RECORDS) {
	      	  tableName = TABLE_FREEFORMDATAENTRIES;
	        } else if (uriType == QUERY_ALL_FREEFORM_RECORDS) {
	      	  tableName = TABLE_FREEFORM;
		    }

		    // Perform the insert
	        result = sqlDB.insertOrThrow(tableName, null, values);	    	
	        // A positive rowid is the only success signal; anything else is turned into an
	        // SQLException carrying the request URI.
	        if(result <= 0) {
				Log.d(DEBUG_TAG + ".insert", "Failed to insert row into " + uri);
	    		throw new SQLException ("Failed to insert row into " + uri);    	 
	        }
	    } catch (SQLiteConstraintException e) {		
			Log.d(DEBUG_TAG + ".insert", "Failed to insert row into, constraint failure: " + e.getMessage());
	    	// A constraint failure, such as a duplicate _id, is rethrown as a plain SQLException,
	    	// so callers only need to catch that one type.
	    	throw new SQLException("Failed to insert row into, constraint failure: " + e.getMessage());
	    }

		// Success
		Log.d(DEBUG_TAG + ".insert", "Row inserted successfully.");

		// Return the table's by-id URI with the _id of the inserted record appended onto it.
		Uri resultUri = Uri.withAppendedPath(uriType == QUERY_ALL_FREEFORMHEADER_RECORDS ? CONTENT_BY_FREEFORMHEADER_ID : uriType == QUERY_ALL_FREEFORMDATAENTRY_RECORDS ? CONTENT_BY_FREEFORMDATAENTRY_ID : CONTENT_BY_FREEFORM_ID, values.getAsString("_id"));

		// Notify the listeners
		getContext().getContentResolver().notifyChange(uri, null);
		
		// All done
		return resultUri;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		// The cast requires the manifest's application class to be WindwardApplication; otherwise
		// the provider fails at creation with a ClassCastException.
		_dbDriver = (WindwardApplication) this.getContext().getApplicationContext();
		return true;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,	String sortOrder) {
	    
	    // Prepare the query
	    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	    int uriType = sURIMatcher.match(uri);
	    String tableName;
	    // Keyed cases add their key test with appendWhere; the builder later ANDs it with the
	    // caller's selection, so both conditions must hold.
	    switch (uriType) {

			// FreeFormHeader
			case QUERY_ALL_FREEFORMHEADER_RECORDS:
				tableName = TABLE_FREEFORMHEADER;
	    		break;
	    	case QUERY_BY_FREEFORMHEADER_ID:
				tableName = TABLE_FREEFORMHEADER;		  
	    		// The segment is escaped into a quoted literal here rather than bound as an
	    		// argument, so selectionArgs stay aligned with the caller's own placeholders.
	    		queryBuilder.appendWhere(FIELD_FREEFORMHEADER_ID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
	    		break;
	    	case QUERY_BY_FREEFORMHEADER_FILE_ID:
				tableName = TABLE_FREEFORMHEADER;		  
	    		queryBuilder.appendWhere(FIELD_FREEFORMHEADER_FILE_NO + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
	    		break;

			// FreeFormDataEntries
			case QUERY_ALL_FREEFORMDATAENTRY_RECORDS:
				tableName = TABLE_FREEFORMDATAENTRIES;
	    		break;
	    	case QUERY_BY_FREEFORMDATAENTRY_ID:
				tableName = TABLE_FREEFORMDATAENTRIES;		  
	    		queryBuilder.appendWhere(FIELD_FREEFORMDATAENTRY_ID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
	    		break;

	    	// FreeForm
			case QUERY_ALL_FREEFORM_RECORDS:
				tableName = TABLE_FREEFORM;
	    		break;
	    	case QUERY_BY_FREEFORM_RECORD_NO:
				tableName = TABLE_FREEFORM;		  
	    		queryBuilder.appendWhere(FIELD_FREEFORM_RECORD_NO + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
	    		break;
	    	case QUERY_BY_FREEFORM_ID:
				tableName = TABLE_FREEFORM;		  
	    		queryBuilder.appendWhere(FIELD_FREEFORM_ID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
	    		break;

			// Reads the header table with no key condition, so the result equals the all-headers
			// query unless the caller's selection narrows it.
			case QUERY_INVOICE_FREEFORM:
				tableName = TABLE_FREEFORMHEADER;
				break;

			// Filters data entries on their parent header's id, e.g. FreeFormDataEntries305/abc
			// returns every entry whose FreeFormHeader_id is 'abc'.
			case QUERY_BY_FREEFORMDATAHEADER_ID:
				tableName = TABLE_FREEFORMDATAENTRIES;
				queryBuilder.appendWhere(FIELD_FREEFORMDATAENTRY_HEADER_ID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				break;

			default:
				Log.d(DEBUG_TAG + ".query", "Unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI");
	    }
	    
	    // Set the table to query
	    queryBuilder.setTables(tableName);
	    
	    // Perform the query
		SQLiteDatabase db = _dbDriver.getReadableDatabase();
		// No GROUP BY or HAVING is passed; a null projection returns all columns, and sortOrder
		// goes straight into ORDER BY.
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		// Register for changes
		cursor.setNotificationUri(this.getContext().getContentResolver(), uri);

		// Return the results
		Log.d(DEBUG_TAG + ".query", "Total rows returned from query: " + cursor.getCount());
		// The cursor is returned open and was registered on the request URI, so the caller must
		// close it and will be notified of changes sent to that URI.
		return cursor;
	}

	/**
	 * Uses the same URI-to-table mapping as delete, but puts the key condition before the caller's
	 * selection, and rejects codes 305 and 309 as unknown.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Determine the type of request
		int uriType = sURIMatcher.match(uri);

		// Determine which table we are updating	  	 
		String tableName = "";
		// The database is opened before the URI is checked, so an unknown URI still opens it and
		// then throws.
		SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
		String id = "";
		String modSelection;
		int result = 0;

		// Update
		switch(uriType) {

			// FreeFormHeader
			case QUERY_ALL_FREEFORMHEADER_RECORDS:
				tableName = TABLE_FREEFORMHEADER;
				// The caller's selection goes through unchanged, so a null selection updates every
				// row in the table.
				result = sqlDB.update(tableName, values, selection, selectionArgs);
				break;
			case QUERY_BY_FREEFORMHEADER_ID:
				id = uri.getLastPathSegment();
				// The key condition comes first and the caller's selection is appended after AND.
				// selectionArgs bind to the placeholders in the caller's selection.
				modSelection = FIELD_FREEFORMHEADER_ID + " = " + DatabaseUtils.sqlEscapeString(id);
				if (!TextUtils.isEmpty(selection)) {
					modSelection += " AND (" + selection + ")";
				}
				result = sqlDB.update(TABLE_FREEFORMHEADER, values, modSelection, selectionArgs);
				break;
			case QUERY_BY_FREEFORMHEADER_FILE_ID:
				id = uri.getLastPathSegment();
				modSelection = FIELD_FREEFORMHEADER_FILE_NO + " = " + DatabaseUtils.sqlEscapeString(id);
				if (!TextUtils.isEmpty(selection)) {
					modSelection += " AND (" + selection + ")";
				}
				result = sqlDB.update(TABLE_FREEFORMHEADER, values, modSelection, selectionArgs);
				break;

			// FreeFormDataEntries
			case QUERY_ALL_FREEFORMDATAENTRY_RECORDS:
				tableName = TABLE_FREEFORMDATAENTRIES;
				result = sqlDB.update(tableName, values, selection, selectionArgs);
				break;
			case QUERY_BY_FREEFORMDATAENTRY_ID:
				id = uri.getLastPathSegment();
				modSelection = FIELD_FREEFORMDATAENTRY_ID + " = " + DatabaseUtils.sqlEscapeString(id);
				if (!TextUtils.isEmpty(selection)) {
					modSelection += " AND (" + selection + ")";
				}
				result = sqlDB.update(TABLE_FREEFORMDATAENTRIES, values, modSelection, selectionArgs);
				break;

			// FreeForm
			case QUERY_ALL_FREEFORM_RECORDS:
				tableName = TABLE_FREEFORM;
				result = sqlDB.update(tableName, values, selection, selectionArgs);
				break;
			case QUERY_BY_FREEFORM_RECORD_NO:
				id = uri.getLastPathSegment();
				modSelection = FIELD_FREEFORM_RECORD_NO + " = " + DatabaseUtils.sqlEscapeString(id);
				if (!TextUtils.isEmpty(selection)) {
					modSelection += " AND (" + selection + ")";
				}
				result = sqlDB.update(TABLE_FREEFORM, values, modSelection, selectionArgs);
				break;
			case QUERY_BY_FREEFORM_ID:
				id = uri.getLastPathSegment();
				modSelection = FIELD_FREEFORM_ID + " = " + DatabaseUtils.sqlEscapeString(id);
				if (!TextUtils.isEmpty(selection)) {
					modSelection += " AND (" + selection + ")";
				}
				result = sqlDB.update(TABLE_FREEFORM, values, modSelection, selectionArgs);
				break;

			// Not supported
			default:
				Log.d(DEBUG_TAG + ".update", "Unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI");
		}

		// Success. Notify all listeners.		
		getContext().getContentResolver().notifyChange(uri, null);

		// Inform the caller how many records were updated
		Log.d(DEBUG_TAG + ".update", "Total rows updated: " + result);
		// This is the number of rows changed; observers were already notified, even if the count
		// is zero.
		return result;
	}

}
