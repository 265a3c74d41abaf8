package com.seltedex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seltedex.adapter.TransactionSummaryAdapter;
import com.seltedex.business.Employee;
import com.seltedex.business.Invoice;
import com.seltedex.business.Payment;
import com.seltedex.business.Report;
import com.seltedex.business.Taxes;
import com.seltedex.business.WMoney;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.InvoiceTransmissionStatus;
import com.seltedex.enums.InvoiceType;
import com.seltedex.enums.PaymentType;
import com.seltedex.enums.ReceiptPrintOption;
import com.seltedex.printers.EmailPrinter;
import com.seltedex.printers.PreviewPrinter;
import com.seltedex.printers.ReceiptOptionsDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Hosts the transaction summary list and the detail pane as two tagged fragments, and handles cash
 * drops, reprints, refunds and recalls from the detail buttons.
 */
public class TransactionsActivity extends Activity
		implements TransactionSummaryFragment.OnItemClickListener,
		TransactionSummaryFragment.ClearDetailsListener,
		TransactionDetailFragment.OnTranDetailClickListener,
		PreviewPrinter.PreviewPrinterDialog.PreviewDoneClick,
		ReceiptOptionsDialogFragment.ReceiptOptionClick {

	private WindwardApplication _app;
	private AppPreferences _appPrefs;
	/**
	 * _detailsShowing and _detailsShown change together: both are set when an invoice is opened
	 * and both are cleared when it is hidden.
	 */
	private boolean _detailsShowing = false;
	private Invoice _detailsShown; // keep track of what invoice details are
									// being shown
	private Employee _clerkSelected;
	/**
	 * Holds the invoice between the reprint button and the receipt option callback. It is cleared
	 * after print or email, but kept on skip.
	 */
	private Invoice _reprintInvoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_app = (WindwardApplication) getApplication();
		if (_app.isTrainingMode()) { // set the title to show training mode
			this.setTitle(getTitle() + " (Training mode)");
		}
		// Non-null placeholder. Because _detailsShowing starts false, OnLineClick never compares a
		// row against it.
		_detailsShown = new Invoice(InvoiceType.Unknown, new Taxes());

		setContentView(R.layout.activity_transactions);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Fragments are looked up by tag and added only when absent. Retained fragments survive a
		// rotation, so adding unconditionally would stack a second copy in the container.
		TransactionSummaryFragment tranSummFrag = (TransactionSummaryFragment) getFragmentManager()
				.findFragmentByTag("TransactionSummaryFragment");
		// If the Fragment is non-null, then it is currently being
		// retained on a configuration change, so we need to re-bind current
		// fragments
		if (tranSummFrag == null) {
			TransactionSummaryFragment newTranSummFrag = new TransactionSummaryFragment();
			// Keeps the same fragment instance across configuration changes, which is why the tag
			// lookup above can find it.
			newTranSummFrag.setRetainInstance(true);
			FragmentTransaction ftTranSummFrag = getFragmentManager()
					.beginTransaction();
			ftTranSummFrag.add(R.id.fc_transummary, newTranSummFrag,
					"TransactionSummaryFragment");
			ftTranSummFrag.commit();
		}

		TransactionDetailFragment tranDetailFrag = (TransactionDetailFragment) getFragmentManager()
				.findFragmentByTag("TransactionDetailFragment");
		// If the Fragment is non-null, then it is currently being
		// retained on a configuration change, so we need to re-bind current
		// fragments
		if (tranDetailFrag == null) {
			TransactionDetailFragment newTranDetailFrag = new TransactionDetailFragment();
			newTranDetailFrag.setRetainInstance(true);
			FragmentTransaction ftTranDetailFrag = getFragmentManager()
					.beginTransaction();
			ftTranDetailFrag.add(R.id.fc_trandetail, newTranDetailFrag,
					"TransactionDetailFragment");
			ftTranDetailFrag.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_transactions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up closes this activity rather than starting a parent, returning to whatever
			// launched it.
			finish();
			break;
		case R.id.menu_cashdrop:
			makeCashDrop();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Shows the cash drop dialog; used by the "Cash Drop" menu option and on
	 * resume when the cash drop limit is reached
	 */
	public void makeCashDrop() {

		View vwCashDrop = LayoutInflater.from(this).inflate(
				R.layout.layout_cashdrop, null);

		if (_app.isDemoMode()) {
			EditText pinText = (EditText) vwCashDrop
					.findViewById(R.id.et_cashdrop_pin);
			pinText.setHint("Password: 1234");
		}

		// build clerk spinner
		Spinner inputClerk = (Spinner) vwCashDrop
				.findViewById(R.id.sp_cashdrop_clerk);
		ArrayList<String> _spinList = new ArrayList<String>();
		// Reset for every dialog. Until the spinner fires onItemSelected, the PIN is checked
		// against this blank employee.
		_clerkSelected = new Employee();
		for (Employee clerk : _app.getEmployees()) {
			_spinList.add(clerk.getUserName());
		}

		// specify adapter
		ArrayAdapter<String> dataAdapterClerks = new ArrayAdapter<String>(
				getApplicationContext(), android.R.layout.simple_spinner_item,
				_spinList) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				view.setPadding(10, 15, 10, 15);
				GradientColor gd_spSales = Gradients.AllGradients().get(
						GradientColors.Royal_Blue);
				((TextView) view).setBackgroundDrawable(Gradients
						.newGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, 0, 0,
								1, gd_spSales.getColorC(),
								new int[] { gd_spSales.getColorE(),
										gd_spSales.getColorD(),
										gd_spSales.getColorC() }));
				return view;
			}
		};
		// attach the adapter
		inputClerk.setAdapter(dataAdapterClerks);

		// what to do when a clerk in the clerk spinner is selected
		inputClerk
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View v,
							int pos, long id) {
						// set the Employee object for the spinner selection
						_clerkSelected = _app.getEmployees().get(pos);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// _appPrefs must already be set here. onResume assigns it before either the menu or the
		// automatic drop can call this method.
		inputClerk.setSelection(_app.getEmployees()
				.getEmployeePositionByEmployeeId(
						_appPrefs.getDefaultClerkIdAsGUID())); // default to clerk
																// indicated in
																// preferences

		final EditText inputAmount = (EditText) vwCashDrop
				.findViewById(R.id.et_cashdrop_amount);
		// Allows a sign and a decimal point; the text is later parsed by WMoney as entered.
		inputAmount.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_NUMBER_FLAG_SIGNED);

		// set up default values from AppPrefs
		_appPrefs = new AppPreferences(this);
		inputAmount.setText("");
		// keep the keyboard from switching to full-screen extract mode
		inputAmount.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		final EditText inputPIN = (EditText) vwCashDrop
				.findViewById(R.id.et_cashdrop_pin);
		inputPIN.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		inputPIN.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		// keep the keyboard from switching to full-screen extract mode
		inputPIN.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		// The Ok listener is null here and replaced in onShow. That keeps the dialog open when
		// validation fails instead of letting the button auto-dismiss it.
		final AlertDialog alert = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setTitle("Create Cash Drop")
				.setMessage("Cash on hand: "
						+ _app.getCashOnHand().toStringDollarSign()
						+ "    Cash drop limit: "
						+ _appPrefs.getCashDropLimit().toStringDollarSign())
				.setIcon(R.drawable.ic_launcher_windwarddemov3)
				.setView(vwCashDrop).setPositiveButton("Ok", null)
				.setNegativeButton("Cancel", null).create();

		/*
		 * set a listener to inspect data before dismissal
		 */

		alert.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				// getButton returns the button only once the dialog is shown, hence this is wired
				// inside onShow.
				Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);

				okButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						boolean validated = true;

						// check to make sure an amount has been entered
						if (inputAmount.length() == 0) {
							inputAmount.setError("Amount is required!");
							validated = false;
						}

						// check password
						if (!(_clerkSelected
								.compareToEncryptedPinNumber(inputPIN.getText()
										.toString()))) {
							inputPIN.setError("Incorrect PIN!");
							validated = false;
						}

						if (validated) {
							// confirm the drop to be executed
							AlertDialog confirm = new AlertDialog.Builder(
									new ContextThemeWrapper(
											TransactionsActivity.this,
											R.style.AlertDialogCustom))
									.setIcon(
											R.drawable.ic_launcher_windwarddemov3)
									.setTitle("Confirm")
									.setMessage(
											"Please confirm you wish to drop $"
													+ inputAmount.getText())
									.setNegativeButton("Cancel", null)
									.setPositiveButton("Confirm",
											new DialogInterface.OnClickListener() {

												// Records a PaidOut invoice, adds the amount to cash
												// on hand, and refreshes the summary list. It then
												// dismisses the outer dialog, which its overridden
												// Ok button never does itself.
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// record the paid out and
													// apply the dropped amount
													// to Cash on Hand
													WMoney paidOutAmount = new WMoney(
															inputAmount
																	.getText()
																	.toString());
													Invoice paidoutInvoice = new Invoice(
															InvoiceType.PaidOut,
															new Taxes());
													paidoutInvoice
															.addAndSavePaidOut(
																	getApplicationContext(),
																	paidOutAmount,
																	_clerkSelected);
													_app.getCashOnHand().add(
															paidOutAmount);
													_app.setCheckCashOnHand(true);

													TransactionSummaryFragment tranSummFrag = (TransactionSummaryFragment) getFragmentManager()
															.findFragmentByTag(
																	"TransactionSummaryFragment");
													// Restarting the loader makes the new paid-out
													// invoice appear in the list. The fragment can be
													// missing if it was never attached.
													if (tranSummFrag != null) {
														tranSummFrag
																.restartLoader();
													}

													// make sure the alert box
													// closes
													alert.dismiss();
												}

											}).create();
							confirm.show();
						}
					}
				});
			}
		});
		alert.show();
	}

	@Override
	public void clearDetails() {
		TransactionDetailFragment tranDetailFrag = (TransactionDetailFragment) getFragmentManager()
				.findFragmentByTag("TransactionDetailFragment");
		if (tranDetailFrag != null) {
			// Passing nulls blanks the detail pane. The selection state is reset only when the
			// fragment exists.
			tranDetailFrag.displayItem(null, null);
			ListView tView = (ListView) findViewById(R.id.tran_summ_lines);
			_detailsShown = null;
			_detailsShowing = false;
			tView.clearChoices();
		}
	}

	@Override
	public void OnLineClick(AdapterView<?> parentAdapter, View view,
			int position, long id) {
		TransactionDetailFragment tranDetailFrag = (TransactionDetailFragment) getFragmentManager()
				.findFragmentByTag("TransactionDetailFragment");
		ListView tranSummList = (ListView) parentAdapter
				.findViewById(R.id.tran_summ_lines);
		// Clicking the row that is already open toggles it closed; any other row replaces the
		// details.
		if (_detailsShowing
				&& parentAdapter.getItemAtPosition(position).equals(
						_detailsShown)) { // clicking the invoice already shown
											// hides its details
			tranSummList.clearChoices();
			if (tranDetailFrag != null) {
				tranDetailFrag.displayItem(null, null);
				view.setActivated(false);
				_detailsShown = null;
				_detailsShowing = false;
			}
		} else {
			if (tranDetailFrag != null) {
				Invoice invToDisplay = (Invoice) parentAdapter
						.getItemAtPosition(position);
				tranDetailFrag.displayItem(
						(TransactionSummaryAdapter.TranSummaryViewHolder) view.getTag(), invToDisplay);
				_detailsShown = invToDisplay;
				_detailsShowing = true;
			}
		}
	}

	@Override
	public void onTranDetailButtonClick(View view) {

		switch (view.getId()) {
		case R.id.bt_reprintcredit: {
			// Detail buttons carry the invoice they act on as their tag.
			Invoice reprintInvoiceCreditSlip = (Invoice) view.getTag();

			try {
				_app.connectToPrinter();
				if (_app.noPrinterSetup()) {
					Toast.makeText(this, "Reprint failed, please try again",
							Toast.LENGTH_LONG).show();
				} else {
					// Each payment is tested against every card type, and creditPaymentCheck
					// prints only on a match. A card payment therefore prints one merchant and one
					// customer slip, and a non-card payment prints nothing.
					for (Payment payment : reprintInvoiceCreditSlip
							.getPayments()) {
						creditPaymentCheck(payment, PaymentType.Visa);
						creditPaymentCheck(payment, PaymentType.AmericanExpress);
						creditPaymentCheck(payment, PaymentType.MasterCard);
						creditPaymentCheck(payment, PaymentType.Diners);
						creditPaymentCheck(payment, PaymentType.Discover);
						creditPaymentCheck(payment, PaymentType.JCB);
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, "Reprint failed, please try again",
						Toast.LENGTH_LONG).show();
			}
			// Placed after the try/catch, so it runs whether the printing loop finished or threw.
			_app.disconnectFromPrinter();
			break;
		}
		case R.id.bt_reprint: { // re-print the invoice
			// set local reprint object to the invoice
			_reprintInvoice = (Invoice) view.getTag();

			Report report = new Report();

			report.generateReceipt(getApplicationContext(), _reprintInvoice,
					true);

			// let the user choose how to handle the receipt, or print it
			// directly
			if (_appPrefs.getNeedReceiptOptionDialog()) {
				showReceiptOptionDialog();
			} else {
				printReceipt(_reprintInvoice);
			}
			break;
		}
		case R.id.bt_refund: { // refund items
			Invoice refundSourceInvoice = (Invoice) view.getTag();

			// delete the current active invoice if it's empty
			deleteEmptyActiveInvoice();

			if (_app.getActiveInvoice() == null) {
				Invoice refundInvoice = refundSourceInvoice.createRefund();

				// set the active invoice to be the refund, so the user can
				// finish it in the POS screen
				_app.setActiveInvoice(refundInvoice);
				// The refund is left as the active invoice for the POS screen to finish.
				finish(); // toward POS
			} else { // show message about confluence of existing active
						// transaction and new refund transaction
				Toast.makeText(
						this,
						"Active Transaction exists, cannot create refund.  Please return to POS to handle the existing Transaction first and try again",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		case R.id.bt_recall: { // recall the invoice
			Invoice recallInvoice = (Invoice) view.getTag();

			// delete the current active invoice if it's empty
			deleteEmptyActiveInvoice();

			if (_app.getActiveInvoice() == null) {
				switch (recallInvoice.getInvoiceStatus()) {
				case Active:
					_app.setActiveInvoice(recallInvoice);
					finish(); // toward POS
					break;
				case Held:
					// A held invoice that had been uploaded is marked NonUploaded once it becomes
					// active again.
					if (recallInvoice.getTransmissionStatus() == InvoiceTransmissionStatus.Uploaded) {
						recallInvoice
								.setTransmissionStatus(InvoiceTransmissionStatus.NonUploaded);
					}
					_app.setActiveInvoice(recallInvoice);
					finish(); // toward POS
					break;
				case Canceled:
					// Same reset as for held invoices.
					if (recallInvoice.getTransmissionStatus() == InvoiceTransmissionStatus.Uploaded) {
						recallInvoice
								.setTransmissionStatus(InvoiceTransmissionStatus.NonUploaded);
					}
					_app.setActiveInvoice(recallInvoice);
					finish(); // toward POS
					break;
				case Completed:
					// A completed invoice is not reopened. A new sale is started for the same
					// account with the tax rates active at this moment.
					Invoice newSale = new Invoice(
							InvoiceType.Sale,
							_app.getTaxes().getActiveTaxRates(
									Calendar.getInstance().getTimeInMillis()));
					newSale.setAccount(recallInvoice.getAccount());
					_app.setActiveInvoice(newSale);
					finish(); // toward POS
					break;
				// Any other status does nothing and shows no message.
				default:
					break;
				}
			} else { // show message about confluence of existing active
						// transaction and recalled transaction
				Toast.makeText(
						this,
						"Active Transaction exists, cannot recall.  Please return to POS to handle the existing Transaction first and try again",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		}
	}

	/**
	 * Falls back to the on-screen preview both when no printer is set up and when printing throws.
	 * The printer is disconnected afterwards in every case.
	 */
	private void printReceipt(Invoice reprintInvoice) {
		Report report = new Report();
		report.generateReceipt(getApplicationContext(), reprintInvoice, true);

		try {
			_app.connectToPrinter();
			if (_app.noPrinterSetup()) {
				// show proof if printer isn't set up
				showPreviewPrinterDialog(report);
			} else {
				_app.printReceipt(report, getApplicationContext(),
						getResources(), _appPrefs.getReceiptCopies());
			}
		} catch (Exception e) {
			Toast.makeText(this, "Reprint failed, please try again",
					Toast.LENGTH_LONG).show();
			showPreviewPrinterDialog(report);
		}
		_app.disconnectFromPrinter();

	}

	/*
	 * Callback from ReceiptOptionsDialogFragment
	 */
	@Override
	public void receiptOptionClick(int selection) {
		Report report = new Report();
		report.generateReceipt(getApplicationContext(), _reprintInvoice, true);
		// Stays null unless the invoice has an account with a non-empty email. getEmail must not
		// return null, since isEmpty is called on it.
		String email = null;

		if (_reprintInvoice.getAccount() != null
				&& !_reprintInvoice.getAccount().getEmail().isEmpty()) {
			email = _reprintInvoice.getAccount().getEmail();
		}

		switch (ReceiptPrintOption.integerToEnum(selection)) {
		case printReceipt:
			closeReceiptOptionDialog();
			// The dialog is closed before printing. In printAndEmail, printing runs first, then
			// email, then the close.
			printReceipt(_reprintInvoice);
			_reprintInvoice = null;
			break;
		case emailReceipt:
			EmailPrinter ePrinter = new EmailPrinter();
			ePrinter.launchEmail(this, "Invoice #: "
					+ _reprintInvoice.getReferenceNumber(), ePrinter
					.createFormattedStringReport(report), email);
			closeReceiptOptionDialog();
			_reprintInvoice = null;
			break;
		case printAndEmail:
			printReceipt(_reprintInvoice);
			EmailPrinter ePrinter2 = new EmailPrinter();
			ePrinter2.launchEmail(this, "Invoice #: "
					+ _reprintInvoice.getReferenceNumber(), ePrinter2
					.createFormattedStringReport(report), email);
			closeReceiptOptionDialog();
			_reprintInvoice = null;
			break;
		// _reprintInvoice is kept here, unlike the other options.
		case skip:
			closeReceiptOptionDialog();
			break;
		default:
			Toast.makeText(this, "Unknown selection", Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

	/**
	 * Displays the fragment to select how to handle the receipt
	 */
	private void showReceiptOptionDialog() {

		// Any existing dialog with this tag is removed in the same transaction that adds the new
		// one, so only one is ever attached.
		ReceiptOptionsDialogFragment receiptOptionsDialog = (ReceiptOptionsDialogFragment) getFragmentManager()
				.findFragmentByTag("ReceiptOptionsDialogFragment");
		FragmentTransaction ftReceiptOptDialog = getFragmentManager()
				.beginTransaction();
		if (receiptOptionsDialog != null)
			ftReceiptOptDialog.remove(receiptOptionsDialog);
		ReceiptOptionsDialogFragment newReceiptOptionsDialog = new ReceiptOptionsDialogFragment();
		ftReceiptOptDialog.add(newReceiptOptionsDialog,
				"ReceiptOptionsDialogFragment");
		ftReceiptOptDialog.commit();

		// stop the timer while the receipt option dialog is open
		if (_appPrefs.getAlarmEnabledPref())
			_app.stopTimerandTimerTask();

	}

	/**
	 * Close the Receipt Option Dialog fragment
	 */
	private void closeReceiptOptionDialog() {
		ReceiptOptionsDialogFragment receiptOptionsDialog = (ReceiptOptionsDialogFragment) getFragmentManager()
				.findFragmentByTag("ReceiptOptionsDialogFragment");
		FragmentTransaction ftReceiptOptDialog = getFragmentManager()
				.beginTransaction();
		if (receiptOptionsDialog != null)
			ftReceiptOptDialog.remove(receiptOptionsDialog);
		ftReceiptOptDialog.commit();
	}

	private void deleteEmptyActiveInvoice() {
		if (_app.getActiveInvoice() != null // delete the current active invoice
											// if it's empty
				&& _app.getActiveInvoice().deleteIfEmpty()) {
			if (_app.getActiveInvoice().getRecordState().recordExists()) {
				_app.getActiveInvoice().save(this);
			}
			_app.setActiveInvoice(null);
		}
	}

	private void creditPaymentCheck(Payment payment, PaymentType payType) {
		Report creditSlipInformationMerch = new Report();
		Report creditSlipInformationCustomer = new Report();
		// Both reports are created on every call, but they are generated and printed only when the
		// payment type matches.
		if (payment.getPaymentType() == payType) {
			creditSlipInformationMerch.generateCreditSlip(
					getApplicationContext(), payment, true);
			creditSlipInformationCustomer.generateCreditSlip(
					getApplicationContext(), payment, false);
			// One copy each, regardless of the receipt copies preference.
			_app.printReceipt(creditSlipInformationMerch,
					getApplicationContext(), getResources(), 1);
			_app.printReceipt(creditSlipInformationCustomer,
					getApplicationContext(), getResources(), 1);
		}
	}

	/**
	 * Shows the fragment for the Preview Printer dialog<br />
	 * */
	private void showPreviewPrinterDialog(Report receiptInformation) {
		// put receipt information in app object for retrieval by fragment
		_app.setReportToPrint(receiptInformation);

		PreviewPrinter.PreviewPrinterDialog previewDialog = (PreviewPrinter.PreviewPrinterDialog) getFragmentManager()
				.findFragmentByTag("PreviewPrinterDialog");
		FragmentTransaction ftPreviewDialog = getFragmentManager()
				.beginTransaction();
		if (previewDialog != null)
			ftPreviewDialog.remove(previewDialog);
		PreviewPrinter.PreviewPrinterDialog newPreviewDialog = new PreviewPrinter.PreviewPrinterDialog();
		ftPreviewDialog.add(newPreviewDialog, "PreviewPrinterDialog");
		ftPreviewDialog.commit();
	}

	/**
	 * Callback method from {@link PreviewPrinter.PreviewPrinterDialog} when
	 * preview printer is finished being viewed<br/>
	 * <br/>
	 * Closes {@link PreviewPrinter.PreviewPrinterDialog}, removes reference in
	 * _app to receiptInformation object
	 */
	@Override
	public void finishPreviewPrinter() {
		// remove the fragment for the Preview Printer dialog
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(
				"PreviewPrinterDialog");
		if (prev != null)
			ft.remove(prev);
		ft.commit();

		_app.setReportToPrint(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		setStyles();

		// get an updated instance of the preferences after returns, could have
		// changed
		_appPrefs = new AppPreferences(this);

		// if cash drop enabled and the limit is reached, make one upon entry
		if ((_appPrefs.getCashDropEnabled() && _app.getCashOnHand()
				.isGreaterThanEqualTo(_appPrefs.getCashDropLimit()))) {
			makeCashDrop();
		}
	}

	/**
	 * Applies the action bar gradient chosen in WindwardApplication and refreshes the menu so it
	 * is redrawn with the new style.
	 */
	private void setStyles() {
		ActionBar aBar = getActionBar();
		GradientColor gd_aBar = Gradients.AllGradients().get(
				WindwardApplication.getActionBarColor());
		aBar.setBackgroundDrawable(Gradients.newGradientShape(
				GradientDrawable.Orientation.BL_TR, 0, 0, 0, gd_aBar
						.getColorC(), new int[] { gd_aBar.getColorC(),
						gd_aBar.getColorE(), gd_aBar.getColorD(),
						gd_aBar.getColorC(), gd_aBar.getColorE() }));
		invalidateOptionsMenu();
	}
}
