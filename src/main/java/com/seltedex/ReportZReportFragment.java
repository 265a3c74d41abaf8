/*
 * Shows the day's sales report built from every invoice returned by a loader, and lets the clerk
 * print or email it as an X report or, when close-batch sync is enabled, close out the day with a
 * Z report. onLoadFinished stores the loaded invoices and the generated report in fields that the
 * button handlers and the cash-drop dialog reuse later. The Z close-out runs in order: it checks
 * for an active invoice, then validates the cash-drop amount and the clerk PIN. It then saves a
 * paid-out invoice, regenerates the report and prints it or shows a preview. Only after a
 * successful print does it mark invoices as Z-taped, advance the tape number and notify the host
 * activity through OnPrintCompleteListener.
 */
package com.seltedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seltedex.business.DataClassInterface;
import com.seltedex.business.Employee;
import com.seltedex.business.GUID;
import com.seltedex.business.Invoice;
import com.seltedex.business.InvoiceItem;
import com.seltedex.business.Invoices;
import com.seltedex.business.Log;
import com.seltedex.business.Payment;
import com.seltedex.business.Report;
import com.seltedex.business.TaxFlags;
import com.seltedex.business.Taxes;
import com.seltedex.business.WDecimal;
import com.seltedex.business.WMoney;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.InvoiceStatus;
import com.seltedex.enums.InvoiceType;
import com.seltedex.enums.KeyType;
import com.seltedex.enums.PaymentType;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassLoader;
import com.seltedex.printers.EmailPrinter;
import com.seltedex.printers.PreviewPrinter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReportZReportFragment extends Fragment implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<DataClassInterface> {
	/**
	 * Log tag. The host activity finds this fragment with the same string,
	 * "ReportSelectionFragment".
	 */
	public static final String TAG = "ReportSelectionFragment";
	/**
	 * Loader id for the all-invoices query. onCreateLoader ignores the id and takes its query from
	 * the bundle instead.
	 */
	private static final int INVOICES_LOADER_ID = 1; 
	
	/**
	 * Host activity, cast in onAttach. It is called only after a Z report prints successfully.
	 */
	private OnPrintCompleteListener mPrintListener;
	/**
	 * Invoices delivered by the loader. This stays null until onLoadFinished runs, and the Z
	 * close-out appends the cash-drop invoice to it.
	 */
	private Invoices _zReportInvoices;
	private WindwardApplication _app;
	private AppPreferences _appPrefs;
	/**
	 * Report generated from _zReportInvoices. Both the X report buttons and the Z close-out print
	 * this same object.
	 */
	private Report _reportInformation;
	/**
	 * Clerk chosen in the cash-drop spinner. Its PIN is checked and its name and id are stamped on
	 * the paid-out invoice.
	 */
	private Employee _clerkSelected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		_appPrefs = new AppPreferences(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no container there is nowhere to attach the layout, so no view is created.
		if (container == null) {
			return null;
		}else{
			return inflater.inflate(R.layout.layout_zreport, container, false);
		}
	}	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener fails here at attach time, instead of at
			// the later onPrintComplete call.
			mPrintListener = (OnPrintCompleteListener) activity;
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("Activity must implement OnPrintCompleteListener");
		}		
	}	


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The shared application object supplies the printer connection, employees, taxes, cash on
		// hand and the active invoice.
		_app = (WindwardApplication) getActivity().getApplication();

		getLoaderManager().getLoader(INVOICES_LOADER_ID);
		// initLoader reuses a loader already registered under this id, so a recreated view gets
		// the existing data instead of a new query. _app must be assigned before this line because
		// onCreateLoader reads its taxes.
		getLoaderManager().initLoader(INVOICES_LOADER_ID, BundleHandler.queryAllInvoices(), this);

		//print xreport
		Button bt_printXReport = (Button) getView().findViewById(R.id.print_xreport);
		
		//email xreport
		Button bt_emailXReport = (Button) getView().findViewById(R.id.email_xreport);
		
		//Set button clicks
		bt_printXReport.setOnClickListener(this);
		// Both X report buttons are always active. The Z report button is wired only when
		// close-batch sync is enabled, and is hidden otherwise.
		bt_emailXReport.setOnClickListener(this);
		
		//print zreport
		Button bt_printZReport = (Button) getView().findViewById(R.id.print_zreport);
		
		//Set close batch button invisible if not used
		if (_appPrefs.getSynchCloseBatchEnabled()==false)
			bt_printZReport.setVisibility(View.GONE);
		else
			bt_printZReport.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
	
		// The switch has no default, so clicks from other views are ignored.
		switch (v.getId()) {
		case R.id.print_xreport:
			try {
				// The printer is disconnected in finally, even when printing throws. A failure in
				// either connecting or printing only shows a toast.
				_app.connectToPrinter();
				try {
					_app.printReceipt(_reportInformation, getActivity(), getResources(), 1);
				} finally {
					_app.disconnectFromPrinter();
				}
			}
			catch (Exception e) {
				Toast.makeText(getActivity(),
						"X Report has failed to print. Ensure the printer is available and try again", Toast.LENGTH_LONG)
						.show();
			}
			break;
			case R.id.email_xreport:
			try {
				EmailPrinter ePrinter = new EmailPrinter();	
				// The email body is the text form of the current report.
				ePrinter.launchEmail(getActivity(), "Daily X Report", ePrinter.createFormattedStringReport(_reportInformation), null);
			}
			catch (Exception e) {
				Toast.makeText(getActivity(),
						"failed to launch Email Client", Toast.LENGTH_LONG)
						.show();
			}			
			break;
		case R.id.print_zreport:
			// The day cannot be closed while the application still holds an active invoice.
			if (_app.getActiveInvoice() == null)
				confirmZReportDialog();
			else
				Toast.makeText(
						getActivity(),
						"Active Transaction exists, cannot close the day.  Please handle the existing Transaction first and try again",
							Toast.LENGTH_LONG).show();
		}
				
	}

	
	/**
	 * Builds the cash-drop dialog with a clerk spinner, an amount field and a PIN field, and runs
	 * the whole Z close-out when it is confirmed.
	 */
	private void confirmZReportDialog() {
		
		//inflate cash drop entry dialog view
		final View vwCashDrop = LayoutInflater.from(getActivity()).inflate(R.layout.layout_cashdrop, null);

		//if app is in demo mode, put PIN in hint
		if (_app.isDemoMode()) {
			((EditText) vwCashDrop.findViewById(R.id.et_cashdrop_pin)).setHint( "Password: 1234");					
		}

		//build Clerk spinner and correlating array list source object
		final Spinner inputClerk = (Spinner) vwCashDrop.findViewById(R.id.sp_cashdrop_clerk);
		ArrayList<String> _spinList = new ArrayList<String>();
		
		// Starts from a blank Employee so the PIN check has an object even if no selection
		// callback has fired yet.
		_clerkSelected = new Employee();
		for (final Employee clerk : _app.getEmployees()) {
			_spinList.add(clerk.getUserName());
		}
		// Each drop-down row gets extra padding and a left-to-right Royal_Blue gradient
		// background.
		inputClerk.setAdapter(new ArrayAdapter<String>(getActivity().getApplicationContext(),
				android.R.layout.simple_spinner_item, _spinList) {
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				
				View view = super.getDropDownView(position, convertView, parent);
				view.setPadding(10, 15, 10, 15);
				

				GradientColor gd_spSales = Gradients.AllGradients().get(GradientColors.Royal_Blue);
				((TextView) view).setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, 
						 														   0, 
						 														   0, 
						 														   1,
						 														   gd_spSales.getColorC(), 
						 														   new int[] { gd_spSales.getColorE(), 
						 																	   gd_spSales.getColorD(), 
						 																	   gd_spSales.getColorC()}));				
				return view;
			}
		});

		// Track the selected clerk and set the default selection
		inputClerk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v,
					int pos, long id) {
				// pos indexes the employee list directly. This works because _spinList was filled
				// from that list in the same order.
				_clerkSelected = _app.getEmployees().get(pos);
			}
			public void onNothingSelected(AdapterView<?> parent) {	}
		});
		// Preselects the saved default clerk by turning its stored id into a list position.
		inputClerk.setSelection(_app.getEmployees().getEmployeePositionByEmployeeId(_appPrefs.getDefaultClerkIdAsGUID()));

		//Format amount EditText and PIN Number
		final EditText inputAmount = ((EditText) vwCashDrop.findViewById(R.id.et_cashdrop_amount));
		// Decimal numeric keypad. The no-extract flag stops the full-screen editor from covering
		// the dialog in landscape.
		inputAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		inputAmount.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		final EditText inputPIN = ((EditText) vwCashDrop.findViewById(R.id.et_cashdrop_pin));
		inputPIN.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		inputPIN.setTransformationMethod(PasswordTransformationMethod.getInstance());
		inputPIN.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);		
		
		//build entry dialog
		AlertDialog.Builder build = new AlertDialog.Builder(new ContextThemeWrapper( getActivity(),R.style.AlertDialogCustom))
		.setTitle("Enter Cash Drop")
		.setMessage("Enter final cash drop, print the Z report and close out the day")
		.setIcon(R.drawable.ic_launcher_windwarddemov3)
		.setView(vwCashDrop)
		.setPositiveButton("Ok", null)
		.setNegativeButton("Cancel", null);
		
		// The positive button gets a null listener here and its handler is replaced in onShow.
		// This keeps the dialog open when validation fails; it closes only through
		// alert.dismiss().
		final AlertDialog alert = build.create();
		
		//handle button clicks on OK
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
			 @Override
			 public void onShow(DialogInterface dialog) {

				 // getButton returns the button only after the dialog is shown, which is why the
				 // handler is attached inside onShow.
				 Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				 okButton.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View view) {
						 
						 // Both checks always run, so a missing amount and a wrong PIN are flagged
						 // together.
						 boolean validated = true;
						 
						//verify amount
						if (inputAmount.length() == 0) {
							inputAmount.setError("Amount is required!");
							validated = false;
						}
						
						//verify pin
						if (_clerkSelected.compareToEncryptedPinNumber(inputPIN.getText().toString()) == false) {
							inputPIN.setError("Incorrect PIN!");
							validated = false;
						}
						
						if (validated) {
							boolean printSucess = false;
							// Only emptiness is checked above, so any text the field accepts is
							// passed straight to WMoney.
							WMoney paidOutAmount = new WMoney(inputAmount.getText().toString());
							Invoice paidoutInvoice = new Invoice(InvoiceType.PaidOut, new Taxes());					
							// The cash drop is saved and appended to the loaded invoices before
							// the report is regenerated, so the Z report includes it.
							_zReportInvoices.addOne(addAndSaveFinalPaidOut(paidoutInvoice, 
																		   getActivity().getApplicationContext(), 
																		   paidOutAmount,
																		   _clerkSelected));
							// Regenerated with the flag set to true, whereas the on-screen report
							// in onLoadFinished uses false.
							_reportInformation.generateDailyReport(getActivity(), _zReportInvoices, _app.getEmployees(), true);	
							_app.getCashOnHand().add(paidOutAmount);

							//print or preview zreport
							try{
								Toast.makeText(getActivity(),"Printing", Toast.LENGTH_LONG).show();
								_app.connectToPrinter();
								// When no printer is set up, only a preview is shown. printSucess
								// stays false, so none of the close-out records below are written.
								if (_app.noPrinterSetup()){
									showPreviewPrinterDialog(_reportInformation);
								}else{
									try {
										_app.printReceipt(_reportInformation, getActivity(), getResources(), 1);
									} finally {
										_app.disconnectFromPrinter();
									}
									printSucess = true;											
								}
							}catch (Exception e){
								// A failed print falls back to the preview. The paid-out invoice
								// and the cash-on-hand change made above remain.
								Toast.makeText( getActivity(),"Z Report has failed to print. Ensure the printer is available and try again",Toast.LENGTH_LONG).show();
								showPreviewPrinterDialog(_reportInformation);
							}

							//record zreport printing details if print success
							if (printSucess==true){
								// Saves the close-out time and advances the Z tape number only
								// after a real print.
								_appPrefs.saveLastZReportDate(System.currentTimeMillis());
								_appPrefs.saveNextZTapeNumber();
								// Only Completed and PaidOut invoices become ZTaped, and each is
								// saved one at a time. Invoices in any other status keep their
								// status.
								for (Invoice currInv : _zReportInvoices.getInvoices()){
									if (currInv.getInvoiceStatus() == InvoiceStatus.Completed
											|| currInv.getInvoiceStatus() == InvoiceStatus.PaidOut){
										currInv.setInvoiceStatus(InvoiceStatus.ZTaped);
										currInv.save(getActivity());
									}
								}
								_app.setCheckCashOnHand(true);
								// The host emails the report if configured, requests a sync and
								// finishes the activity.
								mPrintListener.onPrintComplete(_reportInformation);
							}
							
							// Once validated, the dialog closes whether or not the print
							// succeeded.
							alert.dismiss();							
						}
					}
				 });
			 } 
		});
		
		alert.show();
	}

	//create preview printer dialog
    private void showPreviewPrinterDialog(Report receiptInformation) {
    	// The report is stored on the application for the preview dialog to show. Any existing
    	// preview is removed in the same transaction, so only one exists at a time.
    	_app.setReportToPrint(receiptInformation);
    	PreviewPrinter.PreviewPrinterDialog previewDialog = (PreviewPrinter.PreviewPrinterDialog) getFragmentManager().findFragmentByTag("PreviewPrinterDialog");
		FragmentTransaction ftPreviewDialog = getFragmentManager().beginTransaction();
		if (previewDialog != null) 
			ftPreviewDialog.remove(previewDialog);
		
		previewDialog = new PreviewPrinter.PreviewPrinterDialog();			
		ftPreviewDialog.add(previewDialog, "PreviewPrinterDialog");
		ftPreviewDialog.commit();
    }	
	
	/**
	 * Turns the given invoice into a saved cash-drop record: one line item for the amount, the
	 * clerk's id, PaidOut type and status, and the next reference number. It then saves a cash
	 * Payment linked to it by invoice id and adds that payment to the returned invoice.
	 */
	public Invoice addAndSaveFinalPaidOut(Invoice invoice, Context context, WMoney amount, Employee clerk) {
	
		AppPreferences paidOutPrefs = new AppPreferences(context);
		long paidOutDate = Calendar.getInstance().getTimeInMillis();
		
		Date rawDate = new Date(paidOutDate);
		SimpleDateFormat sdfinvTime = new SimpleDateFormat(paidOutPrefs.getTimeFormat(),Locale.getDefault());		
		StringBuilder description = new StringBuilder(sdfinvTime.format(rawDate));
		// Builds text like "<time>  $<amount> by <user>", with two spaces after the time, using
		// the time format from preferences.
		description.append(" ").append(" ").append(amount.toStringDollarSign()).append(" by ").append(clerk.getUserName());			
		InvoiceItem payoutItem = new InvoiceItem("Cash Drop by "+clerk.getUserName(), new GUID(), 
												 new WMoney(amount), new WMoney(amount), new WDecimal(-1.0), description.toString(),"",new TaxFlags(),"N",null,KeyType.Unknown);
		invoice.getInvoiceItems().add(payoutItem);
		
		invoice.setEmployeeId(clerk.getUserId());
		invoice.setInvoiceType(InvoiceType.PaidOut);
		invoice.setInvoiceStatus( InvoiceStatus.PaidOut);		
		// The reference number is assigned and totals calculated before the first save, so the
		// stored invoice already has both.
		invoice.assignNextReferenceNumber(context);			
		invoice.calculate();
		invoice.save(context);
		
		//register cash payment
		Payment payment = new Payment();
		payment.setPaymentType(PaymentType.Cash);
		amount.negate();
		payment.setAmount(new WMoney(amount));
		payment.setAuthDate(paidOutDate);
		// The payment is saved as its own record, tied to the invoice only through this id, and is
		// also kept in the invoice's in-memory payments.
		payment.setInvoiceId(invoice.getInvoiceId());
		payment.save(context);
		invoice.getPayments().add(payment);
		
		return invoice;
	}
	
	@Override
	public void onPause() {
		super.onPause();	
	}

	@Override
	public void onResume() {
		super.onResume();
		// Button backgrounds are rebuilt on every resume.
		setStyles();
	}
	
	private void setStyles() {
		Button bt_printZReport = (Button) getView().findViewById(R.id.print_zreport);
		Button bt_printXReport = (Button) getView().findViewById(R.id.print_xreport);
		// Each button gets its own gradient colour set and the same black text shadow.
		Button bt_emailXReport = (Button) getView().findViewById(R.id.email_xreport);
		
		GradientColor bt_back = Gradients.AllGradients().get(GradientColors.Orange);
		bt_printZReport.setBackgroundDrawable(setButtonStyle(bt_back));
	    bt_printZReport.setShadowLayer(2, 2, 1, Color.BLACK);		
		
		bt_back = Gradients.AllGradients().get(GradientColors.Kelly_Green);
		bt_printXReport.setBackgroundDrawable(setButtonStyle(bt_back));
		bt_printXReport.setShadowLayer(2, 2, 1, Color.BLACK);	

		bt_back = Gradients.AllGradients().get(GradientColors.Orange_Red);
		bt_emailXReport.setBackgroundDrawable(setButtonStyle(bt_back));
		bt_emailXReport.setShadowLayer(2, 2, 1, Color.BLACK);
	}
	
	/**
	 * Builds a background that shows a different gradient while pressed. Both states share radius
	 * 10 and a 1-pixel stroke in colour E.
	 */
	private Drawable setButtonStyle(GradientColor btnColor) {
		// assign the button newGradientShape colors and onPress effect
		GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 
																  10, 
																  10, 
																  1,
																  btnColor.getColorE(), 
																  new int[] { btnColor.getColorC(), 
																			  btnColor.getColorB(), 
																			  btnColor.getColorB(),
																			  btnColor.getColorB(), 
																			  btnColor.getColorB(), 
																			  btnColor.getColorC() });
		GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 
																 10, 
																 10, 
																 1,
																 btnColor.getColorE(), 
																 new int[] { btnColor.getColorB(), 
																			 btnColor.getColorD(), 
																			 btnColor.getColorD(),
																			 btnColor.getColorD(), 
																			 btnColor.getColorD(), 
																			 btnColor.getColorB() });
		StateListDrawable btn_state = new StateListDrawable();
		btn_state.addState(new int[] { android.R.attr.state_pressed }, bkg_Pressed);
		// The empty state set matches every state, so it must be added after the pressed state or
		// it would always win.
		btn_state.addState(new int[] { }, bkg_Normal);
		// Fades out the pressed look over the platform's medium animation time.
		btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

		return btn_state;
	}	

	@Override
	public Loader<DataClassInterface> onCreateLoader(int id, Bundle args) {

		// If the bundle cannot be read, the error is logged and null is returned instead of a
		// loader.
		DataClassLoader loader = null;
		try {
			BundleHandler handler = new BundleHandler();
			handler.readBundle(args);
			loader = new DataClassLoader( getActivity(), handler.getUri(), handler.getQueryType(), _app.getTaxes());
		} catch (Exception e) {
			Log.e(TAG + ".", "Unable to create loader. " + e.getLocalizedMessage(), e);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<DataClassInterface> loader, DataClassInterface result) {
		try {

			_zReportInvoices = new Invoices(_app.getTaxes());
			// The result must be an Invoices, or the cast throws and the catch below shows a
			// toast.
			_zReportInvoices = (Invoices) result;
			_reportInformation = new Report();

	 		PreviewPrinter print = new PreviewPrinter();
	 		// The flag is false here, unlike the close-out run, and this report is what the X
	 		// report buttons print.
	 		_reportInformation.generateDailyReport(getActivity(), _zReportInvoices, _app.getEmployees(), false);
	 		LinearLayout ll_ZReportText = (LinearLayout) getView().findViewById(R.id.ll_zreporttext);
	 		ll_ZReportText.setGravity(Gravity.CENTER_HORIZONTAL);
			// Each line of the report is rendered by PreviewPrinter as a TextView and added
			// centred, with 5-pixel side margins.
			for(TextView textview : print.PrintReceipt( _reportInformation, getActivity())) { 
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llParams.setMargins(5, 0, 5, 0); 
		        ll_ZReportText.addView(textview, llParams);
			}  		
	 		
		} catch (Exception e) {
			// Any failure while building or showing the report ends in a short toast; the report
			// fields may then be left incomplete.
			Toast.makeText( getActivity(),"Unable to complete ZReport",Toast.LENGTH_SHORT).show();			
		}
	}

	/**
	 * No view or cursor is held from the loader, so nothing needs to be released.
	 */
	@Override
	public void onLoaderReset(Loader<DataClassInterface> loader) {
	}

	// Interface the host Activity must implement
	public interface OnPrintCompleteListener { 
		/**
		 * Called by the fragment after a Z report has printed successfully.
		 */
		public abstract void onPrintComplete(Report report);
	}	
	
}
