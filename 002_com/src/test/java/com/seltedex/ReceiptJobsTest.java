package com.seltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.magtek.mobile.android.scra.MagTekSCRA;
import com.seltedex.business.DataClassInterface;
import com.seltedex.business.Inventory;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.Invoice;
import com.seltedex.business.Invoices;
import com.seltedex.business.Layout;
import com.seltedex.business.LayoutItem;
import com.seltedex.enums.InvoiceStatus;
import com.seltedex.enums.LayoutFlag;
import com.seltedex.enums.TaskStateFlag;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassLoader;
import com.starmicronics.stario.StarIOPort;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.payment.CreditWebServiceServer;

/** Receipts, card slips and the X and Z reports: printed on the Star printer stand-in, previewed or e-mailed. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptJobsTest {

	private static final int PRINT = 0, PRINT_AND_EMAIL = 2, SKIP = 3;

	private ActivityController<MainActivity> main;
	private AppPreferences prefs;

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

		String receipt = printed();
		for (String line : new String[] { "Lakeside Outfitters", "12 Harbor Road", "TSHIRT-M - Lakeside T-shirt M", "WATER - Bottled water",
				"Sub Total:      $20.00", "State Sales Tax (6.875%):       $1.24", "Total:      $21.24", "Cash:      $25.00", "Change:       $3.76" }) {
			assertTrue(line, receipt.contains(line));
		}
		Intent mail = mail(main.get());
		assertEquals("jo@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Change:"));
		assertNull(app().getActiveInvoice());
	}

	@Test
	public void receiptIsPreviewedWithoutAPrinterOrSkipped() throws Exception {
		open();
		prefs.saveDefaultPrinter("PRINTER_PREVIEW");
		sale(false);
		payCash25();
		complete(PRINT);

		String preview = texts(Apps.topWindow(main.get()));
		assertTrue(preview, preview.contains("TSHIRT-M - Lakeside T-shirt M") && preview.contains("Change:"));
		Apps.topWindow(main.get()).findViewById(R.id.bt_preview_done).performClick();
		Apps.settle(main);
		assertNull(main.get().getFragmentManager().findFragmentByTag("PreviewPrinterDialog"));

		sale(false);
		payCash25();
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
		PreferenceManager.getDefaultSharedPreferences(main.get()).edit()
				.putString(AppPreferences.KEY_PAYMENTPROCESSING_PROCESSOR, "M").commit();
		sale(false);
		click(R.id.bt_credit);
		assertTrue(MagTekSCRA.swipe("%B4111********1111^TEST/CARD^2512*********?", ";4111********1111=2512*******?",
				hex(";4111111111111111=25121010000000000?"), "FFFF9876543210E00001"));
		Apps.settle(main);

		String slips = printed();
		assertTrue(slips, slips.contains("MERCHANT COPY") && slips.contains("CUSTOMER COPY"));
		assertTrue(slips, slips.contains("XXXXXXXXXXXX1111") && slips.contains("$21.24") && slips.contains("RESULT                          Approved"));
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
		Activity transactions = (Activity) detail.getContext();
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
		prefs.saveAdminEmail("admin@mail.example");
		sale(false);
		payCash25();
		complete(SKIP);

		ReportsActivity reports = reports();
		String shown = texts(reports.findViewById(R.id.ll_zreporttext));
		assertTrue(shown, shown.contains("**** X REPORT ****") && shown.contains("$1.24") && shown.contains("$21.24"));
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
		prefs.setSynchCloseBatchEnabled(true);
		String tape = prefs.getNextZTapeNumber();
		sale(false);
		payCash25();
		complete(SKIP);

		ReportsActivity reports = reports();
		reports.findViewById(R.id.print_zreport).performClick();
		AlertDialog drop = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) drop.findViewById(R.id.et_cashdrop_amount)).setText("21.24");
		((Spinner) drop.findViewById(R.id.sp_cashdrop_clerk)).setSelection(clerk("Morgan Manager"));
		((EditText) drop.findViewById(R.id.et_cashdrop_pin)).setText("1234");
		Apps.settle(main);
		drop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Apps.settle(main);

		String report = printed();
		assertTrue(report, report.contains("Z Report Number:") && report.contains("Cash Drops") && report.contains("Morgan Manager"));
		assertNotEquals(tape, prefs.getNextZTapeNumber());
		assertTrue(System.currentTimeMillis() - prefs.getLastZReportDate() < 600000);
		Invoices day = (Invoices) load(main.get(), BundleHandler.queryAllInvoices());
		assertEquals(2, day.getInvoices().size()); // the sale and the cash drop
		for (Invoice invoice : day.getInvoices()) {
			assertEquals(InvoiceStatus.ZTaped, invoice.getInvoiceStatus());
		}
		Intent mail = mail(reports);
		assertEquals("admin@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Daily Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(prefs.isSyncRequired());
		assertTrue(reports.isFinishing());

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
		main = Pos.start();
		Pos.download(main.get());
		prefs = new AppPreferences(main.get());
		// as a licensing leaves the department's details
		prefs.saveCompanyName("Lakeside Outfitters");
		prefs.saveCompanyAddr("12 Harbor Road");
		prefs.saveCompanyCity("Lakeside");
		prefs.saveCompanyState("MN");
		prefs.saveNeedReceiptOptionDialog(true);
		prefs.saveDefaultPrinter("PRINTER_STAR_MOBILE");
		prefs.saveBluetoothPrinterName("BT:Star");
		keysOnGrid(main.get(), "TSHIRT-M", "WATER");
		// a new start loads the grid, taxes and users the download saved
		app().setUpperGridUnLoaded();
		app().reloadTaxes();
		app().reloadEmployees();
		main.pause().stop().destroy();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		Apps.settle(main);
		StarIOPort.clearPrinted();
	}

	/** A new sale of both keys ($20.00 + $1.24 tax), at checkout; with a new customer if asked. */
	private void sale(boolean customer) throws Exception {
		click(R.id.newsale_button);
		GridView grid = (GridView) main.get().findViewById(R.id.touchGridViewTop);
		for (int i = 0; i < 2; i++) {
			grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
			Apps.settle(main);
		}
		click(R.id.bt_inv_checkout);
		if (customer) {
			click(R.id.bt_new_acct);
			int[] fields = { R.id.acct_entryd_firstname, R.id.acct_entryd_lastname, R.id.acct_entryd_addr1, R.id.acct_entryd_city,
					R.id.acct_entryd_state, R.id.acct_entryd_zip, R.id.acct_entryd_country, R.id.acct_entryd_phone, R.id.acct_entryd_email };
			String[] values = { "Jo", "Lind", "1 Lake St", "Lakeside", "MN", "55901", "USA", "5550142", "jo@mail.example" };
			for (int i = 0; i < fields.length; i++) {
				((EditText) main.get().findViewById(fields[i])).setText(values[i]);
			}
			click(R.id.bt_save_acct);
		}
	}

	private void payCash25() throws Exception {
		click(R.id.bt_cash_20);
		click(R.id.bt_cash_5);
		click(R.id.bt_cash_apply);
	}

	private void complete(int option) throws Exception {
		click(R.id.bt_complete);
		chooseReceipt(option);
	}

	private void chooseReceipt(int option) throws InterruptedException {
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_receipt_options);
		options.performItemClick(options.getChildAt(option), option, option);
		Apps.settle(main);
	}

	/** Opens Transactions from the menu and the latest completed sale's details; returns the activity's content. */
	private View transaction() throws Exception {
		shadowOf(main.get()).clickMenuItem(R.id.menu_transactions);
		ActivityController<TransactionsActivity> transactions = Robolectric.buildActivity(TransactionsActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		Apps.settle(transactions);
		ListView list = (ListView) transactions.get().findViewById(R.id.tran_summ_lines);
		list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
		Apps.settle(transactions);
		return transactions.get().findViewById(android.R.id.content);
	}

	private ReportsActivity reports() throws Exception {
		shadowOf(main.get()).clickMenuItem(R.id.menu_reports);
		ActivityController<ReportsActivity> reports = Robolectric.buildActivity(ReportsActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		return Apps.settle(reports);
	}

	private void click(int id) throws InterruptedException {
		main.get().findViewById(id).performClick();
		Apps.settle(main);
	}

	private WindwardApplication app() {
		return (WindwardApplication) main.get().getApplication();
	}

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
		String text = new String(StarIOPort.printed());
		StarIOPort.clearPrinted();
		return text;
	}

	/** The e-mail the activity handed to the mail app chooser. */
	private static Intent mail(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		return mail;
	}

	private static String texts(View view) {
		StringBuilder all = new StringBuilder();
		if (view instanceof TextView) {
			all.append(((TextView) view).getText()).append('\n');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	private static String hex(String track) {
		StringBuilder hex = new StringBuilder();
		for (byte b : track.getBytes()) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	private static DataClassInterface load(Activity activity, Bundle query) throws Exception {
		BundleHandler handler = new BundleHandler();
		handler.readBundle(query);
		WindwardApplication app = (WindwardApplication) activity.getApplication();
		return new DataClassLoader(activity, handler.getUri(), handler.getQueryType(), app.getTaxes()).loadInBackground();
	}

	/** Puts keys for the given part numbers on the upper sale grid, as the layout editor saves them. */
	private static void keysOnGrid(Activity activity, String... partNumbers) throws Exception {
		Inventory inventory = (Inventory) load(activity, BundleHandler.queryAllInventory());
		Layout grid = (Layout) load(activity, BundleHandler.queryLayoutByDefaultTag(LayoutFlag.UpperGrid));
		for (String partNumber : partNumbers) {
			for (InventoryItem item : inventory) {
				if (item.getPartNumber().equals(partNumber)) {
					grid.addLayoutItem(new LayoutItem(item));
				}
			}
		}
		grid.save(activity);
	}
}
