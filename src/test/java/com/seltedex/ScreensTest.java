package com.seltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.ViewGroup;

import com.seltedex.alarm.TimeDialogFragment;
import com.seltedex.business.Payment;
import com.seltedex.business.Report;
import com.seltedex.business.WMoney;
import com.seltedex.enums.SearchType;
import com.seltedex.enums.TaskStateFlag;
import com.seltedex.printers.PreviewPrinter;
import com.seltedex.printers.ReceiptOptionsDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every activity and dialog opens under Robolectric; each one's code finds the views it
 * looks up (a missing view or one of another type would throw while the screen opens).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyScreenAndDialogOpens() throws Exception {
		ActivityController<MainActivity> main = Pos.start();
		Intent[] screens = {
				screen(SettingsActivity.class), screen(TransactionsActivity.class), screen(ReportsActivity.class),
				screen(ChecklistConfigActivity.class), screen(LayoutConfigActivity.class), screen(TimeClockActivity.class),
				screen(SignatureCaptureActivity.class).putExtra("HaveEmail", true),
				screen(System5Activity.class).putExtra(System5Activity.SYSTEM5_CONNECTION_CHECK_KEY, System5Activity.SYSTEM5_CONNECTION_CHECK),
				screen(SearchActivity.class).putExtra(SearchType.SEARCHKEY, SearchType.toString(SearchType.searchInventory)),
				screen(SearchActivity.class).putExtra(SearchType.SEARCHKEY, SearchType.toString(SearchType.searchCustomer)),
				screen(SynchActivity.class).putExtra("task_state", TaskStateFlag.toString(TaskStateFlag.General)),
				screen(SynchActivity.class).putExtra("task_state", TaskStateFlag.toString(TaskStateFlag.Opening)),
				screen(SynchActivity.class).putExtra("task_state", TaskStateFlag.toString(TaskStateFlag.Closing)) };
		for (Intent intent : screens) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// the reconnect screen is offered only while the app is offline
			((WindwardApplication) main.get().getApplication()).setAppOnlineStatus(type != System5Activity.class);
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
			Apps.settle(screen);
			ViewGroup content = (ViewGroup) screen.get().findViewById(android.R.id.content);
			// System5Activity has no content of its own: its screen is the status dialog
			Dialog shown = ShadowDialog.getLatestDialog();
			assertTrue(type.getSimpleName(), content.getChildCount() > 0 || (shown != null && shown.isShowing()));
		}
		// as MainActivity opens it: with the payment to process
		CreditPaymentDialogFragment credit = new CreditPaymentDialogFragment();
		Payment payment = new Payment();
		payment.setAmount(new WMoney("12.50"));
		credit.setPaymentToProcess(payment);
		// the preview shows the report the app hands it
		((WindwardApplication) main.get().getApplication()).setReportToPrint(new Report());
		DialogFragment[] dialogs = { new LicenseDialogFragment(), new LoginScreenDialogFragment(), new BugReportDialogFragment(),
				new FreeFormDialogFragment(), new TimeDialogFragment(), new ReceiptOptionsDialogFragment(),
				credit, new PreviewPrinter.PreviewPrinterDialog() };
		for (DialogFragment dialog : dialogs) {
			dialog.show(main.get().getFragmentManager(), dialog.getClass().getSimpleName());
			Apps.settle(main);
			// with no timer running, the reminder finds its views and then closes itself
			boolean selfClosing = dialog instanceof TimeDialogFragment;
			assertEquals(dialog.getClass().getSimpleName(), !selfClosing, dialog.isAdded() && dialog.getDialog().isShowing());
			if (!selfClosing) {
				dialog.dismiss();
				Apps.settle(main);
			}
		}
	}

	private static Intent screen(Class<? extends Activity> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}
}
