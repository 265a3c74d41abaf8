package com.seltedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltedex.business.DataClassInterface;
import com.seltedex.business.Inventory;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.Invoice;
import com.seltedex.business.Invoices;
import com.seltedex.business.Layout;
import com.seltedex.business.LayoutItem;
import com.seltedex.enums.BarCodeScanners;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.LayoutFlag;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassLoader;
import com.seltedex.loader.SynchOptions;
import com.seltedex.loader.System5Loader;
import com.seltedex.system5.System5Connector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backoffice.BackOfficeServer;

/**
 * Begins a test or try behind the licence check, as a past licensing and sign-in would have left
 * the app: the back-office stand-in on 127.0.0.1, the licence state saved in AppPreferences, a
 * session opened through the stand-in's own call and handed to the app, and the local datastore
 * already built (version 17). Also the app-level steps the tests share.
 */
public final class Pos {

	/** A licence number; "056870" or "113000" would switch on checklists and inventory counts. */
	public static final String LICENSE = "123456";

	private static BackOfficeServer server;

	private Pos() {
	}

	/** The back-office stand-in, started on a free port the first time. */
	public static BackOfficeServer server() throws Exception {
		if (server == null) {
			server = new BackOfficeServer();
			server.start(0);
		}
		return server;
	}

	/** Saves the licence state and opens a session; license is LICENSE or one of notWFR()'s two values. */
	public static AppPreferences licensed(String license) throws Exception {
		WindwardApplication app = (WindwardApplication) RuntimeEnvironment.getApplication();
		freshProcess();
		AppPreferences prefs = new AppPreferences(app);
		prefs.saveServerIP("127.0.0.1");
		prefs.saveServerPort(Integer.toString(server().getPort()));
		prefs.saveServerUsername("clerk");
		prefs.saveServerPassword("secret");
		prefs.saveDeviceTerminal("1");
		prefs.saveCompanyDept("1");
		prefs.saveLicenseKey(license);
		prefs.saveS5DSN("POSDSN");
		prefs.saveFriendlyName("Tablet");
		prefs.saveDeviceSerial("tablet-1");
		prefs.saveDatabaseVersion(17);
		app.setSystem5TToken("'" + BackOfficeServer.openSession(license) + "'");
		return prefs;
	}

	/**
	 * The app keeps its session in static fields, which a new process starts without but tests
	 * in one JVM share: clears them, gives back the one field initializer (the action bar's colour)
	 * and lets the Application set the rest up again.
	 */
	public static void freshProcess() throws Exception {
		WindwardApplication app = (WindwardApplication) RuntimeEnvironment.getApplication();
		for (Field field : WindwardApplication.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);
				field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
			}
		}
		app.setActionBarColor(GradientColors.Royal_Blue);
		app.onCreate();
	}

	/** Starts the app behind the licence check (LICENSE) and lets it settle on its first screen. */
	public static ActivityController<MainActivity> start() throws Exception {
		return start(LICENSE);
	}

	/** Starts the app behind the licence check with this licence and lets it settle on its first screen. */
	public static ActivityController<MainActivity> start(String license) throws Exception {
		licensed(license);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Apps.settle(main);
		return main;
	}

	/** Starts, downloads, and marks taxes and employees for reloading, as the sync screen does after a download. */
	public static ActivityController<MainActivity> downloaded(String license) throws Exception {
		ActivityController<MainActivity> main = start(license);
		download(main.get());
		WindwardApplication app = (WindwardApplication) main.get().getApplication();
		app.reloadTaxes();
		app.reloadEmployees();
		return main;
	}

	/** downloaded(license), then back on the sale screen, which picks the data up. */
	public static ActivityController<MainActivity> withData(String license) throws Exception {
		ActivityController<MainActivity> main = downloaded(license);
		Apps.pauseResume(main);
		return main;
	}

	/** Closes the sale screen and starts the app anew: a new start loads the grid, taxes and users again. */
	public static ActivityController<MainActivity> restart(ActivityController<MainActivity> main) throws Exception {
		main.pause().stop().destroy();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		Apps.settle(main);
		return main;
	}

	/** Switches the camera scanner app on in the app's settings, and returns them. */
	public static AppPreferences cameraScanner() {
		AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
		prefs.setBarCodeScanningEnabledPref(true);
		prefs.saveBarCodeScannerFriendlyName(BarCodeScanners.toString(BarCodeScanners.ZebraCrossing));
		return prefs;
	}

	/** Runs the query through the app's own DataClassLoader. */
	public static DataClassInterface load(Context context, Bundle query) throws Exception {
		BundleHandler handler = new BundleHandler();
		handler.readBundle(query);
		WindwardApplication app = (WindwardApplication) RuntimeEnvironment.getApplication();
		return new DataClassLoader(context, handler.getUri(), handler.getQueryType(), app.getTaxes()).loadInBackground();
	}

	/** The inventory item with this part number, as the app loads it. */
	public static InventoryItem item(Context context, String part) throws Exception {
		for (InventoryItem item : (Inventory) load(context, BundleHandler.queryAllInventory())) {
			if (item.getPartNumber().equals(part)) {
				return item;
			}
		}
		throw new AssertionError("no item " + part);
	}

	/** Every invoice as the app saved it. */
	public static List<Invoice> invoices(Context context) throws Exception {
		return ((Invoices) load(context, BundleHandler.queryAllInvoices())).getInvoices();
	}

	/** Puts keys for the parts on the upper sale grid, as the layout editor saves them. */
	public static void keysOnGrid(Context context, String... parts) throws Exception {
		Layout grid = (Layout) load(context, BundleHandler.queryLayoutByDefaultTag(LayoutFlag.UpperGrid));
		for (String part : parts) {
			grid.addLayoutItem(new LayoutItem(item(context, part)));
		}
		grid.save(context);
	}

	/** Clicks the upper touch grid's key with this caption. */
	public static void key(ActivityController<MainActivity> main, String caption) throws Exception {
		GridView grid = (GridView) main.get().findViewById(R.id.touchGridViewTop);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			if (((TextView) v.findViewById(R.id.gridbutton_caption)).getText().toString().equals(caption)) {
				grid.performItemClick(v, i, grid.getAdapter().getItemId(i));
				Apps.settle(main);
				return;
			}
		}
		throw new AssertionError("no key " + caption);
	}

	/** The scan button, then the scanner app's answer with the barcode. */
	public static void scan(ActivityController<MainActivity> main, String barcode) {
		MainActivity a = main.get();
		a.findViewById(R.id.bt_inv_scan_add).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
	}

	/** Starts a sale and scans the barcode, until the item is on the invoice. */
	public static void newSale(ActivityController<MainActivity> main, String barcode) throws Exception {
		Apps.click(main, R.id.newsale_button);
		scan(main, barcode);
		WindwardApplication app = (WindwardApplication) main.get().getApplication();
		Apps.until(main, () -> app.getActiveInvoice().getInvoiceItems().size() > 0);
	}

	/** Cash for the balance on the payment page. */
	public static void payCash(ActivityController<MainActivity> main) throws Exception {
		Apps.click(main, R.id.bt_cash_bal);
		Apps.click(main, R.id.bt_cash_apply);
	}

	/** Sells one item as a clerk does: new sale, scan, checkout, cash for the balance, complete. */
	public static void sell(ActivityController<MainActivity> main, String barcode) throws Exception {
		newSale(main, barcode);
		Apps.click(main, R.id.bt_inv_checkout);
		payCash(main);
		Apps.click(main, R.id.bt_complete);
	}

	/** Taps the delete icon on a row of the payment list. */
	public static void deletePayment(ActivityController<MainActivity> main, int row) throws Exception {
		ListView list = (ListView) main.get().findViewById(R.id.pos_paymentlines);
		list.getAdapter().getView(row, null, list).findViewById(R.id.pmt_delete).performClick();
		Apps.settle(main);
	}

	private static final int[] CUSTOMER = { R.id.acct_entryd_firstname, R.id.acct_entryd_lastname, R.id.acct_entryd_addr1, R.id.acct_entryd_city,
			R.id.acct_entryd_state, R.id.acct_entryd_zip, R.id.acct_entryd_country, R.id.acct_entryd_phone, R.id.acct_entryd_email };

	/** New customer on the payment page: first and last name, address, city, state, zip, country, phone, e-mail (null leaves a field), saved. */
	public static void newCustomer(ActivityController<MainActivity> main, String... values) throws Exception {
		Apps.click(main, R.id.bt_new_acct);
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				((EditText) main.get().findViewById(CUSTOMER[i])).setText(values[i]);
			}
		}
		Apps.click(main, R.id.bt_save_acct);
	}

	/** Picks the status (0 parked, 1 completed ...) in the transaction list's spinner; returns the list. */
	public static ListView filter(ActivityController<TransactionsActivity> tr, int status) throws InterruptedException {
		((Spinner) tr.get().findViewById(R.id.sp_tran_summ_state)).setSelection(status);
		Apps.settle(tr);
		return (ListView) tr.get().findViewById(R.id.tran_summ_lines);
	}

	/** Menu Search, then the type at position (0 inventory, 1 customer). */
	public static ActivityController<SearchActivity> search(ActivityController<MainActivity> main, int type) throws Exception {
		shadowOf(main.get()).clickMenuItem(R.id.menu_search);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		main.pause();
		return Apps.started(SearchActivity.class, shadowOf(main.get()).getNextStartedActivity());
	}

	/** Finds the part with the inventory search and opens the first result's details. */
	public static ActivityController<SearchActivity> itemDetails(ActivityController<MainActivity> main, String part) throws Exception {
		ActivityController<SearchActivity> search = search(main, 0);
		((EditText) search.get().findViewById(R.id.et_search_partnum)).setText(part);
		Apps.click(search, R.id.bt_search_find);
		ListView list = (ListView) search.get().findViewById(R.id.lv_search_result_entries);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Apps.click(search, R.id.bt_searchresult_details);
		return search;
	}

	/** Finish on the search screen, keep every item in the remove dialog, back to the sale screen. */
	public static void leaveSearch(ActivityController<MainActivity> main, ActivityController<SearchActivity> search) throws Exception {
		search.get().findViewById(R.id.bt_search_cancel).performClick();
		Apps.yes(search);
		search.pause().stop().destroy();
		main.resume();
		Apps.settle(main);
	}

	/**
	 * Downloads inventory, customers, users and taxes from the stand-in through the app's own
	 * loader, with the options the sync screen's Download sets.
	 */
	public static void download(Activity activity) throws Exception {
		AppPreferences prefs = new AppPreferences(activity);
		SynchOptions options = new SynchOptions();
		options.setDownloadAccounts();
		options.setDoFullAccountsDownload();
		options.setDoFullInventoryDownload();
		System5Connector connector = new System5Connector(prefs.getFriendlyName(), prefs.getDeviceSerial(),
				prefs.getServerIP(), Integer.parseInt(prefs.getServerPort()), prefs.getServerUsername(),
				prefs.getServerPassword(), Integer.parseInt(prefs.getDeviceTerminal()),
				Integer.parseInt(prefs.getCompanyDept()), prefs.getLicenseKey(), prefs.getS5DSN(),
				prefs.getDefaultClerkIdAsInteger());
		WindwardApplication app = (WindwardApplication) activity.getApplication();
		System5Connector done = new System5Loader(activity, new Handler(Looper.getMainLooper()), connector, options, app.getTaxes()).loadInBackground();
		if (done == null || done.getErroredOut()) {
			throw new AssertionError("download failed");
		}
	}
}
