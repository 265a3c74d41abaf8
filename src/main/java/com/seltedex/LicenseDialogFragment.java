/*
 * Collects server connection and licence details in a dialog, checks them and runs a loader that
 * connects with them, saving the results on success. onCreate prepares the application object and
 * preferences; onCreateView sets the title and wires the buttons; each onResume styles the buttons
 * and refills the fields from preferences. The done button validates the fields, then starts or
 * restarts the loader; onCreateLoader builds a System5Connector from the current field text.
 * onLoadFinished copies the connector's values and department details into AppPreferences and
 * calls the host through LicenseClick. Error messages from the loader arrive through the Handler
 * and appear as an alert; the dialog cannot be dismissed, and cancel finishes the host activity.
 */
package com.seltedex;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.seltedex.business.Log;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.System5LoaderMessages;
import com.seltedex.loader.SynchOptions;
import com.seltedex.loader.System5Loader;
import com.seltedex.system5.System5Connector;

public class LicenseDialogFragment extends DialogFragment 
    implements View.OnClickListener, LoaderManager.LoaderCallbacks<System5Connector> {
    public static final String TAG = LicenseDialogFragment.class.getSimpleName();
    // id for the system five loader
    private static final int SYSTEM5_LOADER_ID = 1;
    private boolean _loading;
    /**
     * Records whether initLoader has already run for this instance; this selects between
     * initLoader and restartLoader in onClick.
     */
    private boolean _loaderInitialized;
    private WindwardApplication _app;
    private AppPreferences _appPrefs;
    /**
     * Receives messages posted by the loader on the thread that created the fragment. msg.what
     * carries an ordinal of System5LoaderMessages, and only Error is acted on, showing msg.obj as
     * text.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.what must be a valid ordinal, otherwise indexing values() throws
            // ArrayIndexOutOfBoundsException.
            System5LoaderMessages msgType = System5LoaderMessages.values()[msg.what];
            if (msgType == System5LoaderMessages.Error) {
                AlertDialog alertDialog = new AlertDialog.Builder(
                        getActivity()).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("Error authenticating to System Five: "
                        + (String) msg.obj);
                alertDialog.show();
            } 
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
        // set up the theme for the dialog, etc.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
        // Back presses and outside touches do not close the dialog, so only the done and cancel
        // buttons lead out of it.
        setCancelable(false);
        _app = (WindwardApplication) getActivity().getApplication();
        _appPrefs = new AppPreferences(getActivity());
        // set up the shared prefs with default values if required.
        _appPrefs.SetPrefDefaults(getActivity());
        // A new instance has not started its loader yet, so the first done click goes through
        // initLoader.
        _loaderInitialized = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // set the title dynamically!
        if (_app.isTrainingMode()) {
            // In training mode the title gains "(Training)"; with an app name "X" it reads "X
            // Licensing (Training) " followed by the stored version.
            getDialog().setTitle(getResources().getString(R.string.app_name) + " Licensing (Training) " +
                    _appPrefs.getVersion(getActivity()));
        } else {
            getDialog().setTitle(getResources().getString(R.string.app_name) + " Licensing " +
                    _appPrefs.getVersion(getActivity()));
        }
        View dialogView = inflater.inflate(R.layout.layout_license_dialog, container);
        // Both buttons route to onClick, which dispatches on the view id.
        Button bt_done = (Button) dialogView.findViewById(R.id.bt_license_done);
        bt_done.setOnClickListener(this);
        Button bt_cancel = (Button) dialogView.findViewById(R.id.bt_license_cancel);
        bt_cancel.setOnClickListener(this);
        return dialogView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // pan the dialog so the focused field stays visible above the soft keyboard
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);       
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_license_done:
                // evaluate whether to bypass login or not.
                if ( ((EditText) getView().findViewById(R.id.et_lic_entry_S5Serial)).getText().toString().
                         equalsIgnoreCase(" WINDWARDDEV")) {
                     _appPrefs.saveLicenseKey(((EditText) getView().
                             findViewById(R.id.et_lic_entry_S5Serial)).getText().toString());
                     ((LicenseClick) getActivity()).finishLicenseDialog();
                     return;
                }
                // make sure we have all the details about the server filled in.
                if (validateLicense()) {
                    Loader<System5Connector> sysLoader = getLoaderManager().getLoader(SYSTEM5_LOADER_ID);
                    // The first click calls initLoader; later clicks call restartLoader so that
                    // onCreateLoader runs again and reads the edited fields. forceLoad starts the
                    // work at once.
                    if (!_loaderInitialized) {
                        _loaderInitialized = true;
                        _loading = true;
                        getLoaderManager().initLoader(SYSTEM5_LOADER_ID, null, this).forceLoad();
                    } else {
                        // restart the loader
                        _loading = true;
                        getLoaderManager().restartLoader(SYSTEM5_LOADER_ID, null, this).forceLoad();
                    }
                }
              break;
            case R.id.bt_license_cancel:
                // user clicked on the cancel button
                getActivity().finish();
              break;
        }
    }
    
    /**
     * Runs on each resume, so any unsaved text in the fields is replaced by the stored preference
     * values.
     */
    private void loadPreferences() {
        EditText et_serverIP = (EditText) getView().findViewById(R.id.et_lic_entry_serverip);
        EditText et_serverPort = (EditText) getView().findViewById(R.id.et_lic_entry_serverport);
        EditText et_userName = (EditText) getView().findViewById(R.id.et_lic_entry_username);
        EditText et_password = (EditText) getView().findViewById(R.id.et_lic_entry_password);
        EditText et_terminal = (EditText) getView().findViewById(R.id.et_lic_entry_terminal);
        EditText et_friendly = (EditText) getView().findViewById(R.id.et_lic_entry_friendly);
        EditText et_department = (EditText) getView().findViewById(R.id.et_lic_entry_dept);
        EditText et_s5serial = (EditText) getView().findViewById(R.id.et_lic_entry_S5Serial);
        EditText et_dsn = (EditText) getView().findViewById(R.id.et_lic_entry_DSN);
        // pull the information from our shared preferences file, etc.,
        et_friendly.setText(_appPrefs.getFriendlyName());
        et_serverIP.setText(_appPrefs.getServerIP());
        et_serverPort.setText(_appPrefs.getServerPort());
        et_userName.setText(_appPrefs.getServerUsername());
        et_password.setText(_appPrefs.getServerPassword());
        et_terminal.setText(_appPrefs.getDeviceTerminal());
        et_department.setText(_appPrefs.getCompanyDept());
        et_s5serial.setText(_appPrefs.getLicenseKey());
        et_dsn.setText(_appPrefs.getS5DSN());
    }
    
    /**
     * Checks every field instead of stopping at the first blank one, so each blank field gets its
     * own error marker; it returns true only if none is blank. Only emptiness is tested, and the
     * numeric parsing of port, terminal and department happens later in onCreateLoader.
     */
    private boolean validateLicense() {
        boolean validated = true;
        EditText et_serverIP = (EditText) getView().findViewById(R.id.et_lic_entry_serverip);
        EditText et_serverPort = (EditText) getView().findViewById(R.id.et_lic_entry_serverport);
        EditText et_userName = (EditText) getView().findViewById(R.id.et_lic_entry_username);
        EditText et_password = (EditText) getView().findViewById(R.id.et_lic_entry_password);
        EditText et_terminal = (EditText) getView().findViewById(R.id.et_lic_entry_terminal);
        EditText et_friendly = (EditText) getView().findViewById(R.id.et_lic_entry_friendly);
        EditText et_department = (EditText) getView().findViewById(R.id.et_lic_entry_dept);
        EditText et_s5serial = (EditText) getView().findViewById(R.id.et_lic_entry_S5Serial);
        EditText et_dsn = (EditText) getView().findViewById(R.id.et_lic_entry_DSN);
        // validate these fields to ensure they are not blank.
        if (et_friendly.getText().length() == 0) {
            et_friendly.setError("Device Name cannot be blank!");
            validated = false;
        }
        if (et_serverIP.getText().length() == 0) {
            et_serverIP.setError("Server Address cannot be blank!");
            validated = false;
        }
        if (et_serverPort.getText().length() == 0) {
            et_serverPort.setError("Server Port # cannot be blank!");
            validated = false;
        }
        if (et_userName.getText().length() == 0) {
            et_userName.setError("User Name cannot be blank!");
            validated = false;
        }
        if (et_password.getText().length() == 0) {
            et_password.setError("Password cannot be blank!");
            validated = false;
        }
        if (et_terminal.getText().length() == 0) {
            et_terminal.setError("Terminal cannot be blank!");
            validated = false;
        }
        if (et_department.getText().length() == 0) {
            et_department.setError("Department cannot be blank!");
            validated = false;
        }
        if (et_s5serial.getText().length() == 0) {
            et_s5serial.setError("Windward System Five Serial Number cannot be blank!");
            validated = false;
        }
        if (et_dsn.getText().length() == 0) {
            et_dsn.setError("Windward System Five DSN cannot be blank!");
            validated = false;
        }
        return validated;
    }
    
    /**
     * Host contract: onClick and onLoadFinished cast the activity to this, so a host without it
     * throws ClassCastException there.
     */
    public interface LicenseClick {
        public void finishLicenseDialog();
        
    }
    @Override
    public void onResume() {
      super.onResume();
      setStyles();
      // Styles are applied first, then the fields are filled from preferences.
      loadPreferences();
    }
    
    /**
     * handles dynamic changes to button styling, colors, etc.
     */
    private void setStyles() {
      Button bt_done = (Button) getView().findViewById(R.id.bt_license_done);
      Button bt_cancel = (Button) getView().findViewById(R.id.bt_license_cancel);
      
      bt_done.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(
              GradientColors.Kelly_Green)));
      bt_done.setShadowLayer(2, 2, 1, Color.BLACK);
      // Done gets Kelly_Green and cancel gets Red, with the same black shadow of radius 2 offset
      // by (2, 1).
      bt_cancel.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(
              GradientColors.Red)));
      bt_cancel.setShadowLayer(2, 2, 1, Color.BLACK);
    }
    
    /**
     * Builds a pressed-and-normal background from one GradientColor. Both states use orientation
     * TR_BL and colour E; pressed stops are C,B,B,B,B,C and normal stops are B,D,D,D,D,B.
     */
    private Drawable setButtonStyle(GradientColor btnColor) {
        // setup the pressed drawable
        GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 
                10F, 10F, 1, 
                btnColor.getColorE(), 
                new int[] { btnColor.getColorC(), btnColor.getColorB(), btnColor.getColorB(), 
                    btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorC() });
   
        // setup the unpressed drawable
        GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 
                10F, 10F, 1, 
                btnColor.getColorE(), 
                new int[] { btnColor.getColorB(), btnColor.getColorD(), btnColor.getColorD(), 
                    btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorB() });
        
        // The pressed state must be added before the empty catch-all state, because the first
        // match wins.
        StateListDrawable btn_state = new StateListDrawable();
        btn_state.addState(new int [] { android.R.attr.state_pressed }, bkg_Pressed);
        btn_state.addState(new int[] { } , bkg_Normal);
        btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        return btn_state;
    }

    @Override
    public Loader<System5Connector> onCreateLoader(int id, Bundle bundle) {
        System5Loader loader = null;
        try {
          String deviceName = ((EditText) getView().findViewById(R.id.et_lic_entry_friendly)).getText().toString();
          String serverIP = ((EditText) getView().findViewById(R.id.et_lic_entry_serverip)).getText().toString();
          int serverPort = Integer.parseInt(((EditText) getView().findViewById(R.id.et_lic_entry_serverport)).getText().
                  toString());
          String userName = ((EditText) getView().findViewById(R.id.et_lic_entry_username)).getText().toString();
          String password = ((EditText) getView().findViewById(R.id.et_lic_entry_password)).getText().toString();
          int terminalId = Integer.parseInt(((EditText) getView().findViewById(R.id.et_lic_entry_terminal)).getText().toString());
          String deviceUniqueId = _appPrefs.getDeviceSerial();
          int department = Integer.parseInt(((EditText) getView().findViewById(R.id.et_lic_entry_dept)).getText().toString());
          String s5SerialNumber = ((EditText) getView().findViewById(R.id.et_lic_entry_S5Serial)).getText().toString();
          String s5DSN = ((EditText) getView().findViewById(R.id.et_lic_entry_DSN)).getText().toString();
          
          // create connector instance to kickoff first part of synchronize process
          System5Connector connector = new System5Connector(  deviceName,     //1
                      deviceUniqueId,     //2
                      serverIP,           //3
                      serverPort,         //4
                      userName,           //5
                      password,           //6
                      terminalId,         //7
                      department,         //8
                      s5SerialNumber,     //9
                      s5DSN,              //10
                      0);                         //11
          // The loader gets the handler so it can post messages back, a fresh SynchOptions and the
          // application's taxes.
          loader = new System5Loader(getActivity(), handler, 
              connector, new SynchOptions(), _app.getTaxes());
        } catch (Exception e) {
          // Any failure while building the loader is only logged, and the method returns a null
          // loader.
          Log.e("LicenseDialogFragment.", 
                  "Unable to create loader. " + e.getLocalizedMessage(), e);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<System5Connector> loader,
            System5Connector connector) {
        // loading has been finished
        // save the connector info if the connector object is not null.
        if (connector != null) {
          if (!connector.getErroredOut()) {
            // The saved values are read back from the connector, not from the fields, so
            // preferences hold what the connector reports.
            _appPrefs.saveServerUsername(connector.getLogin());
            _appPrefs.saveServerPassword(connector.getPassword());
            _appPrefs.saveServerIP(connector.getServerAddress());
            // Port and terminal are stored as strings, matching the setText calls in
            // loadPreferences.
            _appPrefs.saveServerPort(String.valueOf(connector.getPortNumber()));
            _appPrefs.saveDeviceTerminal(String.valueOf(connector.getTerminalId()));
            _appPrefs.saveDeviceSerial(connector.getUniqueMachineId());
            _appPrefs.saveFriendlyName(connector.getFriendlyName());
            _appPrefs.saveLicenseKey(connector.getS5SerialNumber());
            _appPrefs.saveS5DSN(connector.getS5DSN());
            // save the company info from the department details.
            _appPrefs.saveCompanyAddr(connector.getDepartmentInfo().getAddress());
            _appPrefs.saveCompanyCity(connector.getDepartmentInfo().getCity());
            _appPrefs.saveCompanyDept(String.valueOf(connector.getDepartment()));
            _appPrefs.saveCompanyState(connector.getDepartmentInfo().getState());
            _appPrefs.saveCompanyFax(connector.getDepartmentInfo().getFaxNumber());
            _appPrefs.saveCompanyName(connector.getDepartmentInfo().getName());
            _appPrefs.saveCompanyPhone(connector.getDepartmentInfo().getPhoneNumber());
            _appPrefs.saveCompanyEmail(connector.getDepartmentInfo().getEmail());
            _appPrefs.saveCompanyZip(connector.getDepartmentInfo().getPostalCode());
            _appPrefs.saveTaxArea(connector.getDepartmentInfo().getTaxArea());
            // tell the activity that licensing is finished.
            ((LicenseClick) getActivity()).finishLicenseDialog();
          } else {
            // clear out the error reason
            connector.clearErrorReason();
            connector.clearErroredOut();
          }
        }
    }

    @Override
    public void onLoaderReset(Loader<System5Connector> loader) { }
}
