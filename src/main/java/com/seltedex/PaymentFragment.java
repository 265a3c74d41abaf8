/*
 * Runs the payment screen for the application's active invoice. It lists the invoice's payments
 * and sets up the cash-entry field and the payment buttons. It records cash, change, card and void
 * entries on the invoice. Every button click and every totals refresh goes to the hosting activity
 * through three callback interfaces, which onAttach checks. onActivityCreated must run before the
 * public payment methods, because it sets _app, _appPrefs and pmtAdapter. The fragment also
 * uploads one invoice through a loader with the id UPLOAD_INVOICE, built from saved preferences,
 * and sends arg1 = 1 to the caller's handler whether or not the loader could be built.
 */
package com.seltedex;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltedex.adapter.PaymentAdapter;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.Invoice;
import com.seltedex.business.Log;
import com.seltedex.business.Payment;
import com.seltedex.business.WMoney;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.PaymentProcessors;
import com.seltedex.enums.PaymentType;
import com.seltedex.enums.PaymentVoidStatus;
import com.seltedex.enums.ScreenFlag;
import com.seltedex.loader.SynchOptions;
import com.seltedex.loader.System5Loader;
import com.seltedex.system5.System5Connector;

/**
 * The fragment is both the click listener for its buttons and the loader callback for the invoice
 * upload, so one instance handles the UI and the background work.
 */
public class PaymentFragment extends Fragment implements
		View.OnClickListener, LoaderManager.LoaderCallbacks<System5Connector> {

	public static final String TAG = "PaymentFragment";

	/**
	 * Set in onActivityCreated and holds the active invoice that most payment methods here read
	 * and write; it is null before that callback.
	 */
	private WindwardApplication _app;

	/**
	 * Wraps the active invoice's payment list; after any payment is added or voided,
	 * notifyDataSetChanged must be called or the list will not redraw.
	 */
	private PaymentAdapter pmtAdapter;

	private AppPreferences _appPrefs;

	/**
	 * Stays false until the first upload and then picks restartLoader over initLoader, so a later
	 * upload builds a new loader for the new invoice.
	 */
	private boolean _loaderInitialized = false;

	/**
	 * Serves as both the loader id and the sync option handed to SynchOptions.
	 */
	private static final int UPLOAD_INVOICE = 1;
	/**
	 * Set by uploadIndividualInvoice before the loader is created, because onCreateLoader reads
	 * this invoice and _heldInvHandler.
	 */
	private Invoice _invoice;
	private Handler _heldInvHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * With no container the fragment gets no view; passing false for attachToRoot lets the
	 * framework add the inflated layout itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// returning our layout file
		return container == null ? null : inflater.inflate(
				R.layout.layout_payment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after the host activity exists, so the application object, the preferences and the
		// views looked up below are available.
		super.onActivityCreated(savedInstanceState);

		// Here's where we set the properties of the views on the fragment
		// like hooking up the button click, changing the value of textviews
		// etc
		_app = (WindwardApplication) getActivity().getApplication();
		_appPrefs = new AppPreferences(getActivity());
		
		// Attach the Adapter
		pmtAdapter = new PaymentAdapter(getActivity(), R.layout.paymentrow,
				_app.getActiveInvoice().getPayments(), delList, false);

		// The list shows the invoice's own payment list, so entries added to the invoice appear
		// once notifyDataSetChanged runs; delList receives the row delete taps.
		ListView paymentDetailList = (ListView) getView().findViewById(R.id.pos_paymentlines);
		paymentDetailList.setAdapter(pmtAdapter);

		// Found through the activity rather than getView; savePayment, addToPayment and
		// payBalanceAmount repeat this lookup.
		EditText et_CashAmt = (EditText) getActivity().findViewById(
				R.id.payment_entry);
		et_CashAmt.setImeOptions(268435456);
		// Signed decimal input, so an amount such as -5.00 can be typed as well as 12.50.
		et_CashAmt.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
				| InputType.TYPE_CLASS_NUMBER);
		
		// Grab a reference for all the buttons on the Payments screen
		Button bt_Return = (Button) getView().findViewById(R.id.bt_return);
		Button bt_Cancel = (Button) getView().findViewById(R.id.bt_cancel_inv2);
		Button bt_Hold = (Button) getView().findViewById(R.id.bt_hold_inv2);
		Button bt_Complete = (Button) getView().findViewById(R.id.bt_complete);
		
		Button bt_Cash_5 = (Button) getView().findViewById(R.id.bt_cash_5);
		Button bt_Cash_10 = (Button) getView().findViewById(R.id.bt_cash_10);
		Button bt_Cash_20 = (Button) getView().findViewById(R.id.bt_cash_20);
		Button bt_Cash_Bal = (Button) getView().findViewById(R.id.bt_cash_bal);
		
		Button bt_Cash_Apply = (Button) getView().findViewById(
				R.id.bt_cash_apply);

		// These buttons all share this fragment as their listener; onClick passes the clicked view
		// on to the activity unchanged.
		bt_Return.setOnClickListener(this);
		bt_Cancel.setOnClickListener(this);
		bt_Hold.setOnClickListener(this);
		bt_Complete.setOnClickListener(this);
		
		bt_Cash_5.setOnClickListener(this);
		bt_Cash_10.setOnClickListener(this);
		bt_Cash_20.setOnClickListener(this);
		bt_Cash_Bal.setOnClickListener(this);
		
		bt_Cash_Apply.setOnClickListener(this);
		
		// The account button is styled and wired only on the sw360 screen size; on other sizes it
		// gets no listener here.
		if (WindwardApplication.getScreenSize() == ScreenFlag.sw360)
        {
            Button bt_Account = (Button) getView().findViewById(R.id.bt_pmt_new_customer);
            bt_Account.setBackgroundDrawable(setButtonStyle(Gradients
                    .AllGradients().get(GradientColors.Pumpkin)));
            bt_Account.setShadowLayer(2f, 2f, 1f, Color.BLACK);
            bt_Account.setOnClickListener(this);
        }
        
        // determine the credit card buttons
        if (_appPrefs.getPaymentProcessingEnabledPref()) {
        	// The processor comes from a saved preference string. The three checks below are
        	// independent, so each processor value shows its own set of card buttons, and a value
        	// that matches none of them shows no card button here.
        	PaymentProcessors _processor = PaymentProcessors.fromString(_appPrefs.getPaymentProcessingProcessor());
        	// Integrated processors: a non-empty merchant id shows the single credit button, and
        	// an empty one shows the Visa and MasterCard pair instead.
        	if(_processor == PaymentProcessors.DataCapNetEpay ||
        			_processor == PaymentProcessors.MercuryWebServices) {
        		// with a merchant id, only the single credit button is shown
        		if(_appPrefs.getPaymentProcessingMerchantId().length() > 0) {
        			Button bt_Credit = (Button) getView().findViewById(R.id.bt_credit);
        			bt_Credit.setVisibility(View.VISIBLE);
        			bt_Credit.setOnClickListener(this);
        		} else {
        			Button bt_Credit_Visa = (Button) getView().findViewById(R.id.bt_credit_visa);
                    bt_Credit_Visa.setVisibility(View.VISIBLE);
                    bt_Credit_Visa.setOnClickListener(this);
                    Button bt_Credit_MC = (Button) getView().findViewById(R.id.bt_credit_mastercard);
                    bt_Credit_MC.setVisibility(View.VISIBLE);
                    bt_Credit_MC.setOnClickListener(this);
        		}
        	}
        	// Non-integrated card entry gets its own button; addNonIntegratedCCPayment later
        	// records the full balance against it.
        	if (_processor == PaymentProcessors.NonIntegrated) {
        		Button bt_Credit_NonIntegrated = (Button) getView().findViewById(R.id.bt_credit_nonintegrated);
                bt_Credit_NonIntegrated.setVisibility(View.VISIBLE);
                bt_Credit_NonIntegrated.setOnClickListener(this);
        	}
        	// NotEnabled shows the same Visa and MasterCard pair as turning processing off
        	// entirely.
        	if (_processor == PaymentProcessors.NotEnabled) {
        		Button bt_Credit_Visa = (Button) getView().findViewById(R.id.bt_credit_visa);
                bt_Credit_Visa.setVisibility(View.VISIBLE);
                bt_Credit_Visa.setOnClickListener(this);
                Button bt_Credit_MC = (Button) getView().findViewById(R.id.bt_credit_mastercard);
                bt_Credit_MC.setVisibility(View.VISIBLE);
                bt_Credit_MC.setOnClickListener(this);
        	}
		} else {
			// show visa/mc buttons
			Button bt_Credit_Visa = (Button) getView().findViewById(R.id.bt_credit_visa);
            bt_Credit_Visa.setVisibility(View.VISIBLE);
            bt_Credit_Visa.setOnClickListener(this);
            Button bt_Credit_MC = (Button) getView().findViewById(R.id.bt_credit_mastercard);
            bt_Credit_MC.setVisibility(View.VISIBLE);
            bt_Credit_MC.setOnClickListener(this);
		}
		
		// ENTER applies the entered cash amount
		et_CashAmt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Enter with text in the field clicks Apply, so the same path as a tap runs. Enter
				// is consumed even when the field is empty, in which case it does nothing.
				if(keyCode == KeyEvent.KEYCODE_ENTER) {
					if(((TextView)v).getText().length() > 0) {
						Button bt_Cash_Apply = (Button) getView().findViewById(
								R.id.bt_cash_apply);
						bt_Cash_Apply.performClick();
					}
					handled = true;
				}
				return handled;
			}
		});
		
		et_CashAmt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Shows a Lemon gradient with a white hint while the field has focus, and removes
				// the background with a gray hint once focus leaves.
				if (et_CashAmt.hasFocus()) {
					et_CashAmt.setBackgroundDrawable(setButtonStyle(Gradients
							.AllGradients().get(GradientColors.Lemon)));
					et_CashAmt.setHintTextColor(Color.WHITE);
				} else if (!et_CashAmt.hasFocus()) {
					et_CashAmt.setBackgroundDrawable(null);
					et_CashAmt.setHintTextColor(Color.GRAY);
				}
			}
		});
		
		et_CashAmt
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// The keyboard's Done action follows the same rule as Enter: it clicks
						// Apply only when there is text, and it is consumed either way.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							if(v.getText().length() > 0) {
								Button bt_Cash_Apply = (Button) getView()
										.findViewById(R.id.bt_cash_apply);
								bt_Cash_Apply.performClick();
							}
							handled = true;
						}
						return handled;
					}
				});
	}

	/**
	 * Created when the fragment is constructed, so it already exists when onActivityCreated hands
	 * it to the adapter.
	 */
	PaymentAdapter.DeleteClickListener delList = new DeletePmtClick();

	/**
	 * Voids a payment without removing it: the original is flagged and a negated reversal is
	 * added. Integrated card payments are the exception and go to the activity instead.
	 */
	private class DeletePmtClick implements PaymentAdapter.DeleteClickListener {

		@Override
		public void onDeletePmtClick(Payment pmt) {
			// Create a negative amount
			WMoney revAmount = new WMoney(pmt.getAmount());
			// A 20.00 payment gives a reversal of -20.00, which cancels the original in the
			// invoice balance.
			revAmount.negate();

			// Add the reversal to the invoice
			if (pmt.isCreditCardPayment() && _appPrefs.getPaymentProcessingEnabledPref()) {
            		// determine if processor is non-integrated
            		PaymentProcessors _processor = PaymentProcessors.fromString(
            				_appPrefs.getPaymentProcessingProcessor());
            		// A non-integrated card is voided locally like cash. For an integrated
            		// processor nothing is recorded here, but the list and totals still refresh
            		// below.
            		if(_processor == PaymentProcessors.NonIntegrated) {
            			// non-integrated credit card - just void it
            			pmt.setVoided(PaymentVoidStatus.OriginalVoided);
    					// The original stays in the list, flagged OriginalVoided, and a separate
    					// Voided entry carries the negative amount.
    					pmt.save(getActivity());
    					
    					_app.getActiveInvoice().addAndSavePayment(
    							getActivity(), new WMoney(revAmount),
    							pmt.getPaymentType(), PaymentVoidStatus.Voided);
            		} else {
            			// Integrated processor: the activity handles the void
            			mVoidPaymentClickListener.OnVoidPaymentClick(pmt);
            		}
			} else {
				// Mark the original entry as being voided
				pmt.setVoided(PaymentVoidStatus.OriginalVoided);
				pmt.save(getActivity());

				// Recalculate the balance of the invoice
				_app.getActiveInvoice()
						.addAndSavePayment(getActivity(),
								new WMoney(revAmount), pmt.getPaymentType(),
								PaymentVoidStatus.Voided);
			}

			// Refresh attached views
			pmtAdapter.notifyDataSetChanged();
			refreshTotals();
		}
	}

	/**
	 * An empty field counts as 0.00, and a zero amount is refused with a toast. Otherwise the
	 * method gives the invoice a reference number if it has none, records a cash payment,
	 * refreshes the list and totals, and clears the field.
	 */
	public void savePayment() {
		// Amount
		EditText et_CashAmt = (EditText) getActivity().findViewById(
				R.id.payment_entry);

		WMoney cashAmt = new WMoney(
				et_CashAmt.getText().length() == 0 ? "0.00" : et_CashAmt
						.getText().toString());

		// Check if the payment is for $0.00
		if (cashAmt.equals(new WMoney(0.00))) {
			Toast.makeText(getActivity(), "Cannot add $0.00 payment", 1).show();
		} else {
			// Assign invoice reference if a number hasn't been assigned
			// when the payment screen was accessed
			if (_app.getActiveInvoice().getReferenceNumber().length() == 0)
				_app.getActiveInvoice().assignNextReferenceNumber(getActivity());

			// Record the cash payment
			_app.getActiveInvoice()
					.addAndSavePayment(getActivity(), new WMoney(cashAmt),
							PaymentType.Cash, PaymentVoidStatus.NotVoided);

			// Refresh attached views
			pmtAdapter.notifyDataSetChanged();
			refreshTotals();
			// Clearing the field means a second Apply cannot record the same amount again.
			et_CashAmt.setText("");
		}
	}
	
	/**
	 * Lets the host redraw the list after it changes the invoice's payments itself; totals are not
	 * refreshed here.
	 */
	public void notifyChange() {
		// Refresh attached views
		pmtAdapter.notifyDataSetChanged();
	}

	/**
	 * When the change is non-zero, records its negation as a Change payment, so change of 3.50 is
	 * stored as -3.50. Unlike the other add methods, it refreshes neither the list nor the totals.
	 */
	public void addChangePayment() {
		if (_app.getActiveInvoice().getChange().isNotEqualTo(0.0)) {
			// Create a negative amount
			WMoney changeAmount = new WMoney(_app.getActiveInvoice()
					.getChange());
			changeAmount.negate();

			_app.getActiveInvoice().addAndSavePayment(getActivity(),
					new WMoney(changeAmount), PaymentType.Change,
					PaymentVoidStatus.NotVoided);
		}
	}
	
	/**
	 * Charges the whole remaining balance to the given card type, so a balance of 42.10 adds a
	 * 42.10 payment. A zero balance adds nothing and skips the refresh.
	 */
	public void addNonIntegratedCCPayment(PaymentType payType) {
		if (_app.getActiveInvoice().getInvoiceBalance().isNotEqualTo(0.0)) {
			// Pay the remaining balance
			WMoney ccAmount = new WMoney(_app.getActiveInvoice().getInvoiceBalance());

			_app.getActiveInvoice().addAndSavePayment(getActivity(),
					new WMoney(ccAmount), payType, PaymentVoidStatus.NotVoided);
			
			// Refresh attached views
			pmtAdapter.notifyDataSetChanged();
			refreshTotals();
		}
	}

	/**
	 * Adds to the amount typed in the field, not to the invoice: a field showing 5.00 plus an
	 * amount of 10.00 shows their sum, 15. Nothing is recorded until Apply runs.
	 */
	public void addToPayment(WMoney amount) {
		EditText et_CashAmt = (EditText) getActivity().findViewById(
				R.id.payment_entry);

		WMoney prevAmt = new WMoney(
				et_CashAmt.getText().length() == 0 ? "0.00" : et_CashAmt
						.getText().toString());

		prevAmt.add(amount);

		et_CashAmt.setText(prevAmt.toString());
		// Moves the cursor to the end so that further typing extends the amount.
		et_CashAmt.setSelection(et_CashAmt.getText().length());
	}

	/**
	 * Only fills the field with the current balance; a payment is recorded only when Apply runs
	 * afterwards.
	 */
	public void payBalanceAmount() {
		EditText et_CashAmt = (EditText) getActivity().findViewById(
				R.id.payment_entry);
		et_CashAmt.setText(_app.getActiveInvoice().getInvoiceBalance()
				.toString());
		et_CashAmt.setSelection(et_CashAmt.getText().length());
	}

	/**
	 * The activity recomputes the totals; the listener is set in onAttach, so this cannot run
	 * before the fragment is attached.
	 */
	public void refreshTotals() {
		 mPaymentRefreshListener.OnRefreshTotals();
	}
	
	
    // Listener for the payment screen button clicks
	 public interface OnClickListener {
	        /**
	         * Because this nested type is named OnClickListener, the implements clause spells out
	         * View.OnClickListener in full, and inside this class the short name means this
	         * interface.
	         */
	        public void OnPaymentButtonClick(View v);
	    }
	 
	 /**
	  * This field and the two listener fields below all refer to the host activity; onAttach sets
	  * them.
	  */
	 private OnClickListener mPaymentClickListener;
	 
	 
	 /**
	     * Implemented by the hosting activity; lets the fragment tell the
	     * activity to refresh totals.
	     */

	    public interface OnRefreshListener {
	        public void OnRefreshTotals();
	    }
	 
	    private OnRefreshListener mPaymentRefreshListener;
	    
	    public interface OnVoidPaymentClickListener {
	    	public void OnVoidPaymentClick(Payment pmt);
	    }
	    
	    private OnVoidPaymentClickListener mVoidPaymentClickListener;
	    
	    
	    @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        // A missing interface raises ClassCastException, which is rethrown as
	        // IllegalArgumentException naming all three, so attaching to an activity that lacks
	        // any one of them fails at once.
	        try {
	            mPaymentClickListener = (OnClickListener) activity;
	            mPaymentRefreshListener = (OnRefreshListener) activity;
	            mVoidPaymentClickListener = (OnVoidPaymentClickListener) activity;
	        } catch (ClassCastException e) {
	            throw new IllegalArgumentException(
	                    "Activity must implement OnRefreshListener, OnClickListener & OnVoidPaymentClickListener");
	        }
	    }
	    
	    @Override
	    public void onPause() {
	        super.onPause();
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	        // Styles are reapplied and totals refreshed on every resume, so returning to the
	        // screen shows the invoice's current figures.
	        setStyles();
	        refreshTotals();

	    }

	    /*
	     * This method sets the look and feel of the payment screen
	     */
	    private void setStyles() {
	        // Styles every button, including card buttons that onActivityCreated left hidden, so
	        // each of these ids must resolve to a view or the call on it throws.
	        Button bt_Return = (Button) getView().findViewById(R.id.bt_return);
	        Button bt_Cancel = (Button) getView().findViewById(R.id.bt_cancel_inv2);
	        Button bt_Hold = (Button) getView().findViewById(R.id.bt_hold_inv2);
	        Button bt_Complete = (Button) getView().findViewById(R.id.bt_complete);
	        Button bt_Cash_5 = (Button) getView().findViewById(R.id.bt_cash_5);
	        Button bt_Cash_10 = (Button) getView().findViewById(R.id.bt_cash_10);
	        Button bt_Cash_20 = (Button) getView().findViewById(R.id.bt_cash_20);
	        Button bt_Cash_Bal = (Button) getView().findViewById(R.id.bt_cash_bal);
	        Button bt_Credit = (Button) getView().findViewById(R.id.bt_credit);
	        Button bt_Credit_Visa = (Button) getView().findViewById(R.id.bt_credit_visa);
	        Button bt_Credit_MC = (Button) getView().findViewById(R.id.bt_credit_mastercard);
	        Button bt_Credit_NI = (Button) getView().findViewById(R.id.bt_credit_nonintegrated);
	        Button bt_CashApply = (Button) getView().findViewById(R.id.bt_cash_apply);

	        bt_Return.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Orange)));
	        bt_Return.setShadowLayer(2f, 2f, 1f, Color.BLACK);

	        bt_Cancel.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Red)));
	        bt_Cancel.setShadowLayer(2f, 2f, 1f, Color.BLACK);

	        bt_Hold.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Gold)));
	        bt_Hold.setShadowLayer(2f, 2f, 1f, Color.BLACK);

	        bt_Complete.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Kelly_Green)));
	        bt_Complete.setShadowLayer(2f, 2f, 1f, Color.BLACK);

	        bt_Cash_5.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Sunglow)));
	        bt_Cash_5.setShadowLayer(2f, 2f, 1f, Color.BLACK);

	        bt_Cash_10.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Sunglow)));
	        bt_Cash_10.setShadowLayer(2f, 2f, 1f, Color.BLACK);

	        bt_Cash_20.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Sunglow)));
	        bt_Cash_20.setShadowLayer(2f, 2f, 1f, Color.BLACK);

	        bt_Cash_Bal.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Pumpkin)));
	        bt_Cash_Bal.setShadowLayer(2f, 2f, 1f, Color.BLACK);

	        bt_Credit.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Dark_Coffee)));
	        bt_Credit.setShadowLayer(2f, 2f, 1f, Color.BLACK);

	        bt_Credit_Visa.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Dark_Coffee)));
	        bt_Credit_Visa.setShadowLayer(2f, 2f, 1f, Color.BLACK);

	        bt_Credit_MC.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Dark_Coffee)));
	        bt_Credit_MC.setShadowLayer(2f, 2f, 1f, Color.BLACK);

	        bt_Credit_NI.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Dark_Coffee)));
	        bt_Credit_NI.setShadowLayer(2f, 2f, 1f, Color.BLACK);
	        
	        bt_CashApply.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Kelly_Green)));
	        bt_CashApply.setShadowLayer(2f, 2f, 1f, Color.BLACK);
	        
	    }

	    /**
	     * Builds a two-state background from one palette. Pressed puts C at the ends with B in the
	     * middle, and normal puts B at the ends with D in the middle. Both use the same
	     * orientation, sizes and E colour. Each call returns a new drawable, so buttons never
	     * share one.
	     */
	    private Drawable setButtonStyle(GradientColor btnColor) {
	        GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL,
	                10, 10, 1, btnColor.getColorE(),
	                new int[]{btnColor.getColorC(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorC()});
	        GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL,
	                10, 10, 1, btnColor.getColorE(),
	                new int[]{btnColor.getColorB(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorB()});

	        StateListDrawable btn_state = new StateListDrawable();
	        // Pressed is added first because StateListDrawable uses the first matching state, and
	        // the empty state set that follows matches everything.
	        btn_state.addState(new int[]{android.R.attr.state_pressed}, bkg_Pressed);
	        btn_state.addState(new int[]{}, bkg_Normal);
	        // Fades out of the pressed look over the system's medium animation time.
	        btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
	        return btn_state;

	    }
	    
	  /**
	     * Here we fire the method OnPaymentButtonClick with the assigned View
	     */
	    @Override
	    public void onClick(View v) {
	    	
	    	// Every click, including Apply and the quick-cash buttons, goes to the activity; this
	    	// fragment records nothing here.
	    	mPaymentClickListener.OnPaymentButtonClick(v);
	    }
	    
	  /**
	   * Handed to System5Loader; every message it receives must carry a String in obj, which is
	   * shown as a short toast.
	   */
	  private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(_app.getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		};
	    
	    
	    
	    /*
	     * Creates the loader used to upload a held invoice
	     */

		@Override
		public Loader<System5Connector> onCreateLoader(int id, Bundle bundle) {
			
			// Builds a connector from the saved server, device and license settings. A port,
			// terminal or department that is not a valid integer makes parseInt throw, which is
			// logged, and the method then returns null.
			System5Loader s5l = null;

			try {
				String deviceName = _appPrefs.getFriendlyName();
				String serverIP = _appPrefs.getServerIP();
				int serverPort = Integer.parseInt(_appPrefs.getServerPort());
				String userName = _appPrefs.getServerUsername();
				String password = _appPrefs.getServerPassword();
				int terminalId = Integer.parseInt(_appPrefs.getDeviceTerminal());
				String deviceUniqueId = _appPrefs.getDeviceSerial();
				int department = Integer.parseInt(_appPrefs.getCompanyDept());
				String s5SerialNumber = _appPrefs.getLicenseKey();
				String s5DSN = _appPrefs.getS5DSN();

				System5Connector connector = new System5Connector(deviceName,
						deviceUniqueId, serverIP, serverPort, userName,
						password, terminalId, department, s5SerialNumber,
						s5DSN, _appPrefs
							.getDefaultClerkIdAsInteger());
				
				s5l = new System5Loader(getActivity(), handler, connector,
						new SynchOptions(UPLOAD_INVOICE), _invoice, new InventoryItem());
				
				// The caller's handler gets arg1 = 1 as soon as the loader is built, before any
				// work starts.
				if(_heldInvHandler != null) {
					Message message = new Message();
					message.arg1 = 1;
					_heldInvHandler.sendMessage(message);
				}
				
	    	} catch (Exception e)
	    	{
	    		Log.e("PaymentFragment.", "Unable to create loader. " + e.getLocalizedMessage());
	    	}
			
			// Null after any failure; forceLoadOrDiscard deals with a null loader.
			return s5l;
		}

		/**
		 * The result is not used; feedback goes only through the toast handler and the
		 * held-invoice handler.
		 */
		@Override
		public void onLoadFinished(Loader<System5Connector> loader,
				System5Connector connector) {
			
		}

		@Override
		public void onLoaderReset(Loader<System5Connector> loader) {
			
		}
		
		/**
		 * Stores the invoice and handler first, because onCreateLoader reads them while the loader
		 * is being created. initLoader would keep an existing loader tied to the old invoice, so
		 * uploads after the first one restart it.
		 */
		public void uploadIndividualInvoice(Invoice invoice, Handler handler) {
			_invoice = invoice;
			_heldInvHandler = handler;
			if (!_loaderInitialized) {
				forceLoadOrDiscard(getLoaderManager().initLoader(UPLOAD_INVOICE, null, this));
				_loaderInitialized = true;
			} else {
				forceLoadOrDiscard(getLoaderManager().restartLoader(UPLOAD_INVOICE, null, this));
			}
		}

		private void forceLoadOrDiscard(Loader<System5Connector> loader) {
			if (loader != null) {
				// forceLoad starts the upload even if the loader already holds a result.
				loader.forceLoad();
			} else {
				getLoaderManager().destroyLoader(UPLOAD_INVOICE);
				// The held-invoice handler still gets arg1 = 1, so the screen resets as it does
				// when the loader is built.
				if(_heldInvHandler != null) {
					Message message = new Message();
					message.arg1 = 1;
					_heldInvHandler.sendMessage(message);
				}
			}
		}

}
