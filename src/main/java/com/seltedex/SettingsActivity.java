/*
 * Builds the settings screen: the activity loads a list of headers, each opening one of the nested
 * preference fragments, and repaints its action bar, list and window with gradients on every
 * resume. At creation it starts a loader that counts invoices and keeps the count in a field. It
 * also receives callbacks from the bug report and login dialogs. Each fragment inflates its own
 * preference XML, fills in summaries from an AppPreferences wrapper, and builds a
 * SharedPreferences listener in onCreate. That listener is registered in onResume and unregistered
 * in onPause, so summaries refresh only while the fragment is visible. The general fragment writes
 * its fragment id into a static field, and removeLoginScreen later reads that field to find it, so
 * the general fragment must be created before that callback fires.
 */
package com.seltedex;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.seltedex.business.ComplexQuery;
import com.seltedex.business.DataClassInterface;
import com.seltedex.business.Log;
import com.seltedex.business.WMoney;
import com.seltedex.enums.ScreenFlag;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassLoader;
import com.seltedex.printers.EmailPrinter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the loader callback for the invoice count and as the receiver for the bug report and
 * login dialog callbacks, alongside its role as the header-based PreferenceActivity.
 */
public class SettingsActivity extends PreferenceActivity
		implements LoaderManager.LoaderCallbacks<DataClassInterface>, BugReportDialogFragment.BugReportClick, LoginScreenDialogFragment.loginOptions {

	/**
	 * Set by PrefsGeneralFragment.onCreate to that fragment's id, then read by removeLoginScreen
	 * and getPrefGeneralFragId. Because it is static, the nested static fragment can write it, and
	 * it keeps the last written value across activity instances in the same process. It stays 0
	 * until a general fragment has been created.
	 */
	private static int prefFragId;

	/**
	 * Used as a log tag prefix: onCreateLoader appends "." and sendBugReport appends
	 * ".sendBugReport".
	 */
	public static final String TAG = "SettingsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the up arrow. onOptionsItemSelected handles android.R.id.home by finishing, so the
		// arrow simply returns to whatever activity lies beneath.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Cached for onCreateOptionsMenu. The cast assumes the process's Application object is of
		// this class; otherwise it throws ClassCastException.
		_app = (WindwardApplication) getApplication();
		// In training mode the activity title gets a visible suffix, so the mode shows on this
		// screen too.
		if (_app.isTrainingMode()) {
			setTitle(getTitle()+" (Training mode)");
		}
		//load in a LoaderManager to return a count of the number of invoices in the datastore
		LoaderManager loadman = getLoaderManager();
		// The result of getLoader is never read. initLoader below does the real work whether or
		// not a loader already exists.
		@SuppressWarnings("unused")
		Loader<DataClassInterface> loader = loadman.getLoader(INVOICECOUNT_LOADER_ID);
		// initLoader reuses an existing loader with this id, for example after a configuration
		// change. Otherwise it calls onCreateLoader with this bundle, and the result arrives in
		// onLoadFinished.
		loadman.initLoader(INVOICECOUNT_LOADER_ID, BundleHandler.queryInvoiceCount(), SettingsActivity.this);
	}

	@SuppressWarnings("deprecation")
	private void setStyles() {
		final ActionBar aBar = getActionBar();
		// Picks the gradient color set keyed by the current action bar color setting. Because
		// setStyles runs from onResume, a color changed on another screen shows up when the user
		// returns.
		GradientColor gd_aBar = Gradients.AllGradients().get(WindwardApplication.getActionBarColor());
		// The action bar gets a bottom-left to top-right gradient with five stops in the order C,
		// E, D, C, E, plus one more C color passed on its own.
		aBar.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, (float)0.0, (float)0.0, 0, gd_aBar.getColorC(),new int[]{gd_aBar.getColorC(),gd_aBar.getColorE(),gd_aBar.getColorD(),gd_aBar.getColorC(),gd_aBar.getColorE()}));
		// Rebuilds the options menu so onCreateOptionsMenu runs again after the restyle.
		invalidateOptionsMenu();
		// Gives the header list the same five-stop gradient as the action bar.
		// setBackgroundDrawable is deprecated, which is why the method suppresses deprecation
		// warnings.
		getListView().setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, (float)0.0, (float)0.0, 0, gd_aBar.getColorC(),new int[]{gd_aBar.getColorC(),gd_aBar.getColorE(),gd_aBar.getColorD(),gd_aBar.getColorC(),gd_aBar.getColorE()}));
		// The window behind everything gets a separate three-stop gradient running bottom to top,
		// using colors B, C and D.
		getWindow().setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BOTTOM_TOP, (float)0.0, (float)0.0, 0, gd_aBar.getColorC(),new int[]{gd_aBar.getColorB(),gd_aBar.getColorC(),gd_aBar.getColorD()}));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_settings, menu);
		// The checklist configuration item is hidden on sw360 screens or when notWFR() is true.
		// The general, numbering and company fragments use this same condition to drop their own
		// items.
		if (WindwardApplication.getScreenSize() == ScreenFlag.sw360 ||
				_app.notWFR()) {
			menu.findItem(R.id.menu_checklistconfig).setVisible(false);
		}
		// Returning true makes the inflated menu visible.
		return true;
	}

	/**
	 * Runs only on the header-based PreferenceActivity path, which is why it is annotated for
	 * Honeycomb.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onBuildHeaders(List<Header> target) {
		// PreferenceActivity turns each entry in this XML into a list row, and shows the fragment
		// that entry names when the row is picked.
		loadHeadersFromResource(R.xml.preference_headers, target);
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays false only if super declines an id that this switch does not handle.
		boolean retValue = false; 
		switch (item.getItemId()) {
			// Finishing pops this activity instead of building a parent task, so the user goes
			// back to whatever launched settings.
			case android.R.id.home: 
				finish();
				retValue = true;
				break; 
			case R.id.menu_synch:
				// Starts the sync screen on top of this one. Settings stays on the back stack and
				// is restyled when it resumes.
				Intent gosync = new Intent(this, SynchActivity.class);
				startActivity(gosync);
				retValue = true;
				break;
			case R.id.menu_checklistconfig:
				// Only reachable when onCreateOptionsMenu left this item visible, that is, on
				// screens other than sw360 and when notWFR() is false.
				Intent gochecklistconfig = new Intent(this, ChecklistConfigActivity.class);
				startActivity(gochecklistconfig);
				retValue = true;
				break;
			case R.id.menu_layoutconfig:
				// The layout configuration item is never hidden, so this branch is reachable on
				// every screen size.
				Intent golayoutconfig = new Intent(this, LayoutConfigActivity.class);
				startActivity(golayoutconfig);
				retValue = true;
				break;
			default:
				// Ids not handled above go to the framework's default handling, which decides the
				// return value.
				retValue = super.onOptionsItemSelected(item);
		}			
		return retValue; 
	}

	@Override
	public void onPause() {
		// Only calls super. The fragments unregister their own listeners in their own onPause.
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Styling runs on every resume, not once in onCreate, so the gradients always match the
		// current action bar color setting.
		setStyles();
	}

	/**
	 * Filled in by onLoadFinished with the invoice count. It reads 0 until the first load
	 * completes.
	 */
	private int _numberOfInvoices;
	/**
	 * Assigned in onCreate. onCreateOptionsMenu needs it, so the menu must not be built before
	 * onCreate runs.
	 */
	private WindwardApplication _app;

	// define a final Loader to retrieve the number of Invoices in the datastore
	private static final int INVOICECOUNT_LOADER_ID = 1;

	@Override
	public Loader<DataClassInterface> onCreateLoader(int id, Bundle bundle) {
		// Stays null, and is returned as null, when reading the bundle or building the loader
		// throws.
		DataClassLoader loader = null;
		try {
			// BundleHandler unpacks the bundle that queryInvoiceCount() built in onCreate into a
			// URI and a query type, and DataClassLoader is built from exactly those two values.
			BundleHandler handler = new BundleHandler();
			handler.readBundle(bundle);
			loader = new DataClassLoader(SettingsActivity.this, handler.getUri(), handler.getQueryType());
		} catch (Exception e) {
			// Any exception is logged with its message and stack trace under the tag TAG + "."; no
			// rethrow happens.
			Log.e(TAG+".", "Unable to create loader. " + e.getLocalizedMessage(), e);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<DataClassInterface> loader, DataClassInterface dataClass) {
		// The switch is on loader id. Any id other than the invoice count loader falls through and
		// its result is ignored.
		switch(loader.getId()) {
			case INVOICECOUNT_LOADER_ID:
				// The cast assumes the invoice count loader always delivers a ComplexQuery. Any
				// other DataClassInterface here throws ClassCastException.
				ComplexQuery query = (ComplexQuery)dataClass;
				Log.d("ComplexQuery", "# of invoices: "+query.getInvoiceCount());
				// Only the int count is copied out, and the loaded object itself is not kept.
				_numberOfInvoices = query.getInvoiceCount();
				break;
		}
	}

	/**
	 * The only loaded value kept is the copied int, so no reference to loader data needs clearing
	 * on reset.
	 */
	@Override
	public void onLoaderReset(Loader<DataClassInterface> loader) {

	}

	@Override
	public void sendBugReport(String filePath, String emailAddress, String description) {
		// The log path is built from the app's internal files directory and the DEBUG_REPORT name.
		// openFileInput below resolves that same name in that same directory, so the existence
		// check and the read refer to the same file.
		String debugLogPath = getFilesDir()+ File.separator + MainActivity.DEBUG_REPORT;
		File logFile = new File(debugLogPath);
		// When no log file exists, no email is built, but the dialog is still closed below.
		if(logFile.exists()) {
			// The report is a list of lines: the user's description, a separator block, the app
			// and database versions, then every line of the log file in order.
			final ArrayList<String> bugreport = new ArrayList<String>();
			bugreport.add(description);
			bugreport.add("\n");
			bugreport.add("************************************");
			bugreport.add("\n");
			bugreport.add("App Version: " + Log.APPVERSION);
			bugreport.add("Database Version: " + Log.DATABASEVERSION);

			bugreport.add("\n");
			try {
				String debugFileName = MainActivity.DEBUG_REPORT;
				FileInputStream fileInputStr = openFileInput(debugFileName);
				InputStreamReader inputStreamReader = new InputStreamReader(fileInputStr);
				BufferedReader buffreader = new BufferedReader(inputStreamReader);
				// readLine strips line terminators, so each log line becomes its own list element.
				// The loop ends when readLine returns null at end of file.
				String readString = buffreader.readLine();
				while ( readString != null ) {
					bugreport.add(readString);
					readString = buffreader.readLine();
				}
				// Closing the reader also closes the FileInputStream it wraps.
				inputStreamReader.close();
			} catch ( IOException ioe ) {
				// If reading fails partway, the lines gathered so far are kept, and the email
				// below is still launched with them.
				Log.e(TAG+".sendBugReport", "Problem writing file to ArrayList", ioe);
			}

			// The email is launched with the report before the log is deleted, so the report list
			// already holds the log's contents when the file goes away.
			new EmailPrinter().launchLogReport(this, emailAddress, "Bug Report", bugreport);
			// Deletes the file named by Log.DEBUGLOGPATH, and only on the path where a report was
			// launched.
			Log.delete(Log.DEBUGLOGPATH);
		}
		// Runs whether or not a report was sent, so the dialog always closes after a send request.
		SettingsActivity.closeBugReportDialogFragment(SettingsActivity.this);
	}

	@Override
	public void cancelAndDelete(String filePath) {
		// The existence test uses the path the dialog passed in, while the deletion uses
		// Log.delete with Log.DEBUGLOGPATH.
		File logFile = new File(filePath);
		if(logFile.exists()) {
			Log.delete(Log.DEBUGLOGPATH);
		}
		// The dialog closes whether or not a file existed.
		SettingsActivity.closeBugReportDialogFragment(SettingsActivity.this);
	}

	/**
	 * This is part of the login callback interface, but this activity does nothing when it is
	 * called.
	 */
	@Override
	public void loadLoginScreen() {

	}

	@Override
	public void removeLoginScreen(boolean toggleSetting) {
		// Finds the general fragment through the static id it published. If that fragment is not
		// attached, the result is null and the call below throws NullPointerException.
		PrefsGeneralFragment genPrefFrag = (PrefsGeneralFragment)getFragmentManager().findFragmentById(prefFragId);
		// Both branches pass toggleSetting straight through. checkLoginUpdate acts only on false,
		// where it turns the login screen setting off and unchecks its box.
		if(!toggleSetting) {
			genPrefFrag.checkLoginUpdate(false);
		} else {
			genPrefFrag.checkLoginUpdate(true);
		}
		// The tag must match the one launchLogin uses to add the dialog. Otherwise the lookup
		// misses and the dialog stays.
		LoginScreenDialogFragment loginFrag = (LoginScreenDialogFragment)getFragmentManager()
				.findFragmentByTag("com.seltedex.LoginScreenDialogFragment");
		FragmentTransaction ftDialog = getFragmentManager().beginTransaction();
		if ( loginFrag != null ) {
			ftDialog.remove(loginFrag);
		}
		// Plain commit throws IllegalStateException if the activity has already saved its state.
		// closeBugReportDialogFragment uses commitAllowingStateLoss instead.
		ftDialog.commit();
	}

	/**
	 * Called from the About fragment's listener. In one transaction it removes any dialog already
	 * under the tag and adds a fresh one, so at most one instance is left under that tag.
	 */
	static void showBugReportDialogFragment(Activity activity) {
		BugReportDialogFragment bugReportDialog = (BugReportDialogFragment) activity.getFragmentManager().findFragmentByTag("BugReportDialogFragment");
		FragmentTransaction ftBugReportDialog = activity.getFragmentManager().beginTransaction();
		if ( bugReportDialog != null ) {
			ftBugReportDialog.remove(bugReportDialog);
		}
		bugReportDialog = new BugReportDialogFragment();
		ftBugReportDialog.add(bugReportDialog, "BugReportDialogFragment");
		ftBugReportDialog.commit();
	}

	/**
	 * Static, so it can be called with any activity that hosts the dialog. Both sendBugReport and
	 * cancelAndDelete end by calling it.
	 */
	public static void closeBugReportDialogFragment(Activity activity) {
		FragmentTransaction ftbugDialog = activity.getFragmentManager().beginTransaction();
		BugReportDialogFragment bugDialog = (BugReportDialogFragment) activity.getFragmentManager().findFragmentByTag("BugReportDialogFragment");
		if ( bugDialog != null ) {
			ftbugDialog.remove(bugDialog);
		}
		// commitAllowingStateLoss does not throw when state has already been saved. The cost is
		// that the removal can be lost if the activity is later restored from that saved state.
		ftbugDialog.commitAllowingStateLoss();
	}

	/**
	 * Shows general settings. Its listener also sets MainActivity._swapFrags and can open the
	 * login dialog, and its checkLoginUpdate is the path the activity uses to turn the login
	 * setting back off.
	 */
	public static class PrefsGeneralFragment extends PreferenceFragment {
		/**
		 * Wrapper over the stored settings. Every summary and every listener branch reads its
		 * values from here.
		 */
		protected AppPreferences generalPrefs;
		/**
		 * Built at the end of onCreate, then registered in onResume and unregistered in onPause.
		 */
		private SharedPreferences.OnSharedPreferenceChangeListener generalfragListener;
		private WindwardApplication _app;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			_app = (WindwardApplication)getActivity().getApplication();
			// Publishes this fragment's id through the outer class's static field, so
			// removeLoginScreen can find it later with findFragmentById.
			prefFragId = getId();
			// Must run before any SetSummary call, because findPreference can only locate keys
			// once the XML has been inflated into the screen.
			addPreferencesFromResource(R.xml.general_preferences);
			generalPrefs = new AppPreferences(getActivity());

			SetSummary("enable_cash_drop",
					generalPrefs.getCashDropEnabled() ? "Cash Drop Check Enabled" : "Cash Drop Check Disabled");

			// The stored cash drop limit is wrapped in WMoney so the summary shows it as a
			// currency amount with a dollar sign.
			WMoney cashDropSummmary = new WMoney(generalPrefs.getCashDropLimit());
			SetSummary("cash_drop",cashDropSummmary.toStringDollarSign());

			SetSummary("default_country", generalPrefs.getDefaultCountry());

			// The summary shows the current moment formatted with the stored pattern, not the
			// pattern text. A day-month-year pattern, for example, shows today's date in that
			// order.
			String dateSummary = new SimpleDateFormat(generalPrefs.getDateFormat(), Locale.getDefault()).format(Calendar.getInstance().getTimeInMillis());
			SetSummary("date_display", dateSummary);
			String timeSummary = new SimpleDateFormat(generalPrefs.getTimeFormat(), Locale.getDefault()).format(Calendar.getInstance().getTimeInMillis());
			SetSummary("time_display", timeSummary);

			// Only the two known format values set a sample name. Any other value leaves whatever
			// summary the XML gave.
			String nameFormat = generalPrefs.getCustNameFormat();
			if (nameFormat.equals("FullName"))
				SetSummary("cust_display", "John Doe");
			else
			if (nameFormat.equals("FullNameComma"))
				SetSummary("cust_display", "Doe, John");
			// Any value other than "Right", including unknown ones, is reported as the left side.
			if (generalPrefs.getPOSLayout().equals("Right"))
				SetSummary("pos_display", "POS buttons on the right side");
			else
				SetSummary("pos_display", "POS buttons on the left side");

			// With alarms on, each sub-alarm shows its own on or off state. With alarms off, both
			// sub-alarm summaries are blanked.
			if (generalPrefs.getAlarmEnabledPref()) {
				SetSummary("alarms_enabled", "Alarm reminders enabled");
				if (generalPrefs.getNeedCheckListAlarmPref())
					SetSummary("checklist_alarm", "Checklist Alarm is enabled");
				else
					SetSummary("checklist_alarm", "Checklist Alarm is disabled");
				if (generalPrefs.getNeedInventoryCountAlarmPref())
					SetSummary("inventorycount_alarm", "Inventory Count Alarm is enabled");
				else
					SetSummary("inventorycount_alarm", "Inventory Count Alarm is disabled");
			}
			else {
				SetSummary("alarms_enabled", "Alarm reminders disabled");
				SetSummary("checklist_alarm", "");
				SetSummary("inventorycount_alarm", "");
			}
			
			// This removal comes after the alarm summaries above have been set, because those
			// lookups need the alarm preferences to be present.
			if (WindwardApplication.getScreenSize() == ScreenFlag.sw360 ||
					_app.notWFR()) {
					PreferenceScreen preferenceScreen = (PreferenceScreen)findPreference("general_prefs");
					PreferenceCategory mAlarm = (PreferenceCategory)findPreference("alarm_category");
					// The null check covers a screen that never had the alarm category, so removal
					// is skipped instead of throwing.
					if (mAlarm != null) {
						// Empties the category of its preferences first, then detaches the
						// category from the root screen.
						mAlarm.removeAll();  //first remove all preferences in the category
						preferenceScreen.removePreference(mAlarm);  //then remove the alarms category itself
					}
			}

			// Both search toggles show an enabled or disabled phrase. The listener refreshes them
			// with the same wording.
			SetSummary("simpleinventory_search", generalPrefs.getSimpleInventorySearchEnabled() ? "Simple Inventory Search Enabled" : "Simple Inventory Search Disabled");
			
			SetSummary("simplecustomer_search", generalPrefs.getSimpleCustomerSearchEnabled() ? "Simple Customer Search Enabled" : "Simple Customer Search Disabled");		

			SetSummary("login_enable", generalPrefs.getLoginScreenEnabled() 
										? "Login Screen Enabled" : "Login Screen Disabled");

			// Runs for every key written to the shared preferences while the fragment is resumed.
			// Each branch recomputes only the summary for its own key, and keys not listed are
			// ignored.
			generalfragListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
				public void onSharedPreferenceChanged(
						SharedPreferences sharedPreferences, String key) {

					if (key.equals("date_display")) {
						String dateSummary = new SimpleDateFormat(generalPrefs.getDateFormat(), Locale.getDefault()).format(Calendar.getInstance().getTimeInMillis());
						SetSummary("date_display", dateSummary);
					}
					else if (key.equals("time_display")) {
						String timeSummary = new SimpleDateFormat(generalPrefs.getTimeFormat(), Locale.getDefault()).format(Calendar.getInstance().getTimeInMillis());
						SetSummary("time_display", timeSummary);
					}
					else if (key.equals("cust_display")) {
						String nameFormat = generalPrefs.getCustNameFormat();
						if (nameFormat.equals("FullName"))
							SetSummary("cust_display", "John Doe");
						else
						if (nameFormat.equals("FullNameComma"))
							SetSummary("cust_display", "Doe, John");
					}
					else if (key.equals("pos_display")) {
						if (generalPrefs.getPOSLayout().equals("Right")) {
							SetSummary("pos_display", "POS buttons on the right side");
							// Both branches set the flag, so any write to the layout key marks the
							// swap, whichever side was chosen.
							MainActivity._swapFrags = true;
						}
						else {
							SetSummary("pos_display", "POS buttons on the left side");
							MainActivity._swapFrags = true;
						}
					}
					else if (key.equals("enable_cash_drop")) {
						SetSummary("enable_cash_drop",
							generalPrefs.getCashDropEnabled() ? "Cash Drop Check Enabled" : "Cash Drop Check Disabled");						
					}
					else if (key.equals("cash_drop")) {
						WMoney cashDropSummmary = new WMoney(generalPrefs.getCashDropLimit());
						SetSummary("cash_drop",cashDropSummmary.toStringDollarSign());
					}
					else if (key.equals("default_country")) {
						SetSummary("default_country", generalPrefs.getDefaultCountry());
					}
					else if (key.equals("alarms_enabled")) {
						// Repeats the onCreate logic, so turning alarms off blanks the sub-alarm
						// summaries and turning them back on restores each one's state.
						if (generalPrefs.getAlarmEnabledPref()) {
							SetSummary("alarms_enabled", "Alarm reminders enabled");
							if (generalPrefs.getNeedCheckListAlarmPref())
								SetSummary("checklist_alarm", "Checklist Alarm is enabled");
							else
								SetSummary("checklist_alarm", "Checklist Alarm is disabled");
							if (generalPrefs.getNeedInventoryCountAlarmPref())
								SetSummary("inventorycount_alarm", "Inventory Count Alarm is enabled");
							else
								SetSummary("inventorycount_alarm", "Inventory Count Alarm is disabled");
						}
						else {
							SetSummary("alarms_enabled", "Alarm reminders disabled");
							SetSummary("checklist_alarm", "");
							SetSummary("inventorycount_alarm", "");
						}
					}
					else if (key.equals("checklist_alarm")) {
						if (generalPrefs.getNeedCheckListAlarmPref())
							SetSummary("checklist_alarm", "Checklist Alarm is enabled");
						else
							SetSummary("checklist_alarm", "Checklist Alarm is disabled");
					}
					else if (key.equals("inventorycount_alarm")) {
						if (generalPrefs.getNeedInventoryCountAlarmPref())
							SetSummary("inventorycount_alarm", "Inventory Count Alarm is enabled");
						else
							SetSummary("inventorycount_alarm", "Inventory Count Alarm is disabled");
					}
					else if (key.equals("simpleinventory_search")) {
						SetSummary("simpleinventory_search", generalPrefs.getSimpleInventorySearchEnabled() ? "Simple Inventory Search Enabled" : "Simple Inventory Search Disabled");
					}
					else if (key.equals("simplecustomer_search")) {
						SetSummary("simplecustomer_search", generalPrefs.getSimpleCustomerSearchEnabled() ? "Simple Customer Search Enabled" : "Simple Customer Search Disabled");
					}
					else if (key.equals("login_enable")) {
						// Refreshes the summary first, then calls launchLogin, which opens the
						// login dialog only when the setting is now enabled.
						SetSummary("login_enable", generalPrefs.getLoginScreenEnabled() 
								? "Login Screen Enabled" : "Login Screen Disabled");
						launchLogin();
					}
				}};

		}

		/**
		 * The key must exist on this fragment's current screen. findPreference returns null for a
		 * missing key, and setSummary then throws NullPointerException.
		 */
		public void SetSummary (String key, String newValue) {
			Preference changed = getPreferenceScreen().findPreference(key);
			changed.setSummary(newValue);
		}

		public int getPrefGeneralFragId() {
			// Returns the shared static id, which holds whichever general fragment was created
			// most recently.
			return prefFragId;
		}

		final void  launchLogin(){
			// Does nothing when the setting is off. When it is on, it removes any login dialog
			// already under the tag and adds a new one in the same transaction, so only one dialog
			// remains.
			if(generalPrefs.getLoginScreenEnabled()) {
				LoginScreenDialogFragment loginFrag = (LoginScreenDialogFragment)getFragmentManager()
						.findFragmentByTag("com.seltedex.LoginScreenDialogFragment");
				FragmentTransaction ftDialog = getFragmentManager().beginTransaction();
				if ( loginFrag != null ) {
					ftDialog.remove(loginFrag);
				}
				loginFrag = new LoginScreenDialogFragment();
				loginFrag.setCloseAppBoolean(false);
				// Uses the same tag that removeLoginScreen looks up to take the dialog down.
				ftDialog.add(loginFrag, "com.seltedex.LoginScreenDialogFragment");
				ftDialog.commit();
			}	
		}

		/**
		 * Only the false case acts: it stores the setting as off, unchecks the box, and refreshes
		 * the summary. True leaves everything as it was.
		 */
		protected void checkLoginUpdate(boolean updateSetting){
			if(!updateSetting){
				generalPrefs.setLoginScreenEnabled(false);
				CheckBoxPreference checkPref;
				checkPref = (CheckBoxPreference) findPreference("login_enable");
				// setChecked persists the new value. If that write reaches the listener,
				// launchLogin sees the setting is off and shows nothing.
				checkPref.setChecked(false);

				SetSummary("login_enable", generalPrefs.getLoginScreenEnabled()
						? "Login Screen Enabled" : "Login Screen Disabled");
			}	
		} 

		@Override
		public void onPause() {
			super.onPause();
			// Pairs with onResume. Writes made while the fragment is paused are not replayed, so
			// those summaries change only on a later write or when the fragment is recreated.
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(generalfragListener);				
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onResume() {
			super.onResume();
			// Registered on the same SharedPreferences that backs this preference screen, so edits
			// made in the UI reach the listener.
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(generalfragListener);
		}

	};

	/**
	 * Shows the numbering prefixes and the next invoice, waiver and Z-tape numbers, each built by
	 * joining the location prefix, the device prefix and the padded counter.
	 */
	public static class PrefsNumberingFragment extends PreferenceFragment {
		protected AppPreferences numberingPrefs;
		private SharedPreferences.OnSharedPreferenceChangeListener numberingfragListener;
		private WindwardApplication _app;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.numbering_preferences);
			numberingPrefs = new AppPreferences(getActivity());		
			_app = (WindwardApplication)getActivity().getApplication();

			SetSummary("location_prefix",numberingPrefs.getLocationPrefix());
			SetSummary("device_prefix",numberingPrefs.getDevicePrefix());
			// The padding is an int, so it is converted to text before being shown.
			SetSummary("transaction_number_padding", String.valueOf(numberingPrefs.getTransactionNumberPadding()));

			// For example, prefixes "A" and "1" with a padded next invoice number of "00042" give
			// the summary "A100042".
			StringBuilder tranNum = new StringBuilder(numberingPrefs.getLocationPrefix());
			tranNum.append(numberingPrefs.getDevicePrefix()).append(numberingPrefs.getNextInvoiceNumberPadded());
			SetSummary("invoice_number", tranNum.toString());

			StringBuilder tranNum1 = new StringBuilder(numberingPrefs.getLocationPrefix());
			tranNum1.append(numberingPrefs.getDevicePrefix()).append(numberingPrefs.getNextWaiverNumberPadded());
			SetSummary("waiver_number", tranNum1.toString());

			StringBuilder tranNum2 = new StringBuilder(numberingPrefs.getLocationPrefix());
			tranNum2.append(numberingPrefs.getDevicePrefix()).append(numberingPrefs.getNextZTapeNumberPadded());
			SetSummary("ztape_number", tranNum2.toString());

			// The key is ignored, and every summary is recomputed on any write, because one prefix
			// change alters all three composed numbers.
			numberingfragListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
				public void onSharedPreferenceChanged(
						SharedPreferences sharedPreferences, String key) {

					SetSummary("location_prefix",numberingPrefs.getLocationPrefix());
					SetSummary("device_prefix",numberingPrefs.getDevicePrefix());
					SetSummary("transaction_number_padding", String.valueOf(numberingPrefs.getTransactionNumberPadding()));

					StringBuilder tranNum = new StringBuilder(numberingPrefs.getLocationPrefix());
					tranNum.append(numberingPrefs.getDevicePrefix()).append(numberingPrefs.getNextInvoiceNumberPadded());
					SetSummary("invoice_number", tranNum.toString());

					StringBuilder tranNum1 = new StringBuilder(numberingPrefs.getLocationPrefix());
					tranNum1.append(numberingPrefs.getDevicePrefix()).append(numberingPrefs.getNextWaiverNumberPadded());
					if (findPreference("waiver_number") != null) SetSummary("waiver_number", tranNum1.toString());

					StringBuilder tranNum2 = new StringBuilder(numberingPrefs.getLocationPrefix());
					tranNum2.append(numberingPrefs.getDevicePrefix()).append(numberingPrefs.getNextZTapeNumberPadded());
					SetSummary("ztape_number", tranNum2.toString());
				}};
				
			// The waiver number preference is removed only after its summary was set above;
			// setting it after removal would fail the lookup, so the listener skips it once it is
			// gone. This uses the same screen-size and notWFR() condition as the other fragments.
			if (WindwardApplication.getScreenSize() == ScreenFlag.sw360 ||
					_app.notWFR()) {
				// The casts assume "numbering_prefs" is a category and that the waiver number is
				// its direct child. Otherwise removePreference finds nothing to remove.
				PreferenceCategory mNumberingPrefs = (PreferenceCategory)findPreference("numbering_prefs");
				EditTextPreference mWaiverNumPref = (EditTextPreference)findPreference("waiver_number");
				mNumberingPrefs.removePreference(mWaiverNumPref);
			}
		}

		/**
		 * The key must be on the current screen; any key missing from it makes setSummary throw
		 * NullPointerException.
		 */
		public void SetSummary (String key, String newValue) {
			Preference changed = getPreferenceScreen().findPreference(key);
			changed.setSummary(newValue);
		}

		@Override
		public void onPause() {
			super.onPause();
			// Unregisters the same listener object that onResume registered, so the pair stays
			// balanced across pause and resume.
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(numberingfragListener);
		}

		@Override
		public void onResume() {
			super.onResume();
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(numberingfragListener);
		}		

	};

	/**
	 * Shows the company, location and waiver settings. Each listener branch refreshes only the
	 * summary for the key that changed.
	 */
	public static class PrefsCompanyFragment extends PreferenceFragment {
		protected AppPreferences companyPrefs;
		private SharedPreferences.OnSharedPreferenceChangeListener companyfragListener;
		private WindwardApplication _app;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.company_preferences);
			companyPrefs = new AppPreferences(getActivity());
			_app = (WindwardApplication)getActivity().getApplication();

			SetSummary("company_name",companyPrefs.getCompanyName());
			SetSummary("company_addr",companyPrefs.getCompanyAddr());
			SetSummary("company_city",companyPrefs.getCompanyCity());
			SetSummary("company_zip",companyPrefs.getCompanyZip());
			SetSummary("company_state",companyPrefs.getCompanyState());
			SetSummary("company_phone",companyPrefs.getCompanyPhone());
			SetSummary("company_fax",companyPrefs.getCompanyFax());
			SetSummary("company_email",companyPrefs.getCompanyEmail());

			SetSummary("location_dept",companyPrefs.getCompanyDept());
			SetSummary("device_terminal",companyPrefs.getDeviceTerminal());
			// The default clerk id is turned into text by its getter before display.
			SetSummary("location_clerk",companyPrefs.getDefaultClerkIdAsString());
			SetSummary("location_taxarea",companyPrefs.getTaxArea());
			SetSummary("default_waiver_name",companyPrefs.getDefaultWaiverFormName());
			// The liability waiver flag is shown only as Enabled or Disabled.
			SetSummary("use_liability_waivers",companyPrefs.getUseLiabilityWaiverPref() ? "Enabled" : "Disabled");

			// Each key maps to exactly one summary. Keys not listed, including those of other
			// fragments that share the store, are ignored.
			companyfragListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
				public void onSharedPreferenceChanged(
						SharedPreferences sharedPreferences, String key) {

					if (key.equals("company_name")) SetSummary("company_name",companyPrefs.getCompanyName());
					else if (key.equals("company_addr")) SetSummary("company_addr",companyPrefs.getCompanyAddr());
					else if (key.equals("company_city")) SetSummary("company_city",companyPrefs.getCompanyCity());
					else if (key.equals("company_zip")) SetSummary("company_zip",companyPrefs.getCompanyZip());
					else if (key.equals("company_state")) SetSummary("company_state",companyPrefs.getCompanyState());
					else if (key.equals("company_phone")) SetSummary("company_phone",companyPrefs.getCompanyPhone());
					else if (key.equals("company_fax")) SetSummary("company_fax",companyPrefs.getCompanyFax());
					else if (key.equals("company_email")) SetSummary("company_email",companyPrefs.getCompanyEmail());
					else if (key.equals("location_dept")) SetSummary("location_dept",companyPrefs.getCompanyDept());
					else if (key.equals("device_terminal")) SetSummary("device_terminal",companyPrefs.getDeviceTerminal());
					else if (key.equals("location_clerk")) SetSummary("location_clerk",companyPrefs.getDefaultClerkIdAsString());
					else if (key.equals("location_taxarea")) SetSummary("location_taxarea",companyPrefs.getTaxArea());
					else if (key.equals("default_waiver_name")) SetSummary("default_waiver_name",companyPrefs.getDefaultWaiverFormName());
					else if (key.equals("use_liability_waivers")) SetSummary("use_liability_waivers",companyPrefs.getUseLiabilityWaiverPref() ? "Enabled" : "Disabled");

				}};
				
			// Both waiver preferences are removed after their summaries were set above, using the
			// same screen-size and notWFR() condition as the other fragments.
			if (WindwardApplication.getScreenSize() == ScreenFlag.sw360 ||
					_app.notWFR()) {
				PreferenceCategory mCompanyPrefs = (PreferenceCategory)findPreference("company_prefs");
				CheckBoxPreference mUseWaiverPref = (CheckBoxPreference)findPreference("use_liability_waivers");
				EditTextPreference mWaiverNamePref = (EditTextPreference)findPreference("default_waiver_name");
				// Both preferences are removed from the "company_prefs" category, so they must be
				// its direct children.
				mCompanyPrefs.removePreference(mUseWaiverPref);
				mCompanyPrefs.removePreference(mWaiverNamePref);
			}
		}

		/**
		 * The key must be on the current screen; any key missing from it makes setSummary throw
		 * NullPointerException.
		 */
		public void SetSummary (String key, String newValue) {
			Preference changed = getPreferenceScreen().findPreference(key);
			changed.setSummary(newValue);
		}

		@Override
		public void onPause() {
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(companyfragListener);
		}

		@Override
		public void onResume() {
			super.onResume();
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(companyfragListener);
		}	

	};

	/**
	 * Shows the sync settings. Whether the close-batch preference appears, and whether it is
	 * forced on, depends on notWFR().
	 */
	public static class PrefsSynchFragment extends PreferenceFragment {
		protected WindwardApplication app;
		protected AppPreferences synchPrefs;
		private SharedPreferences.OnSharedPreferenceChangeListener synchfragListener;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.synch_preferences);
			synchPrefs = new AppPreferences(getActivity());
			app = (WindwardApplication)getActivity().getApplication();

			SetSummary("synch_inventory_type",synchPrefs.getSynchFullInventoryFriendlyString());
			SetSummary("synch_accounts",synchPrefs.getSynchAccounts() ? "Account records will be downloaded." : "Account records will not be downloaded.");
			SetSummary("synch_accounts_type",synchPrefs.getSynchFullAccountsFriendlyString());
			// The chunk limit is shown through its getter's string form, not as a raw number.
			SetSummary("synch_chunk_limit",synchPrefs.getSynchChunkLimitString());
			
            // When notWFR() is false, close-batch is stored as enabled and its preference is
            // removed, so that setting cannot be changed from this screen. Otherwise its summary
            // is shown.
            if (!app.notWFR()) {
                    synchPrefs.setSynchCloseBatchEnabled(true);
					getPreferenceScreen().removePreference(getPreferenceScreen().findPreference("synch_close_batch"));            	
            }
            else {
            		SetSummary("synch_close_batch",synchPrefs.getSynchCloseBatchEnabled() ? "Close Batch when running \"End of Day\"" : "Do not Close Batch when running \"End of Day\"");
            }

			synchfragListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
				public void onSharedPreferenceChanged(
						SharedPreferences sharedPreferences, String key) {
					if (key.equals("synch_inventory_type")) SetSummary("synch_inventory_type",synchPrefs.getSynchFullInventoryFriendlyString());
					else if (key.equals("synch_accounts_type")) SetSummary("synch_accounts_type",synchPrefs.getSynchFullAccountsFriendlyString());
					else if (key.equals("synch_accounts")) SetSummary("synch_accounts",synchPrefs.getSynchAccounts() ? "Account records will be downloaded." : "Account records will not be downloaded.");
					else if (key.equals("synch_chunk_limit")) SetSummary("synch_chunk_limit",synchPrefs.getSynchChunkLimitString());
					// This check is separate from the else-if chain above and runs for every key.
					// The close-batch summary is refreshed only when notWFR() is true, which is
					// the only case where the preference is still on screen.
					if (app.notWFR())
						if (key.equals("synch_close_batch")) SetSummary("synch_close_batch",synchPrefs.getSynchCloseBatchEnabled() ? "Close Batch when running \"End of Day\"" : "Do not Close Batch when running \"End of Day\"");
				}};
		}

		/**
		 * The key must be on the current screen; any key missing from it makes setSummary throw
		 * NullPointerException.
		 */
		public void SetSummary (String key, String newValue) {
			Preference changed = getPreferenceScreen().findPreference(key);
			changed.setSummary(newValue);
		}

		@Override
		public void onPause() {
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(synchfragListener);
		}

		@Override
		public void onResume() {
			super.onResume();
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(synchfragListener);
		}	

	};

	/**
	 * Shows server connection and sync settings. Licensing gates the two sync options both at
	 * creation and when they are changed.
	 */
	public static class PrefsServerFragment extends PreferenceFragment {
		protected AppPreferences serverPrefs;
		private SharedPreferences.OnSharedPreferenceChangeListener serverfragListener;
		private WindwardApplication _app;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.server_preferences);
			serverPrefs = new AppPreferences(getActivity());
			_app = (WindwardApplication)getActivity().getApplication();

			// In demo mode the two sync options are greyed out before any summaries are filled in.
			// Disabling keeps their stored values.
			demoModeSettings();

			// The summary only says whether a password is stored and never shows its text. The
			// getter must not return null for this comparison.
			if (serverPrefs.getServerPassword().equals("")) 
				SetSummary("server_password","Password Not Set");
			else
				SetSummary("server_password","Password Set");

			// Without a license, both flags are forced off each time the fragment is created, so
			// the summaries below always read "No" in that case.
			if(!serverPrefs.isLicensed()){
				serverPrefs.saveServerSyncPerTransAction(false);
				serverPrefs.saveUsePriceLevel(false);
			}

			SetSummary("server_sync_per_transaction",
					serverPrefs.getServerSyncPerTransAction() ? "Yes" : "No");

			SetSummary("server_upload_held",
					serverPrefs.getUploadHeldInvoices() ? "Yes" : "No");

			SetSummary("server_username",serverPrefs.getServerUsername());
			SetSummary("server_ip_address",serverPrefs.getServerIP());

			// The port is shown as the string its getter returns.
			SetSummary("server_port_num",serverPrefs.getServerPort());
			SetSummary("s5_dsn",serverPrefs.getS5DSN());

			serverfragListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
				public void onSharedPreferenceChanged(
						SharedPreferences sharedPreferences, String key) {

					// Keeps the same rule as onCreate: a password is reported only as set or not
					// set.
					if (key.equals("server_password")){
						if (serverPrefs.getServerPassword().equals("")) 
							SetSummary("server_password","Password Not Set");
						else SetSummary("server_password","Password Set");
					}
					else if (key.equals("server_username")) SetSummary("server_username",serverPrefs.getServerUsername());
					else if (key.equals("server_ip_address")) SetSummary("server_ip_address",serverPrefs.getServerIP());
					else if (key.equals("server_port_num")) SetSummary("server_port_num",serverPrefs.getServerPort());
					else if (key.equals("server_sync_per_transaction")){
						// When licensed, the summary follows the new value. When not, the value is
						// written back as false and a toast is shown instead of updating the
						// summary.
						if(serverPrefs.isLicensed()) {
							SetSummary("server_sync_per_transaction",
									serverPrefs.getServerSyncPerTransAction() ? "Yes" : "No");
						} else {
							serverPrefs.saveServerSyncPerTransAction(false);
							Toast.makeText(getActivity(), "Windward Mobile POS must be Licensed to Sync", Toast.LENGTH_SHORT)
							.show();
						}
					}
					else if (key.equals("server_upload_held")) {
						// Uses the same licensing rule for the held-invoice upload option: it is
						// stored as false and a toast is shown when unlicensed.
						if(serverPrefs.isLicensed()) {
							SetSummary("server_upload_held",
									serverPrefs.getUploadHeldInvoices() ? "Yes" : "No");
						} else {
							serverPrefs.saveUploadHeldInvoices(false);
							Toast.makeText(getActivity(), "Windward Mobile POS must be Licensed to use Price Levels", Toast.LENGTH_SHORT)
							.show();
						}
					}
				}
			};
		}

		/**
		 * The key must be on the current screen; any key missing from it makes setSummary throw
		 * NullPointerException.
		 */
		public void SetSummary (String key, String newValue) {
			Preference changed = getPreferenceScreen().findPreference(key);
			changed.setSummary(newValue);
		}

		/**
		 * Only greys the preference out. Its stored value and summary are left alone.
		 */
		public void disablePreference(String key) {
			getPreferenceScreen().findPreference(key).setEnabled(false);
		}


		private void demoModeSettings() {
			// Only demo mode disables anything, and the two sync options are the only ones
			// affected.
			if (_app.isDemoMode()) {
				disablePreference("server_upload_held");
				disablePreference("server_sync_per_transaction");
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(serverfragListener);
		}

		@Override
		public void onResume() {
			super.onResume();
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(serverfragListener);
		}	

	};

	/**
	 * Shows the payment processing settings. A processor change rewrites the primary and secondary
	 * addresses, and a change to the primary address switches the app back to the primary web
	 * service.
	 */
	public static class PrefsPaymentProcessingFragment extends PreferenceFragment {
		protected AppPreferences paymentProcessingPrefs;


		private SharedPreferences.OnSharedPreferenceChangeListener paymentProcessingfragListener;
		/**
		 * The application object, used for the demo-mode check and for the primary web service
		 * flag.
		 */
		WindwardApplication app; 

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.paymentprocessing_preferences);
			paymentProcessingPrefs = new AppPreferences(getActivity());
			app = (WindwardApplication)getActivity().getApplication();

			// In demo mode both address fields are greyed out, so addresses can only change
			// through the processor rewrite in the listener.
			demoModeSettings();

			SetSummary("paymentprocessing_enabled", paymentProcessingPrefs.getPaymentProcessingEnabledPref() 
										? "Payment Processing Enabled" : "Payment Processing Disabled");

			// The merchant id is shown as stored, and only the secrets below are reduced to set or
			// not set.
			SetSummary("paymentprocessing_merchant", paymentProcessingPrefs.getPaymentProcessingMerchantId());
			SetSummary("paymentprocessing_processor",
					paymentProcessingPrefs.getPaymentProcessingProcessorFriendlyName(getActivity()));

			SetSummary("paymentprocessing_ipaddress", paymentProcessingPrefs.getPaymentProcessingIPAddress());
			SetSummary("paymentprocessing_ipaddress2", paymentProcessingPrefs.getPaymentProcessingIPAddress2());

			// The device name, com port and password are each reported only as set or not set,
			// never by value.
			if(paymentProcessingPrefs.getPaymentProcessingDeviceName().equals("")) 
				SetSummary("paymentprocessing_devicename", "Device Name not set");
			else SetSummary("paymentprocessing_devicename", "Device Name set");

			if(paymentProcessingPrefs.getPaymentProcessingComPort().equals("")) 
				SetSummary("paymentprocessing_comport", "Comport Not Set");
			else SetSummary("paymentprocessing_comport", "Comport Set");

			if(paymentProcessingPrefs.getPaymentProcessingPassword().equals("")) 
				SetSummary("paymentprocessing_password", "Password Not Set");
			else SetSummary("paymentprocessing_password", "Password Set");
			// The timeout is shown as the string its getter returns.
			SetSummary("paymentprocessing_timeout", paymentProcessingPrefs.getPaymentProcessingTimeout());

			paymentProcessingfragListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
				public void onSharedPreferenceChanged(
						SharedPreferences sharedPreferences, String key) {
					if (key.equals("paymentprocessing_enabled")) SetSummary("paymentprocessing_enabled",
							paymentProcessingPrefs.getPaymentProcessingEnabledPref() 
							? "Payment Processing Enabled" : "Payment Processing Disabled");
					else if (key.equals("paymentprocessing_processor")) {
						// The friendly name is resolved from the stored processor value using the
						// activity's resources, so the comparisons below depend on those display
						// strings.
						SetSummary("paymentprocessing_processor",
								paymentProcessingPrefs.getPaymentProcessingProcessorFriendlyName(getActivity()));
						// Only the first processor compared gets default addresses, loaded from
						// string resources, unless demo mode blanks them. Every other choice
						// clears both addresses.
						if (paymentProcessingPrefs.getPaymentProcessingProcessorFriendlyName(getActivity())
								.equalsIgnoreCase("Mercury WebServices")) {
							if(app.isDemoMode()) {
								paymentProcessingPrefs.savePaymentProcessingIPAddress("");
								paymentProcessingPrefs.savePaymentProcessingIPAddress2("");
							} else {
								paymentProcessingPrefs.savePaymentProcessingIPAddress(getActivity()
										.getString(R.string.defaultpayp_mercury_primary));
								paymentProcessingPrefs.savePaymentProcessingIPAddress2(getActivity()
										.getString(R.string.defaultpayp_mercury_secondary));
							}

						} else if (paymentProcessingPrefs.getPaymentProcessingProcessorFriendlyName(getActivity())
								.equalsIgnoreCase("DataCap NetEPay")) {
							paymentProcessingPrefs.savePaymentProcessingIPAddress("");
							paymentProcessingPrefs.savePaymentProcessingIPAddress2("");
						} else if (paymentProcessingPrefs.getPaymentProcessingProcessorFriendlyName(getActivity())
								.equalsIgnoreCase("No Processor Chosen")) {
							paymentProcessingPrefs.savePaymentProcessingIPAddress("");
							paymentProcessingPrefs.savePaymentProcessingIPAddress2("");
						} else {
							paymentProcessingPrefs.savePaymentProcessingIPAddress("");
							paymentProcessingPrefs.savePaymentProcessingIPAddress2("");
						}
					}
					else if (key.equals("paymentprocessing_merchant")) SetSummary("paymentprocessing_merchant",
							paymentProcessingPrefs.getPaymentProcessingMerchantId());
					else if (key.equals("paymentprocessing_devicename")) {
						if(paymentProcessingPrefs.getPaymentProcessingDeviceName().equals("")) 
							SetSummary("paymentprocessing_devicename", "Device Name not set");
						else SetSummary("paymentprocessing_devicename", "Device Name set");
					}
					else if (key.equals("paymentprocessing_comport")) {
						// Here the summary wording uses "Com Port", while onCreate uses "Comport".
						if(paymentProcessingPrefs.getPaymentProcessingComPort().equals("")) 
							SetSummary("paymentprocessing_comport", "Com Port Not Set");
						else SetSummary("paymentprocessing_comport", "Com Port Set");
					}
					else if (key.equals("paymentprocessing_ipaddress")) {
						SetSummary("paymentprocessing_ipaddress",
								paymentProcessingPrefs.getPaymentProcessingIPAddress());
						// Any change to the primary address switches the app back to the primary
						// web service if it is not already using it. Checking first makes repeated
						// changes leave it on primary rather than toggling back and forth.
						if(!app.usePrimaryMercuryWebService()){
							app.togglePrimaryMercuryWebService();
						}
					}
					else if (key.equals("paymentprocessing_ipaddress2")) SetSummary("paymentprocessing_ipaddress2",
							paymentProcessingPrefs.getPaymentProcessingIPAddress2());
					else if (key.equals("paymentprocessing_password")) {
						if(paymentProcessingPrefs.getPaymentProcessingPassword().equals("")) 
							SetSummary("paymentprocessing_password", "Password Not Set");
						else SetSummary("paymentprocessing_password", "Password Set");
					}
					else if (key.equals("paymentprocessing_timeout")) SetSummary("paymentprocessing_timeout", paymentProcessingPrefs.getPaymentProcessingTimeout());

				}};
		}

		/**
		 * The key must be on the current screen; any key missing from it makes setSummary throw
		 * NullPointerException.
		 */
		public void SetSummary (String key, String newValue) {
			Preference changed = getPreferenceScreen().findPreference(key);
			changed.setSummary(newValue);
		}

		/**
		 * Only greys the preference out. Its stored value and summary are left alone.
		 */
		public void disablePreference(String key) {
			getPreferenceScreen().findPreference(key).setEnabled(false);
		}

		@SuppressWarnings("deprecation")
		private void demoModeSettings() {
			// Demo mode greys out both processor addresses. Their summaries are still filled in.
			if (app.isDemoMode()) {
				disablePreference("paymentprocessing_ipaddress");
				disablePreference("paymentprocessing_ipaddress2");
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onPause() {
			super.onPause();
			// Unregisters the listener so processor and address changes have no side effects while
			// this fragment is paused.
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(paymentProcessingfragListener);
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void onResume() {
			super.onResume();
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(paymentProcessingfragListener);
		}			

	};

	/**
	 * Shows invoice settings. In demo mode the live quantity, survey and commission toggles are
	 * greyed out.
	 */
	public static class PrefsInvoiceFragment extends PreferenceFragment {
		protected AppPreferences invoicePrefs;
		private WindwardApplication _app;

		private SharedPreferences.OnSharedPreferenceChangeListener invoicefragListener;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			_app = (WindwardApplication)getActivity().getApplication();			
			addPreferencesFromResource(R.xml.invoice_preferences);
			invoicePrefs = new AppPreferences(getActivity());

			// Disabling happens before the summaries are set, so greyed preferences still show
			// their current state.
			demoModeSettings();

			// The price level is shown exactly as stored. The listener has no branch for it, so
			// its summary changes only when the fragment is recreated.
			SetSummary("default_price_level", invoicePrefs.getDefaultPriceLevel());
			SetSummary("enable_oversell_warning",
					invoicePrefs.getOverSellWarningEnabled() ? "Inventory Oversell Warning Enabled" : "Inventory Oversell Warning Disabled");
			SetSummary("enable_live_quantity",
					invoicePrefs.getEnabledLiveQuantity() ? "Live Quantity checks enabled" : "Live Quantity checks disabled");
			SetSummary("enable_commission",
					invoicePrefs.getCommissionEnabledPref() ? "Commission Enabled" : "Commission Disabled");
			// The commission option friendly name is resolved through the activity's resources.
			SetSummary("commission_options",
					invoicePrefs.getCommissionOptionFriendlyName(getActivity()));
			SetSummary("enable_freeform_survey",
					invoicePrefs.getFreeFormSurveyEnabledPref() ? "Enabled : please be aware that you need to setup survey in System5" : "Disabled");

			// Each listener branch reuses the exact wording from onCreate, so a summary reads the
			// same whether it was set at creation or after a change.
			invoicefragListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
				public void onSharedPreferenceChanged(
						SharedPreferences sharedPreferences, String key) {
					if (key.equals("enable_oversell_warning")) SetSummary("enable_oversell_warning", invoicePrefs.getOverSellWarningEnabled() ? "Inventory Oversell Warning Enabled" : "Inventory Oversell Warning Disabled");
					else if (key.equals("enable_commission")) SetSummary("enable_commission", invoicePrefs.getCommissionEnabledPref() ? "Commission Enabled" : "Commission Disabled");
					else if (key.equals("commission_options")) SetSummary("commission_options", invoicePrefs.getCommissionOptionFriendlyName(getActivity()));
					else if (key.equals("enable_freeform_survey")) SetSummary("enable_freeform_survey", invoicePrefs.getFreeFormSurveyEnabledPref() ? "Enabled : please be aware that you need to setup survey in System5" : "Disabled");
					else if (key.equals("enable_live_quantity")) SetSummary("enable_live_quantity", invoicePrefs.getEnabledLiveQuantity() ? "Live Quantity checks enabled" : "Live Quantity checks disabled");

				}};
		}

		/**
		 * The key must be on the current screen; any key missing from it makes setSummary throw
		 * NullPointerException.
		 */
		public void SetSummary (String key, String newValue) {
			Preference changed = getPreferenceScreen().findPreference(key);
			changed.setSummary(newValue);
		}
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		public void disablePreference(String key) {
			getPreferenceScreen().findPreference(key).setEnabled(false);
		}

		private void demoModeSettings() {
			// Demo mode is checked once, at creation. Entering or leaving demo mode later does not
			// re-enable or disable these toggles until the fragment is recreated.
			if (_app.isDemoMode()) {
				disablePreference("enable_live_quantity");
				disablePreference("enable_freeform_survey");
				disablePreference("enable_commission");
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(invoicefragListener);
		}

		@Override
		public void onResume() {
			super.onResume();
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(invoicefragListener);
		}				

	};

	/**
	 * Shows receipt and printer settings. Each summary is a yes-or-no phrase or a stored value,
	 * and each is refreshed by its own listener branch.
	 */
	public static class PrefsPrintingFragment extends PreferenceFragment {
		protected AppPreferences printingPrefs;

		private SharedPreferences.OnSharedPreferenceChangeListener printingfragListener;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.printing_preferences);
			printingPrefs = new AppPreferences(getActivity());

			// The number of copies is an int and is turned into text for display.
			SetSummary("receipt_copies",Integer.toString(printingPrefs.getReceiptCopies()));			
			// The last Z report date is formatted by its getter before display.
			SetSummary("zreport_time",printingPrefs.getLastZReportDateAsString());
			SetSummary("admin_email",printingPrefs.getAdminEmail());
			// The printer's friendly name is resolved through the activity's resources.
			SetSummary("default_printer", printingPrefs.getDefaultPrinterFriendlyName(getActivity()));
			SetSummary("print_stored_logo",
					printingPrefs.getPrinterStoredLogo() ? "Logo in printer, include on receipt" : "No logo stored in printer");
			SetSummary("print_line_comment",
					printingPrefs.getInvoiceLineCommentPref() ? "Print receipt line comments" : "Don't print receipt line comments");
			SetSummary("print_invoice_comment",
					printingPrefs.getInvoiceCommentPref() ? "Print receipt comment" : "Don't print receipt comment");
			SetSummary("print_long_invoice",
					printingPrefs.getLongInvoiceFormPref() ? "Print long receipt" : "Print short receipt");
			SetSummary("print_invoice_desc",
					printingPrefs.getInvoiceDescPref() ? "Print receipt line descriptions" : "Don't print receipt line descriptions");
			SetSummary("print_invoice_desc_wrap",
					printingPrefs.getInvoiceDescWrapPref() ? "Wrap receipt line descriptions" : "Don't wrap receipt line descriptions");
			SetSummary("receipt_option_dialog",
					printingPrefs.getNeedReceiptOptionDialog() ? "Yes" : "No");
			SetSummary("printing_transaction_reprint",
					printingPrefs.getPrintFromTransactions() ? "Yes" : "No" );

			// The four footer lines are shown exactly as stored, and each one refreshes only on
			// its own key.
			SetSummary("receipt_footer_1",printingPrefs.getReceiptFooterLine1());
			SetSummary("receipt_footer_2",printingPrefs.getReceiptFooterLine2());
			SetSummary("receipt_footer_3",printingPrefs.getReceiptFooterLine3());
			SetSummary("receipt_footer_4",printingPrefs.getReceiptFooterLine4());

			// Covers every summary set in onCreate, each with the same wording as at creation.
			printingfragListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
				public void onSharedPreferenceChanged(
						SharedPreferences sharedPreferences, String key) {
					if (key.equals("receipt_copies")) SetSummary("receipt_copies",Integer.toString(printingPrefs.getReceiptCopies()));
					else if (key.equals("zreport_time")) SetSummary("zreport_time",printingPrefs.getLastZReportDateAsString());
					else if (key.equals("admin_email")) SetSummary("admin_email",printingPrefs.getAdminEmail());
					else if (key.equals("default_printer")) SetSummary("default_printer", printingPrefs.getDefaultPrinterFriendlyName(getActivity()));
					else if (key.equals("print_line_comment")) SetSummary("print_line_comment", printingPrefs.getInvoiceLineCommentPref() ? "Print receipt line comments" : "Don't print receipt line comments");
					else if (key.equals("print_invoice_comment")) SetSummary("print_invoice_comment", printingPrefs.getInvoiceCommentPref() ? "Print receipt comment" : "Don't print receipt comment");
					else if (key.equals("print_long_invoice")) SetSummary("print_long_invoice", printingPrefs.getLongInvoiceFormPref() ? "Print long receipt" : "Print short receipt");
					else if (key.equals("print_invoice_desc")) SetSummary("print_invoice_desc", printingPrefs.getInvoiceDescPref() ? "Print receipt line descriptions" : "Don't print receipt line descriptions");
					else if (key.equals("print_invoice_desc_wrap")) SetSummary("print_invoice_desc_wrap", printingPrefs.getInvoiceDescWrapPref() ? "Wrap receipt line descriptions" : "Don't wrap receipt line descriptions");
					else if (key.equals("receipt_footer_1")) SetSummary("receipt_footer_1",printingPrefs.getReceiptFooterLine1());
					else if (key.equals("receipt_footer_2")) SetSummary("receipt_footer_2",printingPrefs.getReceiptFooterLine2());
					else if (key.equals("receipt_footer_3")) SetSummary("receipt_footer_3",printingPrefs.getReceiptFooterLine3());
					else if (key.equals("receipt_footer_4")) SetSummary("receipt_footer_4",printingPrefs.getReceiptFooterLine4());
					else if (key.equals("print_stored_logo")) SetSummary("print_stored_logo", printingPrefs.getPrinterStoredLogo() ? "Logo in printer, include on receipt" : "No logo stored in printer");
					else if (key.equals("printing_transaction_reprint")) SetSummary("printing_transaction_reprint", printingPrefs.getPrintFromTransactions() ? "Yes" : "No");
					else if (key.equals("receipt_option_dialog")) SetSummary("receipt_option_dialog", printingPrefs.getNeedReceiptOptionDialog() ? "Yes" : "No");

				}};
		}

		/**
		 * The key must be on the current screen; any key missing from it makes setSummary throw
		 * NullPointerException.
		 */
		public void SetSummary (String key, String newValue) {
			Preference changed = getPreferenceScreen().findPreference(key);
			changed.setSummary(newValue);
		}

		@Override
		public void onPause() {
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(printingfragListener);
		}

		@Override
		public void onResume() {
			super.onResume();
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(printingfragListener);
		}				

	};

	/**
	 * Shows version, license, device and logging info. Turning error logging off can open the bug
	 * report dialog when a debug log exists.
	 */
	public static class PrefsAboutFragment extends PreferenceFragment {
		protected AppPreferences aboutPrefs;

		private SharedPreferences.OnSharedPreferenceChangeListener aboutfragListener;
		protected WindwardApplication app;

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.about_preferences);
			aboutPrefs = new AppPreferences(getActivity());
			app = (WindwardApplication)getActivity().getApplication();

			SetSummary("app_version", aboutPrefs.getVersion(getActivity()));
			// The database version is a number and is converted to text.
			SetSummary("datastore_version", String.valueOf(aboutPrefs.getDatabaseVersion()));
			SetSummary("dev_serial", aboutPrefs.getDeviceSerial());
			SetSummary("license_key", aboutPrefs.isLicensed() ? "Licensed" : "Not Licensed");
			SetSummary("friendly_name", aboutPrefs.getFriendlyName());
			SetSummary("dev_sync_required", aboutPrefs.isSyncRequired() ? "Yes" : "No");
			// At creation the logging summary is a plain Yes or No. A later change to on shows a
			// longer warning.
			SetSummary("error_log", aboutPrefs.getErrorLogSetting() ? "Yes" : "No");

			// Only some of the keys set at creation are handled. Database version and
			// sync-required are not refreshed live.
			aboutfragListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
				public void onSharedPreferenceChanged(
						SharedPreferences sharedPreferences, String key) {
					if (key.equals("app_version")) SetSummary("app_version", aboutPrefs.getVersion(getActivity()));
					else if (key.equals("dev_serial")) SetSummary("dev_serial", aboutPrefs.getDeviceSerial());
					else if (key.equals("license_key")) SetSummary("license_key", 
							aboutPrefs.isLicensed() ? "Licensed" : "Not Licensed");
					else if (key.equals("friendly_name")) SetSummary("friendly_name", aboutPrefs.getFriendlyName());
					else if (key.equals("error_log")) {
						SetSummary("error_log", (aboutPrefs.getErrorLogSetting() ? "Yes: Error Logging should not be on without guidance from a Windward Support Technician" : "No"));
						// The rest runs only when logging has just been turned off. It checks for
						// a debug log file in the app's internal files directory, the same path
						// sendBugReport reads.
						if (!aboutPrefs.getErrorLogSetting() && Log.DEBUGLOGPATH != "") {
							String debugLogPath = getActivity().getFilesDir()+ File.separator + MainActivity.DEBUG_REPORT;
							File logFile = new File(debugLogPath);
							if(logFile.exists()) {
								// Switches the app from crash reporting to debug reporting before
								// opening the bug report dialog. The dialog's send and cancel
								// callbacks are implemented by this activity.
								app.setUseCrashReport(false);
								app.setUseDebugReport(true);
								showBugReportDialogFragment(getActivity());
							}
						}
					}
				}};
		}

		/**
		 * The key must be on the current screen; any key missing from it makes setSummary throw
		 * NullPointerException.
		 */
		public void SetSummary (String key, String newValue) {
			Preference changed = getPreferenceScreen().findPreference(key);
			changed.setSummary(newValue);
		}

		@Override
		public void onPause() {
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(aboutfragListener);
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void onResume() {
			super.onResume();
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(aboutfragListener);
		}				

	};

	/**
	 * Shows the barcode scanning toggle and the chosen scanner. Both summaries refresh on their
	 * own key.
	 */
	public static class PrefsBarCodeFragment extends PreferenceFragment {
		protected AppPreferences barCodePrefs;
		private SharedPreferences.OnSharedPreferenceChangeListener barcodefragListener;
		protected WindwardApplication app;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.barcode_preferences);
			barCodePrefs = new AppPreferences(getActivity());
			app = (WindwardApplication)getActivity().getApplication();


			SetSummary("barcodescanner_enable", 
					barCodePrefs.getBarCodeScanningEnabledPref() ? "Barcode Scanning Enabled"
							: "Barcode Scanning Disabled");

			// The scanner's friendly name is resolved through the activity's resources.
			SetSummary("barcode_scanners", barCodePrefs.getBarCodeScannerFriendlyName(getActivity()));

			barcodefragListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
				public void onSharedPreferenceChanged(
						SharedPreferences sharedPreferences, String key) {
					if (key.equals("barcodescanner_enable")) SetSummary("barcodescanner_enable", 
							barCodePrefs.getBarCodeScanningEnabledPref() ? "Barcode Scanning Enabled"
									: "Barcode Scanning Disabled");
					else if (key.equals("barcode_scanners")) SetSummary("barcode_scanners", 
							barCodePrefs.getBarCodeScannerFriendlyName(getActivity()));
				}};
		}

		/**
		 * The key must be on the current screen; any key missing from it makes setSummary throw
		 * NullPointerException.
		 */
		public void SetSummary (String key, String newValue) {
			Preference changed = getPreferenceScreen().findPreference(key);
			changed.setSummary(newValue);
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void onPause() {
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(barcodefragListener);
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void onResume() {
			super.onResume();
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(barcodefragListener);
		}				

	};

	/**
	 * Shows the paired ID scanner and printer names exactly as stored, and refreshes each one on
	 * its own key.
	 */
	public static class PrefsBluetoothFragment extends PreferenceFragment {
		protected AppPreferences bluetoothPrefs;
		private SharedPreferences.OnSharedPreferenceChangeListener bluetoothfragListener;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.bluetooth_preferences);
			bluetoothPrefs = new AppPreferences(getActivity());


			SetSummary("idscanner_name", bluetoothPrefs.getBluetoothIDScannerName());
			SetSummary("printer_name", bluetoothPrefs.getBluetoothPrinterName());

			bluetoothfragListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
				public void onSharedPreferenceChanged(
						SharedPreferences sharedPreferences, String key) {
					if (key.equals("idscanner_name")) SetSummary("idscanner_name", bluetoothPrefs.getBluetoothIDScannerName());
					else if (key.equals("printer_name")) SetSummary("printer_name", bluetoothPrefs.getBluetoothPrinterName());

				}};
		}

		/**
		 * The key must be on the current screen; any key missing from it makes setSummary throw
		 * NullPointerException.
		 */
		public void SetSummary (String key, String newValue) {
			Preference changed = getPreferenceScreen().findPreference(key);
			changed.setSummary(newValue);
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void onPause() {
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(bluetoothfragListener);
		}

		@Override
		public void onResume() {
			super.onResume();
			// Registered in onResume to pair with the unregister in onPause, so the listener is
			// active only while this fragment is visible.
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(bluetoothfragListener);
		}				

	};

}
