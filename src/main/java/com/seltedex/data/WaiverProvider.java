/*
 * Exposes two SQLite tables, Waiver and WaiverSection, through an Android content provider. Each
 * public URI is the authority plus a table name with a numeric code appended, and the static
 * UriMatcher maps it back to that code. delete, query, update and getType switch on the code to
 * pick the table and any key filter, which is read from the last path segment. The database comes
 * from the application object that onCreate stores, so every other call depends on onCreate having
 * run. Insert accepts only the two all-records URIs, successful writes notify observers of the URI
 * that was passed in, and applyBatch wraps a batch of calls in one transaction.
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
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.seltedex.WindwardApplication;
import com.seltedex.business.Log;

import java.util.ArrayList;

public class WaiverProvider extends ContentProvider
    {
    private static final String DEBUG_TAG = "com.seltedex.data.WaiverProvider" ;

    // Database table Names
    public static final String TABLE_WAIVER = "Waiver" ;
    public static final String TABLE_WAIVERSECTION = "WaiverSection" ;

    // Field Definitions
    public static final String FIELD_WAIVERID      = BaseColumns._ID ;
    public static final String FIELD_NAME          = "Name" ;
    public static final String FIELD_DEFAULTFLAG   = "DefaultSetFlag" ;
    /**
     * Column order here matches the CREATE_WAIVER statement below and can serve as a full
     * projection for query.
     */
    public static final String[] ALL_FIELDS = new String[] {FIELD_WAIVERID, FIELD_NAME, FIELD_DEFAULTFLAG} ;

    /**
     * Section rows reuse _id as their own key, so a section's _id and its WaiverId column are
     * unrelated values.
     */
    public static final String FIELD_SECTION_WAIVERSECTIONID = BaseColumns._ID ;
    public static final String FIELD_SECTION_WAIVERID        = "WaiverId" ;
    public static final String FIELD_SECTION_ORDER           = "WaiverOrder" ;
    public static final String FIELD_SECTION_HEADER          = "Header" ;
    public static final String FIELD_SECTION_TEXT            = "SectionText" ;
    public static final String[] SECTION_ALL_FIELDS = new String[] {FIELD_SECTION_WAIVERSECTIONID, FIELD_SECTION_WAIVERID, FIELD_SECTION_ORDER, FIELD_SECTION_HEADER, FIELD_SECTION_TEXT} ;

    //########################################################################
    // Waiver Content Provider Stuff
    // authority is the symbolic name for your provider
    // To avoid conflicts with other providers, you should use Internet Domain ownership (in reverse) as the basis of your provider authority.

    public static final String AUTHORITY    = "com.seltedex.data.WaiverProvider";
    /**
     * The codes serve both as UriMatcher results and as the suffix of each URI path, so changing
     * one changes the public URI as well.
     */
    private static final int QUERY_ALL_RECORDS = 210 ;
    private static final int QUERY_BY_WAIVERID = 211 ;
    private static final int SECTION_QUERY_ALL_RECORDS = 212 ;
    private static final int SECTION_QUERY_BY_WAIVERID = 213 ;
    private static final int SECTION_QUERY_BY_WAIVERSECTIONID = 214 ;
    private static final int QUERY_BY_DEFAULTFLAG = 215 ;
    public static final Uri CONTENT_ALL_RECORDS = Uri.parse("content://"+AUTHORITY+"/"+TABLE_WAIVER+QUERY_ALL_RECORDS) ;
    public static final Uri CONTENT_BY_WAIVERID = Uri.parse("content://"+AUTHORITY+"/"+TABLE_WAIVER+QUERY_BY_WAIVERID) ;
    public static final Uri CONTENT_BY_DEFAULTFLAG = Uri.parse("content://"+AUTHORITY+"/"+TABLE_WAIVER+QUERY_BY_DEFAULTFLAG) ;
    public static final Uri SECTION_CONTENT_ALL_RECORDS = Uri.parse("content://"+AUTHORITY+"/"+TABLE_WAIVERSECTION+SECTION_QUERY_ALL_RECORDS) ;
    public static final Uri SECTION_CONTENT_BY_WAIVERID = Uri.parse("content://"+AUTHORITY+"/"+TABLE_WAIVERSECTION+SECTION_QUERY_BY_WAIVERID) ;
    public static final Uri SECTION_CONTENT_BY_WAIVERSECTIONID = Uri.parse("content://"+AUTHORITY+"/"+TABLE_WAIVERSECTION+SECTION_QUERY_BY_WAIVERSECTIONID) ;

    /**
     * Set in onCreate and never replaced; every read and write opens its database through this
     * object.
     */
    private WindwardApplication _dbDriver ;
    
    // used for the UriMatcher
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * The all-records patterns match with no trailing segment. Every other pattern needs
     * exactly one extra path segment, which the handlers read with getLastPathSegment.
     */
    static
        {
        // A URI matching none of these patterns yields NO_MATCH, which delete, query and update
        // reject with IllegalArgumentException and getType maps to null.
        sURIMatcher.addURI(AUTHORITY, TABLE_WAIVER+QUERY_ALL_RECORDS, QUERY_ALL_RECORDS);
        sURIMatcher.addURI(AUTHORITY, TABLE_WAIVER+QUERY_BY_WAIVERID+"/*", QUERY_BY_WAIVERID);
        sURIMatcher.addURI(AUTHORITY, TABLE_WAIVER+QUERY_BY_DEFAULTFLAG+"/*", QUERY_BY_DEFAULTFLAG);
        sURIMatcher.addURI(AUTHORITY, TABLE_WAIVERSECTION+SECTION_QUERY_ALL_RECORDS, SECTION_QUERY_ALL_RECORDS);
        // Unlike the waiver all-records pattern, the section one also accepts a single trailing
        // segment, which the handlers ignore. This lets the .../WaiverSection212/5 URI returned by
        // insert match again as all records.
        sURIMatcher.addURI(AUTHORITY, TABLE_WAIVERSECTION+SECTION_QUERY_ALL_RECORDS+"/*", SECTION_QUERY_ALL_RECORDS);
        sURIMatcher.addURI(AUTHORITY, TABLE_WAIVERSECTION+SECTION_QUERY_BY_WAIVERID+"/*", SECTION_QUERY_BY_WAIVERID);
        sURIMatcher.addURI(AUTHORITY, TABLE_WAIVERSECTION+SECTION_QUERY_BY_WAIVERSECTIONID+"/*", SECTION_QUERY_BY_WAIVERSECTIONID);
        }
    
    /**
     * The dir types mark URIs that can return many rows and the item types mark those meant for
     * one row; getType is the only place these are used.
     */
    private static final String CONTENT_TYPE = "vnd.android.cursor.dir/mt-waiver";
    private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/mt-waiver";
    private static final String SECTION_CONTENT_TYPE = "vnd.android.cursor.dir/mt-waiversection";
    private static final String SECTION_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/mt-waiversection";
    //########################################################################

    //########################################################################
    // Table creation strings
    public static final String CREATE_WAIVER =
            "CREATE TABLE "        
            +TABLE_WAIVER          +" (" 
            +FIELD_WAIVERID        +" TEXT PRIMARY KEY, "            
            +FIELD_NAME            +" TEXT, "   
            +FIELD_DEFAULTFLAG     +" INTEGER);";    
    /**
     * Both keys are TEXT, so an _id is a caller-supplied string and not SQLite's integer rowid.
     */
    public static final String CREATE_WAIVERSECTION =
            "CREATE TABLE "         
            +TABLE_WAIVERSECTION    +" (" 
            +FIELD_SECTION_WAIVERSECTIONID +" TEXT PRIMARY KEY, "            
            +FIELD_SECTION_WAIVERID        +" TEXT, "   
            +FIELD_SECTION_ORDER           +" INTEGER, "   
            +FIELD_SECTION_HEADER          +" TEXT, "   
            +FIELD_SECTION_TEXT            +" TEXT);";    
    //########################################################################

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
        {
        // The count comes straight from SQLiteDatabase.delete; a null where clause deletes every
        // row of the table and still reports how many went.
        int retVal = 0 ;
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
        String entityID ;
        switch (uriType) 
            {
            // An empty selection on an all-records URI empties the whole Waiver table.
            case QUERY_ALL_RECORDS:
                if (TextUtils.isEmpty(selection))
                    retVal = sqlDB.delete(TABLE_WAIVER, null, null);
                else 
                    retVal = sqlDB.delete(TABLE_WAIVER, selection, selectionArgs);
                break;
            case QUERY_BY_WAIVERID:
                // The key from the path is quoted with sqlEscapeString, so a segment such as a'b
                // becomes the literal 'a''b' and never ends the string early.
                entityID = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection))
                    {
                    // selectionArgs are dropped here because there is no caller selection left
                    // whose placeholders they could fill.
                    selection = FIELD_WAIVERID + " = " + DatabaseUtils.sqlEscapeString(entityID) ;
                    selectionArgs = null ;
                    }
                else
                    selection = "(" + selection + ") and " + FIELD_WAIVERID + " = " + DatabaseUtils.sqlEscapeString(entityID);
                // With a caller selection the args are kept, and since the key is a literal and
                // not a ?, they bind only to the caller's placeholders.
                retVal = sqlDB.delete(TABLE_WAIVER, selection, selectionArgs);
                break;
            case QUERY_BY_DEFAULTFLAG:
                entityID = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                    {
                    // DefaultSetFlag is an INTEGER column, yet a quoted literal such as '1' still
                    // matches a stored 1, because SQLite applies the column's numeric affinity to
                    // the literal in the comparison.
                    selection = FIELD_DEFAULTFLAG + " = " + DatabaseUtils.sqlEscapeString(entityID) ;
                    selectionArgs = null ;
                    }
                else
                    selection = "(" + selection + ") and " + FIELD_DEFAULTFLAG + " = " + DatabaseUtils.sqlEscapeString(entityID);
                retVal = sqlDB.delete(TABLE_WAIVER, selection, selectionArgs);
                break;
            // This case also serves .../WaiverSection212/anything, since the extra segment is
            // never read.
            case SECTION_QUERY_ALL_RECORDS:
                if (TextUtils.isEmpty(selection))
                    retVal = sqlDB.delete(TABLE_WAIVERSECTION, null, null);
                else 
                    retVal = sqlDB.delete(TABLE_WAIVERSECTION, selection, selectionArgs);
                break;
            case SECTION_QUERY_BY_WAIVERID:
                entityID = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection))
                    {
                    selection = FIELD_SECTION_WAIVERID + " = " + DatabaseUtils.sqlEscapeString(entityID) ;
                    selectionArgs = null ;
                    }
                else
                    selection = "(" + selection + ") and " + FIELD_SECTION_WAIVERID + " = " + DatabaseUtils.sqlEscapeString(entityID);
                retVal = sqlDB.delete(TABLE_WAIVERSECTION, selection, selectionArgs);
                break;
            case SECTION_QUERY_BY_WAIVERSECTIONID:
                entityID = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection))
                    {
                    selection = FIELD_SECTION_WAIVERSECTIONID + " = " + DatabaseUtils.sqlEscapeString(entityID) ;
                    selectionArgs = null ;
                    }
                else
                    selection = "(" + selection + ") and " + FIELD_SECTION_WAIVERSECTIONID + " = " + DatabaseUtils.sqlEscapeString(entityID);
                retVal = sqlDB.delete(TABLE_WAIVERSECTION, selection, selectionArgs);
                break;
            // The message is logged before throwing so that the rejected URI appears in the debug
            // log.
            default:
                Log.d(DEBUG_TAG+".delete", "Unknown URI: " + uri);
                throw new IllegalArgumentException("Unknown URI");
            }

        Log.d(DEBUG_TAG+".delete","URI: " + uriType + ", Number Of Rows Deleted: " + retVal) ;
        // Observers are notified about the exact URI passed in, even when no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
        }

	@Override
	public String getType(Uri uri)
        {
        // Stays null for an unmatched URI; unlike the other methods, getType does not throw.
        String retVal = null ;
        int uriType = sURIMatcher.match(uri);
        switch (uriType)
            {
            case QUERY_ALL_RECORDS:
                retVal = CONTENT_TYPE ;
                break ;
            case QUERY_BY_WAIVERID:
                retVal = CONTENT_ITEM_TYPE ;
                break ;
            // Reports the item type, although a flag value such as 1 can match more than one
            // waiver row.
            case QUERY_BY_DEFAULTFLAG:
                retVal = CONTENT_ITEM_TYPE ;
                break ;
            case SECTION_QUERY_ALL_RECORDS:
                retVal = SECTION_CONTENT_TYPE ;
                break ;
            // Sections filtered by waiver id are a list, so the dir type is returned here.
            case SECTION_QUERY_BY_WAIVERID:
                retVal = SECTION_CONTENT_TYPE ;
                break ;
            case SECTION_QUERY_BY_WAIVERSECTIONID:
                retVal = SECTION_CONTENT_ITEM_TYPE ;
                break ;
            }
        return retVal ;
        }

	@Override
	public Uri insert(Uri uri, ContentValues values)
        {
        Uri retUri = null ;
        int uriType = sURIMatcher.match(uri);
        // Only the two all-records URIs are accepted here; keyed URIs such as .../Waiver211/x are
        // rejected before any database is opened.
        if (uriType != QUERY_ALL_RECORDS && uriType != SECTION_QUERY_ALL_RECORDS)
            {
            Log.d(DEBUG_TAG+".insert", "URI: " + uriType + ", Unable to insert. Invalid URI.") ;
            throw new IllegalArgumentException("Invalid URI for insert - use QUERY_SELECT_ALL");
            }
                
        SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
        long id = 0;
        try
            {
            if (uriType == QUERY_ALL_RECORDS)
                {
                // insertOrThrow returns the new rowid, and a duplicate _id throws
                // SQLiteConstraintException, which the catch below rethrows as SQLException.
                id = sqlDB.insertOrThrow(TABLE_WAIVER, null, values);
                // A rowid of zero or less is treated as failure, so the caller gets an exception
                // and never a null URI.
                if (id <= 0) 
                    {
                    Log.d(DEBUG_TAG+".insert","Failed to insert row into "+TABLE_WAIVER+" with uri: " + uri) ;
                    throw new SQLException("Failed to insert row into " + TABLE_WAIVER + ": " + uri);
                    }
                Log.d(DEBUG_TAG+".insert","Row inserted successfully.") ;
                // _id is a TEXT primary key and so is not the rowid. The _id value is appended
                // to the by-waiver-ID URI.
                retUri = Uri.withAppendedPath(CONTENT_BY_WAIVERID, values.getAsString(FIELD_WAIVERID));
                getContext().getContentResolver().notifyChange(uri, null);
                }
            else
                {
                id = sqlDB.insertOrThrow(TABLE_WAIVERSECTION, null, values);
                if (id <= 0) 
                    {
                    Log.d(DEBUG_TAG+".insert","Failed to insert row into "+TABLE_WAIVERSECTION+" with uri: " + uri) ;
                    throw new SQLException("Failed to insert row into " + TABLE_WAIVERSECTION + ": " + uri);
                    }
                Log.d(DEBUG_TAG+".insert","Row inserted successfully.") ;
                // Sections get the rowid appended, e.g. rowid 5 gives .../WaiverSection212/5,
                // which points at the row SQLite numbered and not at its text _id.
                retUri = ContentUris.withAppendedId(uri, id);
                getContext().getContentResolver().notifyChange(uri, null);
                }
            }
        catch (SQLiteConstraintException e)
            {
            Log.d(DEBUG_TAG+".insert","Failed to insert row into, constraint failure: " + e.getMessage()) ;
            // The message carries the SQLite text so a duplicate key can be told apart from other
            // constraint failures.
            throw new SQLException("Failed to insert row into, constraint failure: " + e.getMessage());
            }
        return retUri ;
        }

	@Override
	public boolean onCreate() 
	    {
        // The cast requires the application class to be WindwardApplication; any other application
        // class fails here with ClassCastException.
        _dbDriver = (WindwardApplication)getContext().getApplicationContext() ;
		return true ;
	    }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	    {
        Cursor retVal = null ;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = sURIMatcher.match(uri);
        // Defaults to the Waiver table; only the three section cases below switch it off.
        boolean waiverTable = true ;
    
        switch (uriType)
            {
            case QUERY_ALL_RECORDS:
                break ;
            case QUERY_BY_WAIVERID:
                // appendWhere is joined with the caller's selection by the query builder, so for
                // example Name = ? with a path key of abc yields rows whose _id is 'abc' and which
                // also pass the caller's filter.
                queryBuilder.appendWhere(FIELD_WAIVERID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case QUERY_BY_DEFAULTFLAG:
                queryBuilder.appendWhere(FIELD_DEFAULTFLAG + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case SECTION_QUERY_ALL_RECORDS:
                waiverTable = false ;
                break ;
            case SECTION_QUERY_BY_WAIVERID:
                waiverTable = false ;
                queryBuilder.appendWhere(FIELD_SECTION_WAIVERID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case SECTION_QUERY_BY_WAIVERSECTIONID:
                waiverTable = false ;
                queryBuilder.appendWhere(FIELD_SECTION_WAIVERSECTIONID + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            default:
                Log.d(DEBUG_TAG+".query", "Unknown URI: " + uri);
                throw new IllegalArgumentException("Unknown URI");
            }

        // setTables runs after the switch because the switch only records which table the matched
        // code refers to.
        if (waiverTable)
            queryBuilder.setTables(TABLE_WAIVER);
        else
            queryBuilder.setTables(TABLE_WAIVERSECTION);

        SQLiteDatabase sqlDB = _dbDriver.getReadableDatabase();
        // Grouping and having are always null; projection, selection and sort order pass through
        // from the caller unchanged.
        retVal = queryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
        // make sure that potential listeners are getting notified
        retVal.setNotificationUri(getContext().getContentResolver(), uri);
        // getCount makes the cursor run its query here, so the row count is already known when the
        // cursor reaches the caller.
        Log.d(DEBUG_TAG+".query", "Total rows returned from query: " + retVal.getCount());
        return retVal;
	    }

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	    {
        int uriType = sURIMatcher.match(uri);
        int retVal = 0 ;
        String id ;
        SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
        switch (uriType)
            {
            case QUERY_ALL_RECORDS:
                // On the all-records URIs the caller's selection is used as given; a null
                // selection updates every row of the table.
                retVal = sqlDB.update(TABLE_WAIVER, values, selection, selectionArgs);
                break;
            case QUERY_BY_WAIVERID:
                id = uri.getLastPathSegment();
    
                // The key condition goes first and the caller's selection is wrapped in brackets,
                // so an OR inside it cannot widen the update beyond that key.
                StringBuilder modSelection = new StringBuilder(FIELD_WAIVERID + " = " + DatabaseUtils.sqlEscapeString(id));
    
                if (!TextUtils.isEmpty(selection)) 
                    modSelection.append(" AND (" + selection + ")");

                // The key is a quoted literal, so the caller's arguments bind only to the
                // caller's placeholders.
                retVal = sqlDB.update(TABLE_WAIVER, values, modSelection.toString(), selectionArgs);
                break;
            case QUERY_BY_DEFAULTFLAG:
                id = uri.getLastPathSegment();
    
                // The flag value is quoted like the ids; the INTEGER column's affinity still lets
                // a value such as '0' match a stored 0.
                modSelection = new StringBuilder(FIELD_DEFAULTFLAG + " = " + DatabaseUtils.sqlEscapeString(id));
    
                if (!TextUtils.isEmpty(selection)) 
                    modSelection.append(" AND (" + selection + ")");

                retVal = sqlDB.update(TABLE_WAIVER, values, modSelection.toString(), selectionArgs);
                break;
            case SECTION_QUERY_ALL_RECORDS:
                retVal = sqlDB.update(TABLE_WAIVERSECTION, values, selection, selectionArgs);
                break;
            case SECTION_QUERY_BY_WAIVERID:
                id = uri.getLastPathSegment();
    
                // Matches every section of one waiver, so one call can change many rows.
                modSelection = new StringBuilder(FIELD_SECTION_WAIVERID + " = " + DatabaseUtils.sqlEscapeString(id));
    
                if (!TextUtils.isEmpty(selection)) 
                    modSelection.append(" AND (" + selection + ")");

                retVal = sqlDB.update(TABLE_WAIVERSECTION, values, modSelection.toString(), selectionArgs);
                break;
            case SECTION_QUERY_BY_WAIVERSECTIONID:
                id = uri.getLastPathSegment();
    
                modSelection = new StringBuilder(FIELD_SECTION_WAIVERSECTIONID + " = " + DatabaseUtils.sqlEscapeString(id));
    
                if (!TextUtils.isEmpty(selection)) 
                    modSelection.append(" AND (" + selection + ")");

                retVal = sqlDB.update(TABLE_WAIVERSECTION, values, modSelection.toString(), selectionArgs);
                break;
            default:
                Log.d(DEBUG_TAG+".update", "Unknown URI: " + uri);
                throw new IllegalArgumentException("Unknown URI");
            }
        // Notification is sent before the log line and happens even when zero rows changed.
        getContext().getContentResolver().notifyChange(uri, null);
        Log.d(DEBUG_TAG+".update", "Total rows updated: " + retVal);
        return retVal;
		}

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
        {
        // Pre-sized array of nulls, replaced by the batch results on success.
        ContentProviderResult[] result = new ContentProviderResult[operations.size()] ;
        // The transaction is opened on the database returned by the application object, the same
        // source that insert, update and delete use.
        SQLiteDatabase sqlDB = _dbDriver.getWritableDatabase();
        sqlDB.beginTransaction();
        try
          {
          // ContentProvider.applyBatch runs each operation in list order through this provider's
          // insert, update and delete; if one throws, the later ones are not run.
          result = super.applyBatch(operations);
          // Reached only when every operation succeeded; without this call endTransaction rolls
          // back all the writes made by the batch.
          sqlDB.setTransactionSuccessful();
          } 
        catch (Exception nre)
          {
          // Any exception is logged and rethrown, and the transaction rolls back in finally.
          Log.d(DEBUG_TAG+".applyBatch","Batch failed: " + nre.getLocalizedMessage());
          throw nre;
          }
        finally
          {
          // Runs on both paths, committing when the success mark was set and rolling back when it
          // was not.
          sqlDB.endTransaction();
          }
        // On success this holds one result per operation, in the same order as the operations
        // list.
        return result ;
        }     
    }
