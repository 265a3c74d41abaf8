/*
 * Represents one point-of-sale transaction (sale, refund or paid-out) and keeps its line items,
 * payments, subtotal and eight tax totals in step. Changes such as addInvoiceLine, removeItem and
 * addItem run calculate to rebuild the totals, and most of them then call save. Saving goes
 * through doSave, which reads _recordState to choose an insert, update or delete for the invoice
 * row and sends that together with the item operations in one content provider batch.
 * loadFromCursor restores only the invoice row, so items and payments must be attached afterwards.
 * doExportJSON turns the current state into the nested "Invoice" object used for upload.
 */
package com.seltedex.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.seltedex.AppPreferences;
import com.seltedex.WindwardApplication;
import com.seltedex.data.InvoiceProvider;
import com.seltedex.enums.InvoiceStatus;
import com.seltedex.enums.InvoiceTransmissionStatus;
import com.seltedex.enums.InvoiceType;
import com.seltedex.enums.KeyType;
import com.seltedex.enums.PaymentProcessingResult;
import com.seltedex.enums.PaymentType;
import com.seltedex.enums.PaymentVoidStatus;
import com.seltedex.system5.JSONFunc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * SimpleDateFormat is built without a locale in doExportJSON and assignNextWaiverFileName, so the
 * lint warning for that pattern is suppressed for the whole class.
 */
@SuppressLint("SimpleDateFormat")
public class Invoice implements DataClassInterface
{
    private static final String DEBUG_TAG = "com.seltedex.business.Invoice";

    /**
     * Sets the length of _taxTotals. Indexes 0 to 7 map one to one onto the columns Tax1..Tax8 and
     * onto the flags TaxFlags.TAX1..TAX8 in calculate.
     */
    private static final int NUMBER_OF_TAXES = 8;

    private static final int TAX1_INDEX = 0;

    private static final int TAX2_INDEX = 1;

    private static final int TAX3_INDEX = 2;

    private static final int TAX4_INDEX = 3;

    private static final int TAX5_INDEX = 4;

    private static final int TAX6_INDEX = 5;

    private static final int TAX7_INDEX = 6;

    private static final int TAX8_INDEX = 7;

    /**
     * Holds the GUID created in the constructor until the first insert in doSave replaces it with
     * a random GUID. Items, payments and the delete/update URIs all use whatever value it has at
     * that moment.
     */
    private GUID _invoiceId;

    private String _referenceNumber;

    /**
     * Stored in and read from the "InvoiceNumber" column, which is separate from the locally
     * assigned _referenceNumber.
     */
    private String _s5InvoiceNumber; // we get this from S5 when uploading

    private String _s5InvoiceId;

    /**
     * Milliseconds since the epoch. doSave sets it on insert and refreshes it on update, except
     * for ZTaped invoices or when saveNoDateChange is used.
     */
    private long _invoiceDate;

    private GUID _employeeId;

    private InvoiceType _invoiceType;

    private InvoiceStatus _invoiceStatus;

    /**
     * The live lines. calculate, the exports and every summary method read only this list.
     */
    private ArrayList<InvoiceItem> _invoiceItems;

    /**
     * Lines that were already stored and then removed. They are kept here so the next doSave can
     * queue their deletes, and the list is emptied only after that batch succeeds.
     */
    private ArrayList<InvoiceItem> _removedInvoiceItems;

    private Payments _payments;

    /**
     * Decides in doSave whether the invoice row is inserted, updated or deleted. Setters call
     * setUpdated so that the change is written on the next save.
     */
    private RecordState _recordState;

    private WMoney _subTotal;

    /**
     * Inside calculate each slot first collects the taxable amount and is then replaced by the tax
     * itself. Outside calculate every slot holds a tax amount.
     */
    private WMoney _taxTotals[];

    /**
     * Per-invoice set of tax definitions. calculate asks it for the rates active at a given time.
     */
    private Taxes _taxes;

    /**
     * Overpayment returned to the customer, recomputed by calculateChange whenever a payment is
     * added or totals are recalculated with payments present.
     */
    private WMoney _change;

    private InvoiceTransmissionStatus _transmissionStatus;

    private Account _account;

    private GUID _accountId;

    private String _comment;

    /**
     * Set by setAccount when the new account id differs from the current one, and read through
     * needAccountReload.
     */
    private boolean _loadCustomer;

    private String _waiverFileName;

    /**
     * Set only on a refund invoice created by createRefund, and points back to the invoice being
     * refunded.
     */
    private Invoice _refundedInvoice;

    /**
     * Set by createRefund when the refunded invoice has at least one credit card payment whose
     * void status is neither OriginalVoided nor Voided.
     */
    private boolean _hasCreditPayment = false;

    /**
     * Becomes true when a waiver-required item is added or removed. Only setDirty clears it.
     */
    private boolean _isDirty;

    private int _numberOfHelmets;

    /**
     * Price schedule used by refreshPriceLevel to pick each line's selling price from its
     * inventory item. setAccount changes it to the account's schedule.
     */
    private int _priceLevel;

    /**
     * Raised by setAccount when the price level changes, so callers know that lines should be
     * repriced.
     */
    private boolean _priceReload;

    private GUID _salesRepUniqueId;

    private FreeForms _freeFormSurveyAnswers;

    /**
     * Builds an unsaved invoice whose object fields are all non-null empty values, so getters and
     * calculate can run before anything is loaded. The caller-supplied taxes are passed through
     * cloneMe before being kept.
     */
    public Invoice(InvoiceType type, Taxes taxesToClone)
    {
        _invoiceId = new GUID();
        _invoiceItems = new ArrayList<>();
        _removedInvoiceItems = new ArrayList<>();
        _employeeId = new GUID();
        _recordState = new RecordState();
        _invoiceStatus = InvoiceStatus.Unknown;
        _refundedInvoice = null;
        _taxes = taxesToClone.cloneMe();
        _invoiceType = type;
        _account = new Account();
        _payments = new Payments(); // create an empty set of payments.
        _change = new WMoney();
        _comment = "";
        _accountId = new GUID();
        // setDirty(false) is used instead of touching _recordState, so the constructor itself
        // marks nothing as updated.
        setDirty(false);
        _transmissionStatus = InvoiceTransmissionStatus.NonUploaded;
        _numberOfHelmets = 0;
        // setPriceLevel only stores the value and does not raise the reload flag or the record
        // state.
        setPriceLevel(0); // Default Price Level Zero
        // create tax totals based on the rate (5% would be rate of 5.000)
        _taxTotals = new WMoney[NUMBER_OF_TAXES]; // since each invoice
        // handles 'all' taxes, create array of 8
        for (int i = 0; i < NUMBER_OF_TAXES; i++)
        {
            // Each slot starts as a fresh zero WMoney so that getTaxTotal and getValues never meet
            // a null before the first calculate.
            _taxTotals[i] = new WMoney();
        }

        _subTotal = new WMoney();
        _salesRepUniqueId = new GUID();
        _freeFormSurveyAnswers = new FreeForms();
    }

    /**
     * Reads the cursor's current row and does not move it, so the caller must position it first. A
     * null or empty cursor leaves every field as it was. A missing column makes
     * getColumnIndexOrThrow fail, and that failure, like any other, is logged and rethrown as
     * SQLException with the same message.
     */
    public void loadFromCursor(Cursor cursor)
    {
        try
        {
            if ((cursor != null) && (cursor.getCount() > 0))
            {
                // The stored "_id" replaces the constructor's GUID, so a later save updates this
                // row instead of inserting a new one.
                _invoiceId.setValueFromDB(cursor.getString(cursor
                        .getColumnIndexOrThrow("_id")));
                _referenceNumber = cursor.getString(cursor.getColumnIndexOrThrow("ReferenceNumber"));
                _s5InvoiceNumber = cursor.getString(cursor.getColumnIndexOrThrow("InvoiceNumber"));
                _s5InvoiceId = cursor.getString(cursor.getColumnIndexOrThrow("S5InvoiceId"));
                _invoiceDate = cursor.getLong(cursor.getColumnIndexOrThrow("InvoiceDate"));
                _employeeId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("EmployeeId")));
                // Only the account id is restored here. _account remains the empty Account from
                // the constructor until setAccount is called.
                _accountId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("AccountId")));
                // The type, status and transmission status are stored as text and turned back into
                // enums through each enum's fromString.
                _invoiceType = InvoiceType
                        .fromString(cursor.getString(cursor.getColumnIndexOrThrow("InvoiceType")));
                _invoiceStatus = InvoiceStatus.fromString(cursor.getString(cursor
                        .getColumnIndexOrThrow("InvoiceStatus")));
                _transmissionStatus = InvoiceTransmissionStatus.fromString(cursor.getString(cursor
                        .getColumnIndexOrThrow("TransmissionStatus")));
                _comment = cursor.getString(cursor.getColumnIndexOrThrow("Comment"));
                // Tax totals and the subtotal are read as longs, the same values getValues()
                // writes.
                _taxTotals[TAX1_INDEX].setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("Tax1")));
                _taxTotals[TAX2_INDEX].setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("Tax2")));
                _taxTotals[TAX3_INDEX].setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("Tax3")));
                _taxTotals[TAX4_INDEX].setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("Tax4")));
                _taxTotals[TAX5_INDEX].setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("Tax5")));
                _taxTotals[TAX6_INDEX].setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("Tax6")));
                _taxTotals[TAX7_INDEX].setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("Tax7")));
                _taxTotals[TAX8_INDEX].setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("Tax8")));
                // Both item lists are reset, so a reloaded invoice has no lines until they are
                // supplied separately, for example through setInvoiceItems.
                _invoiceItems = new ArrayList<>();
                _removedInvoiceItems = new ArrayList<>();
                // payments are not loaded here, they are loaded later when needed.
                _subTotal.setAmount(cursor.getLong(cursor.getColumnIndexOrThrow("SubTotal")));
                _waiverFileName = cursor.getString(cursor.getColumnIndexOrThrow("WaiverFileName"));
                _numberOfHelmets = cursor.getInt(cursor.getColumnIndexOrThrow("NumberOfHelmets"));
                _priceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("InvoicePriceLevel"));
                _salesRepUniqueId.setValueFromDB(cursor.getString(cursor.getColumnIndexOrThrow("SalesPersonId")));
                // Marks the row as already stored, so removeItem and doSave treat it as an
                // existing record.
                _recordState.setExists();
            }
        }
        catch (Exception ex)
        {
            Log.e("com.seltedex.business.Invoice.loadFromCursor", "Unable to load invoice. " + ex.getMessage(), ex);
            throw new SQLException("Unable to load invoice: " + ex.getMessage());
        }
    }

    /**
     * Builds one batch in this order: the invoice operation chosen from _recordState, one
     * operation set per live item, then the removed items. The batch is applied with a single
     * applyBatch call, and record states are updated only after it returns. Any failure, including
     * one from applyBatch, is logged and rethrown as SQLException, and the removed-items list is
     * then left intact for a retry.
     */
    private void doSave(Context context, boolean updateDate) // call this to actually process the actions on the invoice (saves to db)
    {
        ArrayList<ContentProviderOperation> operations;
        ContentValues values;
        try
        {
            operations = new ArrayList<>();
            boolean insertedNew = false;

            // The update path is taken only for a row that is updated and not marked for deletion.
            // If the state is neither updated, new nor deleted, no invoice operation is queued,
            // but the items are still saved below.
            if (_recordState.recordUpdated() && !_recordState.recordDelete())
            {
                // ZTaped invoices keep their original date.
                if (_invoiceStatus != InvoiceStatus.ZTaped && updateDate)
                {
                    // save passes updateDate=true, so every ordinary update moves the invoice date
                    // to now. A ZTaped invoice keeps the date it already has.
                    _invoiceDate = Calendar.getInstance().getTimeInMillis();
                }
                /* add update */
                values = getValues();
                // The update targets the row URI built from the current id, and getValues also
                // writes the full row including "_id".
                operations.add(ContentProviderOperation.newUpdate(Uri.parse(InvoiceProvider.CONTENT_BY_INVOICEID + "/" + _invoiceId.getDBValue())).withValues(values).build());
                // This is flagged before applyBatch runs, so if the batch then fails the record is
                // no longer marked as updated.
                _recordState.setExists();
            }
            else
            {
                if (_recordState.recordIsNew())
                {
                    // The new id must be assigned before the item loop below, because that loop
                    // copies _invoiceId into each item. Otherwise the lines would point at the
                    // constructor's GUID.
                    _invoiceId = GUID.getRandomGUID(); // assign a new guid for the invoice id
                    // A new invoice always takes the current time, whatever updateDate says.
                    _invoiceDate = Calendar.getInstance().getTimeInMillis();
                    /* build an insert */
                    values = getValues();
                    // The flag is deferred to insertedNew, so the record counts as existing only
                    // once the batch really ran. A retry after a failure would insert again under
                    // another freshly generated id.
                    operations.add(ContentProviderOperation.newInsert(InvoiceProvider.CONTENT_ALL_RECORDS).withValues(values).build());
                    insertedNew = true;
                }

                else if (_recordState.recordDelete())
                {
                    // Items marked deleted by setDeleteAll add their own operations in the loops
                    // below, in the same batch as this delete.
                    operations.add(ContentProviderOperation.newDelete(Uri.parse(InvoiceProvider.CONTENT_BY_INVOICEID + "/" + _invoiceId.getDBValue())).build());
                }
            }

            // now save all the items associated with the invoice
            for (InvoiceItem item : _invoiceItems)
            {
                // make sure the references are right...
                item.setInvoiceId(_invoiceId);
                // Resetting the invoice id on every item is needed after a first insert, where
                // _invoiceId has just changed.
                item.save(operations);
            }

            // clear out any removed items...
            for (InvoiceItem item : _removedInvoiceItems)
            {
                // These items were marked deleted by removeItem before being parked here, and they
                // are not in _invoiceItems, so this is the only place their state reaches the
                // batch.
                item.save(operations);
            }

            // now, execute the operations!
            context.getContentResolver().applyBatch("com.seltedex.data.InvoiceProvider", operations);
            if (insertedNew)
            {
                // Set only after a successful applyBatch, so an exception above leaves the invoice
                // in its new state.
                _recordState.setExists();
            }
            // Items inserted by this batch are switched to existing, so the next save issues
            // updates rather than duplicate inserts.
            for (InvoiceItem item : _invoiceItems)
            {
                if (item.getRecordState().recordIsNew())
                    item.getRecordState().setExists();
            }

            // Survey answers are passed to FreeForms.saveAll with a fresh operation list and the
            // context, apart from the invoice batch that has already been applied.
            if (!_freeFormSurveyAnswers.isEmpty())
            {
                operations = new ArrayList<>();
                _freeFormSurveyAnswers.saveAll(operations, context);
            }
            // clear the "removed list".
            _removedInvoiceItems.clear();
        }
        catch (Exception ex)
        {
            Log.e("com.seltedex.business.Invoice.doSave", "Unable to save invoice. " + ex.getMessage(), ex);
            throw new SQLException("Unable to save invoice: " + ex.getMessage());
        }
    }

    /**
     * Refreshes the invoice date when the record is in the updated state; see doSave.
     */
    public void save(Context context) // this saves the invoice and auto-increments the invoice date
    {
        doSave(context, true);
    }

    /**
     * Same as save except that an update keeps the existing invoice date. A brand-new invoice
     * still receives the current time.
     */
    public void saveNoDateChange(Context context)
    {
        doSave(context, false);
    }

    /**
     * Column names and value kinds here mirror loadFromCursor exactly. Money is stored as the long
     * from getAmount and the enums as their toString text, so a field added to one method must be
     * added to the other.
     */
    private ContentValues getValues()
    {
        ContentValues returnVal = new ContentValues();
        returnVal.put("_id", _invoiceId.getDBValue());
        returnVal.put("ReferenceNumber", _referenceNumber);
        returnVal.put("InvoiceNumber", _s5InvoiceNumber);
        returnVal.put("S5InvoiceId", _s5InvoiceId);
        returnVal.put("InvoiceDate", _invoiceDate);
        returnVal.put("EmployeeId", _employeeId.getDBValue());
        returnVal.put("AccountId", _accountId.getDBValue());
        returnVal.put("InvoiceType", InvoiceType.toString(_invoiceType));
        returnVal.put("InvoiceStatus", InvoiceStatus.toString(_invoiceStatus));
        returnVal.put("SubTotal", _subTotal.getAmount());
        returnVal.put("Tax1", _taxTotals[TAX1_INDEX].getAmount());
        returnVal.put("Tax2", _taxTotals[TAX2_INDEX].getAmount());
        returnVal.put("Tax3", _taxTotals[TAX3_INDEX].getAmount());
        returnVal.put("Tax4", _taxTotals[TAX4_INDEX].getAmount());
        returnVal.put("Tax5", _taxTotals[TAX5_INDEX].getAmount());
        returnVal.put("Tax6", _taxTotals[TAX6_INDEX].getAmount());
        returnVal.put("Tax7", _taxTotals[TAX7_INDEX].getAmount());
        returnVal.put("Tax8", _taxTotals[TAX8_INDEX].getAmount());
        returnVal.put("TransmissionStatus", InvoiceTransmissionStatus.toString(_transmissionStatus));
        returnVal.put("Comment", _comment);
        returnVal.put("WaiverFileName", _waiverFileName);
        returnVal.put("NumberOfHelmets", _numberOfHelmets);
        returnVal.put("InvoicePriceLevel", _priceLevel);
        returnVal.put("SalesPersonId", _salesRepUniqueId.getDBValue());
        return returnVal;
    }

    /**
     * Removes the line, recomputes totals, and then saves. A line that was never stored is simply
     * dropped. A stored line is marked deleted and parked in _removedInvoiceItems so that this
     * save queues its delete.
     */
    public void removeItem(InvoiceItem item, Context context)
    {
        // mark the item as isDeleted() and re-calc totals
        // if the item is not saved yet, then we don't need to mark it as deleted, just remove it since we haven't saved yet
        if (item.isWaiverRequired())
        {
            // Removing a waiver line also counts as a waiver change for isDirty, the same as
            // adding one.
            _isDirty = true;
        }

        _invoiceItems.remove(item);
        // calculate runs before save so that the SubTotal and Tax columns written by this save
        // already exclude the removed line.
        calculate();
        if (item.getRecordState().recordExists())
        {
            item.getRecordState().setDeleted();
            _removedInvoiceItems.add(item);
        }
        this.save(context);
    }

    /**
     * Rebuilds _subTotal and all eight tax slots from scratch in two passes. The first pass adds
     * each line's extended total to the subtotal and to every bucket whose tax flag the line
     * carries. The second pass turns each bucket into its tax. For example, a 10.00 line flagged
     * for TAX1 at rate 5 and TAX2 at rate 7 fills both buckets with 10.00, which then become 0.50
     * and 0.70, giving a grand total of 11.20.
     */
    public void calculate()
    {
        Taxes activeTaxes;
        // New WMoney objects replace the old ones, so references taken earlier from getSubTotal or
        // getTaxTotals keep stale values and must be fetched again.
        _subTotal = new WMoney();
        for (int i = 0; i < NUMBER_OF_TAXES; i++)
        {
            _taxTotals[i] = new WMoney();
        }
        // completed invoices use the tax rates that were active on the invoice date
        if (_invoiceStatus != InvoiceStatus.Completed)
        {
            // Open invoices are taxed at today's rates. A completed invoice is taxed at the rates
            // that applied on its own date, so recalculating it later does not change its taxes.
            activeTaxes = _taxes.getActiveTaxRates(Calendar.getInstance().getTimeInMillis());
        }
        else
        {
            activeTaxes = _taxes.getActiveTaxRates(_invoiceDate);
        }

        // calc the subtotal (total of all line items), and mark the taxable amounts
        for (InvoiceItem item : _invoiceItems)
        {
            _subTotal.add(item.getExtendedTotal());
            // now handle the 'tax buckets' for totals...
            for (Tax tax : activeTaxes)
            {
                if (item.getTaxFlags().isTaxApplicable(tax.getFlag()))
                {
                    if (tax.getFlag().getValue() == TaxFlags.TAX1)
                    {
                        _taxTotals[TAX1_INDEX].add(item.getExtendedTotal());
                    }
                    else
                    {
                        if (tax.getFlag().getValue() == TaxFlags.TAX2)
                        {
                            _taxTotals[TAX2_INDEX].add(item.getExtendedTotal());
                        }
                        else
                        {
                            if (tax.getFlag().getValue() == TaxFlags.TAX3)
                            {
                                _taxTotals[TAX3_INDEX].add(item.getExtendedTotal());
                            }
                            else
                            {
                                if (tax.getFlag().getValue() == TaxFlags.TAX4)
                                {
                                    _taxTotals[TAX4_INDEX].add(item.getExtendedTotal());
                                }
                                else
                                {
                                    if (tax.getFlag().getValue() == TaxFlags.TAX5)
                                    {
                                        _taxTotals[TAX5_INDEX].add(item.getExtendedTotal());
                                    }
                                    else
                                    {
                                        if (tax.getFlag().getValue() == TaxFlags.TAX6)
                                        {
                                            _taxTotals[TAX6_INDEX].add(item.getExtendedTotal());
                                        }
                                        else
                                        {
                                            if (tax.getFlag().getValue() == TaxFlags.TAX7)
                                            {
                                                _taxTotals[TAX7_INDEX].add(item.getExtendedTotal());
                                            }
                                            else
                                            {
                                                if (tax.getFlag().getValue() == TaxFlags.TAX8)
                                                {
                                                    _taxTotals[TAX8_INDEX].add(item.getExtendedTotal());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // now we have all the subtotals - calculate the 8 taxes
        for (Tax tax : activeTaxes)
        {
            // Each bucket is replaced by getPercentage of itself at the tax's rate. Rates follow
            // the constructor's convention, for example 5.000 for 5 percent.
            if (tax.getFlag().getValue() == TaxFlags.TAX1)
            {
                _taxTotals[TAX1_INDEX] = _taxTotals[TAX1_INDEX].getPercentage(tax.getRate().AsDouble());
            }
            else
            {
                if (tax.getFlag().getValue() == TaxFlags.TAX2)
                {
                    _taxTotals[TAX2_INDEX] = _taxTotals[TAX2_INDEX].getPercentage(tax.getRate().AsDouble());
                }
                else
                {
                    if (tax.getFlag().getValue() == TaxFlags.TAX3)
                    {
                        _taxTotals[TAX3_INDEX] = _taxTotals[TAX3_INDEX].getPercentage(tax.getRate().AsDouble());
                    }
                    else
                    {
                        if (tax.getFlag().getValue() == TaxFlags.TAX4)
                        {
                            _taxTotals[TAX4_INDEX] = _taxTotals[TAX4_INDEX].getPercentage(tax.getRate().AsDouble());
                        }
                        else
                        {
                            if (tax.getFlag().getValue() == TaxFlags.TAX5)
                            {
                                _taxTotals[TAX5_INDEX] = _taxTotals[TAX5_INDEX].getPercentage(tax.getRate().AsDouble());
                            }
                            else
                            {
                                if (tax.getFlag().getValue() == TaxFlags.TAX6)
                                {
                                    _taxTotals[TAX6_INDEX] = _taxTotals[TAX6_INDEX].getPercentage(tax.getRate().AsDouble());
                                }
                                else
                                {
                                    if (tax.getFlag().getValue() == TaxFlags.TAX7)
                                    {
                                        _taxTotals[TAX7_INDEX] = _taxTotals[TAX7_INDEX].getPercentage(tax.getRate().AsDouble());
                                    }
                                    else
                                    {
                                        if (tax.getFlag().getValue() == TaxFlags.TAX8)
                                        {
                                            _taxTotals[TAX8_INDEX] = _taxTotals[TAX8_INDEX].getPercentage(tax.getRate().AsDouble());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Without payments _change is not touched and keeps whatever value it had.
        if (_payments.size() > 0)
        {
            calculateChange();
        }
    }

    /**
     * Appends without merging duplicates and recalculates, but does not save. Callers such as
     * addInvoiceLine save afterwards.
     */
    public void addItem(InvoiceItem item)
    {
        if (item.isWaiverRequired())
        {
            _isDirty = true;
        }
        _invoiceItems.add(item);
        calculate();
    }

    /**
     * Merges a line into the invoice and always saves at the end. Discounts replace any identical
     * discount line. A repeated ordinary item raises the matching line's quantity. Misc items,
     * comment-required items and items without a match get a new line.
     */
    public void addInvoiceLine(GUID partID, String partNum, String desc, WDecimal qty, WMoney lstPrice, WMoney sellingPrice, TaxFlags taxFlags, KeyType keytype, String comment,
            boolean commentRequired, String waiverRequired, InventoryItem invItem, Context context)
    {
        InvoiceItem match = null;

        // if this is a discount amount, move the sellingPrice to the listPrice
        if (keytype == KeyType.DiscountAmount)
        {
            // A fixed-amount discount uses the same value for list and selling price, which makes
            // the matching below compare like with like.
            lstPrice = new WMoney(sellingPrice);
        }

        // look for an existing line with the same item and prices
        for (InvoiceItem checkline : this.getInvoiceItems())
        {
            // Uses InvoiceItem's five-argument equals, which compares id, prices, tax flags and
            // key type, and stops at the first match.
            if (checkline.equals(partID, sellingPrice, lstPrice, taxFlags, keytype))
            {
                match = checkline;
                break;
            }
        }

        // discount lines replace any existing identical discount line
        if (keytype == KeyType.DiscountPercent || keytype == KeyType.DiscountAmount)
        {
            // delete existing discount line first - always the case
            if (match != null)
            {
                // removeItem both recalculates and saves, so the subtotal checked below no longer
                // includes the old discount.
                removeItem(match, context);
            }
            // if dollar discount, check if max discount needed
            if (keytype == KeyType.DiscountAmount && getSubTotal().isGreaterThanEqualTo(0.0))
            {
                if (getSubTotal().isLessThan(sellingPrice))
                {
                    sellingPrice = new WMoney(getSubTotal());
                }
            }
            else if (keytype == KeyType.DiscountAmount && getSubTotal().isLessThan(0.0))
            {
                // Can't get to negatives on total so limit the discount to zero
                sellingPrice = new WMoney(0.0);
            }
            InvoiceItem discount = new InvoiceItem(partNum, partID, lstPrice, sellingPrice, qty, desc, comment, taxFlags, waiverRequired, invItem, keytype);
            if (keytype == KeyType.DiscountPercent)
            {
                // A percent discount is turned into a money line by addDiscountPercentage. A fixed
                // discount goes in through addItem unchanged.
                addDiscountPercentage(discount);
            }
            else
            {
                addItem(discount);
            }
        }
        else if (match != null && keytype != KeyType.Misc && !commentRequired)
        {
            WDecimal modifier = new WDecimal(1.0);
            // A repeated scan of the same item calls changeQuantity with a change of 1 on the
            // existing line instead of adding a second line, then recalculates.
            adjustLineTotal(modifier, match);
        }
        else
        {
            // Misc lines and comment-required lines always get their own line, so separate
            // comments or free-text entries are never merged.
            InvoiceItem newLine = new InvoiceItem(partNum, partID, lstPrice, sellingPrice, qty, desc, comment, taxFlags, waiverRequired, invItem, keytype);
            addItem(newLine);
        }
        // When a discount match was removed, this is a second save in the same call, after
        // removeItem already saved once.
        this.save(context);
    }

    /**
     * Calls changeQuantity on the line with the given change and recomputes totals. It does not
     * save.
     */
    private void adjustLineTotal(WDecimal change, InvoiceItem line)
    {
        line.changeQuantity(change);
        calculate();
    }

    /**
     * Turns a percent discount into a money line. The percentage is taken of every current line,
     * including earlier discount lines. For example, lines of 20.00 and 30.00 at 10 percent give
     * 2.00 plus 3.00, so the discount line gets list and selling price 5.00 with quantity -1.
     */
    public void addDiscountPercentage(InvoiceItem discount)
    {
        if (discount.isWaiverRequired())
        {
            _isDirty = true;
        }

        // subtotals are the entire set of invoice line_items
        WMoney totalDiscount = new WMoney();
        for (InvoiceItem item : _invoiceItems)
        {
            WMoney discountAmount = item.getExtendedTotal();
            discountAmount = discountAmount.getPercentage(discount.getSellingPrice().getAsPercent());
            totalDiscount.add(discountAmount);
        }
        // Quantity -1 makes the positive total amount count as a reduction when the line is
        // totalled.
        discount.setQuantity(new WDecimal(-1.0));

        // build the discount percent line off the total discount amount
        discount.setListPrice(totalDiscount);
        discount.setSellingPrice(totalDiscount);
        _invoiceItems.add(discount);

        calculate();
    }

    /**
     * Counts as empty only when _account has an empty id and there are no payments and no lines. A
     * stored row is marked deleted, but nothing is written until the caller saves. An unsaved
     * empty invoice still returns true.
     */
    public boolean deleteIfEmpty()
    {
        boolean returnVal = false;
        // if the invoice is empty, remove it
        if (_account.getAccountId().isEmpty() && (_payments.size() == 0) && (_invoiceItems.size() == 0))
        {
            if (_recordState.recordExists())
            {
                _recordState.setDeleted();
            }
            returnVal = true;
        }
        return returnVal;
    }

    /**
     * Builds an unsaved refund invoice with the same taxes and account that reverses every line of
     * this invoice. Payments must already be loaded on this invoice for the credit-card check to
     * see them. Each refund line keeps part, prices, tax flags and inventory item but carries the
     * negated quantity, so calculate yields negative totals.
     */
    public Invoice createRefund()
    {
        Invoice returnVal = new Invoice(InvoiceType.Refund, _taxes);
        // setAccount also copies the account's price schedule into the refund and may raise its
        // reload flag.
        returnVal.setAccount(this._account);
        returnVal.setRefundedInvoice(this);
        // see if the original invoice has credit card payments that are not voided
        for (Payment sourceLinePayments : this.getPayments())
        {
            if (sourceLinePayments.isCreditCardPayment()
                    && !sourceLinePayments.getVoided().equalsIgnoreCase(PaymentVoidStatus.toString(PaymentVoidStatus.OriginalVoided))
                    && !sourceLinePayments.getVoided().equalsIgnoreCase(PaymentVoidStatus.toString(PaymentVoidStatus.Voided)))
            {
                returnVal.setRefundHasCreditPayment(true);
            }
        }
        // and copy all the line items
        for (InvoiceItem sourceLine : _invoiceItems)
        {
            InvoiceItem refundLine = new InvoiceItem();
            refundLine.setInventoryId(sourceLine.getInventoryId());
            refundLine.setPartNumber(sourceLine.getPartNumber());
            refundLine.setDescription(sourceLine.getDescription());
            refundLine.setListPrice(new WMoney(sourceLine.getListPrice()));
            refundLine.setSellingPrice(new WMoney(sourceLine.getSellingPrice()));
            refundLine.setQuantity(new WDecimal(sourceLine.getQuantity()));
            // Negation turns, for example, quantity 2 into -2, so each refund line reverses the
            // original sale.
            refundLine.getQuantity().negate();
            refundLine.setTaxFlags(sourceLine.getTaxFlags());
            refundLine.setComment("Refunded from transaction " + _referenceNumber);
            // The invoice-level comment is rewritten on every pass with the same text. With no
            // lines it stays the empty string from the constructor.
            returnVal.setComment("Refunds from transaction " + _referenceNumber);
            refundLine.setInventoryItem(sourceLine.getInventoryItem());
            // addItem runs calculate once per copied line, so the refund's totals are current when
            // it is returned.
            returnVal.addItem(refundLine);
        }
        return returnVal;
    }

    public Invoice getRefundedInvoice()
    {
        return _refundedInvoice;
    }

    public void setRefundedInvoice(Invoice refundedInvoice)
    {
        _refundedInvoice = refundedInvoice;
    }

    private void setRefundHasCreditPayment(boolean creditCardPayment)
    {
        _hasCreditPayment = creditCardPayment;
    }

    public boolean getRefundHasCreditPayment()
    {
        return _hasCreditPayment;
    }

    // GETTERS and SETTERS for invoice members

    public GUID getInvoiceId()
    {
        return _invoiceId;
    }

    public void setInvoiceId(GUID invoiceId)
    {
        this._invoiceId = invoiceId;
    }

    public String getReferenceNumber()
    {
        // Null columns from the database come back as an empty string here, so callers never see
        // null.
        return (_referenceNumber != null ? _referenceNumber : "");
    }

    public void setReferenceNumber(String referenceNumber)
    {
        _referenceNumber = referenceNumber;
        // Each setter of a stored field calls setUpdated so that the next doSave queues an update
        // for it.
        _recordState.setUpdated();
    }

    public String getS5InvoiceNumber()
    {
        return (_s5InvoiceNumber != null ? _s5InvoiceNumber : "");
    }

    public void setS5InvoiceNumber(String s5InvoiceNumber)
    {
        _s5InvoiceNumber = s5InvoiceNumber;
        _recordState.setUpdated();
    }

    public String getS5InvoiceId()
    {
        return (_s5InvoiceId != null ? _s5InvoiceId : "");
    }

    // set by server when we upload the invoice
    public void setS5InvoiceId(String invoiceId)
    {
        _s5InvoiceId = invoiceId;
        _recordState.setUpdated();
    }

    public long getInvoiceDate()
    {
        return _invoiceDate;
    }

    public GUID getEmployeeId()
    {
        return _employeeId;
    }

    public void setEmployeeId(GUID employeeId)
    {
        this._employeeId = employeeId;
        _recordState.setUpdated();
    }

    public GUID getAccountId()
    {
        return _accountId;
    }

    public void setAccountId(GUID accountID)
    {
        this._accountId = accountID;
        _recordState.setUpdated();
    }

    public InvoiceStatus getInvoiceStatus()
    {
        return _invoiceStatus;
    }

    public void setInvoiceStatus(InvoiceStatus invoiceStatus)
    {
        // The record is marked updated only on a real change, so setting the same status again
        // does not force a save that would move the invoice date.
        if (_invoiceStatus != invoiceStatus)
        {
            this._invoiceStatus = invoiceStatus;
            _recordState.setUpdated();
        }
    }

    public InvoiceType getInvoiceType()
    {
        return _invoiceType;
    }

    public void setInvoiceType(InvoiceType invoiceType)
    {
        this._invoiceType = invoiceType;
        _recordState.setUpdated();
    }

    public WMoney getChange()
    {
        return _change;
    }

    /**
     * Computes change as total paid minus grand total and keeps it only when its sign matches the
     * grand total. With a total of 10.00, paying 20.00 gives 10.00 change and paying 5.00 gives 0.
     * With a refund total of -10.00, paying -15.00 gives -5.00. With a zero total, everything paid
     * counts as change.
     */
    private void calculateChange()
    {
        WMoney change = new WMoney(getInvoiceAmountPaid());
        change.subtract(grandTotal());

        // change only counts when it has the same sign as the grand total, otherwise use zero
        if (grandTotal().isGreaterThan(0.0))
        {
            if (change.isGreaterThan(0.0))
            {
                _change = new WMoney(change);
            }
            else
            {
                _change = new WMoney(0.0);
            }
        }
        else
        {
            if (grandTotal().isLessThan(0.0))
            {
                if (change.isLessThan(0.0))
                {
                    _change = new WMoney(change);
                }
                else
                {
                    _change = new WMoney(0.0);
                }
            }
            else
            // grand total is zero
            {
                // With nothing owed, the whole paid amount is returned, whatever its sign.
                _change = new WMoney(getInvoiceAmountPaid());
            }
        }

    }

    public WMoney getSubTotal()
    {
        return _subTotal;
    }

    /**
     * Adds the eight slots in their current state. The result is the invoice tax only after
     * calculate, or after loadFromCursor restored the stored amounts.
     */
    public WMoney getTaxTotal()
    {
        WMoney totalAmount = new WMoney();
        // total up the taxes
        for (int i = 0; i < NUMBER_OF_TAXES; i++)
        {
            totalAmount.add(_taxTotals[i]);
        }

        return totalAmount;
    }

    public WMoney[] getTaxTotals()
    {
        // Returns the live array, so writes by callers change this invoice's totals directly.
        return _taxTotals;
    }

    public Taxes getTaxes()
    {
        return _taxes;
    }

    public boolean isUploaded()
    {
        return (_transmissionStatus.equals("Y"));
    }

    public InvoiceTransmissionStatus getTransmissionStatus()
    {
        return _transmissionStatus;
    }

    public void setTransmissionStatus(InvoiceTransmissionStatus status)
    {
        _transmissionStatus = status;
        _recordState.setUpdated();
    }

    public String getComment()
    {
        return _comment;
    }

    public void setComment(String comment)
    {
        // Every newline is replaced by a space and the result is trimmed, so a stored comment is
        // always a single line. A null argument fails on replaceAll.
        this._comment = comment.replaceAll("\\n", " ").trim();
        _recordState.setUpdated();
    }

    public ArrayList<InvoiceItem> getInvoiceItems()
    {
        return _invoiceItems;
    }

    public void setInvoiceItems(ArrayList<InvoiceItem> invoiceItems)
    {
        // Replaces the list without recalculating or marking the record updated. Call calculate
        // afterwards before reading totals.
        this._invoiceItems = invoiceItems;
    }

    /**
     * Always subtotal plus the sum of the eight tax slots, built fresh on each call from the
     * values of the last calculate.
     */
    public WMoney grandTotal()
    {
        WMoney returnVal = new WMoney();
        returnVal.add(_subTotal, this.getTaxTotal());
        return returnVal;
    }

    /**
     * Collects part numbers in first-seen order without duplicates and strips the brackets from
     * the set's text. For example, parts A, B, A become "A, B". No lines gives "[]", which becomes
     * "".
     */
    public String getProductSummary()
    {
        String returnVal;
        String prodString;

        Set<String> productSet = new LinkedHashSet<>();

        for (InvoiceItem item : _invoiceItems)
        {
            productSet.add(item.getPartNumber());
        }
        // we know it looks like this as it is [part1, part2, etc.]
        prodString = productSet.toString();
        // substring(1, length - 1) removes exactly the leading "[" and trailing "]" that the set's
        // toString produces.
        returnVal = prodString.substring(1, prodString.toString().length() - 1);
        return returnVal;
    }

    /**
     * Gives one name per distinct payment type in order of first use, with the same bracket
     * stripping as getProductSummary. Change payments are skipped.
     */
    public String getPaidBy() // used specifically for the filter screen to see how transactions were paid
    {
        String returnVal;
        String paidString;

        Set<String> paidSet = new LinkedHashSet<>();

        for (Payment payment : _payments)
        {
            if (payment.getPaymentType() != PaymentType.Change) // over tendered on a return adds an extra payment - don't add this cash type to the list
            {
                paidSet.add(PaymentType.getName(payment.getPaymentType()));
            }
        }
        // we know it looks like this as it is [companycredit, check, etc.]
        paidString = paidSet.toString();
        returnVal = paidString.substring(1, paidString.toString().length() - 1);
        return returnVal;
    }


    /**
     * Sums every payment, voided ones included.
     */
    public WMoney getInvoiceAmountPaid()
    {
        WMoney returnVal = new WMoney();
        for (Payment payment : _payments)
        {
            returnVal.add(payment.getAmount());
        }
        return returnVal;
    }

    /**
     * Amount still owed, computed as grand total minus (paid minus change). For example, a total
     * of 10.00 paid with 20.00 and 10.00 change leaves 0, while a total of 10.00 with 4.00 paid
     * leaves 6.00. A zero grand total always gives zero, whatever has been paid.
     */
    public WMoney getInvoiceBalance()
    {
        WMoney returnVal = new WMoney();
        if (this.grandTotal().isNotEqualTo(0.0))
        {
            WMoney paymentAmt = new WMoney(this.getInvoiceAmountPaid());
            paymentAmt.subtract(_change);
            returnVal.add(grandTotal());
            returnVal.subtract(paymentAmt);
        }
        return returnVal;
    }

    public Account getAccount()
    {
        return _account;
    }

    /**
     * Replaces the account and mirrors its id into _accountId, which is the id that getValues and
     * exportJSON use. The reload flag is changed only when both the old and the new account are
     * non-null. A null argument fails at getAccountId.
     */
    public void setAccount(Account account)
    {
        if (account != null && _account != null)
        {
            if (!account.getAccountId().equals(_account.getAccountId()))
            {
                _loadCustomer = true;
            }
            else
            {
                _loadCustomer = false;
            }
        }
        _account = account;
        this._accountId = account.getAccountId();

        // A different price schedule on the account updates _priceLevel and raises the reload
        // flag. The line prices themselves change only when refreshPriceLevel is called.
        if (account.getContactPriceSchedAsInt() != getPriceLevel())
        {
            setPriceLevel(account.getContactPriceSchedAsInt());
            setPriceReload(true);
        }
    }

    public Payments getPayments()
    {
        return _payments;
    }

    /**
     * The payment is saved on its own, outside doSave's batch, using the current _invoiceId. The
     * invoice must therefore have been saved already, because the first save replaces that id.
     */
    public void addAndSavePayment(Context context, WMoney amount, PaymentType paymentType, PaymentVoidStatus voided)
    {
        Payment payment = new Payment();

        payment.setPaymentType(paymentType);
        payment.setAmount(amount);
        payment.setVoided(voided);
        payment.setAuthDate(Calendar.getInstance().getTimeInMillis());
        payment.setInvoiceId(_invoiceId);
        payment.setVoided(voided);
        payment.save(context);

        _payments.add(payment);

        // calculateChange is called directly, so change updates even though no totals are
        // recalculated.
        calculateChange();
    }

    /**
     * Same as the shorter overload, but also stores the card processing details and returns the
     * saved payment so the caller can reach them.
     */
    public Payment addAndSavePayment(Context context, WMoney amount, PaymentType paymentType, String authNumber, String bankReference, String reference1, String invoiceNumber, String token,
            PaymentProcessingResult result, String message, String cardNumber, String expiryDate, PaymentVoidStatus voided, String processData) // CREDIT CARD
    {
        Payment payment = new Payment();
        payment.setPaymentType(paymentType);// CCPayment
        payment.setAmount(amount);
        payment.setAuthDate(Calendar.getInstance().getTimeInMillis());
        payment.setInvoiceId(_invoiceId);
        payment.setAuthNumber(authNumber);
        payment.setBankReference(bankReference);
        payment.setReference1(reference1);
        payment.setInvoiceNumber(invoiceNumber);
        payment.setToken(token);
        payment.setPaymentProcessingResult(result);
        payment.setMessage(message);// AUTHORIZED
        payment.setCardNumber(cardNumber);
        payment.setExpiryDate(expiryDate);
        payment.setVoided(voided);
        payment.setProcessData(processData);
        payment.save(context);

        _payments.add(payment);

        calculateChange();
        return payment;

    }

    /**
     * Records a cash drop as a paid-out invoice. It adds one line with quantity -1 priced at the
     * amount, marks type and status PaidOut, assigns a reference number and saves, and only then
     * saves a cash payment for the negated amount. That order gives the payment the invoice's
     * final id.
     */
    public void addAndSavePaidOut(Context context, WMoney amount, Employee clerk)
    {
        AppPreferences paidOutPrefs = new AppPreferences(context);
        long paidOutDate = Calendar.getInstance().getTimeInMillis();

        // change object to string and format to timeFormat (based on setting)
        Date rawDate = new Date(paidOutDate);
        SimpleDateFormat sdfinvTime = new SimpleDateFormat(paidOutPrefs.getTimeFormat(), Locale.getDefault());
        StringBuilder description = new StringBuilder(sdfinvTime.format(rawDate));

        // The description reads as the time in the user's configured format, the amount with a
        // dollar sign, and the clerk's user name.
        description.append(" ").append(" ").append(amount.toStringDollarSign()).append(" by ").append(clerk.getUserName());

        InvoiceItem payoutItem = new InvoiceItem("Cash Drop by " + clerk.getUserName(), new GUID(), new WMoney(amount), new WMoney(amount), new WDecimal(-1.0), description.toString(), "",
                new TaxFlags(), "N", new InventoryItem(), KeyType.Sale);

        // The line goes straight into the list rather than through addItem, so calculate is not
        // run here.
        this.getInvoiceItems().add(payoutItem);
        this.setEmployeeId(clerk.getUserId());
        this.setInvoiceType(InvoiceType.PaidOut);
        this.setInvoiceStatus(InvoiceStatus.PaidOut);
        // assign the reference number now so it is available before upload
        this.assignNextReferenceNumber(context);
        this.save(context);
        Payment payment = new Payment();
        payment.setPaymentType(PaymentType.Cash);
        // The payment carries the negated amount. The line item above was built before this
        // negation.
        amount.negate(); // paid out as a negative value
        payment.setAmount(new WMoney(amount));
        payment.setAuthDate(paidOutDate);
        payment.setInvoiceId(getInvoiceId());
        payment.save(context);

        this.getPayments().add(payment);
    }

    /**
     * Builds the reference number as location prefix, then device prefix, then the padded next
     * invoice number. It then calls saveNextInvoiceNumber, so each number is handed out once.
     */
    public void assignNextReferenceNumber(Context context)
    {
        AppPreferences appPrefs = new AppPreferences(context);
        StringBuilder invNum = new StringBuilder(appPrefs.getLocationPrefix());
        invNum.append(appPrefs.getDevicePrefix()).append(appPrefs.getNextInvoiceNumberPadded());
        Log.d("Invoice Number", "Assigned: " + invNum.toString());
        setReferenceNumber(invNum.toString());

        // legacy invoices could be loaded with the emp id improperly set
        if (_employeeId.isEmpty())
        {
            // An invoice with no employee takes the default clerk from preferences, so the id sent
            // later is not empty.
            this.setEmployeeId(appPrefs.getDefaultClerkIdAsGUID());
        }

        appPrefs.saveNextInvoiceNumber();
    }

    public GUID getSalesRepUniqueId()
    {
        return _salesRepUniqueId;
    }

    /**
     * Saves at once through save, which also refreshes the invoice date.
     */
    public void setSalesRepUniqueId(GUID salesPersonID, Context context)
    {
        this._salesRepUniqueId = salesPersonID;
        _recordState.setUpdated();
        this.save(context);
    }

    // invoice level routine to convert this to JSON
    public TJSONObject exportJSON(int terminalNumber, int department, String taxArea, String signatureSVGBase64, String initialsSVGBase64, String emailStatus, Context context)
    {
        // Passes an empty paid-out account, so line exports get "" for it.
        return doExportJSON(terminalNumber, department, taxArea, "", signatureSVGBase64, initialsSVGBase64, emailStatus, context);

    }

    /**
     * Used for paid-out uploads. The signatures and email status are blank, so neither signature
     * tag is added and the account block is exported without an email flag.
     */
    public TJSONObject exportJSON(int terminalNumber, int department, String taxArea, String paidOutAccount, Context context)
    {
        return doExportJSON(terminalNumber, department, taxArea, paidOutAccount, "", "", "", context);
    }

    /**
     * Builds {"Invoice": {...}} with header fields, an optional "Layer" with numbered lines,
     * free-form comments, account, payments, comment and signatures. Each part is added only when
     * its data is present.
     */
    private TJSONObject doExportJSON(int terminalNumber, int department, String taxArea, String paidOutAccount, String signatureSVGBase64, String initialsSVGBase64, String emailStatus, Context context)
    {
        TJSONObject invoiceJSON = new TJSONObject();
        TJSONObject invoiceData = new TJSONObject();
        invoiceJSON.addPairs("Invoice", invoiceData);

        // add fields for subtotal and the Invoice_Total based on the grandTotal method
        invoiceData.addPairs("SubTotal", this.getSubTotal().toString());
        invoiceData.addPairs("Invoice_Total", this.grandTotal().toString());

        // Date and Time are separate fields
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        // Invoice_Date, Invoice_BookMonth and NvDate all use the same yyyy-MM-dd text of the
        // invoice date.
        invoiceData.addPairs("Invoice_Date", date.format(this.getInvoiceDate()));

        // note that kk is the 1-24 hour clock
        SimpleDateFormat time = new SimpleDateFormat("kk:mm:ss");
        // With kk a time just after midnight comes out as hour 24, for example "24:30:00".
        invoiceData.addPairs("Invoice_Time", time.format(this.getInvoiceDate()));

        invoiceData.addPairs("Invoice_BookMonth", date.format(this.getInvoiceDate()));
        invoiceData.addPairs("Invoice_SubTotal", this.getSubTotal().toString());

        // "ASSIGN" together with AssignInvoiceNumber "YES" asks the receiver to issue the invoice
        // number instead of the device.
        invoiceData.addPairs("NVNo", "ASSIGN");
        invoiceData.addPairs("CustomerContextUnique", "1");
        invoiceData.addPairs("Terminal", terminalNumber);
        invoiceData.addPairs("Department", department);
        invoiceData.addPairs("InvoiceTaxArea", taxArea);

        // paid out invoices are 'P', held invoices 'E', everything else 'C'
        if (this.getInvoiceType() == InvoiceType.PaidOut)
        {
            // Paid-out invoices send "P" and no ParkingLot field. Held invoices send "E" with
            // "Park", and all others "C" with "Unpark".
            invoiceData.addPairs("Invoice_Type", "P");
        }
        else
        {
            if (this.getInvoiceStatus() == InvoiceStatus.Held)
            {
                invoiceData.addPairs("Invoice_Type", "E");
                invoiceData.addPairs("ParkingLot", "Park");
            }
            else
            {
                invoiceData.addPairs("Invoice_Type", "C");
                invoiceData.addPairs("ParkingLot", "Unpark");
            }
        }

        // AssignInvoiceNumber tells the server to assign the NVNo
        invoiceData.addPairs("AssignInvoiceNumber", "YES");
        // added for the server to confirm for itself
        invoiceData.addPairs("ReferenceNo", JSONFunc.sanitize(this.getReferenceNumber()));
        // ReferenceNo passes through JSONFunc.sanitize before export.
        invoiceData.addPairs("NvDate", date.format(this.getInvoiceDate()));
        invoiceData.addPairs("Layers", "1");

        invoiceData.addPairs("WaiverFileName", _waiverFileName);

        // Here we take care of the sales rep
        if (this._salesRepUniqueId.isEmpty())
        {
            // Without a sales rep, the employee is sent as the Salesman. Both ids go out as the
            // integer from AsInteger.
            invoiceData.addPairs("Salesman", String.valueOf(_employeeId.AsInteger()));
        }
        else
        {
            invoiceData.addPairs("Salesman", String.valueOf(_salesRepUniqueId.AsInteger()));
        }

        if (_invoiceItems.size() > 0)
        {
            // the "layers" objects - for this we need a layer object, though we only have 1
            TJSONObject invoiceLayer = new TJSONObject();
            invoiceData.addPairs("Layer", invoiceLayer);

            // Line numbers start at 1 and follow list order.
            int row = 0; // this is incremented for each line item...

            // this is the collection of lines for the item
            TJSONArray invoiceItems = new TJSONArray();
            invoiceLayer.addPairs("Line", invoiceItems);

            for (InvoiceItem item : _invoiceItems)
            {
                row++; // increment manually for now.
                invoiceItems.add(item.exportJSON(row, getInvoiceDate(), getInvoiceType(), paidOutAccount));
            }
        }

        // The application object decides below, through notWFR, which kind of free-form block is
        // sent.
        WindwardApplication _app = (WindwardApplication) context.getApplicationContext();

        // WFR server with a waiver: send the waiver file name as a free form comment
        if (!this.getWaiverFileName().equals("") && !_app.notWFR())
        {
            TJSONObject invoiceFreeComments = new TJSONObject();
            invoiceData.addPairs("FreeFormComments", invoiceFreeComments);

            TJSONArray invoiceFFCommentLine = new TJSONArray();
            invoiceFreeComments.addPairs("FFCommentLine", invoiceFFCommentLine);
            int row = 1;
            // The waiver goes out as a single comment line with id and ffid 1 and group 1.
            invoiceFFCommentLine.add(new WaiverInformation(row, row, 1, this.getWaiverFileName()).exportJSON());
        }
        // otherwise send the free form survey answers
        else if (_app.notWFR() && !this.getFreeForms().isEmpty())
        {
            TJSONObject invoiceFreeComments = new TJSONObject();
            invoiceData.addPairs("FreeFormComments", invoiceFreeComments);

            TJSONArray invoiceFFCommentLine = new TJSONArray();
            invoiceFreeComments.addPairs("FFCommentLine", invoiceFFCommentLine);
            for (FreeForm freeform : this.getFreeForms())
            {
                // Rows are one-based, so header index 0 becomes row 1.
                long row = freeform.getHeaderIndex() + 1L;
                invoiceFFCommentLine.add(new FreeForm.FreeFormExport(row, row, 1, freeform.getFreeFormData()).exportJSON());
            }
        }

        if (!this.getAccountId().isEmpty()) // prevent the submittal of the account block when there is no account
        {
            // An empty email status uses the account's default export. Otherwise the flag is true
            // only when the status equals "checked" in any letter case.
            if (emailStatus.length() == 0)
            {
                invoiceData.addPairs("Account", this.getAccount().exportJSON());
            }
            else
            {

                invoiceData.addPairs("Account", this.getAccount().exportJSON(emailStatus.equalsIgnoreCase("checked")));
            }
        }

        // export all non-void payments
        if (this.getPayments().size() > 0)
        {
            // need to create array wrapper
            TJSONArray paymentsData = new TJSONArray();
            invoiceData.addPairs("Cash", paymentsData);

            for (Payment payment : _payments)
            {
                if (payment.getVoidedEnum() == PaymentVoidStatus.NotVoided)
                {
                    paymentsData.add(payment.exportJSON());
                }
            }
        }

        // held invoices are sent with a single zero payment
        if (this.getInvoiceStatus() == InvoiceStatus.Held)
        {
            // need to create array wrapper
            TJSONArray paymentsData = new TJSONArray();
            invoiceData.addPairs("Cash", paymentsData);
            Payment payment = new Payment();
            payment.setAmount(new WMoney(0.0));
            paymentsData.add(payment.exportJSON());
        }

        // check if we have comments and add if needed
        if (this.getComment().trim().length() > 0)
        {
            Log.d("Invoice Comment", this.getComment());
            TJSONObject InvoiceComment = new TJSONObject();
            invoiceData.addPairs("WarningComment", InvoiceComment);

            TJSONArray WarningCommentLines = new TJSONArray();
            InvoiceComment.addPairs("Line", WarningCommentLines);
            WarningCommentLines.add(JSONFunc.sanitize(this.getComment()));
        }

        // check to see if we are over the max for the number of helmet to be entered at checkin
        if (this._numberOfHelmets > 9)
        {
            invoiceData.addPairs("NumberOfHelmets", "10+");
        }
        else
        {
            invoiceData.addPairs("NumberOfHelmets", _numberOfHelmets);
        }

        // add the Base 64 signature images, each under its own tag name
        addSignatureData(invoiceData, "signatureSVGBase64", JSONFunc.sanitize(signatureSVGBase64));
        addSignatureData(invoiceData, "initialsSVGBase64", JSONFunc.sanitize(initialsSVGBase64));

        return invoiceJSON;
    }

    /**
     * Adds the tag only when data is non-null and not blank after trimming, so unsigned invoices
     * carry neither signature tag.
     */
    private void addSignatureData(TJSONObject invoiceData, String tagName, String data)
    {
        // only add the tag if we have signature image data
        if (data != null && data.trim().length() > 0)
        {
            invoiceData.addPairs(tagName, data);
        }
    }

    /**
     * Marks the invoice and every live line for deletion, so the next save queues all the deletes
     * in one batch. Lines already in _removedInvoiceItems keep their state.
     */
    public void setDeleteAll()
    {
        this._recordState.setDeleted();
        // set delete on all items
        for (InvoiceItem item : this.getInvoiceItems())
        {
            item.getRecordState().setDeleted();
        }
    }

    public RecordState getRecordState()
    {
        return _recordState;
    }

    public void setUpdatedRecord()
    {
        _recordState.setUpdated();
    }

    public String getWaiverFileName()
    {
        // Returns "" for null, which doExportJSON relies on when it calls equals("") on the
        // result.
        return (_waiverFileName != null ? _waiverFileName : "");
    }

    public void setWaiverFileName(String waiverFileName)
    {
        this._waiverFileName = waiverFileName;
        this._recordState.setUpdated();
    }

    /**
     * Builds the name as location prefix, device prefix, padded next waiver number, "_" plus
     * yyMMdd, "_" plus kkmmss, and ".pdf". It then advances the stored waiver counter. Date and
     * time come from two separate Calendar reads.
     */
    public void assignNextWaiverFileName(Context context)
    {
        String formatteddate = new SimpleDateFormat("yyMMdd").format(Calendar.getInstance().getTimeInMillis());
        String formattedtime = new SimpleDateFormat("kkmmss").format(Calendar.getInstance().getTimeInMillis());
        AppPreferences appPrefs = new AppPreferences(context);
        StringBuilder waiverNumber = new StringBuilder(appPrefs.getLocationPrefix());
        waiverNumber.append(appPrefs.getDevicePrefix()).append(appPrefs.getNextWaiverNumberPadded()).append("_").append(formatteddate).append("_").append(formattedtime);
        Log.d("Waiver Number", "Assigned: " + waiverNumber.toString());
        setWaiverFileName(waiverNumber.toString() + ".pdf");

        appPrefs.saveNextWaiverNumber();
    }

    /**
     * Only lines with a positive quantity count, so refund lines, which carry negative quantities,
     * never require a waiver.
     */
    public boolean isWaiverRequired()
    {
        boolean result = false;
        for (InvoiceItem currItem : _invoiceItems)
        {
            // only items with a positive quantity need a waiver
            if (currItem.isWaiverRequired() && currItem.getQuantity().isGreaterThan(0.0))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Same rule as isWaiverRequired, but it collects every matching line instead of stopping at
     * the first.
     */
    public ArrayList<InvoiceItem> getInvoiceWaiverItems()// uses same logic as above but returns a list of the items with a
                                                         // waiver
    {
        ArrayList<InvoiceItem> waiverItemList = new ArrayList<>();

        // check the array
        for (InvoiceItem currItem : _invoiceItems)
        {
            if (currItem.isWaiverRequired() && currItem.getQuantity().isGreaterThan(0.0))
            {
                waiverItemList.add(currItem);
            }
        }
        return waiverItemList;
    }

    public boolean isDirty()
    {
        return _isDirty;
    }

    public void setDirty(boolean isDirty)
    {
        this._isDirty = isDirty;
    }

    public int getNumberOfHelmets()
    {
        return _numberOfHelmets;
    }

    public void setNumberOfHelmets(int numberOfHelmets)
    {
        this._numberOfHelmets = numberOfHelmets;
        this._recordState.setUpdated();
    }

    public int getPriceLevel()
    {
        return _priceLevel;
    }

    public void setPriceLevel(int priceLevel)
    {
        this._priceLevel = priceLevel;
    }

    public boolean needPricesReloaded()
    {
        return _priceReload;
    }

    public void setPriceReload(boolean priceReload)
    {
        this._priceReload = priceReload;
    }

    /**
     * Reprices lines from their inventory item at _priceLevel. Misc items, both discount kinds and
     * lines without an inventory item keep their prices. Totals are not recalculated here, so
     * calculate must follow.
     */
    public void refreshPriceLevel()
    {
        // walk the array - protect misc items
        for (InvoiceItem currItem : _invoiceItems)
        {
            if (currItem.getInventoryItem() != null && !currItem.getInventoryItem().getMiscItemFlagBoolean() && currItem.getKeyType() != KeyType.DiscountAmount
                    && currItem.getKeyType() != KeyType.DiscountPercent)
            {
                currItem.setSellingPrice(new WMoney(currItem.getInventoryItem().getSellingPrice(_priceLevel)));
            }
        }
    }

    public boolean needAccountReload()
    {
        return _loadCustomer;
    }

    public void setAccountReload(boolean needReload)
    {
        _loadCustomer = needReload;
    }

    /**
     * Only completed invoices change stock. Each line's quantity is subtracted from its inventory
     * item and the item is saved at once. For example, stock 10 with 3 sold becomes 7, while a
     * refund line of -2 raises stock 10 to 12.
     */
    public void updateInventoryStock(Context context) // subtracts the sold quantities from the inventory stock
    {
        if (getInvoiceStatus() == InvoiceStatus.Completed)
        {
            for (InvoiceItem invoiceItem : getInvoiceItems())
            {
                InventoryItem inventoryItem = invoiceItem.getInventoryItem();
                WDecimal newStock = inventoryItem.getQuantity();
                newStock.subtract(invoiceItem.getQuantity());
                inventoryItem.setQuantity(newStock);
                inventoryItem.save(context);
            }
        }
    }

    /**
     * Only loads the preference defaults through AppPreferences. No field of the invoice is
     * touched.
     */
    public void setCommissionByLineDefault(Activity activity)
    {
        // loads the preference defaults
        AppPreferences appPrefs = new AppPreferences(activity);
        appPrefs.SetPrefDefaults(activity);
    }

    public FreeForms getFreeForms()
    {
        return this._freeFormSurveyAnswers;
    }

    public void setFreeForms(FreeForms freeFormSurveyAnswers)
    {
        this._freeFormSurveyAnswers = freeFormSurveyAnswers;
    }

    // returns JSON for the waiverName entry
    private static class WaiverInformation
    {
        int _id;
        int _ffid;
        int _group;
        String _waiverName;

        public WaiverInformation(int id, int ffid, int group, String waiverName)
        {
            this._id = id;
            this._ffid = ffid;
            this._group = group;
            this._waiverName = waiverName;
        }

        public TJSONObject exportJSON()
        {
            TJSONObject waiverInformationJSON = new TJSONObject();
            waiverInformationJSON.addPairs("@id", this._id);
            waiverInformationJSON.addPairs("@ffid", this._ffid);
            waiverInformationJSON.addPairs("@group", this._group);
            waiverInformationJSON.addPairs("FFCommentLine", this._waiverName);
            return waiverInformationJSON;
        }
    }
}
