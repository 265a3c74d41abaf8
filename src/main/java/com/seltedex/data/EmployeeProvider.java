/*
 * Exposes the Employee SQLite table through Android's ContentProvider interface. Callers address
 * the whole table with CONTENT_ALL_RECORDS or a single row with CONTENT_BY_EMPLOYEEID plus an
 * appended _id segment. The static UriMatcher turns either form into an int code, and each
 * operation checks that code. onCreate must run before any other method because it fetches the
 * application object whose databases all reads and writes use. Writes notify observers of the
 * given URI, single-row deletes and updates also notify the table URI, and query registers its
 * cursor for those notifications.
 */
package com.seltedex.data;

import android.content.ContentProvider;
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

public class EmployeeProvider extends ContentProvider {

	private static final String DEBUG_TAG = "com.seltedex.data.EmployeeProvider";
	/**
	 * Set once in onCreate; each call asks it for a fresh readable or writable SQLiteDatabase
	 * rather than keeping one.
	 */
	private WindwardApplication _dbDriver;

	/*  EMPLOYEE TABLE AND FIELDS DEFINITION */
	
	public static final String TABLE_EMPLOYEE = "Employee";
	/**
	 * The key is TEXT, so item URIs carry it as a path segment and lookups compare it as an
	 * escaped string literal.
	 */
	public static final String FIELD_EMPLOYEEID = "_id";
	public static final String FIELD_USERID = "UserId";
	public static final String FIELD_USERNAME = "UserName";
	public static final String FIELD_EMPLOYEENUMBER = "EmployeeNumber";
	public static final String FIELD_PINNUBMER = "PinNumber";
	public static final String FIELD_LASTCHECKIN = "LastCheckIn";
	public static final String FIELD_LASTCHECKOUT = "LastCheckOut";
	public static final String FIELD_CHECKINOUTID = "CheckInOutId";
	public static final String FIELD_ADMINUSERFLAG = "AdminUserFlag";
	public static final String FIELD_TOKEN = "Token";
	public static final String FIELD_FLAGS = "UserFlags";
	public static final String FIELD_ISSALESPERSONFLAG = "IsSalesPersonFlag";
	
	public static final String[] ALL_FIELDS = { FIELD_EMPLOYEEID,
											    FIELD_USERID, 
												FIELD_USERNAME, 
												FIELD_EMPLOYEENUMBER, 
												FIELD_PINNUBMER, 
												FIELD_LASTCHECKIN, 
												FIELD_LASTCHECKOUT, 
												FIELD_CHECKINOUTID, 
												FIELD_ADMINUSERFLAG, 
												FIELD_TOKEN, 
												FIELD_FLAGS, 
												FIELD_ISSALESPERSONFLAG };
	
	public static final String CREATE_EMPLOYEE 	= 
																"CREATE TABLE " + TABLE_EMPLOYEE 
																+ " (" 	+ FIELD_EMPLOYEEID + " TEXT PRIMARY KEY, "
																		+ FIELD_USERID + " TEXT, "
																		+ FIELD_USERNAME + " TEXT, "
																		+ FIELD_EMPLOYEENUMBER + " TEXT, "
																		+ FIELD_PINNUBMER + " TEXT, "
																		+ FIELD_LASTCHECKIN + " LONG, " 
																		+ FIELD_LASTCHECKOUT + " LONG);";


	
	private static final int QUERY_ALL_RECORDS     = 200;   // URI to query all records from the table
	private static final int QUERY_BY_EMPLOYEEID   = 201;   // URI to query one item
	
	// The following are unique URI's for use with the provider.  They match
	// a query or item/record at the database level.
	public static final Uri CONTENT_ALL_RECORDS    = Uri.parse("content://com.seltedex.data.EmployeeProvider/Employee" + QUERY_ALL_RECORDS);
	/**
	 * The code is appended to the path, giving "Employee200" and "Employee201"; the item form
	 * needs one further segment holding the _id.
	 */
	public static final Uri CONTENT_BY_EMPLOYEEID = Uri.parse("content://com.seltedex.data.EmployeeProvider/Employee" + QUERY_BY_EMPLOYEEID);

	private static final String AUTHORITY = "com.seltedex.data.EmployeeProvider";

	// Constant to identify the requested operation
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	/**
	 * Returned by getType: the dir type for the table URI, the item type for one row.
	 */
	private static final String CONTENT_TYPE = "vnd.android.cursor.dir/mt-employee";
	private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/mt-employee";
	
	static {
		sURIMatcher.addURI(AUTHORITY, "Employee" + QUERY_ALL_RECORDS, QUERY_ALL_RECORDS);
		// "*" matches exactly one segment of any text, so "Employee201/abc" matches while a bare
		// "Employee201" or "Employee201/a/b" yields NO_MATCH.
		sURIMatcher.addURI(AUTHORITY, "Employee" + QUERY_BY_EMPLOYEEID + "/*", QUERY_BY_EMPLOYEEID);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
	    SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
	    int rowsDeleted = 0;   // Total number of rows deleted.
	    
	    switch (uriType) {

	    case QUERY_ALL_RECORDS:
	      // An empty selection becomes null, which deletes every row; the args are dropped too,
	      // since there are no placeholders to bind.
	      rowsDeleted = sqlDB.delete(TABLE_EMPLOYEE, 
	          TextUtils.isEmpty(selection) ? null : selection, 
	          TextUtils.isEmpty(selection) ? null : selectionArgs);
	      break;
	    case QUERY_BY_EMPLOYEEID:
	      String id = uri.getLastPathSegment();
	      if (TextUtils.isEmpty(selection)) {
	        // The id is escaped into a literal, e.g. O'Neil becomes 'O''Neil', so no bind
	        // arguments are needed here.
	        rowsDeleted = sqlDB.delete(TABLE_EMPLOYEE, FIELD_EMPLOYEEID + " = " + DatabaseUtils.sqlEscapeString(id), null);
	      } else {
	        // The caller's clause is parenthesised so an OR inside it cannot widen the match past
	        // the id; selectionArgs bind only the caller's placeholders.
	        rowsDeleted = sqlDB.delete(TABLE_EMPLOYEE, 
	            "(" + selection + ") and " + FIELD_EMPLOYEEID  + " = " + DatabaseUtils.sqlEscapeString(id), 
	          	selectionArgs);
	      }
	      break;
	    default:
	      Log.d(DEBUG_TAG+".delete", "Unknown URI: " + uri);
	      throw new IllegalArgumentException("Unknown URI");
	    }
	    Log.d(DEBUG_TAG+".delete", "URI: " + uriType + ", Number Of Rows Deleted: " + rowsDeleted);
	    getContext().getContentResolver().notifyChange(uri, null);
	    if (uriType == QUERY_BY_EMPLOYEEID) {
	      // The table URI is not an ancestor of "Employee201/<id>", so observers of the full list
	      // would miss this change without a separate notification.
	      getContext().getContentResolver().notifyChange(CONTENT_ALL_RECORDS, null);
	    }
	    return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		int uriType = sURIMatcher.match(uri);
		String type = null;
		
		switch (uriType) {
	    	case QUERY_ALL_RECORDS:
	    		type = CONTENT_TYPE;
	    		break;
	    	case QUERY_BY_EMPLOYEEID:
	    		type = CONTENT_ITEM_TYPE;
	    		break;
		}
		// Unmatched URIs yield null here instead of the exception the other methods throw.
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		int uriType = sURIMatcher.match(uri);
	    // Only the table URI is accepted; the new row's key comes from values, not from the URI.
	    if (uriType != QUERY_ALL_RECORDS) {
	    	Log.d(DEBUG_TAG+".insert", "URI: " + uriType + ", Unable to insert. Invalid URI.");
	    	throw new IllegalArgumentException("Invalid URI for insert - use QUERY_ALL_RECORDS");
	    }
	    
	    SQLiteDatabase db = _dbDriver.getWritableDatabase();
	    long id = 0;
	    try 
	    {
	    	// A duplicate _id raises SQLiteConstraintException, which the catch below rethrows as
	    	// a plain SQLException carrying the same message.
	    	id = db.insertOrThrow(TABLE_EMPLOYEE, null, values);
	    	if (id > 0) {
	    		Log.d(DEBUG_TAG+".insert", "Row inserted successfully.");
	    		// The _id value is appended to the item URI, so the result has the form
	    		// ".../Employee201/<_id>".
	    		Uri itemUri = Uri.withAppendedPath(CONTENT_BY_EMPLOYEEID, values.getAsString(FIELD_EMPLOYEEID));
	    		// Only the table URI is notified; nothing observes the new item URI yet.
	    		getContext().getContentResolver().notifyChange(uri, null);
	        	return itemUri;
	    	}
	    	Log.d(DEBUG_TAG+".insert", "Failed to insert row into " + uri);
	    	// Reached when the returned row id is not positive.
	    	throw new SQLException("Failed to insert row into " + uri);
	    } 
	    catch(SQLiteConstraintException ex)
	    {
	    	Log.d(DEBUG_TAG+".insert", "Failed to insert row into, constraint failure: " + ex.getMessage());
	    	throw new SQLException("Failed to insert row into, constraint failure: " + ex.getMessage());
	    } 
	}

	@Override
	public boolean onCreate() {
		// The cast requires the application class to be WindwardApplication, otherwise provider
		// startup fails with ClassCastException.
		_dbDriver =  (WindwardApplication) getContext().getApplicationContext(); 
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	    queryBuilder.setTables(TABLE_EMPLOYEE);
	    
	    // All possible queries into the Employee table.
	    int uriType = sURIMatcher.match(uri);
	    switch (uriType) {
	      case QUERY_ALL_RECORDS:
	         break;
	      case QUERY_BY_EMPLOYEEID:
	        // SQLiteQueryBuilder ANDs this clause with the caller's selection, so a selection can
	        // only narrow the single-row match.
	        queryBuilder.appendWhere(FIELD_EMPLOYEEID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
	        break;
	      default:
	    	  Log.d(DEBUG_TAG + ".query", "Unknown URI: " + uri);
	        throw new IllegalArgumentException("Unknown URI");
	    }
	    SQLiteDatabase db = _dbDriver.getReadableDatabase();
	    // No grouping or having; a null projection returns every column.
	    Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    
	    // Ties the cursor to the requested URI so the notifyChange calls in insert, update and
	    // delete reach its observers.
	    cursor.setNotificationUri(getContext().getContentResolver(), uri);
	
	    // getCount makes the query run now, before the cursor is handed back.
	    Log.d(DEBUG_TAG + ".query", "Total rows returned from query: " + cursor.getCount());
	    return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
	    SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
	    int rowsUpdated = 0;   // Total number of rows updated.
	    
	    switch (uriType) {
	    case QUERY_ALL_RECORDS:
	      // Passed through unchanged, so a null selection updates every row.
	      rowsUpdated = sqlDB.update(TABLE_EMPLOYEE, values, selection, selectionArgs);
	      break;
	    case QUERY_BY_EMPLOYEEID:
	      // Restrict the update to the employee whose ID is in the URI.
	      String id = uri.getLastPathSegment();
	      // For id "7" this starts as "_id = '7'"; with selection "UserName = ?" it becomes "_id =
	      // '7' AND (UserName = ?)".
	      StringBuilder modSelection = new StringBuilder(FIELD_EMPLOYEEID + " = " + DatabaseUtils.sqlEscapeString(id));
	      
	      // Any extra selection further narrows the match.
	      if (!TextUtils.isEmpty(selection)) {
	    	  modSelection.append(" AND (" + selection + ")");
	      }
	      
	      // Perform the update.
	      rowsUpdated = sqlDB.update(TABLE_EMPLOYEE, values, modSelection.toString(),
	    		  TextUtils.isEmpty(selection) ? null : selectionArgs);
	      break;
	    default:
	    	Log.d(DEBUG_TAG + ".update", "Unknown URI: " + uri);
	      throw new IllegalArgumentException("Unknown URI");
	    }
	    
	    // Notify the content resolver that a change has been made, so that anyone who is observing
	    // this data knows about the changes.
	    getContext().getContentResolver().notifyChange(uri, null);
	    // Same reason as in delete: list observers on the table URI would otherwise not hear of a
	    // single-row change.
	    if (uriType == QUERY_BY_EMPLOYEEID) {
	      getContext().getContentResolver().notifyChange(CONTENT_ALL_RECORDS, null);
	    }
	    Log.d(DEBUG_TAG + ".update", "Total rows updated: " + rowsUpdated);	    
	    return rowsUpdated;
	}

}
