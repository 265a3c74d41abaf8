/*
 * Robolectric tests that drive MainActivity's sale screen from a downloaded start through grid
 * keys, scanners, line edits, commissions, notes, parking, cancelling and checkout. Each test
 * first calls begin, which fills the fields main, app and prefs, saves a touch-grid layout and
 * restarts the activity so the grid is rebuilt from it. Tests then act through Pos and Apps and
 * check the active invoice, usually by comparing lines() with one expected string. The active sale
 * lives in the application and outlives the activity, so newProcess clears it before every test.
 */
package com.seltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ComponentName;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pritanex.SledService;
import com.seltedex.business.Employee;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.Invoice;
import com.seltedex.business.InvoiceItem;
import com.seltedex.business.Layout;
import com.seltedex.business.LayoutItem;
import com.seltedex.business.WMoney;
import com.seltedex.enums.InvoiceStatus;
import com.seltedex.enums.KeyType;
import com.seltedex.enums.LayoutFlag;
import com.seltedex.enums.LayoutItemStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

/** Sale screen jobs, driven from the app's start behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class SaleScreenJobsTest {

	/**
	 * Replaced by begin; tests pause, stop, restart and recreate the sale screen through this
	 * controller.
	 */
	private ActivityController<MainActivity> main;
	private WindwardApplication app;
	/**
	 * Bound to app in begin; tests that change a preference after begin expect the screen to read
	 * it at the later moment it is used.
	 */
	private AppPreferences prefs;

	/** The app keeps its sale in a static field that only a new process clears. */
	@Before
	public void newProcess() {
		((WindwardApplication) RuntimeEnvironment.getApplication()).setActiveInvoice(null);
	}

	@Test
	public void newSaleShowsInvoiceCustomerPaymentAndWaiverPanels() throws Exception {
		begin(Pos.LICENSE);
		// Set after begin, so the test expects the new sale to read the waiver setting when it
		// builds its panels, which puts WaiverInfoFragment among the four.
		prefs.saveUseLiabilityWaiverPref(true);
		Apps.click(main, R.id.newsale_button);
		// The tag is the assertion message, so a failure names the missing panel.
		for (String panel : new String[] {"InvoiceFragment", "AccountEntryFragment", "PaymentFragment", "WaiverInfoFragment"}) {
			assertNotNull(panel, main.get().getFragmentManager().findFragmentByTag(panel));
		}
		assertNull(main.get().getFragmentManager().findFragmentByTag("CreateSaleFragment"));
		assertEquals(0, app.getActiveInvoice().getInvoiceItems().size());
	}

	@Test
	public void gridKeysAddLinesAndTotalsFollowTheTaxTable() throws Exception {
		begin(Pos.LICENSE);
		Pos.key(main, "KAYAK-1H");
		// KAYAK-1H opens a text prompt; ok fills its last field and confirms, and the text ends up
		// in the line comment.
		ok("Life jacket M");
		Pos.key(main, "TSHIRT-M");
		Pos.key(main, "MISC-SERVICE");
		// MISC-SERVICE asks for price, description and comment; the three texts go into the
		// dialog's last three fields in that order.
		ok("12.50", "Dock fee", "Slip 4");
		Pos.key(main, "LINE 20%");
		ok("Member");
		Pos.key(main, "$5 OFF");
		Pos.key(main, "10% OFF");
		// Snacks opens the sub-layout saved in begin, WATER comes from it, and Back returns to the
		// upper grid.
		Pos.key(main, "Snacks");
		Pos.key(main, "WATER");
		Pos.key(main, "Back");
		// Worked subtotal: 20.00 + 18.00 + 12.50 = 50.50, less the 5.00 amount discount = 45.50;
		// the 10% discount is 4.55 of that, leaving 40.95, and WATER brings it to 42.95.
		assertEquals("KAYAK-1H 1.00 20.00 Member Life jacket M|TSHIRT-M 1.00 18.00 |MISC-SERVICE 1.00 12.50 Slip 4"
				+ "|DISC-AMT -1.00 5.00 |DISC-PCT -1.00 4.55 |WATER 1.00 2.00 ", lines());
		assertEquals("Dock fee", app.getActiveInvoice().getInvoiceItems().get(2).getDescription());
		assertEquals("$42.95", Apps.text(main.get(), R.id.inv_subtotal));
		assertEquals("State Sales Tax (6.875%)", Apps.text(main.get(), R.id.inv_tax1Caption));
		assertEquals("$2.82", Apps.text(main.get(), R.id.inv_tax1total));
		assertEquals("City Tax (0.50%)", Apps.text(main.get(), R.id.inv_tax2Caption));
		assertEquals("$0.05", Apps.text(main.get(), R.id.inv_tax2total));
		// Grand total is the subtotal plus both taxes: 42.95 + 2.82 + 0.05 = 45.82.
		assertEquals("$45.82", Apps.text(main.get(), R.id.inv_grandtotal));
		// Finding KAYAK-1H and not Back shows the grid is back on the upper layout.
		assertNotNull(captionedKey("KAYAK-1H"));
		assertNull(captionedKey("Back"));
		assertEquals(1, ((GridView) main.get().findViewById(R.id.touchGridViewTop)).getNumColumns());
	}

	@Test
	public void gridAndSubLayoutKeysAddTheirItemsAfterRotation() throws Exception {
		begin(Pos.LICENSE);
		Pos.key(main, "HELMET");
		// The line added before recreate must survive it, since the invoice is held by the
		// application and not the activity.
		main.get().recreate();
		Apps.settle(main);
		Pos.key(main, "Snacks");
		Pos.key(main, "WATER");
		assertEquals("HELMET 1.00 5.00 |WATER 1.00 2.00 ", lines());
	}

	/** A key hidden in view mode (a deleted item's), then a sub-layout whose key takes over its button: a tap on it adds the item. */
	@Test
	public void tappedKeyAddsItsItemOnAButtonThatAHiddenKeyHadBefore() throws Exception {
		begin(Pos.LICENSE);
		// The activity is stopped before the layout is changed so that restart rebuilds the grid
		// from the saved layout.
		main.pause().stop();
		// Marks the second upper-grid key as a deleted item's, so it is hidden in view mode.
		app.getUpperGrid().getLayoutItems().get(1).setStatus(LayoutItemStatus.DeletedItem);
		app.getUpperGrid().save(app);
		app.setUpperGridUnLoaded();
		main.restart().start().resume();
		Apps.settle(main);
		Pos.key(main, "Snacks");
		GridView grid = (GridView) main.get().findViewById(R.id.touchGridViewTop);
		// After Snacks opens, WATER sits at child 1, the button the hidden key had before.
		View water = grid.getChildAt(1);
		float x = water.getLeft() + 5, y = water.getTop() + 5;
		// A real down and up 50 ms apart, instead of performClick, so the grid's own touch
		// handling decides which key was hit.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		// Lets posted click work run before the lines are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Apps.settle(main);
		// Only WATER is expected, so nothing from the hidden key was added.
		assertEquals("WATER 1.00 2.00 ", lines());
	}

	@Test
	public void discountKeysUnderTheWfrLicenceTakeTheKeysAmount() throws Exception {
		begin("056870");
		Pos.key(main, "SUNGLASS");
		Pos.key(main, "$5 OFF");
		// Under this licence the $5 OFF key adds DISC-AMT at the key's 5.00 instead of any price
		// stored on the item.
		assertEquals("SUNGLASS 1.00 29.00 |DISC-AMT -1.00 5.00 ", lines());
	}

	@Test
	public void scanByScannerAppAddsItemAndTellsUnknownAndSharedBarcodes() throws Exception {
		begin(Pos.LICENSE);
		// With this scanner type, scans go through the scanner app; 6666 is the request code the
		// add button uses.
		scanner("ZCBS");
		Apps.click(main, R.id.newsale_button);
		Apps.click(main, R.id.bt_inv_scan_add);
		scanResult("0012345000031", 6666);
		assertEquals("CAP 1.00 14.00 ", lines());
		Apps.click(main, R.id.bt_inv_scan_add);
		scanResult("0099999999999", 6666);
		assertEquals("No Inventory Item with matching Barcode", ShadowToast.getTextOfLatestToast());
		Apps.click(main, R.id.bt_inv_scan_add);
		// A barcode shared by two items brings up a pick list; its order is not fixed, so the
		// TSHIRT-L entry is found by its text.
		scanResult("0012345000000", 6666);
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, shadowOf(pick).getItems().length);
		int large = shadowOf(pick).getItems()[0].toString().contains("TSHIRT-L") ? 0 : 1;
		shadowOf(pick).clickOnItem(large);
		Apps.settle(main);
		assertEquals("CAP 1.00 14.00 |TSHIRT-L 1.00 18.00 ", lines());
	}

	/** Lets the sled's implicit service intent through, as the device's service registration would. */
	@Implements(className = "android.app.ContextImpl")
	public static class SledContext extends ShadowContextImpl {
		/**
		 * The platform refuses implicit service intents, so only the sled's action skips the check
		 * and every other intent is still validated.
		 */
		@Implementation
		@Override
		protected void validateServiceIntent(Intent service) {
			if (!SledService.ACTION.equals(service.getAction())) {
				super.validateServiceIntent(service);
			}
		}
	}

	@Test
	@Config(shadows = SledContext.class)
	public void scanOnTheSledAddsItem() throws Exception {
		begin(Pos.LICENSE);
		// Makes a bind to the sled action resolve to the SledService set up here and return its
		// binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(SledService.ACTION),
				new ComponentName(app, SledService.class), Robolectric.setupService(SledService.class).onBind(null));
		// Choosing this scanner type resumes the screen, which binds to the sled.
		scanner("GBCS");
		SledService.scan("0012345000055", 1);
		Apps.settle(main);
		assertEquals("WATER 1.00 2.00 ", lines());
		// The scan from the sled also leaves the invoice panel showing.
		assertNotNull(main.get().getFragmentManager().findFragmentByTag("InvoiceFragment"));
	}

	@Test
	public void findsLineByTypedTextOrScannedBarcode() throws Exception {
		begin(Pos.LICENSE);
		scanner("ZCBS");
		Pos.key(main, "TSHIRT-M");
		Pos.key(main, "HELMET");
		Pos.key(main, "SUNGLASS");
		ListView list = (ListView) main.get().findViewById(R.id.invoicelines);
		Apps.click(main, R.id.bt_inv_scan_search);
		// Item 0 of the search choice asks for typed text; "HELM" selects HELMET's row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Apps.settle(main);
		ok("HELM");
		assertEquals(1, list.getCheckedItemPosition());
		Apps.click(main, R.id.bt_inv_scan_search);
		// Item 1 starts a scan with request code 6667, and the barcode selects SUNGLASS's row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		scanResult("0012345000048", 6667);
		assertEquals(2, list.getCheckedItemPosition());
		Apps.click(main, R.id.bt_inv_scan_search);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Apps.settle(main);
		ok("KAYAK");
		// A part that is not on the invoice gives a toast and no selection.
		assertEquals("Item was not found in the invoice", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editsLinesAndWarnsWhenOverSelling() throws Exception {
		begin(Pos.LICENSE);
		prefs.saveOverSellWarningEnabled(true);
		Pos.key(main, "SUNGLASS");
		Pos.key(main, "HELMET");
		Pos.key(main, "TSHIRT-M");
		// Deletes TSHIRT-M; then two increments and one decrement leave HELMET at 2.
		row(2, R.id.inv_delete);
		row(1, R.id.inv_incQty);
		row(1, R.id.inv_incQty);
		row(1, R.id.inv_decQty);
		assertEquals("SUNGLASS 1.00 29.00 |HELMET 2.00 5.00 ", lines());
		// The quantity and comment dialogs each take one text through ok.
		row(1, R.id.inv_qty);
		ok("4");
		row(1, R.id.inv_part);
		ok("Blue, size L");
		assertEquals("SUNGLASS 1.00 29.00 |HELMET 4.00 5.00 Blue, size L", lines());
		row(0, R.id.inv_incQty);
		// The first increment takes SUNGLASS to 2 quietly; the second raises the oversell warning
		// and holds the quantity at 2 until Yes.
		row(0, R.id.inv_incQty);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OverSell Warning!", shadowOf(warning).getTitle().toString());
		assertEquals("SUNGLASS 2.00 29.00 |HELMET 4.00 5.00 Blue, size L", lines());
		Apps.yes(main);
		assertEquals("SUNGLASS 3.00 29.00 |HELMET 4.00 5.00 Blue, size L", lines());
		// Worked subtotal: 3 × 29.00 + 4 × 5.00 = 87.00 + 20.00 = 107.00.
		assertEquals("$107.00", Apps.text(main.get(), R.id.inv_subtotal));
	}

	@Test
	public void assignsSalesPersonToOneLineOrTheWholeInvoice() throws Exception {
		begin(Pos.LICENSE);
		prefs.setCommissionEnabledPref(true);
		commission("CBIL");
		Pos.key(main, "HELMET");
		Pos.key(main, "TSHIRT-M");
		ListView list = (ListView) main.get().findViewById(R.id.invoicelines);
		list.getChildAt(1).findViewById(R.id.invoicelinelayout).performLongClick();
		salesPerson("Sam Sales");
		assertEquals(employee("Sam Sales"), app.getActiveInvoice().getInvoiceItems().get(1).getSalesClerkId().toString());
		assertTrue(app.getActiveInvoice().getInvoiceItems().get(0).getSalesClerkId().isEmpty());
		// After switching settings, a long click on the list with row 0 checked sets the invoice's
		// sales rep instead of a line's clerk.
		commission("CBI");
		list.setItemChecked(0, true);
		list.performLongClick();
		salesPerson("Morgan Manager");
		assertEquals(employee("Morgan Manager"), app.getActiveInvoice().getSalesRepUniqueId().toString());
	}

	@Test
	public void savesTransactionNote() throws Exception {
		begin(Pos.LICENSE);
		Pos.key(main, "HELMET");
		Apps.click(main, R.id.invh_part);
		// The note dialog's single field is prefilled with text ending in "] - "; the typed note
		// is appended to that prefill.
		EditText note = fields().get(0);
		assertTrue(note.getText().toString().endsWith("] - "));
		ok(note.getText() + "Returns at 5pm");
		assertTrue(app.getActiveInvoice().getComment().endsWith("] - Returns at 5pm"));
		// The note must also be in the stored invoice, not only in memory.
		assertEquals(app.getActiveInvoice().getComment(), saved().getComment());
	}

	@Test
	public void parksSaleAndRecallsItFromTransactions() throws Exception {
		begin(Pos.LICENSE);
		Pos.key(main, "TSHIRT-M");
		Pos.key(main, "HELMET");
		Apps.click(main, R.id.bt_inv_park);
		Apps.yes(main);
		assertNull(app.getActiveInvoice());
		assertNotNull(main.get().getFragmentManager().findFragmentByTag("CreateSaleFragment"));
		Apps.click(main, R.id.newsale_button);
		Apps.click(main, R.id.bt_inv_checkout);
		// Two saved invoices: the parked one and the empty sale that checkout saved.
		assertEquals(2, Pos.invoices(app).size());
		shadowOf(main.get()).clickMenuItem(R.id.menu_transactions);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// Main is stopped while the transactions screen runs, the way the activity stack would
		// leave it.
		main.pause().stop();
		ActivityController<TransactionsActivity> transactions = Apps.started(TransactionsActivity.class, intent);
		// Filter 0 lists the parked sale, and it is the only one.
		ListView parked = Pos.filter(transactions, 0);
		assertEquals(1, parked.getAdapter().getCount());
		parked.performItemClick(parked.getAdapter().getView(0, null, parked), 0, 0);
		Apps.settle(transactions);
		Apps.click(transactions, R.id.bt_recall);
		assertTrue(transactions.get().isFinishing());
		// After recall one invoice remains stored, and main shows it on resume with Held status
		// and both lines.
		assertEquals(1, Pos.invoices(app).size());
		main.restart().start().resume();
		Apps.settle(main);
		assertEquals(InvoiceStatus.Held, app.getActiveInvoice().getInvoiceStatus());
		assertEquals("TSHIRT-M 1.00 18.00 |HELMET 1.00 5.00 ", lines());
		assertEquals("$23.00", Apps.text(main.get(), R.id.inv_subtotal));
	}

	@Test
	public void parkRefusesUnsignedWaiver() throws Exception {
		begin("056870");
		prefs.saveUseLiabilityWaiverPref(true);
		Pos.key(main, "KAYAK-1H");
		// The kayak's prompt is answered so that park is tried with its waiver still unsigned.
		ok("Life jacket M");
		Apps.click(main, R.id.bt_inv_park);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("A waiver must be signed"));
		assertNotNull(app.getActiveInvoice());
	}

	@Test
	public void cancelsSale() throws Exception {
		begin(Pos.LICENSE);
		Pos.key(main, "HELMET");
		Apps.click(main, R.id.bt_inv_cancel);
		// The id is read before Yes, because cancelling clears the active invoice.
		String id = app.getActiveInvoice().getInvoiceId().toString();
		Apps.yes(main);
		assertNull(app.getActiveInvoice());
		assertNotNull(main.get().getFragmentManager().findFragmentByTag("CreateSaleFragment"));
		assertEquals(InvoiceStatus.Canceled, saved(id).getInvoiceStatus());
		int kept = Pos.invoices(app).size();
		Apps.click(main, R.id.newsale_button);
		Apps.click(main, R.id.bt_inv_cancel);
		Apps.yes(main);
		// Cancelling a new sale with no lines stores nothing more.
		assertEquals(kept, Pos.invoices(app).size());
	}

	@Test
	public void parkAndCancelRefusedWithPayments() throws Exception {
		begin(Pos.LICENSE);
		Pos.key(main, "TSHIRT-M");
		Apps.click(main, R.id.bt_inv_checkout);
		Apps.click(main, R.id.bt_cash_5);
		Apps.click(main, R.id.bt_cash_apply);
		assertEquals(1, app.getActiveInvoice().getPayments().size());
		// The payment page's own park and cancel buttons; both must refuse once a payment exists.
		Apps.click(main, R.id.bt_hold_inv2);
		assertEquals("You cannot Park a transaction with payments; it must be completed", ShadowToast.getTextOfLatestToast());
		Apps.click(main, R.id.bt_cancel_inv2);
		assertEquals("You cannot Cancel a transaction with payments; it must be completed", ShadowToast.getTextOfLatestToast());
		assertEquals(InvoiceStatus.Active, app.getActiveInvoice().getInvoiceStatus());
	}

	@Test
	public void checksOutToPaymentPageAndBack() throws Exception {
		begin(Pos.LICENSE);
		Pos.key(main, "TSHIRT-M");
		Apps.click(main, R.id.bt_inv_checkout);
		ViewFlipper flipper = (ViewFlipper) main.get().findViewById(R.id.flipper);
		assertNotNull(flipper.getCurrentView().findViewById(R.id.payment_due));
		// 18.00 for the line plus 1.24 of tax gives 19.24.
		assertEquals("$19.24", Apps.text(main.get(), R.id.payment_due));
		// Checkout has already saved the invoice, still Active.
		assertEquals(InvoiceStatus.Active, saved().getInvoiceStatus());
		Apps.click(main, R.id.bt_return);
		assertNotNull(flipper.getCurrentView().findViewById(R.id.bt_inv_checkout));
	}

	/** Starts the app, downloads, saves the touch grid's keys as the layout editor does, and comes back to the sale screen. */
	private void begin(String license) throws Exception {
		main = Pos.downloaded(license);
		app = (WindwardApplication) main.get().getApplication();
		prefs = new AppPreferences(app);
		// The activity is stopped before layouts are saved so that the restart at the end rebuilds
		// the grid.
		main.pause().stop();
		Layout snacks = new Layout();
		snacks.setDescription("Snacks");
		// Snacks is not an active layout of its own; it is reached only through the Snacks key,
		// which carries its layout id.
		snacks.setDefaultFlag(LayoutFlag.NotActive);
		snacks.addLayoutItem(new LayoutItem(Pos.item(app, "WATER")));
		snacks.addLayoutItem(new LayoutItem(Pos.item(app, "ICECREAM")));
		snacks.save(app);
		Layout upper = app.getUpperGrid();
		for (String part : new String[] {"KAYAK-1H", "HELMET", "TSHIRT-M", "SUNGLASS", "MISC-SERVICE"}) {
			upper.addLayoutItem(new LayoutItem(Pos.item(app, part)));
		}
		upper.addLayoutItem(discount(Pos.item(app, "DISC-AMT"), KeyType.DiscountAmount, 5.00, "$5 OFF"));
		// DISC-PCT backs two keys with different key types, one for the whole sale and one for a
		// line.
		upper.addLayoutItem(discount(Pos.item(app, "DISC-PCT"), KeyType.DiscountPercent, 10.00, "10% OFF"));
		upper.addLayoutItem(discount(Pos.item(app, "DISC-PCT"), KeyType.DiscountItemPercent, 20.00, "LINE 20%"));
		upper.addLayoutItem(new LayoutItem("Snacks", "Snacks", snacks.getDescription(), snacks.getLayoutId()));
		// Keys are ordered before saving, so their grid positions follow that order.
		upper.orderLayoutItems();
		upper.save(app);
		// Forces the next start to load the upper grid from the saved layout.
		app.setUpperGridUnLoaded();
		main.restart().start().resume();
		Apps.settle(main);
	}

	private LayoutItem discount(InventoryItem inv, KeyType type, double price, String caption) {
		// The key's own price and caption override the item's; the caption is the text tests look
		// keys up by.
		LayoutItem key = new LayoutItem(inv);
		key.setKeyType(type);
		key.setSellingPrice(new WMoney(price));
		key.setCaption(caption);
		return key;
	}

	/** The touch-grid key view with this caption, or null. */
	private View captionedKey(String caption) {
		GridView grid = (GridView) main.get().findViewById(R.id.touchGridViewTop);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Builds each key view from the adapter, so keys that are not laid out on screen are
			// checked too; the first match wins.
			View v = grid.getAdapter().getView(i, null, grid);
			if (((TextView) v.findViewById(R.id.gridbutton_caption)).getText().toString().equals(caption)) {
				return v;
			}
		}
		return null;
	}

	/** The invoice lines as "part qty price comment", joined by "|". */
	private String lines() {
		StringBuilder all = new StringBuilder();
		for (InvoiceItem line : app.getActiveInvoice().getInvoiceItems()) {
			// The empty-comment case leaves a trailing space, as in "WATER 1.00 2.00 ".
			all.append(all.length() == 0 ? "" : "|").append(line.getPartNumber()).append(' ').append(line.getQuantity())
					.append(' ').append(line.getSellingPrice()).append(' ').append(line.getComment());
		}
		return all.toString();
	}

	/** Sets the bar code scanner preference and lets the sale screen pick it up on resume. */
	private void scanner(String type) throws Exception {
		// Paused and resumed around the change so that the screen's resume reads the new scanner
		// setting; commit writes it before resume.
		main.pause();
		prefs.setBarCodeScanningEnabledPref(true);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(AppPreferences.KEY_BARCODE_SCANNER, type).commit();
		main.resume();
		Apps.settle(main);
	}

	private void commission(String type) {
		// No resume here; the setting is read when the long click happens.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(AppPreferences.KEY_INVOICE_COMMISSION, type).commit();
	}

	/** Answers the scanner app's scan started for this request code. */
	private void scanResult(String barcode, int requestCode) throws Exception {
		// Settles first so the pending scan request is recorded; the request code tells add (6666)
		// from search (6667).
		Apps.settle(main);
		ShadowActivity.IntentForResult scan = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		assertEquals(requestCode, scan.requestCode);
		// Replies as the scanner app would, with the barcode in SCAN_RESULT.
		shadowOf(main.get()).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
		Apps.settle(main);
	}

	/** Clicks a view in the invoice row at this position. */
	private void row(int position, int id) throws Exception {
		ListView list = (ListView) main.get().findViewById(R.id.invoicelines);
		// Uses a fresh view from the adapter rather than a visible child, so a row can be clicked
		// wherever it sits in the list.
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
		Apps.settle(main);
	}

	/** Picks the person in the commission dialog and presses Ok. */
	private void salesPerson(String name) throws Exception {
		Apps.settle(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the spinner entry whose text equals the name.
		Apps.select((Spinner) dialog.findViewById(R.id.sp_select_user_nopin), name);
		Apps.settle(main);
		Apps.yes(main);
	}

	private String employee(String name) {
		for (Employee person : app.getEmployees()) {
			if (person.getUserName().equals(name)) {
				// Returns the id as text to compare with the invoice's stored clerk and rep ids;
				// an unknown name fails the test.
				return person.getEmployeeId().toString();
			}
		}
		throw new AssertionError(name);
	}

	/** The active invoice as the app saved it. */
	private Invoice saved() throws Exception {
		// Needs an active invoice; it looks the saved copy up by its id.
		return saved(app.getActiveInvoice().getInvoiceId().toString());
	}

	private Invoice saved(String id) throws Exception {
		for (Invoice invoice : Pos.invoices(app)) {
			if (invoice.getInvoiceId().toString().equals(id)) {
				return invoice;
			}
		}
		throw new AssertionError("not saved " + id);
	}

	private List<EditText> fields() {
		List<EditText> fields = new ArrayList<EditText>();
		// Gathers the latest dialog's edit fields in depth-first order, the order ok fills them
		// in.
		edits(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), fields);
		return fields;
	}

	/** Types the texts into the latest dialog's last edit fields, in order, and presses its positive button. */
	private void ok(String... texts) throws Exception {
		List<EditText> fields = fields();
		for (int i = 0; i < texts.length; i++) {
			// Fills only the last texts.length fields; for example, three texts in a five-field
			// dialog go into fields 2, 3 and 4.
			fields.get(fields.size() - texts.length + i).setText(texts[i]);
		}
		Apps.yes(main);
	}

	private void edits(View view, List<EditText> fields) {
		// An EditText is not a ViewGroup, so the search stops at it.
		if (view instanceof EditText) {
			fields.add((EditText) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				edits(((ViewGroup) view).getChildAt(i), fields);
			}
		}
	}
}
