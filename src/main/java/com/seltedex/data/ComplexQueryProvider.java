package com.seltedex.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.seltedex.WindwardApplication;
import com.seltedex.business.Log;
import com.seltedex.enums.InvoiceStatus;

/**
 * Read-only provider for join and aggregate queries over tables owned elsewhere. delete and update
 * always return 0, and insert always returns null.
 */
public class ComplexQueryProvider extends ContentProvider{
	private static final String DEBUG_TAG = "com.seltedex.data.ComplexQueryProvider";
	
	//Name of the table whose information is being returned by the querries in this provider
	public final static String COMPLEXQUERY = "Complex";
	
	//Name of fields returned by the sum aggregate sql queries
	public final static String FIELD_CASHONHAND = "CashOnHand";
	public final static String FIELD_INVOICECOUNT = "InvoiceCount";
	
	/**
	 * The authority equals the debug tag, so renaming the tag changes every URI of this provider.
	 */
	private static final String AUTHORITY = DEBUG_TAG;
	
	//MIME Type - because the querries return a set of rows it will always start with "vnd.android.cursor.dir"
	private static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/mt-complex";
	private static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/mt-complex";
	
	//Constants used by the UriMatcher to choose an action based on a pattern
	//of the incoming URI
	private static final int QUERY_CASHONHANDAMOUNT = 700; //The incoming URI string will be "Complex700"
	private static final int QUERY_INVOICECOUNT = 701; //The incoming URI string will be "Complex701"
	private static final int QUERY_CHECKLISTDATEANDFLAG = 702; //The incoming URI string will be "Complex702"
	private static final int QUERY_PENDINGINVOICECOUNT = 703; //The incoming URI string will be "Complex703"
	
	//Creates the complete URI for this query.
	//content://com.seltedex.data.ComplexQueryProvider/Complex700
	public static final Uri CONTENT_CASHONHANDAMOUNT = Uri.parse("content://" + AUTHORITY + "/" + COMPLEXQUERY + QUERY_CASHONHANDAMOUNT);
	public static final Uri CONTENT_INVOICECOUNT = Uri.parse("content://" + AUTHORITY + "/" + COMPLEXQUERY + QUERY_INVOICECOUNT);
	public static final Uri CONTENT_PENDINGINVOICECOUNT = Uri.parse("content://" + AUTHORITY + "/" + COMPLEXQUERY + QUERY_PENDINGINVOICECOUNT);
	public static final Uri CONTENT_CHECKLISTDATEANDFLAG = Uri.parse("content://" + AUTHORITY + "/" + COMPLEXQUERY + QUERY_CHECKLISTDATEANDFLAG);
	
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		//Method call that associates the incoming patterns of URI strings with one of the constants defined
		//at the top of this class.
		sURIMatcher.addURI(AUTHORITY, COMPLEXQUERY + QUERY_CASHONHANDAMOUNT, QUERY_CASHONHANDAMOUNT);
		sURIMatcher.addURI(AUTHORITY, COMPLEXQUERY + QUERY_INVOICECOUNT, QUERY_INVOICECOUNT);
		sURIMatcher.addURI(AUTHORITY, COMPLEXQUERY + QUERY_PENDINGINVOICECOUNT, QUERY_PENDINGINVOICECOUNT);
		sURIMatcher.addURI(AUTHORITY, COMPLEXQUERY + QUERY_CHECKLISTDATEANDFLAG, QUERY_CHECKLISTDATEANDFLAG);
	}
	
	//Handle to the application, which provides the database.
    private WindwardApplication _dbDriver;
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		//Not supported
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		String CT_string = null; 
		int uriType = sURIMatcher.match(uri); 
		switch (uriType){
			case QUERY_CASHONHANDAMOUNT: 
				CT_string = CONTENT_TYPE; 
				break; 
			case QUERY_INVOICECOUNT: 
				CT_string = CONTENT_TYPE; 
				break; 
			case QUERY_PENDINGINVOICECOUNT: 
				CT_string = CONTENT_TYPE; 
				break; 
			case QUERY_CHECKLISTDATEANDFLAG: 
				CT_string = CONTENT_TYPE;
				break; 
		}
		return CT_string; 
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		//Cannot insert
		return null;
	}

	@Override
	public boolean onCreate() {
		_dbDriver = (WindwardApplication)getContext().getApplicationContext();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		
		//Use the UriMatcher object sURIMatcher to match the incoming content URI string with one of the 
		//defined regex patterns of a URI string.
		int uriType = sURIMatcher.match(uri);
		
		switch(uriType)
		{
			//Overview Cash on Hand
			case QUERY_CASHONHANDAMOUNT:
				//The incoming URI string matches CONTENT_CASHONHANDAMOUNT
				queryBuilder.setTables("Payment, Invoice");
				// appendWhere concatenates with no separator, so the second clause must begin with
				// " AND ".
				queryBuilder.appendWhere("Payment.InvoiceId = Invoice._id");
				// Only invoices whose status text equals Completed or PaidOut count toward cash on
				// hand. Both values are written as quoted literals.
				queryBuilder.appendWhere(" AND Invoice.InvoiceStatus in ('" + InvoiceStatus.toString(InvoiceStatus.Completed) + "', '" + InvoiceStatus.toString(InvoiceStatus.PaidOut) + "')");
				break;
			case QUERY_INVOICECOUNT:
				//The incoming URI string matches CONTENT_INVOICECOUNT
				queryBuilder.setTables("Invoice");
				break;
			case QUERY_PENDINGINVOICECOUNT:
				//The incoming URI string matches CONTENT_PENDINGINVOICECOUNT
				queryBuilder.setTables("Invoice");
				break;
			case QUERY_CHECKLISTDATEANDFLAG:
				//The incoming URI string matches CONTENT_CHECKLISTDATEANDFLAG
				queryBuilder.setTables("ChecklistDate, Checklist");
				// This is an inner join, so dates whose ChecklistId matches no checklist are
				// dropped. Both tables have _id, so projections must qualify columns.
				queryBuilder.appendWhere("ChecklistDate.ChecklistId=Checklist._id");
				break;
			default:
				//Log an error message if the incoming URI string does not match
				//the defined string (one of the defined constants "AUTHORITY" + "/*")
				Log.d(DEBUG_TAG + ".query", "Unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI");
		}
		
		//Get readable instance of the database...
		SQLiteDatabase sqlDB = _dbDriver.getReadableDatabase();
		//...query the database
		Cursor cursor = queryBuilder.query(sqlDB, projection, selection,
				selectionArgs, null, null, sortOrder);
		//Set a notification on the cursor indicating whether the cursor should listen for
		//notifications caused by changes in the content provider.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		Log.d(DEBUG_TAG+".query", "Total rows returned from query: " + cursor.getCount());
		//Return the cursor with the query's results.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		//Not supported
		return 0;
	}
}
