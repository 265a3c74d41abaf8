/*
 * Builds an end-of-shift summary from a set of invoices, and does all of it in the constructor.
 * The constructor seeds one zeroed record for every invoice status and payment type. It then walks
 * each invoice whose status is not ZTaped and adds it to several tallies: per-status tallies for
 * sales, refunds and paid-outs, per-tender payment tallies, a sold-item table keyed by inventory
 * id, and a list of paid-out entries. The public getters only read these tallies, returning new
 * WMoney objects or text lines aligned through Report. Because tallies are computed once, later
 * invoice changes need a new ZReport.
 */
package com.seltedex.business;

import android.annotation.SuppressLint;
import android.content.Context;

import com.seltedex.AppPreferences;
import com.seltedex.enums.InvoiceStatus;
import com.seltedex.enums.InvoiceType;
import com.seltedex.enums.PaymentType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.TreeMap;

/**
 * The lint check is silenced because getPaidOutsAsStrings builds a SimpleDateFormat from the
 * preferred time pattern without giving a locale.
 */
@SuppressLint("SimpleDateFormat")
public class ZReport
{
    private final static String DEBUG_TAG = ZReport.class.getName();

    /**
     * Used only to read AppPreferences for the time pattern when paid-out lines are formatted.
     */
    private Context _context;
    /**
     * Sale invoice tallies per status; every InvoiceStatus key is present from construction, so
     * the getters never look up a missing entry.
     */
    private EnumMap<InvoiceStatus, InvoiceStatusInfo> _invoiceSalesInfoMap;
    /**
     * Refund invoice tallies per status, seeded the same way as the sales map.
     */
    private EnumMap<InvoiceStatus, InvoiceStatusInfo> _invoiceRefundsInfoMap;
    /**
     * PaidOut invoice tallies per status; only typeCount and typeSubTotal are ever filled in here.
     */
    private EnumMap<InvoiceStatus, InvoiceStatusInfo> _invoicePaidOutsInfoMap;
    /**
     * Payment tallies per tender type, one entry for every PaymentType.
     */
    private EnumMap<PaymentType, PaymentTypeInfo> _paymentTypeInfoMap;
    /**
     * Sold items keyed by inventory id text; the TreeMap keeps getInventorySold ordered by that
     * text, not by part number.
     */
    private TreeMap<String, ItemInfo> _inventorySold;
    /**
     * One entry per paid-out invoice, in the order the invoices were walked.
     */
    private ArrayList<PaidOutInfo> _paidOuts;

    private Invoices _invoices;

    /**
     * All maps must be seeded before processTransactions runs, because each step reads the
     * previous record for a key and adds 1 to its count; an absent key would make get return null
     * and throw.
     */
    public ZReport(Context context, Invoices allInvoices)
    {
        _context = context;
        _invoices = allInvoices;
        _invoiceSalesInfoMap = new EnumMap<InvoiceStatus, InvoiceStatusInfo>(InvoiceStatus.class);
        for (InvoiceStatus invStatus : InvoiceStatus.values()) {
            _invoiceSalesInfoMap.put(invStatus, new InvoiceStatusInfo());
        }
        _invoiceRefundsInfoMap = new EnumMap<InvoiceStatus, InvoiceStatusInfo>(InvoiceStatus.class);
        for (InvoiceStatus invStatus : InvoiceStatus.values()) {
            _invoiceRefundsInfoMap.put(invStatus, new InvoiceStatusInfo());
        }
        _invoicePaidOutsInfoMap = new EnumMap<InvoiceStatus, InvoiceStatusInfo>(InvoiceStatus.class);
        for (InvoiceStatus invStatus : InvoiceStatus.values()) {
            _invoicePaidOutsInfoMap.put(invStatus, new InvoiceStatusInfo());
        }
        _paymentTypeInfoMap = new EnumMap<PaymentType, PaymentTypeInfo>(PaymentType.class);
        for (PaymentType pmtStatus : PaymentType.values()) {
            _paymentTypeInfoMap.put(pmtStatus, new PaymentTypeInfo());
        }
        _inventorySold = new TreeMap<String, ItemInfo>();
        _paidOuts = new ArrayList<PaidOutInfo>();
        processTransactions();
    }

    /**
     * ZTaped invoices are skipped entirely, so they add nothing here. Every other invoice adds to
     * its type's status tally and to the payment tallies, whatever its type or status, while item
     * quantities come only from completed sales and refunds.
     */
    private void processTransactions()
    {

        for (Invoice currInvoice : _invoices.getInvoices()) {
            if (currInvoice.getInvoiceStatus() != InvoiceStatus.ZTaped) {
                processInvoice(currInvoice);
                processPayments(currInvoice.getPayments());
                if (currInvoice.getInvoiceType() == InvoiceType.Sale ||
                    currInvoice.getInvoiceType() == InvoiceType.Refund) {
                    if (currInvoice.getInvoiceStatus() == InvoiceStatus.Completed) {
                        processItems(currInvoice.getInvoiceItems());
                    }
                }
            }
        }
    }

    /**
     * The first item seen for an inventory id creates the entry and fixes its part number; later
     * items with that id only add quantity and extended total. Example: two lines for one id with
     * quantities 2 and 3 give one entry with count 5.
     */
    private void processItems(ArrayList<InvoiceItem> invoiceItems)
    {
        for (InvoiceItem currItem : invoiceItems) {
            if (!_inventorySold.containsKey    (currItem.getInventoryId().toString())) {
                ItemInfo itemInfo = new ItemInfo();
                itemInfo.typeCount.add(currItem.getQuantity());
                itemInfo.typeTotal.add(currItem.getExtendedTotal());
                itemInfo.partNum = currItem.getPartNumber();
                _inventorySold.put(currItem.getInventoryId().toString(), itemInfo);
            } else {
                _inventorySold.get(currItem.getInventoryId().toString()).typeCount.add(currItem.getQuantity());
                _inventorySold.get(currItem.getInventoryId().toString()).typeTotal.add(currItem.getExtendedTotal());
            }
        }
    }

    private void processPayments(Payments payments)
    {
        for (Payment currPayment : payments) {
            // Each payment replaces the map entry with a new record built from the old one: the
            // count is the old count plus one, and the total is built from this amount and the old
            // total.
            PaymentTypeInfo pmtInfo = new PaymentTypeInfo();
            // Payment type counts and totals
            pmtInfo.typeCount = _paymentTypeInfoMap.get(currPayment.getPaymentType()).typeCount + 1;
            pmtInfo.typeTotal.add(currPayment.getAmount(),
                    _paymentTypeInfoMap.get(currPayment.getPaymentType()).typeTotal);
            _paymentTypeInfoMap.put(currPayment.getPaymentType(), pmtInfo);
        }
    }

    /**
     * Sale and Refund invoices fill count, subtotal, grand total and tax under their status.
     * PaidOut fills only count and subtotal, and also records a paid-out line. Any other type
     * leaves these tallies untouched, though its payments are still counted by processPayments.
     */
    private void processInvoice(Invoice currInvoice)
    {
        InvoiceStatusInfo invInfo = new InvoiceStatusInfo();
        switch (currInvoice.getInvoiceType()) {
            case PaidOut:
                // Invoice statuses, counts and subtotals only
                invInfo.typeCount = _invoicePaidOutsInfoMap.get(currInvoice.getInvoiceStatus()).typeCount + 1;
                invInfo.typeSubTotal.add(currInvoice.getSubTotal(),
                        _invoicePaidOutsInfoMap.get(currInvoice.getInvoiceStatus()).typeSubTotal);
                _invoicePaidOutsInfoMap.put(currInvoice.getInvoiceStatus(), invInfo);
                processPaidOut(currInvoice);
                break;
            case Sale:
                // Invoice statuses, counts and totals
                invInfo.typeCount = _invoiceSalesInfoMap.get(currInvoice.getInvoiceStatus()).typeCount + 1;
                invInfo.typeSubTotal.add(currInvoice.getSubTotal(),
                        _invoiceSalesInfoMap.get(currInvoice.getInvoiceStatus()).typeSubTotal);
                invInfo.typeTotal.add(currInvoice.grandTotal(),
                        _invoiceSalesInfoMap.get(currInvoice.getInvoiceStatus()).typeTotal);
                invInfo.typeTaxTotal.add(currInvoice.getTaxTotal(),
                        _invoiceSalesInfoMap.get(currInvoice.getInvoiceStatus()).typeTaxTotal);
                _invoiceSalesInfoMap.put(currInvoice.getInvoiceStatus(), invInfo);
                break;
            case Refund:
                // Invoice statuses, counts and totals
                invInfo.typeCount = _invoiceRefundsInfoMap.get(currInvoice.getInvoiceStatus()).typeCount + 1;
                invInfo.typeSubTotal.add(currInvoice.getSubTotal(),
                        _invoiceRefundsInfoMap.get(currInvoice.getInvoiceStatus()).typeSubTotal);
                invInfo.typeTotal.add(currInvoice.grandTotal(),
                        _invoiceRefundsInfoMap.get(currInvoice.getInvoiceStatus()).typeTotal);
                invInfo.typeTaxTotal.add(currInvoice.getTaxTotal(),
                        _invoiceRefundsInfoMap.get(currInvoice.getInvoiceStatus()).typeTaxTotal);
                _invoiceRefundsInfoMap.put(currInvoice.getInvoiceStatus(), invInfo);
                break;
            default:
                break;
        }
    }

    /**
     * The amount is the invoice subtotal with its sign flipped; the employee id is kept so a name
     * can be looked up when lines are printed.
     */
    private void processPaidOut(Invoice currInvoice)
    {
        PaidOutInfo currPaidOut = new PaidOutInfo();
        currPaidOut.paidOutDateTime = currInvoice.getInvoiceDate();
        currPaidOut.paidOutAmount = new WMoney(currInvoice.getSubTotal());
        currPaidOut.paidOutAmount.negate();
        currPaidOut.clerk = currInvoice.getEmployeeId();
        _paidOuts.add(currPaidOut);
    }

    /**
     * Reads sales only; refund counts and totals come from the getRefund methods.
     */
    public int getInvoiceCountByType(InvoiceStatus invStatus)
    {
        return _invoiceSalesInfoMap.get(invStatus).typeCount;
    }

    public String getInvoiceCountByTypeAsString(InvoiceStatus invStatus)
    {
        return String.valueOf(_invoiceSalesInfoMap.get(invStatus).typeCount);
    }

    public WMoney getInvoiceSubtotalByType(InvoiceStatus invStatus)
    {
        return new WMoney(_invoiceSalesInfoMap.get(invStatus).typeSubTotal);
    }

    public WMoney getInvoiceTotalByType(InvoiceStatus invStatus)
    {
        return new WMoney(_invoiceSalesInfoMap.get(invStatus).typeTotal);
    }

    public WMoney getInvoiceTaxTotalByType(InvoiceStatus invStatus)
    {
        return new WMoney(_invoiceSalesInfoMap.get(invStatus).typeTaxTotal);
    }

    public int getRefundCountByType(InvoiceStatus invStatus)
    {
        return _invoiceRefundsInfoMap.get(invStatus).typeCount;
    }

    public String getRefundCountByTypeAsString(InvoiceStatus invStatus)
    {
        return String.valueOf(_invoiceRefundsInfoMap.get(invStatus).typeCount);
    }

    /**
     * Counts are subtracted, e.g. 10 sales and 2 refunds under one status give "8", while the
     * money variants below add the refund tallies to the sales tallies.
     */
    public String getInvoiceLessRefundCountByTypeAsString(InvoiceStatus invStatus)
    {
        return String.valueOf(_invoiceSalesInfoMap.get(invStatus).typeCount - _invoiceRefundsInfoMap.get(invStatus).typeCount);
    }

    /**
     * Adds the refund subtotal for the same status to the sales subtotal, so the net depends on
     * the sign that refund invoices carry.
     */
    public WMoney getInvoiceLessRefundSubTotalByType(InvoiceStatus invStatus)
    {
        WMoney sales = new WMoney(_invoiceSalesInfoMap.get(invStatus).typeSubTotal);
        sales.add(_invoiceRefundsInfoMap.get(invStatus).typeSubTotal);
        return new WMoney(sales);
    }

    public WMoney getInvoiceLessRefundTotalByType(InvoiceStatus invStatus)
    {
        WMoney sales = new WMoney(_invoiceSalesInfoMap.get(invStatus).typeTotal);
        sales.add(_invoiceRefundsInfoMap.get(invStatus).typeTotal);
        return new WMoney(sales);
    }

    public WMoney getInvoiceLessRefundTaxTotalByType(InvoiceStatus invStatus)
    {
        WMoney salesTax = new WMoney(_invoiceSalesInfoMap.get(invStatus).typeTaxTotal);
        salesTax.add(_invoiceRefundsInfoMap.get(invStatus).typeTaxTotal);
        return new WMoney(salesTax);
    }

    public WMoney getRefundSubtotalByType(InvoiceStatus invStatus)
    {
        return new WMoney(_invoiceRefundsInfoMap.get(invStatus).typeSubTotal);
    }

    public WMoney getRefundTotalByType(InvoiceStatus invStatus)
    {
        return new WMoney(_invoiceRefundsInfoMap.get(invStatus).typeTotal);
    }

    public WMoney getRefundTaxTotalByType(InvoiceStatus invStatus)
    {
        return new WMoney(_invoiceRefundsInfoMap.get(invStatus).typeTaxTotal);
    }

    public WMoney getTenderAmountByType(PaymentType pmtType)
    {
        return new WMoney(_paymentTypeInfoMap.get(pmtType).typeTotal);
    }

    /**
     * Only paid-out invoices whose status is PaidOut count here; the summed subtotal is negated,
     * matching the sign used for each line in processPaidOut.
     */
    public WMoney getPaidOutTotal()
    {
        WMoney paidOuts = new WMoney(_invoicePaidOutsInfoMap.get(InvoiceStatus.PaidOut).typeSubTotal);
        paidOuts.negate();
        return new WMoney(paidOuts);
    }

    /**
     * Combines the paid-out total with cash and change tenders. Example: paid-out subtotals
     * summing to 20.00 give -20.00, and with 500.00 cash and 0.00 change the result is 480.00.
     */
    public WMoney getCashTenderAmount()
    {
        WMoney cashTotal = new WMoney(getPaidOutTotal());
        cashTotal.add(getTenderAmountByType(PaymentType.Cash));
        cashTotal.add(getTenderAmountByType(PaymentType.Change));
        return new WMoney(cashTotal);
    }

    /**
     * The same cash and change sum, without the paid-out adjustment.
     */
    public WMoney getCashOnHand()
    {
        WMoney cashTotal = new WMoney();
        cashTotal.add(getTenderAmountByType(PaymentType.Cash));
        cashTotal.add(getTenderAmountByType(PaymentType.Change));
        return new WMoney(cashTotal);
    }

    /**
     * Sums the five card tender types only; Cash, Change and any other types are left out.
     */
    public WMoney getCreditCardTenderAmount()
    {
        WMoney ccTotal = new WMoney();
        ccTotal.add(getTenderAmountByType(PaymentType.Visa),
                    getTenderAmountByType(PaymentType.MasterCard),
                    getTenderAmountByType(PaymentType.AmericanExpress),
                    getTenderAmountByType(PaymentType.Diners),
                    getTenderAmountByType(PaymentType.Discover)
        );
        return new WMoney(ccTotal);
    }

    /**
     * Emits two lines per item: the part number, then a quantity line with the amount aligned
     * right by Report, in inventory-id order.
     */
    public ArrayList<String> getInventorySold()
    {
        ArrayList<String> soldItems = new ArrayList<String>();
        for (ItemInfo item : _inventorySold.values()) {
            soldItems.add(item.partNum);
            soldItems.add(Report.concatenateStringLeftAndRightAligned(" Qty: " + item.typeCount.toString(),
                                                                      item.typeTotal.toStringDollarSign()));
        }
        return soldItems;
    }

    public ArrayList<String> getPaidOutsAsStrings(Employees allEmployees)
    {
        ArrayList<String> paidOuts = new ArrayList<String>();
        for (PaidOutInfo currPaidOut : _paidOuts) {
            // A clerk id with no matching employee prints an empty name rather than failing.
            Employee currEmployee = allEmployees.getEmployeeByUserId(currPaidOut.clerk);
            String empName = "";
            if (currEmployee != null) {
                empName = currEmployee.getUserName();
            }
            // Preferences are read again on each pass, so the current time pattern is used for
            // every line.
            AppPreferences appPrefs = new AppPreferences(_context);
            // The long timestamp goes to DateFormat.format(Object), which takes a Number as
            // milliseconds since the epoch.
            StringBuilder paidOutString = new StringBuilder(new SimpleDateFormat(appPrefs.getTimeFormat()).format(currPaidOut.paidOutDateTime));
            paidOutString.append(" ").append(empName);
            // Trims the date-and-name prefix from its end so that its length plus the amount's
            // length plus 5 is at most 40. Example: a 38-character prefix with amount "$12.50"
            // gives 38+6+5=49, so 9 characters are cut, leaving 29.
            int stringLength = paidOutString.length() + currPaidOut.paidOutAmount.toStringDollarSign().length() + 5;
            if (stringLength > 40) {
                paidOutString.delete(paidOutString.length() - (stringLength - 40), paidOutString.length());
            }
            paidOuts.add(Report.concatenateStringLeftAndRightAligned(paidOutString.toString(),
                         currPaidOut.paidOutAmount.toStringDollarSign()));
        }
        return paidOuts;
    }


    /**
     * One printed paid-out line: when it happened, the negated subtotal, and the employee id used
     * for the name lookup.
     */
    private class PaidOutInfo
    {
        public WMoney paidOutAmount;
        public long paidOutDateTime;
        public GUID clerk;

        public PaidOutInfo()
        {
            paidOutAmount = new WMoney(0.0);
            paidOutDateTime = 0;
            clerk = new GUID();
        }
    }

    /**
     * Running quantity and extended total for one inventory id, plus the part number taken from
     * its first item.
     */
    private class ItemInfo
    {
        public WMoney typeTotal;
        public WDecimal typeCount;
        public String partNum;

        public ItemInfo()
        {
            typeTotal = new WMoney(0.0);
            typeCount = new WDecimal(0.0);
            partNum = "";
        }
    }

    /**
     * Running count and money totals for one invoice status; paid-out records leave the tax and
     * grand totals at zero.
     */
    private class InvoiceStatusInfo
    {
        public WMoney typeSubTotal;
        public WMoney typeTaxTotal;
        public WMoney typeTotal;
        public int typeCount;

        public InvoiceStatusInfo()
        {
            typeSubTotal = new WMoney(0.0);
            typeTaxTotal = new WMoney(0.0);
            typeTotal = new WMoney(0.0);
            typeCount = 0;
        }
    }

    /**
     * Running count and amount for one payment tender type.
     */
    private class PaymentTypeInfo
    {
        public WMoney typeTotal;
        public int typeCount;

        public PaymentTypeInfo()
        {
            typeTotal = new WMoney(0.0);
            typeCount = 0;
        }
    }

}
