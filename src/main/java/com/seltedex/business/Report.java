/*
 * Builds printer-ready receipts, card payment slips, daily X and Z reports, upload-exception
 * reports and inventory count-discrepancy reports as one flat, ordered list of ReportLine entries.
 * The list mixes format commands (paper size, logo, alignment, tab, separator, line break, end of
 * report) with text lines. The public generate methods fill that shared list section by section
 * through private helpers, so call order is print order. An alignment command governs the text
 * that follows it. The generate methods set companyPrefs from the supplied Context, and the
 * header, footer and totals helpers read it. All text fitting assumes a fixed 40-character line:
 * text is padded with printMask and cut with substring to right-align it.
 */
package com.seltedex.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.seltedex.AppPreferences;
import com.seltedex.adapter.InventoryCountAdapter;
import com.seltedex.enums.InvoiceStatus;
import com.seltedex.enums.PaymentType;
import com.seltedex.enums.PaymentVoidStatus;
import com.seltedex.enums.ReportLineFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;

/**
 * Used to generate terminal receipts, credit slips, reports, etc. in a printer friendly format.
 *
 * It maintains an array of ReportLine objects which are passed to an external device one line per object.
 */
public class Report {
	private static final String DEBUG_TAG = Report.class.getName();
	
	/**
	 * Width of one printed line in characters. Alignment, wrapping, truncation and the
	 * customer-line fitting checks all measure against this value.
	 */
	public static final int printWidthInChars = 40;
	/**
	 * Forty spaces used as left padding, so that the last N characters of mask plus text are the
	 * text right-aligned. Its length must stay at least printWidthInChars, or alignStringRight
	 * computes a negative substring start for short text.
	 */
	public static final String printMask = "                                        ";
	
	/**
	 * Reassigned from the Context by each generate method. Header, footer and totals helpers read
	 * it and only work after one of those methods has set it.
	 */
	private AppPreferences companyPrefs;
	/**
	 * Output buffer holding format commands and text in print order. getReportLines and
	 * generateInOutList hand out this same list object, not a copy.
	 */
	private ArrayList<ReportLine> _reportLines;
	/**
	 * Set only by generateDailyReport and read by addCreditCardTotalByCardType, so that helper
	 * depends on a daily report being in progress.
	 */
	private ZReport reportData;
	
	public Report() {
		super();
		_reportLines = new ArrayList<ReportLine>();
	}


	/**
	 * Picks the long or short receipt layout from the stored preference. Both layouts clear the
	 * buffer before writing.
	 */
	public void generateReceipt(Context ctx, Invoice invoice, boolean isReprint) {
		companyPrefs = new AppPreferences(ctx);
		if (companyPrefs.getLongInvoiceFormPref()) {
			generateLongReceipt(ctx, invoice, isReprint);
		} else {
			generateShortReceipt(ctx, invoice, isReprint);
		}
	}
	
	/**
	 * Long layout: logo, full company header, date and time, reference number, an optional
	 * customer block and invoice comment, then each item and its optional comment, followed by
	 * totals and footer. The invoice date is a millisecond value, which DateFormat.format(Object)
	 * accepts as a Number.
	 */
	@SuppressLint("SimpleDateFormat")
	public void generateLongReceipt(Context ctx, Invoice invoice, boolean isReprint) {
		companyPrefs = new AppPreferences(ctx);
		String formatteddate = new SimpleDateFormat(companyPrefs.getDateFormat()).format(invoice.getInvoiceDate());
		String formattedtime = new SimpleDateFormat(companyPrefs.getTimeFormat()).format(invoice.getInvoiceDate());
		
		// Clearing first lets a Report be reused. generatePendingDiscardReport relies on this when
		// it copies receipt lines out of a fresh Report.
		_reportLines.clear();
		
		receiptSetup();
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.reportlogo));
		lineBreak(2);
		// Centre alignment covers only the company header. Left alignment is restored before the
		// date line.
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.centeralign));	
		companyHeaderInfoSection();
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.leftalign));
		receiptTimeAndDateSection(formatteddate, formattedtime);
		addLine(concatenateStringLeftAndRightAligned("Reference Number:", invoice.getReferenceNumber()));
		addSeparatorCenterAlign();
		// The customer block appears only when the first name is non-blank, so an account with
		// only a last name prints no customer details. The address parts are joined with a space
		// and trimmed, so an empty second address line leaves no trailing blank.
		if(invoice.getAccount().getFirstName().trim().length() > 0){
			leftAlign();
			addLine("Customer:");
			addWrappedLines((invoice.getAccount().getFullName()));
			StringBuilder custInfo = new StringBuilder(invoice.getAccount().getAddress1()).append(" ").append(invoice.getAccount().getAddress2());
			addWrappedLines(custInfo.toString().trim());
			addWrappedLines(new StringBuilder(invoice.getAccount().getCity()).append(", ").append(invoice.getAccount().getState()).toString().trim());
			// Puts the postal code on the left and the formatted phone on the right of one line.
			// The postal code must not exceed 40 characters, or
			// concatenateStringLeftAndRightAligned throws.
			addLine(concatenateStringLeftAndRightAligned(invoice.getAccount().getPostalCode(),PhoneNumberUtils.formatNumber(invoice.getAccount().getPhoneNumber())));
			addSeparatorCenterAlign();
			leftAlign();
		}
		// Prints the invoice comment only when it is non-blank and the preference allows it.
		// Comments of up to 40 trimmed characters go on one line; longer ones are word-wrapped.
		// The else branch still adds one blank line, so the items stay separated from the header.
		if (invoice.getComment().trim().length() > 0 && companyPrefs.getInvoiceCommentPref()) {
			this.leftAlign();
			lineBreak();
			if (invoice.getComment().trim().length() <= printWidthInChars) {
				addLine(invoice.getComment().trim());
			} else {
				addWrappedLines(invoice.getComment());
			}
			addSeparatorCenterAlign();
			lineBreak();
		} else {
			lineBreak();
		}
		
		// Each item honours both description preferences. An item comment, when printed, is
		// followed by a blank line to keep the items apart.
		for (InvoiceItem invoiceItem : invoice.getInvoiceItems()) {
			receiptInvoiceSection(invoiceItem, companyPrefs.getInvoiceDescPref(), companyPrefs.getInvoiceDescWrapPref());
			if (invoiceItem.getComment().trim().length() > 0 && companyPrefs.getInvoiceLineCommentPref()){
				if (invoiceItem.getComment().trim().length() <= printWidthInChars) {
					addLine(invoiceItem.getComment().trim());
				} else {
					addWrappedLines(invoiceItem.getComment());
				}
				lineBreak();
			} 
		}
		addSeparatorCenterAlign();
		lineBreak();
		// isReprint decides whether tax rates are looked up at the invoice date or at the current
		// time.
		receiptTotalsSection(invoice, isReprint);
		attachReceiptFooter(isReprint);
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.endreport));
	}

	/**
	 * Short layout: same section order as the long one, but with a condensed header, dash lines
	 * printed as text instead of the separator command, customer name and phone packed together,
	 * no item descriptions and fewer blank lines.
	 */
	@SuppressLint("SimpleDateFormat")
	public void generateShortReceipt(Context ctx, Invoice invoice, boolean isReprint) {
		companyPrefs = new AppPreferences(ctx);
		String formatteddate = new SimpleDateFormat(companyPrefs.getDateFormat()).format(invoice.getInvoiceDate());
		String formattedtime = new SimpleDateFormat(companyPrefs.getTimeFormat()).format(invoice.getInvoiceDate());
		
		_reportLines.clear();
		
		receiptSetup();
		
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.reportlogo));
		lineBreak();
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.centeralign));	
		companyShortHeaderInfoSection();
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.leftalign));
		receiptTimeAndDateSection(formatteddate, formattedtime);
		addLine(concatenateStringLeftAndRightAligned("Reference Number:", invoice.getReferenceNumber()));
		// Dashes are a text line spanning the full width, and the call leaves centre alignment
		// active. The leftAlign calls below restore left alignment before the next section.
		addRawSeparatorCenterAlign();
		if(invoice.getAccount().getFirstName().trim().length() > 0){
			leftAlign();
			// Name and phone share one line when they fit. For example, "Customer: " (10) plus a
			// 7-character name plus a space gives 18, and an 8-character phone makes 26, which is
			// within 40. If only the name part fits, the phone goes on its own line. Otherwise
			// both are joined and wrapped.
			StringBuilder custInfo = new StringBuilder("Customer: ");
			custInfo.append(invoice.getAccount().getFullName()).append(" ");
			String phoneInfo = PhoneNumberUtils.formatNumber(invoice.getAccount().getPhoneNumber());
			if (custInfo.length() + phoneInfo.length() <= printWidthInChars) {
				addLine(concatenateStringLeftAndRightAligned(custInfo.toString(), phoneInfo));
			} else if (custInfo.length() <= printWidthInChars) {
				addLine(custInfo.toString());
				addLine(phoneInfo);
			} else {
				custInfo.append(" ").append(phoneInfo);
				addWrappedLines(custInfo.toString());
			}
			addRawSeparatorCenterAlign();
			leftAlign();
		}
		if (invoice.getComment().trim().length() > 0 && companyPrefs.getInvoiceCommentPref()) {
			this.leftAlign();
			lineBreak();
			if (invoice.getComment().trim().length() <= printWidthInChars) {
				addLine(invoice.getComment().trim());
			} else {
				addWrappedLines(invoice.getComment());
			}
			addRawSeparatorCenterAlign();
		}
		
		for (InvoiceItem invoiceItem : invoice.getInvoiceItems()) {
			// Passing false for both flags prints part number and amounts only, whatever the
			// description preferences say.
			receiptInvoiceSection(invoiceItem, false, false);
			if (invoiceItem.getComment().trim().length() > 0 && companyPrefs.getInvoiceLineCommentPref()){
				if (invoiceItem.getComment().trim().length() <= printWidthInChars) {
					addLine(invoiceItem.getComment().trim());
				} else {
					addWrappedLines(invoiceItem.getComment());
				}
			} 
		}
		addRawSeparatorCenterAlign();
		receiptTotalsSection(invoice, isReprint);
		attachShortReceiptFooter(isReprint);
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.endreport));
	}
	
	/**
	 * Builds a card payment slip for either the merchant or the customer copy. It prints the
	 * company header, the copy caption, the transaction type, the invoice number, then date, time,
	 * till, card fields, amount, processor message and result, and finally a signature area or a
	 * declined notice.
	 */
	@SuppressLint("SimpleDateFormat")
	public void generateCreditSlip(Context ctx, Payment cc_Payment, boolean merchantCopy) {
		companyPrefs = new AppPreferences(ctx);
		
		String formatteddate, formattedtime;
		// An auth date of 0 means none is recorded, so the slip prints the current date and time
		// instead.
		if (cc_Payment.getAuthDate() == 0) {
			formatteddate = new SimpleDateFormat(companyPrefs.getDateFormat()).format(Calendar.getInstance().getTimeInMillis());
			formattedtime = new SimpleDateFormat(companyPrefs.getTimeFormat()).format(Calendar.getInstance().getTimeInMillis());
		} else {
			formatteddate = new SimpleDateFormat(companyPrefs.getDateFormat()).format(cc_Payment.getAuthDate());
			formattedtime = new SimpleDateFormat(companyPrefs.getTimeFormat()).format(cc_Payment.getAuthDate());
		}
		
		//If this isn't a licensed version, we'll want to contain some sample data for the header info.
		if (!companyPrefs.isLicensed()) {
			// These calls write the sample values into stored preferences, so they replace any
			// saved company header details. companyHeaderInfoSection then reads them back.
			companyPrefs.saveCompanyName("Sample Company");
			companyPrefs.saveCompanyAddr("100 Sample Street");
			companyPrefs.saveCompanyCity("Sampletown");
			companyPrefs.saveCompanyState("Sample Province");
			companyPrefs.saveCompanyZip("A1A 1A1");
			companyPrefs.saveCompanyPhone("(555) 010-0100");
			companyPrefs.saveCompanyFax("(555) 010-0199");
			companyPrefs.saveDeviceTerminal("2");
		}
		
		receiptSetup();
		companyHeaderInfoSection();
		if (merchantCopy) addLine("MERCHANT COPY");
		else addLine("CUSTOMER COPY");
		
		// Label mapping: voided with a positive amount prints VOID REFUND, voided otherwise prints
		// VOID SALE. Not voided with a positive amount prints SALE, otherwise REFUND. An amount of
		// exactly 0 is not greater than 0, so it takes the REFUND or VOID SALE label.
		if(cc_Payment.getVoidedEnum() == PaymentVoidStatus.Voided){
			if (cc_Payment.getAmount().isGreaterThan(0.0)){
				addLine("VOID REFUND");
			} else {
				addLine("VOID SALE");
			}
		} else {
			if (cc_Payment.getAmount().isGreaterThan(0.0)){
				addLine("SALE");
			} else {
				addLine("REFUND");
			}
		}
			
		addLine(cc_Payment.getInvoiceNumber());
		// The separator is emitted without changing alignment, so it follows the centre alignment
		// set by receiptSetup. leftAlign is then applied for the labelled fields.
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.separator));
		leftAlign();
		addLine(concatenateStringLeftAndRightAligned("DATE", formatteddate));
		addLine(concatenateStringLeftAndRightAligned("TIME", formattedtime));
		addLine(concatenateStringLeftAndRightAligned("TILL", companyPrefs.getDeviceTerminal()));

		// An empty card number, expiry, authorization or reference prints as N/A instead of a
		// label with nothing after it.
		if ("".equals(cc_Payment.getCardNumber())) {
			addLine(concatenateStringLeftAndRightAligned("CARD NUMBER", "N/A"));
		} else {
			addLine(concatenateStringLeftAndRightAligned("CARD NUMBER", cc_Payment.getCardNumber()));
		}

		if ("".equals(cc_Payment.getExpiryDate())) {
			addLine(concatenateStringLeftAndRightAligned("EXPIRES", "N/A"));	
		} else {
			addLine(concatenateStringLeftAndRightAligned("EXPIRES", cc_Payment.getExpiryDate()));
		}

		addLine(concatenateStringLeftAndRightAligned("CARD ISSUER", PaymentType.getName(cc_Payment.getPaymentType())));
		addLine(concatenateStringLeftAndRightAligned("AMOUNT", (cc_Payment.getAmount()).toStringDollarSign()));
		lineBreak();
		addLine(cc_Payment.getMessage());
		addLine(concatenateStringLeftAndRightAligned("RESULT", cc_Payment.getPaymentProcessingResult().toString()));
		
		if ("".equals(cc_Payment.getAuthNumber())) {
			addLine(concatenateStringLeftAndRightAligned("AUTHORIZATION", "N/A"));
		} else {
			addLine(concatenateStringLeftAndRightAligned("AUTHORIZATION", cc_Payment.getAuthNumber()));
		}

		if ("".equals(cc_Payment.getReference1())) {
			addLine(concatenateStringLeftAndRightAligned("REFERENCE", "N/A"));
		} else {
			addLine(concatenateStringLeftAndRightAligned("REFERENCE", cc_Payment.getReference1()));
		}
		// Only approved, non-voided merchant copies get a signature area. A declined result gets
		// the boxed warning on either copy. Any other result gets neither.
		switch (cc_Payment.getPaymentProcessingResult()) {
			case Approved:
				if (merchantCopy){
					if(cc_Payment.getVoidedEnum() != PaymentVoidStatus.Voided)
						addSignatureLine(); 
				}
				break;
			case Declined:
				addDeclinedWarning();
				break;
			default:
				break;
		}
		// Three trailing blank lines feed the paper past the last printed line.
		lineBreak(3);
	}


	/**
	 * Sets centre alignment for the boxed notice and does not restore it. Only blank lines follow
	 * it in generateCreditSlip.
	 */
	private void addDeclinedWarning() {
		lineBreak();
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.centeralign));
		addLine("*******************");
		addLine("*    DECLINED!    *");
		addLine("*******************");
		lineBreak();
	}
	
	/**
	 * Four blank lines leave room to sign above the separator line. addSeparatorCenterAlign leaves
	 * the caption and agreement text centred.
	 */
	private void addSignatureLine() {
		lineBreak(4);
		addSeparatorCenterAlign();
		addLine("Signature of Card Holder");
		lineBreak();
		addWrappedLines("I agree to pay the above amount according to the card issuer agreement.");
		lineBreak();
	}

	/**
	 * Zreport chooses between a Z report and an X report. Both print the same figures; the X
	 * variant adds a banner and labels the number as the next one. All sales figures come from a
	 * ZReport built from allInvoices and filtered to Completed invoices. Advancing the Z number
	 * and recording the print date are left to assignNextZReportNumber and saveCurrentZReportDate.
	 */
	@SuppressLint("SimpleDateFormat")
	public void generateDailyReport(Context context, Invoices allInvoices, Employees allEmployees, boolean Zreport) {
		reportData = new ZReport(context, allInvoices);
		companyPrefs = new AppPreferences(context);
		
		Date date = new Date();
		String formatteddate = new SimpleDateFormat(companyPrefs.getDateFormat()).format(date);
		String formattedtime = new SimpleDateFormat(companyPrefs.getTimeFormat()).format(date);
		
		_reportLines.clear();
		
		receiptSetup();
		companyShortHeaderInfoSection();
		if (!Zreport) {
			addLine("**** X REPORT ****");
			lineBreak();
		}
		leftAlign();
		receiptTimeAndDateSection(formatteddate, formattedtime);
		addSeparatorCenterAlign();
		lineBreak();
		// getZReportNumber only reads the stored counter, so the same number appears until
		// assignNextZReportNumber is called.
		if (Zreport) 
			addLine(concatenateStringLeftAndRightAligned("Z Report Number: ", getZReportNumber(companyPrefs)));
		else
			addLine(concatenateStringLeftAndRightAligned("Next Z Report Number: ", getZReportNumber(companyPrefs)));
		
		// A stored date of 0 means no Z report date has been saved yet, so N/A is shown.
		if (companyPrefs.getLastZReportDate() != 0)
			addLine(concatenateStringLeftAndRightAligned("Last Z Report Print: ", companyPrefs.getLastZReportDateAsString()));
		else
			addLine(concatenateStringLeftAndRightAligned("Last Z Report Print: ", "N/A"));
		
		addSeparatorCenterAlign();
		leftAlign();
		lineBreak();
		// Each sold-inventory entry arrives as an already formatted string and is printed as-is,
		// one per line.
		if(reportData.getInventorySold().size() == 0) {
			addLine("No sales to report");
		} else {
			for (String currItem : reportData.getInventorySold()){
				addLine(currItem);
			}
		}
		addSeparatorCenterAlign();
		leftAlign();
		lineBreak();
		addLine(concatenateStringLeftAndRightAligned("Sale Count",reportData.getInvoiceCountByTypeAsString(InvoiceStatus.Completed)));
		addLine(concatenateStringLeftAndRightAligned("Refund Count",reportData.getRefundCountByTypeAsString(InvoiceStatus.Completed)));	
		addLine(concatenateStringLeftAndRightAligned("Net Sales Count",reportData.getInvoiceLessRefundCountByTypeAsString(InvoiceStatus.Completed)));
		lineBreak();
		addLine(concatenateStringLeftAndRightAligned("Net Sales",reportData.getInvoiceSubtotalByType(InvoiceStatus.Completed).toStringDollarSign()));
		addLine(concatenateStringLeftAndRightAligned("Tax Collected",reportData.getInvoiceTaxTotalByType(InvoiceStatus.Completed).toStringDollarSign()));
		addLine(concatenateStringLeftAndRightAligned("Gross Sales",reportData.getInvoiceTotalByType(InvoiceStatus.Completed).toStringDollarSign()));
		lineBreak();
		addLine(concatenateStringLeftAndRightAligned("Net Refunds",reportData.getRefundSubtotalByType(InvoiceStatus.Completed).toStringDollarSign()));
		addLine(concatenateStringLeftAndRightAligned("Tax Refunded",reportData.getRefundTaxTotalByType(InvoiceStatus.Completed).toStringDollarSign()));
		addLine(concatenateStringLeftAndRightAligned("Gross Refunds",reportData.getRefundTotalByType(InvoiceStatus.Completed).toStringDollarSign()));
		lineBreak();
		addLine(concatenateStringLeftAndRightAligned("Net Sales less Refunds",reportData.getInvoiceLessRefundSubTotalByType(InvoiceStatus.Completed).toStringDollarSign()));
		addLine(concatenateStringLeftAndRightAligned("Net Tax Collected",reportData.getInvoiceLessRefundTaxTotalByType(InvoiceStatus.Completed).toStringDollarSign()));
		addLine(concatenateStringLeftAndRightAligned("Gross Sales less Refunds",reportData.getInvoiceLessRefundTotalByType(InvoiceStatus.Completed).toStringDollarSign()));
		addSeparatorCenterAlign();
		leftAlign();
		lineBreak();
		addLine(concatenateStringLeftAndRightAligned("Cash Tendered",reportData.getCashTenderAmount().toStringDollarSign()));
		addLine(concatenateStringLeftAndRightAligned("Credit Card Tendered",reportData.getCreditCardTenderAmount().toStringDollarSign()));
		// The per-card breakdown appears only when card tenders total more than zero.
		if (reportData.getCreditCardTenderAmount().isGreaterThan(0.0))
		{
			lineBreak();
			addCreditCardTotalByCardType();
		}
		addSeparatorCenterAlign();
		leftAlign();
		lineBreak();
		addLine(concatenateStringLeftAndRightAligned("Cash On Hand",reportData.getCashOnHand().toStringDollarSign()));
		
		addLine(concatenateStringLeftAndRightAligned("Cash Drops",reportData.getPaidOutTotal().toStringDollarSign()));
		lineBreak();
		// Paid-out lines are formatted by ZReport using allEmployees and printed one per line
		// below the cash-drop total.
		for (String currPaidOut : reportData.getPaidOutsAsStrings(allEmployees )){
			addLine(currPaidOut);			
		}
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.endreport));
	}

	/**
	 * Lists the five named card types, each only when its tender total is above zero. Cash and any
	 * other payment type are not shown here.
	 */
	private void addCreditCardTotalByCardType() {
		if (reportData.getTenderAmountByType(PaymentType.Visa).isGreaterThan(0.0)) {
			addLine(concatenateStringLeftAndRightAligned("  Visa",reportData.getTenderAmountByType(PaymentType.Visa).toStringDollarSign()));
		}
		if (reportData.getTenderAmountByType(PaymentType.MasterCard).isGreaterThan(0.0)) {
			addLine(concatenateStringLeftAndRightAligned("  MasterCard",reportData.getTenderAmountByType(PaymentType.MasterCard).toStringDollarSign()));
		}
		if (reportData.getTenderAmountByType(PaymentType.AmericanExpress).isGreaterThan(0.0)) {
			addLine(concatenateStringLeftAndRightAligned("  Amex",reportData.getTenderAmountByType(PaymentType.AmericanExpress).toStringDollarSign()));
		}
		if (reportData.getTenderAmountByType(PaymentType.Diners).isGreaterThan(0.0)) {
			addLine(concatenateStringLeftAndRightAligned("  Diners",reportData.getTenderAmountByType(PaymentType.Diners).toStringDollarSign()));
		}
		if (reportData.getTenderAmountByType(PaymentType.Discover).isGreaterThan(0.0)) {
			addLine(concatenateStringLeftAndRightAligned("  Discover",reportData.getTenderAmountByType(PaymentType.Discover).toStringDollarSign()));
		}
	}

	/**
	 * Prints a header and an explanation, then for each discarded invoice a complete long receipt.
	 * Each receipt's lines, including its own paper size, logo and end-of-report commands, are
	 * copied verbatim and separated by a separator. Left alignment is re-issued after every copy
	 * because the copied receipt may end in another alignment.
	 */
	public void generatePendingDiscardReport(Context context, Invoices discardedInvoices) {
		companyPrefs = new AppPreferences(context);
		_reportLines.clear();
		
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.papersize));
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.centeralign));	
		companyShortHeaderInfoSection();
		addLine("INVOICE UPLOAD EXCEPTION REPORT");
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.leftalign));
		lineBreak(2);
		addWrappedLines("The following invoices encountered an error during the process of upload and were presented to the user prior to the start of the next sync activity.  " +
				"The user opted not to send these ones again; they may have already been recorded to the database and  are only presented here in case manual recovery is required");
		lineBreak(2);
		
		// A second preferences object built from the same context supplies the date and time
		// patterns for the timestamp line.
		AppPreferences appPrefs = new AppPreferences(context);
		long syncDate = Calendar.getInstance().getTimeInMillis();
		Date rawDate = new Date(syncDate);
		SimpleDateFormat sdfCountDate = new SimpleDateFormat(appPrefs.getDateFormat(), Locale.getDefault());
		SimpleDateFormat sdfCountTime = new SimpleDateFormat(appPrefs.getTimeFormat(), Locale.getDefault());
		addLine(new StringBuilder(sdfCountDate.format(rawDate)).append("  ").append(sdfCountTime.format(rawDate)).toString());
		lineBreak();
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.leftalign));
		for (Invoice currItem : discardedInvoices.getInvoices()) {
			// A fresh Report per invoice is required, because generateLongReceipt clears its own
			// buffer; running it on this object would erase the report built so far.
			Report currReceipt = new Report();
			currReceipt.generateLongReceipt(context, currItem, false);
			for (ReportLine currLine : currReceipt.getReportLines()) {
				_reportLines.add(currLine);
			}
			lineBreak();
			addSeparatorCenterAlign();
			lineBreak();
			this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.leftalign));
		}
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.endreport));
	}
	
	/**
	 * Empties the buffer and returns it. Whatever the caller adds goes directly into this Report's
	 * lines.
	 */
	public ArrayList<ReportLine> generateInOutList() {
		_reportLines.clear();
		return _reportLines;
	}
	
	/**
	 * Prints a header, timestamp and clerk name, then two lines for each item flagged
	 * isPrevcountMismatch: the part number, then an indented line with the previous and new
	 * counts. Items without a mismatch are skipped.
	 */
	public void generateCountDiscrepancyReport(Context ctx, InventoryCountAdapter.InventoryCountAdapterItems inventoryCountAdapterItems, Employee clerk) {
		companyPrefs = new AppPreferences(ctx);
		_reportLines.clear();
		
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.papersize));
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.centeralign));	
		companyShortHeaderInfoSection();
		addLine("INVENTORY COUNT DISCREPANCY REPORT");
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.leftalign));
		lineBreak(2);
		AppPreferences appPrefs = new AppPreferences(ctx);
		long countDate = Calendar.getInstance().getTimeInMillis();
		Date rawDate = new Date(countDate);
		SimpleDateFormat sdfCountDate = new SimpleDateFormat(appPrefs.getDateFormat(), Locale.getDefault());
		SimpleDateFormat sdfCountTime = new SimpleDateFormat(appPrefs.getTimeFormat(), Locale.getDefault());
		addLine(new StringBuilder(sdfCountDate.format(rawDate)).append("  ").append(sdfCountTime.format(rawDate)).toString());
		addLine("User", clerk.getUserName());
		lineBreak();
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.leftalign));
		for (InventoryCountAdapter.InventoryCountAdapterItem currItem : inventoryCountAdapterItems) {
			if (currItem.isPrevcountMismatch()) {
				StringBuilder oldNewCounts = new StringBuilder("    Previous: ");
				oldNewCounts.append(currItem.getPrevCount().toString()).append("    New: ").append(currItem.getInvCountItem().getInventoryCountAmount().toString());
				addLine(currItem.getInvItemPartNum());
				addLine(oldNewCounts.toString());
			}
		}
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.endreport));
	}

	/**
	 * Returns the internal list itself, so later generate calls on this Report also change what
	 * the caller holds.
	 */
	public ArrayList<ReportLine> getReportLines() {
		return _reportLines;
	}

	/**
	 * The Z report number is the location prefix, then the device prefix, then the padded next
	 * tape number. Reading it does not advance the counter.
	 */
	public String getZReportNumber(AppPreferences ap) {
		StringBuilder zReportNum = new StringBuilder(ap.getLocationPrefix());
		zReportNum.append(ap.getDevicePrefix()).append(ap.getNextZTapeNumberPadded());
		return zReportNum.toString();
	}
	
	/**
	 * Delegates to the preference store to move on the Z tape number. getZReportNumber reads
	 * whatever value that leaves.
	 */
	public void assignNextZReportNumber(AppPreferences ap) {
		ap.saveNextZTapeNumber();
	}

	/**
	 * Stores the current time in milliseconds. generateDailyReport prints it as the last Z report
	 * date and treats 0 as no date.
	 */
	public void saveCurrentZReportDate(AppPreferences ap) {
		long now = System.currentTimeMillis();
		ap.saveLastZReportDate(now);
	}


	private void lineBreak() {
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.linebreak));
	}
	
	/**
	 * A count of zero or less adds nothing.
	 */
	private void lineBreak(int numberoflines) {
		for (int counter = 0; counter < numberoflines; counter++) {
			this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.linebreak));
		}
	}

	/**
	 * Each text entry is followed by its own linebreak command, so one extra lineBreak() after a
	 * line produces exactly one blank line.
	 */
	private void addLine(String reportLineText) {
		this._reportLines.add(ReportLine.addLine(reportLineText));
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.linebreak));
	}
	
	private void addLine(String reportLinecaption, String reportLineText) {
		this._reportLines.add(ReportLine.addLine(reportLinecaption, reportLineText));
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.linebreak));
	}
	
	/**
	 * Leaves centre alignment active after the separator, which is why callers follow it with
	 * leftAlign.
	 */
	private void addSeparatorCenterAlign() {
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.centeralign));
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.separator));
	}
	
	private void addRawSeparatorCenterAlign() {
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.centeralign));
		addLine("----------------------------------------");
	}
	
	/**
	 * Left alignment is paired with a horizontal tab command every time this helper is used.
	 */
	private void leftAlign() {
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.leftalign));
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.horizontaltab));
	}
	
	/**
	 * The paper size command comes first in every layout that uses this helper, followed by centre
	 * alignment for the header.
	 */
	private void receiptSetup() {
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.papersize));
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.centeralign));	
	}

	/**
	 * Full header: city and state on one line, postal code on its own line, phone and fax as
	 * captioned lines. Fields that are empty are skipped. needxtraline adds one blank line if any
	 * of name through phone printed. Fax adds its own blank line, so a header with name and fax
	 * ends with two blank lines, and a header with fax only ends with one.
	 */
	private void companyHeaderInfoSection() {
		boolean needxtraline = false;
		if (!companyPrefs.getCompanyName().equals("")) {
			addLine(companyPrefs.getCompanyName());
			needxtraline = true;
		}
		if (!companyPrefs.getCompanyAddr().equals("")) {
			addLine(companyPrefs.getCompanyAddr());
			needxtraline = true;
		}
		if (!companyPrefs.getCompanyCity().equals("")) {
			addLine(new StringBuilder(companyPrefs.getCompanyCity()).append(", ").append(companyPrefs.getCompanyState()).toString());
			needxtraline = true;
		}
		if (!companyPrefs.getCompanyZip().equals("")) {
			addLine(companyPrefs.getCompanyZip());
			needxtraline = true;
		}
		if (!companyPrefs.getCompanyPhone().equals("")) {
			addLine("Phone", companyPrefs.getCompanyPhone());
			needxtraline = true;
		}
		if (!companyPrefs.getCompanyFax().equals("")) {
			addLine("Fax", companyPrefs.getCompanyFax());
			lineBreak();
		} 
		if (needxtraline) {
			lineBreak();
		}
	}

	/**
	 * Short header: city, state and postal code share one line, printed only when city is
	 * non-empty. Fax is appended to the phone line, so it is printed only when a phone is set.
	 */
	private void companyShortHeaderInfoSection() {
		boolean needxtraline = false;
		if (!companyPrefs.getCompanyName().equals("")) {
			addLine(companyPrefs.getCompanyName());
			needxtraline = true;
		}
		if (!companyPrefs.getCompanyAddr().equals("")) {
			addLine(companyPrefs.getCompanyAddr());
			needxtraline = true;
		}
		if (!companyPrefs.getCompanyCity().equals("")) {
			addLine(new StringBuilder(companyPrefs.getCompanyCity()).append(", ").append(companyPrefs.getCompanyState()).append(", ").append(companyPrefs.getCompanyZip()).toString());
			needxtraline = true;
		}
		if (!companyPrefs.getCompanyPhone().equals("")) {
			addLine("Phone", new StringBuilder(companyPrefs.getCompanyPhone()).append("  ").append(companyPrefs.getCompanyFax()).toString());
			needxtraline = true;
		} 
		if (needxtraline) {
			lineBreak();
		}
	}
	

	/**
	 * "Date: " plus the date goes on the left and "Time: " plus the time on the right of one
	 * 40-character line. The left part must not exceed 40 characters.
	 */
	private void receiptTimeAndDateSection(String date, String time) {
		StringBuilder timeInfo = new StringBuilder("Time: ").append(time);
		addLine(concatenateStringLeftAndRightAligned("Date: " + date, timeInfo.toString()));
	}

	
	/**
	 * With descriptions, prints "part - description" (as is, wrapped, or cut to 40 characters),
	 * then always a quantity line. Without descriptions, a quantity of 1.0 gives one line of part
	 * number and extended total. Any other quantity gives the part number, then an indented
	 * quantity line such as "  <qty> @ <price>" with the extended total on the right.
	 */
	private void receiptInvoiceSection(InvoiceItem invoiceItem, boolean wantDesc, boolean wrapDesc) {
		this.leftAlign();
		boolean needQtyLine = wantDesc;
		if(wantDesc){
			StringBuilder partAndDesc = new StringBuilder(invoiceItem.getPartNumber());
			partAndDesc.append(" - ").append(invoiceItem.getDescription());
			if(partAndDesc.length() <= Report.printWidthInChars){
				addLine(partAndDesc.toString());
			} else {
				if (wrapDesc) {
					addWrappedLines(partAndDesc.toString());
				} else {
					// The result printed is the first 40 characters of the text, so anything past
					// that width does not appear.
					partAndDesc.append(" - ").append(invoiceItem.getDescription()).append(Report.printMask);
					addLine(partAndDesc.substring(0, 40).toString());
				}
			}
		} else {
			// Only a quantity equal to 1.0 takes the one-line form; 2.0 or 0.5 take the two-line
			// form.
			if (invoiceItem.getQuantity().equals(1.0)) {
				// Add single line
				addLine(concatenateStringLeftAndRightAligned(invoiceItem.getPartNumber(), invoiceItem.getExtendedTotal().toStringDollarSign()));
			} else {
				// Add 2 lines
				addLine(invoiceItem.getPartNumber());
				needQtyLine = true;
			}
		}
		if (needQtyLine) {
			StringBuilder partQuantityAndPrices;
			if(wantDesc) {
				partQuantityAndPrices = new StringBuilder();
			} else {
				// Two spaces indent the quantity line under the part number in the compact form.
				partQuantityAndPrices = new StringBuilder("  ");
			}
			partQuantityAndPrices.append(invoiceItem.getQuantity().toString()).append(" @ ").append(invoiceItem.getSellingPrice().toStringDollarSign());
			addLine(concatenateStringLeftAndRightAligned(partQuantityAndPrices.toString(), invoiceItem.getExtendedTotal().toStringDollarSign()));
		}
	}

	
	/**
	 * Totals are right-aligned. Tax rates are those active at the invoice date for reprints and at
	 * the current time otherwise, so a reprint shows the rates that applied at sale. Tax amounts
	 * are read from getTaxTotals using the tax's system id minus one, so ids are expected to be
	 * 1-based and within the array's length.
	 */
	private void receiptTotalsSection(Invoice invoice, boolean isReprint) {
		long date;
		this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.rightalign));
		addLine(buildTotalLine("Sub Total:", invoice.getSubTotal().toStringDollarSign()));
		
		if(isReprint) {
			date = invoice.getInvoiceDate();
		} else {
			date = Calendar.getInstance().getTimeInMillis();
		}
		for (Tax taxNum : invoice.getTaxes().getActiveTaxRates(date)) {
			StringBuilder taxNameAndRate = new StringBuilder(taxNum.getName());
			taxNameAndRate.append(" (").append(taxNum.getRate().toString()).append("%):");
			addLine(buildTotalLine(taxNameAndRate.toString(), invoice.getTaxTotals()[taxNum.getSystem5TaxId() - 1].toStringDollarSign()));
		}
		//Only display the tax total if there are 2 or more taxes
		if (invoice.getTaxes().size() > 1) {
			addLine(buildTotalLine("Tax Total:", invoice.getTaxTotal().toStringDollarSign()));
		}
		addLine(buildTotalLine("Total:", invoice.grandTotal().toStringDollarSign()));
		lineBreak();
		
		// Seeds a zero total for every PaymentType so get() finds an entry for any payment's type.
		// Payments are then summed by type, and each type prints only when its sum is non-zero.
		EnumMap<PaymentType, WMoney> _paymentTypeInfoMap = new EnumMap<PaymentType, WMoney>(PaymentType.class);
		for (PaymentType pmtType : PaymentType.values()) {
			_paymentTypeInfoMap.put(pmtType, new WMoney());
		}
		
		for (Payment currPayment : invoice.getPayments()) {
			_paymentTypeInfoMap.get(currPayment.getPaymentType()).add(currPayment.getAmount());
		}		
		
		if (_paymentTypeInfoMap.get(PaymentType.Cash).isNotEqualTo(0.0)) {
			addLine(buildTotalLine("Cash:", _paymentTypeInfoMap.get(PaymentType.Cash).toStringDollarSign()));
		}

		if (_paymentTypeInfoMap.get(PaymentType.Change).isNotEqualTo(0.0)) {
			// The change total's sign is flipped before printing.
			_paymentTypeInfoMap.get(PaymentType.Change).negate();
			addLine(buildTotalLine("Change:", _paymentTypeInfoMap.get(PaymentType.Change).toStringDollarSign()));
		}
		
		if (_paymentTypeInfoMap.get(PaymentType.Visa).isNotEqualTo(0.0)) {
			addLine(buildTotalLine("Visa:", _paymentTypeInfoMap.get(PaymentType.Visa).toStringDollarSign()));
		}

		if (_paymentTypeInfoMap.get(PaymentType.MasterCard).isNotEqualTo(0.0)) {
			addLine(buildTotalLine("MasterCard:", _paymentTypeInfoMap.get(PaymentType.MasterCard).toStringDollarSign()));
		}

		if (_paymentTypeInfoMap.get(PaymentType.AmericanExpress).isNotEqualTo(0.0)) {
			addLine(buildTotalLine("Amex:", _paymentTypeInfoMap.get(PaymentType.AmericanExpress).toStringDollarSign()));
		}
		if (_paymentTypeInfoMap.get(PaymentType.Diners).isNotEqualTo(0.0)) {
			addLine(buildTotalLine("Diners:", _paymentTypeInfoMap.get(PaymentType.Diners).toStringDollarSign()));
		}		
		if (_paymentTypeInfoMap.get(PaymentType.Discover).isNotEqualTo(0.0)) {
			addLine(buildTotalLine("Discover:", _paymentTypeInfoMap.get(PaymentType.Discover).toStringDollarSign()));
		}
	}
	
	/**
	 * The label is followed by the amount right-aligned in a 12-character field. For example,
	 * "Total:" plus "$12.50" gives "Total:" then six spaces then "$12.50", 18 characters in all.
	 * An amount longer than 12 characters keeps only its last 12.
	 */
	private String buildTotalLine(String label, String amount) {
		StringBuilder totalString = new StringBuilder(label);
		StringBuilder amountPadded = new StringBuilder(printMask);
		amountPadded.append(amount);
		return totalString.append(amountPadded.substring(amountPadded.length()-12, amountPadded.length()).toString()).toString(); 
	}

	/**
	 * Prints the footer block only when at least one of the four lines is non-empty, and skips
	 * empty lines inside it. Lines are centred because the opening separator leaves centre
	 * alignment on. The reprint marker is centred after a blank line.
	 */
	private void attachReceiptFooter(boolean reprint) {
		if (!companyPrefs.getReceiptFooterLine1().equals("") || !companyPrefs.getReceiptFooterLine2().equals("")
				|| !companyPrefs.getReceiptFooterLine3().equals("") || !companyPrefs.getReceiptFooterLine4().equals("")) {
			this.addSeparatorCenterAlign();
			this.lineBreak();
			if(!companyPrefs.getReceiptFooterLine1().equals("")){
				this.addLine(companyPrefs.getReceiptFooterLine1());
			}
			if(!companyPrefs.getReceiptFooterLine2().equals("")){
				this.addLine(companyPrefs.getReceiptFooterLine2());
			}
			if(!companyPrefs.getReceiptFooterLine3().equals("")){
				this.addLine(companyPrefs.getReceiptFooterLine3());
			}
			if(!companyPrefs.getReceiptFooterLine4().equals("")){
				this.addLine(companyPrefs.getReceiptFooterLine4());
			}
			this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.separator));
			this.lineBreak();			
		}

		if(reprint) {			
			this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.centeralign));
			lineBreak();
			addLine("** REPRINT **");
		}
	}
	/**
	 * Same footer logic as the long form, but framed by dash text lines with no blank lines around
	 * them.
	 */
	private void attachShortReceiptFooter(boolean reprint) {
		if (!companyPrefs.getReceiptFooterLine1().equals("") || !companyPrefs.getReceiptFooterLine2().equals("")
				|| !companyPrefs.getReceiptFooterLine3().equals("") || !companyPrefs.getReceiptFooterLine4().equals("")) {
			this.addRawSeparatorCenterAlign();
			if(!companyPrefs.getReceiptFooterLine1().equals("")){
				this.addLine(companyPrefs.getReceiptFooterLine1());
			}
			if(!companyPrefs.getReceiptFooterLine2().equals("")){
				this.addLine(companyPrefs.getReceiptFooterLine2());
			}
			if(!companyPrefs.getReceiptFooterLine3().equals("")){
				this.addLine(companyPrefs.getReceiptFooterLine3());
			}
			if(!companyPrefs.getReceiptFooterLine4().equals("")){
				this.addLine(companyPrefs.getReceiptFooterLine4());
			}
			this.addRawSeparatorCenterAlign();
		}

		if(reprint) {			
			this._reportLines.add(ReportLine.chooseFormat(ReportLineFormat.centeralign));
			addLine("** REPRINT **");
		}
	}
	/**
	 * Pads with 40 spaces and keeps the last 40 characters. For example, "abc" becomes 37 spaces
	 * plus "abc". Text longer than 40 keeps only its last 40 characters.
	 */
	public static String alignStringRight(String text) {
		StringBuilder rightString = new StringBuilder(printMask);
		rightString.append(text);
		return rightString.substring(rightString.length() - printWidthInChars, rightString.length());
	}
	
	/**
	 * Takes the 40-character right-aligned text and drops as many leading characters as the left
	 * text has. For example, "DATE" (4) with "X1" becomes "DATE", 34 spaces, "X1". When both
	 * together exceed 40, the right text loses its leading characters. A left text longer than 40
	 * throws StringIndexOutOfBoundsException.
	 */
	public static String concatenateStringLeftAndRightAligned(String textLeft, String textRight) {
		StringBuilder tempLine = new StringBuilder(textLeft);
		tempLine.append(Report.alignStringRight(textRight).substring(tempLine.length(), printWidthInChars));
		return tempLine.toString();
	}
	
	/**
	 * Splits on single spaces and fills lines greedily up to 40 characters, emitting each full
	 * line with addLine. A word longer than 40 is cut into a 39-character piece plus a hyphen, and
	 * the rest is retried. For example, a 45-character word gives one 40-character line, then a
	 * 6-character remainder. An empty input yields one token of length 0 and prints one line
	 * holding a single space.
	 */
	private void addWrappedLines(String wrappable){
		String[] lineWords = wrappable.split(" ");
		StringBuilder currLine = new StringBuilder();
		int i = 0;
		while (i < lineWords.length) {
			if (lineWords[i].length() > Report.printWidthInChars) {
				//Bump out words that are too big to add on a line by themselves with a hyphenation denoting it's a fragment
				StringBuilder tempWord = new StringBuilder(lineWords[i].substring(0,Report.printWidthInChars - 1)).append("-");
				// The pending partial line is flushed before the hyphenated piece so the words
				// stay in their original order.
				if(currLine.length() > 0){
					addLine(currLine.toString());
					currLine = new StringBuilder();
				}
				addLine(tempWord.toString());
				// The remainder of the word is processed again on the next pass
				lineWords[i] = lineWords[i].substring(Report.printWidthInChars -1, lineWords[i].length());
			} else if ((currLine.length() + (lineWords[i].length() + 1)) <= Report.printWidthInChars) {
				// The word plus its trailing space fits, so the index moves on.
				currLine.append(lineWords[i]).append(" ");
				i++;
			} else if ((currLine.length() + (lineWords[i].length())) <= Report.printWidthInChars) {
				currLine.append(lineWords[i]);
				i++;
			} else {
				// Line is full; the current word is retried on a fresh line
				addLine(currLine.toString());
				currLine = new StringBuilder();
			}
		}
		// Flushes the last partial line, which may end with a trailing space.
		if(currLine.length() > 0){
			addLine(currLine.toString());
		}
	}

}
