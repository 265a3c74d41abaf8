/*
 * Exposes the Tax SQLite table through a ContentProvider with two URIs: the whole table and one
 * tax row by its numeric _id. Each of delete, query and update matches the URI against sURIMatcher
 * and, for the single-row URI, adds an _id equality clause alongside any caller selection. It then
 * runs the statement on the database from the application object cached in onCreate, and writes
 * notify observers of that URI afterwards. Inserts are accepted only on the whole-table URI, and
 * query registers its cursor for the requested URI so those notifications reach it.
 */
package com.seltedex.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.seltedex.WindwardApplication;
import com.seltedex.business.Log;

public class TaxProvider extends ContentProvider {

	final private static String DEBUG_TAG = "com.seltedex.data.TaxProvider";
	
    /**
     * Cached in onCreate; every method obtains its database through it.
     */
    private WindwardApplication _dbDriver;
    
	/**
	 * Column names; _id is the key matched by CONTENT_BY_TAXID, whose last segment must be
	 * numeric.
	 */
	public static final String FIELD_TAXID = "_id";
	public static final String FIELD_SYSTEM5ID = "System5Id";
	public static final String FIELD_RATEACTIVEDATE = "RateActiveDate";
	public static final String FIELD_TAXFLAG = "TaxFlag";
	public static final String FIELD_TAXRATE = "TaxRate";
	public static final String FIELD_TAXNAME = "TaxName";
	public static final String FIELD_MINIMUM = "MinimumAmount";
	public static final String FIELD_MAXIMUM = "MaximumAmount";	
	
	public final static String TABLE_TAX = "Tax";
	public final static String[] ALL_FIELDS = {FIELD_TAXID, FIELD_SYSTEM5ID, FIELD_RATEACTIVEDATE, FIELD_TAXFLAG, FIELD_TAXRATE, FIELD_TAXNAME, FIELD_MINIMUM, FIELD_MAXIMUM };
    private static final String AUTHORITY = "com.seltedex.data.TaxProvider";

    /**
     * Match codes, also appended straight to the table name to form the path: Tax160 for the table
     * and Tax161 for one row.
     */
    private static final int QUERY_ALL_RECORDS = 160;  
    private static final int QUERY_BY_TAXID = 161;  

    public static final Uri CONTENT_ALL_RECORDS = Uri.parse("content://" + AUTHORITY + "/" + TABLE_TAX + QUERY_ALL_RECORDS);
    public static final Uri CONTENT_BY_TAXID = Uri.parse("content://" + AUTHORITY + "/" + TABLE_TAX + QUERY_BY_TAXID);

    private static final String CONTENT_TYPE = "vnd.android.cursor.dir/mt-tax";
    private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/mt-tax";

    /**
     * TaxRate, MinimumAmount and MaximumAmount are INTEGER columns; RateActiveDate's LONG type
     * gets NUMERIC affinity in SQLite.
     */
    public final static String CREATE_TAX =
			"CREATE TABLE " + TABLE_TAX + " (" +
					FIELD_TAXID + " TEXT PRIMARY KEY, " +
					FIELD_SYSTEM5ID + " INTEGER, " +
					FIELD_RATEACTIVEDATE + " LONG, " +
					FIELD_TAXFLAG + " INTEGER, " +
					FIELD_TAXRATE + " INTEGER, " +
					FIELD_TAXNAME + " TEXT, " +
					FIELD_MINIMUM + " INTEGER, " +
					FIELD_MAXIMUM + " INTEGER" +
			");";
		
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    // Used to associate the path to the URIMatcher
    static {
        sURIMatcher.addURI(AUTHORITY, TABLE_TAX + QUERY_ALL_RECORDS, QUERY_ALL_RECORDS);
        // The # wildcard matches only a run of digits, so .../Tax161/5 matches while
        // .../Tax161/abc gives NO_MATCH; this is what lets delete, query and update inline the id
        // unquoted.
        sURIMatcher.addURI(AUTHORITY, TABLE_TAX + QUERY_BY_TAXID + "/#", QUERY_BY_TAXID);
    }

	@Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
        int rowsDeleted;
        
        switch (uriType) {
	        case QUERY_ALL_RECORDS:
	        	if(TextUtils.isEmpty(selection)) {
	        		rowsDeleted = sqlDB.delete(TABLE_TAX, null, null); // to get the number of items deleted
	        	} else {
	        		rowsDeleted = sqlDB.delete(TABLE_TAX, selection, selectionArgs);
	        	}
	        	break;
	        case QUERY_BY_TAXID:
	        	String id = uri.getLastPathSegment();
	        	if(TextUtils.isEmpty(selection)) {
	        		// The digits-only id becomes an unquoted literal, e.g. _id = 5; compared with
	        		// the TEXT column, SQLite applies text affinity to the number before
	        		// comparing.
	        		selection = FIELD_TAXID + " = " + id;
	        		rowsDeleted = sqlDB.delete(TABLE_TAX, selection, null);
	        	} else {
	        		// Parentheses keep an OR in the caller's selection from bypassing the id
	        		// check, and the args still bind only the caller's placeholders.
	        		selection = "(" + selection + ") and " + FIELD_TAXID + " = " + id;
	        		rowsDeleted = sqlDB.delete(TABLE_TAX, selection, selectionArgs);
	        	}
	        	break;
	        default:
	            Log.d(DEBUG_TAG + ".delete", "Unknown URI: " + uri);
	            throw new IllegalArgumentException("Unknown URI");
        }
        
        Log.d(DEBUG_TAG + ".delete", "URI: " + uriType + ", Number Of Rows Deleted: " + rowsDeleted);

        // Notifies observers of the exact URI used, including cursors registered by query.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        // With no default branch, an unmatched URI returns null rather than throwing.
        int uriType = sURIMatcher.match(uri);
        String returnVal = null;

        switch (uriType) {
	        case QUERY_ALL_RECORDS:
	        	returnVal = CONTENT_TYPE;
	        	break;
	        case QUERY_BY_TAXID:
	        	returnVal = CONTENT_ITEM_TYPE; // Only one record will be returned for a tax ID
	        	break;
        }
       
      return returnVal;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri contentURI = null;
        int uriType = sURIMatcher.match(uri);
        long rowID;
        
        // You can only insert into QUERY_ALL_RECORDS.  You cannot insert into specific records.
        if(uriType != QUERY_ALL_RECORDS) {
            Log.d(DEBUG_TAG + ".insert", "URI: " + uriType + ", Unable to insert. Invalid URI.");
        	throw new IllegalArgumentException("Invalid URI for insert - use QUERY_ALL_RECORDS");
        }        
        
        SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();       
        try {
	        // A duplicate _id raises SQLiteConstraintException, which the catch rethrows as
	        // SQLException with the same message.
	        rowID = sqlDB.insertOrThrow(TABLE_TAX, null, values);

	        // If Insert Succeeds
	        if (rowID > 0) {
	            Log.d(DEBUG_TAG + ".insert", "Row inserted successfully.");
	            // The appended value is the rowid that insertOrThrow returns, SQLite's internal
	            // row number, giving for example .../Tax160/3; it is not read from the _id column.
	            contentURI = ContentUris.withAppendedId(uri, rowID);
	            getContext().getContentResolver().notifyChange(uri, null);
	        } else { // If Insert Fails
	            Log.d(DEBUG_TAG + ".insert", "Failed to insert row into " + uri);
	        	throw new SQLException("Failed to insert row into " + uri);
	        }
        } catch(SQLiteConstraintException e) {
            Log.d(DEBUG_TAG + ".insert", "Failed to insert row into, constraint failure: " + e.getMessage());
        	throw new SQLException("Failed to insert row into, constraint failure: " + e.getMessage());
        }
            
        return contentURI;
    }

    @Override
    public boolean onCreate() {
        // The cast requires the application class to be WindwardApplication, otherwise
        // ClassCastException is thrown.
        _dbDriver = (WindwardApplication) getContext().getApplicationContext();
        
        return true; // let Android know that the provider was successfully loaded
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        
        queryBuilder.setTables(TABLE_TAX);
        
        int uriType = sURIMatcher.match(uri);
        
        switch (uriType) {
	        case QUERY_ALL_RECORDS:
	        	break;
	        case QUERY_BY_TAXID:
	            // adding the ID to the original query
	        	queryBuilder.appendWhere(FIELD_TAXID + " = " + uri.getLastPathSegment());
	        	break;
	        default:
	            Log.d(DEBUG_TAG + ".query", "Unknown URI: " + uri);
	            throw new IllegalArgumentException("Unknown URI");
        }
        
        SQLiteDatabase sqlDB = _dbDriver.getReadableDatabase();
        Cursor cursor = queryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
        // Lets the notifyChange calls in delete, insert and update mark this cursor as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        
        // getCount makes the cursor fill its window, so the query executes here.
        Log.d(DEBUG_TAG + ".query", "Total rows returned from query: " + cursor.getCount());

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
        int rowsUpdated;
        String id;

        switch (uriType) {
	        case QUERY_ALL_RECORDS:  // Allow All Records to be updated
	        	// A null selection updates every row in the table.
	        	rowsUpdated = sqlDB.update(TABLE_TAX, values, selection, selectionArgs);
	            break;
	        case QUERY_BY_TAXID:
	            id = uri.getLastPathSegment();
	            // The id clause comes first and any caller selection follows in parentheses, e.g.
	            // _id = 5 AND (TaxFlag = ?).
	            StringBuilder modSelection = new StringBuilder(FIELD_TAXID + " = " + id);
	
	            if (!TextUtils.isEmpty(selection)) {
	                modSelection.append(" AND (" + selection + ")");
	            }
	            rowsUpdated = sqlDB.update(TABLE_TAX, values, modSelection.toString(), selectionArgs);
	            break;
	        default:
	            Log.d(DEBUG_TAG + ".update", "Unknown URI: " + uri);
	            throw new IllegalArgumentException("Unknown URI");
        }
        
        // Sent even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        Log.d(DEBUG_TAG + ".update", "Total rows updated: " + rowsUpdated);
        
        return rowsUpdated;
    }
    
}
