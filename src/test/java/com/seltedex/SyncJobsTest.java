package com.seltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.DSRESTConnection;
import com.lanronia.javaandroid.TJSONObject;
import com.seltedex.business.InvoiceItem;
import com.seltedex.business.WDecimal;
import com.seltedex.data.AccountProvider;
import com.seltedex.data.EmployeeProvider;
import com.seltedex.data.FreeFormProvider;
import com.seltedex.data.InventoryProvider;
import com.seltedex.data.InvoiceProvider;
import com.seltedex.data.TaxProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.backoffice.BackOfficeServer;

/** The jobs that sync with the back office: reconnect, sync screen, per-sale upload, live stock, waivers. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

	/**
	 * Barcode that puts part TSHIRT-M on a sale, as the part list asserted in
	 * itemScannedDuringAnotherItemsLiveStockCheckIsCheckedToo shows.
	 */
	private static final String TSHIRT = "0012345000017";

	@Test
	public void reconnectBringsTheAppBackOnline() throws Exception {
		AppPreferences prefs = Pos.cameraScanner();
		prefs.setEnabledLiveQuantity(true);
		ActivityController<MainActivity> main = Pos.withData(Pos.LICENSE);
		String appName = main.get().getString(R.string.app_name);

		// The port is changed only after the app has started, so the call that fails is the one
		// the scan makes, not the start.
		prefs.saveServerPort("1"); // the server cannot be reached: the live stock check fails
		Apps.click(main, R.id.newsale_button);
		Pos.scan(main, TSHIRT);
		// getNextStartedActivity gives null until the check activity is started, so the test waits
		// for it before statusDialog reads the intent.
		Apps.until(main, () -> shadowOf(main.get()).peekNextStartedActivity() != null);
		statusDialog(main, shadowOf(main.get()).getNextStartedActivity());
		// Offline is shown only as the " (Offline)" suffix on the action bar title.
		assertEquals(appName + " (Offline)", main.get().getActionBar().getTitle());

		// The real port is restored before Reconnect, so the same check succeeds and the suffix
		// goes away.
		prefs.saveServerPort(Integer.toString(Pos.server().getPort()));
		shadowOf(main.get()).clickMenuItem(R.id.menu_reconnect);
		statusDialog(main, shadowOf(main.get()).getNextStartedActivity());
		assertTrue(((WindwardApplication) main.get().getApplication()).getAppOnlineStatus());
		assertEquals(appName, main.get().getActionBar().getTitle());
	}

	@Test
	public void syncScreenDownloadsUploadsAndClosesTheDay() throws Exception {
		AppPreferences prefs = Pos.cameraScanner();
		ActivityController<MainActivity> main = Pos.start();
		// A null PIN clocks no user in for the first download.
		ActivityController<SynchActivity> sync = syncScreen(main, null);
		tap(sync, R.id.bt_system5Download);
		// The count is kept so the end-of-day run below can be checked to leave the same number of
		// items.
		int items = count(InventoryProvider.CONTENT_ALL_RECORDS);
		for (Uri table : new Uri[] { InventoryProvider.CONTENT_ALL_RECORDS, InventoryProvider.CONTENT_ALL_SUBCATEGORY_RECORDS,
				InventoryProvider.CONTENT_ALL_INVENTORYPRICE_RECORDS, InventoryProvider.CONTENT_ALL_COST_RECORDS,
				InventoryProvider.CONTENT_ALL_BARCODE_RECORDS, AccountProvider.CONTENT_ALL_RECORDS, EmployeeProvider.CONTENT_ALL_RECORDS,
				TaxProvider.CONTENT_ALL_RECORDS, FreeFormProvider.CONTENT_ALL_FREEFORMHEADER_RECORDS })
			assertTrue(table.toString(), count(table) > 0);

		Apps.pauseResume(main);
		Pos.sell(main, TSHIRT);
		// "C/N/null" is a completed sale that has not been transmitted and has no server number;
		// this test does not turn per-sale upload on.
		assertEquals("[C/N/null]", invoices().toString());
		sync = syncScreen(main, "1234");
		tap(sync, R.id.bt_system5Download);
		// With a user clocked in, Download is refused with an alert containing "can not download".
		// Upload then sends the sale, and assertUploaded checks it.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("can not download"));
		tap(sync, R.id.bt_system5Upload);
		assertUploaded("C");

		prefs.saveSyncRequired(true); // as a printed Z report leaves it
		prefs.setSynchCloseBatchEnabled(true);
		// With sync required and close batch on, resuming the main screen starts SynchActivity by
		// itself; the next line picks that activity up.
		Apps.pauseResume(main);
		sync = Apps.started(SynchActivity.class, shadowOf(main.get()).getNextStartedActivity());
		sync.get().findViewById(R.id.bt_postpone).performClick();
		// Postpone followed by yes clears the sync-required flag.
		Apps.yes(sync);
		assertFalse(prefs.isSyncRequired());

		// sent marks where this step's uploads begin. The subList below relies on the server's map
		// keeping the order of the uploads.
		int sent = Pos.server().getUploads().size();
		sync.get().findViewById(R.id.bt_system5DoAll).performClick();
		Apps.yes(sync);
		waitForSync(sync);
		// After Do All the device holds no invoices and the same item count as after the first
		// download.
		assertEquals("[]", invoices().toString());
		assertEquals(items, count(InventoryProvider.CONTENT_ALL_RECORDS));
		List<String> kinds = new ArrayList<String>();
		// Each upload name is cut at its first '-', so a name "Invoice-5" gives "Invoice". A name
		// without '-' would make substring throw.
		for (String name : new ArrayList<String>(Pos.server().getUploads().keySet()).subList(sent, Pos.server().getUploads().size()))
			kinds.add(name.substring(0, name.indexOf('-')));
		assertEquals("[CheckInOuts, Script]", kinds.toString());
	}

	@Test
	public void eachParkedAndCompletedSaleIsUploadedWhenSyncPerTransactionIsOn() throws Exception {
		AppPreferences prefs = Pos.cameraScanner();
		prefs.saveServerSyncPerTransAction(true);
		prefs.saveUploadHeldInvoices(true);
		ActivityController<MainActivity> main = Pos.withData(Pos.LICENSE);

		Pos.sell(main, TSHIRT);
		// The middle field Y is the transmitted status. Waiting for it shows the completed sale
		// was uploaded without opening the sync screen.
		Apps.until(main, () -> invoices().size() == 1 && invoices().get(0).contains("/Y/"));
		Pos.newSale(main, "0012345000055");
		// The second sale is parked after a yes to the confirmation. With held-invoice upload on,
		// it is sent as status H.
		main.get().findViewById(R.id.bt_inv_park).performClick();
		Apps.yes(main);
		Apps.until(main, () -> invoices().size() == 2 && invoices().stream().allMatch(row -> row.contains("/Y/")));
		// "C" then "H" follows the provider's row order, completed sale first.
		assertUploaded("C", "H");
	}

	@Test
	public void liveStockCheckTakesTheServersStock() throws Exception {
		Pos.cameraScanner().setEnabledLiveQuantity(true);
		ActivityController<MainActivity> main = Pos.withData(Pos.LICENSE);

		// Part 201 is sold on the server only. After 20 the device shows 4, and 3 more bring it to
		// 1, so the live check writes the server's stock over the device's.
		otherTillSells(201, "20");
		Pos.newSale(main, TSHIRT);
		// Stock is stored as a WDecimal amount, so expected values go through getAmount rather
		// than plain 4.
		assertEquals(new WDecimal("4").getAmount(), stock("TSHIRT-M"));

		otherTillSells(201, "3");
		ActivityController<SearchActivity> search = Pos.itemDetails(main, "TSHIRT-M");
		// Refresh inventory reruns the check. until polls because the device's stock changes only
		// after the reply.
		shadowOf(search.get()).clickMenuItem(R.id.menu_refresh_inventory);
		Apps.until(search, () -> stock("TSHIRT-M") == new WDecimal("1").getAmount());
		// The details label shows the quantity with two decimals.
		assertEquals("1.00", Apps.text(search.get(), R.id.tv_searchdetail_quantity_info));
	}

	@Test
	public void itemScannedDuringAnotherItemsLiveStockCheckIsCheckedToo() throws Exception {
		Pos.cameraScanner().setEnabledLiveQuantity(true);
		ActivityController<MainActivity> main = Pos.withData(Pos.LICENSE);
		WindwardApplication app = (WindwardApplication) main.get().getApplication();

		Apps.click(main, R.id.newsale_button);
		Pos.scan(main, TSHIRT);
		// At most 1000 passes of 10 ms, about ten seconds, idling the main looper on each pass. If
		// the flag never clears, the loop simply ends and the test goes on.
		for (int i = 0; i < 1000 && app.getNewInvoiceCheck(); i++) { // until the barcode is found and TSHIRT's live stock check starts
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Pos.scan(main, "0012345000055"); // WATER, while TSHIRT's check is running
		Apps.settle(main);
		List<String> parts = new ArrayList<String>();
		for (InvoiceItem line : app.getActiveInvoice().getInvoiceItems())
			parts.add(line.getPartNumber());
		assertEquals("[TSHIRT-M, WATER]", parts.toString());
		// Different stock values for the two parts are taken as the sign that WATER got its own
		// check result.
		assertNotEquals(stock("TSHIRT-M"), stock("WATER"));
	}

	@Test
	public void signedWaiverIsGeneratedAndItsFileNameKeptOnTheInvoice() throws Exception {
		AppPreferences prefs = Pos.cameraScanner();
		prefs.saveUseLiabilityWaiverPref(true);
		prefs.saveDefaultWaiverFormName("RentalWaiver");
		ActivityController<MainActivity> main = Pos.withData(Pos.LICENSE);
		MainActivity a = main.get();

		Apps.click(main, R.id.newsale_button);
		ActivityController<SearchActivity> search = Pos.itemDetails(main, "CANOE-1H");
		search.get().findViewById(R.id.bt_searchdetails_add).performClick();
		Pos.leaveSearch(main, search);
		a.findViewById(R.id.bt_inv_checkout).performClick();
		// A customer must exist on the sale before the waiver can be started.
		Pos.newCustomer(main, "Robin", "Shore", "1 Beach Road", "Lakeside", "MN", "55901", "USA", "555-0199");
		a.findViewById(R.id.bt_system5WaiverStart).performClick();
		// the signature capture page hands back the signed waiver
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
				.putExtra(WaiverFragment.WAIVERSIGNED, true).putExtra(WaiverFragment.SIGNATUREDATA, "PHN2Zz48L3N2Zz4=")
				.putExtra(WaiverFragment.INITIALSDATA, "PHN2Zz48L3N2Zz4=").putExtra(WaiverFragment.EMAILSTATUS, "N"));
		// The lambda below captures waiver, so it is looked up once, after the signed result has
		// been handed back.
		WaiverFragment waiver = (WaiverFragment) a.getFragmentManager().findFragmentByTag("WaiverFragment");
		Apps.until(main, () -> !waiver.isLoading());

		// Only the first invoice row's WaiverFileName is read. That name is also the key of the
		// upload on the server, whose content must name the rented part.
		String file = Apps.column(InvoiceProvider.CONTENT_ALL_RECORDS, "WaiverFileName").get(0);
		assertTrue(Pos.server().getUploads().get(file).contains("CANOE-1H"));
		assertEquals(file, ((WindwardApplication) a.getApplication()).getActiveInvoice().getWaiverFileName());
	}

	/** Runs the connection check the intent asks for, closes its status dialog and hands the result back. */
	private static void statusDialog(ActivityController<MainActivity> main, Intent check) throws Exception {
		// The intent captured from the main activity builds System5Activity, so its extras decide
		// which check runs.
		ActivityController<System5Activity> s5 = Robolectric.buildActivity(System5Activity.class, check).setup();
		Apps.until(s5, () -> s5.get().getFragmentManager().findFragmentByTag(System5Fragment.TAG) != null);
		// The latest dialog is the status dialog. OK closes it and lets the activity set its
		// result.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_appstatus_ok).performClick();
		Apps.settle(s5);
		// Result code and intent are handed back by hand, because the two activity controllers are
		// not linked.
		shadowOf(main.get()).receiveResult(check, shadowOf(s5.get()).getResultCode(), shadowOf(s5.get()).getResultIntent());
		Apps.settle(main);
	}

	/** Opens daily tasks from the main menu, clocks the first user in with the PIN, if given, and opens the sync pane. */
	private static ActivityController<SynchActivity> syncScreen(ActivityController<MainActivity> main, String pin) throws Exception {
		ActivityController<SynchActivity> sync = Apps.open(main, R.id.menu_daily_tasks, SynchActivity.class);
		if (pin != null) {
			GridView users = (GridView) sync.get().findViewById(R.id.userGridView);
			// Position 0 and id 0 select the first user in the grid, which asks for a PIN.
			users.performItemClick(users.getChildAt(0), 0, 0);
			Apps.answer(sync, pin);
		}
		shadowOf(sync.get()).clickMenuItem(R.id.menu_synch);
		Apps.settle(sync);
		return sync;
	}

	/** Clicks a sync button and waits until the sync it started has finished. */
	private static void tap(ActivityController<SynchActivity> sync, int button) throws Exception {
		sync.get().findViewById(button).performClick();
		// Returns only after the sync pane reports it is safe to close.
		waitForSync(sync);
	}

	private static void waitForSync(ActivityController<SynchActivity> sync) throws Exception {
		SyncFragment pane = (SyncFragment) sync.get().getFragmentManager().findFragmentByTag(SyncFragment.TAG);
		// pane::safeToClose throws NullPointerException at once if no fragment is registered under
		// SyncFragment.TAG.
		Apps.until(sync, pane::safeToClose);
	}

	/** Another till sells a quantity of the part: the back office takes it off its stock. */
	private static void otherTillSells(int part, String quantity) throws Exception {
		// A separate connection opens its own session for the licence's serial. The id is passed
		// in single quotes, as the proxy's first argument expects.
		DSRESTConnection connection = new DSRESTConnection();
		connection.setHost("127.0.0.1");
		connection.setPort(Pos.server().getPort());
		// For part 201 and "20", the body is
		// {"Invoice":{"Invoice_Type":"C","Layer":{"Line":[{"Line_Part":201,"Line_Quantity":"20"}]}}}:
		// the part as a number and the quantity as a string.
		new DSProxy.TServerMethodsWeb(connection).ImportInvoiceJSON("'" + BackOfficeServer.openSession(Pos.LICENSE) + "'", TJSONObject.Parse(
				"{\"Invoice\":{\"Invoice_Type\":\"C\",\"Layer\":{\"Line\":[{\"Line_Part\":" + part + ",\"Line_Quantity\":\"" + quantity + "\"}]}}}"));
		connection.CloseSession();
	}

	/** Asserts the invoices on the device, in these statuses, are uploaded and carry the numbers the server gave them. */
	private static void assertUploaded(String... statuses) throws Exception {
		List<String> rows = invoices();
		// The row count must match the statuses given, so an extra invoice on the device fails the
		// check.
		assertEquals(statuses.length, rows.size());
		for (int i = 0; i < statuses.length; i++) {
			// A row "C/Y/57" splits into C, Y and 57, and the server must hold "Invoice-57". A
			// missing number gives "Invoice-null", which fails.
			String[] row = rows.get(i).split("/");
			assertEquals(statuses[i] + "/Y", row[0] + "/" + row[1]);
			assertTrue(rows.get(i), Pos.server().getUploads().containsKey("Invoice-" + row[2]));
		}
	}

	/** Each invoice on the device as status/transmission status/server number. */
	private static List<String> invoices() {
		List<String> rows = new ArrayList<String>();
		Uri all = InvoiceProvider.CONTENT_ALL_RECORDS;
		// The three columns come from separate queries and are zipped by index, which assumes each
		// query returns rows in the same order.
		List<String> status = Apps.column(all, "InvoiceStatus"), sent = Apps.column(all, "TransmissionStatus"), number = Apps.column(all, "InvoiceNumber");
		for (int i = 0; i < status.size(); i++)
			rows.add(status.get(i) + "/" + sent.get(i) + "/" + number.get(i));
		return rows;
	}

	/** The part's stock on the device, in WDecimal units. */
	private static long stock(String part) {
		// Scans every item row for the part and returns the raw Quantity column. A part that is
		// not found gives -1.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(InventoryProvider.CONTENT_ALL_RECORDS, null, null, null, null)) {
			while (c.moveToNext())
				if (c.getString(c.getColumnIndexOrThrow("PartNumber")).equals(part))
					return c.getLong(c.getColumnIndexOrThrow("Quantity"));
		}
		return -1;
	}

	private static int count(Uri table) {
		// The cursor is closed by the try block even when getCount throws.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null)) {
			return c.getCount();
		}
	}
}
