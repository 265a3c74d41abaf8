package com.seltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start: the licence check in force, and the sale screen behind it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsToTheSaleScreenBehindTheLicenceCheck() throws Exception {
		MainActivity main = Pos.start().get();

		assertNull(main.getFragmentManager().findFragmentByTag("LicenseDialogFragment"));
		assertNotNull(main.getFragmentManager().findFragmentByTag("TouchGridFragment"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.newsale_button).getVisibility());
	}

	@Test
	public void firstRunBuildsTheDatastoreAndTheServerRefusesTheLicence() throws Exception {
		Pos.freshProcess();
		// The device id is set before setup(), so any read of it during start sees this value.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = Apps.settle(app);
		// 17 is the datastore version that a first run is expected to leave in the preferences.
		assertEquals(17, new AppPreferences(main).getDatabaseVersion());
		DialogFragment licence = (DialogFragment) main.getFragmentManager().findFragmentByTag("LicenseDialogFragment");
		View dialog = licence.getView();

		// Done with every field empty must put errors on the two required fields checked here. The
		// same dialog view is reused below, so the dialog must stay open.
		dialog.findViewById(R.id.bt_license_done).performClick();
		assertEquals("Device Name cannot be blank!", field(dialog, R.id.et_lic_entry_friendly).getError().toString());
		assertEquals("Password cannot be blank!", field(dialog, R.id.et_lic_entry_password).getError().toString());

		field(dialog, R.id.et_lic_entry_friendly).setText("Tablet");
		field(dialog, R.id.et_lic_entry_serverip).setText("127.0.0.1");
		field(dialog, R.id.et_lic_entry_serverport).setText(Integer.toString(Pos.server().getPort()));
		field(dialog, R.id.et_lic_entry_username).setText("clerk");
		field(dialog, R.id.et_lic_entry_password).setText("secret");
		field(dialog, R.id.et_lic_entry_terminal).setText("1");
		field(dialog, R.id.et_lic_entry_dept).setText("1");
		field(dialog, R.id.et_lic_entry_S5Serial).setText("777777");
		field(dialog, R.id.et_lic_entry_DSN).setText("POSDSN");
		dialog.findViewById(R.id.bt_license_done).performClick();
		Apps.settle(app);

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(error).getMessage().toString();
		assertTrue(message, message.startsWith("Error authenticating to System Five: "));
		assertTrue(message, message.contains("777777 is not licensed"));
		// A refused licence leaves the stored key empty.
		assertEquals("", new AppPreferences(main).getLicenseKey());

		dialog.findViewById(R.id.bt_license_cancel).performClick();
		// Cancelling the licence dialog finishes the main activity.
		assertTrue(main.isFinishing());
	}

	/**
	 * findViewById gives null for an id missing from the dialog, so the caller's next call throws
	 * NullPointerException.
	 */
	private static EditText field(View dialog, int id) {
		return (EditText) dialog.findViewById(id);
	}
}
