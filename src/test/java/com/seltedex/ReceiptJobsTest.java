/*
 * Checks what a sale produces on the Star printer, in the preview window and in the mail chooser:
 * receipts after a sale, card slips after an approval, reprints from Transactions, and the X and Z
 * reports from Reports. Each test starts with open(), which sets downloaded data, company details,
 * printer preferences and two grid keys, then restarts the sale screen so the grid loads those
 * keys. sale, payCash25 and complete move one invoice through checkout, cash payment and the
 * receipt options list. printed() reads and clears the printer buffer, so each check sees only new
 * output, and @After resets StarIOPort's static fault flags.
 */
package com.seltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;

import com.magtek.mobile.android.scra.MagTekSCRA;
import com.seltedex.business.Invoice;
import com.seltedex.enums.InvoiceStatus;
import com.seltedex.enums.TaskStateFlag;
import com.starmicronics.stario.StarIOPort;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.payment.CreditWebServiceServer;

/** Receipts, card slips and the X and Z reports: printed on the Star printer stand-in, previewed or e-mailed. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptJobsTest {

	/**
	 * Row positions in the receipt options list: 0 prints, 2 prints and e-mails, 3 skips; row 1 is
	 * not used here.
	 */
	private static final int PRINT = 0, PRINT_AND_EMAIL = 2, SKIP = 3;

	private ActivityController<MainActivity> main;
	private AppPreferences prefs;

	/**
	 * StarIOPort's flags are static and would carry into the next test in the same JVM; the retry
	 * test also calls this directly between attempts.
	 */
	@After
	public void printerBack() {
		StarIOPort.offline = false;
		StarIOPort.coverOpen = false;
		StarIOPort.receiptPaperEmpty = false;
	}

	@Test
	public void receiptAfterASaleIsPrintedAndEmailedToTheCustomer() throws Exception {
		open();
		sale(true);
		payCash25();
		complete(PRINT_AND_EMAIL);

		// Total $21.24 is the $20.00 subtotal plus $1.24 tax; paying $25.00 gives $25.00 − $21.24
		// = $3.76 change.
		String receipt = printed();
		for (String line : new String[] { "Lakeside Outfitters", "12 Harbor Road", "TSHIRT-M - Lakeside T-shirt M", "WATER - Bottled water",
				"Date: " + new SimpleDateFormat("MM/dd/yyyy").format(new Date()), "Sub Total:      $20.00", "State Sales Tax (6.875%):       $1.24", "Total:      $21.24", "Cash:      $25.00", "Change:       $3.76" }) {
			assertTrue(line, receipt.contains(line));
		}
		// The receipt e-mail goes to the address entered by sale(true), and once the receipt is
		// handled the application holds no active invoice.
		Intent mail = mail(main.get());
		assertEquals("jo@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Change:"));
		assertNull(app().getActiveInvoice());
	}

	@Test
	public void receiptIsPreviewedWithoutAPrinterOrSkipped() throws Exception {
		open();
		// PRINTER_PREVIEW sends the receipt to a preview dialog instead of the Star printer.
		prefs.saveDefaultPrinter("PRINTER_PREVIEW");
		sale(false);
		payCash25();
		complete(PRINT);

		String preview = Apps.texts(Apps.topWindow(main.get()));
		assertTrue(preview, preview.contains("TSHIRT-M - Lakeside T-shirt M") && preview.contains("Change:"));
		// The preview's Done button removes the PreviewPrinterDialog fragment.
		Apps.topWindow(main.get()).findViewById(R.id.bt_preview_done).performClick();
		Apps.settle(main);
		assertNull(main.get().getFragmentManager().findFragmentByTag("PreviewPrinterDialog"));

		sale(false);
		payCash25();
		// Skip prints nothing and starts no mail activity, yet it still closes the invoice.
		complete(SKIP);
		assertEquals("", printed());
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		assertNull(app().getActiveInvoice());
	}

	@Test
	public void cardSlipsPrintAfterAnApprovalAndReprintFromTransactions() throws Exception {
		open();
		CreditWebServiceServer gateway = new CreditWebServiceServer();
		gateway.start(0);
		prefs.setPaymentProcessingEnabledPref(true);
		prefs.savePaymentProcessingMerchantId("395347306=TOKEN");
		prefs.savePaymentProcessingIPAddress("http://127.0.0.1:" + gateway.getPort() + CreditWebServiceServer.PATH);
		prefs.savePaymentProcessingPassword("secret");
		// The processor code is written straight into the default shared preferences under
		// AppPreferences' key.
		PreferenceManager.getDefaultSharedPreferences(main.get()).edit()
				.putString(AppPreferences.KEY_PAYMENTPROCESSING_PROCESSOR, "M").commit();
		sale(false);
		Apps.click(main, R.id.bt_credit);
		assertTrue(MagTekSCRA.swipe("%B4111********1111^TEST/CARD^2512*********?", ";4111********1111=2512*******?",
				Apps.hex(";4111111111111111=25121010000000000?".getBytes()), "FFFF9876543210E00001"));
		// Both slips are already printed after the swipe settles, before the sale is completed.
		Apps.settle(main);

		String slips = printed();
		assertTrue(slips, slips.contains("MERCHANT COPY") && slips.contains("CUSTOMER COPY"));
		assertTrue(slips, slips.contains("XXXXXXXXXXXX1111") && slips.contains("$21.24") && slips.contains("RESULT                          Approved"));
		// Skipping the receipt leaves the reprint below as the only new printer output.
		complete(SKIP);

		View detail = transaction();
		detail.findViewById(R.id.bt_reprintcredit).performClick();
		String again = printed();
		assertTrue(again, again.contains("MERCHANT COPY") && again.contains("CUSTOMER COPY") && again.contains("XXXXXXXXXXXX1111"));
		gateway.stop();
	}

	@Test
	public void pastReceiptIsReprintedAndEmailedFromTransactions() throws Exception {
		open();
		sale(true);
		payCash25();
		complete(SKIP);

		View detail = transaction();
		// shown (given width) while "reprint from transactions" is off, as the code has it
		assertEquals(1f, ((TableRow.LayoutParams) detail.findViewById(R.id.bt_reprint).getLayoutParams()).weight, 0f);
		detail.findViewById(R.id.bt_reprint).performClick();
		Apps.settle(main);
		// The mail chooser for a reprint is started from the Transactions activity, so that
		// activity is kept for mail().
		Activity transactions = (Activity) detail.getContext();
		// chooseReceipt reads the latest dialog, which here is the one opened by the reprint
		// button.
		chooseReceipt(PRINT_AND_EMAIL);

		String receipt = printed();
		assertTrue(receipt, receipt.contains("** REPRINT **") && receipt.contains("TSHIRT-M - Lakeside T-shirt M"));
		Intent mail = mail(transactions);
		assertEquals("jo@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("REPRINT"));
	}

	@Test
	public void xReportShowsPrintsAndEmailsTheDaysTotals() throws Exception {
		open();
		// Reports are mailed to the admin address, which both report tests check.
		prefs.saveAdminEmail("admin@mail.example");
		sale(false);
		payCash25();
		complete(SKIP);

		ReportsActivity reports = reports();
		String shown = Apps.texts(reports.findViewById(R.id.ll_zreporttext));
		assertTrue(shown, shown.contains("**** X REPORT ****") && shown.contains("$1.24") && shown.contains("$21.24"));
		// Printing the X report gives the same totals as the screen, plus the Tax Collected line.
		reports.findViewById(R.id.print_xreport).performClick();
		String report = printed();
		assertTrue(report, report.contains("**** X REPORT ****") && report.contains("Tax Collected") && report.contains("$21.24"));
		reports.findViewById(R.id.email_xreport).performClick();
		Intent mail = mail(reports);
		assertEquals("admin@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Daily X Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void zReportClosesTheDay() throws Exception {
		open();
		prefs.saveAdminEmail("admin@mail.example");
		// With close batch enabled, the Z report leaves a sync required, and the resumed sale
		// screen then opens SynchActivity in the Closing task state.
		prefs.setSynchCloseBatchEnabled(true);
		// The next tape number is read before the Z report so the test can check that it advanced.
		String tape = prefs.getNextZTapeNumber();
		sale(false);
		payCash25();
		complete(SKIP);

		ReportsActivity reports = reports();
		reports.findViewById(R.id.print_zreport).performClick();
		// The Z report first asks for a cash drop: an amount equal to the day's $21.24 total, the
		// clerk at Morgan Manager's index in the employee list, and a PIN.
		AlertDialog drop = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) drop.findViewById(R.id.et_cashdrop_amount)).setText("21.24");
		((Spinner) drop.findViewById(R.id.sp_cashdrop_clerk)).setSelection(clerk("Morgan Manager"));
		((EditText) drop.findViewById(R.id.et_cashdrop_pin)).setText("1234");
		Apps.settle(main);
		Apps.yes(main);

		String report = printed();
		assertTrue(report, report.contains("Z Report Number:") && report.contains("Cash Drops") && report.contains("Morgan Manager"));
		assertNotEquals(tape, prefs.getNextZTapeNumber());
		// The last Z report time must be within 600000 ms, which is ten minutes.
		assertTrue(System.currentTimeMillis() - prefs.getLastZReportDate() < 600000);
		List<Invoice> day = Pos.invoices(main.get());
		assertEquals(2, day.size()); // the sale and the cash drop
		// Every invoice of the day, the cash drop included, is marked ZTaped.
		for (Invoice invoice : day) {
			assertEquals(InvoiceStatus.ZTaped, invoice.getInvoiceStatus());
		}
		Intent mail = mail(reports);
		assertEquals("admin@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Daily Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(prefs.isSyncRequired());
		assertTrue(reports.isFinishing());

		// Pausing and resuming the sale screen makes it start the closing sync.
		main.pause().resume();
		Intent closing = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SynchActivity.class.getName(), closing.getComponent().getClassName());
		assertEquals(TaskStateFlag.toString(TaskStateFlag.Closing), closing.getStringExtra("task_state"));
	}

	@Test
	public void printerProblemsShowTheMessageAndTheJobCanBeRetried() throws Exception {
		open();
		sale(false);
		payCash25();
		complete(SKIP);
		ReportsActivity reports = reports();

		// Problems 0, 1 and 2 each set exactly one flag: offline, cover open or paper empty. Each
		// one gives the same message and prints nothing; after printerBack the same button prints
		// the report.
		for (int problem = 0; problem < 3; problem++) {
			StarIOPort.offline = problem == 0;
			StarIOPort.coverOpen = problem == 1;
			StarIOPort.receiptPaperEmpty = problem == 2;
			reports.findViewById(R.id.print_xreport).performClick();
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Failed to print receipt", shadowOf(error).getMessage().toString());
			assertEquals("", printed());
			error.dismiss();

			printerBack();
			reports.findViewById(R.id.print_xreport).performClick();
			assertTrue(printed().contains("Tax Collected"));
		}
	}

	/** The app started behind the licence check with the back office's data, two keys on the grid and the Star printer set. */
	private void open() throws Exception {
		// downloaded is used rather than withData, because the restart below reloads the grid,
		// taxes and users anyway.
		main = Pos.downloaded(Pos.LICENSE);
		prefs = new AppPreferences(main.get());
		// as a licensing leaves the department's details
		prefs.saveCompanyName("Lakeside Outfitters");
		prefs.saveCompanyAddr("12 Harbor Road");
		prefs.saveCompanyCity("Lakeside");
		prefs.saveCompanyState("MN");
		prefs.saveNeedReceiptOptionDialog(true);
		prefs.saveDefaultPrinter("PRINTER_STAR_MOBILE");
		prefs.saveBluetoothPrinterName("BT:Star");
		Pos.keysOnGrid(main.get(), "TSHIRT-M", "WATER");
		// Marking the grid unloaded makes the restarted sale screen load the two new keys.
		app().setUpperGridUnLoaded();
		main = Pos.restart(main);
		// Anything printed during setup is dropped, so the first printed() returns only the test's
		// own output.
		StarIOPort.clearPrinted();
	}

	/** A new sale of both keys ($20.00 + $1.24 tax), at checkout; with a new customer if asked. */
	private void sale(boolean customer) throws Exception {
		Apps.click(main, R.id.newsale_button);
		GridView grid = (GridView) main.get().findViewById(R.id.touchGridViewTop);
		// Each key is clicked with settle in between, so both items reach the invoice before
		// checkout.
		for (int i = 0; i < 2; i++) {
			grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
			Apps.settle(main);
		}
		Apps.click(main, R.id.bt_inv_checkout);
		if (customer) {
			Pos.newCustomer(main, "Jo", "Lind", "1 Lake St", "Lakeside", "MN", "55901", "USA", "5550142", "jo@mail.example");
		}
	}

	private void payCash25() throws Exception {
		// A $20 note plus a $5 note gives $25 against the $21.24 total.
		Apps.click(main, R.id.bt_cash_20);
		Apps.click(main, R.id.bt_cash_5);
		Apps.click(main, R.id.bt_cash_apply);
	}

	private void complete(int option) throws Exception {
		Apps.click(main, R.id.bt_complete);
		chooseReceipt(option);
	}

	private void chooseReceipt(int option) throws InterruptedException {
		// The latest dialog is the receipt options list opened by Complete or Reprint.
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_receipt_options);
		options.performItemClick(options.getChildAt(option), option, option);
		Apps.settle(main);
	}

	/** Opens Transactions from the menu and the latest completed sale's details; returns the activity's content. */
	private View transaction() throws Exception {
		ActivityController<TransactionsActivity> transactions = Apps.open(main, R.id.menu_transactions, TransactionsActivity.class);
		ListView list = (ListView) transactions.get().findViewById(R.id.tran_summ_lines);
		// Row 0 is taken as the latest completed sale.
		list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
		Apps.settle(transactions);
		return transactions.get().findViewById(android.R.id.content);
	}

	private ReportsActivity reports() throws Exception {
		return Apps.open(main, R.id.menu_reports, ReportsActivity.class).get();
	}

	private WindwardApplication app() {
		return (WindwardApplication) main.get().getApplication();
	}

	/**
	 * Returns the employee's index in the application's list, used as the spinner position; throws
	 * AssertionError when the name is missing.
	 */
	private int clerk(String name) {
		for (int i = 0; i < app().getEmployees().size(); i++) {
			if (app().getEmployees().get(i).getUserName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	/** What the printer received since the last call. */
	private static String printed() {
		// Returns an empty string when nothing was printed, which the skip and fault checks rely
		// on.
		String text = new String(StarIOPort.printed());
		StarIOPort.clearPrinted();
		return text;
	}

	/** The e-mail the activity handed to the mail app chooser. */
	private static Intent mail(Activity activity) {
		// Like exceptionReport, this consumes the next started activity and asserts that it is a
		// chooser wrapping an ACTION_SEND intent.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		return mail;
	}
}
