/*
 * Runs the main point-of-sale screen. onCreate either starts a local datastore upgrade, which ends
 * by recreating the activity, or sets up the touch grid, the sale fragments and the background
 * loaders, and onResume reloads data and restores any sale still active on the application object.
 * Grid taps, bar code scans and inventory search results all lead to loaders. Their results pass
 * through live-quantity and oversell checks into createInvoiceLine, which hands each new line to
 * InvoiceFragment. Dialogs leave values in shared fields (_requiredComment, _miscPrice,
 * _miscDesc), which createInvoiceLine reads and then resets. Completing, parking or canceling a
 * sale saves the active invoice, clears it and calls resetPOS to bring back CreateSaleFragment.
 */
package com.seltedex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.seltedex.adapter.TouchGridAdapter;
import com.seltedex.alarm.TimeDialogFragment;
import com.seltedex.barcode.BarCodeScannerInterface;
import com.seltedex.barcode.PritanexBarCodeScanner;
import com.seltedex.barcode.ZebraCrossingScanner;
import com.seltedex.bluetooth.BluetoothMessage;
import com.seltedex.bluetooth.BluetoothState;
import com.seltedex.bluetooth.BluetoothUnit;
import com.seltedex.business.ComplexQuery;
import com.seltedex.business.DataClassInterface;
import com.seltedex.business.Employee;
import com.seltedex.business.Employees;
import com.seltedex.business.ErrorAndLog;
import com.seltedex.business.Inventory;
import com.seltedex.business.InventoryByBarCodeQuery;
import com.seltedex.business.InventoryCountHeader;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.Invoice;
import com.seltedex.business.InvoiceItem;
import com.seltedex.business.LayoutItem;
import com.seltedex.business.LayoutItemWithInventory;
import com.seltedex.business.Log;
import com.seltedex.business.Payment;
import com.seltedex.business.Report;
import com.seltedex.business.Tax;
import com.seltedex.business.Taxes;
import com.seltedex.business.WDecimal;
import com.seltedex.business.WMoney;
import com.seltedex.data.DatabaseDriver;
import com.seltedex.enums.AlarmType;
import com.seltedex.enums.BarCodeScanners;
import com.seltedex.enums.ChecklistFlag;
import com.seltedex.enums.CommissionType;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.InventoryCountFlag;
import com.seltedex.enums.InvoiceStatus;
import com.seltedex.enums.InvoiceType;
import com.seltedex.enums.KeyType;
import com.seltedex.enums.PaymentType;
import com.seltedex.enums.ReceiptPrintOption;
import com.seltedex.enums.ScreenFlag;
import com.seltedex.enums.SearchType;
import com.seltedex.enums.TaskStateFlag;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassLoader;
import com.seltedex.printers.EmailPrinter;
import com.seltedex.printers.PreviewPrinter;
import com.seltedex.printers.ReceiptOptionsDialogFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * Fragments and dialog fragments call back into the activity through the interfaces listed here.
 * The activity then updates the shared active invoice and swaps fragments in the containers chosen
 * by checkPOSlayout.
 */
public class MainActivity extends Activity implements InvoiceFragment.OnItemClickListener, InvoiceFragment.OnClickListener,
		PaymentFragment.OnClickListener, PaymentFragment.OnVoidPaymentClickListener, TouchGridFragment.OnItemClickListener,
		AccountEntryFragment.OnAccountClickListener, CreateSaleFragment.OnClickListener, InvoiceFragment.OnRefreshListener, 
		PaymentFragment.OnRefreshListener, LicenseDialogFragment.LicenseClick, TimeDialogFragment.TimeClick,
		CreditPaymentDialogFragment.CreditPayment, PreviewPrinter.PreviewPrinterDialog.PreviewDoneClick,
		BugReportDialogFragment.BugReportClick, LoaderManager.LoaderCallbacks<DataClassInterface>,
		LoginScreenDialogFragment.loginOptions, ReceiptOptionsDialogFragment.ReceiptOptionClick,
		FreeFormDialogFragment.FreeFormDialog, InvoiceFragment.system5Check{

	public static final String TAG = "MainActivity";
	
	/**
	 * onLoadFinished dispatches on these ids to decide how to cast the DataClassInterface result,
	 * so each id must stay distinct.
	 */
	private static final int TAX_LOADER_ID = 2;
	private static final int EMPLOYEE_LOADER_ID = 3;
	private static final int WAIVER_LOADER_ID = 4;
	private static final int CASHONHAND_LOADER_ID = 5;
	private static final int CHECKLISTDATE_FLAG_ID = 6;
	private static final int INVENTORYCOUNTHEADER_ID = 7;
	private static final int FETCH_INVENTORYITEM_AND_LAYOUTITEM = 8;
	private static final int SEARCH_BY_BARCODE_ID = 9;

	/**
	 * Bundle key for the ViewFlipper page, written in onSaveInstanceState and read back in
	 * onCreate.
	 */
	private static final String STATE_POSITION = "posPosition";
	/**
	 * Request code passed with the customer search in selectSearchScreenDialog.
	 */
	private static final int _searchRequestCode = 5555;

	/**
	 * When true, the next onResume calls swapPOSlayout, which sets it back to false. It is public
	 * and static, so it can be raised without a reference to this activity.
	 */
	public static boolean _swapFrags = false;
	
	/**
	 * Collects ID scanner text across Bluetooth Read messages until the end-of-scan signal. It is
	 * cleared only after a successful parse, and being static it is shared by every instance.
	 */
	private static String _scanText = null;

	/**
	 * File names under getFilesDir(). If the crash report exists at startup, onCreate opens the
	 * bug report dialog and needOpeningAlarm stays false.
	 */
	public static String DEBUG_REPORT = "Debug_Report.txt";
	public static String CRASH_REPORT = "Crash_Report.txt";

	/**
	 * Stays null on devices without Bluetooth, and every use below is guarded by a null check.
	 */
	private BluetoothAdapter _bluetoothAdapter = null;
	/**
	 * Created once in onStart, and only when the adapter exists and is enabled. onResume starts
	 * and connects it when its state is None, and onPause stops it when it is Connected.
	 */
	private BluetoothUnit _idScanner = null;
	/**
	 * Chosen from preferences by setBarCodeScanner on every resume. It can be null, and
	 * addRemoveBarCodeListeners uses it without a check for the listener-based scanner type.
	 */
	private BarCodeScannerInterface barCodeScanner;
	/**
	 * Built only on the normal startup path. It is attached to InvoiceFragment in onResume,
	 * startSale and swapPOSlayout and detached in onPause, so data changes in the invoice refresh
	 * the totals through OnRefreshTotals.
	 */
	private DataSetObserver _invAdapterObserver;

	/**
	 * Page 0 holds the sale being built and the later page holds checkout. dispatchTouchEvent,
	 * onBackPressed and resetPOS flip between them with showNext and showPrevious.
	 */
	private ViewFlipper mViewFlipper;
	/**
	 * Container ids set by checkPOSlayout according to the chosen side. They must be set before
	 * any fragment is added, because the transactions in onCreate, startSale and resetPOS read
	 * them.
	 */
	private int _touchGridFragResourceId;
	private int _invoiceFragResourceId;
	/**
	 * X position at ACTION_DOWN, compared with the ACTION_UP position to detect a horizontal
	 * swipe.
	 */
	private float lastX;
	private AppPreferences _appPrefs;
	private ErrorAndLog _log;
	private WindwardApplication _app;
	/**
	 * The admin chosen in the settings security dialog. The spinner listener replaces it, and the
	 * PIN check compares against it.
	 */
	private Employee _clerkSelected;
	/**
	 * Decides between initLoader and restartLoader for the layout item fetch. It is cleared when
	 * the first result of that loader arrives.
	 */
	private boolean _firstLoad = true;
	/**
	 * Intent extra key telling SynchActivity whether to run opening, closing or general tasks.
	 */
	private static final String TASK_STATE = "task_state";
	/**
	 * Comment text collected by the comment, misc and discount dialogs. Each createInvoiceLine
	 * variant passes it to the new line and then resets it to empty, so it never carries over to
	 * the next line.
	 */
	private String _requiredComment = "";
	/**
	 * Price text for a Misc key, turned into WMoney when the line is built.
	 * createInvoiceLine(InventoryItem, LayoutItem) resets it to "0" and _miscDesc to empty after
	 * each line.
	 */
	private String _miscPrice = "0";
	private String _miscDesc = "";
	/**
	 * The invoice line picked in the discount dialog spinner. It is null until a selection event
	 * fires and is reset after each discount is applied.
	 */
	private InvoiceItem _lineToDiscount;

	/**
	 * Startup order matters here. Preference defaults and log paths come before anything reads
	 * them. If the datastore is not current, only the upgrade runs, and the later recreate repeats
	 * onCreate with the new version. In that case mViewFlipper and _invAdapterObserver stay null
	 * on the first pass. The crash report check after the branch runs on both paths.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_app = (WindwardApplication) getApplication();
		_appPrefs = new AppPreferences(this);
		_appPrefs.SetPrefDefaults(this);
		// The same paths are later used by sendBugReport and cancelAndDelete through
		// Log.CRASHLOGPATH.
		Log.CRASHLOGPATH = this.getFilesDir() + File.separator + CRASH_REPORT;
		Log.DEBUGLOGPATH = this.getFilesDir() + File.separator + DEBUG_REPORT;
				
		_log = ErrorAndLog.getInstance();
		_log.Init();

		// Debug logging is switched by the string resource "log". Only "Y", in any case, turns it
		// on.
		if (getString(R.string.log).equalsIgnoreCase("Y")){
			Log.setDebugFlag(true);
		}else{
			Log.setDebugFlag(false);
		}
		
		// This is set again in onResume, so a change made in Settings takes effect when the user
		// returns.
		if (_appPrefs.getErrorLogSetting()){
			Log.setErrorFlag(true);
		}else{
			Log.setErrorFlag(false);
		}
		
		Log.setAppVersionNumber(_appPrefs.getVersion(this));
		Log.setDataBaseVersionNumber(Integer.toString(_appPrefs.getDatabaseVersion()));

		// In demo mode, an empty default price level becomes "0", which selects the first price
		// list entry in createInvoiceLine.
		if (_app.isDemoMode() && _appPrefs.getDefaultPriceLevel().isEmpty()) {
			_appPrefs.saveDefaultPriceLevel("0");
		}
		
		// The violet color is stored on the application, so setStyles and toggleOnlineStatus use
		// it on every later repaint.
		if(_app.isTrainingMode()){
			_app.setActionBarColor(GradientColors.Violet);
			setTitle(getTitle() + " (Training mode)");
		}

		setContentView(R.layout.activity_main);
		
		// 17 is the current local datastore version
		if (_appPrefs.getDatabaseVersion() != 17) {
			upgradeDatastore();
		} else{
			_app.initializeDBConnections();
			// This must run before the fragment transactions below, because it fills
			// _invoiceFragResourceId and _touchGridFragResourceId.
			checkPOSlayout(_appPrefs.getPOSLayout());
			// Forces one cash-on-hand query on a fresh start. onLoadFinished clears the flag when
			// the amount arrives.
			_app.setCheckCashOnHand(true);
			
			mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
			if (savedInstanceState != null) {
				mViewFlipper.setDisplayedChild(savedInstanceState.getInt(STATE_POSITION));
			}
			
			if (!_app.getTaxesLoaded()) {
				// initLoader reuses an existing loader with the same id and hands back its last
				// result, for example after a configuration change. onResume uses restartLoader to
				// force a fresh query instead.
				getLoaderManager().getLoader(TAX_LOADER_ID);
				getLoaderManager().initLoader(TAX_LOADER_ID,BundleHandler.queryAllTaxes(), this);
			}
	
			if (!_app.getEmployeesLoaded()) {
				getLoaderManager().getLoader(EMPLOYEE_LOADER_ID);
				getLoaderManager().initLoader(EMPLOYEE_LOADER_ID,BundleHandler.queryAllEmployees(), this);
			}
		
			if (_app.getCheckCashOnHand()){
				getLoaderManager().getLoader(CASHONHAND_LOADER_ID);
				getLoaderManager().initLoader(CASHONHAND_LOADER_ID,BundleHandler.queryCashOnHand(), this);
			}
			
			// The checklist and inventory count loaders each fire the alarm timer in
			// onLoadFinished only when the other check is not also pending, so the timer starts
			// once both have reported.
			if (_app.checkListDateandFlagCheck()){
				getLoaderManager().getLoader(CHECKLISTDATE_FLAG_ID);
				getLoaderManager().initLoader(CHECKLISTDATE_FLAG_ID,BundleHandler.queryLatestCheckListDateandFlag(), this);
			}
			
			if (_app.inventoryCountHeaderCheck()){
				getLoaderManager().getLoader(INVENTORYCOUNTHEADER_ID);
				getLoaderManager().initLoader(INVENTORYCOUNTHEADER_ID,BundleHandler.queryLatestInventoryCountHeader(), this);
			}
			
			// Get local Bluetooth adapter
			_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (_bluetoothAdapter == null) {
				Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();	
			}
			// Get a FragmentManager
			TouchGridFragment touchFrag = (TouchGridFragment) getFragmentManager().findFragmentByTag("TouchGridFragment");
			// After a recreation the FragmentManager restores tagged fragments itself. Adding only
			// when the tag is missing avoids a second copy of the grid.
			if (touchFrag == null) {
				touchFrag = new TouchGridFragment();
				FragmentTransaction ftTouchFrag = getFragmentManager().beginTransaction();
				ftTouchFrag.add(_touchGridFragResourceId, touchFrag, "TouchGridFragment");
				ftTouchFrag.commit();
			}					
			// Get a FragmentManager
			InvoiceFragment invoiceFrag = (InvoiceFragment) getFragmentManager().findFragmentByTag("InvoiceFragment");
			CreateSaleFragment createSaleFrag = (CreateSaleFragment) getFragmentManager().findFragmentByTag("CreateSaleFragment");
			// Load CreateSaleFragment if there is no sale in progress
			if (createSaleFrag == null && invoiceFrag == null && _app.getActiveInvoice() == null) {
				createSaleFrag = new CreateSaleFragment();			
				FragmentTransaction ftnewsaleFrag = getFragmentManager().beginTransaction();
				ftnewsaleFrag.add(_invoiceFragResourceId, createSaleFrag, "CreateSaleFragment");
				ftnewsaleFrag.commit();
			}	
			// The login dialog is shown only when the login screen is enabled, the app is licensed
			// and nobody is logged in.
			if (_appPrefs.getLoginScreenEnabled() && _appPrefs.isLicensed() && !_app.getIsLoggedIn()){
				loadLoginScreen();
			}
			// Observer callbacks arrive when the invoice adapter data changes. onChanged leads to
			// the totals refresh, and onInvalidated does nothing.
			_invAdapterObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					dataSetChanged();
				}
				@Override
				public void onInvalidated() {
					dataSetInvalidated();
				}
			};
		}

		String crashReportFile = this.getFilesDir() + File.separator + CRASH_REPORT;
		File logfile = new File(crashReportFile);
		
		// A crash report left from an earlier run switches the bug report mode to crash and opens
		// the dialog. Its close handler later shows the error logging warning.
		if (logfile.exists()){
			_app.setUseCrashReport(true);
			_app.setUseDebugReport(false);
			showBugReportDialogFragment();
		}
		
		// Without a crash file the warning is shown here. With one, closeBugReportDialogFragment
		// shows it after the report is handled, so it appears once either way.
		if (_appPrefs.getErrorLogSetting() && !logfile.exists()){
			new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom))
		    .setIcon(R.drawable.ic_launcher_windwarddemov3)
		    .setTitle("Error Logging")		
		    .setMessage("Error Logging is enabled in Settings, this setting should not be on without the guidance of a support technician")	
		    .setNegativeButton("Close",	null).create().show();
		}
		
	}

	/**
	 * Any existing login dialog is removed and a new one is added in the same transaction, so at
	 * most one fragment holds this tag.
	 */
	@Override
	public void loadLoginScreen(){
		LoginScreenDialogFragment loginFrag = (LoginScreenDialogFragment) getFragmentManager().findFragmentByTag("com.seltedex.LoginScreenDialogFragment");
		FragmentTransaction ftDialog = getFragmentManager().beginTransaction();
		if (loginFrag != null){
			ftDialog.remove(loginFrag);
		}
		loginFrag = new LoginScreenDialogFragment();
		loginFrag.setCloseAppBoolean(true);
		ftDialog.add(loginFrag, "com.seltedex.LoginScreenDialogFragment");
		ftDialog.commit();
	}
	
	/**
	 * Removes the tagged login dialog if it is present. The transaction is committed even when
	 * nothing was removed.
	 */
	@Override
	public void removeLoginScreen(boolean toggleSetting){
		LoginScreenDialogFragment loginFrag = (LoginScreenDialogFragment) getFragmentManager().findFragmentByTag("com.seltedex.LoginScreenDialogFragment");
		FragmentTransaction ftDialog = getFragmentManager().beginTransaction();		
		
		if(loginFrag != null){
			ftDialog.remove(loginFrag);
		}
		ftDialog.commit();
	}
	
	/**
	 * Called from onResume when the app is unlicensed, has no active invoice and the demomode
	 * string is "N".
	 */
	private void checkLicense(){
		showLicenseDialog();

	}
	
	/**
	 * The alarm timer is stopped while the license dialog is up. finishLicenseDialog decides
	 * whether to start it again.
	 */
	private void showLicenseDialog(){

		LicenseDialogFragment licenseDialog = (LicenseDialogFragment) getFragmentManager().findFragmentByTag("LicenseDialogFragment");
		FragmentTransaction ftLicenseDialog = getFragmentManager().beginTransaction();
		if (licenseDialog != null){
			ftLicenseDialog.remove(licenseDialog);
		}
								
		licenseDialog = new LicenseDialogFragment();
		ftLicenseDialog.add(licenseDialog, "LicenseDialogFragment");
		ftLicenseDialog.commit();
		
		if (_appPrefs.getAlarmEnabledPref()){
			_app.stopTimerandTimerTask();
		}
	}
	
	/**
	 * commitAllowingStateLoss lets the removal go through even if the activity state has already
	 * been saved, where commit would throw. The timer restarts only when neither the inventory
	 * count check nor the checklist check is still true.
	 */
	@Override
	public void finishLicenseDialog(){

		FragmentTransaction ftLicenseDialog = getFragmentManager().beginTransaction();

		LicenseDialogFragment licenseDialog = (LicenseDialogFragment) getFragmentManager().findFragmentByTag("LicenseDialogFragment");

		if (licenseDialog != null){
			ftLicenseDialog.remove(licenseDialog);
		}
		ftLicenseDialog.commitAllowingStateLoss();
	
		Toast.makeText(this, "Licensed!!", Toast.LENGTH_LONG).show();
		
		if (!_app.inventoryCountHeaderCheck() && !_app.checkListDateandFlagCheck()){
			fireAlarmTimer();
		}

	}
		
	/**
	 * Puts the invoice and the touch grid in opposite containers and sets their layout weights by
	 * screen class. For example, on sw360 with "Right", the invoice sits in the left container at
	 * weight 2.5 and the grid in the right one at 1.0, about 71% and 29% of the shared space. The
	 * other classes use 3:2 on sw720land and 3.5:1.5 elsewhere, and any value other than "Right"
	 * mirrors the sides.
	 */
	private void checkPOSlayout(String posLayout){
		LinearLayout pos_right = (LinearLayout) findViewById(R.id.fc_pos_right);
		LinearLayout pos_left = (LinearLayout) findViewById(R.id.fc_pos_left);
		
		if (WindwardApplication.getScreenSize() == ScreenFlag.sw360){
			if (posLayout.equals("Right")) {
				_invoiceFragResourceId  = R.id.fc_pos_left;
				_touchGridFragResourceId = R.id.fc_pos_right;
				
				// The new LayoutParams are copied from the current ones, so width and height are
				// kept and only the weight changes.
				LinearLayout.LayoutParams left_params = new LinearLayout.LayoutParams(pos_left.getLayoutParams());
				left_params.weight = 2.5f;
				pos_left.setLayoutParams(left_params);
				
				LinearLayout.LayoutParams right_params = new LinearLayout.LayoutParams(pos_right.getLayoutParams());
				right_params.weight = 1.0f;
				pos_right.setLayoutParams(right_params);
			}else{
				_invoiceFragResourceId  = R.id.fc_pos_right;
				_touchGridFragResourceId = R.id.fc_pos_left;
				
				LinearLayout.LayoutParams left_params = new LinearLayout.LayoutParams(pos_left.getLayoutParams());
				left_params.weight = 1.0f;
				pos_left.setLayoutParams(left_params);
				
				LinearLayout.LayoutParams right_params = new LinearLayout.LayoutParams(pos_right.getLayoutParams());
				right_params.weight = 2.5f;
				pos_right.setLayoutParams(right_params);
			}
		}else if (WindwardApplication.getScreenSize() == ScreenFlag.sw720land){
			if (posLayout.equals("Right")) {
				_invoiceFragResourceId = R.id.fc_pos_left;
				_touchGridFragResourceId = R.id.fc_pos_right;
				

				LinearLayout.LayoutParams left_params = new LinearLayout.LayoutParams(pos_left.getLayoutParams());
				left_params.weight = 3.0f;
				pos_left.setLayoutParams(left_params);
				
				LinearLayout.LayoutParams right_params = new LinearLayout.LayoutParams(pos_right.getLayoutParams());
				right_params.weight = 2.0f;
				pos_right.setLayoutParams(right_params);
			}else{
				_invoiceFragResourceId  = R.id.fc_pos_right;
				_touchGridFragResourceId = R.id.fc_pos_left;

				LinearLayout.LayoutParams left_params = new LinearLayout.LayoutParams(pos_left.getLayoutParams());
				left_params.weight = 2.0f;
				pos_left.setLayoutParams(left_params);
				
				LinearLayout.LayoutParams right_params = new LinearLayout.LayoutParams(pos_right.getLayoutParams());
				right_params.weight = 3.0f;
				pos_right.setLayoutParams(right_params);
			}
		}else{
			if (posLayout.equals("Right")) {
				_invoiceFragResourceId  = R.id.fc_pos_left;
				_touchGridFragResourceId = R.id.fc_pos_right;
				
				LinearLayout.LayoutParams left_params = new LinearLayout.LayoutParams(pos_left.getLayoutParams());
				left_params.weight = 3.5f;
				pos_left.setLayoutParams(left_params);
				
				LinearLayout.LayoutParams right_params = new LinearLayout.LayoutParams(pos_right.getLayoutParams());
				right_params.weight = 1.5f;
				pos_right.setLayoutParams(right_params);
			}else{
				_invoiceFragResourceId = R.id.fc_pos_right;
				_touchGridFragResourceId = R.id.fc_pos_left;
				
				LinearLayout.LayoutParams left_params = new LinearLayout.LayoutParams(pos_left.getLayoutParams());
				left_params.weight = 1.5f;
				pos_left.setLayoutParams(left_params);
				
				LinearLayout.LayoutParams right_params = new LinearLayout.LayoutParams(pos_right.getLayoutParams());
				right_params.weight = 3.5f;
				pos_right.setLayoutParams(right_params);
			}
		}

	}
	
	/**
	 * Repaints the gradients on every resume. invalidateOptionsMenu leads to onCreateOptionsMenu,
	 * which calls toggleOnlineStatus, so an offline app ends up with the offline bar color, not
	 * the one set here.
	 */
	private void setStyles(){
		// Action Bar
		ActionBar aBar = getActionBar();
		GradientColor gd_aBar = (GradientColor) Gradients.AllGradients().get(WindwardApplication.getActionBarColor());
		aBar.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 0, 0,
				GradientDrawable.RECTANGLE, gd_aBar.getColorC(), new int[] { gd_aBar.getColorC(),gd_aBar.getColorE(), 
				gd_aBar.getColorD(), gd_aBar.getColorC(), gd_aBar.getColorE() }));
		invalidateOptionsMenu();
		// Fragment container for Tender Bar
		LinearLayout tenderBackground = (LinearLayout) findViewById(R.id.fc_scroll_payment);
		GradientColor gd_fcTender = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
		tenderBackground.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 0, 0,
				GradientDrawable.RECTANGLE, gd_fcTender.getColorC(), new int[] {gd_fcTender.getColorD(),gd_fcTender.getColorE() }));	
		// Fragment container for POS
		LinearLayout posBackground = (LinearLayout) findViewById(R.id.fc_scroll_pos);
		GradientColor gd_fcPos = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue); 
		GradientDrawable.Orientation pos_gradient;
		// The POS background gradient direction follows the side the grid sits on, so it mirrors
		// along with the layout.
		if (_appPrefs.getPOSLayout().equals("Right")) {
			pos_gradient = GradientDrawable.Orientation.BL_TR;
		}else{
			pos_gradient = GradientDrawable.Orientation.BR_TL;
		}
		posBackground.setBackgroundDrawable(Gradients.newGradientShape(pos_gradient, 0, 0,
				GradientDrawable.RECTANGLE, gd_fcPos.getColorC(), new int[] { gd_fcPos.getColorB(), gd_fcPos.getColorD() }));

		// For Sw360 tablet only
		if (WindwardApplication.getScreenSize() == ScreenFlag.sw360){
			LinearLayout accountBackground = (LinearLayout) findViewById(R.id.fc_account);
			GradientColor gd_fcAccount = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
			accountBackground.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 0, 0,
					GradientDrawable.RECTANGLE, gd_fcAccount.getColorC(), new int[] {gd_fcAccount.getColorD(),gd_fcAccount.getColorE() }));
		}
	}
	
	/**
	 * Only the Bluetooth ID scanner object is created here. Connecting is left to onResume, which
	 * runs after onStart.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		if(_bluetoothAdapter != null){
			if (_bluetoothAdapter.isEnabled()) {
				if (_idScanner == null) {
					setupScanner();
				}
			}
		}
	}	
	
	/**
	 * Routes results by request code. The signature capture result goes to WaiverFragment. 6666 is
	 * the add-item scan opened from the invoice scan button, 6667 is the invoice search scan from
	 * the search dialog, and 100 is the connection check launched by launchSystem5ConnectionCheck.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Signature capture result
		if (requestCode == WaiverFragment.SIGCAP_REQUESTCODE
				&& resultCode == RESULT_OK) {

			WaiverFragment waiverFrag = (WaiverFragment) getFragmentManager()
					.findFragmentByTag("WaiverFragment");

			// forward the reply to the fragment
			if (waiverFrag != null) {
				waiverFrag.onActivityResult(requestCode, resultCode, data);
			}	
		}

		// Bar code scan to add an item
		if (requestCode == 6666 && resultCode == RESULT_OK){
			String contents =  data.getStringExtra("SCAN_RESULT");
			Log.d(TAG, "Barcode scanning results: " + contents);
			searchForBarCode(contents, "");
		}
		
		// Bar code scan to search the invoice
		if (requestCode == 6667 && resultCode == RESULT_OK){
			String contents =  data.getStringExtra("SCAN_RESULT");
			Log.d(TAG, "Barcode scanning results: " + contents);
			InvoiceFragment invFrag = (InvoiceFragment) getFragmentManager().findFragmentByTag("InvoiceFragment");
			if (invFrag != null){
				invFrag.searchInvoiceForInvoiceLine(contents);
			}
		}
		
		if (requestCode == 100 && resultCode == RESULT_OK){
			// The connection check result only decides whether the options menu is rebuilt.
			// toggleOnlineStatus reads the online state from the application object for the bar
			// color and title.
			boolean contents = data.getBooleanExtra(System5Activity.SYSTEM5_CONNECTION_CHECK_KEY, false);
			toggleOnlineStatus(contents);
		}
	}

	/**
	 * Returns true when the alarm preference is on and either the opening checklist or the opening
	 * inventory count is still due. A crash report on disk forces false, so the opening alarm
	 * stays off while that report is outstanding.
	 */
	public boolean needOpeningAlarm(){
		boolean alarmNeeded = false;
		if (_appPrefs.getAlarmEnabledPref() && (_app.getLastCheckListCompletedInfo().doWeNeedCheckList(this, ChecklistFlag.Opening) ||
												_app.getLastCountCompleted().doWeNeedCount(this, InventoryCountFlag.opening))){
			alarmNeeded = true;
		}
		
		String crashReportFile = this.getFilesDir() + File.separator + CRASH_REPORT;
		File logfile = new File(crashReportFile);
		
		if (logfile.exists()){
			if(logfile.exists()){
				alarmNeeded = false;
			}else{
				alarmNeeded = true;
			}
		}
		
		return alarmNeeded;
	}
	
	/**
	 * Starts the opening alarm timer only for a licensed app that needs it.
	 */
	public void fireAlarmTimer(){
		if (_appPrefs.isLicensed()){
			if (needOpeningAlarm()){
				_app.startTimerandTimerTask(AlarmType.opening, this);
			}
		}
	}
	
	/**
	 * Opens SynchActivity with the Opening task state, then removes the time dialog. It allows
	 * state loss because the new activity may already be taking over.
	 */
	@Override
	public void passTaskState(){
		Intent intent = new Intent(this, SynchActivity.class);
		intent.putExtra(TASK_STATE, TaskStateFlag.toString(TaskStateFlag.Opening));
		startActivity(intent);
		
		FragmentTransaction ftTimeDialog = getFragmentManager().beginTransaction();
		TimeDialogFragment timeDialog = (TimeDialogFragment) getFragmentManager().findFragmentByTag("TimeDialogFragment");
		if (timeDialog != null){
			ftTimeDialog.remove(timeDialog);
		}
		ftTimeDialog.commitAllowingStateLoss();
		_app.getTimer().setNeedAlarmCheck(true);
	}	
	
	/**
	 * Resets the timer start to now before calling fireAlarmTimer, so the next alarm interval is
	 * counted from the moment the dialog was dismissed.
	 */
	@Override
	public void finishTimeDialog(){

		FragmentTransaction ftTimeDialog = getFragmentManager().beginTransaction();
		TimeDialogFragment timeDialog = (TimeDialogFragment) getFragmentManager().findFragmentByTag("TimeDialogFragment");
		if (timeDialog != null){
			ftTimeDialog.remove(timeDialog);
		}
		ftTimeDialog.commitAllowingStateLoss();
		
		_app.getTimer().setNeedAlarmCheck(true);
		_app.getTimerInformationObject().setStartTime(Calendar.getInstance().getTimeInMillis());		
		
		fireAlarmTimer();
	}
	
	/**
	 * Outside of scanner and logging setup, all work here depends on the datastore being current.
	 * The steps run in order: reload missing data, restart the alarm, move fragments if the side
	 * changed, repaint, then restore the active sale. Pending search results are added last, once
	 * an InvoiceFragment is sure to exist.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// setBarCodeScanner must run first, because addRemoveBarCodeListeners uses the scanner
		// object it creates.
		setBarCodeScanner();
		addRemoveBarCodeListeners(true);
		if (_appPrefs.getErrorLogSetting()){
			Log.setErrorFlag(true);
		}else{
			Log.setErrorFlag(false);
		}
		if (_appPrefs.getDatabaseVersion() == 17) {
			
			// restartLoader discards any earlier loader with this id and queries again, so data
			// that was not loaded when the activity left is retried.
			if (!_app.getTaxesLoaded()) {
				getLoaderManager().getLoader(TAX_LOADER_ID);
				getLoaderManager().restartLoader(TAX_LOADER_ID, BundleHandler.queryAllTaxes(), this);
			}

			if (!_app.getEmployeesLoaded()) {
				getLoaderManager().getLoader(EMPLOYEE_LOADER_ID);
				getLoaderManager().restartLoader(EMPLOYEE_LOADER_ID, BundleHandler.queryAllEmployees(), this);
			}	
					
			if (!_app.inventoryCountHeaderCheck() && !_app.checkListDateandFlagCheck()){
				fireAlarmTimer();
			}
			
			if (_swapFrags){
				swapPOSlayout(_appPrefs.getPOSLayout());
			}	
			
			setStyles();
			
			if (_app.getCheckCashOnHand()){
				getLoaderManager().getLoader(CASHONHAND_LOADER_ID);
				getLoaderManager().restartLoader(CASHONHAND_LOADER_ID,BundleHandler.queryCashOnHand(), this);
			}
			
			// The ID scanner is started and connected again only from state None, so a live
			// connection is not restarted.
			if (_bluetoothAdapter != null) {
				if (_bluetoothAdapter.isEnabled()) {
					if (_idScanner != null) {
						if (_idScanner.getState() == BluetoothState.None) {
							_idScanner.start();
							connectIDScanner();
						}
					}
				}
			}
			
			// This matches the unsetDataObserver call in onPause, so the observer is attached only
			// while the activity is in the foreground.
			InvoiceFragment invoiceFrag = (InvoiceFragment) getFragmentManager().findFragmentByTag("InvoiceFragment");
			if (invoiceFrag != null){
				invoiceFrag.setDataObserver(_invAdapterObserver);
			}
			
			// An active invoice without an InvoiceFragment means the sale screen must be rebuilt.
			// The recall flag makes startSale choose the waiver fragment from the saved account.
			if (_app.getActiveInvoice() != null && invoiceFrag == null ){
				startSale(true);
				// startSale's new account fragment reads the invoice's account, so no reload is due.
				_app.getActiveInvoice().setAccountReload(false);
				// A canceled invoice that still needs a waiver is marked dirty, so notDirty blocks
				// payment and completion until a new waiver is signed.
				if (_appPrefs.getUseLiabilityWaiverPref()){
					if ((_app.getActiveInvoice().getInvoiceStatus() == InvoiceStatus.Canceled) && _app.getActiveInvoice().isWaiverRequired()){
						_app.getActiveInvoice().setDirty(true);
					}
				}
			}
			
			// Items waiting in the search collection need an InvoiceFragment before
			// AddSearchInventoryResults at the end can add them, so a plain sale is started if
			// none exists.
			if (!_app.getSearchInventoryCollection().isEmpty()){
				invoiceFrag = (InvoiceFragment) getFragmentManager().findFragmentByTag("InvoiceFragment");
				if (invoiceFrag == null){
					startSale(false);
				}
			}
			
			// A required sync sends the user straight to SynchActivity in the Closing task state.
			if (_appPrefs.isSyncRequired()){
				Intent godailytasks = new Intent(this, SynchActivity.class);
				godailytasks.putExtra(TASK_STATE, TaskStateFlag.toString(TaskStateFlag.Closing));
				startActivity(godailytasks);
			}
			if (!_appPrefs.isLicensed() && _app.getActiveInvoice() == null && getString(R.string.demomode).equalsIgnoreCase("N")) {
				checkLicense();
			}
	
			if (_app.getActiveInvoice() != null) {				
				// Lines are repriced only when the InvoiceFragment exists. Otherwise the reload
				// flag stays set for a later resume.
				if (_app.getActiveInvoice().needPricesReloaded()) {
					invoiceFrag = (InvoiceFragment) getFragmentManager().findFragmentByTag("InvoiceFragment");
					if (invoiceFrag != null) {
						invoiceFrag.priceLevelRefresh();
						Toast.makeText(this,"Prices refreshed due to customer price level change",Toast.LENGTH_LONG).show();
						_app.getActiveInvoice().setPriceReload(false);
					}
				}

				// The account fragment is replaced rather than updated, so it reads the invoice's
				// account again when it is created.
				if (_app.getActiveInvoice().needAccountReload()) {
					FragmentTransaction ftFrag = getFragmentManager().beginTransaction();
					AccountEntryFragment accountFrag = (AccountEntryFragment) getFragmentManager().findFragmentByTag("AccountEntryFragment");
					if (accountFrag != null) {
						ftFrag.remove(accountFrag);
					}

					accountFrag = new AccountEntryFragment();
					ftFrag.add(R.id.fc_account, accountFrag, "AccountEntryFragment");
					ftFrag.commit();
					_app.getActiveInvoice().setAccountReload(false);
				}
			}
			AddSearchInventoryResults();			
		}
	}

	/**
	 * mViewFlipper is null when onCreate took the upgrade path, so nothing is saved in that case.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (mViewFlipper != null) {
			savedInstanceState.putInt(STATE_POSITION, mViewFlipper.getDisplayedChild());
		}
		super.onSaveInstanceState(savedInstanceState);

	}

	/**
	 * Undoes onResume: releases the bar code scanner, closes any credit payment dialog, detaches
	 * the invoice observer, stops the alarm timer and stops a connected ID scanner.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		addRemoveBarCodeListeners(false);
		
		// Closing the dialog here also refreshes totals and may start the alarm timer, which the
		// alarm stop just below turns off again when alarms are enabled.
		closeCreditPaymentDialog();
		
		InvoiceFragment invoiceFrag = (InvoiceFragment) getFragmentManager().findFragmentByTag("InvoiceFragment");
		
		if (invoiceFrag != null) {
			invoiceFrag.unsetDataObserver(_invAdapterObserver);
		}
	
		if (_appPrefs.getAlarmEnabledPref()){
			_app.stopTimerandTimerTask();
		}
		
		if (_bluetoothAdapter != null) {
			if (_bluetoothAdapter.isEnabled()) {	
				if (_idScanner != null) {					
					if (_idScanner.getState() == BluetoothState.Connected) {
						_idScanner.stop();
					}
				}
			}
		}
	}

	/**
	 * Releases the application's database connections and the ID scanner. It restores the primary
	 * web service selection and clears the timer information, so the next start begins from
	 * defaults.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		_app.releaseDatabases();

		if (_idScanner != null) {
			_idScanner.stop();
		}
		// Need to stop for Activity destroyed instead of Activity paused
		if (_app.getTimer() != null) {
			_app.stopTimerandTimerTask();
		}
		// Switch back to the primary Mercury web service if the secondary is in use
		if (!_app.usePrimaryMercuryWebService()){
			_app.togglePrimaryMercuryWebService();
		}
		
		_app.getTimerInformationObject().clearAllValues();
		addRemoveBarCodeListeners(false);
	}

	/**
	 * Fragments cannot move between containers, so after checkPOSlayout picks new ids each pair is
	 * removed and added again. Without a sale, the CreateSaleFragment and grid pair is rebuilt
	 * fresh. During a sale, the InvoiceFragment is cloned with its saved state so its lines
	 * survive. If neither pair is found nothing moves, but the flag is still cleared.
	 */
	private void swapPOSlayout(String posLayout){
		checkPOSlayout(posLayout);
		// Get a FragmentManager
		FragmentManager fragMan = getFragmentManager();
		// Get the Fragments
		CreateSaleFragment saleFrag = (CreateSaleFragment) fragMan.findFragmentByTag("CreateSaleFragment");
		InvoiceFragment invoiceFrag = (InvoiceFragment) fragMan.findFragmentByTag("InvoiceFragment");
		TouchGridFragment touchFrag = (TouchGridFragment) fragMan.findFragmentByTag("TouchGridFragment");
		// Swapping holder for Fragments
		FragmentTransaction ftFrag = fragMan.beginTransaction();

		if (saleFrag != null && touchFrag != null) {
				
			ftFrag.remove(saleFrag);
			saleFrag = new CreateSaleFragment();
			ftFrag.remove(touchFrag);
			touchFrag = new TouchGridFragment();
			
			ftFrag.add(_touchGridFragResourceId, touchFrag, "TouchGridFragment");
			ftFrag.add(_invoiceFragResourceId, saleFrag, "CreateSaleFragment");
			
			ftFrag.commit();
			// executePendingTransactions applies the move at once, so code later in the same
			// resume finds the fragments in their new containers.
			fragMan.executePendingTransactions();
		}else if (invoiceFrag != null && touchFrag != null) {
			ftFrag.remove(touchFrag);
			touchFrag = new TouchGridFragment();
			// Need to save the instance of the InvoiceFragment and create a new instance of it
			// because the old instance will have a different view id associated with it.
			ftFrag.remove(invoiceFrag);
			Fragment newInvFrag = recreateFragment(invoiceFrag);				
			ftFrag.add(_invoiceFragResourceId, newInvFrag, "InvoiceFragment");			

			ftFrag.add(_touchGridFragResourceId, touchFrag, "TouchGridFragment");
			ftFrag.commit();
			fragMan.executePendingTransactions();
			
			invoiceFrag.setDataObserver(_invAdapterObserver);
		}

		_swapFrags = false;	
		
	}

	/** 
	 * Create a new instance of a fragment with the same configuration as the passed in fragment.
	 */
	private Fragment recreateFragment(Fragment f)
	{
	    // saveFragmentInstanceState needs the fragment to still be attached. That holds here
	    // because the transaction that removes it is only committed after this returns. The clone
	    // is created through the no-argument constructor, so a fragment class without one fails
	    // with the RuntimeException below.
	    try {
	        FragmentManager mFragmentManager = getFragmentManager();
	        Fragment.SavedState savedState = mFragmentManager.saveFragmentInstanceState(f);

	        Fragment newInstance = f.getClass().newInstance();
	        newInstance.setInitialSavedState(savedState);

	        return newInstance;
	    }
	    catch (Exception e) // InstantiationException, IllegalAccessException
	    {
	        throw new RuntimeException("Cannot reinstantiate fragment " + f.getClass().getName(), e);
	    }
	}
	
	/**
	 * toggleOnlineStatus is called with false so it does not invalidate the menu again, which
	 * would bring control straight back here in an endless loop.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		MenuItem _logOut = menu.findItem(R.id.menu_logout);
		MenuItem _reconnect = menu.findItem(R.id.menu_reconnect);
		if (!_appPrefs.getLoginScreenEnabled()){
			_logOut.setVisible(false);
		}
		if (_app.getAppOnlineStatus()){
			_reconnect.setVisible(false);
		}
		toggleOnlineStatus(false);
		
		return true;
	}

	/**
	 * Invoice line clicks need no action from the activity.
	 */
	@Override
	public void OnLineClick(AdapterView<?> parentAdapter, View view, int position, long id) {

	}

	/**
	 * Sub-layout keys only reload the grid. For other keys the kind decides the path: Misc keys
	 * open the open-item dialog, DiscountItemPercent keys open the discount dialog, keys needing a
	 * comment open the comment dialog, and all others add a line at once. Misc and discount keys
	 * never go to the comment dialog.
	 */
	@Override
	public void OnGridClick(AdapterView<?> parent, View v, int position, long id) {

		LayoutItem clickedView = ((TouchGridAdapter.GridViewHolder) v.getTag()).btData;

		if (clickedView != null) {
			if (clickedView.getKeyType() == KeyType.SubLayout) {
				TouchGridFragment touchFrag = (TouchGridFragment) getFragmentManager().findFragmentByTag("TouchGridFragment");
				if (touchFrag == null) {
					touchFrag = new TouchGridFragment();
					touchFrag.reloadTouchGrid(clickedView);
				}else{
					touchFrag.reloadTouchGrid(clickedView);
				}		
			}else{
				boolean miscPart = false;
				boolean discItem = false;
				boolean commentRequired = false;
				
				if (clickedView.getKeyType() == KeyType.Misc){
					miscPart = true;
				}else if(clickedView.getKeyType() == KeyType.DiscountItemPercent){
					discItem = true;
				}
				
				if (clickedView.getCommentRequired() && !miscPart && !discItem){
					commentRequired = true;
				}
				
				InvoiceFragment targetFrag = (InvoiceFragment) getFragmentManager().findFragmentByTag("InvoiceFragment");
				if (targetFrag != null) {
					if (!miscPart && !commentRequired && !discItem){
						createInvoiceLine(clickedView);
					}else if(commentRequired){
						getRequiredComment(clickedView);
					}
				}else{
					// startSale executes its transaction at once, so the InvoiceFragment exists
					// before createInvoiceLine, and the loader result that follows it, needs one.
					startSale(false);
					InvoiceFragment fragment = (InvoiceFragment) getFragmentManager().findFragmentByTag("InvoiceFragment");
					if (!miscPart && !commentRequired && !discItem){
						createInvoiceLine(clickedView);
					}else if(commentRequired){
						getRequiredComment(clickedView);
					}
				}	
				
				// An item flagged as needing extra information marks the invoice dirty, which
				// makes notDirty demand a new waiver when waivers are enabled.
				if (clickedView.getInfoRequired().equalsIgnoreCase("Y")){
					_app.getActiveInvoice().setDirty(true);
				}
				if (miscPart){
					getMiscInfo(clickedView);
				}else if(discItem){
					applyDiscItem(clickedView);
				}
			}
		}
	}

	/**
	 * Discounts an existing line by the key's percentage. The spinner lists the lines in
	 * getInvoiceItems order, so a spinner position indexes that same list. For a line at 20.00 and
	 * a 10% key, discAmount is 2.00 and the line becomes 18.00. The entered comment goes before
	 * any existing line comment, separated by a space.
	 */
	private void applyDiscItem(final LayoutItem clickedView){
		_lineToDiscount = null;
		final AlertDialog alert;
		View vwDiscPart = LayoutInflater.from(this).inflate(R.layout.layout_discpart, null);
		EditText inputPartNum = (EditText) vwDiscPart.findViewById(R.id.et_disc_partnum);
		final EditText inputComment = (EditText) vwDiscPart.findViewById(R.id.et_disc_comment);
		inputComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
		inputComment.setSingleLine();
		EditText inputPercent = (EditText) vwDiscPart.findViewById(R.id.et_disc_percent);
		inputPercent.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		ArrayList<String> spinList = new ArrayList<String>();
		final Spinner inputLine = (Spinner) vwDiscPart.findViewById(R.id.sp_select_invoice_line);

		// Add spinner info
		for(InvoiceItem line : _app.getActiveInvoice().getInvoiceItems()){
				
				// Each entry reads part number, trimmed quantity and dollar price, for example
				// "ABC - 2 @ $5.00".
				StringBuilder spinLine = new StringBuilder(line.getPartNumber());
				spinLine.append(" - ").append(line.getQuantity().toStringTrimZeroes())
						.append(" @ ").append(line.getSellingPrice().toStringDollarSign());
				spinList.add(spinLine.toString());
		}

		inputLine.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,spinList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);					
                view.setPadding(10, 15, 10, 15);
            	GradientColor gd_spSales = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
            	((TextView) view).setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, 1, gd_spSales.getColorC(), new int[] { gd_spSales.getColorE(), gd_spSales.getColorD(), gd_spSales.getColorC() }));
                return view;
            }
        });
		inputLine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				_lineToDiscount = _app.getActiveInvoice().getInvoiceItems().get(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
							
			}
		});
		
		if (clickedView.getPartNumber() != null){
			inputPartNum.setText(clickedView.getPartNumber());
		}
		
		if (clickedView.getSellingPrice() != null){
			inputPercent.setText(clickedView.getSellingPrice().toString());
		}

		alert = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom))
			    .setTitle("Discount Line")		
			    .setMessage("Enter a comment and select the invoice line to discount")	
			    .setIcon(R.drawable.ic_launcher_windwarddemov3)
			    .setView(vwDiscPart)
			    .setPositiveButton("Ok",null)
			    .setNegativeButton("Cancel",null)
			    .create();
		// The OK click handler is set after show, in onShow, replacing the builder's handler. A
		// failed validation then leaves the dialog open with the field error instead of dismissing
		// it.
		alert.setOnShowListener(new DialogInterface.OnShowListener(){
  			@Override
  			public void onShow(DialogInterface dialog) {
				Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputComment.getWindowToken(), 0);
				okButton.setOnClickListener(new View.OnClickListener() {
	        		@Override
	        		public void onClick(View view) {
	        			boolean validated = true;
	        			
	        				if (inputComment.length() == 0){
	        					inputComment.setError("Comment is required!");
	        					validated = false;
	        				}
								
	        				if (validated){
								// With no line selected, a valid comment still closes the dialog
								// but changes nothing.
								if (_lineToDiscount != null){
									InvoiceFragment targetFrag = (InvoiceFragment) getFragmentManager().findFragmentByTag("InvoiceFragment");
									WMoney discAmount = new WMoney();
									discAmount = _lineToDiscount.getSellingPrice().getPercentage(clickedView.getSellingPrice().getAsPercent());
									WMoney newPrice = new WMoney(_lineToDiscount.getSellingPrice());
									newPrice.subtract(discAmount);
									_lineToDiscount.setSellingPrice(newPrice);
									if (_lineToDiscount.getComment().length() == 0){
										_lineToDiscount.setComment(inputComment.getText().toString());										
									}else{
										StringBuilder newComment = new StringBuilder(inputComment.getText().toString());
										newComment.append(" ").append(_lineToDiscount.getComment());
										_lineToDiscount.setComment(newComment.toString());
									}
									
									if (targetFrag != null){
										// invoiceLineChanged tells the invoice list about the new
										// price. The observer then refreshes the totals shown on
										// both pages.
										targetFrag.invoiceLineChanged();
									}									
									
									_lineToDiscount = null;									
								}
	        				alert.dismiss();
	        				}
	        			}
					});
  			}
		});		
		alert.show();
	}
	
	/**
	 * Comment, price and description are all required. The values are parked in fields because
	 * createInvoiceLine(LayoutItem) only starts a loader. The fields are read later, when the
	 * loaded item reaches createInvoiceLine(InventoryItem, LayoutItem) as a Misc key.
	 */
	private void getMiscInfo(final LayoutItem clickedView){
		final AlertDialog alert;
		View vwMiscPart = LayoutInflater.from(this).inflate(R.layout.layout_miscpart, null);
		EditText inputPartNum = (EditText) vwMiscPart.findViewById(R.id.et_misc_partnum);
		final EditText inputComment = (EditText) vwMiscPart.findViewById(R.id.et_misc_comment);
		inputComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
		inputComment.setSingleLine();
		final EditText inputPrice = (EditText) vwMiscPart.findViewById(R.id.et_misc_price);
		inputPrice.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		final EditText inputDesc = (EditText) vwMiscPart.findViewById(R.id.et_misc_desc);
		
		if (clickedView.getPartNumber() != null){
			inputPartNum.setText(clickedView.getPartNumber());
			// Places the cursor after the prefilled part number.
			inputPartNum.setSelection(inputPartNum.getText().length());
		}
		
		alert = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom))
			    .setTitle("Open Item")		
			    .setMessage("Please enter the following")	
			    .setIcon(R.drawable.ic_launcher_windwarddemov3)
			    .setView(vwMiscPart)
			    .setPositiveButton("Ok",null)
			    .setNegativeButton("Cancel",null)
			    .create();
		alert.setOnShowListener(new DialogInterface.OnShowListener(){
  			@Override
  			public void onShow(DialogInterface dialog) {
				Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				okButton.setOnClickListener(new View.OnClickListener() {
	        		@Override
	        		public void onClick(View view) {
	        			boolean validated = true;
	        			
	        				if (inputComment.length() == 0){
	        					inputComment.setError("Comment is required!");
	        					validated = false;
	        				}
								
	        				if (inputPrice.length() == 0){
	        					inputPrice.setError("Price is required!");
	        					validated = false;
	        				}
	        				if (inputDesc.length() == 0){
	        					inputDesc.setError("Description is required!");
	        					validated = false;
	        				}
	        				
	        				if(validated){
								_miscPrice = inputPrice.getText().toString();
								_miscDesc = inputDesc.getText().toString();
								_requiredComment = inputComment.getText().toString();
								createInvoiceLine(clickedView);
	        				alert.dismiss();
	        				}
	        			}
					});
  			}
		});		
		alert.show();
	}
	
	/**
	 * Collects the comment a key requires before its line is added. The text travels through
	 * _requiredComment to the createInvoiceLine call made after the loader returns.
	 */
	private void getRequiredComment(final LayoutItem clickedView) {
		final AlertDialog alert;
		final EditText input = new EditText(this);
		input.setTextColor(Color.parseColor("#FFFFFF"));
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		input.setSingleLine();

		alert = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom))
			   .setTitle("Additional info required for " + clickedView.getCaption())
			   .setMessage("Enter a line comment")
			   .setIcon(R.drawable.ic_launcher_windwarddemov3)
			   .setView(input)	    
			   .setPositiveButton("Ok",null)
			   .setNegativeButton("Cancel",null)
			   .create();
		alert.setOnShowListener(new DialogInterface.OnShowListener(){
  			@Override
  			public void onShow(DialogInterface dialog) {
				Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				okButton.setOnClickListener(new View.OnClickListener() {
	        		@Override
	        		public void onClick(View view) {
	        			boolean validated = true;
	        			
	        				if (input.length() == 0){
	        					input.setError("Comment is required!");
	        					validated = false;
	        				}
								
	        				if(validated){
								_requiredComment = input.getText().toString();
								createInvoiceLine(clickedView);
	        				alert.dismiss();
	        				}
	        			}
					});
  			}
		});
		alert.show();
	}
	
	@Override
	public void onNewSaleClick(View v) {
		startSale(false);
	}

	protected void dataSetInvalidated() {		
	}

	/**
	 * Called by the invoice adapter observer when the invoice data changes.
	 */
	protected void dataSetChanged() {

		OnRefreshTotals();
	}

	/**
	 * Repaints both summary panels from the active invoice. Tax rows are hidden first, and only
	 * taxes on the invoice are shown again. A tax with System5TaxId n uses row n and
	 * getTaxTotals()[n-1]. For example, id 3 named "State" at rate 6 shows "State (6%)" with the
	 * total at index 2. Ids outside 1 to 8 fall to default and show nothing.
	 */
	@Override
	public void OnRefreshTotals() {
		
		// Get a FragmentManager
		InvoiceFragment invoiceFrag = (InvoiceFragment) getFragmentManager().findFragmentByTag("InvoiceFragment");

		if (invoiceFrag != null) {

			TextView tv_subTotal = (TextView) findViewById(R.id.inv_subtotal);
			TextView tv_Total = (TextView) findViewById(R.id.inv_grandtotal);
			TextView tv_Paid = (TextView) findViewById(R.id.inv_paid);

			tv_subTotal.setText(_app.getActiveInvoice().getSubTotal().toStringDollarSign());
			tv_Total.setText(_app.getActiveInvoice().grandTotal().toStringDollarSign());
			tv_Paid.setText(_app.getActiveInvoice().getInvoiceAmountPaid().toStringDollarSign());
			
			TextView tv_Tax1Total = (TextView) findViewById(R.id.inv_tax1total);
			TextView tv_Tax1TotalCap = (TextView) findViewById(R.id.inv_tax1Caption);
			TextView tv_Tax2Total = (TextView) findViewById(R.id.inv_tax2total);
			TextView tv_Tax2TotalCap = (TextView) findViewById(R.id.inv_tax2Caption);
			TextView tv_Tax3Total = (TextView) findViewById(R.id.inv_tax3total);
			TextView tv_Tax3TotalCap = (TextView) findViewById(R.id.inv_tax3Caption);
			TextView tv_Tax4Total = (TextView) findViewById(R.id.inv_tax4total);
			TextView tv_Tax4TotalCap = (TextView) findViewById(R.id.inv_tax4Caption);
			TextView tv_Tax5Total = (TextView) findViewById(R.id.inv_tax5total);
			TextView tv_Tax5TotalCap = (TextView) findViewById(R.id.inv_tax5Caption);
			TextView tv_Tax6Total = (TextView) findViewById(R.id.inv_tax6total);
			TextView tv_Tax6TotalCap = (TextView) findViewById(R.id.inv_tax6Caption);
			TextView tv_Tax7Total = (TextView) findViewById(R.id.inv_tax7total);
			TextView tv_Tax7TotalCap = (TextView) findViewById(R.id.inv_tax7Caption);
			TextView tv_Tax8Total = (TextView) findViewById(R.id.inv_tax8total);
			TextView tv_Tax8TotalCap = (TextView) findViewById(R.id.inv_tax8Caption);

			hideInvoiceTaxes();
		
			for (Tax taxNum : _app.getActiveInvoice().getTaxes()){
				StringBuilder taxNameAndRate = new StringBuilder(taxNum.getName());
				taxNameAndRate.append(" (").append(taxNum.getRate().toString()).append("%)");
				switch(taxNum.getSystem5TaxId()){
				case 1:
					tv_Tax1Total.setVisibility(View.VISIBLE);
					tv_Tax1TotalCap.setVisibility(View.VISIBLE);										
					tv_Tax1Total.setText(_app.getActiveInvoice().getTaxTotals()[0].toStringDollarSign());
					tv_Tax1TotalCap.setText(taxNameAndRate.toString());
					break;
				case 2:
					tv_Tax2Total.setVisibility(View.VISIBLE);
					tv_Tax2TotalCap.setVisibility(View.VISIBLE);										
					tv_Tax2Total.setText(_app.getActiveInvoice().getTaxTotals()[1].toStringDollarSign());
					tv_Tax2TotalCap.setText(taxNameAndRate.toString());
					break;
				case 3:
					tv_Tax3Total.setVisibility(View.VISIBLE);
					tv_Tax3TotalCap.setVisibility(View.VISIBLE);					
					tv_Tax3Total.setText(_app.getActiveInvoice().getTaxTotals()[2].toStringDollarSign());
					tv_Tax3TotalCap.setText(taxNameAndRate.toString());
					break;
				case 4:
					tv_Tax4Total.setVisibility(View.VISIBLE);
					tv_Tax4TotalCap.setVisibility(View.VISIBLE);
					tv_Tax4Total.setText(_app.getActiveInvoice().getTaxTotals()[3].toStringDollarSign());
					tv_Tax4TotalCap.setText(taxNameAndRate.toString());
					break;
				case 5:
					tv_Tax5Total.setVisibility(View.VISIBLE);
					tv_Tax5TotalCap.setVisibility(View.VISIBLE);
					tv_Tax5Total.setText(_app.getActiveInvoice().getTaxTotals()[4].toStringDollarSign());
					tv_Tax5TotalCap.setText(taxNameAndRate.toString());
					break;
				case 6:
					tv_Tax6Total.setVisibility(View.VISIBLE);
					tv_Tax6TotalCap.setVisibility(View.VISIBLE);
					tv_Tax6Total.setText(_app.getActiveInvoice().getTaxTotals()[5].toStringDollarSign());
					tv_Tax6TotalCap.setText(taxNameAndRate.toString());
					break;
				case 7:
					tv_Tax7Total.setVisibility(View.VISIBLE);
					tv_Tax7TotalCap.setVisibility(View.VISIBLE);
					tv_Tax7Total.setText(_app.getActiveInvoice().getTaxTotals()[6].toStringDollarSign());
					tv_Tax7TotalCap.setText(taxNameAndRate.toString());
					break;
				case 8:
					tv_Tax8Total.setVisibility(View.VISIBLE);
					tv_Tax8TotalCap.setVisibility(View.VISIBLE);
					tv_Tax8Total.setText(_app.getActiveInvoice().getTaxTotals()[7].toStringDollarSign());
					tv_Tax8TotalCap.setText(taxNameAndRate.toString());
					break;
				default:
					break;
				}
			}
		}

		// The payment panel repeats the balance on the pay-balance and card buttons, so a tap pays
		// exactly the amount shown.
		PaymentFragment paymentFrag = (PaymentFragment) getFragmentManager().findFragmentByTag("PaymentFragment");

		if (paymentFrag != null) {
			TextView tv_TotalDue = (TextView) findViewById(R.id.payment_due);
			TextView tv_PaidAmount = (TextView) findViewById(R.id.payment_paid);
			TextView tv_BalanceDue = (TextView) findViewById(R.id.payment_bal);
			TextView tv_ChangeDue = (TextView) findViewById(R.id.payment_change_due);
			Button bt_exactChange = (Button) findViewById(R.id.bt_cash_bal);
			Button bt_Credit_Visa = (Button) findViewById(R.id.bt_credit_visa);
			Button bt_Credit_MC = (Button) findViewById(R.id.bt_credit_mastercard);
			
			
			tv_BalanceDue.setText(new WMoney(_app.getActiveInvoice().getInvoiceBalance()).toStringDollarSign());
			tv_ChangeDue.setText(_app.getActiveInvoice().getChange().toStringDollarSign());
			tv_PaidAmount.setText(_app.getActiveInvoice().getInvoiceAmountPaid().toStringDollarSign());
			tv_TotalDue.setText(_app.getActiveInvoice().grandTotal().toStringDollarSign());
			
			bt_exactChange.setText("Pay Balance: " + _app.getActiveInvoice().getInvoiceBalance().toStringDollarSign());
			bt_Credit_Visa.setText("Visa\n" + _app.getActiveInvoice().getInvoiceBalance().toStringDollarSign());
			bt_Credit_MC.setText("MasterCard\n" + _app.getActiveInvoice().getInvoiceBalance().toStringDollarSign());

			
			paymentFrag.notifyChange();

			// A waiver flag cleared here lets payment continue once no line needs a waiver. The
			// waiver fragments then update their lists and captions to the current lines.
			if (_appPrefs.getUseLiabilityWaiverPref()){
				if (!_app.getActiveInvoice().isWaiverRequired()){
					_app.getActiveInvoice().setDirty(false);
				}
				WaiverInfoFragment waiverInfoFrag = (WaiverInfoFragment) getFragmentManager().findFragmentByTag("WaiverInfoFragment");	

				if (waiverInfoFrag != null){
					waiverInfoFrag.updateList();			
				}
				
				WaiverFragment waiverFrag = (WaiverFragment) getFragmentManager().findFragmentByTag("WaiverFragment");
				
				if (waiverFrag != null){	
					waiverFrag.updateCaption();
				}
			}
		}
	}

	/**
	 * Hides all eight tax rows so a tax removed from the invoice does not leave a stale row
	 * behind.
	 */
	private void hideInvoiceTaxes() {
		
		TextView tv_Tax1Total = (TextView) findViewById(R.id.inv_tax1total);
		TextView tv_Tax1TotalCap = (TextView) findViewById(R.id.inv_tax1Caption);
		TextView tv_Tax2Total = (TextView) findViewById(R.id.inv_tax2total);
		TextView tv_Tax2TotalCap = (TextView) findViewById(R.id.inv_tax2Caption);
		TextView tv_Tax3Total = (TextView) findViewById(R.id.inv_tax3total);
		TextView tv_Tax3TotalCap = (TextView) findViewById(R.id.inv_tax3Caption);
		TextView tv_Tax4Total = (TextView) findViewById(R.id.inv_tax4total);
		TextView tv_Tax4TotalCap = (TextView) findViewById(R.id.inv_tax4Caption);
		TextView tv_Tax5Total = (TextView) findViewById(R.id.inv_tax5total);
		TextView tv_Tax5TotalCap = (TextView) findViewById(R.id.inv_tax5Caption);
		TextView tv_Tax6Total = (TextView) findViewById(R.id.inv_tax6total);
		TextView tv_Tax6TotalCap = (TextView) findViewById(R.id.inv_tax6Caption);
		TextView tv_Tax7Total = (TextView) findViewById(R.id.inv_tax7total);
		TextView tv_Tax7TotalCap = (TextView) findViewById(R.id.inv_tax7Caption);
		TextView tv_Tax8Total = (TextView) findViewById(R.id.inv_tax8total);
		TextView tv_Tax8TotalCap = (TextView) findViewById(R.id.inv_tax8Caption);
		
		tv_Tax1Total.setVisibility(View.GONE);
		tv_Tax1TotalCap.setVisibility(View.GONE);
		
		tv_Tax2Total.setVisibility(View.GONE);
		tv_Tax2TotalCap.setVisibility(View.GONE);
		
		tv_Tax3Total.setVisibility(View.GONE);
		tv_Tax3TotalCap.setVisibility(View.GONE);
		
		tv_Tax4Total.setVisibility(View.GONE);
		tv_Tax4TotalCap.setVisibility(View.GONE);
		
		tv_Tax5Total.setVisibility(View.GONE);
		tv_Tax5TotalCap.setVisibility(View.GONE);
		
		tv_Tax6Total.setVisibility(View.GONE);
		tv_Tax6TotalCap.setVisibility(View.GONE);
		
		tv_Tax7Total.setVisibility(View.GONE);
		tv_Tax7TotalCap.setVisibility(View.GONE);
		
		tv_Tax8Total.setVisibility(View.GONE);
		tv_Tax8TotalCap.setVisibility(View.GONE);
	}
	
	/**
	 * Puts the InvoiceFragment in place of CreateSaleFragment and adds the account and payment
	 * fragments if they are missing. With waivers enabled it also picks the waiver panel: on a
	 * recall whose account already has the required information, a new WaiverFragment replaces any
	 * old one. Otherwise, including every new sale, a WaiverInfoFragment is added, replacing a
	 * WaiverFragment if one exists.
	 */
	public void startSale(boolean recall) {

		// Get a FragmentManager
		FragmentManager fragMan = getFragmentManager();

		// Get the Fragments
		CreateSaleFragment saleFrag = (CreateSaleFragment) fragMan.findFragmentByTag("CreateSaleFragment");
		InvoiceFragment invoiceFrag = (InvoiceFragment) fragMan.findFragmentByTag("InvoiceFragment");
		// Swapping holder for Fragments
		FragmentTransaction ftFrag = fragMan.beginTransaction();

		if (invoiceFrag == null) {
			// Cannot do add, remove and add to same container so need to
			// initialize invoiceFrag first
			invoiceFrag = new InvoiceFragment();
			// Retained, so the invoice view survives configuration changes.
			invoiceFrag.setRetainInstance(true);
		}

		if (saleFrag != null) {
			ftFrag.remove(saleFrag);
		}
		ftFrag.add(_invoiceFragResourceId, invoiceFrag, "InvoiceFragment");
		ftFrag.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ftFrag.commit();
		// Force the commit to occur immediately so that the new fragment is
		// visible
		fragMan.executePendingTransactions();
		if (invoiceFrag != null) {
			// Attaches the observer so edits to the invoice refresh the totals.
			invoiceFrag.setDataObserver(_invAdapterObserver);
		}
		// A new sale must not inherit the last scanned ID, so it is dropped whenever Bluetooth is
		// available.
		if (_bluetoothAdapter != null) {
			_app.clearLastScannedAccount();
		}

		// figure out if we need to instantiate a new account
		AccountEntryFragment accountFrag = (AccountEntryFragment) getFragmentManager().findFragmentByTag("AccountEntryFragment");		

		if (accountFrag == null) {
			accountFrag = new AccountEntryFragment();
			accountFrag.setRetainInstance(true);
			
			FragmentTransaction ftacctentryFrag = getFragmentManager().beginTransaction();
			ftacctentryFrag.add(R.id.fc_account, accountFrag, "AccountEntryFragment");
			ftacctentryFrag.commit();

			// The account fragment is committed but not executed at once, so the flag is set on
			// the instance before it attaches.
			accountFrag.setInvoiceActive(true);
		}
		
		PaymentFragment paymentFrag = (PaymentFragment) getFragmentManager().findFragmentByTag("PaymentFragment");
		
		if (paymentFrag == null) {
			paymentFrag = new PaymentFragment();
			paymentFrag.setRetainInstance(true);
			
			FragmentTransaction ftpaymentFrag = getFragmentManager().beginTransaction();
			ftpaymentFrag.add(R.id.fc_payment, paymentFrag, "PaymentFragment");
			ftpaymentFrag.commit();
		}
		
		WaiverFragment waiverFrag = (WaiverFragment) getFragmentManager()
				.findFragmentByTag("WaiverFragment");
		
		WaiverInfoFragment waiverInfoFrag = (WaiverInfoFragment) getFragmentManager()
				.findFragmentByTag("WaiverInfoFragment");

		Log.d(TAG, "WaiverFrag StartSale: " + waiverFrag);
		if(_appPrefs.getUseLiabilityWaiverPref()){
			boolean needWaiverInfo = false;
			
			if (recall){
				if (_app.getActiveInvoice().getAccount().hasRequiredInfo()){
					FragmentTransaction ftwaiverFrag = getFragmentManager().beginTransaction();
					if (waiverFrag == null) {
						waiverFrag = new WaiverFragment();
						waiverFrag.setRetainInstance(true);
						ftwaiverFrag.add(R.id.fc_waiver, waiverFrag, "WaiverFragment");
						ftwaiverFrag.commit();
					}else{
						ftwaiverFrag.remove(waiverFrag);
						waiverFrag = (WaiverFragment) getFragmentManager()
								.findFragmentByTag("WaiverFragment");
						WaiverFragment newWaiverFrag = new WaiverFragment();
						newWaiverFrag.setRetainInstance(true);
						ftwaiverFrag.add(R.id.fc_waiver, newWaiverFrag, "WaiverFragment");	
						ftwaiverFrag.commit();

					}
					fragMan.executePendingTransactions();
				}else{
					needWaiverInfo = true;
				}							
			}				
			if (needWaiverInfo || !recall) {
				if(waiverInfoFrag == null){
					waiverInfoFrag = new WaiverInfoFragment();
					waiverInfoFrag.setRetainInstance(true);
					FragmentTransaction ftwaiverInfoFrag = getFragmentManager().beginTransaction();
					
					if (waiverFrag != null){
						ftwaiverInfoFrag.remove(waiverFrag);
						ftwaiverInfoFrag.add(R.id.fc_waiver, waiverInfoFrag, "WaiverInfoFragment");
						ftwaiverInfoFrag.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					}else{
						ftwaiverInfoFrag.add(R.id.fc_waiver, waiverInfoFrag, "WaiverInfoFragment");
					}
					
					ftwaiverInfoFrag.commit();
					fragMan.executePendingTransactions();

				}			
			}	
		}

	}

	/**
	 * Uses a horizontal swipe longer than 200 dp to switch pages. For density 2.0 the threshold is
	 * (int)(400 + 0.5) = 400 px. A swipe right from any page other than 0 flips back. A swipe left
	 * from page 0 goes to checkout only with an active invoice, which is first saved as Active.
	 * Every event still goes to super, and false is returned.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent touchevent) {

		int swipeAmount = (int) (200 * getResources().getDisplayMetrics().density + 0.5f);
	
		switch (touchevent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = touchevent.getX();
			break;
		case MotionEvent.ACTION_UP:
			float currentX = touchevent.getX();

			if ((lastX < currentX) && Math.abs(lastX - currentX) > swipeAmount) {
				// Swipe right - go back to the sale screen
				if (mViewFlipper.getDisplayedChild() == 0){
					break;
				}					
				
				mViewFlipper.setInAnimation(this, R.anim.slide_in_from_left);
				mViewFlipper.setOutAnimation(this, R.anim.slide_out_to_right);
				mViewFlipper.showNext();
			}

			if ((lastX > currentX) && Math.abs(lastX - currentX) > swipeAmount) {
				// Swipe left - go to the invoice screen
				if(mViewFlipper.getDisplayedChild() == 1){
					break;
				}
					
				if (_app.getActiveInvoice() != null) {
					activeInvoice();					
					mViewFlipper.setInAnimation(this, R.anim.slide_in_from_right);
					mViewFlipper.setOutAnimation(this, R.anim.slide_out_to_left);	
					mViewFlipper.showPrevious();
				}
			}

			break;
		default:
			break;
		}

		// pass to super
		super.dispatchTouchEvent(touchevent);
		return false;

	}

	/**
	 * Unknown item ids fall to the superclass so the framework can handle them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch(item.getItemId()){
		case android.R.id.home:
			// Relaunches this activity with CLEAR_TOP, dropping any activities above it.
			Intent gomain = new Intent(this, MainActivity.class);
			gomain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(gomain);
		break;
		case R.id.menu_reconnect:
			launchSystem5ConnectionCheck();
		break;
		case R.id.menu_search:
			// The display strings are also the keys that selectSearchScreenDialog maps back to
			// SearchType.
			ArrayList<String> stringArrayList = new ArrayList<String>();
			stringArrayList.add(SearchType.toString(SearchType.searchInventory));
			stringArrayList.add(SearchType.toString(SearchType.searchCustomer));
			CharSequence[] prefsCharSequence = stringArrayList.toArray(new CharSequence[stringArrayList.size()]);				
			selectSearchScreenDialog(prefsCharSequence, stringArrayList).show();
		break;
		case R.id.menu_transactions:
			Intent gotransactions = new Intent(this, TransactionsActivity.class);
			startActivity(gotransactions);
		break;
		case R.id.menu_reports:
			Intent goreports = new Intent(this, ReportsActivity.class);
			startActivity(goreports);
		break;
		case R.id.menu_daily_tasks:						
			Intent godailytasks = new Intent(this, SynchActivity.class);
			godailytasks.putExtra(TASK_STATE, TaskStateFlag.toString(TaskStateFlag.General));
			startActivity(godailytasks);
		break;
		case R.id.menu_settings:
			checkSecurity();
		break;
		case R.id.menu_logout:
			// Logging out is refused while a sale is open, so an invoice cannot be left behind by
			// a user change.
			if (_app.getActiveInvoice() == null){
				_app.setIsLoggedIn(false);
				loadLoginScreen();
			}else{
				Toast.makeText(this, "Cannot logout while there is an active invoice", Toast.LENGTH_SHORT).show();
			}
		break;	
		default: 
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
  
	@Override
	public void system5ConnectCheck(){
		launchSystem5ConnectionCheck();
	}
	
	/**
	 * The result comes back in onActivityResult under request code 100.
	 */
	protected void launchSystem5ConnectionCheck() {
		Intent sys5ReconnectAttempt = new Intent(this, System5Activity.class);
		sys5ReconnectAttempt.putExtra(System5Activity.SYSTEM5_CONNECTION_CHECK_KEY, System5Activity.SYSTEM5_CONNECTION_CHECK);
		startActivityForResult(sys5ReconnectAttempt, 100);
	}
	
    /**
     * The chosen row index picks the string from searchChoices, and SearchType.fromString turns it
     * back into the enum. The labels must therefore match SearchType.toString exactly. Inventory
     * search starts a plain activity, while customer search expects a result.
     */
    private Dialog selectSearchScreenDialog(CharSequence[] prefsCharSequence, final ArrayList<String> searchChoices){
    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom));
    	builder.setTitle("Select Search Type")
    	.setItems(prefsCharSequence, new DialogInterface.OnClickListener() {

    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			String choice = searchChoices.get(which);
    			switch(SearchType.fromString(choice)){
    			case searchInventory:
    				Intent launchInventorySearch = new Intent(MainActivity.this, SearchActivity.class);
    				launchInventorySearch.putExtra(SearchType.SEARCHKEY, SearchType.toString(SearchType.searchInventory));
    				startActivity(launchInventorySearch);
    			break;
    			case searchCustomer:
    				Intent launchCustomerSearch = new Intent(MainActivity.this, SearchActivity.class);
    				launchCustomerSearch.putExtra(SearchType.SEARCHKEY, SearchType.toString(SearchType.searchCustomer));
    				startActivityForResult(launchCustomerSearch, _searchRequestCode);
    			
    			break;
    			case searchInvoiceByScan:
    				barCodeScanner.open(MainActivity.this, 6667);
    			break;	
    			case searchInvoice:
    				launchInvoiceFragSearchDialog();
    			break;	
    			case unknown:
    				Toast.makeText(MainActivity.this, "Unknown Click", Toast.LENGTH_SHORT).show();
    			break;
    			default:
    				Toast.makeText(MainActivity.this, "Unknown Click", Toast.LENGTH_SHORT).show();
    			}
    		}
    	})
    	.setNegativeButton("Cancel", null);
    	AlertDialog aDialog = builder.create();
    	return aDialog;
    }
		
	/**
	 * Only admin employees are listed, with the default clerk preselected by position. Settings
	 * open only when the entered PIN matches the selected employee's encrypted PIN. A wrong PIN
	 * keeps the dialog open with an error, because the OK handler is set in onShow.
	 */
	private void checkSecurity() {
		
		final AlertDialog alert;
		View vwGetAdmin = LayoutInflater.from(this).inflate(R.layout.layout_userselect, null);
		Spinner inputClerk = (Spinner) vwGetAdmin.findViewById(R.id.sp_select_user);
		ArrayList<String> _spinList = new ArrayList<String>();
		// A blank Employee stands in until the spinner reports a selection.
		_clerkSelected = new Employee();

		// Populate spinner with the admin user names
		for(Employee clerk : _app.getEmployees().getAdminEmployees()){
			_spinList.add(clerk.getUserName());		
		}

		inputClerk.setAdapter(new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_spinner_item,_spinList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);					
                view.setPadding(10, 15, 10, 15);
            	GradientColor gd_spSales = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
                ((TextView) view).setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, 1, gd_spSales.getColorC(), new int[] { gd_spSales.getColorE(), gd_spSales.getColorD(), gd_spSales.getColorC() }));
                return view;
            }
        });
		inputClerk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				_clerkSelected = _app.getEmployees().getAdminEmployees().get(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
							
			}
		});
		inputClerk.setSelection(_app.getEmployees().getAdminEmployees().getEmployeePositionByEmployeeId(_appPrefs.getDefaultClerkIdAsGUID()));
		final EditText inputPIN = (EditText) vwGetAdmin.findViewById(R.id.et_select_user_pin);
		if(_app.isDemoMode()){
			inputPIN.setHint("pw: 1234");
		}
		inputPIN.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		inputPIN.setTransformationMethod(PasswordTransformationMethod.getInstance());
		inputPIN.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		alert = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom))
		   	    .setTitle("Security Check")
		  		.setMessage("Select an Admin user to enter Settings with")		
		    	.setIcon(R.drawable.ic_launcher_windwarddemov3)	
		    	.setView(vwGetAdmin)
		    	.setPositiveButton("Ok",null)
		    	.setNegativeButton("Cancel",null)
		    	.create();
		alert.setOnShowListener(new DialogInterface.OnShowListener(){
    		@Override
    		public void onShow(DialogInterface dialog) {
    			Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
    			okButton.setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View view) {
            			boolean validated = true;

            				if (!_clerkSelected.compareToEncryptedPinNumber(inputPIN.getText().toString())){
            					inputPIN.setError("Incorrect PIN!");
            					validated = false;
            				}
            				if (validated) {
    			    			Intent gosettings = new Intent(getApplicationContext(), SettingsActivity.class);
    							startActivity(gosettings);	
            				alert.dismiss();
            				}
            			}
    				});
    		}
    	});		
    	alert.show();
	}
	
	/**
	 * Back from the checkout page flips to page 0. On page 0 with an active invoice it asks to
	 * cancel the sale. Otherwise it confirms before the normal back action finishes the activity.
	 */
	@Override
	public void onBackPressed() {	
		if (mViewFlipper.getDisplayedChild() > 0){
				mViewFlipper.setInAnimation(this, R.anim.slide_in_from_left);
				mViewFlipper.setOutAnimation(this, R.anim.slide_out_to_right);
				mViewFlipper.showNext();
		}else{
			if (_app.getActiveInvoice() != null) {
				cancelButton();
			} else {			
				
				new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom))
			    .setIcon(R.drawable.ic_launcher_windwarddemov3)
			    .setTitle("Really Exit?")
			    .setMessage("Are you sure you want to exit?")
			    .setNegativeButton(android.R.string.no, null)
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface arg0, int arg1) {
			    	MainActivity.super.onBackPressed();
			    }
			    }).create().show();
			}
		}

	}

	/**
	 * Dispatches the invoice panel buttons. The part header opens a note editor. Checkout marks
	 * the invoice Active, saves it and flips to payment. Park and cancel go through their guarded
	 * helpers.
	 */
	@Override
	public void OnInvoiceButtonClick(View view) {
		switch (view.getId()) {
		case R.id.bt_inv_scan_add:
			// With PritanexScanner both scan buttons open the invoice search dialog. Other scanners
			// start a scan, using request code 6666 to add an item.
			if(BarCodeScanners.fromString(_appPrefs.getBarCodeScanner()) == BarCodeScanners.PritanexScanner){
				launchInvoiceFragSearchDialog();
			}else{
				barCodeScanner.open(this, 6666);
			}
		break;
		case R.id.bt_inv_scan_search:
			if(BarCodeScanners.fromString(_appPrefs.getBarCodeScanner()) == BarCodeScanners.PritanexScanner){
				launchInvoiceFragSearchDialog();
			}else{
				ArrayList<String> stringArrayList = new ArrayList<String>();
				stringArrayList.add(SearchType.toString(SearchType.searchInvoice));
				stringArrayList.add(SearchType.toString(SearchType.searchInvoiceByScan));
				CharSequence[] prefsCharSequence = stringArrayList.toArray(new CharSequence[stringArrayList.size()]);				
				selectSearchScreenDialog(prefsCharSequence, stringArrayList).show();
			}
		break;
		case R.id.invh_part: 
			// The note dialog prefills the current comment plus a stamp, for example "old note
			// [date time] - ", using the date and time formats from preferences. The cursor sits
			// at the end so typing appends. OK replaces the whole comment and saves the invoice.
			final AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom));
			alert.setTitle("Enter Notes?");
			alert.setMessage("Enter a transaction comment");
			alert.setIcon(R.drawable.ic_launcher_windwarddemov3);
			// Set an EditText view to get user input 
			final EditText input = new EditText(this);
			input.setImeOptions(EditorInfo.IME_ACTION_DONE);
			input.setSingleLine();
			input.setTextColor(Color.parseColor("#FFFFFF"));
			input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			alert.setView(input);
			AppPreferences tranDetailPrefs = new AppPreferences(this);
			Date rawDate = new Date(Calendar.getInstance().getTimeInMillis());
			SimpleDateFormat sdfcmtDate = new SimpleDateFormat(tranDetailPrefs.getDateFormat(), Locale.getDefault());
			SimpleDateFormat sdfcmtTime = new SimpleDateFormat(tranDetailPrefs.getTimeFormat(), Locale.getDefault());
        	
			if (_app.getActiveInvoice().getComment() != null){
        		input.setText(_app.getActiveInvoice().getComment() + " [" + sdfcmtDate.format(rawDate) + " " + sdfcmtTime.format(rawDate) + "] - ");
        		input.setSelection(input.getText().length());
        	}else{
        		input.setText("[" + sdfcmtDate.format(rawDate) + " " + sdfcmtTime.format(rawDate) + "] - ");
        		input.setSelection(input.getText().length());
        	}    			

			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String value = input.getText().toString();
							_app.getActiveInvoice().setComment(value);
							_app.getActiveInvoice().save(getApplicationContext());
						}
			});

			alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
				}
			});
		
			alert.show();
		break;
		case R.id.bt_inv_checkout:				
			activeInvoice();					
			mViewFlipper.setInAnimation(this, R.anim.slide_in_from_right);
			mViewFlipper.setOutAnimation(this, R.anim.slide_out_to_left);
			mViewFlipper.showPrevious();						
		break;
		case R.id.bt_inv_park:
			holdButton();
		break;
		case R.id.bt_inv_cancel:
			cancelButton();
		break;
		default:
			break;
		}
	}

	/**
	 * Does nothing when no InvoiceFragment is attached.
	 */
	private void launchInvoiceFragSearchDialog() {

		InvoiceFragment invFrag = (InvoiceFragment) getFragmentManager().findFragmentByTag("InvoiceFragment");
		if (invFrag != null){
			invFrag.searchInvoiceDialog();
		}		
	}

	
	/**
	 * A sale with payments cannot be canceled, only completed. Otherwise a confirmation cancels
	 * the invoice and resets the screen.
	 */
	protected void cancelButton() {
		if (_app.getActiveInvoice().getPayments().size() == 0) {
			new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom))
		    .setIcon(R.drawable.ic_launcher_windwarddemov3)
		    .setTitle("Really Cancel?")
		    .setMessage("Are you sure you want to cancel the transaction?")
		    .setNegativeButton(android.R.string.no, null)
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface arg0, int arg1) {
		    	cancelInvoice();							
		    	resetPOS();			
		    }
		    }).create().show();
			
		} else {
			Toast.makeText(this, "You cannot Cancel a transaction with payments; it must be completed",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Parking needs a clean waiver state, at least one line and no payments. When uploading held
	 * invoices and per-transaction sync are both on, resetPOS is left to the uploadHeldInvoice
	 * handler. That handler resets on a message whose arg1 is 1.
	 */
	protected void holdButton() {
		if (notDirty()) {
			if (_app.getActiveInvoice().getInvoiceItems().size() <= 0) {
				Toast.makeText(this,"You cannot Park a transaction with no invoice items",Toast.LENGTH_SHORT).show();
			} else if (_app.getActiveInvoice().getPayments().size() == 0) {
				// hold invoice to possibly be used again
				new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom))
			    .setIcon(R.drawable.ic_launcher_windwarddemov3)
			    .setTitle("Really Park?")
			    .setMessage("Are you sure you want to park the transaction?")
			    .setNegativeButton(android.R.string.no, null)
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface arg0, int arg1) {
			    	if (holdInvoice() && (!_appPrefs.getUploadHeldInvoices() || !_appPrefs.getServerSyncPerTransAction())) {
			    		resetPOS();										
			    	}
			    	
			    }
			    }).create().show();
			} else {
				Toast.makeText(getApplicationContext(),
						"You cannot Park a transaction with payments; it must be completed",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Removes every sale fragment in one transaction and puts CreateSaleFragment back in the
	 * invoice container. It then returns the flipper to the sale page: on sw360 by jumping to
	 * child 0, elsewhere by one showNext. It ends with the cash drop check.
	 */
	protected void resetPOS(){
		// Get a FragmentManager
		FragmentManager fragMan = getFragmentManager();
		// Get the Fragments
		CreateSaleFragment saleFrag = (CreateSaleFragment) fragMan.findFragmentByTag("CreateSaleFragment");
		InvoiceFragment invoiceFrag = (InvoiceFragment) fragMan.findFragmentByTag("InvoiceFragment");
		AccountEntryFragment accountFrag = (AccountEntryFragment) getFragmentManager().findFragmentByTag("AccountEntryFragment");
		WaiverFragment waiverFrag = (WaiverFragment) fragMan.findFragmentByTag("WaiverFragment");
		WaiverInfoFragment waiverInfoFrag = (WaiverInfoFragment) fragMan.findFragmentByTag("WaiverInfoFragment");
		PaymentFragment paymentFrag = (PaymentFragment) fragMan.findFragmentByTag("PaymentFragment");

		// Swapping holder for Fragments
		FragmentTransaction ftFrag = fragMan.beginTransaction();

		if (invoiceFrag != null) {
			ftFrag.remove(invoiceFrag);
		}
		
		if (accountFrag != null) {
			ftFrag.remove(accountFrag);
		}
		
		if (waiverFrag != null){
			ftFrag.remove(waiverFrag);
		}
		
		if (waiverInfoFrag != null){
			ftFrag.remove(waiverInfoFrag);
		}
		
		if (paymentFrag != null){
			ftFrag.remove(paymentFrag);
		}

		if (saleFrag == null) {
			saleFrag = new CreateSaleFragment();
		}

		ftFrag.add(_invoiceFragResourceId, saleFrag, "CreateSaleFragment");
		ftFrag.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ftFrag.commit();
		// Force the commit to occur immediately so that the new fragment is
		// visible
		fragMan.executePendingTransactions();
		
		if (mViewFlipper.getDisplayedChild() > 0) {
			mViewFlipper.setInAnimation(this, R.anim.slide_in_from_left);
			mViewFlipper.setOutAnimation(this, R.anim.slide_out_to_right);
			if (WindwardApplication.getScreenSize() == ScreenFlag.sw360) {
				mViewFlipper.setDisplayedChild(0);
			}else {
				mViewFlipper.showNext();
			}
		}
		needCashDrop();
	}
	
	/**
	 * Preferences are reloaded so a limit changed in Settings applies. The check is greater than
	 * or equal, so cash on hand of 500.00 against a 500.00 limit already prompts for a drop.
	 */
	private void needCashDrop(){
		_appPrefs = new AppPreferences(this);
		if(_appPrefs.getCashDropEnabled() && _app.getCashOnHand().isGreaterThanEqualTo(_appPrefs.getCashDropLimit())){
			new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom))
			    .setIcon(R.drawable.ic_launcher_windwarddemov3)
			    .setTitle("Cash Drop Limit of " + _appPrefs.getCashDropLimit().toStringDollarSign() + " Reached")
			    .setMessage("Would you like to create the required cash drop now?")
			    .setNegativeButton(android.R.string.no, null)
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface arg0, int arg1) {
			    	Intent gotransactions = new Intent(getApplicationContext(), TransactionsActivity.class);
					startActivity(gotransactions);
			    }
			    }).create().show();		
		}
	}

	/**
	 * Every button here, including complete and return, needs the PaymentFragment to be attached.
	 * Actions that record money or finish the sale also need notDirty to pass.
	 */
	@Override
	public void OnPaymentButtonClick(View view) {

		// Get a FragmentManager
		PaymentFragment paymentFrag = (PaymentFragment) getFragmentManager().findFragmentByTag("PaymentFragment");	
		if(paymentFrag != null){
			switch (view.getId()) {
			case R.id.bt_cash_bal:
				if (paymentFrag != null) {
					paymentFrag.payBalanceAmount();
				}
			break;
			case R.id.bt_cash_20:
				if (paymentFrag != null) {
					paymentFrag.addToPayment(new WMoney(20.00));
				}
			break;
			case R.id.bt_cash_10:
				if (paymentFrag != null) {
					paymentFrag.addToPayment(new WMoney(10.00));
				}
			break;
			case R.id.bt_cash_5:
				if (paymentFrag != null) {
					paymentFrag.addToPayment(new WMoney(5.00));
				}
			break;
			case R.id.bt_cash_apply:
				if (paymentFrag != null) {
					if (notDirty()) {
						paymentFrag.savePayment();
						// Applying a payment changes cash on hand, so the flag makes the next
						// onResume or resetPOSInformation query it again.
						_app.setCheckCashOnHand(true);
					}
				}
			break;
			case R.id.bt_credit_visa:
				if (paymentFrag != null) {
					if (notDirty()) {
						paymentFrag.addNonIntegratedCCPayment(PaymentType.Visa);
					}
				}
			break;
			case R.id.bt_credit_mastercard:
				if (paymentFrag != null) {
					if (notDirty()) {
						paymentFrag.addNonIntegratedCCPayment(PaymentType.MasterCard);
					}
				}
			break;	
			case R.id.bt_credit_nonintegrated:
				if (paymentFrag != null) {
					if (notDirty()) {
						// A zero balance only shows a message. A positive balance offers the card
						// types, and a negative balance does nothing here.
						if(_app.getActiveInvoice().getInvoiceBalance().equals(0.00)){
							Toast.makeText(this, "Cannot make a credit payment on an invoice with 0.00 balance",Toast.LENGTH_SHORT).show();
						}else if(_app.getActiveInvoice().getInvoiceBalance().isGreaterThan(0.00)){
							ArrayList<String> stringArrayList = new ArrayList<String>();
							stringArrayList.add(PaymentType.getName(PaymentType.AmericanExpress));
							stringArrayList.add(PaymentType.getName(PaymentType.Diners));
							stringArrayList.add(PaymentType.getName(PaymentType.Discover));
							stringArrayList.add(PaymentType.getName(PaymentType.JCB));
							stringArrayList.add(PaymentType.getName(PaymentType.MasterCard));
							stringArrayList.add(PaymentType.getName(PaymentType.Visa));
							CharSequence[] prefsCharSequence = stringArrayList.toArray(new CharSequence[stringArrayList.size()]);				
							createCreditChoicesDialog(prefsCharSequence, stringArrayList).show();
						}
					}
				}
			break;	
			case R.id.bt_credit:
				if (paymentFrag != null) {
					if (notDirty()) {
						if (_appPrefs.getPaymentProcessingEnabledPref() && _appPrefs.getPaymentProcessingMerchantId().length() > 0) {
							// A refund can be paid by card only if the refunded invoice had a
							// credit payment.
							if (_app.getActiveInvoice().getInvoiceType() == InvoiceType.Refund && !_app.getActiveInvoice().getRefundHasCreditPayment()){
								Toast.makeText(this, "The invoice you are trying to refund has no credit payment",Toast.LENGTH_SHORT).show();
							}else{
								showCreditPaymentDialog();
							}
						} else {
							new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom))
						    .setIcon(R.drawable.ic_launcher_windwarddemov3)
						    .setTitle("Credit Payment Preferences")
						    .setMessage("Credit Payment Preferences are not yet set \nClick proceed to go to Settings/Preferences")
						    .setNegativeButton("Close", null)
						    .setPositiveButton("Proceed",new DialogInterface.OnClickListener() {
						    public void onClick(
						            DialogInterface dialog, int which) {
						            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
						            startActivity(intent);
						        }
			            	})
						    .create().show();
						}		
					}
				}
			break;
			case R.id.bt_complete:
				if (notDirty()) {
					// With the survey enabled, the balance and line checks run before the survey.
					// closeAndSaveFreeForm then calls completeInvoiceButton. Zero balance with no
					// lines does nothing.
					if (_appPrefs.getFreeFormSurveyEnabledPref()){
						if (_app.getActiveInvoice().getInvoiceBalance().isNotEqualTo(0.00)){
							Toast.makeText(this, "Cannot complete transaction there is an outstanding balance of: "
													+ _app.getActiveInvoice().getInvoiceBalance().toStringDollarSign(),
							Toast.LENGTH_LONG).show();
						}else if (_app.getActiveInvoice().getInvoiceItems().size() > 0) {
						 showFreeFormDialog();
						}
						
					}else{
						completeInvoiceButton();					
					}
				}
			break;
			case R.id.bt_return:
				mViewFlipper.setInAnimation(this, R.anim.slide_in_from_left);
				mViewFlipper.setOutAnimation(this, R.anim.slide_out_to_right);
				mViewFlipper.showNext();
			break;
			case R.id.bt_cancel_inv2:
				cancelButton();
			break;
			case R.id.bt_hold_inv2:
				holdButton();
			break;
			case R.id.bt_pmt_new_customer:
				mViewFlipper.setInAnimation(this, R.anim.slide_in_from_right);
				mViewFlipper.setOutAnimation(this, R.anim.slide_out_to_left);
				mViewFlipper.showPrevious();
			break;
			default:
			break;
			}
		}
	}

	/**
	 * On failure, the message names the first reason in order: outstanding balance, then no lines.
	 */
	private void completeInvoiceButton() {
		if (completeInvoice()) {
			resetPOS();								
		} else if (_app.getActiveInvoice().getInvoiceBalance().isNotEqualTo(0.00)) {
			Toast.makeText(this,
			"Cannot complete transaction there is an outstanding balance of: "
			+ _app.getActiveInvoice().getInvoiceBalance().toStringDollarSign(),
			Toast.LENGTH_LONG).show();
		} else if (_app.getActiveInvoice().getInvoiceItems().size() <= 0) {
			Toast.makeText(this,"Cannot complete transaction if there are no Invoice Items",Toast.LENGTH_LONG).show();
		}
	}
    
    /**
     * The chosen label is turned back into a PaymentType by name, so the labels must come from
     * PaymentType.getName.
     */
    public Dialog createCreditChoicesDialog(CharSequence[] prefsCharSequence, final ArrayList<String> creditChoices){
    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom));
    	builder.setTitle("Credit Payment Choices")
    	.setItems(prefsCharSequence, new DialogInterface.OnClickListener() {

    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			PaymentFragment paymentFrag = (PaymentFragment) getFragmentManager().findFragmentByTag("PaymentFragment");
    			String creditChoice = creditChoices.get(which);
    			paymentFrag.addNonIntegratedCCPayment(PaymentType.fromName(creditChoice));
    		}
    	})

    	.setNegativeButton("Cancel", null);
    	return builder.create();
    }
    
	/**
	 * Returns false only when waivers are enabled and the active invoice is dirty. A
	 * WaiverFragment whose bypassWaiver is true skips the check. The message differs when a waiver
	 * file already exists, meaning the invoice changed after signing.
	 */
	public boolean notDirty() {
		boolean result = true;
		WaiverFragment waiverFrag = (WaiverFragment) getFragmentManager()
				.findFragmentByTag("WaiverFragment");
		if (waiverFrag != null) {
			if (waiverFrag.bypassWaiver()) {

			} else {
				if (_appPrefs.getUseLiabilityWaiverPref()) {
					// if waiver is enabled in the app
					if (_app.getActiveInvoice().isDirty()) {
						result = false;

						if (_app.getActiveInvoice().getWaiverFileName().length() != 0) {
							Toast.makeText(
									this,
									"Cannot continue at this time. The invoice has been altered since the liability waiver was signed.  A new waiver must be signed before proceeding with the transaction",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									this,
									"Cannot continue at this time. The invoice contains items requiring a liability waiver to be signed.  A waiver must be signed before proceeding with the transaction",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}else{
			if (_appPrefs.getUseLiabilityWaiverPref()) {
				// if waiver is enabled in the app
				if (_app.getActiveInvoice().isDirty()) {
					result = false;

					if (_app.getActiveInvoice().getWaiverFileName().length() != 0) {
						Toast.makeText(
								this,
								"Cannot continue at this time. The invoice has been altered since the liability waiver was signed.  A new waiver must be signed before proceeding with the transaction",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								this,
								"Cannot continue at this time. The invoice contains items requiring a liability waiver to be signed.  A waiver must be signed before proceeding with the transaction",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Voids go through the processing dialog with a cloned void payment. Zero-amount payments are
	 * ignored, and without processing preferences the user is sent to Settings.
	 */
	@Override
	public void OnVoidPaymentClick(Payment payment) {
			// Get a FragmentManager
			PaymentFragment paymentFrag = (PaymentFragment) getFragmentManager()
					.findFragmentByTag("PaymentFragment");
			
			if (paymentFrag != null) {
				if (_appPrefs.getPaymentProcessingEnabledPref()
						&& _appPrefs.getPaymentProcessingMerchantId().length() > 0) {
					if (!payment.getAmount().equals(0.00)){
						CreditPaymentDialogFragment credPayDialog = (CreditPaymentDialogFragment) getFragmentManager().findFragmentByTag("CreditPaymentDialogFragment");
						FragmentTransaction ftLicenseDialog = getFragmentManager().beginTransaction();
						if (credPayDialog != null){
							ftLicenseDialog.remove(credPayDialog);
						}
						
						credPayDialog = new CreditPaymentDialogFragment();
						credPayDialog.createCloneVoidPayment(payment);
						ftLicenseDialog.add(credPayDialog, "CreditPaymentDialogFragment");
						ftLicenseDialog.commit();
					}
				}else{
					new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom))
				    .setIcon(R.drawable.ic_launcher_windwarddemov3)
				    .setTitle("Credit Payment Preferences")
				    .setMessage("Credit Payment Preferences are not yet set \nClick proceed to go to Settings/Preferences")
				    .setNegativeButton("Close", null)
				    .setPositiveButton("Proceed",new DialogInterface.OnClickListener() {

				    public void onClick(DialogInterface dialog, int which) {
				            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
				            startActivity(intent);
				        }
	            	})
				    .create().show();
				}		
			}
	}
	

	
	/**
	 * Builds the report in order: description, a separator, app and database versions, then every
	 * line of the crash log. A read error is logged, and whatever was read is still sent. The
	 * crash log is then deleted and the dialog closed.
	 */
	@Override
	public void sendBugReport(String filePath, String emailAddress,String description) {

		String crashLogPath = this.getFilesDir() + File.separator + CRASH_REPORT;
		File logFile = new File(crashLogPath);
		
		if (logFile.exists()){
			ArrayList<String> bugreport = new ArrayList<String>();
			bugreport.add(description);
			bugreport.add("\n");
			bugreport.add("************************************");
			bugreport.add("\n");
			bugreport.add("App Version: " + Log.APPVERSION);
			bugreport.add("Database Version: " + Log.DATABASEVERSION);
			bugreport.add("\n");
			try{
		        String crashFileName = CRASH_REPORT;
		        FileInputStream fileInputStr = openFileInput(crashFileName);
		        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStr);
		        BufferedReader buffreader = new BufferedReader(inputStreamReader);
		        String readString = buffreader.readLine();
		        while(readString != null ) {
		        	bugreport.add(readString);
		            readString = buffreader.readLine();
		        } 
		        inputStreamReader.close(); 
		    }catch(IOException ioe) {
		        Log.e(TAG + ".sendBugReport", "Problem writing file to ArrayList",ioe);
		    }
			EmailPrinter ePrinter = new EmailPrinter();
			ePrinter.launchLogReport(MainActivity.this, emailAddress, "Bug Report", bugreport);
			
    		Log.delete(Log.CRASHLOGPATH);
		}
		
		closeBugReportDialogFragment();	
	}
	
	/**
	 * Discards the crash log without sending it, then closes the dialog.
	 */
	@Override
	public void cancelAndDelete(String filePath){
	
		File logFile = new File(filePath);

		if (logFile.exists()){
   			Log.delete(Log.CRASHLOGPATH);
		}
		closeBugReportDialogFragment();	
	}
	
	 /**
	  * As with the other dialogs, the alarm timer is stopped while this one is shown.
	  */
	 private void showBugReportDialogFragment(){
		 
			BugReportDialogFragment bugReportDialog = (BugReportDialogFragment) getFragmentManager().findFragmentByTag("BugReportDialogFragment");
			FragmentTransaction ftBugReportDialog = getFragmentManager().beginTransaction();
			if (bugReportDialog != null){
					ftBugReportDialog.remove(bugReportDialog);
					
			}
			
			bugReportDialog = new BugReportDialogFragment();
			ftBugReportDialog.add(bugReportDialog, "BugReportDialogFragment");
			ftBugReportDialog.commit();
			
			if (_appPrefs.getAlarmEnabledPref()){
				_app.stopTimerandTimerTask();
			}
		}
		
		/**
		 * After the report is handled, shows the error logging warning that onCreate skipped and
		 * restarts the alarm under the usual checks.
		 */
		public void closeBugReportDialogFragment(){
			
			FragmentTransaction ftbugDialog = getFragmentManager().beginTransaction();
			BugReportDialogFragment bugDialog = (BugReportDialogFragment) getFragmentManager().findFragmentByTag("BugReportDialogFragment");
			if (bugDialog != null){
				ftbugDialog.remove(bugDialog);
			}
			ftbugDialog.commitAllowingStateLoss();
			
			if (_appPrefs.getErrorLogSetting()){
				new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom))
			    .setIcon(R.drawable.ic_launcher_windwarddemov3)
			    .setTitle("Error Logging")		
			    .setMessage("Error Logging is enabled in Settings, this setting should not be on without the guidance of a support technician")	
			    .setNegativeButton("Close",	null).create().show();
			}
			
			if (!_app.inventoryCountHeaderCheck() && !_app.checkListDateandFlagCheck() ){
				fireAlarmTimer();
			}
		}
		

		 /**
		  * A reference number is assigned and the invoice saved before the dialog opens, so the
		  * payment carries the invoice number it will be recorded against. The payment amount is a
		  * copy of the full balance: a 37.50 balance yields a 37.50 payment.
		  */
		 private void showCreditPaymentDialog(){	
			 // If the balance is 0.00 then we don't need to process
			 if (!_app.getActiveInvoice().getInvoiceBalance().equals(0.00)){
				CreditPaymentDialogFragment credPayDialog = (CreditPaymentDialogFragment) getFragmentManager().findFragmentByTag("CreditPaymentDialogFragment");
				FragmentTransaction ftLicenseDialog = getFragmentManager().beginTransaction();
				if (credPayDialog != null){
					ftLicenseDialog.remove(credPayDialog);
				}
									
				credPayDialog = new CreditPaymentDialogFragment();
				// Assign a reference number before the payment is processed
				if (_app.getActiveInvoice().getReferenceNumber().length() == 0) {
					_app.getActiveInvoice().assignNextReferenceNumber(this);
				}
				_app.getActiveInvoice().save(this);				
				Payment paymentToProcess = new Payment();
				paymentToProcess.setAmount(new WMoney(_app.getActiveInvoice().getInvoiceBalance()));
				paymentToProcess.setInvoiceNumber(_app.getActiveInvoice().getReferenceNumber());
				credPayDialog.setPaymentToProcess(paymentToProcess);

				ftLicenseDialog.add(credPayDialog, "CreditPaymentDialogFragment");
				ftLicenseDialog.commit();
				
				if (_appPrefs.getAlarmEnabledPref()){
					_app.stopTimerandTimerTask();
				}
			 }
		 }
		 

			
		/**
		 * Removing an open dialog also calls the invoice observer, so any payment it recorded
		 * shows in the totals. Also called from onPause.
		 */
		@Override
		public void closeCreditPaymentDialog(){
			
			FragmentTransaction ftCreditDialog = getFragmentManager().beginTransaction();
			CreditPaymentDialogFragment creditDialog = (CreditPaymentDialogFragment) getFragmentManager().findFragmentByTag("CreditPaymentDialogFragment");
			if (creditDialog != null) {
				ftCreditDialog.remove(creditDialog);
				_invAdapterObserver.onChanged();
			}
			ftCreditDialog.commit();
			if (!_app.inventoryCountHeaderCheck() && !_app.checkListDateandFlagCheck() ){
				fireAlarmTimer();
			}
		}
		
		/**
		 * Shown by completeInvoice when receipt options are enabled, with the alarm timer stopped
		 * while it is up.
		 */
		private void showReceiptOptionDialog() {
			ReceiptOptionsDialogFragment receiptOptionsDialog = (ReceiptOptionsDialogFragment) getFragmentManager().findFragmentByTag("ReceiptOptionsDialogFragment");
			FragmentTransaction ftReceiptOptDialog = getFragmentManager().beginTransaction();
			if (receiptOptionsDialog != null) {
				ftReceiptOptDialog.remove(receiptOptionsDialog);
			}
			receiptOptionsDialog = new ReceiptOptionsDialogFragment();
			ftReceiptOptDialog.add(receiptOptionsDialog, "ReceiptOptionsDialogFragment");
			ftReceiptOptDialog.commit();
			
			if (_appPrefs.getAlarmEnabledPref()) {
				_app.stopTimerandTimerTask();
			}
		}
		
		private void closeReceiptOptionDialog() {
			ReceiptOptionsDialogFragment receiptOptionsDialog = (ReceiptOptionsDialogFragment) getFragmentManager().findFragmentByTag("ReceiptOptionsDialogFragment");
			FragmentTransaction ftReceiptOptDialog = getFragmentManager().beginTransaction();
			if (receiptOptionsDialog != null) {
				ftReceiptOptDialog.remove(receiptOptionsDialog);
			}

			ftReceiptOptDialog.commit();
		}
		
		/**
		 * The receipt is built before the switch and before resetPOSInformation, because that call
		 * clears the active invoice that the receipt and the email subject read. The email goes to
		 * the account's address when it is non-empty and is passed null otherwise. An unknown
		 * selection leaves the dialog and the invoice as they are.
		 */
		@Override
		public void receiptOptionClick(int selection) {
			Report receiptInformation = new Report();
			receiptInformation.generateReceipt(_app.getApplicationContext(), _app.getActiveInvoice(), false);
			String email = null;
			
			if (_app.getActiveInvoice().getAccount() != null){
				if (!_app.getActiveInvoice().getAccount().getEmail().isEmpty()){
					email = _app.getActiveInvoice().getAccount().getEmail();
				}
			}
			
			switch (ReceiptPrintOption.integerToEnum(selection)) {

			case printReceipt:
				closeReceiptOptionDialog();
				printReceipt(receiptInformation);
				resetPOSInformation();
				break;
			case emailReceipt:

				EmailPrinter ePrinter = new EmailPrinter();
				ePrinter.launchEmail(this, "Invoice #: " + _app.getActiveInvoice().getReferenceNumber(), ePrinter.createFormattedStringReport(receiptInformation), email);

				closeReceiptOptionDialog();
				resetPOSInformation();
				break;
			case printAndEmail:

				printReceipt(receiptInformation);
				
				ePrinter = new EmailPrinter();
				ePrinter.launchEmail(this, "Invoice #: " + _app.getActiveInvoice().getReferenceNumber(), ePrinter.createFormattedStringReport(receiptInformation), email);

				closeReceiptOptionDialog();
				resetPOSInformation();
				break;
			case skip:
				closeReceiptOptionDialog();
				resetPOSInformation();
				break;
			default:
				Toast.makeText(this, "Unknown selection", Toast.LENGTH_SHORT).show();
				break;
			}

		}
	
	/**
	 * Completes only when the balance is zero and there is at least one line. The order is: add
	 * the change payment, mark Completed, assign a reference if missing, note the refund on the
	 * original invoice, fill in missing line clerks, save, update stock, then optionally upload
	 * and print. Returns false without changing anything otherwise.
	 */
	public boolean completeInvoice() {
		boolean z = true;
		// The sale can only be completed when there is no balance left
		// and the invoice has items
		if (!_app.getActiveInvoice().getInvoiceBalance().isNotEqualTo(0.00)
				&& _app.getActiveInvoice().getInvoiceItems().size() > 0) {

			PaymentFragment paymentFrag = (PaymentFragment) getFragmentManager()
					.findFragmentByTag("PaymentFragment");
			if (paymentFrag != null) {
				paymentFrag.addChangePayment();
			}

			_app.getActiveInvoice().setInvoiceStatus(InvoiceStatus.Completed);

			// Assign a reference number if the invoice does not have one yet
			if (_app.getActiveInvoice().getReferenceNumber().length() == 0) {
				_app.getActiveInvoice().assignNextReferenceNumber(this);
			}
			
			if(_app.getActiveInvoice().getInvoiceType() == InvoiceType.Refund){
				Invoice refundedInvoice = _app.getActiveInvoice().getRefundedInvoice();
				if(refundedInvoice != null){	
					if(refundedInvoice.getComment().length() > 0){
						// The original invoice gets the note "Refunds made on transaction <ref>",
						// appended after a space when it already has a comment. saveNoDateChange
						// keeps its date.
						refundedInvoice.setComment(refundedInvoice.getComment() + " Refunds made on transaction " + _app.getActiveInvoice().getReferenceNumber());
					}else{
						refundedInvoice.setComment("Refunds made on transaction " + _app.getActiveInvoice().getReferenceNumber());
					}
					refundedInvoice.saveNoDateChange(this);
				}
			}		
			
			// if commissions are on an invoice line basis, then
			// we need to set the Completed invoice to have
			// the sales person Id associated with any line
			// that doesn't
			// have a designated sales person
			if (CommissionType.fromString(_appPrefs.getCommissionOption()) == CommissionType.CommissionByInvoiceLine){
				for (InvoiceItem invItem : _app.getActiveInvoice().getInvoiceItems()){
					if (invItem.getSalesClerkId().isEmpty()){
						invItem.setSalesClerkId(_app.getActiveInvoice().getEmployeeId());
					}
				}
			}
			
			// The save comes after every field change above, so the stored invoice includes the
			// change payment, reference and line clerks.
			_app.getActiveInvoice().save(this);
			_app.getActiveInvoice().updateInventoryStock(this);
			_app.setNewInvoiceCheck(true);
			
			// The upload needs the PaymentFragment, so per-transaction sync is skipped if it is
			// absent.
			if (_appPrefs.getServerSyncPerTransAction() && paymentFrag != null){
				paymentFrag.uploadIndividualInvoice(_app.getActiveInvoice(), null);
			}
		
			if (_appPrefs.getNeedReceiptOptionDialog()){
				showReceiptOptionDialog();
			}else{
				Report receiptInformation = new Report();	
				receiptInformation.generateReceipt(_app.getApplicationContext(), _app.getActiveInvoice(), false);
				printReceipt(receiptInformation);
				resetPOSInformation();
			}
		} else {
			z = false;
		}
		return z;
	}

	/**
	 * Ends the sale in data only: clears the active invoice and scanned account and requeries cash
	 * on hand when flagged. Fragment cleanup is left to resetPOS.
	 */
	private void resetPOSInformation(){
		_app.setActiveInvoice(null);
		if (_bluetoothAdapter != null) {
			_app.clearLastScannedAccount();
		}
		if (_app.getCheckCashOnHand()){
			getLoaderManager().restartLoader(CASHONHAND_LOADER_ID,BundleHandler.queryCashOnHand(), this);
		}
	}
	
	/**
	 * No configured printer, or any exception, falls back to the preview dialog. The printer is
	 * disconnected afterwards either way.
	 */
	private void printReceipt(Report receiptInformation) {
		try{
			_app.connectToPrinter();
			
			if(_app.noPrinterSetup()){
				showPreviewPrinterDialog(receiptInformation);
			}else{
				// The number of copies comes from preferences.
				_app.printReceipt(receiptInformation, this, this.getResources(), _appPrefs.getReceiptCopies());
			}
		}catch (Exception ex){
			showPreviewPrinterDialog(receiptInformation);
		}
		_app.disconnectFromPrinter();
	}
	
	/**
	 * The report is stored on the application object for the preview dialog, and
	 * finishPreviewPrinter clears it.
	 */
	private void showPreviewPrinterDialog(Report receiptInformation){
		_app.setReportToPrint(receiptInformation);
		PreviewPrinter.PreviewPrinterDialog previewDialog = (PreviewPrinter.PreviewPrinterDialog) getFragmentManager().findFragmentByTag("PreviewPrinterDialog");
		FragmentTransaction ftPreviewDialog = getFragmentManager().beginTransaction();
		if (previewDialog != null) {
			ftPreviewDialog.remove(previewDialog);
		}
		previewDialog = new PreviewPrinter.PreviewPrinterDialog();
		ftPreviewDialog.add(previewDialog, "PreviewPrinterDialog");
		ftPreviewDialog.commit();
		if (_appPrefs.getAlarmEnabledPref()) {
			_app.stopTimerandTimerTask();
		}
	}
	
	@Override
	public void finishPreviewPrinter(){
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("PreviewPrinterDialog");
		if (prev != null) {
		    ft.remove(prev);
		}
		ft.commit();
		
		_app.setReportToPrint(null);
		
		if (!_app.inventoryCountHeaderCheck() && !_app.checkListDateandFlagCheck() ){
			fireAlarmTimer();
		}
	}
	
	/**
	 * Marks the invoice Held, gives it a reference if it has none and saves it, then clears the
	 * active invoice. The upload handler is called directly, so the upload starts before this
	 * returns. The message's arg1 is 0, so that call does not reset the screen. Always returns
	 * true.
	 */
	public boolean holdInvoice() {
		_app.getActiveInvoice().setInvoiceStatus(InvoiceStatus.Held);

		if (_app.getActiveInvoice().getReferenceNumber().length() == 0) {
			_app.getActiveInvoice().assignNextReferenceNumber(this);
		}
		_app.getActiveInvoice().setUpdatedRecord();
		_app.getActiveInvoice().save(this);
		Invoice invoice = _app.getActiveInvoice();
		if (_appPrefs.getServerSyncPerTransAction() && _appPrefs.getUploadHeldInvoices()){
			Message _message = new Message();
			_message.obj = invoice;
			uploadHeldInvoice.handleMessage(_message);
		}
		if (_bluetoothAdapter != null) {
			_app.clearLastScannedAccount();
		}
		_app.setActiveInvoice(null);
		_app.setNewInvoiceCheck(true);
		return true;
	}
	
	/**
	 * An invoice that deleteIfEmpty does not remove is kept as Canceled; an empty one is deleted if
	 * it was saved before, and never saved otherwise.
	 */
	public void cancelInvoice(){
		// deleteIfEmpty decides whether the invoice is removed or kept as a Canceled record.
		if (!_app.getActiveInvoice().deleteIfEmpty()){
			_app.getActiveInvoice().setInvoiceStatus(InvoiceStatus.Canceled);
			_app.getActiveInvoice().save(this);
		}else if (_app.getActiveInvoice().getRecordState().recordExists()){
			_app.getActiveInvoice().save(this);
		}
		_app.setActiveInvoice(null);
		
		_app.setNewInvoiceCheck(true);
		if (_bluetoothAdapter != null) {
			_app.clearLastScannedAccount();
		}
	}

	/**
	 * Saves the invoice as Active, used when moving to the checkout page.
	 */
	public void activeInvoice() {
		_app.getActiveInvoice().setInvoiceStatus(InvoiceStatus.Active);
		_app.getActiveInvoice().save(this);
	}

	/**
	 * New shows cancel and save and hides new, cancel does the reverse, and save validates before
	 * storing the account. Save hides only cancel. A required-information change on an invoice
	 * needing a waiver marks it dirty, which forces a new signature.
	 */
	@Override
	public void onAccountButtonClick(View view) {

		Button bt_AcctNew = (Button) findViewById(R.id.bt_new_acct);
		Button bt_AcctCancel = (Button) findViewById(R.id.bt_cancel_acct);
		Button bt_AcctSave = (Button) findViewById(R.id.bt_save_acct);

		AccountEntryFragment accountFrag = (AccountEntryFragment) getFragmentManager().findFragmentByTag("AccountEntryFragment");

		switch (view.getId()) {

		case R.id.bt_new_acct:
			bt_AcctNew.setVisibility(View.INVISIBLE);
			bt_AcctNew.setEnabled(false);

			bt_AcctCancel.setVisibility(View.VISIBLE);
			bt_AcctCancel.setEnabled(true);

			bt_AcctSave.setVisibility(View.VISIBLE);
			bt_AcctSave.setEnabled(true);

			if (accountFrag != null) {
				accountFrag.NewAccount();
				accountFrag.ShowAccountInfo();
				Toast.makeText(this, "New Account Created", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_cancel_acct:
			bt_AcctCancel.setVisibility(View.INVISIBLE);
			bt_AcctCancel.setEnabled(false);

			bt_AcctSave.setVisibility(View.INVISIBLE);
			bt_AcctSave.setEnabled(false);

			bt_AcctNew.setVisibility(View.VISIBLE);
			bt_AcctNew.setEnabled(true);

			if (accountFrag != null) {
				accountFrag.CancelAccount();
				accountFrag.HideAccountInfo();
				Toast.makeText(this, "New Account Canceled", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.bt_save_acct:

			boolean validated = true;

			EditText et_firstName = (EditText) findViewById(R.id.acct_entryd_firstname);
			EditText et_lastName = (EditText) findViewById(R.id.acct_entryd_lastname);
			EditText et_addr1 = (EditText) findViewById(R.id.acct_entryd_addr1);
			EditText et_addr2 = (EditText) findViewById(R.id.acct_entryd_addr2);
			EditText et_city = (EditText) findViewById(R.id.acct_entryd_city);
			EditText et_state = (EditText) findViewById(R.id.acct_entryd_state);
			EditText et_zip = (EditText) findViewById(R.id.acct_entryd_zip);
			EditText et_country = (EditText) findViewById(R.id.acct_entryd_country);
			EditText et_phone = (EditText) findViewById(R.id.acct_entryd_phone);
			EditText et_email = (EditText) findViewById(R.id.acct_entryd_email);
			CheckBox cb_newsLetter = (CheckBox) findViewById(R.id.acct_entrych_newsletter);

			String firstName = et_firstName.getText().toString();
			String lastName = et_lastName.getText().toString();
			String addr1 = et_addr1.getText().toString();
			String addr2 = et_addr2.getText().toString();
			String city = et_city.getText().toString();
			String state = et_state.getText().toString();
			String zip = et_zip.getText().toString();
			String country = et_country.getText().toString();
			String phone = et_phone.getText().toString();
			String email = et_email.getText().toString();

			if (firstName.length() == 0) {
				et_firstName.setError("First name is required!");
				validated = false;
			}

			if (lastName.length() == 0) {
				et_lastName.setError("Last name is required!");
				validated = false;
			}

			if (addr1.length() == 0) {
				et_addr1.setError("Address 1 is required!");
				validated = false;
			}

			if (city.length() == 0) {
				et_city.setError("City is required!");
				validated = false;
			}

			if (state.length() == 0) {
				et_state.setError("State is required!");
				validated = false;
			}

			if (zip.length() == 0) {
				et_zip.setError("Zip/Postal is required!");
				validated = false;
			}

			if (country.length() == 0) {
				et_country.setError("Country is required!");
				validated = false;
			}

			if (phone.length() == 0) {
				et_phone.setError("Phone number is required!");
				validated = false;
			}

			if (email.length() != 0) {
				if (email.contains("@")) {
					String emailSubStringAt;
					int counter = 0;
					emailSubStringAt = email.substring(email.indexOf("@") + 1);
					if (emailSubStringAt.length() != 0) {
						for (int i = 0; i < emailSubStringAt.length(); i++) {
							if (emailSubStringAt.charAt(i) == '.')
								counter++;
						}
						if (counter < 1) {
							et_email.setError("Invalid Email Address");
							validated = false;
						} else {
							if (!email.contains(".")) {
								et_email.setError("Invalid Email Address");
								validated = false;
							}
							if (email.contains(".")) {
								String emailSubStringDot;
								emailSubStringDot = email.substring(email.indexOf(".") + 1);
								if (emailSubStringDot.length() == 0) {
									et_email.setError("Invalid Email Address");
									validated = false;
								}
							}
						}
					} else {
						et_email.setError("Invalid Email Address");
						validated = false;
					}
				} else {
					et_email.setError("Invalid Email Address");
					validated = false;
				}
			}

			if (cb_newsLetter.isChecked()) {
				if (email.length() <= 0) {
					et_email.setError("NewsLetter option was picked but no email was entered");
					validated = false;
				}
			}

			if (validated) {

				bt_AcctCancel.setVisibility(View.INVISIBLE);
				bt_AcctCancel.setEnabled(false);

				if (accountFrag != null) {
					if (_app.getActiveInvoice().isWaiverRequired() && _appPrefs.getUseLiabilityWaiverPref()){
						Log.d(TAG, "before: " + _app.getActiveInvoice().isDirty());
						if (_app.getActiveInvoice().getAccount().hasRequiredInfoChanged(firstName, lastName, addr1, city, state, zip, country, phone)){
							_app.getActiveInvoice().setDirty(true);
							Log.d(TAG, "after: " + _app.getActiveInvoice().isDirty());
						}
					}

					// The newsletter flag is stored only when an email was entered.
					accountFrag.SetAccountData(firstName, lastName, addr1, addr2, city, state, zip, country, phone, email, (cb_newsLetter.isChecked() && et_email.length()>0));
					accountFrag.SaveAccount();
					_app.getActiveInvoice().setAccount(accountFrag.getAccount());

					Toast.makeText(this, "Account Saved", Toast.LENGTH_SHORT).show();

					// Outside demo mode, the waiver panel opens when no waiver has been signed yet
					// or the invoice changed since signing.
					if (getString(R.string.demomode).equalsIgnoreCase("N")){
						if (_appPrefs.getUseLiabilityWaiverPref() && (_app.getActiveInvoice().getWaiverFileName().length() == 0 || _app.getActiveInvoice().isDirty())) {
							showWaiverFragment();
						}
					}
				}
			} else {
				Toast.makeText(this,
						"Please provide all the required customer information",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.bt_return_pmt:
			mViewFlipper.setInAnimation(this, R.anim.slide_in_from_left);
			mViewFlipper.setOutAnimation(this, R.anim.slide_out_to_right);
			mViewFlipper.showNext();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Puts a WaiverFragment in the waiver container if none exists and removes the
	 * WaiverInfoFragment, in one transaction.
	 */
	public void showWaiverFragment(){
		FragmentManager fragMan = getFragmentManager();
		WaiverInfoFragment waiverInfoFrag = (WaiverInfoFragment) getFragmentManager().findFragmentByTag("WaiverInfoFragment");
		WaiverFragment waiverFrag = (WaiverFragment) getFragmentManager().findFragmentByTag("WaiverFragment");
		FragmentTransaction ftFrag = fragMan.beginTransaction();

		if (waiverFrag == null){
			waiverFrag = new WaiverFragment();
			waiverFrag.setRetainInstance(true);
			ftFrag.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ftFrag.add(R.id.fc_waiver, waiverFrag, "WaiverFragment");
		}

		if (waiverInfoFrag != null){
			ftFrag.remove(waiverInfoFrag);
		}
		
		ftFrag.commit();
	}
	
	/**
	 * Serves both as the upload trigger and as the callback handed to uploadIndividualInvoice. A
	 * message with an invoice starts the upload, and a message with arg1 equal to 1 resets the
	 * screen. Without an attached PaymentFragment, a new unattached instance does the upload.
	 */
	private Handler uploadHeldInvoice = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null){
				PaymentFragment paymentFrag = (PaymentFragment) getFragmentManager().findFragmentByTag("PaymentFragment");
				if (paymentFrag == null){
					paymentFrag = new PaymentFragment();
				}
				Invoice invoice = (Invoice) msg.obj;
				paymentFrag.uploadIndividualInvoice(invoice, uploadHeldInvoice);
			}
			if (msg.arg1 == 1){
				resetPOS();
			}

		}
	};
		
	/**
	 * Bar code loader results come through this handler so that startSale's fragment transaction
	 * runs outside onLoadFinished, where the FragmentManager refuses commits. A sale is started
	 * first if no InvoiceFragment exists.
	 */
	private final Handler barCodeScannerHandler = new Handler() {
		
		@Override
        public void handleMessage(Message msg) {
			Inventory invAndBarCode = (Inventory) msg.obj;
			InvoiceFragment invoicefrag = (InvoiceFragment) getFragmentManager().findFragmentByTag("InvoiceFragment");
			if (invoicefrag == null){
				startSale(false);
				barCodeResults(invAndBarCode);
			}else{
				barCodeResults(invAndBarCode);
			}
		}
	};
	
	/**
	 * A PritanexBarCodeScanner is created and opened once, then kept across resumes unless another
	 * type is in use. ZebraCrossingScanner is rebuilt on every call. NotStarted drops the scanner.
	 * With scanning disabled the current object is left as it is.
	 */
	private void setBarCodeScanner(){
		if (_appPrefs.getBarCodeScanningEnabledPref()){
			Log.d(TAG + ".setBarCodeScanner()", "BarCodeScanner Enabled");
			switch(BarCodeScanners.fromString(_appPrefs.getBarCodeScanner())){
			case PritanexScanner:
				Log.d(TAG + ".setBarCodeScanner()", "PritanexScanner");
				if (barCodeScanner == null){
					barCodeScanner = new PritanexBarCodeScanner(this);
					Log.d(TAG + ".setBarCodeScanner()", "PritanexBarCodeScanner object created");
					// The listener-based scanner is opened once, when it is created.
					// addRemoveBarCodeListeners then acquires and releases it on each resume and
					// pause.
					barCodeScanner.open(this, 1);
					Log.d(TAG + ".setBarCodeScanner()", "PritanexBarCodeScanner open()");
				}else if (barCodeScanner.getClass() != PritanexBarCodeScanner.class){
					barCodeScanner = null;
					Log.d(TAG + ".setBarCodeScanner()", "PritanexBarCodeScanner = null");
					barCodeScanner = new PritanexBarCodeScanner(this);
					Log.d(TAG + ".setBarCodeScanner()", "PritanexBarCodeScanner object created");
					barCodeScanner.open(this, 1);
					Log.d(TAG + ".setBarCodeScanner()", "PritanexBarCodeScanner open()");
				}
				break;
			case ZebraCrossing:
				Log.d(TAG + ".setBarCodeScanner()", "ZebraCrossing");
				barCodeScanner = new ZebraCrossingScanner(); 
				break;
			case NotStarted://if the user has selected NotStarted as their scanner type, set listener to null
				Log.d(TAG + ".setBarCodeScanner()", "NotStarted");
				if (barCodeScanner != null){
					if (barCodeScanner.getClass() == PritanexBarCodeScanner.class){
						barCodeScanner = null;
					}else if (barCodeScanner.getClass() == ZebraCrossingScanner.class){
						barCodeScanner = null;
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Only a scanner type other than NotStarted and ZebraCrossing holds a device and listeners, so
	 * only that type is acquired here on resume and released on pause.
	 */
	private void addRemoveBarCodeListeners(boolean addOrRemove){
		Log.d(TAG + ".addRemoveBarCodeListeners()", "Adding/removing listeners");
		if (_appPrefs.getBarCodeScanningEnabledPref()){
				if (BarCodeScanners.fromString(_appPrefs.getBarCodeScanner()) != BarCodeScanners.NotStarted){
					if (BarCodeScanners.fromString(_appPrefs.getBarCodeScanner()) != BarCodeScanners.ZebraCrossing){
						if (addOrRemove){
							barCodeScanner.acquireScanner();
							Log.d(TAG + ".addRemoveBarCodeListeners()", "Acquire Scanner");
							barCodeScanner.addListeners();
							Log.d(TAG + ".addRemoveBarCodeListeners()", "Adding listeners");
						}else if (!addOrRemove){
							barCodeScanner.releaseScanner();
							Log.d(TAG + ".addRemoveBarCodeListeners()", "release Scanner");
							barCodeScanner.removeListeners();
							Log.d(TAG + ".addRemoveBarCodeListeners()", "Removing listeners");
						}
					}
				}
		}
	}

	/**
	 * The InvoiceFragment decides whether a scan adds an item or searches the invoice, and with no
	 * fragment it adds. Adding sends the bar code data and symbology as a JSON query through a
	 * restarted loader, so each scan runs a fresh query.
	 */
	public void searchForBarCode(String barCodeData, String barCodeSymbology){
		boolean addOrSearchBool = true;
		InvoiceFragment invFrag = (InvoiceFragment) getFragmentManager().findFragmentByTag("InvoiceFragment");
		if (invFrag != null){
			addOrSearchBool = invFrag.getAddOrSearchInvoiceBoolean();
		}

		if (addOrSearchBool){
			InventoryByBarCodeQuery inventoryByBarCodeQuery = new InventoryByBarCodeQuery();
			Log.d(TAG + ".searchForBarCode()", "Creating BarCode Query Object");
			inventoryByBarCodeQuery.setBarCodeData(barCodeData);
			inventoryByBarCodeQuery.setBarCodeSymbology(barCodeSymbology);
			getLoaderManager().getLoader(SEARCH_BY_BARCODE_ID);
			getLoaderManager().restartLoader(SEARCH_BY_BARCODE_ID,BundleHandler.QueryInventoryItemsByBarCode(inventoryByBarCodeQuery.exportJSON().toString()), this);
		}else{
			if (invFrag != null){
				invFrag.searchInvoiceDialog();
			}
		}
	}

	/**
	 * No match shows a message, one match goes straight to the quantity checks, and several
	 * matches open a list to choose from.
	 */
	private void barCodeResults(Inventory inventory){
		LayoutItemWithInventory invAndLayout;
		if (inventory.isEmpty()){
			Toast.makeText(this, "No Inventory Item with matching Barcode",  Toast.LENGTH_SHORT).show();			
		}else if (inventory.size() == 1){
			invAndLayout = new LayoutItemWithInventory();
			invAndLayout.setInventoryItem(inventory.get(0));
			inventoryQuantityCheck(invAndLayout);
		}else if (inventory.size() > 1){
			ArrayList<String> stringArrayList = new ArrayList<String>();
			for (InventoryItem invItem : inventory){
				stringArrayList.add("Part #  : " + invItem.getPartNumber()+"      " + "Description: " + invItem.getDescription());
			}
			CharSequence[] inventoryItemList = stringArrayList.toArray(new CharSequence[stringArrayList.size()]);				
			createMultipleBarCodeResultsDialog(inventoryItemList, inventory).show();
		}
	}
	
    /**
     * The row index maps straight into the Inventory list, because the labels were built from it
     * in the same order.
     */
    private Dialog createMultipleBarCodeResultsDialog(CharSequence[] prefsCharSequence, final Inventory inventoryChoices){
    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom));
    	builder.setTitle("These Items have matching bar codes, click to add to invoice")
    	.setItems(prefsCharSequence, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			LayoutItemWithInventory inventoryAndLayoutItem = new LayoutItemWithInventory();
    			inventoryAndLayoutItem.setInventoryItem(inventoryChoices.get(which));
    			inventoryQuantityCheck(inventoryAndLayoutItem);
    		}
    	}).setNegativeButton("Cancel", null);
    	AlertDialog aDialog = builder.create();
    	return aDialog;
    }
    
	/**
	 * With live quantity and either online status or a new invoice, only the first collected item
	 * is checked, and the collection is left as is. Otherwise every item is added directly and the
	 * collection is emptied.
	 */
	private void AddSearchInventoryResults(){

		if (!_app.getSearchInventoryCollection().isEmpty()){
			if (_appPrefs.getEnabledLiveQuantity()){
				if (_app.getAppOnlineStatus() || _app.getNewInvoiceCheck()){	
					LayoutItemWithInventory invAndLayout;
						invAndLayout = new LayoutItemWithInventory();
						invAndLayout.setInventoryItem(_app.getSearchInventoryCollection().get(0));
					inventoryQuantityCheck(invAndLayout);
				}else if (!_app.getAppOnlineStatus()){
					for(InventoryItem invItem : _app.getSearchInventoryCollection()) {
						createInvoiceLine(invItem);
					}
					_app.getSearchInventoryCollection().clear();
				}	
			}else{
				if (!_appPrefs.getEnabledLiveQuantity()){
					for(InventoryItem invItem : _app.getSearchInventoryCollection()) {
						createInvoiceLine(invItem);
					}
				_app.getSearchInventoryCollection().clear();	
				}
			}	
		}
			
	}
	
	/**
	 * The first fetch uses initLoader while no loader with this id exists. Later ones use
	 * restartLoader, because initLoader would hand back the previous item for a new layout item
	 * id.
	 */
	private void createInvoiceLine(LayoutItem layoutItem){
		if(layoutItem != null){
			if (_firstLoad && getLoaderManager().getLoader(FETCH_INVENTORYITEM_AND_LAYOUTITEM) == null){
				getLoaderManager().getLoader(FETCH_INVENTORYITEM_AND_LAYOUTITEM);
				getLoaderManager().initLoader(FETCH_INVENTORYITEM_AND_LAYOUTITEM, BundleHandler.QueryLayoutAndInventoryItem(layoutItem.getLayoutItemId()), this);
			}else{
				getLoaderManager().getLoader(FETCH_INVENTORYITEM_AND_LAYOUTITEM);
				getLoaderManager().restartLoader(FETCH_INVENTORYITEM_AND_LAYOUTITEM, BundleHandler.QueryLayoutAndInventoryItem(layoutItem.getLayoutItemId()), this);
			}
		}
	}

	/**
	 * Adds one unit of an inventory item found without a layout key. A negative price level sells
	 * at landed standard cost. Otherwise the level indexes the item's price list: level 2 uses
	 * getInventoryPrices().get(2).getRegPrice().
	 */
	protected void createInvoiceLine(InventoryItem inventoryItem){
		
		InvoiceFragment targetFrag = (InvoiceFragment) getFragmentManager().findFragmentByTag("InvoiceFragment");
		if (targetFrag != null) {
			LayoutItem layoutItem = new LayoutItem(inventoryItem);	
			WMoney sellingPrice;
			if (_app.getActiveInvoice().getPriceLevel() < 0){
				sellingPrice = new WMoney(inventoryItem.getCost().getLandedStandard());
			}else{
				sellingPrice = new WMoney(inventoryItem.getInventoryPrices().get(_app.getActiveInvoice().getPriceLevel()).getRegPrice());
			}
			targetFrag.addItem(inventoryItem.getInventoryId(), inventoryItem.getPartNumber(),
							   inventoryItem.getDescription(), new WDecimal(1.0),
							   new WMoney(inventoryItem.getListPrice()), sellingPrice,
							   inventoryItem.getTaxFlags(), 
							   layoutItem.getKeyType(),
							   _requiredComment, inventoryItem.getCommentRequiredBoolean(), 
							   inventoryItem.getWaiverRequired(), inventoryItem, getApplicationContext());
			_requiredComment = "";
		}
	}
	
	/**
	 * Builds the line from the loaded item and its grid key. In the notWFR case, prices come from
	 * the inventory item except for discount keys (key selling price) and Misc keys (the parked
	 * misc price and description). In the other case, they come from the layout item. Discount
	 * keys negate the quantity from 1 to -1, so the line reduces the total.
	 */
	private void createInvoiceLine(InventoryItem inventoryItem, LayoutItem layoutItem){
		
		InvoiceFragment targetFrag = (InvoiceFragment) getFragmentManager().findFragmentByTag("InvoiceFragment");
		if (targetFrag != null) {	
			WMoney listPrice = new WMoney();
			String description = "";
			WDecimal lineQty = new WDecimal(1.0);
			WMoney sellingPrice = null;
			
			if(_app.notWFR()){	
				if(layoutItem.getKeyType() == KeyType.DiscountAmount ||
						layoutItem.getKeyType() == KeyType.DiscountPercent){
					sellingPrice = new WMoney(layoutItem.getSellingPrice());
					listPrice = new WMoney(inventoryItem.getListPrice());
					description = inventoryItem.getDescription();
					lineQty.negate();
					
				}else if(layoutItem.getKeyType() == KeyType.Misc){
					sellingPrice = new WMoney(_miscPrice);
					listPrice = new WMoney(_miscPrice);
					description = _miscDesc;
				}else{
					if (_app.getActiveInvoice().getPriceLevel() < 0){
						sellingPrice = new WMoney(inventoryItem.getCost().getLandedStandard());
					}else{
						sellingPrice = new WMoney(inventoryItem.getInventoryPrices().get(_app.getActiveInvoice().getPriceLevel()).getRegPrice());
					}
					listPrice = new WMoney(inventoryItem.getListPrice());
					description = inventoryItem.getDescription();
				}
				targetFrag.addItem(inventoryItem.getInventoryId(), inventoryItem.getPartNumber(), description,
						new WDecimal(lineQty), new WMoney(listPrice), new WMoney(sellingPrice), inventoryItem.getTaxFlags(),
						layoutItem.getKeyType(), _requiredComment, false, "N",	 
						inventoryItem, getApplicationContext());
				_requiredComment = "";
			}else{
				if(layoutItem.getKeyType() == KeyType.DiscountAmount ||
						layoutItem.getKeyType() == KeyType.DiscountPercent){
					sellingPrice = layoutItem.getSellingPrice();
					listPrice = layoutItem.getListPrice();
					description = layoutItem.getDescription();
					lineQty.negate();
					
				}else if(layoutItem.getKeyType() == KeyType.Misc){
					sellingPrice = new WMoney(_miscPrice);
					listPrice = new WMoney(_miscPrice);
					description = _miscDesc;
				}else{
					sellingPrice = layoutItem.getSellingPrice();
					listPrice = layoutItem.getListPrice();
					description = layoutItem.getDescription();
				}
			
				targetFrag.addItem(inventoryItem.getInventoryId(), inventoryItem.getPartNumber(), 
						description,  new WDecimal(lineQty),
					    new WMoney(listPrice), new WMoney(sellingPrice), layoutItem.getTaxFlags(),
					    layoutItem.getKeyType(), _requiredComment, layoutItem.getCommentRequired(),
					    layoutItem.getInfoRequired(), inventoryItem, getApplicationContext());
					    _requiredComment = "";
			}
			// The misc fields are cleared after every line, so a later Misc key cannot reuse old
			// values.
			_miscDesc = "";
			_miscPrice = "0";
		}
	}
	
	/**
	 * Stock below one, such as 0.5, 0 or a negative count, asks before adding. A null layout item
	 * picks the single-item overload.
	 */
	private void inventoryOverSellCheckDialog(final InventoryItem inventoryItem, final LayoutItem layItem){
		if (inventoryItem.getQuantity().isLessThan(new WDecimal(1.0))){
			AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom))
			    .setTitle("OverSell Warning!")		
			    .setMessage("The Item " + inventoryItem.getPartNumber() + " has less than 1 quantity in stock. Do you still wish to proceed with adding the item to the invoice?")
			    .setIcon(R.drawable.ic_launcher_windwarddemov3)
			    .setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
		        public void onClick(DialogInterface dialog, int which) { 
		        	if (layItem == null){
		        		createInvoiceLine(inventoryItem);
		        	}else{
		        		createInvoiceLine(inventoryItem, layItem);
		        	}
		        }
		        })
			    .setNegativeButton("Cancel", null)
			    .create();
		    alert.show();				
		}else{
        	if (layItem == null){
        		createInvoiceLine(inventoryItem);
        	}else{
        		createInvoiceLine(inventoryItem, layItem);
        	}
		}
	}
	
	/**
	 * The oversell preference decides whether stock is checked before the line is added.
	 */
	protected void invQuantityOverSell(InventoryItem invItem, LayoutItem layoutItem){	
		if (_appPrefs.getOverSellWarningEnabled()){
			inventoryOverSellCheckDialog(invItem, layoutItem);
		}else{
        	if (layoutItem == null){
        		createInvoiceLine(invItem);
        	}else{
        		createInvoiceLine(invItem, layoutItem);
        	}
		}
	}
	
	/**
	 * Returns at once if the loader found no inventory item. With live quantity, an online app or
	 * the first item of a new invoice hands the item to the InvoiceFragment's loader and clears
	 * the new-invoice flag. Further items while offline, or any item without live quantity, go to
	 * the local oversell check.
	 */
	private void inventoryQuantityCheck(LayoutItemWithInventory invAndLayout){
		if (invAndLayout.getInventoryItem() == null)
			return;
		if (_appPrefs.getEnabledLiveQuantity()){
			if (_app.getAppOnlineStatus() || _app.getNewInvoiceCheck()){	
				_app.setNewInvoiceCheck(false);
				InvoiceFragment invoiceFrag = (InvoiceFragment) getFragmentManager()
						.findFragmentByTag("InvoiceFragment");
				if (invoiceFrag != null){
					invoiceFrag.fireInvoiceLoader(invAndLayout);
				}
			}else if (!_app.getAppOnlineStatus()){
				invQuantityOverSell(invAndLayout.getInventoryItem(),invAndLayout.getLayoutitem());
			}
		}else{
			if (!_appPrefs.getEnabledLiveQuantity()){
				invQuantityOverSell(invAndLayout.getInventoryItem(), invAndLayout.getLayoutitem());
			}
		}
	}
			
	/**
	 * Online uses the application bar color and the plain title. Offline uses the Ruby gradient
	 * and appends " (Offline)". The menu is rebuilt only when asked, so onCreateOptionsMenu can
	 * call this without looping.
	 */
	protected void toggleOnlineStatus(boolean needToInvalidateOptionsMenu){
		String appName = this.getResources().getString(R.string.app_name);
		if (_app.getAppOnlineStatus()){		

			// Action Bar
			ActionBar aBar = getActionBar();
			GradientColor gd_aBar = (GradientColor) Gradients.AllGradients().get(WindwardApplication.getActionBarColor());
			aBar.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 0, 0,
					GradientDrawable.RECTANGLE, gd_aBar.getColorC(), new int[] { gd_aBar.getColorC(),gd_aBar.getColorE(), 
					gd_aBar.getColorD(), gd_aBar.getColorC(), gd_aBar.getColorE() }));			
			aBar.setTitle(appName);
			if(needToInvalidateOptionsMenu){
				invalidateOptionsMenu();
			}
			
		}else {
			// Action Bar
			ActionBar aBar = getActionBar();
			GradientColor gd_aBar = (GradientColor) Gradients.AllGradients().get(GradientColors.Ruby);
			aBar.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 0, 0,
					GradientDrawable.RECTANGLE, gd_aBar.getColorC(), new int[] { gd_aBar.getColorC(),gd_aBar.getColorE(), 
					gd_aBar.getColorD(), gd_aBar.getColorC(), gd_aBar.getColorE()}));
			aBar.setTitle(appName + " (Offline)");
			if(needToInvalidateOptionsMenu){
				invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * The bundle built by BundleHandler is decoded into a URI and a query type for
	 * DataClassLoader. If decoding fails the error is logged and null is returned.
	 */
	@Override
	public Loader<DataClassInterface> onCreateLoader(int id, Bundle bundle) {		
		DataClassLoader loader = null;
        try {
        	BundleHandler handler = new BundleHandler();
            handler.readBundle(bundle);
            loader = new DataClassLoader(this, handler.getUri(), handler.getQueryType());
        } catch (Exception e) { 
            Log.e("MainActivity.", "Unable to create loader. " + e.getLocalizedMessage(), e);
        }

		return loader;	
	}

	/**
	 * Casts each result by loader id and stores it on the application object. Cash on hand clears
	 * its check flag. The checklist and count results start the alarm only when the other one is
	 * not pending. Layout fetches continue to the quantity checks, and bar code results are passed
	 * to the handler.
	 */
	@Override
	public void onLoadFinished(Loader<DataClassInterface> loader,
			DataClassInterface dataClass) {
		LayoutItemWithInventory inventoryAndLayoutItem;
		if (loader.getId() == TAX_LOADER_ID){
			_app.setTaxes((Taxes)dataClass);
		}else if (loader.getId() == EMPLOYEE_LOADER_ID){
			_app.setEmployees((Employees)dataClass);
		}else if (loader.getId() == CASHONHAND_LOADER_ID){
			_app.setCashOnHand(((ComplexQuery) dataClass).getAmountOfCashOnHand());
			_app.setCheckCashOnHand(false);

		}else if (loader.getId() == CHECKLISTDATE_FLAG_ID){
			
			_app.setCheckListDateandFlag((ComplexQuery)dataClass);
			
			if (!_app.inventoryCountHeaderCheck() ){
				fireAlarmTimer();
			}
			
		}else if (loader.getId() == INVENTORYCOUNTHEADER_ID){
			InventoryCountHeader invCountHeader = (InventoryCountHeader)dataClass;
			_app.setInventoryCountHeader(invCountHeader);
			
			if (!_app.checkListDateandFlagCheck()){
				fireAlarmTimer();
			}
		}else if (loader.getId() == FETCH_INVENTORYITEM_AND_LAYOUTITEM){
			inventoryAndLayoutItem = (LayoutItemWithInventory) dataClass;
			_firstLoad = false;
			inventoryQuantityCheck(inventoryAndLayoutItem);		
		}else if (loader.getId() == SEARCH_BY_BARCODE_ID){
			Inventory invAndBarCode = (Inventory)dataClass;
			System.out.println("");
			Message msg = new Message();
			msg.obj = invAndBarCode;
			barCodeScannerHandler.sendMessage(msg);
		}
	}

	@Override
	public void onLoaderReset(Loader<DataClassInterface> loader) {
		
	}
	
	/**
	 * The handler receives every connection, read and state message from the unit.
	 */
	private void setupScanner() {
		_idScanner = new BluetoothUnit(idScannerHandler);
	}
	
	/**
	 * msg.what is an ordinal into BluetoothMessage.values(), and for StateChange msg.arg1 is an
	 * ordinal into BluetoothState.values(). A Read copies msg.arg1 bytes out of the shared buffer.
	 * When those bytes start with the restart marker, the marker is stripped: a 10-byte read
	 * becomes 8 bytes copied from offset 2. A single-byte read is passed through as it is.
	 */
	private final Handler idScannerHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			boolean isNewScan = false;
			boolean isFinishedScan = false;

			BluetoothMessage message = BluetoothMessage.values()[msg.what];

			try {
				switch (message) {

				case Read:
					byte[] readBuf;

					readBuf = new byte[msg.arg1];
					System.arraycopy((byte[])msg.obj, 0, readBuf, 0, msg.arg1);

					if (readBuf.length < 1) { // nothing received, treat as end of scan
						isFinishedScan = true;
					} else if (readBuf.length > 1) {
						// check for signal card reader sends indicating we are at the end of data
						if (readBuf[readBuf.length - 2] == 0x03 && readBuf[readBuf.length - 1] == 0x04) {
							isFinishedScan = true;
						}

						// check for signal that card reader has restarted, and will now begin sending data
						if (readBuf[0] == 0x01 && readBuf[1] == 0x02) {
							readBuf = new byte[msg.arg1-2];
							System.arraycopy((byte[])msg.obj, 2, readBuf, 0, msg.arg1-2);

							isNewScan = true;
						}
					}

					// The bytes become text with the platform default charset and are handed on
					// with the new-scan and finished flags.
					String readMessage = new String(readBuf, 0, readBuf.length);

					processIdScannerText(readMessage, isNewScan, isFinishedScan);					
					break;
				case DeviceName:
					Toast.makeText(getApplicationContext(), "Connected to " + _appPrefs.getBluetoothIDScannerName(), Toast.LENGTH_SHORT).show();
					break;
				case Write:
					byte[] writeBuf = (byte[]) msg.obj;
					// construct a string from the buffer
					String writeMessage = new String(writeBuf);
					break;
				case Toast:
					Toast.makeText(getApplicationContext(), msg.getData()
							.getString(BluetoothMessage.Toast.name()),
							Toast.LENGTH_SHORT).show();
					break;
				case StateChange:
					BluetoothState state = BluetoothState.values()[msg.arg1];
					switch (state) {
					case Connecting:
						Toast.makeText(getApplicationContext(),
								"Connecting to " + _appPrefs.getBluetoothIDScannerName(),
								Toast.LENGTH_SHORT).show();
						break;
					case Connected:
						Toast.makeText(getApplicationContext(),
								"Connected to " + _appPrefs.getBluetoothIDScannerName(),
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				Log.e("MainActivity.handleMessage", "Exception during handleMessage: " + e.getLocalizedMessage(), e);
			}
		}
	};

	/**
	 * Builds one scan from several reads: a new scan replaces the buffer, anything else appends.
	 * When finished, short status codes map to messages. Otherwise at least 8 comma-separated
	 * fields are needed: first name at 0, last name at 2, street at 4, city at 5, state at 6,
	 * postal code at 7.
	 */
	private void processIdScannerText(String scannedText, boolean isNewScan, boolean isFinishedScanning){
		
		try {
			if (isNewScan) { // New card scanned, start new scan construction
				_scanText = scannedText;
			} else {
				if (_scanText == null) {
					_scanText = scannedText; // buffer was previously cleared
				} else {
					_scanText = _scanText + scannedText;							
				}
			}
			
			if (isFinishedScanning){	
				_scanText = _scanText.trim();
				String parsedInfo = "";
				
				if (_scanText.equalsIgnoreCase("MNR")){
					parsedInfo = "Magnetic Card Reader failure.";
				}else if (_scanText.equalsIgnoreCase("LNR")){
					parsedInfo = "PDf417 Reader failure.";
				}else if (_scanText.equalsIgnoreCase("CNR")){
					parsedInfo = "Barcode Card Reader failure.";
				}else if (_scanText.equalsIgnoreCase("MPE")){
					parsedInfo = "Magnetic strip parsing error.";
				}else if (_scanText.equalsIgnoreCase("LPE")){
					parsedInfo = "PDF parsing error.";
				}else if (_scanText.equalsIgnoreCase("LFE")){
					parsedInfo = "PDF formula error.";
				}else if (_scanText.equalsIgnoreCase("MFE")){
					parsedInfo = "Magnetic formula error.";
				}else{				
					String parts[] = _scanText.split(",");
					if (parts.length > 7){
						// The street field runs until the first word containing the city. "12 Main
						// St Townville" with city "Townville" gives "12 Main St " with a trailing
						// space.
						String addressParts[] = parts[4].split(" ");
						StringBuilder newAddressString = new StringBuilder();
						newAddressString.append("");					
						for (String addressPart : addressParts) {
							if (addressPart.contains(parts[5])) {
								break;
							}
							
							newAddressString.append(addressPart).append(" ");
						}
						
						_app.newScannedAccount();
						_app.getLastScannedAccount().setFirstName(parts[0]);
						_app.getLastScannedAccount().setLastName(parts[2]);
						_app.getLastScannedAccount().setAddress1(newAddressString.toString());
						_app.getLastScannedAccount().setCity(parts[5]);
						_app.getLastScannedAccount().setState(parts[6]);
						_app.getLastScannedAccount().setPostalCode(parts[7]);					
						
						AccountEntryFragment accountFrag =	(AccountEntryFragment) getFragmentManager().findFragmentByTag("AccountEntryFragment");
						if (accountFrag != null && accountFrag.getAccount() != null) {
							accountFrag.ReloadCustomerInfo(_app.getLastScannedAccount());
						}
						// The buffer is cleared only after a successful parse. After an error
						// code, the next read appends to it unless it carries the new-scan marker.
						_scanText = null;
					}else{
						parsedInfo = "Error processing card, unable to validate information from scanner.";
					}
				}	
				if (parsedInfo.length() > 0){
					Toast.makeText(getApplicationContext(), parsedInfo, Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			Log.e("MainActivity.processIdScannerText", "Exception during processIdScannerText: " + e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Finds the paired device whose name matches the preference, ignoring case, and the last match
	 * wins. Without a match the address stays empty and a message is shown.
	 */
	private void connectIDScanner() {
		String address = "";
		Set<BluetoothDevice> pairedDevices = _bluetoothAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				if (device.getName().equalsIgnoreCase(_appPrefs.getBluetoothIDScannerName())) {
					address = device.getAddress();	
				}
			}
		}
		address.trim();
		
		if (address.length() > 0){
			BluetoothDevice device = _bluetoothAdapter.getRemoteDevice(address);
			_idScanner.connect(device);
		}else{
			Toast.makeText(this, "Invalid ID Scanner 'Address'", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * recreate must run on the main thread, so the upgrade thread sends an empty message here.
	 */
	private Handler restart = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			restartActivity();			
		}
	};
	
	private void restartActivity(){
		recreate();
	}
	
	/**
	 * Shows a non-cancelable progress dialog while a background thread opens and closes a writable
	 * database through DatabaseDriver. After a three-second pause it records version 17 and asks
	 * the main thread to recreate the activity. If anything throws, the version is not saved and
	 * no recreate is sent, though the dialog is still dismissed.
	 */
	private void upgradeDatastore() {
		
		String message = "";
		
		if(_appPrefs.getDatabaseVersion()== 0 ){
			message = "Creating local datastore, please wait....";	
		}else{
			message = "Upgrading local datastore, please wait....";
		}
									
		final ProgressDialog progressDialogue = ProgressDialog.show(	this, "", message, true);
		progressDialogue.setCancelable(false);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DatabaseDriver dbDriver = new DatabaseDriver(MainActivity.this);
					SQLiteDatabase sqlDB = dbDriver.getWritableDatabase();
					sqlDB.close();
					Log.d(TAG, "^^^^^^^^^^^^^^ SQLite datastore created ^^^^^^^^^^^^^^");

					// demo delay
					Thread.sleep(3000);

					_appPrefs.saveDatabaseVersion(17);

					restart.sendEmptyMessage(0);
				} catch (Exception e) {

				}

				progressDialogue.dismiss();
			};
		}).start();
	}
	
	/**
	 * Replaces any existing survey dialog with a new one.
	 */
	private void showFreeFormDialog(){
		FreeFormDialogFragment freeFormDialog = (FreeFormDialogFragment) getFragmentManager().findFragmentByTag("FreeFormDialogFragment");
		FragmentTransaction ftDialog = getFragmentManager().beginTransaction();
		if (freeFormDialog != null){
			ftDialog.remove(freeFormDialog);
		}
		
		freeFormDialog = new FreeFormDialogFragment();						
		
		ftDialog.add(freeFormDialog, "FreeFormDialogFragment");
		ftDialog.commit();		
	}
	
	@Override
	public void closeFreeForm(){
		FragmentTransaction ftDialog = getFragmentManager().beginTransaction();
		FreeFormDialogFragment freeFormDialog = (FreeFormDialogFragment) getFragmentManager().findFragmentByTag("FreeFormDialogFragment");

		if (freeFormDialog!= null){
			ftDialog.remove(freeFormDialog);
		}
		
		ftDialog.commit();		
	}
	
	/**
	 * Closing the survey with a save goes on to completeInvoiceButton, which repeats the balance
	 * and line checks before completing.
	 */
	@Override
	public void closeAndSaveFreeForm(){

		closeFreeForm();
		completeInvoiceButton();

	}

}
