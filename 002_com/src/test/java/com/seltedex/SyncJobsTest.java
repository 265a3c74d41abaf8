package com.seltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.DSRESTConnection;
import com.lanronia.javaandroid.TJSONObject;
import com.seltedex.business.WDecimal;
import com.seltedex.data.AccountProvider;
import com.seltedex.data.EmployeeProvider;
import com.seltedex.data.FreeFormProvider;
import com.seltedex.data.InventoryProvider;
import com.seltedex.data.InvoiceProvider;
import com.seltedex.data.TaxProvider;
import com.seltedex.enums.BarCodeScanners;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

	private static final String TSHIRT = "0012345000017";

	@Test
	public void reconnectBringsTheAppBackOnline() throws Exception {
		AppPreferences prefs = prefs();
		prefs.setEnabledLiveQuantity(true);
		ActivityController<MainActivity> main = downloaded();
		String appName = main.get().getString(R.string.app_name);

		prefs.saveServerPort("1"); // the server cannot be reached: the live stock check fails
		scan(main, TSHIRT, false);
		until(main, () -> shadowOf(main.get()).peekNextStartedActivity() != null);
		statusDialog(main, shadowOf(main.get()).getNextStartedActivity());
		assertEquals(appName + " (Offline)", main.get().getActionBar().getTitle());

		prefs.saveServerPort(Integer.toString(Pos.server().getPort()));
		shadowOf(main.get()).clickMenuItem(R.id.menu_reconnect);
		statusDialog(main, shadowOf(main.get()).getNextStartedActivity());
		assertTrue(((WindwardApplication) main.get().getApplication()).getAppOnlineStatus());
		assertEquals(appName, main.get().getActionBar().getTitle());
	}

	@Test
	public void syncScreenDownloadsUploadsAndClosesTheDay() throws Exception {
		AppPreferences prefs = prefs();
		ActivityController<MainActivity> main = Pos.start();
		ActivityController<SynchActivity> sync = syncScreen(main, null);
		tap(sync, R.id.bt_system5Download);
		int items = count(InventoryProvider.CONTENT_ALL_RECORDS);
		for (Uri table : new Uri[] { InventoryProvider.CONTENT_ALL_RECORDS, InventoryProvider.CONTENT_ALL_SUBCATEGORY_RECORDS,
				InventoryProvider.CONTENT_ALL_INVENTORYPRICE_RECORDS, InventoryProvider.CONTENT_ALL_COST_RECORDS,
				InventoryProvider.CONTENT_ALL_BARCODE_RECORDS, AccountProvider.CONTENT_ALL_RECORDS, EmployeeProvider.CONTENT_ALL_RECORDS,
				TaxProvider.CONTENT_ALL_RECORDS, FreeFormProvider.CONTENT_ALL_FREEFORMHEADER_RECORDS })
			assertTrue(table.toString(), count(table) > 0);

		back(main);
		sell(main, TSHIRT);
		assertEquals("[C/N/null]", invoices().toString());
		sync = syncScreen(main, "1234");
		tap(sync, R.id.bt_system5Download);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("can not download"));
		tap(sync, R.id.bt_system5Upload);
		assertUploaded("C");

		prefs.saveSyncRequired(true); // as a printed Z report leaves it
		prefs.setSynchCloseBatchEnabled(true);
		back(main);
		sync = Robolectric.buildActivity(SynchActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		Apps.settle(sync);
		sync.get().findViewById(R.id.bt_postpone).performClick();
		confirm(sync);
		assertFalse(prefs.isSyncRequired());

		int sent = Pos.server().getUploads().size();
		sync.get().findViewById(R.id.bt_system5DoAll).performClick();
		confirm(sync);
		waitForSync(sync);
		assertEquals("[]", invoices().toString());
		assertEquals(items, count(InventoryProvider.CONTENT_ALL_RECORDS));
		List<String> kinds = new ArrayList<String>();
		for (String name : new ArrayList<String>(Pos.server().getUploads().keySet()).subList(sent, Pos.server().getUploads().size()))
			kinds.add(name.substring(0, name.indexOf('-')));
		assertEquals("[CheckInOuts, Script]", kinds.toString());
	}

	@Test
	public void eachParkedAndCompletedSaleIsUploadedWhenSyncPerTransactionIsOn() throws Exception {
		AppPreferences prefs = prefs();
		prefs.saveServerSyncPerTransAction(true);
		prefs.saveUploadHeldInvoices(true);
		ActivityController<MainActivity> main = downloaded();

		sell(main, TSHIRT);
		scan(main, "0012345000055", true);
		main.get().findViewById(R.id.bt_inv_park).performClick();
		confirm(main);
		until(main, () -> invoices().size() == 2 && invoices().stream().allMatch(row -> row.contains("/Y/")));
		assertUploaded("C", "H");
	}

	@Test
	public void liveStockCheckTakesTheServersStock() throws Exception {
		prefs().setEnabledLiveQuantity(true);
		ActivityController<MainActivity> main = downloaded();

		otherTillSells(201, "20");
		scan(main, TSHIRT, true);
		assertEquals(new WDecimal("4").getAmount(), stock("TSHIRT-M"));

		otherTillSells(201, "3");
		ActivityController<SearchActivity> search = searchDetails(main, "TSHIRT-M");
		shadowOf(search.get()).clickMenuItem(R.id.menu_refresh_inventory);
		until(search, () -> stock("TSHIRT-M") == new WDecimal("1").getAmount());
		assertEquals("1.00", ((TextView) search.get().findViewById(R.id.tv_searchdetail_quantity_info)).getText().toString());
	}

	@Test
	public void signedWaiverIsGeneratedAndItsFileNameKeptOnTheInvoice() throws Exception {
		AppPreferences prefs = prefs();
		prefs.saveUseLiabilityWaiverPref(true);
		prefs.saveDefaultWaiverFormName("RentalWaiver");
		ActivityController<MainActivity> main = downloaded();
		MainActivity a = main.get();

		a.findViewById(R.id.newsale_button).performClick();
		Apps.settle(main);
		ActivityController<SearchActivity> search = searchDetails(main, "CANOE-1H");
		search.get().findViewById(R.id.bt_searchdetails_add).performClick();
		search.get().findViewById(R.id.bt_search_cancel).performClick();
		confirm(search);
		search.pause().stop().destroy();
		main.resume();
		Apps.settle(main);
		a.findViewById(R.id.bt_inv_checkout).performClick();
		a.findViewById(R.id.bt_new_acct).performClick();
		int[] fields = { R.id.acct_entryd_firstname, R.id.acct_entryd_lastname, R.id.acct_entryd_addr1, R.id.acct_entryd_city,
				R.id.acct_entryd_state, R.id.acct_entryd_zip, R.id.acct_entryd_country, R.id.acct_entryd_phone };
		String[] values = { "Robin", "Shore", "1 Beach Road", "Lakeside", "MN", "55901", "USA", "555-0199" };
		for (int i = 0; i < fields.length; i++)
			((EditText) a.findViewById(fields[i])).setText(values[i]);
		a.findViewById(R.id.bt_save_acct).performClick();
		Apps.settle(main);
		a.findViewById(R.id.bt_system5WaiverStart).performClick();
		// the signature capture page hands back the signed waiver
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
				.putExtra(WaiverFragment.WAIVERSIGNED, true).putExtra(WaiverFragment.SIGNATUREDATA, "PHN2Zz48L3N2Zz4=")
				.putExtra(WaiverFragment.INITIALSDATA, "PHN2Zz48L3N2Zz4=").putExtra(WaiverFragment.EMAILSTATUS, "N"));
		WaiverFragment waiver = (WaiverFragment) a.getFragmentManager().findFragmentByTag("WaiverFragment");
		until(main, () -> !waiver.isLoading());

		String file = column("WaiverFileName").get(0);
		assertTrue(Pos.server().getUploads().get(file).contains("CANOE-1H"));
		assertEquals(file, ((WindwardApplication) a.getApplication()).getActiveInvoice().getWaiverFileName());
	}

	/** The app's settings, with the camera scanner app switched on. */
	private static AppPreferences prefs() {
		AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
		prefs.setBarCodeScanningEnabledPref(true);
		prefs.saveBarCodeScannerFriendlyName(BarCodeScanners.toString(BarCodeScanners.ZebraCrossing));
		return prefs;
	}

	/** Starts the app and downloads the back office's data into it. */
	private static ActivityController<MainActivity> downloaded() throws Exception {
		ActivityController<MainActivity> main = Pos.start();
		Pos.download(main.get());
		back(main);
		return main;
	}

	/** Back on the sale screen: it resumes and reloads what a sync changed. */
	private static void back(ActivityController<MainActivity> main) throws Exception {
		main.pause().resume();
		Apps.settle(main);
	}

	/** Runs the connection check the intent asks for, closes its status dialog and hands the result back. */
	private static void statusDialog(ActivityController<MainActivity> main, Intent check) throws Exception {
		ActivityController<System5Activity> s5 = Robolectric.buildActivity(System5Activity.class, check).setup();
		until(s5, () -> s5.get().getFragmentManager().findFragmentByTag(System5Fragment.TAG) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_appstatus_ok).performClick();
		Apps.settle(s5);
		shadowOf(main.get()).receiveResult(check, shadowOf(s5.get()).getResultCode(), shadowOf(s5.get()).getResultIntent());
		Apps.settle(main);
	}

	/** Opens daily tasks from the main menu, clocks the first user in with the PIN, if given, and opens the sync pane. */
	private static ActivityController<SynchActivity> syncScreen(ActivityController<MainActivity> main, String pin) throws Exception {
		shadowOf(main.get()).clickMenuItem(R.id.menu_daily_tasks);
		ActivityController<SynchActivity> sync = Robolectric.buildActivity(SynchActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		Apps.settle(sync);
		if (pin != null) {
			GridView users = (GridView) sync.get().findViewById(R.id.userGridView);
			users.performItemClick(users.getChildAt(0), 0, 0);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(pin);
			confirm(sync);
		}
		shadowOf(sync.get()).clickMenuItem(R.id.menu_synch);
		Apps.settle(sync);
		return sync;
	}

	/** Clicks a sync button and waits until the sync it started has finished. */
	private static void tap(ActivityController<SynchActivity> sync, int button) throws Exception {
		sync.get().findViewById(button).performClick();
		waitForSync(sync);
	}

	private static void waitForSync(ActivityController<SynchActivity> sync) throws Exception {
		SyncFragment pane = (SyncFragment) sync.get().getFragmentManager().findFragmentByTag(SyncFragment.TAG);
		until(sync, pane::safeToClose);
	}

	/** Answers the latest alert with its positive button. */
	private static void confirm(ActivityController<?> c) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Apps.settle(c);
	}

	/** Starts a sale and scans an item, waiting until it is on the invoice if added. */
	private static void scan(ActivityController<MainActivity> main, String barcode, boolean added) throws Exception {
		MainActivity a = main.get();
		a.findViewById(R.id.newsale_button).performClick();
		Apps.settle(main);
		a.findViewById(R.id.bt_inv_scan_add).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
		if (added)
			until(main, () -> ((WindwardApplication) a.getApplication()).getActiveInvoice().getInvoiceItems().size() > 0);
	}

	/** Sells one item as a clerk does: new sale, scan, checkout, cash for the balance, complete. */
	private static void sell(ActivityController<MainActivity> main, String barcode) throws Exception {
		MainActivity a = main.get();
		scan(main, barcode, true);
		a.findViewById(R.id.bt_inv_checkout).performClick();
		a.findViewById(R.id.bt_cash_bal).performClick();
		a.findViewById(R.id.bt_cash_apply).performClick();
		Apps.settle(main);
		a.findViewById(R.id.bt_complete).performClick();
		Apps.settle(main);
	}

	/** Finds the part with the inventory search from the main menu and opens its details. */
	private static ActivityController<SearchActivity> searchDetails(ActivityController<MainActivity> main, String part) throws Exception {
		shadowOf(main.get()).clickMenuItem(R.id.menu_search);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		main.pause();
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		Apps.settle(search);
		((EditText) search.get().findViewById(R.id.et_search_partnum)).setText(part);
		search.get().findViewById(R.id.bt_search_find).performClick();
		Apps.settle(search);
		ListView list = (ListView) search.get().findViewById(R.id.lv_search_result_entries);
		list.performItemClick(list.getChildAt(0), 0, 0);
		search.get().findViewById(R.id.bt_searchresult_details).performClick();
		Apps.settle(search);
		return search;
	}

	/** Another till sells a quantity of the part: the back office takes it off its stock. */
	private static void otherTillSells(int part, String quantity) throws Exception {
		DSRESTConnection connection = new DSRESTConnection();
		connection.setHost("127.0.0.1");
		connection.setPort(Pos.server().getPort());
		new DSProxy.TServerMethodsWeb(connection).ImportInvoiceJSON("'" + BackOfficeServer.openSession(Pos.LICENSE) + "'", TJSONObject.Parse(
				"{\"Invoice\":{\"Invoice_Type\":\"C\",\"Layer\":{\"Line\":[{\"Line_Part\":" + part + ",\"Line_Quantity\":\"" + quantity + "\"}]}}}"));
		connection.CloseSession();
	}

	/** Asserts the invoices on the device, in these statuses, are uploaded and carry the numbers the server gave them. */
	private static void assertUploaded(String... statuses) throws Exception {
		List<String> rows = invoices();
		assertEquals(statuses.length, rows.size());
		for (int i = 0; i < statuses.length; i++) {
			String[] row = rows.get(i).split("/");
			assertEquals(statuses[i] + "/Y", row[0] + "/" + row[1]);
			assertTrue(rows.get(i), Pos.server().getUploads().containsKey("Invoice-" + row[2]));
		}
	}

	/** Each invoice on the device as status/transmission status/server number. */
	private static List<String> invoices() {
		List<String> rows = new ArrayList<String>();
		List<String> status = column("InvoiceStatus"), sent = column("TransmissionStatus"), number = column("InvoiceNumber");
		for (int i = 0; i < status.size(); i++)
			rows.add(status.get(i) + "/" + sent.get(i) + "/" + number.get(i));
		return rows;
	}

	/** A column of the invoices on the device. */
	private static List<String> column(String name) {
		List<String> values = new ArrayList<String>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(InvoiceProvider.CONTENT_ALL_RECORDS, null, null, null, null)) {
			while (c.moveToNext())
				values.add(c.getString(c.getColumnIndexOrThrow(name)));
		}
		return values;
	}

	/** The part's stock on the device, in WDecimal units. */
	private static long stock(String part) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(InventoryProvider.CONTENT_ALL_RECORDS, null, null, null, null)) {
			while (c.moveToNext())
				if (c.getString(c.getColumnIndexOrThrow("PartNumber")).equals(part))
					return c.getLong(c.getColumnIndexOrThrow("Quantity"));
		}
		return -1;
	}

	private static int count(Uri table) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null)) {
			return c.getCount();
		}
	}

	/** Settles the activity until done holds: the app's loaders talk to the server on worker threads. */
	private static void until(ActivityController<? extends Activity> c, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Apps.settle(c);
			Thread.sleep(50);
		}
		assertTrue("timed out", done.getAsBoolean());
		Apps.settle(c);
	}
}
