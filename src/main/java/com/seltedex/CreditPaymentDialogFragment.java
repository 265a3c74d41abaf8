/*
 * Runs one card payment through the processor chosen in preferences, inside a dialog that the back
 * button cannot cancel: a sale, a refund, or a void of an earlier payment. onCreate starts the
 * shared loader in setup mode, and onLoadFinished passes its result to handleInitializationResult.
 * The authorize button then checks the amount with determinePaymentAmountLimits and does one of
 * two things: it restarts the loader in authorize mode, or, for MercuryWebServices, it opens the
 * MagTek reader and waits for the swipe message in SCRAHandlerCallback, which restarts the loader
 * itself. The flags _runInitialize, _runAuthorize and _loaderRunning are shared by onClick,
 * onCreateLoader, onLoadFinished and the close path, and they must be set before each loader
 * start. A payment must be supplied through setPaymentToProcess or createCloneVoidPayment before
 * the view is set up, and an approved result is saved, printed and followed by closing through the
 * host's CreditPayment callback.
 */
package com.seltedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dsi.client.lib.ClientActivity;
import com.magtek.mobile.android.scra.MTSCRAException;
import com.magtek.mobile.android.scra.MagTekSCRA;
import com.seltedex.business.Log;
import com.seltedex.business.Payment;
import com.seltedex.business.Report;
import com.seltedex.business.WMoney;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.PaymentProcessingResult;
import com.seltedex.enums.PaymentProcessingTranCode;
import com.seltedex.enums.PaymentProcessors;
import com.seltedex.enums.PaymentVoidStatus;
import com.seltedex.loader.PaymentProcessingLoader;
import com.seltedex.paymentprocessing.DataCapNetEPayConnector;
import com.seltedex.paymentprocessing.MercuryConnector;
import com.seltedex.paymentprocessing.PaymentProcessingConnector;

/**
 * Serves as the callbacks for the one loader it starts and as the click listener for every dialog
 * button; onAttach checks that the host activity implements CreditPayment.
 */
public class CreditPaymentDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<PaymentProcessingConnector>, View.OnClickListener {

	public static final String TAG = "CreditPaymentDialogFragment";
	/**
	 * The same id is used for the setup load and for every authorization, and restartLoader
	 * replaces whatever loader was under it before.
	 */
	private static final int EPAY_LOADER_ID = 1;

	/**
	 * Set in onAttach; the screen closes itself by calling its closeCreditPaymentDialog from
	 * closeDevicesAndClosePaymentScreen.
	 */
	private CreditPayment _paymentListner;

	/**
	 * Read once in onCreate. For any value other than DataCapNetEpay or MercuryWebServices,
	 * onCreate builds no reader and starts no loader.
	 */
	private PaymentProcessors _processor;
	/**
	 * getTranCode picks the transaction code from this payment's amount sign and void status.
	 * determinePaymentAmountLimits may replace its amount with a smaller one the user typed.
	 */
	private Payment _paymentToProcess;
	/**
	 * Set only by createCloneVoidPayment; after an approved void, convertReturnedPaymentAmounts
	 * marks it OriginalVoided and saves it.
	 */
	private Payment _originalVoidPayment;
	private WindwardApplication _app;
	private AppPreferences _appPrefs;


	private EditText _et_paymentAmount;
	/**
	 * Empty while the amount field is locked. During an edit it holds the text from before the
	 * edit, and Undo Change puts that text back.
	 */
	private String _originalPaymentAmount;
	/**
	 * Checked before authorizing and before shutting the reader. Besides the setup result, a
	 * headset report with a microphone also sets it true.
	 */
	private boolean _isInitialized = false;
	/**
	 * onCreateLoader adds one for each void authorization load and onLoadFinished takes one off
	 * after a swipe error; _firstVoidAttempt is true only while the count is at most one. Example:
	 * the first void load makes it 1, which counts as first. A swipe error then brings it back to
	 * 0, so the next load is first again; without the error the next load makes it 2 and passes
	 * false.
	 */
	private int _voidRetries = 0;
	private boolean _firstVoidAttempt = false;

	/**
	 * Tell onCreateLoader and onLoadFinished which mode the loader runs in. Every start in this
	 * class sets them together just before it, with exactly one of them true.
	 */
	private boolean _runInitialize;
	private boolean _runAuthorize;
	/**
	 * True from a loader start until onLoadFinished's finally clears it; forceLoadIfCreated and
	 * printCreditSlip also clear it. While it is true, the authorize button and the close path do
	 * nothing.
	 */
	private boolean _loaderRunning;

	//MagTek Variables
	private Object _magCardReader;
	private int _currentDeviceStatus;
	private int _currentStatus;
	private boolean _audioDeviceConnected;
	private AudioManager _audioManager;
	private int _currentVolume;
	/**
	 * Registered in onResume and unregistered in onDestroy, both only for MercuryWebServices.
	 */
	final HeadSetBroadCastReceiver _headsetReceiver = new HeadSetBroadCastReceiver();
	final NoisyAudioStreamReceiver _noisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
	/**
	 * Built on the Looper of the thread that constructs the fragment. The MagTekSCRA created in
	 * onCreate is given this handler, so SCRAHandlerCallback receives the reader's events.
	 */
	private Handler _SCRADataHandler = new Handler(new SCRAHandlerCallback());
	private long _longTimerInterval;

	//Buttons
	private Button bt_authorize;
	private Button bt_close;
	private Button bt_big_close;
	private Button bt_changeAmount;

	private Report creditSlipReportMerch;
	private Report creditSlipReportCustomer;

	private boolean _DEBUG_MODE = false;
	/**
	 * Stays false in this class; if it were true, onCreateLoader would call setIncreaseTimeOut on
	 * the Mercury connector.
	 */
	private boolean _increaseTimeOut = false;
	
	/**
	 * Closing goes through the message queue, so it runs only after the current callback returns.
	 * When printCreditSlip is reached from onLoadFinished, that method's finally has cleared
	 * _loaderRunning by then, which closeDevicesAndClosePaymentScreen requires before it closes
	 * anything.
	 */
	private Handler close = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			closeDevicesAndClosePaymentScreen();
		}
	};

	/**
	 * The framework re-creates fragments through a public no-argument constructor, and the payment
	 * is supplied by a setter after construction.
	 */
	public CreditPaymentDialogFragment()
	{

	}

	/**
	 * Must be called before the view is set up, because setupView reads this payment's amount.
	 */
	public void setPaymentToProcess(Payment p)
	{
		this._paymentToProcess = p;
	}

	/**
	 * Keeps the original and processes a clone whose amount is negated and which is marked Voided,
	 * so getTranCode reads the clone as a void. Example: a sale of 25.00 gives a clone of -25.00
	 * (VoidSale), and a refund of -10.00 gives 10.00 (VoidRefund).
	 */
	public void createCloneVoidPayment(Payment p)
	{
		this._originalVoidPayment = p;
		WMoney revAmount = new WMoney(p.getAmount());
		revAmount.negate();
		this._paymentToProcess = p.clone();
		this._paymentToProcess.setVoided(PaymentVoidStatus.Voided);
		this._paymentToProcess.setAmount(revAmount);
	}

	@Override
	public void onAttach(Activity a) 
	{
		super.onAttach(a);

		// A host without the callback fails here at attach time with a message naming the
		// interface, rather than later when the dialog tries to close.
		try {
			this._paymentListner = (CreditPayment) a;
		}
		catch (ClassCastException e) 
		{
			throw new ClassCastException(a.toString() + " must implement CreditPaymentDialogFragment.CreditPayment");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);


		setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
		setCancelable(false);// cancel on back button disabled
		this._app = (WindwardApplication) getActivity().getApplication();
		this._appPrefs = new AppPreferences(getActivity());
		this._appPrefs.SetPrefDefaults(this.getActivity());
		this._processor = PaymentProcessors.fromString(this._appPrefs.getPaymentProcessingProcessor());
		this._runInitialize = false;
		this._runAuthorize = false;
		this._loaderRunning = false;

		// Both processors start the setup loader straight away. _isInitialized is set when it starts,
		// before the result arrives, and handleInitializationResult later replaces it with the real
		// outcome.
		if(this._processor == PaymentProcessors.DataCapNetEpay)
		{
			this._magCardReader = new ClientActivity(_app, ClientActivity.ReaderType.SHUTTLE);

			if(!this._loaderRunning)
			{
				this._loaderRunning = true;
				this._runInitialize = true;
				this._runAuthorize = false;
				this.getLoaderManager().getLoader(EPAY_LOADER_ID);	
				// initLoader returns the existing loader under this id if there is one, and calls
				// onCreateLoader only when there is none; forceLoadIfCreated then starts the work.
				this._isInitialized = forceLoadIfCreated(this.getLoaderManager().initLoader(EPAY_LOADER_ID, null, this));
			}

			try {
				Thread.sleep(2*1000);
			} catch (Exception e) {
				System.out.println("Could not sleep thread for 2 seconds");
			}
		}
		else if( this._processor == PaymentProcessors.MercuryWebServices)
		{
			this._audioDeviceConnected = false;
			// The reader gets _SCRADataHandler, which is how swipe and connection events reach
			// SCRAHandlerCallback.
			this._magCardReader = new MagTekSCRA(_SCRADataHandler);
			this.clearMagTekDeviceBuffers();
			this._audioManager = (AudioManager) this.getActivity().getSystemService(Context.AUDIO_SERVICE);
			// The volume is saved here so that restoreVolume can put it back when the reader
			// disconnects, after maxVolume raised it on connect.
			this._currentVolume = _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			if(!this._loaderRunning)
			{
				this._loaderRunning = true;
				this._runInitialize = true;
				this._runAuthorize = false;
				this.getLoaderManager().getLoader(EPAY_LOADER_ID);
				this._isInitialized = forceLoadIfCreated(this.getLoaderManager().initLoader(EPAY_LOADER_ID, null, this));
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.layout_creditpayment_dialog, container);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setupView runs here because it needs getView and getDialog, and both are available at
		// this point.
		this.setupView();
	}

	/**
	 * Also runs again from onLoadFinished, so every result resets the title and reloads the amount
	 * field from _paymentToProcess. For MercuryWebServices it also ends any amount edit by
	 * clearing _originalPaymentAmount.
	 */
	private void setupView()
	{
		getDialog().setTitle(getResources().getString(R.string.app_name) + " Credit Card Payment");
		TextView tv = (TextView) getView().findViewById(R.id.tv_credpayment_process_update); 
		tv.setText("Windward Credit Payment Processor");

		this.bt_authorize = (Button) getView().findViewById(R.id.bt_credpayment_authorize);
		this.bt_close = (Button) getView().findViewById(R.id.bt_credpayment_small_close);
		this.bt_big_close = (Button) getView().findViewById(R.id.bt_credpayment_big_close);
		this.bt_changeAmount = (Button) getView().findViewById(R.id.bt_credpayment_changeamount);

		this._et_paymentAmount = (EditText) getView().findViewById(R.id.et_credpayment_amount);
		// After determinePaymentAmountLimits has stored a lowered amount, this field shows that
		// lowered value.
		this._et_paymentAmount.setText(this._paymentToProcess.getAmount().toString());
		this._et_paymentAmount.setSelection(this._et_paymentAmount.getText().length());

		// With DataCapNetEpay the amount cannot be changed: the change button is hidden, the
		// authorize button takes focus, and the small buttons are shown.
		if(this._processor == PaymentProcessors.DataCapNetEpay)
		{
			this.bt_authorize.setFocusable(true);
			this.bt_authorize.setFocusableInTouchMode(true);
			this.bt_authorize.requestFocus();
			this.displayMessage("Connecting to Card Swipe Reader...");
			this.toggleBigCloseButtonOff();
			this.bt_changeAmount.setVisibility(View.GONE);
		}

		if(this._processor == PaymentProcessors.MercuryWebServices)
		{
			this._originalPaymentAmount = "";
			this._et_paymentAmount.setFocusable(false);
			PaymentProcessingTranCode tranCode = getTranCode(this._paymentToProcess);

			// For voids the change button is hidden and only the small buttons show. Every other
			// transaction shows only the big close button, whose label and listener are set here.
			if(tranCode == PaymentProcessingTranCode.VoidSale || tranCode == PaymentProcessingTranCode.VoidRefund)
			{
				this.bt_changeAmount.setVisibility(View.GONE);
				toggleBigCloseButtonOff();
			}
			else
			{
				this.toggleBigCloseButtonOn();
				this.bt_big_close.setText("Cancel and Close Credit Payment Screen");
				this.bt_big_close.setOnClickListener(this);

				this.bt_changeAmount.setOnClickListener(this);
			}
		}

		this.bt_authorize.setOnClickListener(this);
		this.bt_close.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) 
	{	
		switch (v.getId())
		{
		case R.id.bt_credpayment_authorize:
		{
			String _alertDialogTitle;
			String _alertDialogMessage = null;
			try{

				PaymentProcessingTranCode tranCode = PaymentProcessingTranCode.Unknown;
				tranCode = getTranCode(this._paymentToProcess);

				// The check may lower _paymentToProcess's amount to the typed one. When it returns
				// false, an alert for that transaction type is shown and the press ends.
				if(!determinePaymentAmountLimits(tranCode))
				{
					_alertDialogTitle = "Payment Amount Error";

					switch(tranCode)
					{
					case Sale:
						_alertDialogMessage = "The amount entered is not valid for Sales Transaction. Payment Amount must be either less than or equal to the balance and greater than zero";
						break;
					case Refund:
						_alertDialogMessage = "The amount entered is not valid for Refund Transaction. Payment Amount must be negative and equal or less than the balance";
						break;
					case VoidSale:
						_alertDialogMessage = "The amount entered is not valid for VoidSale Transaction. Payment Amount must be the same as the Sale we are attempting to reverse.";
						break;
					case VoidRefund:
						_alertDialogMessage = "The amount entered is not valid for VoidRefund Transaction. Payment Amount must be the same as the Refund we are attempting to reverse.";
						break;
					}

					genericAlertDialog(_alertDialogTitle, _alertDialogMessage);
					break;
				}

				// While a loader is running the press is ignored and falls through to the break
				// below.
				if(!this._loaderRunning)
				{
					try
					{
						// Until the setup result or the headset receiver sets _isInitialized,
						// pressing only shows an alert and nothing starts.
						if(this._isInitialized)
						{


							if(this._processor == PaymentProcessors.DataCapNetEpay)
							{

								// The flags are set before restartLoader because that call runs
								// onCreateLoader immediately, which reads them to choose authorize
								// mode.
								this._loaderRunning = true;
								this._runInitialize = false;
								this._runAuthorize = true;
								this.getLoaderManager().getLoader(EPAY_LOADER_ID);
								// The message appears only if a loader was built; otherwise
								// forceLoadIfCreated has already cleared _loaderRunning.
								if(forceLoadIfCreated(this.getLoaderManager().restartLoader(EPAY_LOADER_ID, null, this)))
								{
									this.displayMessage("Card Reader enabled, Swipe Card Now");
								}

								break;

							}
							else if(this._processor == PaymentProcessors.MercuryWebServices)
							{
								// Pressing here ends any amount edit: the field is locked again
								// and the saved pre-edit text is dropped, so the typed amount
								// stands.
								this._et_paymentAmount.setFocusable(false);
								this.bt_changeAmount.setText("Edit Amount");

								//Clear the original entered amount.
								if(!this._originalPaymentAmount.equals(""))
								{
									this._originalPaymentAmount = "";
								}

								// A void that has a stored token goes to the processor without a
								// swipe. Every other case opens the reader and waits for
								// SCRAHandlerCallback's swipe-received message to start the
								// loader.
								if(tranCode == PaymentProcessingTranCode.VoidRefund || tranCode == PaymentProcessingTranCode.VoidSale)
								{
									if(this._paymentToProcess.getToken().length() > 0)
									{
										this._loaderRunning = true;
										this._runInitialize = false;
										this._runAuthorize = true;
										this.getLoaderManager().getLoader(EPAY_LOADER_ID);
										if(forceLoadIfCreated(this.getLoaderManager().restartLoader(EPAY_LOADER_ID, null, this)))
										{
											this.displayMessage("Processing void transaction, please wait...");
										}
										break;
									}
								}

								this.enableMagTekDevice();
							}
						}
						else
						{
							_alertDialogTitle = "Credit Slip Printing";
							_alertDialogMessage="MSR is not intialized";
							genericAlertDialog(_alertDialogTitle, _alertDialogMessage);
							break;
						}

					}
					catch(Exception e)
					{
						Log.d("CreditPaymentDialogFragment.onClick", "Unable to complete payment: " + e.getMessage());
						e.printStackTrace();
					}
				}
				break;
			}catch(Exception e)
			{
				_alertDialogTitle = "Credit Payment Error";
				_alertDialogMessage="Unable to process credit payment";
				genericAlertDialog(_alertDialogTitle, _alertDialogMessage);
				break;
			}
		}

		// This button gets its listener only under MercuryWebServices, which matters because
		// isMagTekDeviceConnected casts the reader to MagTekSCRA. The button switches between Edit
		// Amount and Undo Change, and the reader is closed while the amount is being edited.
		case R.id.bt_credpayment_changeamount:
			this.toggleBigCloseButtonOff();
			if(this.isMagTekDeviceConnected())
			{
				this.closeMagTekDevice();
				this.clearMagTekDeviceBuffers();
			}

			// Second press (Undo Change): puts back the saved text, locks the field and empties
			// the saved copy.
			if(!this._originalPaymentAmount.equals(""))
			{
				this._et_paymentAmount.setText(this._originalPaymentAmount);
				this.bt_changeAmount.setText("Edit Amount");
				this._et_paymentAmount.setFocusable(false);
				this._et_paymentAmount.setFocusableInTouchMode(false);
				this._originalPaymentAmount = "";
				break;
			}

			// First press: saves the current text and unlocks the field. It also relabels the
			// authorize button, so the next authorize press checks the edited amount before
			// enableMagTekDevice reopens the reader.
			this._originalPaymentAmount = new String(this._et_paymentAmount.getText().toString());
			this._et_paymentAmount.setFocusable(true);
			this._et_paymentAmount.setFocusableInTouchMode(true);
			this._et_paymentAmount.requestFocus();
			this._et_paymentAmount.setSelection(this._et_paymentAmount.getText().length());
			this.bt_changeAmount.setText("Undo Change");
			displayMessage("Click \"Verify & Proceed\" to check the amount entered and enable swipe");
			this.bt_authorize.setText("Verify & Proceed");
			break;

		case R.id.bt_credpayment_small_close:
			this.closeDevicesAndClosePaymentScreen();
			break;
		case R.id.bt_credpayment_big_close:
			this.closeDevicesAndClosePaymentScreen();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// setStyles runs on every resume and also looks up the buttons and sets their listeners
		// again.
		this.setStyles();

		if(this._processor == PaymentProcessors.MercuryWebServices)
		{
			// ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current jack
			// state to HeadSetBroadCastReceiver right away.
			getActivity().registerReceiver(_headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
			getActivity().registerReceiver(_noisyAudioStreamReceiver, new IntentFilter(
					AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Mirrors onResume: for MercuryWebServices only, the receivers are unregistered and the
		// reader is closed.
		if(this._processor == PaymentProcessors.MercuryWebServices)
		{
			getActivity().unregisterReceiver(_headsetReceiver);
			getActivity().unregisterReceiver(_noisyAudioStreamReceiver);


			if(this._magCardReader!=null)
			{
				this.clearMagTekDeviceBuffers();
				this.closeMagTekDevice();
			}
		}
	}

	private void setStyles()
	{

		this.bt_authorize = (Button) getView().findViewById(R.id.bt_credpayment_authorize);
		this.bt_close = (Button) getView().findViewById(R.id.bt_credpayment_small_close);

		// Each button's background comes from setButtonStyle, so it shows a separate gradient
		// while pressed.
		this.bt_authorize.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Kelly_Green)));
		this.bt_authorize.setShadowLayer(2, 2, 1, Color.BLACK);

		this.bt_close.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Red)));
		this.bt_close.setShadowLayer(2, 2, 1, Color.BLACK); 

		this.bt_authorize.setOnClickListener(this);
		this.bt_close.setOnClickListener(this);

		if(this._processor == PaymentProcessors.MercuryWebServices)
		{
			this.bt_changeAmount = (Button) getView().findViewById(R.id.bt_credpayment_changeamount);
			this.bt_big_close = (Button) getView().findViewById(R.id.bt_credpayment_big_close);

			this.bt_changeAmount.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Sunglow)));
			this.bt_changeAmount.setShadowLayer(2, 2, 1, Color.BLACK); 

			this.bt_big_close.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Red)));
			this.bt_big_close.setShadowLayer(2, 2, 1, Color.BLACK); 

			this.bt_changeAmount.setOnClickListener(this);
			this.bt_big_close.setOnClickListener(this);
		}
	}

	/**
	 * Builds a two-state background, a pressed gradient and a normal one, both outlined in the
	 * color from getColorE.
	 */
	private Drawable setButtonStyle(GradientColor btnColor)
	{
		//Setup Gradient Button Styles
		GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(), 
				new int[] { 
				btnColor.getColorC(),
				btnColor.getColorB(),
				btnColor.getColorB(),
				btnColor.getColorB(),
				btnColor.getColorB(),
				btnColor.getColorC()
		});

		GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(), 
				new int[] { 
				btnColor.getColorB(),
				btnColor.getColorD(),
				btnColor.getColorD(),
				btnColor.getColorD(),
				btnColor.getColorD(),
				btnColor.getColorB()
		});

		StateListDrawable btn_state = new StateListDrawable();
		// The pressed state is added first because StateListDrawable uses the first entry whose
		// states match, and the empty state set below matches everything; in the other order the
		// pressed look would never show.
		btn_state.addState(new int[] { android.R.attr.state_pressed }, bkg_Pressed);
		btn_state.addState(new int[] {}, bkg_Normal);
		btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

		return btn_state;
	}

	/**
	 * Builds a connector for the mode given by the flags and wraps it in a
	 * PaymentProcessingLoader. On any exception it shows the error and returns null, which
	 * forceLoadIfCreated then handles.
	 */
	@Override
	public Loader<PaymentProcessingConnector> onCreateLoader(int id, Bundle bundle) 
	{
		PaymentProcessingLoader loader = null;
		PaymentProcessingTranCode tranCode = PaymentProcessingTranCode.Unknown;

		try
		{
			String tranType = null;
			PaymentProcessingConnector connector = null;

			// Setup mode sends SecureDeviceInit with transaction type Setup; authorize mode takes
			// the code from the payment.
			if(this._runInitialize && !this._runAuthorize)
			{
				tranCode = PaymentProcessingTranCode.SecureDeviceInit;
				tranType = "Setup";
			}
			else if (this._runAuthorize)
			{
				tranCode = getTranCode(this._paymentToProcess);
				// Reads the amount field again, so any lowered amount is on _paymentToProcess
				// before the connector is built from it.
				determinePaymentAmountLimits(tranCode);

				tranType = "Credit";
				displayMessage("Processing Credit Card information");
				this.bt_changeAmount.setEnabled(false);

				if(tranCode == PaymentProcessingTranCode.VoidRefund || tranCode == PaymentProcessingTranCode.VoidSale)
				{
					this._voidRetries++;
					if(this._voidRetries <= 1)
					{
						this._firstVoidAttempt = true;
					}
					else if (this._voidRetries > 1)
					{
						this._firstVoidAttempt = false;
					}
				}

			}


			switch(this._processor)
			{
			// With NotEnabled the exception is caught below, the user sees its message, and no
			// loader is returned.
			case NotEnabled:
				throw new Exception("No Payment Processor has been chosen. Check your preferences.");
			case DataCapNetEpay:
				connector = new DataCapNetEPayConnector(_processor, 
						this._appPrefs.getPaymentProcessingMerchantId(), 
						this._appPrefs.getDeviceTerminal(),
						tranCode, 
						tranType, 
						this._appPrefs.getPaymentProcessingDeviceName(), 
						this._appPrefs.getPaymentProcessingComPort(), 
						this._appPrefs.getPaymentProcessingIPAddress(), 
						this._appPrefs.getDefaultClerkIdAsString(), 
						"Allow", 
						"", 
						this._paymentToProcess, 
						this._firstVoidAttempt,
						this._appPrefs.getPaymentProcessingTimeoutAsInteger());
				break;
			case MercuryWebServices:
				String primaryIP;
				String secondaryIP;
				
				//Pass Primary IP / Secondary IP to Connector		
				Log.d("CreditPaymentDialogFragment.onCreateLoader", "Use Primary Mercury Web Service = " + this._app.usePrimaryMercuryWebService());
				// Example: with the app's primary flag set and the first address empty, the second
				// address becomes primary and the empty first one becomes secondary. With the flag
				// cleared, the second is primary and the first secondary, whatever their values.
				// handleAuthorizationResult flips the flag when an approved call reports that the
				// primary failed.
				if(this._app.usePrimaryMercuryWebService())
				{
					if(!this._appPrefs.getPaymentProcessingIPAddress().equals(""))
					{
						primaryIP = this._appPrefs.getPaymentProcessingIPAddress();
						secondaryIP = this._appPrefs.getPaymentProcessingIPAddress2();
					}
					else
					{
						secondaryIP = this._appPrefs.getPaymentProcessingIPAddress();
						primaryIP = this._appPrefs.getPaymentProcessingIPAddress2();
					}
				}
				else
				{
					secondaryIP = this._appPrefs.getPaymentProcessingIPAddress();
					primaryIP = this._appPrefs.getPaymentProcessingIPAddress2();
				}

				connector = new MercuryConnector(_processor, 
												 this._appPrefs.getPaymentProcessingMerchantId(), 
												 this._appPrefs.getDeviceTerminal(),
												 tranCode, 
												 tranType, 
												 this._appPrefs.getPaymentProcessingDeviceName(), 
												 this._appPrefs.getPaymentProcessingComPort(), 
												 primaryIP, 
												 this._appPrefs.getDefaultClerkIdAsString(), 
												 "Allow", 
												 "", 
												 this._paymentToProcess, 
												 this._firstVoidAttempt,
												 this._appPrefs.getPaymentProcessingTimeoutAsInteger(),
												 secondaryIP,
												 this._appPrefs.getPaymentProcessingPassword());
				
				if(this._increaseTimeOut)
				{
					((MercuryConnector)connector).setIncreaseTimeOut();
				}
				
				break;
			}
			// The loader receives the reader object and both mode flags as they are at this
			// moment.
			loader = new PaymentProcessingLoader(super.getActivity(), connector, this._magCardReader, this._runInitialize, this._runAuthorize);
		}
		catch(Exception e)
		{
			String errorMessage = (e.getMessage() != null && e.getMessage().length() > 0) ? e.getMessage() : "Unknown Error";
			Log.d("CreditPaymentDialogFragment.onCreateLoader", "Unable to create loader. " + e.getLocalizedMessage());
			this.displayMessage("Unable to process payment: " + errorMessage);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<PaymentProcessingConnector> loader, PaymentProcessingConnector connector) 
	{
		try{

			// setupView needs the view, so it is skipped when there is none yet.
			if(this.getView() != null)
			{
				this.setupView();
			}

			// In setup mode, sales and refunds under MercuryWebServices open the reader
			// immediately, while voids wait for the authorize press.
			if(this._runInitialize)
			{
				handleInitializationResult(connector.isInitialized(), connector.getMagReaderResponse());
				PaymentProcessingTranCode tranCode = getTranCode(this._paymentToProcess);
				
				if(this._processor == PaymentProcessors.MercuryWebServices && tranCode != PaymentProcessingTranCode.VoidSale && tranCode != PaymentProcessingTranCode.VoidRefund)
				{
					this.enableMagTekDevice();
				}

			}
			else if(this._runAuthorize)
			{
				this.displayMessage("Processing Credit Card information");
				this.bt_changeAmount.setEnabled(false);
				
				boolean primaryIPFailed = false;
				if(this._processor == PaymentProcessors.MercuryWebServices)
				{
					primaryIPFailed = ((MercuryConnector)connector).getPrimaryIPAddressFailed();
				}

				// The primary-failure flag can only be read from a MercuryConnector; for
				// DataCapNetEpay it stays false.
				handleAuthorizationResult(connector.getPaymentToProcess(), connector.getTranCode(), primaryIPFailed, connector.getErrorMessage());

				// A swipe error takes back the count added in onCreateLoader, so the next void
				// load works out _firstVoidAttempt as if this try had not happened.
				if(connector.isSwipeError())
				{
					this._voidRetries--;
				}
			}
		}
		catch(Exception e)
		{
			Log.d("CreditPaymentDialogFragment.onLoadFinished", "Error Processing Payment. " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			// Cleared whatever the outcome, so the authorize and close paths work again after any
			// result or exception.
			this._loaderRunning = false;
		}	
	}

	/**
	 * Stores the setup result as _isInitialized. A void with a token can be sent at once, so the
	 * authorize button is relabeled Void Trans; every other case prompts the user to enable the
	 * swipe.
	 */
	private void handleInitializationResult(boolean isInitialized, String rawResponse)
	{
		this._isInitialized = isInitialized;
		if(!isInitialized)
		{
			this.displayMessage("Unable to initialize card swiper, error message: " + rawResponse);
		}
		else
		{
			PaymentProcessingTranCode tranCode = getTranCode(this._paymentToProcess);

			if(tranCode == PaymentProcessingTranCode.VoidRefund || tranCode == PaymentProcessingTranCode.VoidSale)
			{
				if(this._paymentToProcess.getToken().length() > 0)
				{
					this.displayMessage("Press \"Void Trans\" to void the transaction.");
					this.toggleBigCloseButtonOff();
					this.bt_authorize.setText("Void Trans");
					return;
				}
			}

			this.displayMessage("Press \"Enable Swipe\" to enable the card swipe device.");
		}
	}

	/**
	 * Acts on the processor result. Approved: the sign is fixed, the payment is saved to the
	 * active invoice and printed, and the web service may be switched. Success: slips are printed
	 * from the returned payment without saving it. Declined or Error: the message is shown and the
	 * buttons are set for a retry. Any other result changes nothing.
	 */
	private void handleAuthorizationResult(Payment processedPayment, PaymentProcessingTranCode tranCode, boolean primaryIPFailed, String errorMessage)
	{
		if(processedPayment.getPaymentProcessingResult() == PaymentProcessingResult.Approved)
		{
			displayMessage(processedPayment.getMessage());
			WMoney paymentAmount = new WMoney(processedPayment.getAmount());
			convertReturnedPaymentAmounts(paymentAmount, tranCode);

			// What gets printed is the payment returned by addAndSavePayment, not the processor's
			// payment.
			Payment updatedPayment = this._app.getActiveInvoice().addAndSavePayment(super.getActivity(), 
					paymentAmount, 
					processedPayment.getPaymentType(),
					processedPayment.getAuthNumber(),
					processedPayment.getBankReference(),
					processedPayment.getReference1(),
					processedPayment.getInvoiceNumber(),
					processedPayment.getToken(),
					processedPayment.getPaymentProcessingResult(),
					processedPayment.getMessage(), 
					processedPayment.getCardNumber(), 
					processedPayment.getExpiryDate(), 
					processedPayment.getVoidedEnum(),
					processedPayment.getProcessData());

			this.displayMessage("Successful Transaction, Printing Receipt");
			this.printCreditSlip(updatedPayment);	
			
			// Only after an approved call: if the primary address failed, the app switches which
			// address onCreateLoader treats as primary the next time.
			if(primaryIPFailed && this._processor == PaymentProcessors.MercuryWebServices)
			{
				this._app.togglePrimaryMercuryWebService();
				
			}
		}
		else if (processedPayment.getPaymentProcessingResult() == PaymentProcessingResult.Success)
		{
			this.printCreditSlip(processedPayment);
			displayMessage(processedPayment.getMessage());
		}
		else if(processedPayment.getPaymentProcessingResult() == PaymentProcessingResult.Declined || processedPayment.getPaymentProcessingResult() == PaymentProcessingResult.Error)
		{

			if(errorMessage != null && errorMessage.length() > 0)
			{
				this.displayMessage(processedPayment.getMessage() + ". " + errorMessage);
				bt_changeAmount.setEnabled(true);
				this.toggleBigCloseButtonOff();
			}
			else
			{
				this.displayMessage(processedPayment.getMessage());
				bt_changeAmount.setEnabled(true);
				this.toggleBigCloseButtonOff();
			}


			// A void with a token can be retried without a swipe (Retry Void); anything else needs
			// a new swipe.
			if((tranCode == PaymentProcessingTranCode.VoidRefund || tranCode == PaymentProcessingTranCode.VoidSale)
					&& this._paymentToProcess.getToken().length() > 0)
			{
				this.bt_authorize.setText("Retry Void");
				this.toggleBigCloseButtonOff();
			}
			else
			{
				this.bt_authorize.setText("Retry Swipe");
				this.toggleBigCloseButtonOff();
			}

			if (this._processor == PaymentProcessors.MercuryWebServices)
			{
				// The reader is left closed, and enableMagTekDevice reopens it on the next
				// authorize press.
				this.clearMagTekDeviceBuffers();
				this.closeMagTekDevice();
			}
		}
	}


	/**
	 * Closes the reader first when it is already connected, so each call starts from a fresh open,
	 * and clears the buffers after opening. The big close button then replaces the authorize
	 * button until a result or an amount change brings it back.
	 */
	private void enableMagTekDevice()
	{
		try
		{
			if(this.isMagTekDeviceConnected())
			{
				this.closeMagTekDevice();
			}
			
			this.openDevice();
			this.clearMagTekDeviceBuffers();
			this.displayMessage("Card Reader enabled, Swipe Card Now");
			this.toggleBigCloseButtonOn();			
		}
		catch (Exception e)
		{
			Log.d("CreditPaymentDialogFragment.enableMagTekDevice", "Unable to enable MagTek Device: " + e.getMessage());
			this.displayMessage("Unable to enable card reader: " + e.getMessage());
		}	
	}

	/**
	 * Shows the authorize and small close buttons and removes the big close button from the layout
	 * (GONE).
	 */
	private void toggleBigCloseButtonOff()
	{
		this.bt_authorize.setVisibility(View.VISIBLE);
		this.bt_close.setVisibility(View.VISIBLE);
		this.bt_big_close.setVisibility(View.GONE);		
	}

	/**
	 * INVISIBLE keeps the space of the two hidden buttons in the layout, while only the big close
	 * button can be pressed.
	 */
	private void toggleBigCloseButtonOn()
	{
		this.bt_authorize.setVisibility(View.INVISIBLE);
		this.bt_close.setVisibility(View.INVISIBLE);
		this.bt_big_close.setVisibility(View.VISIBLE);		
	}

	private void displayMessage(String message)
	{
		// Before the view is created (a loader started from onCreate) there is nowhere to show it.
		if(getView() == null)
		{
			return;
		}
		EditText et_updateMessage = (EditText) getView().findViewById(R.id.et_credpayment_updatemessage);
		et_updateMessage.setText(message);
	}

	/**
	 * onCreateLoader gives null when the connector can't be built; its entry is dropped, so the
	 * next try builds again, and the close buttons work again. Returns whether the loader started.
	 */
	private boolean forceLoadIfCreated(Loader<PaymentProcessingConnector> loader)
	{
		if(loader != null)
		{
			loader.forceLoad();
		}
		else
		{
			getLoaderManager().destroyLoader(EPAY_LOADER_ID);
			this._loaderRunning = false;
		}
		return loader != null;
	}


	private void printCreditSlip(Payment processedPay)
	{
		this.creditSlipReportMerch = new Report();
		this.creditSlipReportCustomer = new Report();

		try {
			this._app.connectToPrinter();
			// The inner finally disconnects the printer even when generating or printing throws;
			// that exception then reaches the outer catch, which shows the alert.
			try {
				// The report kept in creditSlipReportMerch is generated with true and the customer
				// report with false, and each is printed once.
				this.creditSlipReportMerch.generateCreditSlip(getActivity(), processedPay, true);
				this.creditSlipReportCustomer.generateCreditSlip(getActivity(), processedPay, false);
				this._app.getPrinter().PrintReceipt(this.creditSlipReportMerch, getActivity(), this._app.getResources(), 1);
				this._app.getPrinter().PrintReceipt(this.creditSlipReportCustomer, getActivity(), this._app.getResources(), 1);
			} finally {
				this._app.disconnectFromPrinter();
			}
			this._loaderRunning = false;
		} 
		catch (Exception e) 
		{
			String _alertDialogTitle = "Printing Error";
			String _alertDialogMessage = "Could not connect to printer. Please reprint credit slips from \"Transactions\"";
			genericAlertDialog(_alertDialogTitle, _alertDialogMessage);
			this.bt_big_close.setText("Close Credit Payment Screen");
			this.displayMessage("Receipt has failed to print, \n please go to \"Transactions\" and print credit slips after completing the transaction");
		}

		// Closing is queued after both success and failure, so the screen closes once the print
		// attempt is over.
		close.sendEmptyMessage(0);
	}

	@Override
	public void onLoaderReset(Loader<PaymentProcessingConnector> loader) {
	}

	/**
	 * The null listener on Close makes that button simply dismiss the alert, and the theme wrapper
	 * gives the alert this dialog's style.
	 */
	private void genericAlertDialog(String title, String message)
	{
		new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.AlertDialogCustom))
		.setIcon(R.drawable.ic_launcher_windwarddemov3)
		.setTitle(title)
		.setMessage(message)
		.setNegativeButton("Close", null).create().show(); 
	}

	/**
	 * Examples: 25.00 NotVoided is Sale, -25.00 NotVoided is Refund, -25.00 Voided is VoidSale,
	 * and 25.00 Voided is VoidRefund. A zero amount, or a void status other than NotVoided or
	 * Voided (such as OriginalVoided), gives Unknown.
	 */
	private PaymentProcessingTranCode getTranCode(Payment paymentToProcess)
	{
		PaymentProcessingTranCode tranCode = PaymentProcessingTranCode.Unknown;
		//Determine Transaction Type from amount sign and void status
		if(paymentToProcess.getAmount().isGreaterThan(0) && paymentToProcess.getVoidedEnum() == PaymentVoidStatus.NotVoided)
		{
			tranCode = PaymentProcessingTranCode.Sale;
		}
		else if (paymentToProcess.getAmount().isLessThan(0) && paymentToProcess.getVoidedEnum() == PaymentVoidStatus.NotVoided)
		{
			tranCode = PaymentProcessingTranCode.Refund;
		}
		else if(paymentToProcess.getAmount().isLessThan(0) && paymentToProcess.getVoidedEnum() == PaymentVoidStatus.Voided)
		{
			tranCode = PaymentProcessingTranCode.VoidSale;
		}
		else if (paymentToProcess.getAmount().isGreaterThan(0) && paymentToProcess.getVoidedEnum() == PaymentVoidStatus.Voided)
		{
			tranCode = PaymentProcessingTranCode.VoidRefund;
		}

		return tranCode;
	}

	/**
	 * Changes the passed WMoney in place so each type is stored with its sign: Sale positive,
	 * Refund negative, VoidSale negative, VoidRefund positive. Example: a VoidSale returned as
	 * 25.00 is saved as -25.00. Unknown leaves the amount unchanged.
	 */
	private void convertReturnedPaymentAmounts(WMoney returnedPaymentAmount, PaymentProcessingTranCode tranCode)
	{
		switch (tranCode)
		{
		case Sale:
			if(returnedPaymentAmount.isLessThan(0))
			{
				returnedPaymentAmount.negate();
			}
			break;

		case Refund:
			if(returnedPaymentAmount.isGreaterThan(0))
			{
				returnedPaymentAmount.negate();
			}
			break;
		case VoidSale:
			if(returnedPaymentAmount.isGreaterThan(0))
			{
				returnedPaymentAmount.negate();
			}
			// For voids, the original payment is marked OriginalVoided and saved here, which needs
			// _originalVoidPayment from createCloneVoidPayment.
			this._originalVoidPayment.setVoided(PaymentVoidStatus.OriginalVoided);
			this._originalVoidPayment.save(super.getActivity());
			break;

		case VoidRefund:
			if(returnedPaymentAmount.isLessThan(0))
			{
				returnedPaymentAmount.negate();
			}
			this._originalVoidPayment.setVoided(PaymentVoidStatus.OriginalVoided);
			this._originalVoidPayment.save(super.getActivity());
			break;
		}
	}

	/**
	 * Returns whether the typed amount is acceptable, and for a sale or refund may store a smaller
	 * amount on _paymentToProcess. An empty field counts as zero, and text that is not a number
	 * throws from parseDouble.
	 */
	private boolean determinePaymentAmountLimits(PaymentProcessingTranCode tranCode)
	{
		WMoney updatedPaymentAmount;

		if(this._et_paymentAmount.getText().length() == 0)
		{
			updatedPaymentAmount = new WMoney(0);
		}
		else
		{
			updatedPaymentAmount = new WMoney(Double.parseDouble(this._et_paymentAmount.getText().toString()));
		}

		switch (tranCode)
		{
		case Sale:
			// Example with a sale of 50.00: typing 30.00 stores 30.00 and returns true; 50.00
			// returns true unchanged; 60.00 or 0 returns false. Once 30.00 is stored it becomes
			// the limit, so a later 40.00 fails.
			if(updatedPaymentAmount.isLessThan(this._paymentToProcess.getAmount()) && updatedPaymentAmount.isGreaterThan(0))
			{
				this._paymentToProcess.setAmount(updatedPaymentAmount);
			}
			else if (updatedPaymentAmount.equals(this._paymentToProcess.getAmount()))
			{
				return true;
			}
			else
			{
				return false;
			}
			break;

		case Refund:
			// Example with a refund of -50.00: -50.00 passes; -20.00 lies between -50.00 and zero,
			// so it is stored and passes; -60.00 or any value of zero or more fails.
			if(updatedPaymentAmount.equals(this._paymentToProcess.getAmount()))
			{
				if(updatedPaymentAmount.equals(this._paymentToProcess.getAmount()) && updatedPaymentAmount.isLessThan(0))
				{
					break;
				}
				return false;
			}
			else if(updatedPaymentAmount.isGreaterThan(this._paymentToProcess.getAmount()) && updatedPaymentAmount.isLessThan(0))
			{
				this._paymentToProcess.setAmount(updatedPaymentAmount);
				break;
			}
			else
			{
				return false;
			}
		case VoidSale:
			// A void passes only when the typed amount exactly equals the clone's amount.
			if(this._paymentToProcess.getVoidedEnum() == PaymentVoidStatus.Voided)
			{
				if(updatedPaymentAmount.equals(this._paymentToProcess.getAmount()))
				{
					break;
				}
			}
			return false;

		case VoidRefund:
			if(this._paymentToProcess.getVoidedEnum() == PaymentVoidStatus.Voided)
			{
				if(updatedPaymentAmount.equals(this._paymentToProcess.getAmount()))
				{
					break;
				}
			}
			return false;

		// The Unknown code always fails.
		default:
			return false;
		}

		return true;
	}

	/**
	 * Does nothing while a loader is running, so the close buttons are ignored during a
	 * transaction. Otherwise it shuts the reader for the current processor and asks the host to
	 * close the dialog. For DataCapNetEpay, killLib runs only after a successful setup and finish
	 * always runs. If anything throws, the error is logged and the dialog stays open.
	 */
	private void closeDevicesAndClosePaymentScreen()
	{
		boolean z = this._loaderRunning;

		try 
		{
			if(!z)
			{
				if(this._magCardReader!=null)
				{

					switch(this._processor)
					{
					case DataCapNetEpay:
						if(this._isInitialized)
						{
							((ClientActivity)this._magCardReader).killLib();
						}
						((ClientActivity)this._magCardReader).finish();
						break;

					case MercuryWebServices:
						if(this._isInitialized)
						{
							this.clearMagTekDeviceBuffers();
							this.closeMagTekDevice();
						}
						break;

					}
				}

				this._paymentListner.closeCreditPaymentDialog();
			}
		} 
		catch (Exception e) 
		{
			Log.d("CreditPaymentDialogFragment.onClick", "Unable to cancel payment: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Implemented by the host activity and called once the reader is shut, to remove the dialog.
	 */
	public interface CreditPayment 
	{
		void closeCreditPaymentDialog();
	}

	//MagTek Methods

	private boolean isMagTekDeviceConnected()
	{
		// These helpers cast without a check, so they are valid only under MercuryWebServices, the
		// only processor for which onCreate builds a MagTekSCRA.
		return ((MagTekSCRA)this._magCardReader).isDeviceConnected();
	}

	private void closeMagTekDevice()
	{
		((MagTekSCRA)this._magCardReader).closeDevice();
	}

	private void clearMagTekDeviceBuffers()
	{
		((MagTekSCRA)this._magCardReader).clearBuffers();
	}

	/**
	 * A plug report with state 1 and microphone 1 marks the reader present and sets
	 * _isInitialized. Any other report, such as an unplugged jack or no microphone, closes the
	 * reader if it is open. Exceptions are only logged.
	 */
	public class HeadSetBroadCastReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			try 
			{
				if(intent.getAction().compareTo(Intent.ACTION_HEADSET_PLUG) == 0)
				{
					int headSetState = intent.getIntExtra("state", 0);
					int hasMicrophone = intent.getIntExtra("microphone", 0);

					if(headSetState == 1 && hasMicrophone == 1)
					{
						_audioDeviceConnected = true;
						_isInitialized = true;
					}
					else
					{
						_audioDeviceConnected = false;
						if(isMagTekDeviceConnected())
						{
							closeMagTekDevice();
						}

					}
				}
			}
			catch(Exception e) 
			{
				Log.d("CreditPaymentDialogFragment.HeadSetBroadCastReceiver.onReceive", e.getMessage());
			}
		}
	}

	/**
	 * The becoming-noisy broadcast arrives when audio is about to return to the speaker, for
	 * example when the jack is pulled, and the reader is closed then.
	 */
	public class NoisyAudioStreamReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()))
			{
				_audioDeviceConnected = false;
				if(isMagTekDeviceConnected())
				{
					closeMagTekDevice();
				}
			}
		}
	}

	private void openMagTekDevice()
	{
		((MagTekSCRA)this._magCardReader).openDevice();
	}

	/**
	 * Raises the music stream to its maximum with flag 0, so no volume UI is shown; it is called
	 * when the reader connects.
	 */
	private void maxVolume()
	{
		_audioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC, 
				_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 
				0);
	}
	/**
	 * Puts back the volume saved in onCreate; it is called when the reader disconnects.
	 */
	private void restoreVolume()
	{
		_audioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC, 
				_currentVolume, 
				0);
	}

	/**
	 * Returning true marks a message as handled; returning false lets the Handler's own
	 * handleMessage see it.
	 */
	private class SCRAHandlerCallback implements Handler.Callback 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{

			try
			{
				switch (msg.what)
				{
				case 1: // device state change
					switch (msg.arg1)
					{
					case 2: // connecting
						Log.d("CreditPaymentDialogFragment.SCRAHandlerCallback.handleMessage", "Connecting to MagTek Device.");
						_currentDeviceStatus = 2;
						break;
					case 0: // disconnected
						Log.d("CreditPaymentDialogFragment.SCRAHandlerCallback.handleMessage", "MagTek Device Disconnected.");
						_currentDeviceStatus = 0;
						restoreVolume();
						break;
					case 1: // connected
						Log.d("CreditPaymentDialogFragment.SCRAHandlerCallback.handleMessage", "MagTek Device Connected.");
						_currentStatus = 1;
						_currentDeviceStatus = 1;
						maxVolume();
						break;
					}
					break; 
				case 2: // receiving swipe data
					if(msg.obj != null)
					{
						Log.d("CreditPaymentDialogFragment.SCRAHandlerCallback.handleMessage", "MagTek Device Receiving Data.");
						return true;
					}

					break;
				case 3: // swipe data received
					if(msg.obj != null)
					{
						Log.d("CreditPaymentDialogFragment.SCRAHandlerCallback.handleMessage", "MagTek Device Finished Receiving Data.");
						displayResponseData();
						// As in onClick, the flags are set before restartLoader, which reads them
						// through onCreateLoader.
						_loaderRunning = true;
						_runInitialize = false;
						_runAuthorize = true;

						getLoaderManager().getLoader(EPAY_LOADER_ID);
						forceLoadIfCreated(getLoaderManager().restartLoader(EPAY_LOADER_ID, null, CreditPaymentDialogFragment.this));
						msg.obj = null;
						return true;
					}

					break;
				case 4: // swipe error
					Log.d("CreditPaymentDialogFragment.SCRAHandlerCallback.handleMessage", "MagTek Device: Card Swipe Error.");
					displayMessage("Card Swipe Error... Please Swipe Again.");
					return true;
				default:
					if(msg.obj != null)
					{
						return true;
					}
					break;
				}
			}
			catch (Exception e)
			{
				// The exception is only logged, and the method then returns false.
				Log.d("CreditPaymentDialogFragment.SCRAHandlerCallback.handleMessage", e.getMessage());
			}
			return false;
		}
	}

	/**
	 * Writes reader and card details to the log only; nothing goes to the screen. Example: a track
	 * status of six characters or more is cut into three two-character parts, characters 0 to 1, 2
	 * to 3 and 4 to 5, and each part is logged.
	 */
	private void displayResponseData()
	{
		String strDisplay = "";
		MagTekSCRA magCarReader = (MagTekSCRA)_magCardReader;

		String strResponse = magCarReader.getResponseData();

		if ((strResponse!=null))
		{
			strDisplay+="Response.Length=" + strResponse.length() +"\n";
		}
		strDisplay+="EncryptionStatus=" + magCarReader.getEncryptionStatus() + "\n";
		strDisplay+="SDK.Version=" + magCarReader.getSDKVersion() + "\n";
		strDisplay+="Reader.Type=" + magCarReader.getDeviceType() + "\n";
		strDisplay+="Track.Status=" + magCarReader.getTrackDecodeStatus() + "\n";
		strDisplay+="MagnePrint.Status=" + magCarReader.getMagnePrintStatus() + "\n";
		strDisplay+="Card.PANLength=" + magCarReader.getCardPANLength() + "\n";
		strDisplay+="Device.Serial=" + magCarReader.getDeviceSerial() + "\n";
		strDisplay+="Card.Status=" + magCarReader.getCardStatus() + "\n"; 
		strDisplay+="Firmware.Partnumber=" + magCarReader.getFirmware() + "\n";
		strDisplay+="MagTek.SN=" + magCarReader.getMagTekDeviceSerial() + "\n";
		strDisplay+="TLV.Version=" + magCarReader.getTLVVersion() + "\n";

		String tstrTkStatus = magCarReader.getTrackDecodeStatus();

		if (tstrTkStatus.length() >= 6)
		{
			String tstrTk1Status = tstrTkStatus.substring(0, 2);
			String tstrTk2Status = tstrTkStatus.substring(2, 4);
			String tstrTk3Status = tstrTkStatus.substring(4, 6);
			Log.d("CreditPaymentDialogFragment.displayResponseData", tstrTk1Status);
			Log.d("CreditPaymentDialogFragment.displayResponseData", tstrTk2Status);
			Log.d("CreditPaymentDialogFragment.displayResponseData", tstrTk3Status);
		}

		Log.d("CreditPaymentDialogFragment.displayResponseData", strDisplay);
	}

	/**
	 * Logs the device model and then applies a fixed configuration string to the reader. A failure
	 * is logged and rethrown as a new MTSCRAException with the same message.
	 */
	private void setAudioConfigManual() throws MTSCRAException
	{
		try
		{
			Log.d("CreditPaymentDialogFragment.setAudioConfigManual", "Tablet Model: " + Build.MODEL.toUpperCase());
			((MagTekSCRA)_magCardReader).setConfigurationParams("INPUT_AUDIO_SOURCE=VRECOG,");
		}
		catch (MTSCRAException e)
		{
			Log.d("CreditPaymentDialogFragment.setAudioConfigManual", e.getMessage());
			throw(new MTSCRAException(e.getMessage()));
		}
	}

	/**
	 * Sets the device type, then the audio configuration, then opens the reader, in that order.
	 * Any MTSCRAException is logged and rethrown, and enableMagTekDevice shows its message to the
	 * user.
	 */
	private void openDevice() throws MTSCRAException
	{
		try 
		{
			((MagTekSCRA)_magCardReader).setDeviceType(1);
			this.setAudioConfigManual();
			this.openMagTekDevice();
		} catch (MTSCRAException e) 
		{
			Log.d("CreditPaymentDialogFragment.openDevice", e.getMessage());
			throw (new MTSCRAException(e.getMessage()));
		}
	}

}
