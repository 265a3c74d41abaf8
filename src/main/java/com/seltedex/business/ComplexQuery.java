/*
 * Reads the single-row result of one of several aggregate queries, chosen by the QueryType given
 * at construction. loadFromCursor dispatches on that type to a loader that reads only the first
 * row into the matching field. Callers then read the result through the getter for the same type.
 * Getters for other types return whatever defaults the constructor left.
 */
package com.seltedex.business;

import android.database.Cursor;
import android.database.SQLException;

import com.seltedex.enums.ChecklistFlag;
import com.seltedex.enums.QueryType;

public class ComplexQuery implements DataClassInterface {
    private final static String DEBUG_TAG = "com.seltedex.business.ComplexQuery"; //$NON-NLS-1$

    private WMoney _moneyAmount;
    private GUID _employeeId;
    private long _latestCheckListDate;
    private int _integerAmount;
    private ChecklistFlag _defaultFlag;
    private QueryType _queryType;

    public ComplexQuery(QueryType queryType) {
        _queryType = queryType;
        _moneyAmount = new WMoney();
        _employeeId = new GUID();
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // Any type not listed here falls through to default, which logs the type and throws
        // SQLException.
        switch (this._queryType) {
            case QueryCashOnHand:
                this.loadAmountOfCashOnHand(cursor);
                break;
            case QueryInvoiceCount:
                this.loadInvoiceCount(cursor);
                break;
            // Pending and total invoice counts share the same loader and the same column,
            // InvoiceCount, so the two differ only in the query that produced the cursor.
            case QueryPendingInvoiceCount:
                this.loadInvoiceCount(cursor);
                break;
            case QueryLatestCheckListCompleted:
                this.loadCheckListDateandFlag(cursor);
                break;
            default:
                Log.d("com.seltedex.business.ComplexQuery.loadFromCursor",  //$NON-NLS-1$
                        "Invalid QueryType: " + this._queryType.name()); //$NON-NLS-1$
                throw new SQLException("Invalid QueryType: " + this._queryType.name()); //$NON-NLS-1$
        }
    }

    private void loadAmountOfCashOnHand(Cursor cursor) {
        // A null or empty cursor leaves the amount as the constructor created it.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            _moneyAmount.setAmount(cursor.getLong(cursor
                    .getColumnIndexOrThrow("CashOnHand"))); //$NON-NLS-1$

            Log.d("com.seltedex.business.ComplexQuery.loadAmountOfCashOnHand",  //$NON-NLS-1$
                    "$$$$$$$$$$ Amount of cash on hand: "  //$NON-NLS-1$
                            + _moneyAmount.toStringDollarSign());
        }
    }

    public WMoney getAmountOfCashOnHand() {
        return (new WMoney(_moneyAmount));
    }

    private void loadInvoiceCount(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            _integerAmount = cursor.getInt(cursor
                    .getColumnIndexOrThrow("InvoiceCount")); //$NON-NLS-1$
            Log.d("com.seltedex.business.ComplexQuery.loadInvoiceCount", //$NON-NLS-1$
                    "############ of invoices: " + _integerAmount); //$NON-NLS-1$
        }
    }

    /**
     * Both count getters return the same field, so either one works after either invoice count
     * query. After a null or empty cursor they return 0.
     */
    public int getInvoiceCount() { return _integerAmount;}

    public int getPendingInvoiceCount() {return _integerAmount;}

    /**
     * Only the first row is read, so any ordering that puts the wanted record first has to come
     * from the query.
     */
    private void loadCheckListDateandFlag(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            _defaultFlag = ChecklistFlag
                    .fromString(cursor.getString(cursor.getColumnIndexOrThrow("DefaultFlag"))); //$NON-NLS-1$
            _employeeId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("EmployeeId"))); //$NON-NLS-1$
            _latestCheckListDate = cursor.getLong(cursor.getColumnIndexOrThrow("CompletedDate")); //$NON-NLS-1$
            Log.d("com.seltedex.business.ComplexQuery.loadCheckListDateandFlag", //$NON-NLS-1$ 
                    "Loaded the latest CheckListFlag"); //$NON-NLS-1$
        }
    }
    
    /**
     * The flag stays null and the date stays 0 until a non-empty cursor has been loaded for a
     * QueryLatestCheckListCompleted query.
     */
    public ChecklistFlag getCheckListFlag() {return _defaultFlag;}
    public long getCompleteDate() {return _latestCheckListDate;}
    /**
     * Returns the held GUID object itself, not a new one, so the caller and this query share it.
     */
    public GUID getEmployeeID() {return _employeeId;}
}
