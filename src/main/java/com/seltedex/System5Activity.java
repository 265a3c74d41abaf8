package com.seltedex;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.seltedex.business.Log;
import com.seltedex.enums.System5LoaderMessages;
import com.seltedex.loader.SynchOptions;
import com.seltedex.loader.System5Loader;
import com.seltedex.system5.System5Connector;

/**
 * Checks the System5 connection and, once a result is known, recreates itself as a dialog
 * showing the status. The online status is returned to the calling activity as an intent extra.
 */
public class System5Activity extends Activity implements LoaderManager.LoaderCallbacks<System5Connector>,
															 	 System5Fragment.StatusDialogClick {
	
	public static final String TAG = "com.seltedex.System5Activity";
	
	/**
	 * A leading zero makes this an octal literal. 0001 is 1, but 0010 would be 8, and a digit 8 or
	 * 9 would not compile.
	 */
	private static final int SYSTEM5_CALL_LOADER_ID = 0001;
	
	/**
	 * Launch commands read from SYSTEM5_CONNECTION_CHECK_KEY. 100 also updates the application's
	 * online flag; 200 only checks and reports.
	 */
	public static final int SYSTEM5_CONNECTION_CHECK = 100;
	public static final int SYSTEM5_CONNECTION_CHECK_NOUPDATE = 200;
	public static final String SYSTEM5_CONNECTION_CHECK_KEY = "connectCheck_Key";
	private int _launchCommand;
	
	private boolean _loading = false;
	private boolean _loaderInitialized = false;
	
	private SynchOptions _syncOptions;
	
	private WindwardApplication _app;
	private AppPreferences _appPrefs;
	private String _system5Message = null;
	private String _storedConnectionStatus = null;
	
	public static class System5Info {
		
		String _connectionStatus;
		String _sys5Message;
		
		public System5Info(String connectionStatus, String sys5Message) {
			
			_connectionStatus = connectionStatus;
			_sys5Message = sys5Message;
		} // Ends constructor method
		
		public String getConnectionStatus() {
			
			return _connectionStatus;
		} // Ends method to get connectionStatus instance field object
		
		public String getSystem5Message() {
			
			return _sys5Message;
		} // Ends method to get system5Message instance field object value
		
	} // End of static class for System5Info
	
	/**
	 * Only Error messages are handled. The first message and status an instance receives are kept,
	 * so a later error does not overwrite them before the restart.
	 */
	private Handler sys5ActivityHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == System5LoaderMessages.Error.ordinal()) {
				
				if (_launchCommand == System5Activity.SYSTEM5_CONNECTION_CHECK) {
					
					_app.setAppOnlineStatus(false);
					
				}// Ends if
				
				String message = (String)msg.obj;
				
				if (_system5Message == null) {
					_system5Message = message;
				} // End if
				
				if (_storedConnectionStatus == null) {
					_storedConnectionStatus = "N"; 
				} // End if
				
				restartActivity();
				
			} // Ends if
			
		} // Ends handleMessage method
		
	}; // Ends sys5ActivityHandler
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// A stored System5Info marks the pass after recreate(), where this instance only shows the
		// result dialog. The theme must be set before super.onCreate to take effect.
		_app = (WindwardApplication)getApplication();
		
		if (_app.getSys5InfoObject() != null) {
			
			setTheme(android.R.style.Theme_Dialog);
			
		} // Ends if
		
		super.onCreate(savedInstanceState);
		
		if (_app.getSys5InfoObject() != null) {
			
			_storedConnectionStatus = _app.getSys5InfoObject().getConnectionStatus();
			_system5Message = _app.getSys5InfoObject().getSystem5Message();
			
			showSystem5StatusDialogFragment(_storedConnectionStatus,
											_system5Message);
			
		} else {
			
			_appPrefs = new AppPreferences(this);
			_appPrefs.SetPrefDefaults(this);
			
			// The launch intent must carry extras. A missing key reads as 0, which matches neither
			// command, so no check starts.
			_launchCommand = getIntent().getExtras().getInt(System5Activity.SYSTEM5_CONNECTION_CHECK_KEY);
			
			if (_launchCommand == System5Activity.SYSTEM5_CONNECTION_CHECK ||
				_launchCommand == System5Activity.SYSTEM5_CONNECTION_CHECK_NOUPDATE) {
				
				system5ConnectionCheck();
				
			} // Ends if
			
		} // Ends if
	} // Ends onCreate method
	
	/**
	 * Only "Y", in any case, counts as online. A null status throws NullPointerException.
	 */
	private boolean getConnectStatus(String onOrOffline) {
		
		return onOrOffline.equalsIgnoreCase("Y");
	} // Ends method to return a boolean value based on whether application is online/offline
	
	/**
	 * recreate() discards these fields, so the result is kept on the application object, where the
	 * next onCreate finds it.
	 */
	private void restartActivity() {
		
		System5Info sys5Info = new System5Info(_storedConnectionStatus, _system5Message);
		_app.setSys5InfoObject(sys5Info);
		
		recreate();
	} // Ends method to restart the activity
	
	@Override
	public void onStart() {
		
		super.onStart();
	} // Ends onStart method
	
	@Override
	public void onResume() {
		
		super.onResume();
	} // Ends onResume method
	
	@Override
	public void onPause() {
		
		super.onPause();
	} // Ends onPause method
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	} // Ends onDestroy method
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		super.onSaveInstanceState(savedInstanceState);
	} // Ends onSaveInstanceState method
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	} // Ends onActivityResult method
	
	/**
	 * Every check gets a new SynchOptions; both branches end the same way.
	 */
	protected void system5ConnectionCheck() {
		
		if (_syncOptions == null) {
			_syncOptions = new SynchOptions();
		} else {
			_syncOptions = null;
			_syncOptions = new SynchOptions();
		} // Ends if
		
		loaderCall();
	} // Ends system5ConnectionCheck method
	
	/**
	 * _loading stops a second load from starting while one runs. The first call creates the
	 * loader; later calls restart it, so onCreateLoader builds a new one with the current options.
	 */
	private void loaderCall() {
		if (!_loading) {
			if (!_loaderInitialized) {
				_loaderInitialized = true;
				_loading = true;
				forceLoadIfCreated(getLoaderManager().initLoader(SYSTEM5_CALL_LOADER_ID, null, this));
			} else {
				_loading = true;
				forceLoadIfCreated(getLoaderManager().restartLoader(SYSTEM5_CALL_LOADER_ID, null, this));
			} // Ends if
		} // Ends if
	} // Ends method to process loader manager configuration
	
	private void forceLoadIfCreated(Loader<System5Connector> loader) {
		if (loader != null) {
			loader.forceLoad();
		} else {
			// Removed so onStart does not ask onCreateLoader again and report the error twice.
			getLoaderManager().destroyLoader(SYSTEM5_CALL_LOADER_ID);
			_loading = false;
		} // Ends if
	} // Ends method to start a created loader
	
	/**
	 * A non-numeric port, terminal or department, or any other failure while building the
	 * connector, is logged and null is returned.
	 */
	@Override
	public Loader<System5Connector> onCreateLoader(int id, Bundle bundle) {

		_loading = true;
		System5Loader loader = null;
		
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
			System5Connector connector = new System5Connector(deviceName, deviceUniqueId, serverIP, serverPort, userName, password,
					terminalId, department, s5SerialNumber, s5DSN, _appPrefs.getDefaultClerkIdAsInteger());
			loader = new System5Loader(this, sys5ActivityHandler, connector, _syncOptions, _app.getTaxes());
			
		} catch (Exception e) {
			Log.e(System5Activity.TAG+".", "Unable to create loader. "+e.getLocalizedMessage());
			sys5ActivityHandler.obtainMessage(System5LoaderMessages.Error.ordinal(),
					"Unable to create loader. "+e.getLocalizedMessage()).sendToTarget();
		} // Ends Try-Catch block
		
		return loader;
	} // Ends onCreateLoader method

	/**
	 * Acts when the connector reports a connection, whether or not the application is already
	 * online.
	 */
	@Override
	public void onLoadFinished(Loader<System5Connector> loader, System5Connector system5Connector) {
		
		_loading = false;
		_syncOptions = null;
		
		if (loader.getId() == System5Activity.SYSTEM5_CALL_LOADER_ID) {
			
			if (system5Connector.returnConnectedStatus()) {
				
				if (_launchCommand == System5Activity.SYSTEM5_CONNECTION_CHECK) {
					
					_app.setAppOnlineStatus(true);
					
				} // Ends if
				
				_storedConnectionStatus = "Y";
				
				restartActivity();
				
			} // Ends if
			
		} // Ends IF
		
	} // Ends onLoadFinished method

	@Override
	public void onLoaderReset(Loader<System5Connector> loader) {
		// Ignore
	} // Ends onLoaderReset method

	/**
	 * Any existing status dialog is removed in the same transaction, so at most one is attached
	 * under the tag.
	 */
	private void showSystem5StatusDialogFragment(String status, String message) {
		
		System5Fragment sys5Frag = (System5Fragment) getFragmentManager().findFragmentByTag(System5Fragment.TAG);
		FragmentTransaction ftDialog = getFragmentManager().beginTransaction();
		if (sys5Frag != null) {
			ftDialog.remove(sys5Frag);
		} // Ends if
		System5Fragment sys5Frag2 = new System5Fragment();
		sys5Frag2.setLoaderMessage(message);		
		ftDialog.add(sys5Frag2, System5Fragment.TAG);
		ftDialog.commit();
	} // Ends showSystem5StatusDialogFragment method
	
	/**
	 * Implements StatusDialogClick
	 */
	/** {@inheritDoc} */
	@Override
	public void finishSystem5Dialog() {

		setResult(RESULT_OK);
		
		Intent intent = new Intent();
		intent.putExtra(SYSTEM5_CONNECTION_CHECK_KEY, getConnectStatus(_storedConnectionStatus));
		// The caller receives RESULT_OK, with a boolean online flag under SYSTEM5_CONNECTION_CHECK_KEY.
		setResult(RESULT_OK, intent);
		
		FragmentTransaction ftDialog = getFragmentManager().beginTransaction();
		System5Fragment sys5Frag = (System5Fragment)getFragmentManager().findFragmentByTag(System5Fragment.TAG);
		if (sys5Frag != null) {
			ftDialog.remove(sys5Frag);
		} // Ends if
		ftDialog.commit();

		finish();
	} // Ends finishSystem5Dialog method
	
} // Ends System5Activity class
