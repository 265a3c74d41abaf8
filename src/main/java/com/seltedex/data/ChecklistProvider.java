package com.seltedex.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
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
import android.text.TextUtils;

import com.seltedex.WindwardApplication;
import com.seltedex.business.Log;

import java.util.ArrayList;

/**
 * Content provider for the Checklist, ChecklistItem, and ChecklistDate tables.
 *
 */
public class ChecklistProvider extends ContentProvider {
	/**
	 * Also serves as AUTHORITY, so renaming this tag changes the authority of every content URI
	 * below.
	 */
	private static final String DEBUG_TAG = "com.seltedex.data.ChecklistProvider";

	//Tables
	public static final String TABLE_CHECKLIST = "Checklist";
	public static final String TABLE_CHECKLISTITEM = "ChecklistItem";
	public static final String TABLE_CHECKLISTDATE = "ChecklistDate";

	//Database create strings
	public static final String CREATE_CHECKLIST =
			"CREATE TABLE " + TABLE_CHECKLIST + " (" +
					ChecklistProvider.FIELD_CHECKLISTID + " TEXT PRIMARY KEY, " +
					ChecklistProvider.FIELD_NAME + " TEXT, " +
					ChecklistProvider.FIELD_DEFAULTFLAG + " TEXT);";
	/**
	 * All three tables use a TEXT primary key, so ids are strings and every lookup escapes them as
	 * quoted literals.
	 */
	public static final String CREATE_CHECKLISTITEM =
			"CREATE TABLE " + TABLE_CHECKLISTITEM + " (" +
					ChecklistProvider.FIELD_ITEM_CHECKLISTITEMID + " TEXT PRIMARY KEY, " +
					ChecklistProvider.FIELD_ITEM_CHECKLISTID + " TEXT, " +
					ChecklistProvider.FIELD_ITEM_ORDER + " INTEGER, " +
					ChecklistProvider.FIELD_ITEM_TEXT + " TEXT);";
	/**
	 * SQLite gives the declared type LONG numeric affinity, so completion times stored as long
	 * values come back as numbers.
	 */
	public static final String CREATE_CHECKLISTDATE =
			"CREATE TABLE " + TABLE_CHECKLISTDATE + " (" +
					ChecklistProvider.FIELD_DATE_CHECKLISTDATEID + " TEXT PRIMARY KEY, " +
					ChecklistProvider.FIELD_DATE_CHECKLISTID + " TEXT, " +
					ChecklistProvider.FIELD_DATE_COMPLETEDDATE + " LONG, " +
					ChecklistProvider.FIELD_DATE_EMPLOYEEID + " TEXT);";

	//MIME types that are supported by the provider
	private static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/mt-checklist";
	private static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/mt-checklist";
	private static final String ITEM_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/mt-checklistitem";
	private static final String ITEM_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/mt-checklistitem";
	private static final String DATE_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/mt-checklistdate";
	private static final String DATE_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/mt-checklistdate";
	
	public static final String AUTHORITY = DEBUG_TAG;

	/**
	 * All three tables name their key _id. Any join must qualify it, as DATE_ALL_FIELDS_WITHFLAG
	 * does.
	 */
	public static final String FIELD_CHECKLISTID = "_id";
	public static final String FIELD_NAME = "Name";
	public static final String FIELD_DEFAULTFLAG = "DefaultFlag";
	public static final String[] ALL_FIELDS = {
			FIELD_CHECKLISTID,
			FIELD_NAME,
			FIELD_DEFAULTFLAG,
	};

	//Constants used by the UriMatcher to choose an action based on a pattern
	//of the incoming URI
	private static final int QUERY_ALL_RECORDS = 300; //The incoming URI string will be "Checklist300"
	/**
	 * The code is both the matcher result and part of the path text, e.g. Checklist301/abc. Codes
	 * must stay unique across the provider.
	 */
	private static final int QUERY_BY_CHECKLISTID = 301; //The incoming URI string will be "Checklist301/[_id]"
	private static final int QUERY_BY_DEFAULTFLAG = 302; //The incoming URI string will be "Checklist302/[DefaultFlag]"

	//Content Uris (Requests)
	public static final Uri CONTENT_ALL_RECORDS = Uri.parse("content://" +
			AUTHORITY +
			"/" +
			"Checklist" +
			QUERY_ALL_RECORDS);
	/**
	 * This URI has no id segment. Callers append one, e.g.
	 * Uri.withAppendedPath(CONTENT_BY_CHECKLISTID, "abc"). Used bare, it matches no pattern and
	 * the provider throws.
	 */
	public static final Uri CONTENT_BY_CHECKLISTID = Uri.parse("content://" +
			AUTHORITY +
			"/" +
			"Checklist" +
			QUERY_BY_CHECKLISTID);
	public static final Uri CONTENT_BY_DEFAULTFLAG = Uri.parse("content://" +
			AUTHORITY +
			"/" +
			"Checklist" +
			QUERY_BY_DEFAULTFLAG);

	public static final String FIELD_ITEM_CHECKLISTITEMID = "_id";
	public static final String FIELD_ITEM_CHECKLISTID = "ChecklistId";
	public static final String FIELD_ITEM_ORDER = "ItemOrder";
	public static final String FIELD_ITEM_TEXT = "Item";
	public static final String[] ITEM_ALL_FIELDS = {
			FIELD_ITEM_CHECKLISTITEMID,
			FIELD_ITEM_CHECKLISTID,
			FIELD_ITEM_ORDER,
			FIELD_ITEM_TEXT,
	};

	//Constants used by the UriMatcher to choose an action based on a pattern
	//of the incoming URI
	private static final int ITEM_QUERY_ALL_RECORDS = 303; //The incoming URI string will be "ChecklistItem303"
	private static final int ITEM_QUERY_BY_CHECKLISTID = 304; //The incoming URI string will be "ChecklistItem304/[ChecklistId]"
	private static final int ITEM_QUERY_BY_CHECKLISTITEMID = 305; //The incoming URI string will be "ChecklistItem305/[_id]"

	//Content Uris (Requests)
	public static final Uri ITEM_CONTENT_ALL_RECORDS = Uri.parse("content://" +
			AUTHORITY +
			"/" +
			"ChecklistItem" +
			ITEM_QUERY_ALL_RECORDS);
	public static final Uri ITEM_CONTENT_BY_CHECKLISTID = Uri.parse("content://" +
			AUTHORITY +
			"/" +
			"ChecklistItem" +
			ITEM_QUERY_BY_CHECKLISTID);
	public static final Uri ITEM_CONTENT_BY_CHECKLISTITEMID = Uri.parse("content://" +
			AUTHORITY +
			"/" +
			"ChecklistItem" +
			ITEM_QUERY_BY_CHECKLISTITEMID);

	public static final String FIELD_DATE_CHECKLISTDATEID = "_id";
	public static final String FIELD_DATE_CHECKLISTID = "ChecklistId";
	public static final String FIELD_DATE_COMPLETEDDATE = "CompletedDate";
	public static final String FIELD_DATE_EMPLOYEEID = "EmployeeId";
	public static final String FIELD_DATE_UPLOADEDSTATUS = "Uploaded";
	public static final String[] DATE_ALL_FIELDS ={
		FIELD_DATE_CHECKLISTDATEID,
		FIELD_DATE_CHECKLISTID,
		FIELD_DATE_COMPLETEDDATE,
		FIELD_DATE_EMPLOYEEID,
		FIELD_DATE_UPLOADEDSTATUS,
	};
	//This field set comes from a join between the Checklist table and the ChecklistDate table.
	public static final String[] DATE_ALL_FIELDS_WITHFLAG = {
		TABLE_CHECKLISTDATE + "._id",
		TABLE_CHECKLISTDATE + "." + FIELD_DATE_CHECKLISTID,
		TABLE_CHECKLISTDATE + "." + FIELD_DATE_COMPLETEDDATE,
		TABLE_CHECKLISTDATE + "." + FIELD_DATE_EMPLOYEEID,
		TABLE_CHECKLIST + "." + FIELD_DEFAULTFLAG,
	};

	private static final int DATE_QUERY_ALL_RECORDS = 306; //The incoming URI string will be "ChecklistDate306"
	private static final int DATE_QUERY_BY_CHECKLISTDATEID = 307; //The incoming URI string will be "ChecklistDate307/[_id]"

	//Content Uris (Requests)
	public static final Uri DATE_CONTENT_ALL_RECORDS = Uri.parse("content://" +
			AUTHORITY +
			"/" +
			"ChecklistDate" +
			DATE_QUERY_ALL_RECORDS);
	public static final Uri DATE_CONTENT_BY_CHECKLISTDATEID = Uri.parse("content://" +
			AUTHORITY +
			"/" +
			"ChecklistDate" +
			DATE_QUERY_BY_CHECKLISTDATEID);

	//Create and initialize URI matcher for Checklist
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Segments are matched whole, so Checklist300 never matches ChecklistItem303. A URI with
		// an extra segment gets NO_MATCH.
		sURIMatcher.addURI(AUTHORITY, "Checklist" + QUERY_ALL_RECORDS, QUERY_ALL_RECORDS);
		// The "*" stands for exactly one segment. An id containing "/" must be encoded or the URI
		// will not match.
		sURIMatcher.addURI(AUTHORITY, "Checklist" + QUERY_BY_CHECKLISTID + "/*", QUERY_BY_CHECKLISTID);
		sURIMatcher.addURI(AUTHORITY, "Checklist" + QUERY_BY_DEFAULTFLAG + "/*", QUERY_BY_DEFAULTFLAG);
		sURIMatcher.addURI(AUTHORITY, "ChecklistItem" + ITEM_QUERY_ALL_RECORDS, ITEM_QUERY_ALL_RECORDS);
		sURIMatcher.addURI(AUTHORITY, "ChecklistItem" + ITEM_QUERY_BY_CHECKLISTID + "/*", ITEM_QUERY_BY_CHECKLISTID);
		sURIMatcher.addURI(AUTHORITY, "ChecklistItem" + ITEM_QUERY_BY_CHECKLISTITEMID + "/*", ITEM_QUERY_BY_CHECKLISTITEMID);
		sURIMatcher.addURI(AUTHORITY, "ChecklistDate" + DATE_QUERY_ALL_RECORDS, DATE_QUERY_ALL_RECORDS);
		sURIMatcher.addURI(AUTHORITY, "ChecklistDate" + DATE_QUERY_BY_CHECKLISTDATEID + "/*", DATE_QUERY_BY_CHECKLISTDATEID);
	}

	//Handle to the application, which provides the database.
    private WindwardApplication _dbDriver;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// An unmatched URI yields NO_MATCH and ends in the default branch.
		int uriType = sURIMatcher.match(uri);
		//Get a writable database instance since we are deleting records
		SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
		int rowsDeleted = 0;
		String id;
		switch (uriType) {
			case QUERY_ALL_RECORDS: 
				// An empty or null selection deletes every row of the table.
				if (TextUtils.isEmpty(selection)) {
					//Delete all rows in the table
					rowsDeleted = sqlDB.delete(TABLE_CHECKLIST, null, null);
				} else {
					//Delete all rows in the table that match the passed in selection
					rowsDeleted = sqlDB.delete(TABLE_CHECKLIST, selection, selectionArgs);
				}
				break;
			case QUERY_BY_CHECKLISTID:
				// The URI segment becomes a quoted SQL literal, e.g. O'Neil -> 'O''Neil'. It
				// therefore takes no selectionArgs slot; those fill only placeholders in the
				// caller's selection.
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					//Delete the row identified by FIELD_CHECKLISTID with the value passed in (id)
					rowsDeleted = sqlDB.delete(TABLE_CHECKLIST, FIELD_CHECKLISTID +
							" = " + DatabaseUtils.sqlEscapeString(id), null);
				} else {
					//Delete the row that match the row identified by FIELD_CHECKLISTID
					//with the value passed in (id) and the other selection values
					rowsDeleted = sqlDB.delete(TABLE_CHECKLIST, "(" + selection +
							") and " + FIELD_CHECKLISTID +
							" = " + DatabaseUtils.sqlEscapeString(id), selectionArgs);
				}
				break;
			// Removes every checklist whose DefaultFlag equals the segment, not a single row.
			case QUERY_BY_DEFAULTFLAG:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					//Delete the row identified by FIELD_DEFAULTFLAG with the value passed in (id)
					rowsDeleted = sqlDB.delete(TABLE_CHECKLIST, FIELD_DEFAULTFLAG +
							" = " + DatabaseUtils.sqlEscapeString(id), null);
				} else {
					//Delete all rows that match the row identified by FIELD_DEFAULTFLAG
					//with the value passed in (id) and the other selection values
					rowsDeleted = sqlDB.delete(TABLE_CHECKLIST, "(" + selection +
							") and " + FIELD_DEFAULTFLAG +
							" = " + DatabaseUtils.sqlEscapeString(id), selectionArgs);
				}
				break;
			case ITEM_QUERY_ALL_RECORDS: 
				if (TextUtils.isEmpty(selection)) {
					//Delete all rows in the table
					rowsDeleted = sqlDB.delete(TABLE_CHECKLISTITEM, null, null);
				} else {
					//Delete all rows in the table that match the passed in selection
					rowsDeleted = sqlDB.delete(TABLE_CHECKLISTITEM, selection, selectionArgs);
				}
				break;
			// Removes every item belonging to the checklist named in the URI.
			case ITEM_QUERY_BY_CHECKLISTID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					//Delete the row identified by FIELD_ITEM_CHECKLISTID with the value passed in (id)
					rowsDeleted = sqlDB.delete(TABLE_CHECKLISTITEM, FIELD_ITEM_CHECKLISTID +
							" = " + DatabaseUtils.sqlEscapeString(id), null);
				} else {
					//Delete all rows that match the row identified by FIELD_ITEM_CHECKLISTID
					//with the value passed in (id) and the other selection values
					rowsDeleted = sqlDB.delete(TABLE_CHECKLISTITEM, "(" + selection +
							") and " + FIELD_ITEM_CHECKLISTID +
							" = " + DatabaseUtils.sqlEscapeString(id), selectionArgs);
				}
				break;
			case ITEM_QUERY_BY_CHECKLISTITEMID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					//Delete the row identified by FIELD_ITEM_CHECKLISTITEMID with the value passed in (id)
					rowsDeleted = sqlDB.delete(TABLE_CHECKLISTITEM, FIELD_ITEM_CHECKLISTITEMID +
							" = " + DatabaseUtils.sqlEscapeString(id), null);
				} else {
					//Delete all rows that match the row identified by FIELD_ITEM_CHECKLISTITEMID
					//with the value passed in (id) and the other selection values
					rowsDeleted = sqlDB.delete(TABLE_CHECKLISTITEM, "(" + selection +
							") and " + FIELD_ITEM_CHECKLISTITEMID +
							" = " + DatabaseUtils.sqlEscapeString(id), selectionArgs);
				}
				break;
			case DATE_QUERY_ALL_RECORDS: 
				if (TextUtils.isEmpty(selection)) {
					//Delete all rows in the table
					rowsDeleted = sqlDB.delete(TABLE_CHECKLISTDATE, null, null);
				} else {
					//Delete all rows in the table that match the passed in selection
					rowsDeleted = sqlDB.delete(TABLE_CHECKLISTDATE, selection, selectionArgs);
				}
				break;
			case DATE_QUERY_BY_CHECKLISTDATEID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					//Delete the row identified by FIELD_DATE_CHECKLISTDATEID with the value passed in (id)
					rowsDeleted = sqlDB.delete(TABLE_CHECKLISTDATE, FIELD_DATE_CHECKLISTDATEID +
							" = " + DatabaseUtils.sqlEscapeString(id), null);
				} else {
					//Delete all rows that match the row identified by FIELD_DATE_CHECKLISTDATEID
					//with the value passed in (id) and the other selection values
					rowsDeleted = sqlDB.delete(TABLE_CHECKLISTDATE, "(" + selection +
							") and " + FIELD_DATE_CHECKLISTDATEID +
							" = " + DatabaseUtils.sqlEscapeString(id), selectionArgs);
				}
				break;
			default:
				//Log an error message if the incoming URI string does not match
				//the defined string (one of the defined constants "AUTHORITY" + QUERY_BY_*)
				Log.d(DEBUG_TAG+".delete", "Unknown URI: " + uri);
				// Nothing is notified for an unknown URI because the exception leaves before
				// notifyChange.
				throw new IllegalArgumentException("Unknown URI");
		}
		//Log the total number rows deleted.
		Log.d(DEBUG_TAG+".delete", "URI: " + uriType + ", Number Of Rows Deleted: " + rowsDeleted);
		//Notify all interested parties that the data set associated with the
		//passed in URI has changed.
		getContext().getContentResolver().notifyChange(uri, null);
		// Listeners are notified even when no rows were deleted.
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		// An unmatched URI returns null rather than throwing.
		String CT_string = null; 
		int uriType = sURIMatcher.match(uri); 
		switch (uriType){
			case QUERY_ALL_RECORDS: 
				CT_string = CONTENT_TYPE; 
				break; 
			case QUERY_BY_CHECKLISTID: 
				CT_string = CONTENT_ITEM_TYPE; 
				break; 
			case QUERY_BY_DEFAULTFLAG: 
				CT_string = CONTENT_ITEM_TYPE; 
				break;
			case ITEM_QUERY_ALL_RECORDS: 
				CT_string = ITEM_CONTENT_TYPE; 
				break; 
			// Uses the directory type because one checklist can own many items.
			case ITEM_QUERY_BY_CHECKLISTID: 
				CT_string = ITEM_CONTENT_TYPE; 
				break; 
			case ITEM_QUERY_BY_CHECKLISTITEMID: 
				CT_string = ITEM_CONTENT_ITEM_TYPE; 
				break; 
			case DATE_QUERY_ALL_RECORDS: 
				CT_string = DATE_CONTENT_TYPE; 
				break; 
			case DATE_QUERY_BY_CHECKLISTDATEID: 
				CT_string = DATE_CONTENT_ITEM_TYPE; 
				break;
		}
		return CT_string; 
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = sURIMatcher.match(uri);
		// Only the three all-records URIs accept inserts. The by-id and by-flag patterns, and an
		// unmatched URI (NO_MATCH, -1), are refused here before any database work.
		if(uriType != QUERY_ALL_RECORDS && uriType != ITEM_QUERY_ALL_RECORDS && uriType != DATE_QUERY_ALL_RECORDS){
			//Write a message to the log and throw an exception if the uri is not one of the all-records patterns.
			Log.d(DEBUG_TAG+".insert", "URI: " + uriType + ", Unable to insert. Invalid URI.");
			throw new IllegalArgumentException("Invalid URI for insert - use QUERY_SELECT_ALL");
		}
		
		SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
		String tableName = "";
		try{
			if(uriType == QUERY_ALL_RECORDS){
				tableName = TABLE_CHECKLIST;
			}else if(uriType == ITEM_QUERY_ALL_RECORDS){
				tableName = TABLE_CHECKLISTITEM;
			}else{
				tableName = TABLE_CHECKLISTDATE;
			}
			
			// insertOrThrow returns the SQLite rowid, not the TEXT _id from values. A duplicate
			// _id raises SQLiteConstraintException, which the catch below turns into a plain
			// SQLException.
			long id = sqlDB.insertOrThrow(tableName, null, values);
			// Rowids start at 1, so any positive value means a row was written.
			if (id > 0) {
				Log.d(DEBUG_TAG+".insert", "Row inserted successfully.");
				// The _id value is appended to the table's by-id URI, e.g. .../Checklist301/abc.
				Uri _uri = Uri.withAppendedPath(uriType == QUERY_ALL_RECORDS ? CONTENT_BY_CHECKLISTID : uriType == ITEM_QUERY_ALL_RECORDS ? ITEM_CONTENT_BY_CHECKLISTITEMID : DATE_CONTENT_BY_CHECKLISTDATEID, values.getAsString("_id"));
				//Notify all interested parties that the data set associated with the
				//passed in URI has changed.
				getContext().getContentResolver().notifyChange(uri, null);
				return _uri;
			}
			Log.d(DEBUG_TAG+".insert", "Failed to insert row into "+tableName+" with uri: " + uri);
			throw new SQLException("Failed to insert row into "+tableName+": " + uri);
		}catch(SQLiteConstraintException sce){
			Log.d(DEBUG_TAG+".insert", "Failed to insert row into, constraint failure: " + sce.getMessage());
			throw new SQLException("Failed to insert row into, constraint failure: " + sce.getMessage());
		}
	}

	@Override
	public boolean onCreate() {
		// This cast requires the application class to be WindwardApplication, otherwise a
		// ClassCastException is thrown. The application object supplies both database handles.
		_dbDriver = (WindwardApplication)getContext().getApplicationContext();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
					String[] selectionArgs, String sortOrder) {
		String tableName = "";
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();      
		int uriType = sURIMatcher.match(uri);
		switch (uriType){
			case QUERY_ALL_RECORDS:
				tableName = TABLE_CHECKLIST;
				break;
			case QUERY_BY_CHECKLISTID:
				tableName = TABLE_CHECKLIST;
				// appendWhere clauses are ANDed with the caller's selection by SQLiteQueryBuilder,
				// so a caller can narrow a by-id query but not widen it.
				queryBuilder.appendWhere(FIELD_CHECKLISTID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				break;
			case QUERY_BY_DEFAULTFLAG:
				tableName = TABLE_CHECKLIST;
				queryBuilder.appendWhere(FIELD_DEFAULTFLAG + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				break;
			case ITEM_QUERY_ALL_RECORDS:
				tableName = TABLE_CHECKLISTITEM;
				break;
			case ITEM_QUERY_BY_CHECKLISTID:
				queryBuilder.appendWhere(FIELD_ITEM_CHECKLISTID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				tableName = TABLE_CHECKLISTITEM;
				break;
			case ITEM_QUERY_BY_CHECKLISTITEMID:
				queryBuilder.appendWhere(FIELD_ITEM_CHECKLISTITEMID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				tableName = TABLE_CHECKLISTITEM;
				break;
			case DATE_QUERY_ALL_RECORDS:
				tableName = TABLE_CHECKLISTDATE;
				break;
			case DATE_QUERY_BY_CHECKLISTDATEID:
				queryBuilder.appendWhere(FIELD_DATE_CHECKLISTDATEID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
				tableName = TABLE_CHECKLISTDATE;
				break;
			default:
				//Log an error message if the incoming URI string does not match
				//the defined string (one of the defined constants "AUTHORITY" + "/*")
				Log.d(DEBUG_TAG + ".query", "Unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI");
		}
		queryBuilder.setTables(tableName);
		//Get readable instance of the database...
		SQLiteDatabase sqlDB = _dbDriver.getReadableDatabase();
		//...query the database
		Cursor cursor = queryBuilder.query(sqlDB, projection, selection, 
				selectionArgs, null, null, sortOrder);
		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		// getCount makes the query run now instead of on first read.
		Log.d(DEBUG_TAG+".query", "Total rows returned from query: " + cursor.getCount());
		return cursor;
	} 

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		//Get a writable instance of the database, since we are updating records.
		SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
		int rowsUpdated = 0;
		String id = "";
		switch (uriType) {
			case QUERY_ALL_RECORDS: 
				// With a null or empty selection, every row in the table is updated.
				rowsUpdated = sqlDB.update(TABLE_CHECKLIST, values, selection, selectionArgs);
				break;
			case QUERY_BY_CHECKLISTID:
				id = uri.getLastPathSegment();
				// The id from the URI is escaped as a literal, and the caller's selection is then
				// added with AND.
				StringBuilder modSelection1 = new StringBuilder(FIELD_CHECKLISTID +
							" = " + DatabaseUtils.sqlEscapeString(id));
				if (!TextUtils.isEmpty(selection)) {
					modSelection1.append(" AND (" + selection + ")");
				}
				rowsUpdated = sqlDB.update(TABLE_CHECKLIST, values, 
						modSelection1.toString(), selectionArgs);
				break;
			case QUERY_BY_DEFAULTFLAG:
				id = uri.getLastPathSegment();
				StringBuilder modSelection2 = new StringBuilder(FIELD_DEFAULTFLAG +
							" = " + DatabaseUtils.sqlEscapeString(id));
				if (!TextUtils.isEmpty(selection)) {
					modSelection2.append(" AND (" + selection + ")");
				}
				rowsUpdated = sqlDB.update(TABLE_CHECKLIST, values, 
						modSelection2.toString(), selectionArgs);
				break;
			case ITEM_QUERY_ALL_RECORDS: 
				rowsUpdated = sqlDB.update(TABLE_CHECKLISTITEM, values, selection, selectionArgs);
				break;
			case ITEM_QUERY_BY_CHECKLISTID:
				id = uri.getLastPathSegment();
				StringBuilder modSelection3 = new StringBuilder(FIELD_ITEM_CHECKLISTID +
							" = " + DatabaseUtils.sqlEscapeString(id));
				if (!TextUtils.isEmpty(selection)) {
					modSelection3.append(" AND (" + selection + ")");
				}
				rowsUpdated = sqlDB.update(TABLE_CHECKLISTITEM, values, 
						modSelection3.toString(), selectionArgs);
				break;
			case ITEM_QUERY_BY_CHECKLISTITEMID:
				id = uri.getLastPathSegment();
				StringBuilder modSelection4 = new StringBuilder(FIELD_ITEM_CHECKLISTITEMID +
							" = " + DatabaseUtils.sqlEscapeString(id));
				if (!TextUtils.isEmpty(selection)) {
					modSelection4.append(" AND (" + selection + ")");
				}
				rowsUpdated = sqlDB.update(TABLE_CHECKLISTITEM, values, 
						modSelection4.toString(), selectionArgs);
				break;
			case DATE_QUERY_ALL_RECORDS: 
				rowsUpdated = sqlDB.update(TABLE_CHECKLISTDATE, values, selection, selectionArgs);
				break;
			case DATE_QUERY_BY_CHECKLISTDATEID:
				id = uri.getLastPathSegment();
				StringBuilder modSelection5 = new StringBuilder(FIELD_DATE_CHECKLISTDATEID +
							" = " + DatabaseUtils.sqlEscapeString(id));
				if (!TextUtils.isEmpty(selection)) {
					modSelection5.append(" AND (" + selection + ")");
				}
				rowsUpdated = sqlDB.update(TABLE_CHECKLISTDATE, values, 
						modSelection5.toString(), selectionArgs);
				break;
			default:
				//Log an error message if the incoming URI string does not match
				//the defined string (one of the defined constants "AUTHORITY" + QUERY_BY_*)
				Log.d(DEBUG_TAG + ".update", "Unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI");
		}
		//Notify all interested parties that the data set associated with the
		//passed in URI has changed.
		getContext().getContentResolver().notifyChange(uri, null);
		Log.d(DEBUG_TAG+".update", "Total rows updated: " + rowsUpdated);
		//Return the total number rows updated:
		return rowsUpdated;
	}

	  /**
	   * Runs every operation in one transaction on the same writable database. The insert, update
	   * and delete calls made by super.applyBatch run on this thread, so they join this
	   * transaction.
	   */
	  @Override
	  public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
	          throws OperationApplicationException {
	      //The array to return to the method caller 
	      ContentProviderResult[] result = new ContentProviderResult[operations.size()];
	      SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
	      //Begin a transaction in which to process the set of operations.
	      sqlDB.beginTransaction();
	      try {
	          //Call the superclass implementation, which will iterate
	          //over the operations and call the other methods in this class
	          result = super.applyBatch(operations);
	          //Marks the current transaction as successful.
	          sqlDB.setTransactionSuccessful();
	      } catch (Exception e) {
	          Log.d(DEBUG_TAG+".applyBatch", "Batch failed: " + e.getLocalizedMessage());
	          throw new OperationApplicationException(e.getLocalizedMessage(), e);
	      }finally{
	          // Always runs, either committing the whole batch or rolling it back.
	          sqlDB.endTransaction();
	      }
	      return result;
	  }
};
