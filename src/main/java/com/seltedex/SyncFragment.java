/*
 * Runs the sync screen, where four buttons (upload, download, end of day, do all) each fill a
 * SynchOptions object and then start or restart the one loader under SYSTEM5_LOADER_ID.
 * onCreateLoader builds a System5Connector from the stored preferences, takes a screen-bright wake
 * lock and creates a System5Loader, which reports progress strings through the handler into the
 * on-screen list. onLoadFinished writes the connector's settings and department details back to
 * preferences, reloads app data, releases the lock and clears _loading. Every start path first
 * checks _loading, so only one run happens at a time. _loaderInitialized picks initLoader for the
 * first run and restartLoader after that.
 */
package com.seltedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.seltedex.business.ComplexQuery;
import com.seltedex.business.Log;
import com.seltedex.enums.GradientColors;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassTaskLoader;
import com.seltedex.loader.SynchOptions;
import com.seltedex.loader.System5Loader;
import com.seltedex.system5.System5Connector;

import java.util.ArrayList;

/**
 * Fragment that is also its own loader callback and the click listener for the postpone and close
 * buttons.
 */
public class SyncFragment extends Fragment implements
        LoaderCallbacks<System5Connector>, OnClickListener {
    public static final String TAG = "SyncFragment";

    /**
     * The host activity must implement this; onAttach enforces it, and postpone and close clicks
     * are passed to it.
     */
    public interface OnOverrideClickListener {
        public void onOverrideClick(View v);
    }

    /**
     * Set in onAttach from the host activity; onClick forwards to it.
     */
    private OnOverrideClickListener mOnSyncClick;
    private AppPreferences _appPrefs;

    /**
     * All sync operations share this id, so a later request replaces the earlier loader instead of
     * running beside it.
     */
    private static final int SYSTEM5_LOADER_ID = 1;
    /**
     * Backing list of _progressAdapter; the handler appends to it directly, so it must exist
     * before any progress message arrives.
     */
    private ArrayList<String> _progressMessages;
    private ArrayAdapter<String> _progressAdapter;
    /**
     * False until the first initLoader call; after that, restartLoader is used so onCreateLoader
     * runs again with the new options.
     */
    private boolean _loaderInitialized;
    /**
     * True from the start of onCreateLoader until onLoadFinished finishes or loader creation
     * fails; read by safeToClose and by every start path.
     */
    private boolean _loading;
    /**
     * Rebuilt for each operation, always behind a !_loading check, so onLoadFinished reads the
     * same options the running loader was given.
     */
    private SynchOptions _synchOptions;
    private WindwardApplication _app;
    /**
     * Acquired in onCreateLoader and released at the end of onLoadFinished.
     */
    private PowerManager.WakeLock _wl;
    /**
     * When checked, a run sets the error flag before it starts, and the bug report dialog opens
     * after it ends.
     */
    CheckBox errorLogCheckbox;

    // Listen for progress messages and add them to the screen.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a String; any other object makes this cast throw ClassCastException.
            _progressMessages.add((String) msg.obj);

            // The list is changed directly rather than through the adapter, so the adapter has to
            // be told in order to redraw.
            _progressAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public SyncFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement the interface fails here, and the
            // ClassCastException is rethrown as IllegalArgumentException.
            mOnSyncClick = (OnOverrideClickListener) activity;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(
                    "Activity must implement OnOverrideClickListener");
        }
    }

    /**
     * False while a loader run is in progress, so the host can refuse to leave mid-sync.
     */
    public boolean safeToClose() {
        return !_loading;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity exists at this point, so getActivity() is non-null for the casts and
        // lookups below.
        _app = (WindwardApplication) getActivity().getApplication();
        _synchOptions = new SynchOptions();
        _loaderInitialized = false;
        _loading = false;
        // Created before the adapter at the end of this method wraps it.
        _progressMessages = new ArrayList<String>();

        _appPrefs = new AppPreferences(getActivity());
        _appPrefs.SetPrefDefaults(getActivity());

        // If the error-log preference is on, the box is forced checked and disabled, so every run
        // in this screen turns the error flag on.
        errorLogCheckbox = (CheckBox) getView().findViewById(R.id.cb_sync_enablelog);
        if (_appPrefs.getErrorLogSetting()) {
            errorLogCheckbox.setChecked(true);
            errorLogCheckbox.setEnabled(false);
        }

        // Leaves the error flag cleared when the screen opens; a run turns it on again only if the
        // checkbox is checked.
        com.seltedex.business.Log.setErrorFlag(true);
        com.seltedex.business.Log.setErrorFlag(false);

        Button btnUpload = (Button) getView().findViewById(
                R.id.bt_system5Upload);

        btnUpload.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Demo mode is a string resource compared with "Y" ignoring case; in demo mode
                // each of the four buttons shows a dialog and starts no loader.
                if (getResources().getString(R.string.demomode).equalsIgnoreCase("Y")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Windward Mobile POS Demo Mode");
                    alertDialog.setMessage("Synchronizing with System Five is disabled in demonstration mode.");
                    alertDialog.show();
                } else {
                    if (errorLogCheckbox.isChecked()) {
                        com.seltedex.business.Log.setErrorFlag(true);
                    }

                    if (!_loading) {
                        // Upload builds fresh options with only upload-all-invoices set, dropping
                        // whatever the previous operation set.
                        _synchOptions = new SynchOptions();
                        _synchOptions.setUploadAllInvoices();
                        getLoaderManager().getLoader(SYSTEM5_LOADER_ID);
                        // initLoader on an id that already has a loader reuses it without calling
                        // onCreateLoader, so later runs need restartLoader to pick up new options.
                        if (!_loaderInitialized) {
                            // The returned loader is started explicitly with forceLoad, or its id
                            // is destroyed when creation failed.
                            forceLoadIfCreated(getLoaderManager().initLoader(SYSTEM5_LOADER_ID, null, SyncFragment.this));
                            _loaderInitialized = true;
                        } else {
                            forceLoadIfCreated(getLoaderManager().restartLoader(SYSTEM5_LOADER_ID, null, SyncFragment.this));
                        }
                    }
                }
            }
        });

        Button btnDownload = (Button) getView().findViewById(
                R.id.bt_system5Download);
        btnDownload.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (getResources().getString(R.string.demomode).equalsIgnoreCase("Y")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Windward Mobile POS Demo Mode");
                    alertDialog.setMessage("Synchronizing with System Five is disabled in demonstration mode.");
                    alertDialog.show();
                } else {

                    DataClassTaskLoader loader = new DataClassTaskLoader();
                    // Counts the invoices stored on the device; for example, with 3 invoices the
                    // download is refused with a dialog, and it proceeds only when the count is 0.
                    ComplexQuery record = (ComplexQuery) loader.query(getActivity(),
                            BundleHandler.queryInvoiceCount());
                    if (record.getInvoiceCount() > 0) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle("Synchronization Process");
                        alertDialog.setMessage("You can not download data while there are invoices currently " +
                                "on the tablet. Please run the End of Day process to upload all invoices " +
                                "to System Five.");
                        alertDialog.show();
                    } else {
                        if (errorLogCheckbox.isChecked()) {
                            com.seltedex.business.Log.setErrorFlag(true);
                        }

                        if (!_loading) {
                            // A download is also refused while the application holds an active
                            // invoice.
                            if (_app.getActiveInvoice() == null) {
                                // Download options come from preferences; see
                                // setSynchDownloadOptions.
                                setSynchDownloadOptions();
                                getLoaderManager()
                                        .getLoader(SYSTEM5_LOADER_ID);
                                if (!_loaderInitialized) {
                                    forceLoadIfCreated(getLoaderManager()
                                            .initLoader(SYSTEM5_LOADER_ID,
                                                    null, SyncFragment.this));
                                    _loaderInitialized = true;
                                } else {
                                    forceLoadIfCreated(getLoaderManager()
                                            .restartLoader(SYSTEM5_LOADER_ID,
                                                    null, SyncFragment.this));
                                }
                            }else{
                                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                                        .setIcon(R.drawable.ic_launcher_windwarddemov3)
                                        .setTitle("Cannot sync with server while there is an active invoice")
                                        .setMessage("There is currently an active invoice. Please either complete or cancel the transaction before syncing with the server!")
                                        .setNegativeButton("Close", null)
                                        .create().show();
                            }
                        }

                    }
                }
            }

        });


        Button btnEndOfDay = (Button) getView().findViewById(
                R.id.bt_system5EndOfDay);
        btnEndOfDay.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (getResources().getString(R.string.demomode).equalsIgnoreCase("Y")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Windward Mobile POS Demo Mode");
                    alertDialog.setMessage("Synchronizing with System Five is disabled in demonstration mode.");
                    alertDialog.show();
                } else {
                    // When the close-batch preference is on, the run waits for Proceed in a
                    // confirmation dialog, and Cancel starts nothing.
                    boolean confrimEndofDay = _appPrefs.getSynchCloseBatchEnabled();
                    if (confrimEndofDay) {
                        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                                .setIcon(R.drawable.ic_launcher_windwarddemov3)
                                .setTitle("Make sure the Z report has been printed!")
                                .setMessage("Click Proceed to continue with the operation seleted.  WARNING!: Ensure you have closed out the day and printed the Z report before continuing as the selected operation will remove all transactions and you will be unable  to print the Z report afterwards!")
                                .setNegativeButton("Cancel", null)
                                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (errorLogCheckbox.isChecked()) {
                                            com.seltedex.business.Log.setErrorFlag(true);
                                        }
                                        // false means end of day only, with no download or upload.
                                        runEndofDayProcess(false);
                                    }
                                })
                                .create().show();
                    } else {
                        runEndofDayProcess(false);
                    }
                }
            }

        });

        Button btnDoAll = (Button) getView().findViewById(
                R.id.bt_system5DoAll);
        btnDoAll.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (getResources().getString(R.string.demomode).equalsIgnoreCase("Y")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Windward Mobile POS Demo Mode");
                    alertDialog.setMessage("Synchronizing with System Five is disabled in demonstration mode.");
                    alertDialog.show();
                } else {
                    boolean confrimEndofDay = _appPrefs.getSynchCloseBatchEnabled();
                    if (confrimEndofDay) {
                        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                                .setIcon(R.drawable.ic_launcher_windwarddemov3)
                                .setTitle("Make sure the Z report has been printed!")
                                .setMessage("Click Proceed to continue with the operation seleted.  WARNING!: Ensure you have closed out the day and printed the Z report before continuing as the selected operation will remove all transactions and you will be unable  to print the Z report afterwards!")
                                .setNegativeButton("Cancel", null)
                                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (errorLogCheckbox.isChecked()) {
                                            com.seltedex.business.Log.setErrorFlag(true);
                                        }
                                        // true adds the preference-based download and
                                        // upload-all-invoices on top of end of day.
                                        runEndofDayProcess(true);
                                    }
                                })
                                .create().show();
                    } else {
                        runEndofDayProcess(true);
                    }
                }
            }

        });

        // Postpone and close sit in the same spot, and only one is visible; toggleButtons later
        // switches to the close state.
        Button bt_postpone = (Button) getView().findViewById(R.id.bt_postpone);
        Button bt_close = (Button) getView().findViewById(R.id.bt_sync_close);

        // While a sync is required, only postpone gets a listener; otherwise only close does. Both
        // forward to the host activity through onClick.
        if (_appPrefs.isSyncRequired()) {
            bt_postpone.setVisibility(View.VISIBLE);
            bt_postpone.setOnClickListener(this);
            bt_close.setVisibility(View.INVISIBLE);
        } else {
            bt_postpone.setVisibility(View.INVISIBLE);
            bt_close.setVisibility(View.VISIBLE);
            bt_close.setOnClickListener(this);
        }

        ListView progressListView = (ListView) getView().findViewById(
                R.id.system5ProgressList);

        // The adapter wraps _progressMessages itself, so strings the handler appends show up once
        // it calls notifyDataSetChanged.
        _progressAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, _progressMessages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 rows are TextViews, which makes the casts valid; each row
                // gets white 16sp text with a black shadow.
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setShadowLayer(2, 2, 2, Color.BLACK);
                ((TextView) v).setTextColor(Color.WHITE);
                ((TextView) v).setTextSize(16);
                return v;
            }
        };

        progressListView.setAdapter(_progressAdapter);
    }

    /**
     * Accounts are downloaded only when that preference is on, either full or delta; inventory is
     * always downloaded, full or delta. For example, accounts off and full inventory on gives a
     * full inventory download only.
     */
    private void setSynchDownloadOptions() {
        _synchOptions = new SynchOptions();
        if (_appPrefs.getSynchAccounts()) {
            _synchOptions.setDownloadAccounts();
            if (_appPrefs.getSynchFullAccountsBoolean())
                _synchOptions.setDoFullAccountsDownload();
            else
                _synchOptions.setDoDeltaAccountsDownload();
        }

        if (_appPrefs.getSynchFullInventoryBoolean())
            _synchOptions.setDoFullInventoryDownload();
        else
            _synchOptions.setDoDeltaInventoryDownload();
    }

    /**
     * doAll true starts from the download options and adds end of day and upload all; false sets
     * end of day only. A call made while a run is in progress is silently ignored.
     */
    private void runEndofDayProcess(boolean doAll) {
        if (!_loading) {
            if (doAll) {
                setSynchDownloadOptions();
                _synchOptions.setDoEndOfDay();
                _synchOptions.setUploadAllInvoices();
            } else {
                _synchOptions = new SynchOptions();
                _synchOptions.setDoEndOfDay();
            }

            getLoaderManager().getLoader(
                    SYSTEM5_LOADER_ID);
            if (!_loaderInitialized) {
                forceLoadIfCreated(getLoaderManager()
                        .initLoader(SYSTEM5_LOADER_ID, null, SyncFragment.this));
                _loaderInitialized = true;
            } else {
                forceLoadIfCreated(getLoaderManager()
                        .restartLoader(SYSTEM5_LOADER_ID, null, SyncFragment.this));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without a parent container no view is inflated; attachToRoot is false because the
        // framework attaches the returned view itself.
        return (container == null) ? null : inflater.inflate(
                R.layout.layout_sync, container, false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Button backgrounds are rebuilt on every resume, not only once at creation.
        setStyles();
    }

    private void setStyles() {
        Button bt_system5_upload = (Button) getView().findViewById(
                R.id.bt_system5Upload);
        Button bt_system5_download = (Button) getView().findViewById(
                R.id.bt_system5Download);
        Button bt_system5_sync = (Button) getView().findViewById(
                R.id.bt_system5DoAll);
        Button bt_system5_endofday = (Button) getView().findViewById(
                R.id.bt_system5EndOfDay);
        Button bt_postpone = (Button) getView().findViewById(R.id.bt_postpone);
        Button bt_close = (Button) getView().findViewById(R.id.bt_sync_close);

        // The four sync buttons use the Kelly_Green gradient, postpone uses Red and close uses
        // Orange.
        bt_system5_upload.setBackgroundDrawable(setButtonStyle(Gradients
                .AllGradients().get(GradientColors.Kelly_Green)));
        bt_system5_upload.setShadowLayer(2, 2, 1, Color.BLACK);

        bt_system5_download.setBackgroundDrawable(setButtonStyle(Gradients
                .AllGradients().get(GradientColors.Kelly_Green)));
        bt_system5_download.setShadowLayer(2, 2, 1, Color.BLACK);

        bt_system5_sync.setBackgroundDrawable(setButtonStyle(Gradients
                .AllGradients().get(GradientColors.Kelly_Green)));
        bt_system5_sync.setShadowLayer(2, 2, 1, Color.BLACK);

        bt_system5_endofday.setBackgroundDrawable(setButtonStyle(Gradients
                .AllGradients().get(GradientColors.Kelly_Green)));
        bt_system5_endofday.setShadowLayer(2, 2, 1, Color.BLACK);

        bt_postpone.setBackgroundDrawable(setButtonStyle(Gradients
                .AllGradients().get(GradientColors.Red)));
        bt_postpone.setShadowLayer(2, 2, 1, Color.BLACK);

        bt_close.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients()
                .get(GradientColors.Orange)));
        bt_close.setShadowLayer(2, 2, 1, Color.BLACK);
    }

    /**
     * Builds a pressed/normal state drawable from one gradient colour set: pressed uses C at both
     * ends and B in the middle, normal uses B at the ends and D in the middle, and both pass
     * colour E with the same shape arguments.
     */
    private Drawable setButtonStyle(GradientColor btnColor) {
        GradientDrawable bkg_Pressed = Gradients.newGradientShape(
                GradientDrawable.Orientation.TR_BL,
                10,
                10,
                1,
                btnColor.getColorE(),
                new int[]{btnColor.getColorC(), btnColor.getColorB(),
                        btnColor.getColorB(), btnColor.getColorB(),
                        btnColor.getColorB(), btnColor.getColorC()});

        GradientDrawable bkg_Normal = Gradients.newGradientShape(
                GradientDrawable.Orientation.TR_BL,
                10,
                10,
                1,
                btnColor.getColorE(),
                new int[]{btnColor.getColorB(), btnColor.getColorD(),
                        btnColor.getColorD(), btnColor.getColorD(),
                        btnColor.getColorD(), btnColor.getColorB()});

        StateListDrawable btn_state = new StateListDrawable();

        // StateListDrawable takes the first matching state, and the empty state set matches
        // anything, so the pressed state must be added before it.
        btn_state
                .addState(new int[]{android.R.attr.state_pressed}, bkg_Pressed);
        btn_state.addState(new int[]{}, bkg_Normal);
        // Leaving the pressed state fades out over the platform's medium animation time.
        btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

        return btn_state;
    }

    @Override
    public Loader<System5Connector> onCreateLoader(int id, Bundle bundle) {
        // Set first so that clicks made while the loader is being built are ignored by the
        // !_loading checks.
        _loading = true;
        System5Loader loader = null;

        try {
            String _friendlyName = _appPrefs.getFriendlyName();
            String key = _appPrefs.getServerIP();
            // Port, terminal and department are parsed as integers; a non-numeric preference
            // throws, the catch below logs it and clears _loading, and null is returned.
            int portNumber = Integer.parseInt(_appPrefs.getServerPort());
            String login = _appPrefs.getServerUsername();
            String password = _appPrefs.getServerPassword();
            int terminalId = Integer.parseInt(_appPrefs.getDeviceTerminal());
            String deviceSerial = _appPrefs.getDeviceSerial();
            int deptId = Integer.parseInt(_appPrefs.getCompanyDept());
            String s5SerialNumber = _appPrefs.getLicenseKey();
            String s5DSN = _appPrefs.getS5DSN();

            System5Connector connector = new System5Connector(_friendlyName, deviceSerial, key,
                    portNumber, login, password, terminalId, deptId, s5SerialNumber, s5DSN, _appPrefs.getDefaultClerkIdAsInteger());

            // The screen-bright wake lock keeps the device awake for the whole run; it is released
            // in onLoadFinished.
            PowerManager pm = (PowerManager) getActivity().getSystemService( Context.POWER_SERVICE);
            _wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Synch");
            _wl.acquire();
            loader = new System5Loader(getActivity(), handler, connector,
                    _synchOptions, _app.getTaxes());
        } catch (Exception e) {
            Log.e("SyncFragment.",
                    "Unable to create loader. " + e.getLocalizedMessage());
            _loading = false;
        }

        // null when creation failed, which forceLoadIfCreated handles by destroying the loader id.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<System5Connector> loader,
                               System5Connector connector) {

        // Values held by the connector after the run replace the stored connection, licence and
        // device settings, so the next onCreateLoader uses them.
        _appPrefs.saveServerUsername(connector.getLogin()); // login
        _appPrefs.saveServerPassword(connector.getPassword()); // password
        _appPrefs.saveServerIP(connector.getServerAddress()); // serverIp
        _appPrefs.saveServerPort(String.valueOf(connector.getPortNumber())); // serverPort
        _appPrefs.saveDeviceTerminal(String.valueOf(connector.getTerminalId())); // device terminal
        _appPrefs.saveDeviceSerial(connector.getUniqueMachineId()); // device serial
        _appPrefs.saveFriendlyName(connector.getFriendlyName()); // friendly name
        _appPrefs.saveLicenseKey(connector.getS5SerialNumber()); // serial number
        _appPrefs.saveS5DSN(connector.getS5DSN()); // dsn
        // Department details from the connector fill the stored company address, contact and tax
        // area fields.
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
        // The default clerk id is written only when it differs from the stored integer value.
        if (_appPrefs.getDefaultClerkIdAsInteger() != connector.getDefaultUserId())
            _appPrefs.saveDefaultClerkId(String.valueOf(connector.getDefaultUserId()));
        // The commission option is saved only when the type is present, and it must be a numeric
        // string for parseInt.
        if (connector.getCommissingType() != null) {
            _appPrefs.saveCommissionOption(Integer.parseInt(connector.getCommissingType()));
        }
        // Taxes are always reloaded; employees and both grids are reset only when the options
        // included downloading users.
        _app.reloadTaxes();
        if (_synchOptions.getDownloadUsers()) {
            _app.reloadEmployees();
            _app.setLowerGridUnLoaded();
            _app.setUpperGridUnLoaded();
        }
        // Only an end-of-day run that did not error out clears the sync-required preference (it
        // saves false here) and switches to the close button.
        if (!connector.getErroredOut() && _synchOptions.getDoEndOfDay()) {
            _appPrefs.saveSyncRequired(connector.getErroredOut());
            toggleButtons();
        }
        // With error logging on, the error flag is cleared, debug reporting replaces crash
        // reporting and the bug report dialog opens.
        if (errorLogCheckbox.isChecked()) {

            com.seltedex.business.Log.setErrorFlag(false);
            _app.setUseCrashReport(false);
            _app.setUseDebugReport(true);
            showBugReportDialogFragment(this.getActivity());

        }
        // The lock is released and _loading cleared last, so safeToClose stays false until every
        // save above is done.
        _wl.release();
        _loading = false;
    }

    @Override
    public void onLoaderReset(Loader<System5Connector> loader) {
        // nothing to be done here.
    }

    /**
     * forceLoad starts the new loader right away; a null loader means onCreateLoader failed, so
     * the id is destroyed instead.
     */
    private void forceLoadIfCreated(Loader<System5Connector> loader) {
        if (loader != null) {
            loader.forceLoad();
        } else {
            getLoaderManager().destroyLoader(SYSTEM5_LOADER_ID);
        }
    }

    @Override
    public void onClick(View v) {
        // Postpone and close clicks go straight to the host activity.
        mOnSyncClick.onOverrideClick(v);
    }

    /**
     * Moves to the close state: postpone is hidden, close is shown and gets the listener, as in
     * onActivityCreated when no sync is required.
     */
    public void toggleButtons() {
        Button bt_postpone = (Button) getView().findViewById(R.id.bt_postpone);
        Button bt_close = (Button) getView().findViewById(R.id.bt_sync_close);
        bt_postpone.setVisibility(View.INVISIBLE);
        bt_close.setVisibility(View.VISIBLE);
        bt_close.setOnClickListener(this);
    }

    /**
     * Any dialog already under the tag is removed in the same transaction that adds the new one,
     * so at most one stays. commitAllowingStateLoss keeps the commit from throwing if the activity
     * has already saved its state.
     */
    private static void showBugReportDialogFragment(Activity activity) {
        BugReportDialogFragment bugReportDialog = (BugReportDialogFragment) activity.getFragmentManager().findFragmentByTag("BugReportDialogFragment");
        FragmentTransaction ftBugReportDialog = activity.getFragmentManager().beginTransaction();
        if (bugReportDialog != null) {
            ftBugReportDialog.remove(bugReportDialog);
        }
        bugReportDialog = new BugReportDialogFragment();
        ftBugReportDialog.add(bugReportDialog, "BugReportDialogFragment");
        ftBugReportDialog.commitAllowingStateLoss();
    }

    /**
     * Removes the dialog under the same tag if present; the transaction is committed even when
     * nothing was found.
     */
    public static void closeBugReportDialogFragment(Activity activity){
        FragmentTransaction ftbugDialog = activity.getFragmentManager().beginTransaction();
        BugReportDialogFragment bugDialog = (BugReportDialogFragment) activity.getFragmentManager().findFragmentByTag("BugReportDialogFragment");
        if (bugDialog != null) {
            ftbugDialog.remove(bugDialog);
        }
        ftbugDialog.commitAllowingStateLoss();
    }
}
