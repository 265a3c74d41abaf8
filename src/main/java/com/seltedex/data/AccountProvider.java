/*
 * Exposes the local Account table through Android's ContentProvider interface and routes each call
 * by the numeric code that sURIMatcher reads from the URI path. onCreate stores the application
 * object, and query, insert, update and delete all get their database from it. Insert accepts only
 * the all-records URI and returns a by-id URI built from the caller's own _id value. Query can
 * also filter by a parsed customer search, or join the Invoice table to list accounts that have
 * invoices, returning distinct rows. Every write notifies observers of the URI it was given, and
 * query registers its cursor on that same URI.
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
import com.seltedex.business.CustomerQuery;
import com.seltedex.business.Log;
import com.seltedex.enums.InvoiceStatus;

//All interactions with the Account table in the local database should use this class

public class AccountProvider extends ContentProvider {
	private static final String DEBUG_TAG = "com.seltedex.data.AccountProvider";

	/**
	 * Set only in onCreate; each CRUD method calls its database getters, so none of them can run
	 * before onCreate has assigned it.
	 */
	private WindwardApplication _dbDriver = null;
	
	private static final String AUTHORITY = "com.seltedex.data.AccountProvider";
		
	/**
	 * Each code is both the value sURIMatcher returns and the suffix glued onto the table name in
	 * the path, so 191 gives the path "Account191/<id>".
	 */
	private static final int QUERY_ALL_RECORDS = 190;
	private static final int QUERY_BY_ACCOUNTID = 191;
	private static final int QUERY_BY_CUSTOMERSEARCH = 192;
	private static final int QUERY_BY_ACCOUNTS_WITH_UPLOADABLE_INVOICES = 193; //this will be a join
	private static final int QUERY_BY_ACCOUNTS_WITH_ANY_INVOICES = 194; //this will be a join
	
	public static final String TABLE_ACCOUNT = "Account";
	public static final String FIELD_ACCOUNTID = "_id";
	public static final String FIELD_FIRSTNAME = "FirstName";
	public static final String FIELD_LASTNAME = "LastName";
	public static final String FIELD_ADDRESS1 = "Address1";
	public static final String FIELD_ADDRESS2 = "Address2";
	public static final String FIELD_CITY = "City";
	public static final String FIELD_STATE = "State";
	public static final String FIELD_POSTALCODE = "PostalCode";
	public static final String FIELD_PHONENUMBER = "PhoneNumber";
	public static final String FIELD_EMAIL = "Email";
	public static final String FIELD_SENDNEWSLETTER = "SendNews";
	public static final String FIELD_SENDWAIVER = "SendWaiver";
	
	
	public static final String FIELD_BUSINESSNAME = "BusinessName";
	public static final String FIELD_ACCOUNTNUMBER = "AccountNumber";
	public static final String FIELD_CONTACTPHONENUMBER = "ContactPhoneNum";
	public static final String FIELD_ACCOUNTBALANCE = "AccountBalance";
	public static final String FIELD_CREDITLIMIT = "CreditLimit";
	public static final String FIELD_PRICESCHEDULE = "PriceSchedule";
	public static final String FIELD_WARNINGCOMMENT = "WarningComment";
	public static final String FIELD_COUNTRY = "Country";
	public static final String FIELD_GENERATEDONTABLET = "GeneratedOnTablet";

	/**
	 * The id is qualified with the table name so the column still names Account's _id when query
	 * joins the Invoice table.
	 */
	public static final String[] ALL_FIELDS = new String[] { "Account._id", "FirstName", "LastName", "Address1", "Address2", "City", 
		"State", "Country", "PostalCode", "PhoneNumber", "Email", "SendNews", "SendWaiver", "BusinessName", "AccountNumber", 
		"ContactPhoneNum", "AccountBalance", "CreditLimit", "PriceSchedule", "WarningComment", "GeneratedOnTablet"
		};
	
	public static final String CREATE_ACCOUNT = 
			"CREATE TABLE " + TABLE_ACCOUNT + " (_id TEXT PRIMARY KEY, FirstName TEXT, LastName TEXT, " +
			"Address1 TEXT, Address2 TEXT, City TEXT, State TEXT, Country TEXT, PostalCode TEXT, " +
			"PhoneNumber TEXT, Email TEXT, SendNews TEXT, SendWaiver TEXT);";
		
	/**
	 * The by-id, customer-search and uploadable-invoice URIs need one more segment before they
	 * match: appending "A17" to CONTENT_BY_ACCOUNTID gives .../Account191/A17, which matches code
	 * 191 with last segment "A17".
	 */
	public static final Uri CONTENT_ALL_RECORDS = Uri.parse("content://" + AUTHORITY + "/" + TABLE_ACCOUNT + QUERY_ALL_RECORDS);
	public static final Uri CONTENT_BY_ACCOUNTID = Uri.parse("content://" + AUTHORITY + "/" + TABLE_ACCOUNT + QUERY_BY_ACCOUNTID);
	public static final Uri CONTENT_BY_CUSTOMERSEARCH = Uri.parse("content://" + AUTHORITY + "/" + TABLE_ACCOUNT + QUERY_BY_CUSTOMERSEARCH);
	public static final Uri CONTENT_BY_ACCOUNTS_WITH_UPLOADABLE_INVOICES = Uri.parse("content://" + AUTHORITY + "/" + TABLE_ACCOUNT + QUERY_BY_ACCOUNTS_WITH_UPLOADABLE_INVOICES);
	public static final Uri CONTENT_BY_ACCOUNTS_WITH_ANY_INVOICES = Uri.parse("content://" + AUTHORITY + "/" + TABLE_ACCOUNT + QUERY_BY_ACCOUNTS_WITH_ANY_INVOICES);
	private static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/mt-account";
	private static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/mt-account";

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
   	static
   	{
	   	sURIMatcher.addURI(AUTHORITY, TABLE_ACCOUNT + QUERY_ALL_RECORDS, QUERY_ALL_RECORDS);
	   	sURIMatcher.addURI(AUTHORITY, TABLE_ACCOUNT + QUERY_BY_ACCOUNTID + "/*", QUERY_BY_ACCOUNTID);
	   	sURIMatcher.addURI(AUTHORITY, TABLE_ACCOUNT + QUERY_BY_CUSTOMERSEARCH + "/*", QUERY_BY_CUSTOMERSEARCH);
	   	sURIMatcher.addURI(AUTHORITY, TABLE_ACCOUNT + QUERY_BY_ACCOUNTS_WITH_UPLOADABLE_INVOICES + "/*", QUERY_BY_ACCOUNTS_WITH_UPLOADABLE_INVOICES);
	   	sURIMatcher.addURI(AUTHORITY, TABLE_ACCOUNT + QUERY_BY_ACCOUNTS_WITH_ANY_INVOICES, QUERY_BY_ACCOUNTS_WITH_ANY_INVOICES);
   	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// An unmatched URI yields UriMatcher.NO_MATCH, which falls to the default branch and
		// throws.
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
		int rowsDeleted = 0;

		switch (uriType) {
			case QUERY_ALL_RECORDS:
				// An empty or null selection is passed as a null where clause, which deletes every
				// row in the table.
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete(TABLE_ACCOUNT, null, null);
				} else {
					rowsDeleted = sqlDB.delete(TABLE_ACCOUNT, selection, selectionArgs);
				}
				break;
			case QUERY_BY_ACCOUNTID:
				String id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					// sqlEscapeString quotes the id and doubles inner quotes, so O'Neil becomes
					// 'O''Neil'; in the else branch the caller's selection is wrapped in
					// parentheses before the id test is ANDed on.
					rowsDeleted = sqlDB.delete(TABLE_ACCOUNT, FIELD_ACCOUNTID + " = " + DatabaseUtils.sqlEscapeString(id), null);
				} else {
					rowsDeleted = sqlDB.delete(TABLE_ACCOUNT, "(" + selection + ") and " + FIELD_ACCOUNTID + " = " + DatabaseUtils.sqlEscapeString(id), selectionArgs);
				}
				break;
			default:
				Log.d(DEBUG_TAG + ".delete", "Unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI");
		}

		Log.d(DEBUG_TAG + ".delete", "URI: " + uri.toString() + ", Number Of Rows Deleted: " + rowsDeleted);

		// Observers of this exact URI are notified even when rowsDeleted is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		// The switch has no default, so an unmatched URI returns null; only the all-records URI
		// reports the directory type.
		int uriType = sURIMatcher.match(uri);

		String type = null;
		switch (uriType) {
		case QUERY_ALL_RECORDS:
			type = CONTENT_TYPE;
			break;
		case QUERY_BY_ACCOUNTID:
			type = CONTENT_ITEM_TYPE;
			break;
		case QUERY_BY_CUSTOMERSEARCH:
			type = CONTENT_ITEM_TYPE;
			break;
		case QUERY_BY_ACCOUNTS_WITH_UPLOADABLE_INVOICES:
			type = CONTENT_ITEM_TYPE;
			break;
		case QUERY_BY_ACCOUNTS_WITH_ANY_INVOICES:
			type = CONTENT_ITEM_TYPE;
			break;
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = sURIMatcher.match(uri);
		// By-id and search URIs are rejected here, before the database is opened.
		if(uriType != QUERY_ALL_RECORDS){
			Log.d(DEBUG_TAG + ".insert", "URI: " + uriType + ", Unable to insert. Invalid URI.");
			throw new IllegalArgumentException("Invalid URI for insert - use QUERY_ALL_RECORDS");
		}
		
		SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
		
		try {
			// _id is part of the value set as an application defined id for the database record - 
			// there is not an auto generated key in this database
			long newID = sqlDB.insertOrThrow(TABLE_ACCOUNT, null, values);
			
			// newID is the SQLite rowid and serves only as a success test; the returned URI uses
			// the caller's _id string instead.
			if (newID > 0) {
				Log.d(DEBUG_TAG + ".insert", "Row inserted successfully.");
				Uri newUri = Uri.withAppendedPath(CONTENT_BY_ACCOUNTID, values.getAsString(FIELD_ACCOUNTID));
				// The notification goes to the all-records URI that was passed in, not to newUri.
				getContext().getContentResolver().notifyChange(uri, null);				
				return newUri;
			} else{
				Log.d(DEBUG_TAG + ".insert", "Failed to insert row into " + uri);
				throw new SQLException("Failed to insert row into " + uri);
			}				
		} catch (SQLiteConstraintException e) {
			Log.d(DEBUG_TAG + ".insert", "Failed to insert row into, constraint failure: " + e.getMessage());
			throw new SQLException("Failed to insert row into, constraint failure: " + e.getMessage());
		}
		
	}

	@Override
	public boolean onCreate() {
		// The application context must be a WindwardApplication or this cast throws; no database
		// is opened here, only on the first CRUD call.
		_dbDriver = (WindwardApplication)getContext().getApplicationContext();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// The join cases below widen this to two tables, so setTables is called only after the
		// switch.
		String table = TABLE_ACCOUNT; 
		
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
			case QUERY_ALL_RECORDS:
				break;
			// SQLiteQueryBuilder combines this appended text with the caller's selection as (id
			// test) AND (selection).
			case QUERY_BY_ACCOUNTID:
				// Adding the ID to the original query
				queryBuilder.appendWhere(FIELD_ACCOUNTID + " = ");
				queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
				break;
			case QUERY_BY_CUSTOMERSEARCH:
				// Adding the customer search conditions to the original query
				CustomerQuery CQ = new CustomerQuery();
				// The last segment holds JSON that CustomerQuery turns into a SQL condition, which
				// is appended to the where clause as it stands.
				CQ.importJSON(uri.getLastPathSegment());
				Log.d("SQL","SQLCONDITION:" + CQ.getSQLConditionalStatement());
				queryBuilder.appendWhere(CQ.getSQLConditionalStatement());
				break;
			case QUERY_BY_ACCOUNTS_WITH_UPLOADABLE_INVOICES:
				// A comma join of Account and Invoice, limited below to matching AccountId;
				// distinct collapses an account with several matching invoices into one row when
				// the projection holds only account columns.
				table = table + ", Invoice"; 
				queryBuilder.setDistinct(true);
				// A last segment of "Y", in any case and with spaces trimmed, passes true to
				// getUploadableSQLInstring and anything else passes false; its result fills the IN
				// list, and only invoices whose TransmissionStatus is 'N' qualify.
				String newSelectionFrag = "Invoice.AccountId = " + TABLE_ACCOUNT + "." + FIELD_ACCOUNTID + " and Invoice.TransmissionStatus = 'N' and Invoice.InvoiceStatus in (" + InvoiceStatus.getUploadableSQLInstring(uri.getLastPathSegment().trim().equalsIgnoreCase("Y")) + ")";
				
				// A null or blank selection is replaced by the fragment; otherwise the fragment
				// follows " and ", so "LastName = ?" becomes "LastName = ? and Invoice.AccountId =
				// Account._id and ...".
				if(selection != null) { if(selection.trim().length() > 0){ selection = selection + " and " + newSelectionFrag ;} else { selection = newSelectionFrag; }} else { selection = newSelectionFrag; }				
				break;	
			case QUERY_BY_ACCOUNTS_WITH_ANY_INVOICES:
				table = table + ", Invoice"; 
				queryBuilder.setDistinct(true);
				// No status test here: any invoice row linked to the account qualifies it.
				String newSelectionFrag2 = "Invoice.AccountId = " + TABLE_ACCOUNT + "." + FIELD_ACCOUNTID;
				
				if(selection != null) { if(selection.trim().length() > 0){ selection = selection + " and " + newSelectionFrag2 ;} else { selection = newSelectionFrag2; }} else { selection = newSelectionFrag2; }				
				break;	
			default:
				Log.d(DEBUG_TAG + ".query", "Unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI");
		}

		SQLiteDatabase sqlDB = _dbDriver.getReadableDatabase();
		queryBuilder.setTables(table);

		// Make the query.
		Cursor cursor = queryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
		// Registering on the query URI lets a later notifyChange on that URI signal the cursor's
		// observers.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		Log.d(DEBUG_TAG + ".query", "Total rows returned from query: " + cursor.getCount());
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
		int rowsUpdated = 0;

		switch (uriType) {
			case QUERY_ALL_RECORDS:
				// The selection is passed unchanged, so a null selection updates every row.
				rowsUpdated = sqlDB.update(TABLE_ACCOUNT, values, selection, selectionArgs);
				break;
			case QUERY_BY_ACCOUNTID:
				String id = uri.getLastPathSegment();
				// The id test comes first and the caller's selection is appended in parentheses:
				// id A17 with "City = ?" gives "_id = 'A17' AND (City = ?)".
				StringBuilder modSelection = new StringBuilder(FIELD_ACCOUNTID + " = " + DatabaseUtils.sqlEscapeString(id));

				if (!TextUtils.isEmpty(selection)) {
					modSelection.append(" AND (" + selection + ")");
				}
				rowsUpdated = sqlDB.update(TABLE_ACCOUNT, values, modSelection.toString(), selectionArgs);
				break;
			default:
				Log.d(DEBUG_TAG + ".update", "Unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI");
		}

		// Sent for the given URI even when no rows changed.
		getContext().getContentResolver().notifyChange(uri, null);
		
		Log.d(DEBUG_TAG + ".update", "Total rows updated: " + rowsUpdated);
		return rowsUpdated;
	}
}
