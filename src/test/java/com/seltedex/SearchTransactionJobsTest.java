/*
 * Drives the Search and Transactions screens through a running MainActivity under Robolectric,
 * pressing buttons and menu items and then reading views, toasts and dialogs. Each test starts
 * from Pos.withData(Pos.LICENSE) and builds sales with the private helpers (addItem, payCash,
 * confirm). Transactions is opened from the menu by transactions and left by back, which drive the
 * activity lifecycle by hand. Apps.settle runs after each action and before any view is read.
 */
package com.seltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Search (inventory, customers) and Transactions (list, detail, note, recall, refund, cash drop), from the menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchTransactionJobsTest {

	@Test
	public void inventorySearchOpensDetailsAddsToSaleAndSaysWhenNothingIsFound() throws Exception {
		ActivityController<MainActivity> main = Pos.withData(Pos.LICENSE);
		ActivityController<SearchActivity> search = Pos.search(main, 0);
		// The subcategory field is searched with "30", and the tap on the second category row is
		// checked only through the toast it raises.
		ListView category = find(search, R.id.et_search_subcategory, R.id.bt_search_find, "30");
		category.performItemClick(category.getChildAt(1), 1, 1);
		assertEquals("Dollar discount", ShadowToast.getTextOfLatestToast());
		((EditText) search.get().findViewById(R.id.et_search_subcategory)).setText("");
		// A part number that matches nothing must give an empty list and the "No Inventory to
		// Load" toast.
		assertEquals(0, find(search, R.id.et_search_partnum, R.id.bt_search_find, "NOSUCH").getChildCount());
		assertEquals("No Inventory to Load", ShadowToast.getTextOfLatestToast());
		ListView results = find(search, R.id.et_search_partnum, R.id.bt_search_find, "TSHIRT");
		// "TSHIRT" matches two items; row 1 is the one whose details show "Lakeside T-shirt L" and
		// which lands on the sale as TSHIRT-L.
		assertEquals(2, results.getAdapter().getCount());
		results.performItemClick(results.getChildAt(1), 1, 1);
		Apps.click(search, R.id.bt_searchresult_details);
		// text only accepts a TextView that is shown, so the details must be visible in the top
		// window, not merely present in it.
		assertTrue(text(Apps.topWindow(search.get()), "Lakeside T-shirt L"));
		search.get().findViewById(R.id.bt_searchdetails_add).performClick();
		Pos.leaveSearch(main, search);
		// Adding from the details closes the search, which must be finishing by the time
		// Pos.leaveSearch has returned to the sale screen.
		assertTrue(search.get().isFinishing());
		assertEquals("TSHIRT-L", line(main, 0, R.id.inv_part));
		assertEquals("$19.24", Apps.text(main.get(), R.id.inv_grandtotal));
	}

	@Test
	public void inventorySearchForTextWithASlashFindsNothingWithoutCrashing() throws Exception {
		ActivityController<MainActivity> main = Pos.withData(Pos.LICENSE);
		ActivityController<SearchActivity> search = Pos.search(main, 0);
		// A slash in the search text must still end in the empty result and the normal toast
		// instead of an exception.
		assertEquals(0, find(search, R.id.et_search_partnum, R.id.bt_search_find, "A/B").getChildCount());
		assertEquals("No Inventory to Load", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inventorySearchResultsSurviveRotation() throws Exception {
		ActivityController<MainActivity> main = Pos.withData(Pos.LICENSE);
		ActivityController<SearchActivity> search = Pos.search(main, 0);
		assertTrue(find(search, R.id.et_search_partnum, R.id.bt_search_find, "TSHIRT").getAdapter().getCount() > 0);
		// recreate destroys and rebuilds the activity, so the results list must be filled again in
		// the new instance.
		search.recreate();
		Apps.settle(search);
		assertTrue(((ListView) search.get().findViewById(R.id.lv_search_result_entries)).getAdapter().getCount() > 0);
	}

	@Test
	public void customerSearchStartsASaleThenReplacesTheCustomerOnIt() throws Exception {
		ActivityController<MainActivity> main = Pos.withData(Pos.LICENSE);
		// The first customer starts a sale. The second prompts a question, and search is still
		// open at that point, so addCustomer's resume branch is skipped; the test answers yes and
		// then resumes main itself.
		addCustomer(main, "Rivera");
		assertEquals("Rivera", Apps.text(main.get(), R.id.acct_entryd_lastname));
		addCustomer(main, "Lund");
		Apps.yes(main);
		main.resume();
		Apps.settle(main);
		Apps.click(main, R.id.bt_inv_checkout);
		assertEquals("Lund", Apps.text(main.get(), R.id.acct_entryd_lastname));
		// The account area holds exactly one child, so the replacement did not add a second
		// customer.
		assertEquals(1, ((android.view.ViewGroup) main.get().findViewById(R.id.fc_account)).getChildCount());
	}

	@Test
	public void transactionsFilterByStatusWithCountsAndTotalsAndShowDetail() throws Exception {
		ActivityController<MainActivity> main = Pos.withData(Pos.LICENSE);
		// Four sales, one per state: CAP paid (Completed), HELMET parked, KAYAK canceled, and
		// CANOE left In Progress by pressing checkout without paying.
		addItem(main, "CAP");
		payCash(main);
		addItem(main, "HELMET");
		confirm(main, R.id.bt_inv_park);
		addItem(main, "KAYAK");
		confirm(main, R.id.bt_inv_cancel);
		addItem(main, "CANOE");
		main.get().findViewById(R.id.bt_inv_checkout).performClick();
		ActivityController<TransactionsActivity> tr = transactions(main);
		// Spinner positions 0 to 5 map to these labels in order. All Sales sums the other states:
		// 5 + 14 + 30 + 25 = $74.00 over 4 rows, and Cash Drop is empty.
		String[] labels = {"(1) - Parked", "(1) - Completed", "(1) - In Progress", "(1) - Canceled", "(4) - All Sales", "(0) - Cash Drop"};
		String[] totals = {"$5.00", "$14.00", "$30.00", "$25.00", "$74.00", "$0.00"};
		for (int i = 0; i < labels.length; i++) {
			ListView rows = Pos.filter(tr, i);
			assertEquals(labels[i], ((Spinner) tr.get().findViewById(R.id.sp_tran_summ_state)).getSelectedItem());
			assertEquals(totals[i], Apps.text(tr.get(), R.id.trans_summ_grandtotal));
			assertEquals(i == 4 ? 4 : i == 5 ? 0 : 1, rows.getAdapter().getCount());
		}
		// Status 1 is Completed, and row 0 there is the CAP sale. Its total of $14.00 and tax of
		// $0.96 make up the $14.96 paid in cash.
		open(tr, 1, 0);
		assertEquals("Completed", Apps.text(tr.get(), R.id.tran_summd_invstate));
		assertEquals("$14.00", Apps.text(tr.get(), R.id.tran_summd_total));
		assertEquals("$0.96", Apps.text(tr.get(), R.id.tran_summd_tax));
		assertEquals(1, ((ListView) tr.get().findViewById(R.id.invoicedetaillines)).getAdapter().getCount());
	}

	@Test
	public void noteIsSavedParkedSaleIsRecalledAndCompletedSaleIsRefunded() throws Exception {
		ActivityController<MainActivity> main = Pos.withData(Pos.LICENSE);
		addItem(main, "CAP");
		payCash(main);
		addItem(main, "HELMET");
		confirm(main, R.id.bt_inv_park);

		ActivityController<TransactionsActivity> tr = transactions(main);
		// The note is entered on the completed sale, and the screen is then closed and reopened,
		// so the note must come back from a fresh TransactionsActivity.
		open(tr, 1, 0);
		tr.get().findViewById(R.id.bt_notes).performClick();
		Apps.answer(tr, "Paddle returned late");
		back(main, tr);
		tr = transactions(main);
		open(tr, 1, 0);
		assertEquals("Paddle returned late", Apps.text(tr.get(), R.id.tran_summd_notes));

		// Status 0 is Parked; recalling HELMET puts it back on the sale screen, where it is
		// canceled before the refund.
		open(tr, 0, 0);
		tr.get().findViewById(R.id.bt_recall).performClick();
		back(main, tr);
		assertEquals("HELMET", line(main, 0, R.id.inv_part));
		confirm(main, R.id.bt_inv_cancel);

		tr = transactions(main);
		open(tr, 1, 0);
		// Refunding the completed CAP sale yields a line of -1.00 and a grand total of -$14.96,
		// the negative of what was paid.
		tr.get().findViewById(R.id.bt_refund).performClick();
		back(main, tr);
		assertEquals("CAP", line(main, 0, R.id.inv_part));
		assertEquals("-1.00", line(main, 0, R.id.inv_qty));
		assertEquals("-$14.96", Apps.text(main.get(), R.id.inv_grandtotal));
	}

	@Test
	public void cashDropNeedsTheClerksPinAndReducesCashOnHand() throws Exception {
		ActivityController<MainActivity> main = Pos.withData(Pos.LICENSE);
		addItem(main, "CAP");
		payCash(main);
		ActivityController<TransactionsActivity> tr = transactions(main);
		shadowOf(tr.get()).clickMenuItem(R.id.menu_cashdrop);
		Apps.settle(tr);
		AlertDialog drop = ShadowAlertDialog.getLatestAlertDialog();
		// After one cash sale of $14.96, that amount is the cash on hand.
		assertTrue(shadowOf(drop).getMessage().toString().startsWith("Cash on hand: $14.96"));
		Apps.select((Spinner) drop.findViewById(R.id.sp_cashdrop_clerk), "Sam Sales");
		((EditText) drop.findViewById(R.id.et_cashdrop_amount)).setText("10");
		EditText pin = (EditText) drop.findViewById(R.id.et_cashdrop_pin);
		pin.setText("1234");
		drop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A wrong PIN only sets an error on the field, and no new dialog replaces the drop dialog.
		assertEquals("Incorrect PIN!", pin.getError());
		assertSame(drop, ShadowAlertDialog.getLatestAlertDialog());
		pin.setText("2468");
		// The clerk's PIN is accepted, and a confirmation is answered with yes; the drop dialog
		// must be closed after that.
		drop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Apps.yes(tr);
		assertFalse(drop.isShowing());

		ListView rows = Pos.filter(tr, 5);
		assertEquals("(1) - Cash Drop", ((Spinner) tr.get().findViewById(R.id.sp_tran_summ_state)).getSelectedItem());
		assertEquals("-$10.00", Apps.text(tr.get(), R.id.trans_summ_grandtotal));
		assertEquals("Cash Drop by Sam Sales", Apps.text(rows.getChildAt(0), R.id.tran_summ_product));
		back(main, tr);
		tr = transactions(main);
		shadowOf(tr.get()).clickMenuItem(R.id.menu_cashdrop);
		// The reopened dialog reports 14.96 - 10.00 = $4.96.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Cash on hand: $4.96"));
	}

	private ListView find(ActivityController<SearchActivity> search, int field, int button, String value) throws Exception {
		((EditText) search.get().findViewById(field)).setText(value);
		search.get().findViewById(button).performClick();
		Apps.settle(search);
		// The inventory find button reads the inventory result list, and any other button reads
		// the customer result list.
		return (ListView) search.get().findViewById(button == R.id.bt_search_find ? R.id.lv_search_result_entries : R.id.lv_searchresult_cust_entries);
	}

	/** Adds the first item the inventory search finds for the part number. */
	private void addItem(ActivityController<MainActivity> main, String partNumber) throws Exception {
		ActivityController<SearchActivity> search = Pos.itemDetails(main, partNumber);
		search.get().findViewById(R.id.bt_searchdetails_add).performClick();
		Pos.leaveSearch(main, search);
		assertTrue(search.get().isFinishing());
	}

	/** Finds a customer by last name, opens the details and presses Add to Sale; back on the sale screen once it finishes. */
	private void addCustomer(ActivityController<MainActivity> main, String lastName) throws Exception {
		// Index 1 opens the customer search, where 0 opens inventory.
		ActivityController<SearchActivity> search = Pos.search(main, 1);
		ListView results = find(search, R.id.et_search_cust_lastname, R.id.bt_search_cust_find, lastName);
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(results.getChildAt(0), 0, 0);
		Apps.click(search, R.id.bt_searchresult_cust_details);
		assertTrue(text(Apps.topWindow(search.get()), lastName));
		search.get().findViewById(R.id.bt_searchcustdetails_add).performClick();
		// Add may first ask a question and leave the search open; main is resumed here only once
		// the search is finishing.
		if (search.get().isFinishing()) {
			main.resume();
			Apps.settle(main);
		}
	}

	/** Checkout, pay the balance in cash, complete, close the receipt preview. */
	private void payCash(ActivityController<MainActivity> main) throws Exception {
		Apps.click(main, R.id.bt_inv_checkout);
		Pos.payCash(main);
		Apps.click(main, R.id.bt_complete);
		// The receipt preview is taken from the top window, and its Done button closes it.
		Apps.topWindow(main.get()).findViewById(R.id.bt_preview_done).performClick();
		Apps.settle(main);
	}

	/** Presses a sale-screen button and says yes to its question. */
	private void confirm(ActivityController<MainActivity> main, int button) throws Exception {
		main.get().findViewById(button).performClick();
		Apps.yes(main);
	}

	private ActivityController<TransactionsActivity> transactions(ActivityController<MainActivity> main) throws Exception {
		// The menu item starts TransactionsActivity. main is paused as it would be when covered,
		// and the intent it started becomes a running controller.
		shadowOf(main.get()).clickMenuItem(R.id.menu_transactions);
		main.pause();
		return Apps.started(TransactionsActivity.class, shadowOf(main.get()).getNextStartedActivity());
	}

	/** Picks the status in the spinner and taps the row to show its detail. */
	private void open(ActivityController<TransactionsActivity> tr, int status, int row) throws Exception {
		ListView rows = Pos.filter(tr, status);
		// Row here is a child index, so it counts only laid-out rows.
		rows.performItemClick(rows.getChildAt(row), row, row);
		Apps.settle(tr);
	}

	private void back(ActivityController<MainActivity> main, ActivityController<TransactionsActivity> tr) throws Exception {
		// finish alone leaves the controller alive, so the child is taken through pause, stop and
		// destroy, and then main is resumed and settled.
		tr.get().finish();
		tr.pause().stop().destroy();
		main.resume();
		Apps.settle(main);
	}

	/** The text of a view in the sale screen's invoice line at position. */
	private static String line(ActivityController<MainActivity> main, int position, int id) {
		ListView lines = (ListView) main.get().findViewById(R.id.invoicelines);
		// Fails clearly when no row is laid out at that position, before the text is read.
		assertNotNull(lines.getChildAt(position));
		return Apps.text(lines.getChildAt(position), id);
	}

	/** True when a shown TextView under view holds the text. */
	private static boolean text(android.view.View view, String value) {
		// The search is depth-first. A hidden TextView with the text does not count, but its
		// siblings are still searched.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(value) && view.isShown()) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (text(group.getChildAt(i), value)) {
					return true;
				}
			}
		}
		return false;
	}
}
