/*
 * Exposes the CheckInOut table through a ContentProvider whose URIs select all records, every row
 * for one employee, or one row by its _id. Query, update and delete narrow to the employee or row
 * id taken from the last path segment and combine it with the caller's selection, while insert
 * accepts only the all-records URI. Database handles come from the application object stored in
 * onCreate, and each write notifies observers of the URI it received.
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

public class CheckInOutProvider extends ContentProvider {
	private static final String DEBUG_TAG = "com.seltedex.data.CheckInOutProvider";

	/**
	 * Assigned in onCreate and used by every CRUD method to open the database.
	 */
	private WindwardApplication _dbDriver = null;
	
	private static final String AUTHORITY = "com.seltedex.data.CheckInOutProvider";
		
	/**
	 * Each code is also the suffix of its path, so 211 gives "CheckInOut211/<employeeId>".
	 */
	private static final int QUERY_ALL_RECORDS = 210;
	private static final int QUERY_BY_EMPLOYEEID = 211;
	private static final int QUERY_BY_CHECKINOUTID = 212;
	
	public static final String TABLE_CHECKINOUT = "CheckInOut";
	public static final String FIELD_CHECKINOUTID = "_id";
	public static final String FIELD_EMPLOYEEID = "EmployeeId";
	public static final String FIELD_CHECKINOUTFLAG = "CheckInOutFlag";
	public static final String FIELD_CHECKINDATE = "InOutDateTime";
	public static final String FIELD_CHECKOUTDATE = "OutDateTime";

	/**
	 * Holds the five columns of CREATE_CHECKINOUT_V2, including OutDateTime.
	 */
	public static final String[] ALL_FIELDS = new String[] { FIELD_CHECKINOUTID, FIELD_EMPLOYEEID, FIELD_CHECKINOUTFLAG, FIELD_CHECKINDATE, FIELD_CHECKOUTDATE };

	public static final String CREATE_CHECKINOUT = 
			"CREATE TABLE " + TABLE_CHECKINOUT + " (_id TEXT PRIMARY KEY, EmployeeId TEXT, CheckInOutFlag TEXT, " +
			"InOutDateTime LONG);";
	
	/**
	 * Identical to CREATE_CHECKINOUT except for the added OutDateTime column.
	 */
	public static final String CREATE_CHECKINOUT_V2 = 
			"CREATE TABLE " + TABLE_CHECKINOUT + " (_id TEXT PRIMARY KEY, EmployeeId TEXT, CheckInOutFlag TEXT, " +
			"InOutDateTime LONG, OutDateTime LONG);";
		
	/**
	 * The employee and check-in URIs need one more segment before they match, e.g.
	 * CONTENT_BY_EMPLOYEEID plus "E5" gives .../CheckInOut211/E5.
	 */
	public static final Uri CONTENT_ALL_RECORDS = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CHECKINOUT + QUERY_ALL_RECORDS);
	public static final Uri CONTENT_BY_EMPLOYEEID = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CHECKINOUT + QUERY_BY_EMPLOYEEID);
	public static final Uri CONTENT_BY_CHECKINOUTID = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CHECKINOUT + QUERY_BY_CHECKINOUTID);
	
	private static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/mt-checkinout";
	private static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/mt-checkinout";

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
   	static
   	{
	   	sURIMatcher.addURI(AUTHORITY, TABLE_CHECKINOUT + QUERY_ALL_RECORDS, QUERY_ALL_RECORDS);
	   	sURIMatcher.addURI(AUTHORITY, TABLE_CHECKINOUT + QUERY_BY_EMPLOYEEID + "/*", QUERY_BY_EMPLOYEEID);
	   	sURIMatcher.addURI(AUTHORITY, TABLE_CHECKINOUT + QUERY_BY_CHECKINOUTID + "/*", QUERY_BY_CHECKINOUTID);
   	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
		int rowsDeleted = 0;

		switch (uriType) {
			case QUERY_ALL_RECORDS:
				// An empty selection becomes a null where clause and removes every row.
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete(TABLE_CHECKINOUT, null, null);
				} else {
					rowsDeleted = sqlDB.delete(TABLE_CHECKINOUT, selection, selectionArgs);
				}
				break;
			case QUERY_BY_EMPLOYEEID:
				String empid = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					// Removes all rows for the employee, not just one; the id is quoted by
					// sqlEscapeString.
					rowsDeleted = sqlDB.delete(TABLE_CHECKINOUT, FIELD_EMPLOYEEID + " = " + DatabaseUtils.sqlEscapeString(empid), null);
				} else {
					rowsDeleted = sqlDB.delete(TABLE_CHECKINOUT, "(" + selection + ") and " + FIELD_EMPLOYEEID + " = " + DatabaseUtils.sqlEscapeString(empid), selectionArgs);
				}
				break;
			case QUERY_BY_CHECKINOUTID:
				String id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete(TABLE_CHECKINOUT, FIELD_CHECKINOUTID + " = " + DatabaseUtils.sqlEscapeString(id), null);
				} else {
					// The caller's selection is parenthesized, then ANDed with the quoted row id.
					rowsDeleted = sqlDB.delete(TABLE_CHECKINOUT, "(" + selection + ") and " + FIELD_CHECKINOUTID + " = " + DatabaseUtils.sqlEscapeString(id), selectionArgs);
				}
				break;
			default:
				Log.d(DEBUG_TAG + ".delete", "Unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI");
		}

		// Logs the numeric match code rather than the URI text.
		Log.d(DEBUG_TAG + ".delete", "URI: " + uriType + ", Number Of Rows Deleted: " + rowsDeleted);

		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		// The employee filter reports the directory type because it can return many rows; an
		// unmatched URI returns null because the switch has no default.
		int uriType = sURIMatcher.match(uri);

		String type = null;
		switch (uriType) {
		case QUERY_ALL_RECORDS:
			type = CONTENT_TYPE;
			break;
		case QUERY_BY_EMPLOYEEID:
			type = CONTENT_TYPE;
			break;
		case QUERY_BY_CHECKINOUTID:
			type = CONTENT_ITEM_TYPE;
			break;
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = sURIMatcher.match(uri);
		if(uriType != QUERY_ALL_RECORDS){
			Log.d(DEBUG_TAG + ".insert", "URI: " + uriType + ", Unable to insert. Invalid URI.");
			throw new IllegalArgumentException("Invalid URI for insert - use QUERY_ALL_RECORDS");
		}
		
		SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
		
		try {
			// insertOrThrow returns the rowid, which only signals success; constraint failures are
			// caught below.
			long newID = sqlDB.insertOrThrow(TABLE_CHECKINOUT, null, values);
			if (newID > 0) {
				Log.d(DEBUG_TAG + ".insert", "Row inserted successfully.");
				// The returned URI is built from the caller-supplied _id, not from newID.
				Uri newUri = Uri.withAppendedPath(CONTENT_BY_CHECKINOUTID, values.getAsString(FIELD_CHECKINOUTID));
				getContext().getContentResolver().notifyChange(uri, null);
				return newUri;
			} else{
				Log.d(DEBUG_TAG + ".insert", "Failed to insert row into " + uri);
				throw new SQLException("Failed to insert row into " + uri);
			}				
				
		} catch (SQLiteConstraintException e) {
			// A failure such as a duplicate _id is rethrown as a plain SQLException with the
			// original message.
			Log.d(DEBUG_TAG + ".insert", "Failed to insert row into, constraint failure: " + e.getMessage());
			throw new SQLException("Failed to insert row into, constraint failure: " + e.getMessage());
		}
	}

	@Override
	public boolean onCreate() {
		// The cast requires the application class to be WindwardApplication; returning true
		// reports the provider as loaded.
		_dbDriver = (WindwardApplication)getContext().getApplicationContext();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// The table never changes in this provider, so it can be set before the switch.
		queryBuilder.setTables(TABLE_CHECKINOUT);
		
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
			case QUERY_ALL_RECORDS:
				break;
			// SQLiteQueryBuilder ANDs this quoted employee test with the caller's selection.
			case QUERY_BY_EMPLOYEEID:
				// Adding the ID to the original query
				queryBuilder.appendWhere(FIELD_EMPLOYEEID + " = ");
				queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
				break;
			case QUERY_BY_CHECKINOUTID:
				// Adding the ID to the original query
				queryBuilder.appendWhere(FIELD_CHECKINOUTID + " = ");
				queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
				break;
			default:
				Log.d(DEBUG_TAG + ".query", "Unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI");
		}

		SQLiteDatabase sqlDB = _dbDriver.getReadableDatabase();

		// Make the query.
		Cursor cursor = queryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
		// Observers of this URI are told about later notifyChange calls on it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		Log.d(DEBUG_TAG + ".query", "Total rows returned from query: " + cursor.getCount());
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
		int rowsUpdated = 0;
		// Shared by both id branches, each of which builds its own value.
		StringBuilder modSelection;
		
		switch (uriType) {
			case QUERY_ALL_RECORDS:
				rowsUpdated = sqlDB.update(TABLE_CHECKINOUT, values, selection, selectionArgs);
				break;
			case QUERY_BY_EMPLOYEEID:
				String emplid = uri.getLastPathSegment();
				// The employee test comes first: E5 with "CheckInOutFlag = ?" gives "EmployeeId =
				// 'E5' AND (CheckInOutFlag = ?)".
				modSelection = new StringBuilder(FIELD_EMPLOYEEID + " = " + DatabaseUtils.sqlEscapeString(emplid));

				if (!TextUtils.isEmpty(selection)) {
					modSelection.append(" AND (" + selection + ")");
				}
				rowsUpdated = sqlDB.update(TABLE_CHECKINOUT, values, modSelection.toString(), selectionArgs);
				break;
			case QUERY_BY_CHECKINOUTID:
				String id = uri.getLastPathSegment();
				// The same pattern applied to the row id, so at most one row changes.
				modSelection = new StringBuilder(FIELD_CHECKINOUTID + " = " + DatabaseUtils.sqlEscapeString(id));

				if (!TextUtils.isEmpty(selection)) {
					modSelection.append(" AND (" + selection + ")");
				}
				rowsUpdated = sqlDB.update(TABLE_CHECKINOUT, values, modSelection.toString(), selectionArgs);
				break;
			default:
				Log.d(DEBUG_TAG + ".update", "Unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI");
		}

		// The notification is sent even when rowsUpdated is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		
		Log.d(DEBUG_TAG + ".update", "Total rows updated: " + rowsUpdated);
		return rowsUpdated;
	}
}
