/*
 * Exposes two SQLite tables, invoices and their line items, through Android's content-provider
 * interface. A static UriMatcher turns each incoming URI into an integer code. Every code is also
 * part of its URI path: the table name, the code, and for keyed lookups one more segment holding
 * the key value. query, update and delete turn that segment into a quoted equality clause and AND
 * it with any caller selection. insert accepts only the two whole-table URIs. The database handle
 * comes from the application object on every call, and applyBatch wraps the framework's
 * per-operation dispatch in one transaction.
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
import android.net.Uri;
import android.text.TextUtils;

import com.seltedex.WindwardApplication;
import com.seltedex.business.Log;

import java.util.ArrayList;

public class InvoiceProvider extends ContentProvider
{
    /**
     * Application object that hands out the readable and writable SQLite databases; set in
     * onCreate and read at the start of every query, insert, update, delete and applyBatch.
     */
    private WindwardApplication _dbDriver;
    /**
     * Log tag prefix; each method appends its own name, such as ".delete" or ".query".
     */
    private static final String DEBUG_TAG = "com.seltedex.data.InvoiceProvider";

    /**
     * Table names double as the first part of every URI path, so renaming a table changes every
     * public URI built below.
     */
    public static final String TABLE_INVOICE = "Invoice";
    public static final String TABLE_INVOICEITEM = "InvoiceItem";

    /**
     * Primary key of the Invoice table, declared as TEXT in CREATE_INVOICE, so callers supply the
     * key value themselves.
     */
    public final static String FIELD_INVOICEID = "_id";
    public final static String FIELD_INVOICENUMBER = "InvoiceNumber";
    public final static String FIELD_INVOICEDATE = "InvoiceDate";
    public final static String FIELD_EMPLOYEEID = "EmployeeId";
    public final static String FIELD_ACCOUNTID = "AccountId";
    public final static String FIELD_INVOICETYPE = "InvoiceType";
    public final static String FIELD_INVOICESTATUS = "InvoiceStatus";
    public final static String FIELD_SUBTOTAL = "SubTotal";
    public final static String FIELD_TAX1 = "Tax1";
    public final static String FIELD_TAX2 = "Tax2";
    public final static String FIELD_TAX3 = "Tax3";
    public final static String FIELD_TAX4 = "Tax4";
    public final static String FIELD_TAX5 = "Tax5";
    public final static String FIELD_TAX6 = "Tax6";
    public final static String FIELD_TAX7 = "Tax7";
    public final static String FIELD_TAX8 = "Tax8";
    public final static String FIELD_TRANSMISSIONSTATUS = "TransmissionStatus";
    public final static String FIELD_COMMENT = "Comment";
    public final static String FIELD_WAIVERFILENAME = "WaiverFileName";
    public final static String FIELD_NUMBEROFHELMETS = "NumberOfHelmets";
    public final static String FIELD_REFERENCENUMBER = "ReferenceNumber";
    public final static String FIELD_S5INVOICEID = "S5InvoiceId";
    public final static String FIELD_INVOICEPRICELEVEL = "InvoicePriceLevel";
    /**
     * Constant name and column name differ; the column stored is SalesPersonId.
     */
    public final static String FIELD_COMMISSION_CLERKID = "SalesPersonId";

    /**
     * Item key shares the literal "_id" with the invoice key but lives in the InvoiceItem table.
     */
    public final static String FIELD_ITEM_INVOICEITEMID = "_id";
    public final static String FIELD_ITEM_INVOICEID = "InvoiceId";
    public final static String FIELD_ITEM_PARTNUMBER = "PartNumber";
    public final static String FIELD_ITEM_INVENTORYID = "InventoryId";
    public final static String FIELD_ITEM_LISTPRICE = "ListPrice";
    public final static String FIELD_ITEM_SELLINGPRICE = "SellingPrice";
	public final static String FIELD_ITEM_QUANTITY = "Quantity";
    public final static String FIELD_ITEM_DESCRIPTION = "Description";
    public final static String FIELD_ITEM_COMMENT = "Comment";
    public final static String FIELD_ITEM_TAXFLAGS = "TaxFlags";
    public final static String FIELD_ITEM_KEYTYPE = "KeyType";
    public final static String FIELD_ITEM_WAIVERREQUIRED = "WaiverRequired";
    public final static String FIELD_ITEM_COMMISSION_CLERKID = "SalesPersonId";

    /**
     * Ready-made projection listing every invoice column constant, in the order shown.
     */
    public final static String[] ALL_FIELDS =
            {
                    FIELD_INVOICEID,
                    FIELD_INVOICENUMBER,
                    FIELD_INVOICEDATE,
                    FIELD_EMPLOYEEID,
                    FIELD_ACCOUNTID,
                    FIELD_INVOICETYPE,
                    FIELD_INVOICESTATUS,
                    FIELD_SUBTOTAL,
                    FIELD_TAX1,
                    FIELD_TAX2,
                    FIELD_TAX3,
                    FIELD_TAX4,
                    FIELD_TAX5,
                    FIELD_TAX6,
                    FIELD_TAX7,
                    FIELD_TAX8,
                    FIELD_TRANSMISSIONSTATUS,
                    FIELD_COMMENT,
                    FIELD_WAIVERFILENAME,
                    FIELD_NUMBEROFHELMETS,
                    FIELD_REFERENCENUMBER,
                    FIELD_S5INVOICEID,
                    FIELD_INVOICEPRICELEVEL,
                    FIELD_COMMISSION_CLERKID
            };

    /**
     * MIME types returned by getType: the dir type for URIs that can match many rows, the item
     * type for lookups by primary key.
     */
    private static final String CONTENT_TYPE = "vnd.android.cursor.dir/mt-invoice";
    private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/mt-invoice";

    /**
     * Codes 120 to 125 are both the UriMatcher results and the suffix glued to the table name in
     * each path, so changing a number changes the public URI.
     */
    private static final int QUERY_ALL_RECORDS = 120;
    private static final int QUERY_BY_INVOICEID = 121;
    private static final int QUERY_BY_EMPLOYEEID = 122;
    private static final int QUERY_BY_ACCOUNTID = 123;
    private static final int QUERY_BY_ACCOUNTID_ISNULL = 124;
    private static final int QUERY_BY_TRANSMISSIONSTATUS = 125;

    public static final Uri CONTENT_ALL_RECORDS =
            Uri.parse("content://" + InvoiceProvider.AUTHORITY + "/" + TABLE_INVOICE + QUERY_ALL_RECORDS);
    /**
     * Callers append the key as one more path segment, for example Invoice121/A17, to address a
     * single invoice.
     */
    public static final Uri CONTENT_BY_INVOICEID =
            Uri.parse("content://" + InvoiceProvider.AUTHORITY + "/" + TABLE_INVOICE + QUERY_BY_INVOICEID);
    public static final Uri CONTENT_BY_EMPLOYEEID =
            Uri.parse("content://" + InvoiceProvider.AUTHORITY + "/" + TABLE_INVOICE + QUERY_BY_EMPLOYEEID);
    public static final Uri CONTENT_BY_ACCOUNTID =
            Uri.parse("content://" + InvoiceProvider.AUTHORITY + "/" + TABLE_INVOICE + QUERY_BY_ACCOUNTID);
    /**
     * Needs no trailing segment; the matcher pattern for code 124 has no wildcard, so Invoice124/x
     * would not match.
     */
    public static final Uri CONTENT_BY_ACCOUNTIDISNULL =
            Uri.parse("content://" + InvoiceProvider.AUTHORITY + "/" + TABLE_INVOICE + QUERY_BY_ACCOUNTID_ISNULL);
    public static final Uri CONTENT_BY_TRANSMISSIONSTATUS =
            Uri.parse("content://" + InvoiceProvider.AUTHORITY + "/" + TABLE_INVOICE + QUERY_BY_TRANSMISSIONSTATUS);

    /**
     * AUTHORITY is a compile-time constant, so the Uri fields above can use it although it is
     * declared after them.
     */
    public static final String AUTHORITY = "com.seltedex.data.InvoiceProvider";

    /**
     * Projection of every item column constant; it lists WaiverRequired, KeyType and
     * SalesPersonId, which CREATE_INVOICEITEM does not declare.
     */
    public final static String[] ITEM_ALL_FIELDS =
            {
                    FIELD_ITEM_INVOICEITEMID,
                    FIELD_ITEM_INVOICEID,
                    FIELD_ITEM_PARTNUMBER,
                    FIELD_ITEM_INVENTORYID,
                    FIELD_ITEM_LISTPRICE,
                    FIELD_ITEM_SELLINGPRICE,
                    FIELD_ITEM_QUANTITY,
                    FIELD_ITEM_DESCRIPTION,
                    FIELD_ITEM_COMMENT,
                    FIELD_ITEM_TAXFLAGS,
                    FIELD_ITEM_WAIVERREQUIRED,
                    FIELD_ITEM_KEYTYPE,
                    FIELD_ITEM_COMMISSION_CLERKID
            };

    private static final String ITEM_CONTENT_TYPE = "vnd.android.cursor.dir/mt-invoiceitem";
    private static final String ITEM_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/mt-invoiceitem";

    /**
     * Item codes 140 to 143 follow the same scheme as the invoice codes, prefixed with
     * InvoiceItem.
     */
    private static final int ITEM_QUERY_ALL_RECORDS = 140;
    private static final int ITEM_QUERY_BY_INVOICEITEMID = 141;
    private static final int ITEM_QUERY_BY_INVOICEID = 142;
    private static final int ITEM_QUERY_BY_INVENTORYID = 143;

    public static final Uri ITEM_CONTENT_ALL_RECORDS =
            Uri.parse("content://" + InvoiceProvider.AUTHORITY + "/" + TABLE_INVOICEITEM + ITEM_QUERY_ALL_RECORDS);
    public static final Uri ITEM_CONTENT_BY_INVOICEITEMID =
            Uri.parse("content://" + InvoiceProvider.AUTHORITY + "/" + TABLE_INVOICEITEM + ITEM_QUERY_BY_INVOICEITEMID);
    public static final Uri ITEM_CONTENT_BY_INVOICEID =
            Uri.parse("content://" + InvoiceProvider.AUTHORITY + "/" + TABLE_INVOICEITEM + ITEM_QUERY_BY_INVOICEID);
    /**
     * Built from code 143, so despite its name this URI selects items by InventoryId.
     */
    public static final Uri ITEM_CONTENT_BY_EMPLOYEEID =
            Uri.parse("content://" + InvoiceProvider.AUTHORITY + "/" + TABLE_INVOICEITEM + ITEM_QUERY_BY_INVENTORYID);


    /**
     * DDL for the invoice table, with a TEXT primary key and INTEGER columns for the subtotal and
     * the eight tax amounts.
     */
    public final static String CREATE_INVOICE =
            "CREATE TABLE " + TABLE_INVOICE + " ("
                    + FIELD_INVOICEID + " TEXT PRIMARY KEY, "
                    + FIELD_INVOICENUMBER + " TEXT, "
                    + FIELD_INVOICEDATE + " LONG, "
                    + FIELD_EMPLOYEEID + " TEXT, "
                    + FIELD_ACCOUNTID + " INTEGER, "
                    + FIELD_INVOICETYPE + " TEXT, "
                    + FIELD_INVOICESTATUS + " TEXT, "
                    + FIELD_SUBTOTAL + " INTEGER, "
                    + FIELD_TAX1 + " INTEGER, "
                    + FIELD_TAX2 + " INTEGER, "
                    + FIELD_TAX3 + " INTEGER, "
                    + FIELD_TAX4 + " INTEGER, "
                    + FIELD_TAX5 + " INTEGER, "
                    + FIELD_TAX6 + " INTEGER, "
                    + FIELD_TAX7 + " INTEGER, "
                    + FIELD_TAX8 + " INTEGER, "
                    + FIELD_TRANSMISSIONSTATUS + " TEXT, "
                    + FIELD_COMMENT + " TEXT);";

    /**
     * DDL for the item table; its primary key is TEXT and InvoiceId is declared INTEGER.
     */
    public final static String CREATE_INVOICEITEM =
            "CREATE TABLE " + TABLE_INVOICEITEM + " ("
                    + FIELD_ITEM_INVOICEITEMID + " TEXT PRIMARY KEY, "
                    + FIELD_ITEM_INVOICEID + " INTEGER, "
                    + FIELD_ITEM_PARTNUMBER + " TEXT, "
                    + FIELD_ITEM_INVENTORYID + " INTEGER, "
                    + FIELD_ITEM_LISTPRICE + " INTEGER, "
                    + FIELD_ITEM_SELLINGPRICE + " INTEGER, "
                    + FIELD_ITEM_QUANTITY + " INTEGER, "
                    + FIELD_ITEM_DESCRIPTION + " TEXT, "
                    + FIELD_ITEM_COMMENT + " TEXT, "
                    + FIELD_ITEM_TAXFLAGS + " INTEGER);";

	// UriMatcher
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        sURIMatcher.addURI(AUTHORITY, TABLE_INVOICE + QUERY_ALL_RECORDS, QUERY_ALL_RECORDS);
        sURIMatcher.addURI(AUTHORITY, TABLE_INVOICE + QUERY_BY_INVOICEID + "/*", QUERY_BY_INVOICEID);
        sURIMatcher.addURI(AUTHORITY, TABLE_INVOICE + QUERY_BY_EMPLOYEEID + "/*", QUERY_BY_EMPLOYEEID);
        sURIMatcher.addURI(AUTHORITY, TABLE_INVOICE + QUERY_BY_ACCOUNTID + "/*", QUERY_BY_ACCOUNTID);
        sURIMatcher.addURI(AUTHORITY, TABLE_INVOICE + QUERY_BY_ACCOUNTID_ISNULL, QUERY_BY_ACCOUNTID_ISNULL);
        sURIMatcher.addURI(AUTHORITY, TABLE_INVOICE + QUERY_BY_TRANSMISSIONSTATUS + "/*", QUERY_BY_TRANSMISSIONSTATUS);

        sURIMatcher.addURI(AUTHORITY, TABLE_INVOICEITEM + ITEM_QUERY_ALL_RECORDS, ITEM_QUERY_ALL_RECORDS);
        sURIMatcher.addURI(AUTHORITY, TABLE_INVOICEITEM + ITEM_QUERY_BY_INVOICEITEMID + "/*", ITEM_QUERY_BY_INVOICEITEMID);
        sURIMatcher.addURI(AUTHORITY, TABLE_INVOICEITEM + ITEM_QUERY_BY_INVOICEID + "/*", ITEM_QUERY_BY_INVOICEID);
        sURIMatcher.addURI(AUTHORITY, TABLE_INVOICEITEM + ITEM_QUERY_BY_INVENTORYID + "/*", ITEM_QUERY_BY_INVENTORYID);
    }

    /**
     * Deletes the rows named by the URI and returns how many went; keyed codes AND an escaped key
     * clause with any caller selection, and a URI that does not match throws
     * IllegalArgumentException.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int uriType = sURIMatcher.match(uri);
        int rowsDeleted = 0;
        // The writable database is opened before the URI is checked, so an unknown URI still opens
        // it before the exception.
        SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();

        switch (uriType)
        {
            case QUERY_BY_ACCOUNTID:
                String accountId = uri.getLastPathSegment();
                // With no caller selection, any selectionArgs are ignored and passed as null,
                // since the only clause is the inlined key.
                if (TextUtils.isEmpty(selection))
                {
                    // sqlEscapeString wraps the segment in single quotes and doubles embedded
                    // quotes, so Invoice123/42 becomes AccountId = '42'.
                    rowsDeleted = sqlDB.delete(TABLE_INVOICE, FIELD_ACCOUNTID + " = " + DatabaseUtils.sqlEscapeString(accountId), null);
                } else
                {
                    // Example: selection "InvoiceStatus = ?" on Invoice123/42 becomes
                    // "(InvoiceStatus = ?) and AccountId = '42'", and selectionArgs fill only the
                    // caller's placeholders.
                    rowsDeleted = sqlDB.delete(TABLE_INVOICE,
                            "(" + selection + ") and " + FIELD_ACCOUNTID + " = " + DatabaseUtils.sqlEscapeString(accountId),
                            selectionArgs);
                }
                break;

            case QUERY_BY_ACCOUNTID_ISNULL:
                if (TextUtils.isEmpty(selection))
                {
                    // A missing account is either SQL NULL or an empty string; both count here,
                    // matching the same test in query and update.
                    String qry = "(" + FIELD_ACCOUNTID + " is null OR " + FIELD_ACCOUNTID + " = '')";
                    rowsDeleted = sqlDB.delete(TABLE_INVOICE, qry, null);
                } else
                {
                    String qry = "(" + selection + ") and (" + FIELD_ACCOUNTID + " is null OR " + FIELD_ACCOUNTID + " = '')";
                    rowsDeleted = sqlDB.delete(TABLE_INVOICE, qry, selectionArgs);
                }
                break;

            case QUERY_BY_EMPLOYEEID:
                String employeeId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                {
                    rowsDeleted = sqlDB.delete(TABLE_INVOICE, FIELD_EMPLOYEEID + " = " + DatabaseUtils.sqlEscapeString(employeeId), null);
                } else
                {
                    rowsDeleted = sqlDB.delete(TABLE_INVOICE,
                            "(" + selection + ") and " + FIELD_EMPLOYEEID + " = " + DatabaseUtils.sqlEscapeString(employeeId),
                            selectionArgs);
                }
                break;

            case ITEM_QUERY_BY_INVOICEITEMID:
                String invoiceItemId = uri.getLastPathSegment();
                // Item rows are deleted one at a time by their TEXT key; deleting an invoice
                // through QUERY_BY_INVOICEID leaves its items unless ITEM_QUERY_BY_INVOICEID is
                // also used.
                if (TextUtils.isEmpty(selection))
                {
                    rowsDeleted = sqlDB.delete(TABLE_INVOICEITEM, FIELD_ITEM_INVOICEITEMID + " = " + DatabaseUtils.sqlEscapeString(invoiceItemId), null);
                } else
                {
                    rowsDeleted = sqlDB.delete(TABLE_INVOICEITEM,
                            "(" + selection + ") and " + FIELD_ITEM_INVOICEITEMID + " = " + DatabaseUtils.sqlEscapeString(invoiceItemId),
                            selectionArgs);
                }
                break;

            case ITEM_QUERY_BY_INVOICEID:
                String invoiceId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                {
                    rowsDeleted = sqlDB.delete(TABLE_INVOICEITEM, FIELD_ITEM_INVOICEID + " = " + DatabaseUtils.sqlEscapeString(invoiceId), null);
                } else
                {
                    rowsDeleted = sqlDB.delete(TABLE_INVOICEITEM,
                            "(" + selection + ") and " + FIELD_ITEM_INVOICEID + " = " + DatabaseUtils.sqlEscapeString(invoiceId),
                            selectionArgs);
                }
                break;

            case QUERY_BY_INVOICEID:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                {
                    rowsDeleted = sqlDB.delete(TABLE_INVOICE, FIELD_INVOICEID + " = " + DatabaseUtils.sqlEscapeString(id), null);
                } else
                {
                    rowsDeleted = sqlDB.delete(TABLE_INVOICE,
                            "(" + selection + ") and " + FIELD_INVOICEID + " = " + DatabaseUtils.sqlEscapeString(id),
                            selectionArgs);
                }
                break;

            case QUERY_ALL_RECORDS:
                if (TextUtils.isEmpty(selection))
                {
                    // A null where clause deletes every invoice row.
                    rowsDeleted = sqlDB.delete(TABLE_INVOICE, null, null);
                } else
                {
                    rowsDeleted = sqlDB.delete(TABLE_INVOICE, selection, selectionArgs);
                }
                break;

            case ITEM_QUERY_ALL_RECORDS:
                if (TextUtils.isEmpty(selection))
                {
                    rowsDeleted = sqlDB.delete(TABLE_INVOICEITEM, null, null);
                } else
                {
                    rowsDeleted = sqlDB.delete(TABLE_INVOICEITEM, selection, selectionArgs);
                }
                break;

            case ITEM_QUERY_BY_INVENTORYID:
                String inventoryId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                {
                    rowsDeleted = sqlDB.delete(TABLE_INVOICEITEM, FIELD_ITEM_INVENTORYID + " = " + DatabaseUtils.sqlEscapeString(inventoryId), null);
                } else
                {
                    rowsDeleted = sqlDB.delete(TABLE_INVOICEITEM,
                            "(" + selection + ") and " + FIELD_ITEM_INVENTORYID + " = " + DatabaseUtils.sqlEscapeString(inventoryId),
                            selectionArgs);
                }
                break;

            case QUERY_BY_TRANSMISSIONSTATUS:
                String status = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                {
                    rowsDeleted = sqlDB.delete(TABLE_INVOICE, FIELD_TRANSMISSIONSTATUS + " = " + DatabaseUtils.sqlEscapeString(status), null);
                } else
                {
                    rowsDeleted = sqlDB.delete(TABLE_INVOICE,
                            "(" + selection + ") and " + FIELD_TRANSMISSIONSTATUS + " = " + DatabaseUtils.sqlEscapeString(status),
                            selectionArgs);
                }
                break;

            default:
                Log.d(DEBUG_TAG + ".delete", "Unknown URI: " + uri);
                throw new IllegalArgumentException("Unknown URI");
        }
        // Listeners on the exact URI passed in are notified even when no row was removed.
        Log.d(DEBUG_TAG + ".delete", "URI: " + uri.toString() + ", Number Of Rows Deleted: " + rowsDeleted);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Maps a URI code to one of the four MIME types; only the two primary-key lookups report the
     * single-item type.
     */
    @Override
    public String getType(Uri uri)
    {
        String mimeType = null;

        int uri_type = sURIMatcher.match(uri);
        switch (uri_type)
        {
            case QUERY_ALL_RECORDS:
                mimeType = CONTENT_TYPE;
                break;
            case QUERY_BY_INVOICEID:
                mimeType = CONTENT_ITEM_TYPE;
                break;
            case QUERY_BY_EMPLOYEEID:
                mimeType = CONTENT_TYPE;
                break;
            case QUERY_BY_ACCOUNTID:
                mimeType = CONTENT_TYPE;
                break;
            case QUERY_BY_ACCOUNTID_ISNULL:
                mimeType = CONTENT_TYPE;
                break;
            case QUERY_BY_TRANSMISSIONSTATUS:
                mimeType = CONTENT_TYPE;
                break;
            case ITEM_QUERY_ALL_RECORDS:
                mimeType = ITEM_CONTENT_TYPE;
                break;
            case ITEM_QUERY_BY_INVOICEITEMID:
                mimeType = ITEM_CONTENT_ITEM_TYPE;
                break;
            case ITEM_QUERY_BY_INVENTORYID:
                mimeType = ITEM_CONTENT_TYPE;
                break;
            case ITEM_QUERY_BY_INVOICEID:
                mimeType = ITEM_CONTENT_TYPE;
                break;
        }

        // No default branch exists, so an unmatched URI returns null here instead of throwing.
        return mimeType;
    }

    /**
     * Inserts one row into the table chosen by a whole-table URI and returns a by-key URI for it
     * built from the caller's own _id value.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        int uriType = sURIMatcher.match(uri);
        Uri _uri = null;

        // Keyed URIs are refused here because the key comes from the values, not the path.
        if ((uriType != QUERY_ALL_RECORDS) && (uriType != ITEM_QUERY_ALL_RECORDS))
        {
            Log.d(DEBUG_TAG + ".insert", "URI: " + uriType + ", Unable to insert. Invalid URI.");
            throw new IllegalArgumentException("Invalid URI for insert - use QUERY_SELECT_ALL");
        }
        // Any insert failure reaches the caller as SQLException, whether a constraint failure
        // caught below or a returned id of zero or less.
        SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
        long id;
        try
        {
            if (uriType == QUERY_ALL_RECORDS)
            {
                // insertOrThrow reports a duplicate TEXT _id by throwing
                // SQLiteConstraintException, which the catch below turns into an SQLException.
                id = sqlDB.insertOrThrow(TABLE_INVOICE, null, values);
                // id is SQLite's internal rowid, not the _id value; a value of zero or less is
                // treated as failure.
                if (id > 0)
                {
                    Log.d(DEBUG_TAG + ".insert", "Row inserted successfully.");
                    // Both tables key on a TEXT _id, which is not an alias for the rowid, so the
                    // _id value is appended to the by-id URI. Example: .../Invoice121/<_id>.
                    _uri = Uri.withAppendedPath(CONTENT_BY_INVOICEID, values.getAsString(FIELD_INVOICEID));
                    // Observers of the whole-table URI are notified, not the new row's URI
                    // returned below.
                    getContext().getContentResolver().notifyChange(uri, null);
                } else
                {
                    Log.d(DEBUG_TAG + ".insert", "Failed to insert row into " + TABLE_INVOICE + " with uri: " + uri);
                    throw new SQLException("Failed to insert row into " + TABLE_INVOICE + ": " + uri);
                }
            } else
            {
                id = sqlDB.insertOrThrow(TABLE_INVOICEITEM, null, values);
                if (id > 0)
                {
                    Log.d(DEBUG_TAG + ".insert", "Row inserted successfully.");
                    // The item key is appended to the code-141 path, giving a URI that query,
                    // update and delete all resolve to this one row.
                    _uri = Uri.withAppendedPath(ITEM_CONTENT_BY_INVOICEITEMID, values.getAsString(FIELD_ITEM_INVOICEITEMID));
                    getContext().getContentResolver().notifyChange(uri, null);
                } else
                {
                    Log.d(DEBUG_TAG + ".insert", "Failed to insert row into " + TABLE_INVOICEITEM + " with uri: " + uri);
                    throw new SQLException("Failed to insert row into " + TABLE_INVOICEITEM + ": " + uri);
                }
            }
        } catch (SQLiteConstraintException ex)
        {
            // The constraint message is kept, but the original exception is not attached as the
            // cause.
            Log.d(DEBUG_TAG + ".insert", "Failed to insert row into, constraint failure: " + ex.getMessage());
            throw new SQLException("Failed to insert row into, constraint failure: " + ex.getMessage());
        }
        return _uri;
    }

    /**
     * Only stores the application object; no database is opened until the first request.
     */
    @Override
    public boolean onCreate()
    {
        // The cast requires the application class to be WindwardApplication; any other class fails
        // with ClassCastException when the provider is created.
        this._dbDriver = (WindwardApplication) this.getContext().getApplicationContext();
        return true;
    }

    /**
     * Builds a query on one of the two tables, adding a fixed WHERE part from the URI, and returns
     * a cursor that listens for changes on that URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int uriType = sURIMatcher.match(uri);
        // Starts as true for the invoice codes; each item case sets it to false so the right table
        // is chosen after the switch.
        boolean isInvoiceTable = true;

        switch (uriType)
        {
            case QUERY_ALL_RECORDS:
                break;
            case QUERY_BY_INVOICEID:
                // The key is inlined as a quoted literal, so a segment like A17 becomes _id =
                // 'A17' and needs no selection argument.
                queryBuilder.appendWhere(FIELD_INVOICEID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case QUERY_BY_EMPLOYEEID:
                queryBuilder.appendWhere(FIELD_EMPLOYEEID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case QUERY_BY_ACCOUNTID:
                queryBuilder.appendWhere(FIELD_ACCOUNTID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case QUERY_BY_ACCOUNTID_ISNULL:
                // Uses no path segment; the condition is fixed text.
                queryBuilder.appendWhere("(" + FIELD_ACCOUNTID + " is null OR " + FIELD_ACCOUNTID + " = '')");
                break;
            case QUERY_BY_TRANSMISSIONSTATUS:
                queryBuilder.appendWhere(FIELD_TRANSMISSIONSTATUS + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case ITEM_QUERY_ALL_RECORDS:
                isInvoiceTable = false;
                break;
            case ITEM_QUERY_BY_INVENTORYID:
                queryBuilder.appendWhere(FIELD_ITEM_INVENTORYID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                isInvoiceTable = false;
                break;
            case ITEM_QUERY_BY_INVOICEID:
                queryBuilder.appendWhere(FIELD_ITEM_INVOICEID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                isInvoiceTable = false;
                break;
            case ITEM_QUERY_BY_INVOICEITEMID:
                queryBuilder.appendWhere(FIELD_ITEM_INVOICEITEMID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                isInvoiceTable = false;
                break;
            default:
                Log.d(DEBUG_TAG + ".query", "Unknown URI: " + uri);
                throw new IllegalArgumentException("Unknown URI");
        }
        // Table selection must follow the switch because the item cases are only known after
        // matching.
        if (isInvoiceTable)
        {
            queryBuilder.setTables(TABLE_INVOICE);
        } else
        {
            queryBuilder.setTables(TABLE_INVOICEITEM);
        }
        SQLiteDatabase sqlDB = _dbDriver.getReadableDatabase();
        // SQLiteQueryBuilder combines the appended WHERE part and the caller's selection with AND,
        // so the caller can narrow a keyed lookup but not widen it.
        Cursor cursor = queryBuilder.query(sqlDB, projection, selection,
                selectionArgs, null, null, sortOrder);

        // Registers the cursor for changes on the same URI that insert, update and delete notify,
        // so loaders watching it reload after a write there.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        // getCount runs the query at once so the count can be logged.
        Log.d(DEBUG_TAG + ".query", "Total rows returned from query: " + cursor.getCount());
        return cursor;
    }

    /**
     * Applies values to the rows named by the URI and returns the count; keyed codes put the
     * escaped key clause first and append the caller selection in parentheses.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int uriType = sURIMatcher.match(uri);
        int rowsUpdated = 0;
        SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
        String id;
        StringBuilder modSelection;

        switch (uriType)
        {

            // Whole-table codes pass the caller selection through unchanged, so a null selection
            // updates every row.
            case QUERY_ALL_RECORDS:
                rowsUpdated = sqlDB.update(TABLE_INVOICE, values, selection, selectionArgs);
                break;
            case QUERY_BY_INVOICEID:
                id = uri.getLastPathSegment();
                // Example: Invoice121/A17 with selection "InvoiceStatus = ?" gives "_id = 'A17'
                // AND (InvoiceStatus = ?)", with selectionArgs binding only to the caller's
                // placeholder.
                modSelection = new StringBuilder(FIELD_INVOICEID + " = " + DatabaseUtils.sqlEscapeString(id));
                if (!TextUtils.isEmpty(selection))
                {
                    modSelection.append(" AND (" + selection + ")");
                }
                rowsUpdated = sqlDB.update(TABLE_INVOICE, values, modSelection.toString(), selectionArgs);
                break;
            case QUERY_BY_EMPLOYEEID:
                id = uri.getLastPathSegment();
                modSelection = new StringBuilder(FIELD_EMPLOYEEID + " = " + DatabaseUtils.sqlEscapeString(id));
                if (!TextUtils.isEmpty(selection))
                {
                    modSelection.append(" AND (" + selection + ")");
                }
                rowsUpdated = sqlDB.update(TABLE_INVOICE, values, modSelection.toString(), selectionArgs);
                break;
            case QUERY_BY_ACCOUNTID:
                id = uri.getLastPathSegment();
                modSelection = new StringBuilder(FIELD_ACCOUNTID + " = " + DatabaseUtils.sqlEscapeString(id));
                if (!TextUtils.isEmpty(selection))
                {
                    modSelection.append(" AND (" + selection + ")");
                }
                rowsUpdated = sqlDB.update(TABLE_INVOICE, values, modSelection.toString(), selectionArgs);
                break;
            case QUERY_BY_ACCOUNTID_ISNULL:
                // Same null-or-empty test as in query and delete, with no path segment read.
                modSelection = new StringBuilder("(" + FIELD_ACCOUNTID + " is null OR " + FIELD_ACCOUNTID + " = '')");
                if (!TextUtils.isEmpty(selection))
                {
                    modSelection.append(" AND (" + selection + ")");
                }
                rowsUpdated = sqlDB.update(TABLE_INVOICE, values, modSelection.toString(), selectionArgs);
                break;
            case QUERY_BY_TRANSMISSIONSTATUS:
                id = uri.getLastPathSegment();
                modSelection = new StringBuilder(FIELD_TRANSMISSIONSTATUS + " = " + DatabaseUtils.sqlEscapeString(id));
                if (!TextUtils.isEmpty(selection))
                {
                    modSelection.append(" AND (" + selection + ")");
                }
                rowsUpdated = sqlDB.update(TABLE_INVOICE, values, modSelection.toString(), selectionArgs);
                break;
            case ITEM_QUERY_ALL_RECORDS:
                rowsUpdated = sqlDB.update(TABLE_INVOICEITEM, values, selection, selectionArgs);
                break;
            case ITEM_QUERY_BY_INVENTORYID:
                id = uri.getLastPathSegment();
                modSelection = new StringBuilder(FIELD_ITEM_INVENTORYID + " = " + DatabaseUtils.sqlEscapeString(id));
                if (!TextUtils.isEmpty(selection))
                {
                    modSelection.append(" AND (" + selection + ")");
                }
                rowsUpdated = sqlDB.update(TABLE_INVOICEITEM, values, modSelection.toString(), selectionArgs);
                break;
            case ITEM_QUERY_BY_INVOICEID:
                id = uri.getLastPathSegment();
                modSelection = new StringBuilder(FIELD_ITEM_INVOICEID + " = " + DatabaseUtils.sqlEscapeString(id));
                if (!TextUtils.isEmpty(selection))
                {
                    modSelection.append(" AND (" + selection + ")");
                }
                rowsUpdated = sqlDB.update(TABLE_INVOICEITEM, values, modSelection.toString(), selectionArgs);
                break;
            case ITEM_QUERY_BY_INVOICEITEMID:
                id = uri.getLastPathSegment();
                modSelection = new StringBuilder(FIELD_ITEM_INVOICEITEMID + " = " + DatabaseUtils.sqlEscapeString(id));
                if (!TextUtils.isEmpty(selection))
                {
                    modSelection.append(" AND (" + selection + ")");
                }
                rowsUpdated = sqlDB.update(TABLE_INVOICEITEM, values, modSelection.toString(), selectionArgs);
                break;
            // An unmatched URI throws before any notification, so no listener hears about a
            // rejected update.
            default:
                Log.d(DEBUG_TAG + ".update", "Unknown URI: " + uri);
                throw new IllegalArgumentException("Unknown URI");
        }
        // Notification goes out even when zero rows changed.
        getContext().getContentResolver().notifyChange(uri, null);
        Log.d(DEBUG_TAG + ".update", "Total rows updated: " + rowsUpdated);
        return rowsUpdated;
    }

    /**
     * Runs a list of operations atomically: the base class dispatches each one back into insert,
     * update or delete here, inside one database transaction.
     */
    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException
    {
        // The preallocated array is replaced by the base class result when every operation
        // succeeds.
        ContentProviderResult[] result = new ContentProviderResult[operations.size()];
        SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
        // The nested insert, update and delete calls join this transaction when
        // getWritableDatabase returns the same database object they open.
        sqlDB.beginTransaction();
        try
        {
            result = super.applyBatch(operations);
            // Reached only when every operation has finished without throwing; otherwise the
            // transaction is rolled back.
            sqlDB.setTransactionSuccessful();
        } catch (Exception e)
        {
            Log.d(DEBUG_TAG + ".applyBatch", "Batch failed: " + e.getLocalizedMessage());
            // Any exception, including runtime ones, is rethrown as OperationApplicationException
            // with the original as its cause.
            throw new OperationApplicationException(e.getLocalizedMessage(), e);
        } finally
        {
            // Commits if marked successful and rolls back otherwise; change notifications sent by
            // the nested calls have already gone out either way.
            sqlDB.endTransaction();
        }
        return result;
    }
}
