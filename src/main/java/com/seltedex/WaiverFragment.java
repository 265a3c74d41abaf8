/*
 * Runs the waiver step for the application's active invoice. It shows a helmet-count spinner, a
 * start button that launches SignatureCaptureActivity, and a list of progress messages. When a
 * signed result comes back under SIGCAP_REQUESTCODE, the invoice is saved and a System5Loader is
 * started. That loader sends the invoice JSON and a formatted long receipt through a
 * System5Connector and posts progress text to the handler. onLoadFinished stores the completed
 * waiver file name on success; on error it marks the invoice dirty and reveals the bypass
 * checkbox. _loading keeps a new capture from starting while an upload runs.
 */
package com.seltedex;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seltedex.business.Log;
import com.seltedex.business.Report;
import com.seltedex.enums.GradientColors;
import com.seltedex.loader.SynchOptions;
import com.seltedex.loader.System5Loader;
import com.seltedex.printers.RawPrinter;
import com.seltedex.system5.System5Connector;

import java.util.ArrayList;

public class WaiverFragment extends Fragment implements LoaderManager.LoaderCallbacks<System5Connector> {

	/**
	 * Also used as the prefix of log tags.
	 */
	public static final String TAG = "WaiverFragment";
	private static final int SYSTEM5_LOADER_ID = 1;
	
	/**
	 * Backing list of _progressAdapter; only the handler appends to it.
	 */
	private ArrayList<String> _progressMessages;

	private ArrayAdapter<String> _progressAdapter;
	/**
	 * Set true in onCreateLoader and cleared when loading finishes or no loader could be built;
	 * the start button does nothing while it is true.
	 */
	private boolean _loading;
	private WindwardApplication _app;
	/**
	 * The first upload uses initLoader and later ones use restartLoader, so each upload gets a
	 * loader built from the current signature data.
	 */
	private boolean _loaderInitialized;
	private AppPreferences _appPrefs;
	private Spinner _inputHelmets;
	private ArrayList<String> _spinList;
	/**
	 * These three values come from the signature result and are read in onCreateLoader when the
	 * invoice JSON is exported.
	 */
	private String _signatureData;
	private String _initialsData;
	private String _emailStatus;

	public final static int SIGCAP_REQUESTCODE = 123456;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		return inflater.inflate(R.layout.layout_waiver, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		_app = (WindwardApplication) getActivity().getApplication();
		_appPrefs = new AppPreferences(getActivity());
		
		_loaderInitialized = false;
		_loading = false;

		_progressMessages = new ArrayList<String>();

		// The bypass option stays hidden and unchecked until an upload fails, which shows it.
		final CheckBox cb_bypass = (CheckBox) getView().findViewById(R.id.cb_waiver_bypass);
		cb_bypass.setVisibility(View.GONE);
		cb_bypass.setChecked(false);
		cb_bypass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// Only checking the box asks for confirmation; Cancel unchecks it, and Bypass
				// keeps it checked, which does not fire this listener again. Unchecking asks
				// nothing.
				if (isChecked)
				{
					new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
					.setIcon(R.drawable.ic_launcher_windwarddemov3)
					.setTitle("Bypass Waiver Process?")
					.setMessage("Are you sure you want to skip the waiver process?")
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						
						@Override 
						public void onClick(DialogInterface arg0, int arg1) {
							cb_bypass.setChecked(false);
						}
					})
					.setPositiveButton("Bypass", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							cb_bypass.setChecked(true);
						}
					})
					.create()
					.show();
				}
				
			}
		});

		_inputHelmets = (Spinner) getActivity().findViewById(R.id.sp_select_helmets);
        _spinList = new ArrayList<String>();
        

        // Entries are "0" to "9" plus "10+", 11 in all, so a position equals the helmet count and
        // "10+" at position 10 records 10.
        for (int i = 0; i < 10; i++)
			_spinList.add(String.valueOf(i));

        _spinList.add("10+");
			
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,_spinList) {
            @Override
            public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                view.setPadding(10, 15, 10, 15);
                
                GradientColor gd_spHelmets = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
                ((TextView) view).setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, 0.0f, 0.0f, 1, gd_spHelmets.getColorC(), new int[]{gd_spHelmets.getColorE(),gd_spHelmets.getColorD(),gd_spHelmets.getColorC()}));
                return view;
            }
        };
        
        _inputHelmets.setAdapter(adapter);
        _inputHelmets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos,
					long id) {
						if (pos <= 10)
							_app.getActiveInvoice().setNumberOfHelmets(pos);
						else
							_app.getActiveInvoice().setNumberOfHelmets(10);
							
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
        });

        // Restores the invoice's stored count as the position; the resulting selection event
        // writes the same count back.
        _inputHelmets.setSelection(_app.getActiveInvoice().getNumberOfHelmets());


		
		ListView progressListView = (ListView) getView().findViewById(R.id.system5WaiverProgressList);
		progressListView.setVisibility(View.VISIBLE);

		// Progress rows are drawn as white 16-size text with a black shadow.
		_progressAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, _progressMessages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView)view).setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);			
				((TextView)view).setTextColor(Color.WHITE);
				((TextView)view).setTextSize(16);
				return view;
			};

		};
		progressListView.setAdapter(_progressAdapter);

		Button btnStart = (Button) getView().findViewById(R.id.bt_system5WaiverStart);

		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Three outcomes: a toast when no waiver is needed, a dialog asking for the
				// template name when none is set, otherwise the signature capture unless an upload
				// is running.
				if (_app.getActiveInvoice().isWaiverRequired()) {
			         if( _appPrefs.getDefaultWaiverFormName() != null 
			           && _appPrefs.getDefaultWaiverFormName().length() > 0){

			        	if (!_loading) {
					        Intent i = new Intent(getActivity(),SignatureCaptureActivity.class);
                               
					        // Tells the capture screen whether the account has a non-empty email
					        // address.
					        i.putExtra(HAVEEMAIL, _app.getActiveInvoice().getAccount().getEmail().length() > 0 ? true :false);

					        getActivity().startActivityForResult(i, SIGCAP_REQUESTCODE);

			        	}
			            }
			            else {
			               //Stop Execution of the form execution
			               new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
			                   .setIcon(R.drawable.ic_launcher_windwarddemov3)
			                   .setTitle("Waiver Signature Capture Process")
			                   .setMessage("Please set the waiver template file name (.pdf) that the signature capture process will fill in. You can find this under Company Settings.")
			                   .setNegativeButton("Close", null)
			                   .create()
			                   .show();       
			               
			                }

				} else
					Toast.makeText(getActivity(), "There are currently no items in need of a waiver", Toast.LENGTH_LONG).show();
			}

		});
		
		updateCaption();
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SIGCAP_REQUESTCODE:
          // Only a result reporting a signed waiver goes on; anything else is ignored.
          if (data.getBooleanExtra(WAIVERSIGNED, false)) {
              _signatureData = data.getStringExtra(SIGNATUREDATA);
              _initialsData = data.getStringExtra(INITIALSDATA);
              _emailStatus = data.getStringExtra(EMAILSTATUS);
              // The invoice is marked clean before the upload, and each failure path marks it
              // dirty again.
              _app.getActiveInvoice().setDirty(false);
              
              // The reference number and waiver file name are assigned only when missing, so a
              // retry reuses those already given.
              if (_app.getActiveInvoice().getReferenceNumber().length() == 0)
                  _app.getActiveInvoice().assignNextReferenceNumber(getActivity());
          	
              if (_app.getActiveInvoice().getWaiverFileName().length() == 0)
                  _app.getActiveInvoice().assignNextWaiverFileName(getActivity());
              
              // The invoice is saved before the loader is built from it.
              _app.getActiveInvoice().save(getActivity());
              
              getLoaderManager().getLoader(SYSTEM5_LOADER_ID);
              
              Loader<System5Connector> loader;
              if (!_loaderInitialized)
              {
              	loader = getLoaderManager().initLoader(SYSTEM5_LOADER_ID, null, this);
              	_loaderInitialized = true;
              }
              else
              	loader = getLoaderManager().restartLoader(SYSTEM5_LOADER_ID, null, this);
              // A null loader means onCreateLoader caught an exception, for example a non-numeric
              // port or terminal setting.
              if (loader != null)
              	loader.forceLoad();
              else
              {
              	// No loader could be built: handled as a failed upload, and the empty entry is
              	// removed so the next try's restartLoader does not trip over it.
              	getLoaderManager().destroyLoader(SYSTEM5_LOADER_ID);
              	_loading = false;
              	_app.getActiveInvoice().setDirty(true);
              	_app.getActiveInvoice().setWaiverFileName("");
              	_app.getActiveInvoice().save(getActivity());
              	getView().findViewById(R.id.cb_waiver_bypass).setVisibility(View.VISIBLE);
              }
                  }
		default:
			break;
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		setStyles();

	}
	
	/**
	 * Runs on every resume, giving the start button the Kelly_Green state background and a black
	 * text shadow.
	 */
	private void setStyles() {
		Button bt_start = (Button) getView().findViewById(R.id.bt_system5WaiverStart);
		
		bt_start.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Kelly_Green)));
		bt_start.setShadowLayer(2.0f, 2.0f, 1.0f, Color.BLACK);

	}
	
	private Drawable setButtonStyle(GradientColor btnColor) {
		
		GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10.0f, 10.0f, 1, btnColor.getColorE(), new int[]{btnColor.getColorC(),btnColor.getColorB(),btnColor.getColorB(),btnColor.getColorB(),btnColor.getColorB(),btnColor.getColorC()});
		GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10.0f, 10.0f, 1, btnColor.getColorE(), new int[]{btnColor.getColorB(),btnColor.getColorD(),btnColor.getColorD(),btnColor.getColorD(),btnColor.getColorD(),btnColor.getColorB()});
		StateListDrawable btn_state = new StateListDrawable();
		
		// The pressed state must be added before the empty state set, because the empty set
		// matches every state and would win if it came first.
		btn_state.addState(new int[] {android.R.attr.state_pressed}, bkg_Pressed);
		btn_state.addState(new int[] { }, bkg_Normal);
		// The medium system animation time sets how long the pressed look fades out.
		btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
		
		return btn_state;
	}

	/**
	 * A Handler built with no looper argument uses the looper of the thread that creates the
	 * fragment. Each message's obj must be a String, which is appended to the list and then the
	 * list is refreshed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			_progressMessages.add((String) msg.obj);
			_progressAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Keys for the extras exchanged with the signature capture screen.
	 */
	public static final String WAIVERSIGNED = "WaiverSigned";
	public static final String SIGNATUREDATA = "SignatureData";
	public static final String INITIALSDATA = "InitialsData";
	public static final String EMAILSTATUS = "EmailStatus";
	public static final String HAVEEMAIL = "HaveEmail";;

	/**
	 * Builds a connector from the saved server and device settings. Slot 0 gets the exported
	 * invoice JSON and slot 1 gets the long receipt as a formatted report. Any exception, such as
	 * Integer.parseInt failing on the port, terminal or department setting, is logged and null is
	 * returned.
	 */
	@Override
	public android.content.Loader<System5Connector> onCreateLoader(int id,	Bundle args) {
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
			String taxArea = _appPrefs.getTaxArea();
			System5Connector connector = new System5Connector(deviceName, deviceUniqueId, serverIP, serverPort, userName, password, terminalId, department, s5SerialNumber, s5DSN, _appPrefs.getDefaultClerkIdAsInteger());
			
			// Waiver template and invoice JSON object
			connector.setWaiverTemplateFileName(_appPrefs.getDefaultWaiverFormName());            
			
			connector.setJSONObject(_app.getActiveInvoice().exportJSON(terminalId, department, taxArea, _signatureData, _initialsData, _emailStatus, getActivity()), 0);
            
			// create the long receipt and attach it as a formatted report
			Report longReceipt = new Report();	
			longReceipt.generateLongReceipt(getActivity(), _app.getActiveInvoice(), false);
            
			RawPrinter rawPrinter = new RawPrinter();
			connector.setJSONObject(rawPrinter.createFormattedStringReportJSON(longReceipt), 1);

			loader = new System5Loader(getActivity(), handler, connector, new SynchOptions(256), _app.getTaxes());
		} catch (Exception e) {
			Log.e(TAG + ".", "Unable to create loader. " + e.getLocalizedMessage());
		}

		return loader;
	}

	/**
	 * Lets the host check whether an upload is still running.
	 */
	public boolean isLoading() {
		return _loading;
	}

	/**
	 * Reports whether the user confirmed skipping the waiver after a failed upload.
	 */
	public boolean bypassWaiver()
	{
		CheckBox cb_bypass = (CheckBox) getView().findViewById(R.id.cb_waiver_bypass);
		return cb_bypass.isChecked();
	}
	
	@Override
	public void onLoadFinished(Loader<System5Connector> loader, System5Connector connector) {
		// On success the old waiver file name is cleared and saved. The connector is disconnected,
		// and the completed file name it reports is stored and saved again. If that last step
		// throws, the name stays empty.
		if (!connector.getErroredOut()) {	
            if (_app.getActiveInvoice().getWaiverFileName().length() != 0)
                _app.getActiveInvoice().setWaiverFileName("");
            
            _app.getActiveInvoice().save(getActivity());

            connector.disconnect();
            try {
                _app.getActiveInvoice().setWaiverFileName(connector.getCompletedWaiverFileName());
                _app.getActiveInvoice().save(getActivity());
			}
			catch (Exception e) {
				Log.e(TAG + ".", "Unable to finish loader. " + e.getLocalizedMessage(), e);
			}
		}
		else
		{
			//An error occurred so manual enablements may be required
            _app.getActiveInvoice().setDirty(true);
            

            CheckBox cb_bypass = (CheckBox) getView().findViewById(R.id.cb_waiver_bypass);
            cb_bypass.setVisibility(View.VISIBLE);

            if (_app.getActiveInvoice().getWaiverFileName().length() != 0)
                _app.getActiveInvoice().setWaiverFileName("");
            
            _app.getActiveInvoice().save(getActivity());
		}
		
		// Cleared on both paths, so the start button works again.
		_loading = false;
	}

	@Override
	public void onLoaderReset(Loader<System5Connector> loader) {

	}
	
	/**
	 * Called at the end of onActivityCreated; the caption follows whether the active invoice still
	 * needs a waiver.
	 */
	public void updateCaption()
	{
		// Update the waiver button accordingly
		Button btnStart = (Button) getView().findViewById(R.id.bt_system5WaiverStart);

		if (_app.getActiveInvoice().isWaiverRequired())
			btnStart.setText("Start Process");
		else
			btnStart.setText("Waiver Not Required");

	}

}
