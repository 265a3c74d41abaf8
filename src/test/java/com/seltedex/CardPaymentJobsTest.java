package com.seltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dsi.client.lib.Constants;
import com.magtek.mobile.android.scra.MagTekSCRA;
import com.seltedex.business.Payment;
import com.seltedex.data.PaymentProvider;
import com.seltedex.enums.PaymentType;
import com.seltedex.enums.PaymentVoidStatus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import IDTech.MSR.uniMag.uniMagReader;
import stubs.payment.CreditSocketServer;
import stubs.payment.CreditWebServiceServer;

/**
 * Card payments from the sale screen through each processor's stand-in: web service ("M", MagTek
 * reader) and payment server ("D", uniMag reader), and non-integrated cards.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentJobsTest {

	private static final String APPROVED_PAN = "4111111111111111";
	private static final String DECLINED_PAN = "4111111111111112";

	private CreditWebServiceServer webService;
	private CreditSocketServer paymentServer;
	private String processor;
	private byte encoding = (byte) 0x80;

	@After
	public void stopServers() {
		if (webService != null) {
			webService.stop();
		}
		if (paymentServer != null) {
			paymentServer.stop();
		}
		Constants.setPortOverride(-1);
		// The session state is static, so the next test's app would find this one's sale.
		((WindwardApplication) RuntimeEnvironment.getApplication()).setActiveInvoice(null);
	}

	@Test
	public void cardSaleMercury() throws Exception {
		cardSale("M");
	}

	@Test
	public void cardSaleDataCap() throws Exception {
		cardSale("D");
	}

	@Test
	public void declinedCardMercury() throws Exception {
		declinedCard("M");
	}

	@Test
	public void declinedCardDataCap() throws Exception {
		declinedCard("D");
	}

	@Test
	public void voidCardPaymentMercury() throws Exception {
		voidCardPayment("M");
	}

	@Test
	public void voidCardPaymentDataCap() throws Exception {
		voidCardPayment("D");
	}

	@Test
	public void cardRefundMercury() throws Exception {
		cardRefund("M");
	}

	@Test
	public void cardRefundDataCap() throws Exception {
		cardRefund("D");
	}

	/** A web service address that refuses the connection: the sale goes through the second address. */
	@Test
	public void cardSaleMercuryFallsBackToTheSecondAddress() throws Exception {
		ActivityController<MainActivity> main = onPaymentScreen("M", true);
		AppPreferences prefs = new AppPreferences(main.get());
		String second = prefs.getPaymentProcessingIPAddress();
		webService.stop();
		webService = new CreditWebServiceServer();
		webService.start(0);
		PreferenceManager.getDefaultSharedPreferences(main.get()).edit()
				.putString(AppPreferences.KEY_PAYMENTPROCESSING_IPADDRESS, second)
				.putString(AppPreferences.KEY_PAYMENTPROCESSING_IPADDRESS2, "http://127.0.0.1:" + webService.getPort() + CreditWebServiceServer.PATH).commit();
		payByCard(main, APPROVED_PAN);
		assertEquals(1, payments(main.get()).size());
		assertEquals("$0.00", Apps.text(main.get(), R.id.payment_bal));
	}

	/** A uniMag swipe that is not encrypted (encoding byte 0x00, LRC and sum right) is a bad read: nothing is paid, a retry is offered. */
	@Test
	public void unencryptedSwipeDataCap() throws Exception {
		ActivityController<MainActivity> main = onPaymentScreen("D", true);
		encoding = 0;
		payByCard(main, APPROVED_PAN);
		assertEquals(0, payments(main.get()).size());
		assertTrue(Apps.text(creditDialog(main.get()).getDialog().getWindow().getDecorView(), R.id.bt_credpayment_authorize).startsWith("Retry"));
		assertEquals("$18.00", Apps.text(main.get(), R.id.payment_bal));
	}

	/** A short, badly read MagTek swipe: the dialog says it could not process the card and offers a retry. */
	@Test
	public void shortSwipeMercury() throws Exception {
		ActivityController<MainActivity> main = onPaymentScreen("M", true);
		Apps.click(main, R.id.bt_credit);
		assertTrue(MagTekSCRA.swipe("%B4111^TEST/CARD^25?", ";4111=25?", Apps.hex(";4111=25?".getBytes()), "FFFF9876543210E00001"));
		Apps.until(main, () -> message(main.get()).contains("Unable to process the transaction"));
		assertTrue(Apps.text(creditDialog(main.get()).getDialog().getWindow().getDecorView(), R.id.bt_credpayment_authorize).startsWith("Retry"));
		assertEquals(0, payments(main.get()).size());
	}

	/** An emptied timeout setting: the reader can't be set up, authorize says so, and the close button still closes the dialog. */
	@Test
	public void emptyTimeoutSettingDataCap() throws Exception {
		ActivityController<MainActivity> main = onPaymentScreen("D", true);
		PreferenceManager.getDefaultSharedPreferences(main.get()).edit().putString("paymentprocessing_timeout", "").commit();
		Apps.click(main, R.id.bt_credit);
		creditDialog(main.get()).getDialog().findViewById(R.id.bt_credpayment_authorize).performClick();
		Apps.settle(main);
		assertEquals("MSR is not intialized", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		creditDialog(main.get()).getDialog().findViewById(R.id.bt_credpayment_small_close).performClick();
		Apps.settle(main);
		assertNull(creditDialog(main.get()));
		assertEquals(0, payments(main.get()).size());
	}

	/** Processing off: the Visa button records the balance as a Visa payment. */
	@Test
	public void nonIntegratedVisaButton() throws Exception {
		ActivityController<MainActivity> main = onPaymentScreen("NE", false);
		Apps.click(main, R.id.bt_credit_visa);
		List<Payment> payments = payments(main.get());
		assertEquals(1, payments.size());
		assertEquals(PaymentType.Visa, payments.get(0).getPaymentType());
		assertEquals("$0.00", Apps.text(main.get(), R.id.payment_bal));
	}

	/** Processor "NI": the card type is picked, and deleting the payment voids it without a service. */
	@Test
	public void nonIntegratedProcessor() throws Exception {
		ActivityController<MainActivity> main = onPaymentScreen("NI", true);
		Apps.click(main, R.id.bt_credit_nonintegrated);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
		Apps.settle(main);
		List<Payment> payments = payments(main.get());
		assertEquals(PaymentType.MasterCard, payments.get(0).getPaymentType());
		assertEquals("$0.00", Apps.text(main.get(), R.id.payment_bal));

		Pos.deletePayment(main, 0);
		payments = payments(main.get());
		assertEquals(2, payments.size());
		assertEquals(PaymentVoidStatus.OriginalVoided, payments.get(0).getVoidedEnum());
		assertEquals("$18.00", Apps.text(main.get(), R.id.payment_bal));
	}

	private void cardSale(String processor) throws Exception {
		ActivityController<MainActivity> main = onPaymentScreen(processor, true);
		payByCard(main, APPROVED_PAN);
		assertNull(creditDialog(main.get()));
		List<Payment> payments = payments(main.get());
		assertEquals(1, payments.size());
		assertEquals("18.00", payments.get(0).getAmount().toString());
		assertEquals(PaymentType.Visa, payments.get(0).getPaymentType());
		assertEquals("XXXXXXXXXXXX1111", payments.get(0).getCardNumber());
		assertEquals("$0.00", Apps.text(main.get(), R.id.payment_bal));
	}

	private void declinedCard(String processor) throws Exception {
		ActivityController<MainActivity> main = onPaymentScreen(processor, true);
		payByCard(main, DECLINED_PAN);
		assertTrue(message(main.get()), message(main.get()).contains("INVALID ACCOUNT NUMBER"));
		assertEquals(0, payments(main.get()).size());
		assertEquals("$18.00", Apps.text(main.get(), R.id.payment_bal));
	}

	private void voidCardPayment(String processor) throws Exception {
		ActivityController<MainActivity> main = onPaymentScreen(processor, true);
		payByCard(main, APPROVED_PAN);
		Pos.deletePayment(main, 0);
		authorize(main, "D".equals(processor) ? APPROVED_PAN : null);
		List<Payment> payments = payments(main.get());
		assertEquals(2, payments.size());
		assertEquals(PaymentVoidStatus.OriginalVoided, payments.get(0).getVoidedEnum());
		assertEquals("-18.00", payments.get(1).getAmount().toString());
		assertEquals("$18.00", Apps.text(main.get(), R.id.payment_bal));
	}

	private void cardRefund(String processor) throws Exception {
		ActivityController<MainActivity> main = onPaymentScreen(processor, true);
		payByCard(main, APPROVED_PAN);
		Apps.click(main, R.id.bt_complete);

		refundLastCompletedSale(main);
		Apps.click(main, R.id.bt_inv_checkout);
		assertEquals("-$18.00", Apps.text(main.get(), R.id.payment_bal));
		payByCard(main, APPROVED_PAN);
		List<Payment> payments = payments(main.get());
		assertEquals("-18.00", payments.get(0).getAmount().toString());
		assertEquals("$0.00", Apps.text(main.get(), R.id.payment_bal));

		Pos.deletePayment(main, 0);
		authorize(main, "D".equals(processor) ? APPROVED_PAN : null);
		payments = payments(main.get());
		assertEquals(PaymentVoidStatus.OriginalVoided, payments.get(0).getVoidedEnum());
		assertEquals("18.00", payments.get(1).getAmount().toString());
		assertEquals("-$18.00", Apps.text(main.get(), R.id.payment_bal));
	}

	/**
	 * Starts the app with the processor's settings ("M", "D", "NI" or "NE" for processing off),
	 * downloads the data, starts a sale, scans an 18.00 T-shirt and checks out.
	 */
	private ActivityController<MainActivity> onPaymentScreen(String processor, boolean enabled) throws Exception {
		this.processor = processor;
		String address = "";
		if ("M".equals(processor)) {
			webService = new CreditWebServiceServer();
			webService.start(0);
			address = "http://127.0.0.1:" + webService.getPort() + CreditWebServiceServer.PATH;
		} else if ("D".equals(processor)) {
			paymentServer = new CreditSocketServer();
			paymentServer.start(0);
			Constants.setPortOverride(paymentServer.getPort());
			address = "127.0.0.1";
		}
		ActivityController<MainActivity> main = Pos.start();
		Pos.download(main.get());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(AppPreferences.KEY_PAYMENTPROCESSING_ENABLED, enabled)
				.putString(AppPreferences.KEY_PAYMENTPROCESSING_PROCESSOR, processor)
				.putString(AppPreferences.KEY_PAYMENTPROCESSING_MERCHANTID, "NI".equals(processor) ? "" : "494901")
				.putString(AppPreferences.KEY_PAYMENTPROCESSING_IPADDRESS, address)
				.putString(AppPreferences.KEY_DEFAULT_PRINTER, "PRINTER_STAR_MOBILE")
				.putBoolean(AppPreferences.KEY_BARCODE_ENABLE, true)
				.putString(AppPreferences.KEY_BARCODE_SCANNER, "ZCBS").commit();
		main.get().recreate();
		Apps.settle(main);
		Pos.newSale(main, "0012345000017");
		Apps.click(main, R.id.bt_inv_checkout);
		return main;
	}

	/** Credit button, then the card through the processor's reader. */
	private void payByCard(ActivityController<MainActivity> main, String pan) throws Exception {
		Apps.click(main, R.id.bt_credit);
		authorize(main, pan);
	}

	/**
	 * Runs the open credit dialog: the MagTek reader is already enabled for a sale or return and a
	 * Mercury void needs no card (pan null); DataCap wants the authorize button, then a swipe.
	 * Waits until the dialog closes or offers a retry.
	 */
	private void authorize(ActivityController<MainActivity> main, String pan) throws Exception {
		if ("D".equals(processor) || pan == null) {
			creditDialog(main.get()).getDialog().findViewById(R.id.bt_credpayment_authorize).performClick();
		}
		if (pan != null) {
			String track2 = ";" + pan + "=2512101000?";
			String masked = ";" + pan.substring(0, 4) + "********" + pan.substring(12) + "=2512101000?";
			if ("M".equals(processor)) {
				String pan4 = pan.substring(0, 4) + "********" + pan.substring(12);
				assertTrue(MagTekSCRA.swipe("%B" + pan4 + "^TEST/CARD^2512101*****?", ";" + pan4 + "=2512101*****?",
						Apps.hex(track2.getBytes()), "FFFF9876543210E00001"));
			} else {
				boolean swiped = false;
				for (int i = 0; i < 300 && !swiped; i++) {
					shadowOf(Looper.getMainLooper()).idle();
					swiped = uniMagReader.swipe(uniMagFrame(masked, track2, "FFFF9876543210E00001"));
					Thread.sleep(50);
				}
				assertTrue(swiped);
			}
		}
		for (int i = 0; i < 600; i++) {
			Apps.settle(main);
			DialogFragment dialog = creditDialog(main.get());
			if (dialog == null || ((TextView) dialog.getDialog().findViewById(R.id.bt_credpayment_authorize)).getText().toString().startsWith("Retry")) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no card result: " + message(main.get()));
	}

	/** Transactions > Completed > the sale > Refund, back on the sale screen with the refund. */
	private void refundLastCompletedSale(ActivityController<MainActivity> main) throws Exception {
		ActivityController<TransactionsActivity> transactions = Apps.open(main, R.id.menu_transactions, TransactionsActivity.class);
		ListView list = Pos.filter(transactions, 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Apps.settle(transactions);
		Apps.click(transactions, R.id.bt_refund);
		assertTrue(transactions.get().isFinishing());
		transactions.pause().stop().destroy();
		Apps.pauseResume(main);
	}

	private static DialogFragment creditDialog(Activity activity) {
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag("CreditPaymentDialogFragment");
	}

	private static String message(Activity activity) {
		DialogFragment dialog = creditDialog(activity);
		return dialog == null ? "" : ((TextView) dialog.getDialog().findViewById(R.id.et_credpayment_updatemessage)).getText().toString();
	}

	/** The active invoice's payments as PaymentProvider has them, oldest first. */
	private static List<Payment> payments(MainActivity activity) {
		WindwardApplication app = (WindwardApplication) activity.getApplication();
		Uri uri = Uri.parse(PaymentProvider.CONTENT_BY_INVOICEID + "/" + app.getActiveInvoice().getInvoiceId().toString());
		List<Payment> payments = new ArrayList<Payment>();
		try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, "AuthDate")) {
			while (cursor.moveToNext()) {
				Payment payment = new Payment();
				payment.loadFromCursor(cursor);
				payments.add(payment);
			}
		}
		return payments;
	}

	/**
	 * The uniMag reader's frame: STX, payload length (low, high), payload, LRC and sum of the
	 * payload, ETX. The payload holds the masked track 2, the track 2 block padded to 8 bytes (the
	 * test reader does not encrypt), the reader serial and the KSN.
	 */
	private byte[] uniMagFrame(String masked, String track2, String ksn) {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.writeBytes(new byte[] {encoding, 0, 0, (byte) masked.length(), 0, 2, 2});
		payload.writeBytes(masked.getBytes());
		payload.writeBytes(Arrays.copyOf(track2.getBytes(), (track2.length() + 7) / 8 * 8));
		payload.writeBytes(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
		for (int i = 0; i < ksn.length(); i += 2) {
			payload.write(Integer.parseInt(ksn.substring(i, i + 2), 16));
		}
		byte[] bytes = payload.toByteArray();
		byte lrc = 0;
		byte sum = 0;
		for (byte b : bytes) {
			lrc ^= b;
			sum += b;
		}
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.writeBytes(new byte[] {2, (byte) bytes.length, (byte) (bytes.length >> 8)});
		frame.writeBytes(bytes);
		frame.writeBytes(new byte[] {lrc, sum, 3});
		return frame.toByteArray();
	}
}
