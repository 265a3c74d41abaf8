/*
 * Drives the app's configuration screens under Robolectric: the layout editor, the checklist
 * editor, the PIN-guarded settings screen and the debug-log report. Each test starts from
 * Pos.withData, opens the settings through settings() with an admin PIN, and reaches an editor
 * with fromSettingsMenu(), which starts whatever activity the menu item launched. The editors
 * finish and start themselves again after new, save as, delete or a flag change, so each such step
 * goes through restarted(), and the fresh controller it returns must replace the old one. Results
 * are read back through the editors' static getAllLayouts and getAllChecklists, not from views.
 * The controllers map ties each preference fragment to its settings controller, so helpers that
 * only hold a fragment can still settle its activity.
 */
package com.seltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltedex.business.Checklist;
import com.seltedex.business.ChecklistItem;
import com.seltedex.business.Layout;
import com.seltedex.business.LayoutItem;
import com.seltedex.enums.ChecklistFlag;
import com.seltedex.enums.KeyType;
import com.seltedex.enums.LayoutFlag;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Layout editor, checklist editor, settings, debug log by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ConfigJobsTest {

	@Test
	public void layoutEditorBuildsAKeyboardTheSaleScreenShows() throws Exception {
		ActivityController<MainActivity> main = Pos.withData(Pos.LICENSE);
		ActivityController<? extends Activity> lc = fromSettingsMenu(main, R.id.menu_layoutconfig);
		// Each newByName returns a restarted controller, so the variable is reassigned; later
		// calls on the old one would act on a finished activity.
		lc = newByName(lc, R.id.bt_config_new, "Drinks");
		lc = newByName(lc, R.id.bt_config_new, "Snacks");
		load(lc, R.id.sp_config_load, R.id.bt_config_load, "Snacks");

		// drag the first inventory item onto "new", give it a tax, add it
		GridView inventory = (GridView) lc.get().findViewById(R.id.inventoryGridView);
		// The caption is read before the grid changes, so the edited key's caption can be compared
		// with it after save as.
		TextView dragged = (TextView) inventory.getChildAt(0).findViewById(R.id.inventory_layoutitem_caption);
		// Dropping an inventory cell onto the new-inventory button opens the item form for that
		// item.
		dragTo(lc, inventory, 0, R.id.bt_layoutitem_new_inv);
		click(lc, R.id.tv_layoutitem_taxes);
		AlertDialog taxes = ShadowAlertDialog.getLatestAlertDialog();
		// Ticks the first tax; it is checked later as non-zero tax flags on the key, after the
		// key's type has been changed.
		shadowOf(taxes.getListView()).performItemClick(0);
		ok(taxes);
		click(lc, R.id.bt_layoutitem_add);
		// a new sub-layout key attached to "Drinks"
		click(lc, R.id.bt_layoutitem_createsublayout);
		((EditText) lc.get().findViewById(R.id.et_layoutitem_caption)).setText("Drinks");
		((EditText) lc.get().findViewById(R.id.et_layoutitem_description)).setText("Drinks menu");
		// For a sub-layout key the same field opens a dialog holding the layout radio group, which
		// is what attaches the key to a layout.
		click(lc, R.id.tv_layoutitem_taxes);
		AlertDialog attach = ShadowAlertDialog.getLatestAlertDialog();
		((RadioGroup) attach.findViewById(R.id.layout_radiogroup)).check(0);
		ok(attach);
		click(lc, R.id.bt_layoutitem_add);
		// add all items, then make the inventory key a discount by dragging it onto "edit"
		shadowOf(lc.get()).clickMenuItem(R.id.menu_add_all_items);
		// The screen is settled before the confirmation dialog is read, so that the latest alert
		// dialog is the add-all one.
		Apps.settle(lc);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		Apps.settle(lc);
		GridView keys = (GridView) lc.get().findViewById(R.id.layoutConfigGridView);
		int inventoryCount = inventory.getAdapter().getCount();
		// Expected key count is the inventory key and the sub-layout key plus one key per
		// inventory item; with 5 inventory items the grid holds 7 keys.
		assertEquals(2 + inventoryCount, keys.getAdapter().getCount());
		// Child 1 is the inventory key: the sub-layout key added after it sits at position 0, as
		// the get(0) and get(1) checks below show.
		dragTo(lc, keys, 1, R.id.bt_layoutitem_edit);
		click(lc, R.id.tv_layoutitem_type);
		AlertDialog type = ShadowAlertDialog.getLatestAlertDialog();
		((RadioGroup) type.findViewById(R.id.keytype_radiogroup)).check(R.id.rb_kt_disc_amt);
		ok(type);
		click(lc, R.id.bt_layoutitem_update);
		click(lc, R.id.bt_layout_manage_save);

		// save as: the screen starts again and reads both layouts back from the store
		click(lc, R.id.bt_layout_manage_saveas);
		lc = nameDialog(lc, "Snacks copy");
		Layout snacks = layout("Snacks");
		assertEquals(2 + inventoryCount, snacks.getLayoutItems().size());
		LayoutItem sub = snacks.getLayoutItems().get(0);
		assertEquals(KeyType.SubLayout, sub.getKeyType());
		assertEquals("Drinks", sub.getCaption());
		// The sub-layout key's reference id must equal the Drinks layout's id, which shows the
		// attach dialog's choice was stored.
		assertEquals(layout("Drinks").getLayoutId().toString(), sub.getReferenceId().toString());
		LayoutItem edited = snacks.getLayoutItems().get(1);
		assertEquals(dragged.getText().toString(), edited.getCaption());
		assertEquals(KeyType.DiscountAmount, edited.getKeyType());
		assertTrue(edited.getTaxFlags().getValue() != 0);
		assertEquals(2 + inventoryCount, layout("Snacks copy").getLayoutItems().size());
		// delete the copy
		load(lc, R.id.sp_config_load, R.id.bt_config_load, "Snacks copy");
		click(lc, R.id.bt_layout_manage_delete);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		lc = restarted(lc);
		assertNull(layout("Snacks copy"));

		// make "Snacks" the upper grid: the sale screen shows its keys
		load(lc, R.id.sp_config_load, R.id.bt_config_load, "Snacks");
		// The flag field opens a first dialog whose OK opens the flag dialog, so the latest alert
		// dialog is read again after the first ok.
		click(lc, R.id.tv_layout_manage_flag);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		AlertDialog flag = ShadowAlertDialog.getLatestAlertDialog();
		((RadioGroup) flag.findViewById(R.id.defaultflag_radiogroup)).check(R.id.rb_uppergrid);
		ok(flag);
		lc = restarted(lc);
		assertEquals(LayoutFlag.UpperGrid, layout("Snacks").getDefaultFlag());
		// Pausing and resuming the sale screen makes it show the new upper grid, whose keys keep
		// the layout's order, with "Drinks" first.
		Apps.pauseResume(main);
		Adapter grid = ((GridView) main.get().findViewById(R.id.touchGridViewTop)).getAdapter();
		assertEquals(2 + inventoryCount, grid.getCount());
		assertEquals("Drinks", ((LayoutItem) grid.getItem(0)).getCaption());
	}

	@Test
	public void checklistEditorKeepsItemsOrderAndFlag() throws Exception {
		// one of the two licences that switch checklists on
		ActivityController<MainActivity> main = Pos.withData("056870");
		ActivityController<? extends Activity> cc = fromSettingsMenu(main, R.id.menu_checklistconfig);
		cc = newByName(cc, R.id.bt_checklist_config_new, "Spare");
		cc = newByName(cc, R.id.bt_checklist_config_new, "Morning");
		load(cc, R.id.sp_checklist_config_load, R.id.bt_checklist_config_load, "Morning");
		// Four items are added; the last one exists only to be dropped onto delete.
		for (String item : new String[] { "Count the till", "Unlock doors", "Lights on", "Typo" }) {
			click(cc, R.id.bt_checklistitem_new);
			((EditText) cc.get().findViewById(R.id.et_checklistitem_item)).setText(item);
			click(cc, R.id.bt_checklistitem_add);
		}
		// new items go first: Typo, Lights on, Unlock doors, Count the till
		ListView rows = (ListView) cc.get().findViewById(R.id.checklistConfigListView);
		// Row 0 is "Typo"; dropping it on delete leaves Lights on, Unlock doors, Count the till.
		dragTo(cc, rows, 0, R.id.bt_checklistitem_delete);
		// After the delete, row 2 is "Count the till"; dropping it onto row 0 gives the order the
		// assertion expects.
		dragTo(cc, rows, 2, rows.getChildAt(0));
		click(cc, R.id.bt_checklist_manage_save);
		// close without saving again: the screen starts again and reads the checklists back
		click(cc, R.id.bt_checklist_manage_close);
		// The negative button declines saving again, so what is read back is what the save button
		// wrote.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		cc = restarted(cc);
		assertEquals(Arrays.asList("Count the till", "Lights on", "Unlock doors"), items(checklist("Morning")));

		load(cc, R.id.sp_checklist_config_load, R.id.bt_checklist_config_load, "Morning");
		click(cc, R.id.tv_checklist_manage_flag);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		AlertDialog flag = ShadowAlertDialog.getLatestAlertDialog();
		((RadioGroup) flag.findViewById(R.id.defaultflag_checklist_radiogroup)).check(R.id.rb_checklist_opening);
		ok(flag);
		cc = restarted(cc);
		assertEquals(ChecklistFlag.Opening, checklist("Morning").getDefaultFlag());
		// The flag change keeps all 3 items.
		assertEquals(3, checklist("Morning").getChecklistItems().size());

		load(cc, R.id.sp_checklist_config_load, R.id.bt_checklist_config_load, "Spare");
		click(cc, R.id.bt_checklist_manage_delete);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		cc = restarted(cc);
		assertNull(checklist("Spare"));
		assertNotNull(checklist("Morning"));
	}

	@Test
	public void settingsOpenBehindTheAdminPinAndShowWhatIsSaved() throws Exception {
		ActivityController<MainActivity> main = Pos.withData(Pos.LICENSE);
		// A wrong PIN starts no activity, so settings() returns null and the PIN dialog stays open
		// with its error.
		assertNull(settings(main, "2468"));
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(check.isShowing());
		assertEquals("Incorrect PIN!", ((EditText) check.findViewById(R.id.et_select_user_pin)).getError().toString());
		check.dismiss();

		ActivityController<SettingsActivity> settings = settings(main, "1234");
		// The settings list has 11 headers; the loop opens each one and requires at least one
		// preference on its screen.
		assertEquals(11, settings.get().getListAdapter().getCount());
		for (int header = 0; header < 11; header++) {
			PreferenceFragment screen = header(settings, header);
			assertTrue(screen.getPreferenceScreen().getPreferenceCount() > 0);
		}
		PreferenceFragment company = header(settings, 2);
		EditTextPreference name = (EditTextPreference) company.findPreference("company_name");
		// Clicking the row opens the edit dialog; the text is set in its EditText and OK commits
		// it to the shared preferences.
		clickPreference(company, "company_name");
		name.getEditText().setText("Corner Shop");
		ok((AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals("Corner Shop", new AppPreferences(main.get()).getCompanyName());
		assertEquals("Corner Shop", name.getSummary().toString());
		PreferenceFragment numbering = header(settings, 1);
		clickPreference(numbering, "location_prefix");
		((EditTextPreference) numbering.findPreference("location_prefix")).getEditText().setText("B");
		ok((AlertDialog) ShadowDialog.getLatestDialog());
		AppPreferences saved = new AppPreferences(main.get());
		// The invoice number summary is built from the location prefix, the device prefix and the
		// padded next number, so it must change with the prefix.
		assertEquals("B" + saved.getDevicePrefix() + saved.getNextInvoiceNumberPadded(), numbering.findPreference("invoice_number").getSummary().toString());
	}

	@Test
	public void debugLogIsSentByEmail() throws Exception {
		ActivityController<MainActivity> main = Pos.withData(Pos.LICENSE);
		// About: switch error logging on, use the app, switch it off
		PreferenceFragment about = header(settings(main, "1234"), 8);
		// Clicking error_log switches logging on; the pause and resume of the sale screen then
		// writes the report file.
		clickPreference(about, "error_log");
		Apps.pauseResume(main);
		File log = new File(main.get().getFilesDir(), MainActivity.DEBUG_REPORT);
		assertTrue(log.exists());
		// A second settings screen is opened through the PIN again to switch logging off.
		about = header(settings(main, "1234"), 8);
		clickPreference(about, "error_log");
		// Switching logging off opens the report dialog; the settings controller is found through
		// settingsOf because only the fragment is at hand.
		Apps.settle(settingsOf(about));
		Dialog report = ShadowDialog.getLatestDialog();
		((EditText) report.findViewById(R.id.et_enter_email)).setText("owner@example.com");
		report.findViewById(R.id.bt_sendreport).performClick();
		// The started intent wraps the mail intent in EXTRA_INTENT, as a chooser intent does.
		Intent mail = shadowOf(about.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("owner@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Sending the report deletes the log file.
		assertFalse(log.exists());
	}

	/** Menu Settings, the admin's PIN; returns the settings screen, or null if none opened. */
	private ActivityController<SettingsActivity> settings(ActivityController<MainActivity> main, String pin) throws Exception {
		shadowOf(main.get()).clickMenuItem(R.id.menu_settings);
		Apps.settle(main);
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) check.findViewById(R.id.et_select_user_pin)).setText(pin);
		ok(check);
		// Only a correct PIN starts SettingsActivity; otherwise getNextStartedActivity yields
		// null.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		return next == null ? null : Apps.started(SettingsActivity.class, next);
	}

	private ActivityController<? extends Activity> fromSettingsMenu(ActivityController<MainActivity> main, int item) throws Exception {
		ActivityController<SettingsActivity> settings = settings(main, "1234");
		shadowOf(settings.get()).clickMenuItem(item);
		Intent next = shadowOf(settings.get()).getNextStartedActivity();
		// The class is taken from the started intent, so any editor reached from the settings menu
		// can be started the same way.
		return Apps.started(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** The screen finished and started itself again (its way of closing an edit). */
	private ActivityController<? extends Activity> restarted(ActivityController<? extends Activity> screen) throws Exception {
		// Settling first lets the pending finish and restart happen before the finishing check.
		Apps.settle(screen);
		assertTrue(screen.get().isFinishing());
		// The restart intent is captured before the old controller is destroyed; the new
		// controller is started from it with the same activity class.
		Intent again = shadowOf(screen.get()).getNextStartedActivity();
		screen.pause().stop().destroy();
		return Apps.started(screen.get().getClass(), again);
	}

	private ActivityController<? extends Activity> newByName(ActivityController<? extends Activity> screen, int button, String name) throws Exception {
		click(screen, button);
		return nameDialog(screen, name);
	}

	private ActivityController<? extends Activity> nameDialog(ActivityController<? extends Activity> screen, String name) throws Exception {
		// The name is typed into the dialog the button opened; confirming it restarts the screen.
		Apps.answer(screen, name);
		return restarted(screen);
	}

	private void load(ActivityController<? extends Activity> screen, int spinner, int button, String name) throws Exception {
		Spinner list = (Spinner) screen.get().findViewById(spinner);
		for (int i = 0; i < list.getCount(); i++) {
			// An entry matches when it is exactly the name or the name followed by three spaces;
			// "Snacks" therefore does not select "Snacks copy". When several entries match, the
			// last one stays selected.
			if (list.getItemAtPosition(i).toString().startsWith(name + "   ") || list.getItemAtPosition(i).equals(name)) {
				list.setSelection(i);
			}
		}
		click(screen, button);
	}

	private void ok(AlertDialog dialog) throws Exception {
		// The main looper is idled so work posted by the click runs before the test goes on.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void click(ActivityController<? extends Activity> screen, int id) throws Exception {
		// performClick returns false when the view has no click listener, so the assertion fails
		// on a dead button.
		assertTrue(screen.get().findViewById(id).performClick());
		Apps.settle(screen);
	}

	/** A touch on the grid's child starts the drag the code's touch listener begins; the drop lands on target. */
	private void dragTo(ActivityController<? extends Activity> screen, AdapterView<?> grid, int child, int target) throws Exception {
		dragTo(screen, grid, child, screen.get().findViewById(target));
	}

	private void dragTo(ActivityController<? extends Activity> screen, AdapterView<?> grid, int child, View drop) throws Exception {
		View from = grid.getChildAt(child);
		// The touch lands 5 pixels inside the child's top-left corner so it hits that child.
		float x = from.getLeft() + 5, y = from.getTop() + 5;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// the view the code drags: the inventory cell's caption, else the key or checklist row itself
		View caption = from.findViewById(R.id.inventory_layoutitem_caption);
		if (caption == null) {
			caption = from;
		}
		// Started, drop and ended are sent in that order; the drop carries the dragged view as
		// local state, which the drop target reads to find the source.
		drop.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
		drop.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(caption).build());
		drop.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
		Apps.settle(screen);
	}

	/** Clicks a header of the settings list and returns the preference screen it opens. */
	private PreferenceFragment header(ActivityController<SettingsActivity> settings, int position) throws Exception {
		// The first PreferenceFragment found after the click is returned, and its activity is
		// mapped to this settings controller.
		shadowOf(settings.get().getListView()).performItemClick(position);
		Apps.settle(settings);
		for (android.app.Fragment fragment : settings.get().getFragmentManager().getFragments()) {
			if (fragment instanceof PreferenceFragment) {
				controllers.put(fragment.getActivity(), settings);
				return (PreferenceFragment) fragment;
			}
		}
		throw new AssertionError("no preference screen for header " + position);
	}

	/**
	 * Filled by header(); lets clickPreference and debugLogIsSentByEmail settle the right settings
	 * activity when they only hold a fragment.
	 */
	private final java.util.Map<Activity, ActivityController<SettingsActivity>> controllers = new java.util.HashMap<>();

	private ActivityController<SettingsActivity> settingsOf(PreferenceFragment fragment) {
		return controllers.get(fragment.getActivity());
	}

	/** Clicks the preference's row in its screen's list. */
	private void clickPreference(PreferenceFragment screen, String key) throws Exception {
		Preference preference = screen.findPreference(key);
		ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compared by identity, since the list adapter holds the Preference objects
			// themselves.
			if (list.getAdapter().getItem(i) == preference) {
				shadowOf(list).performItemClick(i);
				Apps.settle(settingsOf(screen));
				return;
			}
		}
		throw new AssertionError(key + " not listed");
	}

	private static Checklist checklist(String name) {
		// A linear search by name; null when no checklist has that name, which the delete checks
		// rely on.
		for (Checklist checklist : ChecklistConfigActivity.getAllChecklists()) {
			if (name.equals(checklist.getName())) {
				return checklist;
			}
		}
		return null;
	}

	private static List<String> items(Checklist checklist) {
		List<String> names = new ArrayList<String>();
		for (ChecklistItem item : checklist.getChecklistItems()) {
			names.add(item.getItem());
		}
		return names;
	}

	private static Layout layout(String name) {
		for (Layout layout : LayoutConfigActivity.getAllLayouts()) {
			// Layouts are matched by description, which holds the name given when the layout was
			// created.
			if (name.equals(layout.getDescription())) {
				return layout;
			}
		}
		return null;
	}
}
