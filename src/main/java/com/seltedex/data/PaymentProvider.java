/*
 * Exposes the Payment SQLite table through a ContentProvider with three URIs: the whole table, all
 * payments for one invoice, and one payment by its _id. Each of delete, query and update matches
 * the incoming URI against sURIMatcher. It then turns the last path segment into an escaped
 * equality clause, combines it with any caller selection, and runs it on the database from the
 * application object cached in onCreate. Writes then notify observers of the URI they were given.
 * Inserts are accepted only on the whole-table URI, and query registers its cursor for the
 * requested URI so those notifications reach it.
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

public class PaymentProvider extends ContentProvider {

	final private static String DEBUG_TAG = "com.seltedex.data.PaymentProvider";
	
    /**
     * Cached in onCreate from the application context; every method below gets its readable or
     * writable database through it.
     */
    private WindwardApplication _dbDriver;
    
	/**
	 * Column names; _id is a TEXT primary key here, so a payment is identified by a string that
	 * also forms the last segment of CONTENT_BY_PAYMENTID URIs.
	 */
	public static final String FIELD_PAYMENTID = "_id";
	public static final String FIELD_AMOUNT = "Amount";
	public static final String FIELD_PAYMENTTYPE = "PaymentType";
	public static final String FIELD_INVOICEID = "InvoiceId";
	public static final String FIELD_AUTHNUMBER = "AuthNumber";
	public static final String FIELD_AUTHDATE = "AuthDate";
	public static final String FIELD_BANKREFERENCE = "BankRef";
	public static final String FIELD_REFERENCE1 = "Reference1";
	public static final String FIELD_REFERENCE2 = "Reference2";	
	public static final String FIELD_TOKEN = "Token";	
	public static final String FIELD_RESULT = "Result";	
	public static final String FIELD_MESSAGE = "Message";	
	public static final String FIELD_VOIDED = "Voided";	
	public static final String FIELD_CARDNUMBER = "CardNumber";	
	public static final String FIELD_EXPIRYNUMBER = "ExpiryDate";	
	public static final String FIELD_PROCESSDATA = "ProcessData";
	
	public final static String TABLE_PAYMENT = "Payment";
	/**
	 * Projection naming the column constants in a fixed order, for callers that want every field.
	 */
	public final static String[] ALL_FIELDS = {FIELD_PAYMENTID, FIELD_AMOUNT, FIELD_PAYMENTTYPE, FIELD_INVOICEID, FIELD_AUTHNUMBER, FIELD_AUTHDATE, FIELD_BANKREFERENCE,
		FIELD_REFERENCE1, FIELD_REFERENCE2, FIELD_TOKEN, FIELD_RESULT, FIELD_MESSAGE, FIELD_VOIDED, FIELD_CARDNUMBER, FIELD_EXPIRYNUMBER, FIELD_PROCESSDATA };
    private static final String AUTHORITY = "com.seltedex.data.PaymentProvider";

    /**
     * Match codes returned by sURIMatcher; each is also part of its URI path, because the path is
     * the table name followed directly by the code.
     */
    private static final int QUERY_ALL_RECORDS = 200;  
    private static final int QUERY_BY_INVOICEID = 201;  
    private static final int QUERY_BY_PAYMENTID = 202;

    public static final Uri CONTENT_ALL_RECORDS = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PAYMENT + QUERY_ALL_RECORDS);
    public static final Uri CONTENT_BY_INVOICEID = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PAYMENT + QUERY_BY_INVOICEID);
    public static final Uri CONTENT_BY_PAYMENTID = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PAYMENT + QUERY_BY_PAYMENTID);

    /**
     * MIME types from getType: the dir type for the table and invoice URIs, which can match many
     * rows, and the item type for a single payment id.
     */
    private static final String CONTENT_TYPE = "vnd.android.cursor.dir/mt-payment";
    private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/mt-payment";

    /**
     * Schema DDL for whoever creates the database; Amount is stored as INTEGER, and AuthDate's
     * declared type LONG gets NUMERIC affinity under SQLite's rules, so whole numbers are still
     * stored as integers.
     */
    public final static String CREATE_PAYMENT =
			"CREATE TABLE " + TABLE_PAYMENT + " (" +
					FIELD_PAYMENTID + " TEXT PRIMARY KEY, " +
					FIELD_AMOUNT + " INTEGER, " +
					FIELD_PAYMENTTYPE + " TEXT, " +
					FIELD_INVOICEID + " TEXT, " +
					FIELD_AUTHNUMBER + " TEXT, " +
					FIELD_AUTHDATE + " LONG, " +
					FIELD_BANKREFERENCE + " TEXT, " +
					FIELD_REFERENCE1 + " TEXT, " +
					FIELD_REFERENCE2 + " TEXT, " +
					FIELD_TOKEN + " TEXT, " +
					FIELD_RESULT + " TEXT, " +
					FIELD_MESSAGE + " TEXT" +
			");";
		
    /**
     * NO_MATCH makes match return -1 for any unregistered URI, which sends delete, query and
     * update to their default branch.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    // Used to associate the path to the URIMatcher
    static {
        sURIMatcher.addURI(AUTHORITY, TABLE_PAYMENT + QUERY_ALL_RECORDS, QUERY_ALL_RECORDS);
        // The * wildcard accepts any text in the last segment, so invoice ids need not be numeric;
        // for example .../Payment201/INV-7 matches code 201.
        sURIMatcher.addURI(AUTHORITY, TABLE_PAYMENT + QUERY_BY_INVOICEID + "/*", QUERY_BY_INVOICEID);
        sURIMatcher.addURI(AUTHORITY, TABLE_PAYMENT + QUERY_BY_PAYMENTID + "/*", QUERY_BY_PAYMENTID);
    }

	@Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The matched code decides which extra clause is added; an unknown URI throws in the
        // default branch before any delete runs.
        int uriType = sURIMatcher.match(uri);
		String id;
        SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase(); 
        int rowsDeleted;
        
        switch (uriType) {
	        case QUERY_ALL_RECORDS:
	        	if(TextUtils.isEmpty(selection)) {
	        		rowsDeleted = sqlDB.delete(TABLE_PAYMENT, null, null); // to get the number of items deleted
	        	} else {
	        		rowsDeleted = sqlDB.delete(TABLE_PAYMENT, selection, selectionArgs);
	        	}
	        	break;
	        case QUERY_BY_INVOICEID:
	        	// The id is inlined with sqlEscapeString, which quotes it and doubles any single
	        	// quote, so O'Neil becomes 'O''Neil'; a literal rather than a ? keeps the caller's
	        	// selectionArgs aligned with the placeholders in their own selection.
	        	id = uri.getLastPathSegment();
	        	if(TextUtils.isEmpty(selection)) {
	        		selection = FIELD_INVOICEID + " = " + DatabaseUtils.sqlEscapeString(id);
	        		rowsDeleted = sqlDB.delete(TABLE_PAYMENT, selection, null);
	        	} else {
	        		// Parentheses keep an OR inside the caller's selection from bypassing the id
	        		// check: a=1 OR b=2 becomes (a=1 OR b=2) and InvoiceId = 'X'.
	        		selection = "(" + selection + ") and " + FIELD_INVOICEID + " = " + DatabaseUtils.sqlEscapeString(id);
	        		rowsDeleted = sqlDB.delete(TABLE_PAYMENT, selection, selectionArgs);
	        	}
	        	break;
	        case QUERY_BY_PAYMENTID:
	        	id = uri.getLastPathSegment();
	        	if(TextUtils.isEmpty(selection)) {
	        		// Same scheme as the invoice case but against _id, so at most one row can
	        		// match since _id is the primary key.
	        		selection = FIELD_PAYMENTID + " = " + DatabaseUtils.sqlEscapeString(id);
	        		rowsDeleted = sqlDB.delete(TABLE_PAYMENT, selection, null);
	        	} else {
	        		selection = "(" + selection + ") and " + FIELD_PAYMENTID + " = " + DatabaseUtils.sqlEscapeString(id);
	        		rowsDeleted = sqlDB.delete(TABLE_PAYMENT, selection, selectionArgs);
	        	}
	        	break;
	        default:
	            Log.d(DEBUG_TAG + ".delete", "Unknown URI: " + uri);
	            throw new IllegalArgumentException("Unknown URI");
        }
        
        Log.d(DEBUG_TAG + ".delete", "URI: " + uri.toString() + ", Number Of Rows Deleted: " + rowsDeleted);

        // Observers of the exact URI used are notified, including cursors that query registered
        // for that URI.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        // There is no default branch, so an unmatched URI yields null here instead of an
        // exception.
        int uriType = sURIMatcher.match(uri);
        String returnVal = null;

        switch (uriType) {
	        case QUERY_ALL_RECORDS:
	        	returnVal = CONTENT_TYPE;
	        	break;
	        // Invoice lookups report the dir type because several payments can share one invoice
	        // id.
	        case QUERY_BY_INVOICEID:
	        	returnVal = CONTENT_TYPE;
	        	break;
	        case QUERY_BY_PAYMENTID:
	        	returnVal = CONTENT_ITEM_TYPE;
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
	        // insertOrThrow reports failure by exception; a duplicate _id raises
	        // SQLiteConstraintException, which the catch below rethrows as a plain SQLException
	        // carrying the same message.
	        rowID = sqlDB.insertOrThrow(TABLE_PAYMENT, null, values);

	        // If Insert Succeeds
	        if (rowID > 0) {
	            Log.d(DEBUG_TAG + ".insert", "Row inserted successfully.");
	            // The _id value is appended to the by-payment-ID URI.
	            contentURI = Uri.withAppendedPath(CONTENT_BY_PAYMENTID, values.getAsString(FIELD_PAYMENTID));
	            // Only the whole-table URI is notified, since it is the only URI insert accepts.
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
        // The application object must be a WindwardApplication or this cast throws
        // ClassCastException; it is the provider's only source of database handles.
        _dbDriver = (WindwardApplication) getContext().getApplicationContext();
        
        return true; // let Android know that the provider was successfully loaded
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        
        queryBuilder.setTables(TABLE_PAYMENT);
        
        // Only the URI code adds a WHERE fragment; the caller's selection and args pass through
        // unchanged, and SQLiteQueryBuilder joins them as (appended clause) AND (selection).
        int uriType = sURIMatcher.match(uri);
        
        switch (uriType) {
	        case QUERY_ALL_RECORDS:
	        	break;
	        case QUERY_BY_INVOICEID:
	            // adding the ID to the original query
	        	queryBuilder.appendWhere(FIELD_INVOICEID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
	        	break;
	        case QUERY_BY_PAYMENTID:
	            // adding the ID to the original query
	        	queryBuilder.appendWhere(FIELD_PAYMENTID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
	        	break;
	        default:
	            Log.d(DEBUG_TAG + ".query", "Unknown URI: " + uri);
	            throw new IllegalArgumentException("Unknown URI");
        }
        
        SQLiteDatabase sqlDB = _dbDriver.getReadableDatabase();
        Cursor cursor = queryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the URI lets a later notifyChange on it from delete, insert or update mark
        // this cursor as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        
        // getCount makes the cursor fill its window, so the query actually executes here.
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
	        	// With a null selection every row in the table receives the values.
	        	rowsUpdated = sqlDB.update(TABLE_PAYMENT, values, selection, selectionArgs);
	            break;
	        case QUERY_BY_INVOICEID:
	            id = uri.getLastPathSegment();
	            // Here the id clause comes first and the caller's selection follows in
	            // parentheses, for example InvoiceId = 'X' AND (Voided = ?), with selectionArgs
	            // binding only the caller's placeholders.
	            StringBuilder modSelection = new StringBuilder(FIELD_INVOICEID + " = " + DatabaseUtils.sqlEscapeString(id));
	
	            if (!TextUtils.isEmpty(selection)) {
	                modSelection.append(" AND (" + selection + ")");
	            }
	            rowsUpdated = sqlDB.update(TABLE_PAYMENT, values, modSelection.toString(), selectionArgs);
	            break;
	        case QUERY_BY_PAYMENTID:
	            id = uri.getLastPathSegment();
	            // Same construction against _id, so at most one row is updated.
	            StringBuilder modSelection2 = new StringBuilder(FIELD_PAYMENTID + " = " + DatabaseUtils.sqlEscapeString(id));
	
	            if (!TextUtils.isEmpty(selection)) {
	                modSelection2.append(" AND (" + selection + ")");
	            }
	            rowsUpdated = sqlDB.update(TABLE_PAYMENT, values, modSelection2.toString(), selectionArgs);
	            break;
	        default:
	            Log.d(DEBUG_TAG + ".update", "Unknown URI: " + uri);
	            throw new IllegalArgumentException("Unknown URI");
        }
        
        // Sent even when rowsUpdated is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        Log.d(DEBUG_TAG + ".update", "Total rows updated: " + rowsUpdated);
        
        return rowsUpdated;
    }
    
}
