package com.seltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.seltedex.business.Account;
import com.seltedex.business.Invoice;
import com.seltedex.business.Payment;
import com.seltedex.data.AccountProvider;
import com.seltedex.data.FreeFormProvider;
import com.seltedex.enums.InvoiceStatus;
import com.seltedex.enums.PaymentType;
import com.seltedex.enums.PaymentVoidStatus;
import com.seltedex.enums.TaskStateFlag;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** Sale screen jobs: customer, waiver, cash, void, completion, login, reminder, crash report, exit. */
@RunWith(RobolectricTestRunner.class)
public class SaleCompletionJobsTest {

	private ActivityController<MainActivity> main;
	private WindwardApplication app;

	@Test
	public void newCustomerIsCheckedSavedAndFilledFromTheIdScanner() throws Exception {
		begin(Pos.LICENSE, "TSHIRT-M");
		prefs().saveBluetoothIDScannerName("IDSCAN");
		BluetoothDevice scanner = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(scanner).setName("IDSCAN");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(scanner));
		main.pause().stop().restart().resume();
		prefs().saveDefaultPriceLevel("1");
		Pos.key(main, "TSHIRT-M");
		assertEquals(1, app.getActiveInvoice().getPriceLevel());
		Apps.click(main, R.id.bt_inv_checkout);
		Apps.click(main, R.id.bt_new_acct);

		BluetoothSocket socket = scanner.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		OutputStream card = shadowOf(socket).getInputStreamFeeder();
		card.write("\u0001\u0002JANE,Q,DOE,X,12 MAIN ST LAKESIDE,LAKESIDE,MN,55901\u0003\u0004".getBytes("US-ASCII"));
		card.flush();
		Thread.sleep(300);
		Apps.settle(main);
		assertEquals("JANE", Apps.text(main.get(), R.id.acct_entryd_firstname));
		assertEquals("12 MAIN ST ", Apps.text(main.get(), R.id.acct_entryd_addr1));
		assertEquals("55901", Apps.text(main.get(), R.id.acct_entryd_zip));

		Apps.click(main, R.id.bt_save_acct);
		assertEquals("Phone number is required!", field(R.id.acct_entryd_phone).getError());
		assertTrue(app.getActiveInvoice().getAccount().getAccountId().isEmpty());

		field(R.id.acct_entryd_phone).setText("555-0199");
		Apps.click(main, R.id.bt_save_acct);
		Cursor row = app.getContentResolver().query(Uri.parse(AccountProvider.CONTENT_BY_ACCOUNTID + "/" + app.getActiveInvoice().getAccount().getAccountId().getDBValue()),
				AccountProvider.ALL_FIELDS, null, null, null);
		assertTrue(row.moveToFirst());
		Account saved = new Account();
		saved.loadFromCursor(row);
		row.close();
		assertEquals("DOE", saved.getLastName());
		assertEquals("555-0199", saved.getPhoneNumber());
		assertEquals(saved.getContactPriceSchedAsInt(), app.getActiveInvoice().getPriceLevel());
	}

	@Test
	public void waiverItemBlocksPaymentUntilTheSignedWaiverIsSaved() throws Exception {
		prefs().saveUseLiabilityWaiverPref(true);
		prefs().saveDefaultWaiverFormName("RentalWaiver");
		begin("056870", "CANOE-1H");
		Pos.key(main, "CANOE-1H");
		Apps.click(main, R.id.bt_inv_checkout);
		Pos.payCash(main);
		assertEquals(0, app.getActiveInvoice().getPayments().size());

		newCustomer("Robin", "robin@mail.example");
		Fragment waiver = main.get().getFragmentManager().findFragmentByTag("WaiverFragment");
		waiver.getView().findViewById(R.id.bt_system5WaiverStart).performClick();
		Intent signing = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		Activity pad = Robolectric.buildActivity(SignatureCaptureActivity.class, signing).setup().get();
		Object android = shadowOf((WebView) pad.findViewById(R.id.wvSignatureCapture)).getJavascriptInterface("Android");
		assertEquals(Boolean.TRUE, page(android, "getHaveEmailAddress"));
		page(android, "getResults", "PHN2Zy8+", "PHN2Zy8+", "checked");
		assertTrue(pad.isFinishing());
		shadowOf(main.get()).receiveResult(signing, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
		Apps.settle(main);

		assertTrue(app.getActiveInvoice().getWaiverFileName().startsWith("Waiver-"));
		assertFalse(app.getActiveInvoice().isDirty());
		Pos.payCash(main);
		assertEquals(1, app.getActiveInvoice().getPayments().size());
	}

	@Test
	public void cancelledSigningStoresNothingAndAFailedWaiverCanBeBypassed() throws Exception {
		prefs().saveUseLiabilityWaiverPref(true);
		prefs().saveDefaultWaiverFormName("NoSuchTemplate");
		begin("056870", "CANOE-1H");
		Pos.key(main, "CANOE-1H");
		Apps.click(main, R.id.bt_inv_checkout);
		newCustomer("Robin", "");
		Fragment waiver = main.get().getFragmentManager().findFragmentByTag("WaiverFragment");

		waiver.getView().findViewById(R.id.bt_system5WaiverStart).performClick();
		Intent signing = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		Activity pad = Robolectric.buildActivity(SignatureCaptureActivity.class, signing).setup().get();
		Object android = shadowOf((WebView) pad.findViewById(R.id.wvSignatureCapture)).getJavascriptInterface("Android");
		assertEquals(Boolean.FALSE, page(android, "getHaveEmailAddress"));
		page(android, "cancelSigning");
		shadowOf(main.get()).receiveResult(signing, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
		Apps.settle(main);
		assertTrue(app.getActiveInvoice().getWaiverFileName().isEmpty());
		assertTrue(app.getActiveInvoice().isDirty());

		waiver.getView().findViewById(R.id.bt_system5WaiverStart).performClick();
		signing = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		pad = Robolectric.buildActivity(SignatureCaptureActivity.class, signing).setup().get();
		android = shadowOf((WebView) pad.findViewById(R.id.wvSignatureCapture)).getJavascriptInterface("Android");
		page(android, "getResults", "PHN2Zy8+", "PHN2Zy8+", "");
		shadowOf(main.get()).receiveResult(signing, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
		Apps.settle(main);
		View bypass = waiver.getView().findViewById(R.id.cb_waiver_bypass);
		assertEquals(View.VISIBLE, bypass.getVisibility());
		Pos.payCash(main);
		assertEquals(0, app.getActiveInvoice().getPayments().size());

		bypass.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Pos.payCash(main);
		assertEquals(1, app.getActiveInvoice().getPayments().size());
	}

	@Test
	public void signedWaiverWithANonNumericTerminalSettingIsHandledAsAFailedUpload() throws Exception {
		prefs().saveUseLiabilityWaiverPref(true);
		prefs().saveDefaultWaiverFormName("RentalWaiver");
		begin("056870", "CANOE-1H");
		prefs().saveDeviceTerminal("x");
		Pos.key(main, "CANOE-1H");
		Apps.click(main, R.id.bt_inv_checkout);
		newCustomer("Robin", "");
		Fragment waiver = main.get().getFragmentManager().findFragmentByTag("WaiverFragment");
		waiver.getView().findViewById(R.id.bt_system5WaiverStart).performClick();
		Intent signing = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		Activity pad = Robolectric.buildActivity(SignatureCaptureActivity.class, signing).setup().get();
		page(shadowOf((WebView) pad.findViewById(R.id.wvSignatureCapture)).getJavascriptInterface("Android"), "getResults", "PHN2Zy8+", "PHN2Zy8+", "");
		shadowOf(main.get()).receiveResult(signing, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
		Apps.settle(main);

		assertTrue(app.getActiveInvoice().isDirty());
		assertEquals(View.VISIBLE, waiver.getView().findViewById(R.id.cb_waiver_bypass).getVisibility());
	}

	@Test
	public void quickCashButtonsAndBalanceMakeACashPaymentWithChangeDue() throws Exception {
		begin(Pos.LICENSE, "TSHIRT-M");
		Pos.key(main, "TSHIRT-M");
		Apps.click(main, R.id.bt_inv_checkout);
		Apps.click(main, R.id.bt_cash_bal);
		assertEquals(app.getActiveInvoice().getInvoiceBalance().toString(), Apps.text(main.get(), R.id.payment_entry));
		field(R.id.payment_entry).setText("");
		Apps.click(main, R.id.bt_cash_20);
		Apps.click(main, R.id.bt_cash_5);
		assertEquals("25.00", Apps.text(main.get(), R.id.payment_entry));
		Apps.click(main, R.id.bt_cash_apply);

		Payment cash = app.getActiveInvoice().getPayments().get(0);
		assertEquals(PaymentType.Cash, cash.getPaymentType());
		assertEquals("25.00", cash.getAmount().toString());
		assertTrue(app.getActiveInvoice().getChange().isGreaterThan(0.00));
		assertEquals(1, saved().getPayments().size());
	}

	@Test
	public void voidingACashAndACardPaymentSavesTheirReversals() throws Exception {
		begin(Pos.LICENSE, "TSHIRT-M");
		Pos.key(main, "TSHIRT-M");
		Apps.click(main, R.id.bt_inv_checkout);
		Apps.click(main, R.id.bt_cash_10);
		Apps.click(main, R.id.bt_cash_apply);
		Apps.click(main, R.id.bt_credit_visa);
		Pos.deletePayment(main, 0);
		Pos.deletePayment(main, 1);

		Invoice invoice = saved();
		assertEquals(4, invoice.getPayments().size());
		for (Payment payment : invoice.getPayments()) {
			assertTrue(payment.getVoidedEnum() == PaymentVoidStatus.OriginalVoided || payment.getVoidedEnum() == PaymentVoidStatus.Voided);
		}
		assertEquals("0.00", app.getActiveInvoice().getInvoiceAmountPaid().toString());
	}

	@Test
	public void completingASaleSavesItTakesStockRaisesCashOnHandAndPromptsACashDrop() throws Exception {
		prefs().setFreeFormSurveyEnabledPref(true);
		prefs().saveNeedReceiptOptionDialog(true);
		prefs().saveCashDropEnabled(true);
		prefs().saveCashDropLimit("10.00");
		begin(Pos.LICENSE, "TSHIRT-M");
		Fragment survey = cashSaleUpToTheSurvey();
		ListView questions = (ListView) survey.getView().findViewById(R.id.lv_freeform_row_holder);
		assertEquals(2, questions.getChildCount());
		for (int i = 0; i < questions.getChildCount(); i++) {
			((Spinner) questions.getChildAt(i).findViewById(R.id.s_freeform_answer)).setSelection(1);
		}
		survey.getView().findViewById(R.id.bt_freeform_submit).performClick();
		Apps.settle(main);

		Invoice done = app.getActiveInvoice();
		Fragment receipt = main.get().getFragmentManager().findFragmentByTag("ReceiptOptionsDialogFragment");
		ListView options = (ListView) receipt.getView().findViewById(R.id.lv_receipt_options);
		options.performItemClick(null, 3, 3);
		Apps.settle(main);
		assertNull(app.getActiveInvoice());
		assertNotNull(main.get().getFragmentManager().findFragmentByTag("CreateSaleFragment"));

		Invoice invoice = saved();
		assertEquals(invoice.getInvoiceAmountPaid().toString(), app.getCashOnHand().toString());
		assertEquals(InvoiceStatus.Completed, invoice.getInvoiceStatus());
		assertFalse(invoice.getReferenceNumber().isEmpty());
		assertEquals(done.getReferenceNumber(), invoice.getReferenceNumber());
		assertEquals(PaymentType.Change, invoice.getPayments().get(1).getPaymentType());
		assertEquals("23", Pos.item(app, "TSHIRT-M").getQuantity().toStringTrimZeroes());
		Cursor answers = app.getContentResolver().query(Uri.parse(FreeFormProvider.CONTENT_BY_FREEFORM_RECORD_NO + "/" + invoice.getInvoiceId().getDBValue()),
				FreeFormProvider.ALL_FREEFORM_FIELDS, null, null, null);
		assertEquals(2, answers.getCount());
		answers.close();

		Apps.click(main, R.id.newsale_button);
		Apps.click(main, R.id.bt_inv_cancel);
		Apps.yes(main);
		assertEquals("Cash Drop Limit of $10.00 Reached", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void loginChecksTheDownloadedPinsAndLogoutAsksAgain() throws Exception {
		prefs().setLoginScreenEnabled(true);
		begin(Pos.LICENSE);
		Fragment login = main.get().getFragmentManager().findFragmentByTag("com.seltedex.LoginScreenDialogFragment");
		((EditText) login.getView().findViewById(R.id.et_login_username)).setText("sam sales");
		((EditText) login.getView().findViewById(R.id.et_login_password)).setText("1357");
		login.getView().findViewById(R.id.bt_login_signin).performClick();
		Apps.settle(main);
		assertEquals("No match", ShadowToast.getTextOfLatestToast());
		assertFalse(app.getIsLoggedIn());

		((EditText) login.getView().findViewById(R.id.et_login_password)).setText("2468");
		login.getView().findViewById(R.id.bt_login_signin).performClick();
		Apps.settle(main);
		assertTrue(app.getIsLoggedIn());
		assertEquals("2", prefs().getDefaultClerkIdAsString());
		assertNull(main.get().getFragmentManager().findFragmentByTag("com.seltedex.LoginScreenDialogFragment"));

		shadowOf(main.get()).clickMenuItem(R.id.menu_logout);
		Apps.settle(main);
		assertFalse(app.getIsLoggedIn());
		assertNotNull(main.get().getFragmentManager().findFragmentByTag("com.seltedex.LoginScreenDialogFragment"));
	}

	@Test
	public void openingReminderOpensDailyTasksAndSnoozes() throws Exception {
		prefs().saveAlarmEnabledPref(true);
		main = Pos.start();
		Thread.sleep(3500);
		Apps.settle(main);
		Fragment reminder = main.get().getFragmentManager().findFragmentByTag("TimeDialogFragment");
		reminder.getView().findViewById(R.id.bt_time_ok).performClick();
		Apps.settle(main);
		Intent tasks = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SynchActivity.class.getName(), tasks.getComponent().getClassName());
		assertEquals(TaskStateFlag.toString(TaskStateFlag.Opening), tasks.getStringExtra("task_state"));
		assertNull(main.get().getFragmentManager().findFragmentByTag("TimeDialogFragment"));

		main.pause().resume();
		Thread.sleep(3500);
		Apps.settle(main);
		reminder = main.get().getFragmentManager().findFragmentByTag("TimeDialogFragment");
		reminder.getView().findViewById(R.id.bt_time_snooze).performClick();
		Apps.settle(main);
		assertNull(main.get().getFragmentManager().findFragmentByTag("TimeDialogFragment"));
		assertNotNull(((WindwardApplication) main.get().getApplication()).getTimer());
	}

	@Test
	public void crashFileAtStartIsSentByEmail() throws Exception {
		File crash = new File(RuntimeEnvironment.getApplication().getFilesDir(), MainActivity.CRASH_REPORT);
		try (FileWriter out = new FileWriter(crash)) {
			out.write("java.lang.IllegalStateException: boom\n");
		}
		main = Pos.start();
		Fragment report = main.get().getFragmentManager().findFragmentByTag("BugReportDialogFragment");
		((EditText) report.getView().findViewById(R.id.et_enter_email)).setText("me@mail.example");
		report.getView().findViewById(R.id.bt_sendreport).performClick();
		Apps.settle(main);

		Intent chooser = shadowOf(main.get()).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("me@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("IllegalStateException"));
		assertFalse(crash.exists());
		assertNull(main.get().getFragmentManager().findFragmentByTag("BugReportDialogFragment"));
	}

	@Test
	public void backWithoutASaleAsksBeforeExiting() throws Exception {
		main = Pos.start();
		main.get().onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Really Exit?", shadowOf(exit).getTitle().toString());
		assertFalse(main.get().isFinishing());
		Apps.yes(main);
		assertTrue(main.get().isFinishing());
	}

	/** Closes the screen, which stops its alarm timer and ID-scanner thread. */
	@After
	public void close() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	/** Starts behind the licence check, downloads, puts keys for the parts on the upper grid as the layout editor saves them, and starts the app again. */
	/** A survey longer than the dialog, scrolled to its end: each answer is saved under its own question. */
	@Test
	public void scrolledSurveySavesEachAnswerUnderItsQuestion() throws Exception {
		prefs().setFreeFormSurveyEnabledPref(true);
		begin(Pos.LICENSE, "TSHIRT-M");
		String file = Apps.column(FreeFormProvider.CONTENT_ALL_FREEFORMHEADER_RECORDS, FreeFormProvider.FIELD_FREEFORMHEADER_FILE_NO).get(0);
		for (int n = 3; n <= 12; n++) {
			ContentValues question = new ContentValues();
			question.put(FreeFormProvider.FIELD_FREEFORMHEADER_ID, UUID.randomUUID().toString());
			question.put(FreeFormProvider.FIELD_FREEFORMHEADER_FILE_NO, file);
			question.put(FreeFormProvider.FIELD_FREEFORMHEADER_INDEX, n);
			question.put(FreeFormProvider.FIELD_FREEFORMHEADER_DATA, "Question " + n);
			question.put(FreeFormProvider.FIELD_FREEFORMHEADER_MULTIPLE, "N");
			app.getContentResolver().insert(FreeFormProvider.CONTENT_ALL_FREEFORMHEADER_RECORDS, question);
		}
		Fragment survey = cashSaleUpToTheSurvey();
		ListView questions = (ListView) survey.getView().findViewById(R.id.lv_freeform_row_holder);
		questions.setSelection(11);
		Apps.settle(main);
		assertTrue(questions.getFirstVisiblePosition() > 0);
		for (int i = 0; i < questions.getChildCount(); i++) {
			View row = questions.getChildAt(i);
			((EditText) row.findViewById(R.id.et_freeform_answer)).setText("answer to " + Apps.text(row, R.id.tv_freeform_question));
		}
		survey.getView().findViewById(R.id.bt_freeform_submit).performClick();
		Apps.settle(main);

		Cursor answers = app.getContentResolver().query(Uri.parse(FreeFormProvider.CONTENT_BY_FREEFORM_RECORD_NO + "/" + saved().getInvoiceId().getDBValue()),
				FreeFormProvider.ALL_FREEFORM_FIELDS, null, null, null);
		assertEquals(questions.getChildCount(), answers.getCount());
		while (answers.moveToNext()) {
			assertEquals("answer to Question " + answers.getLong(answers.getColumnIndexOrThrow(FreeFormProvider.FIELD_FREEFORM_HEADERINDEX)),
					answers.getString(answers.getColumnIndexOrThrow(FreeFormProvider.FIELD_FREEFORM_DATA)));
		}
		answers.close();
	}

	/** TSHIRT-M on the grid, $20 cash and Complete: the survey dialog that comes up. */
	private Fragment cashSaleUpToTheSurvey() throws Exception {
		Pos.key(main, "TSHIRT-M");
		Apps.click(main, R.id.bt_inv_checkout);
		Apps.click(main, R.id.bt_cash_20);
		Apps.click(main, R.id.bt_cash_apply);
		Apps.click(main, R.id.bt_complete);
		return main.get().getFragmentManager().findFragmentByTag("FreeFormDialogFragment");
	}

	private void begin(String license, String... parts) throws Exception {
		main = Pos.downloaded(license);
		app = (WindwardApplication) main.get().getApplication();
		Pos.keysOnGrid(app, parts);
		app.setUpperGridUnLoaded();
		main = Pos.restart(main);
	}

	private static AppPreferences prefs() {
		return new AppPreferences(RuntimeEnvironment.getApplication());
	}

	/** The one invoice as the app saved it. */
	private Invoice saved() throws Exception {
		List<Invoice> invoices = Pos.invoices(app);
		assertEquals(1, invoices.size());
		return invoices.get(0);
	}

	private EditText field(int id) {
		return (EditText) main.get().findViewById(id);
	}

	private void newCustomer(String first, String email) throws Exception {
		Pos.newCustomer(main, first, "Hale", "200 Lake Drive", "Lakeside", "MN", "55901", null, "555-0191", email);
	}

	/**
	 * Calls the page's "Android" object as signature.html does. A WebView lets a page reach only the
	 * methods marked @JavascriptInterface (targetSdkVersion 17 and up).
	 */
	private static Object page(Object bridge, String name, Object... args) throws Exception {
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				assertTrue(name + " is not reachable from the page", method.isAnnotationPresent(JavascriptInterface.class));
				return method.invoke(bridge, args);
			}
		}
		throw new AssertionError("the page calls " + name);
	}
}
