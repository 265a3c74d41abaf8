/*
 * Drives the daily tasks screen (SynchActivity) under Robolectric on a landscape 1280 by 800
 * configuration. The screen is reached from the sale screen's menu after Pos has licensed the app
 * and loaded the back office's data. Each test walks one task through its UI: the time clock tiles
 * and PIN prompt, a checklist ticked and saved with a clerk and PIN, an opening and then a closing
 * inventory count, and pending invoice uploads. The private helpers check that a menu item is
 * visible before clicking it, fill the latest dialog, and settle the looper after each step.
 * Results are then read back from the content providers through Apps.column.
 */
package com.seltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.seltedex.business.Checklist;
import com.seltedex.business.ChecklistItem;
import com.seltedex.data.CheckInOutProvider;
import com.seltedex.data.ChecklistProvider;
import com.seltedex.data.InventoryProvider;
import com.seltedex.data.InvoiceProvider;
import com.seltedex.enums.ChecklistFlag;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Daily tasks (SynchActivity from the sale screen's menu): time clock, checklist, inventory count, pending uploads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DailyTaskJobsTest {

	@Test
	public void timeClockChecksAnEmployeeInAndOut() throws Exception {
		ActivityController<SynchActivity> tasks = Apps.open(Pos.withData(Pos.LICENSE), R.id.menu_daily_tasks, SynchActivity.class);
		GridView users = (GridView) tasks.get().findViewById(R.id.userGridView);

		// A wrong PIN is refused with a toast and the tile stays OUT; 2468 is the PIN the next
		// call uses to clock Sam Sales in.
		View sam = clock(tasks, users, "Sam Sales", "1234");
		assertEquals("Incorrect PIN value entered", ShadowToast.getTextOfLatestToast());
		assertEquals("OUT", Apps.text(sam, R.id.userbutton_state));

		clock(tasks, users, "Sam Sales", "2468");
		assertEquals("IN", Apps.text(sam, R.id.userbutton_state));
		// Clocking in writes a single CheckInOut row flagged In.
		assertEquals("[In]", Apps.column(CheckInOutProvider.CONTENT_ALL_RECORDS, "CheckInOutFlag").toString());

		clock(tasks, users, "Sam Sales", "2468");
		assertEquals("OUT", Apps.text(sam, R.id.userbutton_state));
		// After clocking out the table still holds one row, now flagged Out, rather than one In
		// row and one Out row; that row carries the employee id checked below.
		assertEquals("[Out]", Apps.column(CheckInOutProvider.CONTENT_ALL_RECORDS, "CheckInOutFlag").toString());
		assertEquals("[00000000-0000-0000-0000-000000000002]", Apps.column(CheckInOutProvider.CONTENT_ALL_RECORDS, "EmployeeId").toString());
	}

	@Test
	public void checklistIsTickedAndCompletedWithAClerksPinAndCancelDiscards() throws Exception {
		// Licence 056870 is used here, not LICENSE, because choose asserts that the checklist menu
		// item is visible.
		ActivityController<MainActivity> main = Pos.withData("056870");
		// The checklist is saved before daily tasks opens, so the screen finds an Opening
		// checklist with two items, "Open store" being its name.
		checklist("Open store", "Lights on", "Till counted");
		ActivityController<SynchActivity> tasks = Apps.open(main, R.id.menu_daily_tasks, SynchActivity.class);

		ListView list = openChecklist(tasks);
		tick(tasks, list, 0);
		// Cancel asks for confirmation; answering yes removes the checklist fragment, which the
		// next assertion checks.
		tasks.get().findViewById(R.id.bt_checklist_cancel).performClick();
		Apps.yes(tasks);
		assertNull(tasks.get().getFragmentManager().findFragmentByTag("ChecklistFragment"));

		list = openChecklist(tasks);
		// Reopening rebuilds the list from the saved checklist, so it shows both items again.
		assertEquals(2, list.getChildCount());
		tick(tasks, list, 0);
		tasks.get().findViewById(R.id.bt_checklist_complete).performClick();
		// Completing while row 1 is unticked is refused with a toast, and the fragment stays open
		// for the second tick.
		assertEquals("One or more checklist items have not been completed!", ShadowToast.getTextOfLatestToast());
		tick(tasks, list, 1);
		tasks.get().findViewById(R.id.bt_checklist_complete).performClick();
		// Spinner position 2 picks the clerk; 1234 is rejected with an error on the PIN field, the
		// dialog stays up, and the next call refills that same latest dialog.
		AlertDialog confirm = clerkAndPin(tasks, 2, "1234");
		assertEquals("Incorrect PIN!", ((EditText) confirm.findViewById(R.id.et_select_user_pin)).getError().toString());
		clerkAndPin(tasks, 2, "2468");

		// An accepted PIN closes the fragment and saves a checklist date record carrying the
		// clerk's employee id.
		assertNull(tasks.get().getFragmentManager().findFragmentByTag("ChecklistFragment"));
		assertEquals("[00000000-0000-0000-0000-000000000002]", Apps.column(ChecklistProvider.DATE_CONTENT_ALL_RECORDS, "EmployeeId").toString());
	}

	@Test
	public void inventoryCountIsSavedAndADifferenceOverriddenWithAReport() throws Exception {
		ActivityController<SynchActivity> tasks = Apps.open(Pos.withData("056870"), R.id.menu_daily_tasks, SynchActivity.class);

		// The helper enters 3, 4, 5 and so on into the rows; saving with clerk 0 and PIN 1234
		// writes one count header flagged O.
		openCount(tasks, "Inventory Count : Opening");
		tasks.get().findViewById(R.id.bt_invcount_complete).performClick();
		clerkAndPin(tasks, 0, "1234");
		assertEquals("[O]", Apps.column(InventoryProvider.CONTENT_ALL_INVENTORYCOUNTHEADER_RECORDS, "InventoryCountFlag").toString());

		// Once an Opening header exists, the same menu item opens the Closing count.
		GridView counts = openCount(tasks, "Inventory Count : Closing");
		((EditText) counts.getChildAt(1).findViewById(R.id.inventory_count_qty)).setText("9");
		// Row 1 is changed from 4 to 9, so only that row differs from the Opening count. Saving
		// marks that row as a mismatch and raises a differences dialog before the clerk dialog.
		tasks.get().findViewById(R.id.bt_invcount_complete).performClick();
		InventoryCountFragment pane = (InventoryCountFragment) tasks.get().getFragmentManager().findFragmentByTag("InventoryCountFragment");
		assertTrue(pane.getCountInfo().get(1).isPrevcountMismatch());
		assertFalse(pane.getCountInfo().get(0).isPrevcountMismatch());
		AlertDialog differences = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Inventory Count differences noted!", shadowOf(differences).getTitle().toString());
		// Accepting the differences leads on to the clerk and PIN dialog, which clerkAndPin then
		// answers.
		Apps.yes(tasks);
		clerkAndPin(tasks, 0, "1234");

		assertEquals("[O, C]", Apps.column(InventoryProvider.CONTENT_ALL_INVENTORYCOUNTHEADER_RECORDS, "InventoryCountFlag").toString());
		// Amounts are stored scaled by one million: a count of 3 is 3000000. Indexes 0 and 1 hold
		// the Opening count's 3 and 4, and indexes 7 and 8 hold the Closing count's 3 and 9.
		List<String> amounts = Apps.column(InventoryProvider.CONTENT_ALL_INVENTORYCOUNT_RECORDS, "InventoryAmount");
		assertEquals("[3000000, 4000000]", amounts.subList(0, 2).toString());
		assertEquals("[3000000, 9000000]", amounts.subList(7, 9).toString());
		// The discrepancy report is read from the top window; its TSHIRT-L line pairs the previous
		// 4.00 with the new 9.00, which ties row 1 to that part.
		String report = Apps.texts(Apps.topWindow(tasks.get()));
		assertTrue(report, report.contains("INVENTORY COUNT DISCREPANCY REPORT"));
		assertTrue(report, report.contains("TSHIRT-L|    Previous: 4.00    New: 9.00"));
		assertNull(tasks.get().getFragmentManager().findFragmentByTag("InventoryCountFragment"));
	}

	@Test
	public void pendingUploadsAreSentSelectedSentAllOrMarkedSent() throws Exception {
		// Enabling the camera scanner lets Pos.sell scan barcodes through the scan button's
		// activity result.
		Pos.cameraScanner();
		ActivityController<MainActivity> main = Pos.withData(Pos.LICENSE);
		assertEquals(3, ((GridView) main.get().findViewById(R.id.touchGridViewTop)).getNumColumns());
		// Two sales give two invoices, numbered 000001 and 000002.
		Pos.sell(main, "0012345000017");
		Pos.sell(main, "0012345000055");

		// pendingList sets every invoice to P, so both invoices appear in the Sync list.
		ActivityController<SynchActivity> tasks = pendingList(main);
		ListView list = (ListView) tasks.get().findViewById(R.id.tran_list_lines);
		assertEquals("000001", Apps.text(list.getChildAt(0), R.id.tran_summ_invnum));
		// Only invoice 000001 is selected before Send Selected.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Apps.click(tasks, R.id.bt_pending_send_selected);
		// The two invoices end with different statuses, and the exception report lists only
		// 000002, the one that was not selected.
		assertEquals("[N, Y]", Apps.column(InvoiceProvider.CONTENT_ALL_RECORDS, "TransmissionStatus").toString());
		String mail = exceptionReport(tasks);
		assertTrue(mail, mail.contains("INVOICE UPLOAD EXCEPTION REPORT") && mail.contains("000002") && !mail.contains("000001"));
		assertTrue(tasks.get().getFragmentManager().findFragmentByTag("SyncFragment").isVisible());
		// The Sync fragment's two panes split the 1280 width evenly, 640 each.
		assertEquals("640/640", tasks.get().findViewById(R.id.fc_sync_left).getWidth() + "/" + tasks.get().findViewById(R.id.fc_sync_right).getWidth());

		tasks = pendingList(main);
		// Send All leaves both invoices at N and starts no activity, so no report is mailed.
		Apps.click(tasks, R.id.bt_pending_send_all);
		assertEquals("[N, N]", Apps.column(InvoiceProvider.CONTENT_ALL_RECORDS, "TransmissionStatus").toString());
		assertNull(shadowOf(tasks.get()).getNextStartedActivity());

		tasks = pendingList(main);
		// Mark All Sent sets both invoices to Y and still mails a report that lists both of them.
		Apps.click(tasks, R.id.bt_pending_mark_all_sent);
		assertEquals("[Y, Y]", Apps.column(InvoiceProvider.CONTENT_ALL_RECORDS, "TransmissionStatus").toString());
		mail = exceptionReport(tasks);
		assertTrue(mail, mail.contains("000001") && mail.contains("000002"));
	}

	/** Picks a daily tasks menu item, which must be shown on this screen and licence. */
	private void choose(ActivityController<SynchActivity> tasks, int item) throws Exception {
		// The options menu is built on a RoboMenu only to check visibility; the click goes through
		// the activity's shadow, and settle lets the fragment transaction run.
		RoboMenu menu = new RoboMenu(tasks.get());
		tasks.get().onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(item).isVisible());
		shadowOf(tasks.get()).clickMenuItem(item);
		Apps.settle(tasks);
	}

	/** Taps the employee's tile and answers the PIN prompt; returns the tile. */
	private View clock(ActivityController<SynchActivity> tasks, GridView users, String name, String pin) throws Exception {
		View tile = null;
		// Every tile whose caption matches is clicked. If none matches, tile stays null, yet the
		// PIN prompt is still answered.
		for (int i = 0; i < users.getChildCount(); i++) {
			if (name.equals(Apps.text(users.getChildAt(i), R.id.userbutton_caption))) {
				tile = users.getChildAt(i);
				users.performItemClick(tile, i, i);
			}
		}
		Apps.answer(tasks, pin);
		return tile;
	}

	/** Saves an Opening checklist with its items as the checklist editor does. */
	private void checklist(String name, String... items) {
		Checklist list = new Checklist();
		list.setName(name);
		list.setDefaultFlag(ChecklistFlag.Opening);
		for (String text : items) {
			ChecklistItem item = new ChecklistItem();
			item.setItem(text);
			list.addChecklistItem(item);
		}
		// Items are ordered before saving, matching the checklist editor's steps.
		list.orderChecklistItems();
		list.save(RuntimeEnvironment.getApplication());
	}

	private ListView openChecklist(ActivityController<SynchActivity> tasks) throws Exception {
		choose(tasks, R.id.menu_checklist);
		assertEquals("Checklist : Opening", Apps.text(tasks.get(), R.id.tv_checklist_caption));
		return (ListView) tasks.get().findViewById(R.id.lv_checklist);
	}

	private void tick(ActivityController<SynchActivity> tasks, ListView list, int row) throws Exception {
		// Position and id are both the row index, and settle applies the tick before the next
		// click.
		list.performItemClick(list.getChildAt(row), row, row);
		Apps.settle(tasks);
	}

	/** Opens the inventory count and enters 3, 4, 5 ... on the rows shown. */
	private GridView openCount(ActivityController<SynchActivity> tasks, String caption) throws Exception {
		choose(tasks, R.id.menu_invcount);
		assertEquals(caption, Apps.text(tasks.get(), R.id.tv_invcount_caption));
		GridView counts = (GridView) tasks.get().findViewById(R.id.inventoryCountGridView);
		// The value i + 3 gives row 0 a count of 3 and row 1 a count of 4, the values the amount
		// assertions expect.
		for (int i = 0; i < counts.getChildCount(); i++) {
			((EditText) counts.getChildAt(i).findViewById(R.id.inventory_count_qty)).setText(Integer.toString(i + 3));
		}
		return counts;
	}

	/** Picks the clerk in the save dialog, enters the PIN and presses Ok; returns the dialog. */
	private AlertDialog clerkAndPin(ActivityController<SynchActivity> tasks, int clerk, String pin) throws Exception {
		// Reads the latest dialog, so it must be called after the click that opens the save
		// dialog. The spinner selection is settled before the PIN is typed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.sp_select_user)).setSelection(clerk);
		Apps.settle(tasks);
		((EditText) dialog.findViewById(R.id.et_select_user_pin)).setText(pin);
		Apps.yes(tasks);
		return dialog;
	}

	/**
	 * Leaves every invoice Pending, as an upload cut off before the server answered leaves them
	 * (System5Loader marks each one Pending before sending it), then opens daily tasks and its Sync.
	 */
	private ActivityController<SynchActivity> pendingList(ActivityController<MainActivity> main) throws Exception {
		ContentValues values = new ContentValues();
		values.put("TransmissionStatus", "P");
		// A null selection updates every invoice row.
		RuntimeEnvironment.getApplication().getContentResolver().update(InvoiceProvider.CONTENT_ALL_RECORDS, values, null, null);
		ActivityController<SynchActivity> tasks = Apps.open(main, R.id.menu_daily_tasks, SynchActivity.class);
		choose(tasks, R.id.menu_synch);
		// Both invoices must be listed, which is why the upload test calls this again before each
		// button.
		assertEquals(2, ((ListView) tasks.get().findViewById(R.id.tran_list_lines)).getChildCount());
		return tasks;
	}

	/** The text of the exception report handed to an e-mail client. */
	private static String exceptionReport(ActivityController<SynchActivity> tasks) {
		// Reading the chooser consumes the next started activity, so each report can be read only
		// once.
		Intent chooser = shadowOf(tasks.get()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		return send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
	}
}
