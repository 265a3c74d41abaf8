/*
 * Runs a two-panel task screen where the left and right containers each show one task fragment at
 * a time. The task fragments are the time clock, the checklist, the inventory count, a
 * pending-transaction list and the sync. The intent's task_state extra decides what loads on a
 * fresh start, and the options menu loads more later. Panel loads go through addFragment, which
 * records each container's current tag in _leftTag/_rightTag; these tags, the fresh-run flag and
 * the sync side are saved so a recreated activity skips the initial load. Fragment callbacks
 * arrive here to save or discard checklists and counts after a clerk PIN check, toggle an
 * employee's in/out status, close or postpone sync, and send bug reports. Back and Up are blocked
 * while a sync runs or is required, and need confirmation while a checklist or count is open.
 */
package com.seltedex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seltedex.adapter.ChecklistAdapter;
import com.seltedex.adapter.InventoryCountAdapter;
import com.seltedex.adapter.UserGridAdapter;
import com.seltedex.business.CheckInOut;
import com.seltedex.business.ChecklistItem;
import com.seltedex.business.ComplexQuery;
import com.seltedex.business.Employee;
import com.seltedex.business.Log;
import com.seltedex.business.Report;
import com.seltedex.enums.ChecklistFlag;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.InventoryCountFlag;
import com.seltedex.enums.ScreenFlag;
import com.seltedex.enums.TaskStateFlag;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassTaskLoader;
import com.seltedex.printers.EmailPrinter;
import com.seltedex.printers.PreviewPrinter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the callback interfaces of the fragments and dialogs it hosts, so their button, item
 * and finish events are handled in this activity rather than inside the fragments.
 */
public class SynchActivity extends Activity implements ChecklistFragment.OnClickListener, ChecklistFragment.OnItemClickListener,
        ChecklistFragment.OnChecklistClose, InOutFragment.OnItemClickListener, SyncFragment.OnOverrideClickListener,
        InventoryCountFragment.OnClickListener, PreviewPrinter.PreviewPrinterDialog.PreviewDoneClick,
        TransactionListFragment.OnTransactionListFinishedListener, BugReportDialogFragment.BugReportClick {

    /**
     * Names the two panel containers: getFragContainer maps each side to its view id, and
     * getFragTag/setFragTag map each side to its tag field.
     */
    private enum FragPosition {

        left,
        right
    }
    public static final String TAG = "SynchActivity";
    /**
     * Bundle keys under which onSaveInstanceState stores the two container tags, the fresh-run
     * flag and the sync side, read back in onCreate.
     */
    private static final String FRAG_TAG_LEFT = "lefttag";
    private static final String FRAG_TAG_RIGHT = "righttag";
    private static final String ACTIVITY_FRESH_RUN = "freshrun";
    /**
     * Intent extra key naming the task set; its string value is converted by
     * TaskStateFlag.fromString.
     */
    private static final String TASK_STATE = "task_state";
    private static final String SYNC_POSITION = "syncposition";
    private WindwardApplication _app;
    private AppPreferences _appPrefs;
    private TaskStateFlag _taskState;
    /**
     * Each side's tag is the fragment tag last added to that container, or an empty string when
     * the container counts as free; addFragment adds straight away on empty and otherwise asks
     * fragRemoveOK before replacing.
     */
    private String _leftTag = "";
    private String _rightTag = "";
    /**
     * Starts true and is set false after the first load of task fragments; because it is saved and
     * restored, a recreated activity skips that load.
     */
    private boolean _freshRun = true;
    /**
     * Employee picked in a save dialog's spinner; it is reset to a new Employee whenever a save
     * dialog opens and replaced as the spinner selection changes.
     */
    private Employee _clerkSelected;
    /**
     * Side used by the last checkForPendingInvoices call, so onTransactionListFinished can put the
     * sync in the same container; it stays null until that method has run.
     */
    private FragPosition _syncPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application object shared across the app; it supplies the training and demo flags, the
        // employee list, checklist and count history, and the report to print.
        _app = (WindwardApplication) getApplication();

        // If Training Mode set, show up on activity title
        if (_app.isTrainingMode()) {
            // Appends a marker to the title so training mode is visible while on this screen.
            setTitle(getTitle() + " (Training mode)");
        }

        // determine AppPreferences
        _appPrefs = new AppPreferences(this);
        _appPrefs.SetPrefDefaults(this);

        setContentView(R.layout.activity_synch);
        // Shows the Up arrow; presses on it arrive in onOptionsItemSelected as android.R.id.home.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Restore the fragment tags and run state, e.g. after the device rotates
        if (savedInstanceState != null) {

            _leftTag = savedInstanceState.getString(FRAG_TAG_LEFT);
            _rightTag = savedInstanceState.getString(FRAG_TAG_RIGHT);
            _freshRun = savedInstanceState.getBoolean(ACTIVITY_FRESH_RUN);
            // This is null when the state was saved before checkForPendingInvoices ever ran,
            // because null was stored under SYNC_POSITION.
            _syncPosition = (FragPosition) savedInstanceState.getSerializable(SYNC_POSITION);
        }

        // Which task set should we present?
        Bundle extras = getIntent().getExtras();
        // Without extras the task set falls back to General; with extras the string under
        // TASK_STATE decides it.
        if (extras != null) {
            //The key argument here must match that used in the other activity
            _taskState = TaskStateFlag.fromString(extras.getString(TASK_STATE));
        } else {
            // default task is General
            _taskState = TaskStateFlag.General;
        }

        // If _freshRun is true in protected void.onCreate(), we can be fairly confident it isn't a 
        // "rotate the device" instance and so we can load opening and closing fragments as needed
        if (_freshRun) {
            // Example: an Opening launch puts the checklist on the left and the inventory count on
            // the right. A Closing launch puts the checklist on the left and either the
            // pending-invoice list or the sync on the right.
            switch (_taskState) {
                case Opening:
                    addChecklist(FragPosition.left);
                    addInventoryCount(FragPosition.right);
                    break;
                case Closing:
                    addChecklist(FragPosition.left);
                    checkForPendingInvoices(FragPosition.right);
                    break;
                case General:
                    // Start with just In/Out on the left
                    addInOutFragment(FragPosition.left);
                    break;
                default:
                    break;
            }
            // Cleared after the first load so that, once saved and restored, a recreated activity
            // relies on the retained fragments instead of adding them again.
            _freshRun = false;
        }
    }

    /**
     * Queries the pending invoice count and, when it is above zero, shows TransactionListFragment
     * in the given container; when it is zero the sync is shown there directly. With the list
     * shown, onTransactionListFinished adds the sync later on the same side.
     */
    public void checkForPendingInvoices(FragPosition fragSide) {

        // Are there unsynched invoices? If so, show them in a transaction list, otherwise show the sync
        _syncPosition = fragSide;
        DataClassTaskLoader loader = new DataClassTaskLoader();
        // The loader returns its result directly from this call; it is cast to ComplexQuery and
        // read for the invoice count.
        ComplexQuery record = (ComplexQuery) loader.query(SynchActivity.this, BundleHandler.queryPendingInvoiceCount());
        if (record.getInvoiceCount() > 0) {

            // If a TransactionListFragment is already attached under this tag, nothing is added.
            TransactionListFragment tranListFrag = (TransactionListFragment) getFragmentManager().findFragmentByTag("TransactionListFragment");
            if (tranListFrag == null) {
                TransactionListFragment newTranListFrag = new TransactionListFragment();
                // Retained so the fragment instance survives activity recreation, matching the
                // restored container tags.
                newTranListFrag.setRetainInstance(true);
                addFragment(fragSide, "TransactionListFragment", newTranListFrag);
            }
        } else {
            addSyncFragment(fragSide);
        }
    }

    /**
     * Saves the container tags, fresh-run flag and sync side so onCreate can restore them after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString(FRAG_TAG_LEFT, _leftTag);
        savedInstanceState.putString(FRAG_TAG_RIGHT, _rightTag);
        savedInstanceState.putBoolean(ACTIVITY_FRESH_RUN, _freshRun);
        savedInstanceState.putSerializable(SYNC_POSITION, _syncPosition);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_daily_tasks, menu);
        // Hide the checklist and inventory count items on small screens or for non-WFR users
        if (WindwardApplication.getScreenSize() == ScreenFlag.sw360 || _app.notWFR()) {
            menu.findItem(R.id.menu_checklist).setVisible(false);
            menu.findItem(R.id.menu_invcount).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean rtn = true;
        switch (item.getItemId()) {
            // Up applies the same checks, in the same order, as onBackPressed. A running sync
            // blocks exit with a toast, a required sync blocks it through isSyncNeeded's toast,
            // and open tasks need confirmation; only then does the activity finish.
            case android.R.id.home:
                // Don't allow the user to exit the activity if they started a sync and didn't wait for it to complete
                if (!isSyncRunning()) {
                    // Don't allow the user to exit the activity if the Required sync is required
                    if (!isSyncNeeded()) {

                        // Check if the user is actively engaged in a task
                        // and prompt to exit without completing it or cancel
                        String tasks = checkTasks();
                        if (tasks.length() > 0) {
                            confirmExitViaUp(tasks);
                        } else {
                            finish();
                        }
                    }
                } else {
                    Toast.makeText(this, "The sync is running, you cannot exit until it has finished", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menu_time_clock:
                // Each of these loads its fragment only if no fragment with that tag exists yet
                // and the target container's current task allows replacement.
                addInOutFragment(FragPosition.left);
                break;
            case R.id.menu_checklist:
                addChecklist(FragPosition.left);
                break;
            case R.id.menu_invcount:
                addInventoryCount(FragPosition.right);
                break;
            case R.id.menu_synch:
                // On small screens use the left panel, otherwise the right one
                if (WindwardApplication.getScreenSize() == ScreenFlag.sw360) {
                    checkForPendingInvoices(FragPosition.left);
                } else {
                    checkForPendingInvoices(FragPosition.right);
                }
                break;

            default:
                // Items not handled here go to the Activity default, and its result is returned.
                rtn = super.onOptionsItemSelected(item);
                break;
        }
        return rtn;
    }

    /**
     * Returns true and shows a toast when the stored sync-required flag is set, so callers stay on
     * this screen; the postpone dialog in onOverrideClick clears that flag.
     */
    private boolean isSyncNeeded() {
        boolean result = false;
        if (_appPrefs.isSyncRequired()) {
            Toast.makeText(this, "Complete or postpone the required sync before proceeding", Toast.LENGTH_LONG).show();
            result = true;
        }
        return result;

    }

    /**
     * Returns true only when a SyncFragment is attached and its safeToClose() reports false; with
     * no SyncFragment attached the result is false.
     */
    private boolean isSyncRunning() {
        boolean result = false;
        SyncFragment syncConfigFrag = (SyncFragment) getFragmentManager().findFragmentByTag("SyncFragment");
        if (syncConfigFrag != null) {
            if (syncConfigFrag.safeToClose()) {
                // The current sync activity has finished so sync is not running
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Puts a fragment into one panel. An empty tag for that side means the container is free, so
     * the fragment is added at once; otherwise fragRemoveOK decides, and on refusal nothing
     * changes apart from its toast. On success the side's tag is updated, and later checks and the
     * saved state depend on that tag.
     */
    private void addFragment(FragPosition fragSide, String newFragTag, Fragment newFrag) {
        boolean added = false;
        // A fragment that is already visible is left alone; a freshly created fragment is not yet
        // visible, so callers here pass this check.
        if (!newFrag.isVisible()) {

            // Create new transaction
            FragmentTransaction ftFrag = getFragmentManager().beginTransaction();
            if (getFragTag(fragSide).length() == 0) {

                // Add the fragment and allow it to go unchallenged
                ftFrag.add(getFragContainer(fragSide), newFrag, newFragTag);
                ftFrag.commit();
                added = true;
            } else {
                // Example: with ChecklistFragment on the left, loading InOutFragment there is
                // refused with a toast, while an InOutFragment or TransactionListFragment on that
                // side is replaced.
                if (fragRemoveOK(getFragTag(fragSide))) {
                    //  Clear what may already be in our container
                    FragmentManager fragMan = this.getFragmentManager();
                    Fragment doneFrag = fragMan.findFragmentByTag(getFragTag(fragSide));
                    ftFrag.remove(doneFrag);
                    // Add the fragment
                    ftFrag.add(getFragContainer(fragSide), newFrag, newFragTag);
                    // Add transition
                    ftFrag.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Execute any pending transactions before committing this one
                    fragMan.executePendingTransactions();
                    ftFrag.commit();
                    added = true;
                }
            }

            // On refusal the tag stays as it was, so the container keeps reporting its current
            // task.
            if (added) {
                // Save a tag of the last item to be loaded in this container
                setFragTag(fragSide, newFragTag);
            }
        }
    }

    /**
     * Only the sync, checklist and inventory count tags block replacement, each with its own
     * toast; any other tag, including InOutFragment and TransactionListFragment, returns true
     * silently.
     */
    private boolean fragRemoveOK(String oldFragTag) {

        // Don't replace a task that is already in progress unless user is completely done with it
        boolean isAllowable = true;
        if (oldFragTag.equals("SyncFragment")) {
            isAllowable = false;
            Toast.makeText(this, "Close the sync before proceeding", Toast.LENGTH_LONG).show();
        } else if (oldFragTag.equals("ChecklistFragment")) {

            isAllowable = false;
            Toast.makeText(this, "Complete or Cancel the Checklist before proceeding", Toast.LENGTH_LONG).show();

        } else if (oldFragTag.equals("InventoryCountFragment")) {
            isAllowable = false;
            Toast.makeText(this, "Complete or Cancel the Inventory Count before proceeding", Toast.LENGTH_LONG).show();
        }

        return isAllowable;
    }

    /**
     * Adds the time clock to the given side unless an InOutFragment already exists, in which case
     * nothing happens even if it sits in the other container.
     */
    private void addInOutFragment(FragPosition fragSide) {
        // Does this name exist already? If not, add InOutFragment
        InOutFragment userFrag = (InOutFragment) getFragmentManager().findFragmentByTag("InOutFragment");
        if (userFrag == null) {
            InOutFragment newUserFrag = new InOutFragment();
            newUserFrag.setRetainInstance(true);
            addFragment(fragSide, "InOutFragment", newUserFrag);
        }
    }

    /**
     * Logs the last completed checklist's details, then picks Opening if doWeNeedCheckList reports
     * it needed, otherwise Closing if needed, otherwise Unknown. Unknown only shows a toast. A
     * known type is passed to a new fragment, but nothing is added if a ChecklistFragment already
     * exists.
     */
    private void addChecklist(FragPosition fragSide) {

        Log.d(TAG, "Checklist completed Username: " + _app.getLastCheckListCompletedInfo().getEmployeeName());
        Log.d(TAG, "Checklist completed type: " + _app.getLastCheckListCompletedInfo().getLastChecklistType().toString());
        Log.d(TAG, "Checklist completed date: " + _app.getLastCheckListCompletedInfo().getLastCompleteTime());
        Log.d(TAG, "Checklist: need closing? " + _app.getLastCheckListCompletedInfo().doWeNeedCheckList(this, ChecklistFlag.Closing));
        Log.d(TAG, "Checklist: need opening? " + _app.getLastCheckListCompletedInfo().doWeNeedCheckList(this, ChecklistFlag.Opening));

        // Display the appropriate checklist or prompt user that both checklists completed for the day
        _app.getLastCheckListCompletedInfo().doWeNeedCheckList(this, ChecklistFlag.Closing);
        ChecklistFlag nextChecklist = ChecklistFlag.Unknown;
        if (_app.getLastCheckListCompletedInfo().doWeNeedCheckList(this, ChecklistFlag.Opening)) {
            nextChecklist = ChecklistFlag.Opening;
        } else if (_app.getLastCheckListCompletedInfo().doWeNeedCheckList(this, ChecklistFlag.Closing)) {
            nextChecklist = ChecklistFlag.Closing;
        }

        if (nextChecklist != ChecklistFlag.Unknown) {

            // Does this name exist already? If not add it
            ChecklistFragment checklistFrag = (ChecklistFragment) getFragmentManager().findFragmentByTag("ChecklistFragment");
            if (checklistFrag == null) {
                // The flag is passed as its ordinal, so reordering the ChecklistFlag constants
                // changes which checklist a given int denotes.
                checklistFrag = ChecklistFragment.newInstance(nextChecklist.ordinal());
                checklistFrag.setRetainInstance(true);
                addFragment(fragSide, "ChecklistFragment", checklistFrag);
            }
        } else {
            Toast.makeText(this, "All Checklists have been completed for the day!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds an InventoryCountFragment to the current activity
     *    
     */
    private void addInventoryCount(FragPosition fragSide) {

        // Display the appropriate Inventory Count or prompt user that both counts completed for the day
        InventoryCountFlag nextInventoryCount = InventoryCountFlag.unknown;
        // Opening takes priority: it is chosen whenever doWeNeedCount reports it needed, and
        // closing is checked only otherwise.
        if (_app.getLastCountCompleted().doWeNeedCount(this, InventoryCountFlag.opening)) {
            nextInventoryCount = InventoryCountFlag.opening;
        } else if (_app.getLastCountCompleted().doWeNeedCount(this, InventoryCountFlag.closing)) {
            nextInventoryCount = InventoryCountFlag.closing;
        }

        if (nextInventoryCount != InventoryCountFlag.unknown) {

            // Does this name exist already? If not add it
            InventoryCountFragment invCountFrag = (InventoryCountFragment) getFragmentManager().findFragmentByTag("InventoryCountFragment");
            if (invCountFrag == null) {
                // Passed as an ordinal, so the InventoryCountFlag constant order must stay in step
                // with how the fragment reads the int.
                invCountFrag = InventoryCountFragment.newInstance(nextInventoryCount.ordinal());
                invCountFrag.setRetainInstance(true);
                addFragment(fragSide, "InventoryCountFragment", invCountFrag);
            }
        } else {
            Toast.makeText(this, "All Inventory Counts have been completed for the day!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds a SyncFragment to the current activity
     *    
     */
    private void addSyncFragment(FragPosition fragSide) {
        // Does this name exist already? If not add it
        SyncFragment syncConfigFrag = (SyncFragment) getFragmentManager().findFragmentByTag("SyncFragment");
        // An existing SyncFragment is kept, so this method does not put a second sync on screen.
        if (syncConfigFrag == null) {
            SyncFragment newSyncConfigFrag = new SyncFragment();
            newSyncConfigFrag.setRetainInstance(true);
            addFragment(fragSide, "SyncFragment", newSyncConfigFrag);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Styles are applied on every resume, so a changed action bar color takes effect when the
        // user returns to this screen.
        setStyles();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds the action bar gradient from the app's chosen color set and the sync layout
     * background from the Royal_Blue set. Each uses Gradients.newGradientShape with a color list
     * taken from the set's C, D and E colors.
     */
    private void setStyles() {
        ActionBar aBar = getActionBar();
        GradientColor gd_aBar = (GradientColor) Gradients.AllGradients().get(WindwardApplication.getActionBarColor());
        aBar.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 0, 0, GradientDrawable.RECTANGLE,
                gd_aBar.getColorC(), new int[]{
                    gd_aBar.getColorC(), gd_aBar.getColorE(), gd_aBar.getColorD(), gd_aBar.getColorC(), gd_aBar.getColorE()
                }));
        // Rebuilds the options menu, so onCreateOptionsMenu runs again and reapplies the item
        // visibility rules.
        invalidateOptionsMenu();

        LinearLayout syncBackground = (LinearLayout) findViewById(R.id.ll_sync);
        GradientColor gd_fcconfig = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
        syncBackground.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BR_TL, 0, 0, GradientDrawable.RECTANGLE, gd_fcconfig.getColorC(),
                new int[]{gd_fcconfig.getColorD(), gd_fcconfig.getColorC(), gd_fcconfig.getColorD()}));
    }

    @Override
    public void onChecklistButtonClick(View view) {
        ChecklistFragment checklistFrag = (ChecklistFragment) getFragmentManager().findFragmentByTag("ChecklistFragment");
        switch (view.getId()) {
            case R.id.bt_checklist_complete:
                if (checklistValidated()) {
                    // Function calls ChecklistFragment removal upon success
                    saveChecklist();
                } else {
                    Toast.makeText(this, "One or more checklist items have not been completed!", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.bt_checklist_cancel:
                if (checklistFrag != null) {
                    // Confirm discarding the checklist in progress
                    final Context context = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
                    AlertDialog ad = new AlertDialog.Builder(context).setIcon(R.drawable.ic_launcher_windwarddemov3).setTitle("Checklist in progress!").setMessage(
                            "Click Discard to discard changes or Cancel to stay and complete the Checklist").setNegativeButton("Cancel", null).setPositiveButton("Discard", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                            closeChecklistFragment();
                        }
                    }).create();
                    ad.show();
                }
                break;
        }
    }

    /**
     * Opens a dialog where a clerk is picked from the app's employee list and a PIN is entered. On
     * a correct PIN the checklist is saved under that clerk and the fragment is removed.
     */
    private void saveChecklist() {
        // Get user input via AlertDialog
        LayoutInflater li = LayoutInflater.from(this);
        View vwConfirmSave = li.inflate(R.layout.layout_userselect, null);
        final Spinner inputClerk = (Spinner) vwConfirmSave.findViewById(R.id.sp_select_user);
        ArrayList<String> _spinList = new ArrayList<String>();
        _clerkSelected = new Employee();

        for (Employee clerk : _app.getEmployees()) {
            _spinList.add(clerk.getUserName());
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.getApplicationContext(),
                android.R.layout.simple_spinner_item, _spinList) {

            @Override
            public View getDropDownView(int position, View convertView,
                    ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                // Pads each dropdown row and gives it an oval Royal_Blue gradient; the TextView
                // cast relies on simple_spinner_item rows being TextViews.
                view.setPadding(10, 15, 10, 15);

                GradientColor gd_spSales = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
                ((TextView) view).setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, 0, 0,
                        GradientDrawable.OVAL, gd_spSales.getColorC(), new int[]{
                            gd_spSales.getColorE(), gd_spSales.getColorD(), gd_spSales.getColorC()
                        }));

                return view;
            }
        };
        inputClerk.setAdapter(spinnerArrayAdapter);

        // Track the selected clerk
        inputClerk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // The spinner position indexes _app.getEmployees() directly, which lines up
                // because the rows were built from that same list in the same order.
                _clerkSelected = _app.getEmployees().get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Preset the selection to the default clerk
        inputClerk.setSelection(_app.getEmployees().getEmployeePositionByEmployeeId(_appPrefs.getDefaultClerkIdAsGUID()));

        final EditText inputPIN = (EditText) vwConfirmSave.findViewById(R.id.et_select_user_pin);
        // Masks the PIN as a password and stops the keyboard from opening a full-screen extract
        // editor.
        inputPIN.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputPIN.setTransformationMethod(PasswordTransformationMethod.getInstance());
        inputPIN.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // Create an alert builder
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle("Confirm Save")
                .setMessage("This operation will save the current checklist")
                .setIcon(R.drawable.ic_launcher_windwarddemov3)
                .setView(vwConfirmSave)
                .setPositiveButton("Ok", null)
                .setNegativeButton("Cancel", null);

        // Create and set a dialog listener to drop into the OK button
        final AlertDialog alert_prize = alert.create();
        alert_prize.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // getButton returns the button only once the dialog is shown, so the listener is
                // attached here. Replacing the default click handler keeps the dialog open when
                // the PIN check fails.
                Button okButton = alert_prize.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        boolean validated = true;
                        // compareToEncryptedPinNumber checks the typed text against the stored PIN
                        // of the clerk currently chosen in the spinner; a mismatch marks the field
                        // and leaves the dialog up.
                        if (!_clerkSelected.compareToEncryptedPinNumber(inputPIN.getText().toString())) {
                            inputPIN.setError("Incorrect PIN!");
                            validated = false;
                        }

                        if (validated) {
                            // Looked up at click time; if no ChecklistFragment is attached,
                            // nothing is saved, but the dialog still closes.
                            ChecklistFragment checklistFrag = (ChecklistFragment) getFragmentManager().findFragmentByTag("ChecklistFragment");

                            if (checklistFrag != null) {
                                // The save runs before closeChecklistFragment, which removes the
                                // fragment holding the checklist data.
                                checklistFrag.saveChecklist(_clerkSelected);
                                closeChecklistFragment();
                            }

                            alert_prize.dismiss();
                        }
                    }
                });
            }
        });

        alert_prize.show();
    }

    /**
     * Removes the ChecklistFragment and clears its tag so addFragment treats its container as free
     * again. commitAllowingStateLoss lets the removal go through even if the activity state has
     * already been saved.
     */
    private void closeChecklistFragment() {
        ChecklistFragment checklistFrag = (ChecklistFragment) getFragmentManager().findFragmentByTag("ChecklistFragment");
        if (checklistFrag != null) {

            FragmentTransaction ftchecklistDialog = getFragmentManager().beginTransaction();
            ftchecklistDialog.remove(checklistFrag);
            ftchecklistDialog.commitAllowingStateLoss();

            clearFragTag("ChecklistFragment");
        }
    }

    /**
     * Removes the InventoryCountFragment
     */
    private void closeInventoryCountFragment() {

        InventoryCountFragment invCountFrag = (InventoryCountFragment) getFragmentManager().findFragmentByTag("InventoryCountFragment");
        if (invCountFrag != null) {
            FragmentTransaction ftinventoryCountDialog = getFragmentManager().beginTransaction();
            ftinventoryCountDialog.remove(invCountFrag);
            ftinventoryCountDialog.commitAllowingStateLoss();
            // Clearing the tag is what frees the container; otherwise fragRemoveOK would still see
            // InventoryCountFragment there and refuse the next load.
            clearFragTag("InventoryCountFragment");
        }
    }

    /**
     * Returns the fragment's validate() result, or false when no ChecklistFragment is attached.
     */
    private boolean checklistValidated() {
        boolean result = false;
        ChecklistFragment checklistFrag = (ChecklistFragment) getFragmentManager().findFragmentByTag("ChecklistFragment");
        if (checklistFrag != null) {
            result = checklistFrag.validate();
        }
        return result;
    }

    @Override
    public void onChecklistItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {

        // Pick up the checklist item data
        ChecklistAdapter.ChecklistViewHolder holder = (ChecklistAdapter.ChecklistViewHolder) view.getTag();
        ChecklistItem item = holder.checklistItem;

        item.setCompleted(!item.isCompleted());

        // Update the status of the view
        ChecklistAdapter adapter = (ChecklistAdapter) parentAdapter.getAdapter();
        adapter.notifyDataSetChanged();

    }

    /**
     * Catch back press to prompt user to actually exit
     */
    @Override
    public void onBackPressed() {
        // Don't allow the user to exit the activity if they started a sync and didn't wait for it to complete
        if (!isSyncRunning()) {
            // Don't allow the user to exit the activity if the sync is required
            if (!isSyncNeeded()) {

                // Check if the user is actively engaged in a task
                // and prompt to exit without completing it or cancel
                String tasks = checkTasks();
                if (tasks.length() > 0) {
                    confirmExitViaBack(tasks);
                } else {
                    // Reached only with no sync running, no sync required and no open task.
                    super.onBackPressed();
                }
            }
        } else {
            Toast.makeText(this, "The sync is running, you cannot exit until it has finished", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the label for the exit dialogs from the task fragments attached. Both give "Checklist
     * & Inventory Count", one gives its own name, and none gives an empty string, which callers
     * treat as nothing in progress.
     */
    private String checkTasks() {
        ChecklistFragment checklistFrag = (ChecklistFragment) getFragmentManager().findFragmentByTag("ChecklistFragment");
        InventoryCountFragment invCountFrag = (InventoryCountFragment) getFragmentManager().findFragmentByTag("InventoryCountFragment");
        String tasks = "";
        if (checklistFrag != null && invCountFrag != null) {
            tasks = "Checklist & Inventory Count";
        } else {
            if (checklistFrag != null) {
                tasks = "Checklist";
            } else if (invCountFrag != null) {
                tasks = "Inventory Count";
            }
        }
        return tasks;
    }

    /**
     * Make confirmation hint when user clicked the Up button
     * before completing the task
     */
    private void confirmExitViaUp(String taskName) {
        final Context context = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
        AlertDialog ad = new AlertDialog.Builder(context).setIcon(R.drawable.ic_launcher_windwarddemov3).setTitle(taskName + " in progress!").setMessage(
                "Click Discard to discard changes or Cancel to stay and complete the " + taskName).setNegativeButton("Cancel", null).setPositiveButton("Discard", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                // Discard finishes the activity straight away; the open checklist or count is not
                // saved.
                SynchActivity.this.finish();
            }
        }).create();
        ad.show();
    }

    /**
     * Make confirmation hint when user clicked the Back button
     * before completing the task
     */
    private void confirmExitViaBack(String taskName) {
        final Context context = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
        AlertDialog ad = new AlertDialog.Builder(context).setIcon(R.drawable.ic_launcher_windwarddemov3).setTitle(taskName + " in progress!").setMessage(
                "Click Discard to discard changes or Cancel to stay and complete the " + taskName).setNegativeButton("Cancel", null).setPositiveButton("Discard", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                // Calls the Activity's default back handling, skipping this class's onBackPressed
                // checks, which already passed before the dialog opened.
                SynchActivity.super.onBackPressed();
            }
        }).create();
        ad.show();
    }

    @Override
    public void OnUserClick(AdapterView<?> parent, View v, int position, long id) {
        // Prompt for PIN number
        android.app.AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));

        alert.setTitle("Toggle In/Out Status");
        alert.setMessage("Enter your PIN");
        alert.setIcon(R.drawable.ic_launcher_windwarddemov3);

        // Create the PIN input field
        final EditText input = new EditText(this);
        // In demo mode the field carries a hint for the expected entry.
        if (_app.isDemoMode()) {
            // Set a hint to help them along
            input.setHint("password: 1234");
        }
        input.setTextColor(Color.parseColor("#FFFFFF"));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();

                RelativeLayout clickedView = ((UserGridAdapter.UserGridViewHolder) v.getTag()).btLayout;
                TextView clickedViewState = ((UserGridAdapter.UserGridViewHolder) v.getTag()).btState;
                TextView clickedViewStateTime = ((UserGridAdapter.UserGridViewHolder) v.getTag()).btStateTime;
                Employee clickedViewData = ((UserGridAdapter.UserGridViewHolder) v.getTag()).btData;

                // Update the indicator after validating the PIN
                UserGridAdapter adapter = (UserGridAdapter) parent.getAdapter();
                // Rows whose holder lacks an Employee or a layout are ignored, and the dialog
                // simply closes.
                if (clickedViewData != null) {
                    if (clickedView != null) {
                        if (clickedViewData.compareToEncryptedPinNumber(value)) {
                            // Update the view on the front end
                            // If they were checked in, check them out
                            if (clickedViewData.isCheckedIn()) {
                                // Read the in record, set its time, save it
                                DataClassTaskLoader loader = new DataClassTaskLoader();
                                // The employee's active CheckInOut id identifies the open record
                                // to close.
                                CheckInOut record = (CheckInOut) loader.query(SynchActivity.this, BundleHandler.queryCheckInOutByCheckInOutId(clickedViewData.getActiveCheckInOutId()));
                                // The check-out time is stored and saved only when the active
                                // record is found.
                                if (record != null) {
                                    clickedViewData.setLastCheckOut(Calendar.getInstance().getTimeInMillis());
                                    clickedViewData.saveWithCheckOutRecord(getApplicationContext(), record);
                                }
                                clickedViewState.setText("OUT");
                                clickedViewStateTime.setText(clickedViewData.getLastCheckOutDateAndTimeAsString(getApplicationContext()));
                                adapter.notifyDataSetChanged();
                            } else {
                                // For check-in the time is set and the labels are updated before
                                // saveWithCheckInRecord writes the new record.
                                clickedViewData.setLastCheckIn(Calendar.getInstance().getTimeInMillis());
                                clickedViewState.setText("IN");
                                clickedViewStateTime.setText(clickedViewData.getLastCheckInDateAndTimeAsString(getApplicationContext()));
                                adapter.notifyDataSetChanged();
                                // Create a new record and save it
                                clickedViewData.saveWithCheckInRecord(getApplicationContext());
                            }
                        } else {
                            Toast.makeText(getBaseContext(), "Incorrect PIN value entered", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // Do nothing
            }
        });
        alert.show();

    }

    /**
     * Stores the tag for one side; an empty string marks that container as free.
     */
    private void setFragTag(FragPosition fragSide, String newFragTag) {
        switch (fragSide) {
            case left:
                _leftTag = newFragTag;
                break;
            case right:
                _rightTag = newFragTag;
                break;
        }
    }

    /**
     * Returns the tag recorded for a side, or an empty string when it is free.
     */
    private String getFragTag(FragPosition fragSide) {
        String side = "";
        switch (fragSide) {
            case left:
                side = _leftTag;
                break;
            case right:
                side = _rightTag;
                break;
        }

        return side;
    }

    /**
     * Maps a side to its container view id in activity_synch; 0 is only the starting value, since
     * both enum constants are handled.
     */
    private int getFragContainer(FragPosition fragSide) {
        int side = 0;
        switch (fragSide) {
            case left:
                side = R.id.fc_sync_left;
                break;
            case right:
                side = R.id.fc_sync_right;
                break;
        }
        return side;
    }

    @Override
    public void onOverrideClick(View v) {

        // Retrieve a handle of the SyncFragment
        SyncFragment syncConfigFrag = (SyncFragment) getFragmentManager().findFragmentByTag("SyncFragment");

        if (syncConfigFrag != null) {
            switch (v.getId()) {
                case R.id.bt_sync_close:

                    if (syncConfigFrag.safeToClose()) {
                        if (syncConfigFrag != null) {
                            FragmentTransaction ftsyncDialog = getFragmentManager().beginTransaction();
                            ftsyncDialog.remove(syncConfigFrag);
                            ftsyncDialog.commitAllowingStateLoss();
                            clearFragTag("SyncFragment");
                        }
                    } else {
                        Toast.makeText(this, "Wait until the current sync operation completes before proceeding", Toast.LENGTH_LONG).show();
                    }

                    break;

                case R.id.bt_postpone:

                    if (syncConfigFrag.safeToClose()) {
                        // Allow the user to postpone the required sync
                        final Context context = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
                        AlertDialog ad = new AlertDialog.Builder(context).setIcon(R.drawable.ic_launcher_windwarddemov3).setTitle("End of Day sync is required!").setMessage(
                                "Click Postpone to clear the lockdown for the Required sync or Cancel to leave the Required lockdown in place. WARNING: If an End of Day sync is not performed before new transactions are entered, the next Z Report may not be accurate.").setNegativeButton(
                                "Cancel", null).setPositiveButton("Postpone", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Clearing this flag makes isSyncNeeded return false, so Back and
                                // Up can leave the screen again.
                                _appPrefs.saveSyncRequired(false);
                                if (syncConfigFrag != null) {
                                    syncConfigFrag.toggleButtons();
                                }
                            }
                        }).create();
                        ad.show();
                    } else {
                        Toast.makeText(this, "Wait until the current sync operation completes before proceeding", Toast.LENGTH_LONG).show();
                    }

                    break;
            }
        }
    }

    /**
     * Empties whichever side currently holds the given tag, checking the right side first; if
     * neither holds it, nothing changes. Example: with _rightTag set to SyncFragment,
     * clearFragTag("SyncFragment") sets _rightTag to an empty string.
     */
    private void clearFragTag(String fragTag) {
        if (_rightTag.equals(fragTag)) {
            setFragTag(FragPosition.right, "");
        } else if (_leftTag.equals(fragTag)) {
            setFragTag(FragPosition.left, "");
        }
    }

    @Override
    public void onInventoryButtonClick(View view) {
        InventoryCountFragment invCountFrag = (InventoryCountFragment) getFragmentManager().findFragmentByTag("InventoryCountFragment");

        switch (view.getId()) {
            case R.id.bt_invcount_complete:
                invCountFrag.refreshAdapter();

                if (inventoryCountValidated()) {
                    // Function calls InventoryCountFragment removal upon success
                    saveInventoryCount(false);
                } else {
                    //  Displays differences in count, gives user chance to make corrections
                    final Context context = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
                    AlertDialog ad = new AlertDialog.Builder(context).setIcon(R.drawable.ic_launcher_windwarddemov3).setTitle("Inventory Count differences noted!").setMessage(
                            "Click Override to confirm the difference in count for the highlighted items, or Cancel to stay and correct the count").setNegativeButton("Cancel",
                            null).setPositiveButton("Override", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            saveInventoryCount(true);
                        }
                    }).create();
                    ad.show();
                }
                break;
            case R.id.bt_invcount_cancel:
                if (invCountFrag != null) {
                    final Context context = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
                    AlertDialog ad = new AlertDialog.Builder(context).setIcon(R.drawable.ic_launcher_windwarddemov3).setTitle("Inventory Count in progress!").setMessage(
                            "Click Discard to discard changes or Cancel to stay and complete the Inventory Count").setNegativeButton("Cancel",
                            null).setPositiveButton("Discard", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The count is cleared before removal, and then the tag is cleared so
                            // its container is free again.
                            invCountFrag.clearCount();
                            FragmentTransaction ftinvCountDialog = getFragmentManager().beginTransaction();
                            ftinvCountDialog.remove(invCountFrag);
                            ftinvCountDialog.commitAllowingStateLoss();
                            clearFragTag("InventoryCountFragment");
                        }
                    }).create();
                    ad.show();
                }
                break;

        }
    }

    /**
     * Uses the same clerk and PIN dialog as saveChecklist. On success it saves the count under the
     * clerk and, when override is true, builds a count discrepancy report. With no admin email set
     * the report opens in the preview dialog; otherwise it is sent by email. The fragment is
     * removed in both cases.
     */
    private void saveInventoryCount(final boolean override) {

        // Get user input via AlertDialog
        LayoutInflater li = LayoutInflater.from(this);
        View vwConfirmSave = li.inflate(R.layout.layout_userselect, null);
        final Spinner inputClerk = (Spinner) vwConfirmSave.findViewById(R.id.sp_select_user);
        ArrayList<String> _spinList = new ArrayList<String>();
        _clerkSelected = new Employee();

        for (Employee clerk : _app.getEmployees()) {
            _spinList.add(clerk.getUserName());
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.getApplicationContext(),
                android.R.layout.simple_spinner_item, _spinList) {

            @Override
            public View getDropDownView(int position, View convertView,
                    ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                view.setPadding(10, 15, 10, 15);

                GradientColor gd_spSales = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
                ((TextView) view).setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, 0, 0,
                        GradientDrawable.OVAL, gd_spSales.getColorC(), new int[]{
                            gd_spSales.getColorE(), gd_spSales.getColorD(), gd_spSales.getColorC()
                        }));

                return view;
            }
        };
        inputClerk.setAdapter(spinnerArrayAdapter);

        // Track the selected clerk
        inputClerk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                _clerkSelected = _app.getEmployees().get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Preset the selection to the default clerk
        inputClerk.setSelection(_app.getEmployees().getEmployeePositionByEmployeeId(_appPrefs.getDefaultClerkIdAsGUID()));

        final EditText inputPIN = (EditText) vwConfirmSave.findViewById(R.id.et_select_user_pin);
        inputPIN.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputPIN.setTransformationMethod(PasswordTransformationMethod.getInstance());
        inputPIN.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // Create an alert builder
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle("Confirm Save")
                .setMessage("This operation will save the current inventory count")
                .setIcon(R.drawable.ic_launcher_windwarddemov3)
                .setView(vwConfirmSave)
                .setPositiveButton("Ok", null)
                .setNegativeButton("Cancel", null);

        // Create and set a dialog listener to drop into the OK button
        final AlertDialog alert_prize = alert.create();
        alert_prize.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button okButton = alert_prize.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        boolean validated = true;
                        if (!_clerkSelected.compareToEncryptedPinNumber(inputPIN.getText().toString())) {
                            inputPIN.setError("Incorrect PIN!");
                            validated = false;
                        }

                        if (validated) {
                            InventoryCountFragment invCountFrag = (InventoryCountFragment) getFragmentManager().findFragmentByTag("InventoryCountFragment");
                            if (invCountFrag != null) {
                                // Captured before saveCount and passed to the discrepancy report
                                // below.
                                InventoryCountAdapter.InventoryCountAdapterItems countItems = invCountFrag.getCountInfo();
                                invCountFrag.saveCount(_clerkSelected);

                                if (override) {
                                    // Report the count discrepancies
                                    Report countDiscrepancies = new Report();
                                    countDiscrepancies.generateCountDiscrepancyReport(getApplicationContext(), countItems, _clerkSelected);
                                    try {
                                        // An empty admin email selects the on-screen preview; any
                                        // other value sends the report by email with the subject
                                        // Exception Report.
                                        if (_appPrefs.getAdminEmail().length() == 0) {
                                            // Create a Report Dialog
                                            showPreviewPrinterDialog(countDiscrepancies);
                                        } else {
                                            // An admin email is set, so send the report by email
                                            EmailPrinter ePrinter = new EmailPrinter();
                                            // The printer formats the report as a string before
                                            // the email is launched.
                                            ePrinter.launchEmail(SynchActivity.this, "Exception Report", ePrinter.createFormattedStringReport(countDiscrepancies), null);
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(SynchActivity.this, "failed to launch Email Client", Toast.LENGTH_LONG).show();
                                    }
                                }

                                closeInventoryCountFragment();
                            }

                            alert_prize.dismiss();
                        }
                    }
                });
            }
        });

        alert_prize.show();
    }

    /**
     * Stores the report on the application object, where finishPreviewPrinter later clears it. In
     * one transaction it then removes any existing preview dialog and adds a new one, so only one
     * PreviewPrinterDialog under this tag stays attached.
     */
    private void showPreviewPrinterDialog(Report reportInformation) {
        // Save a reference to this report
        _app.setReportToPrint(reportInformation);

        // Create and show the dialog.
        PreviewPrinter.PreviewPrinterDialog previewDialog = (PreviewPrinter.PreviewPrinterDialog) getFragmentManager().findFragmentByTag("PreviewPrinterDialog");
        FragmentTransaction ftPreviewDialog = getFragmentManager().beginTransaction();
        if (previewDialog != null) {
            ftPreviewDialog.remove(previewDialog);
        }

        // Create an instance of the dialog fragment and show it
        PreviewPrinter.PreviewPrinterDialog newPreviewDialog = new PreviewPrinter.PreviewPrinterDialog();
        // Added without a container id, so it is not placed in either panel.
        ftPreviewDialog.add(newPreviewDialog, "PreviewPrinterDialog");
        ftPreviewDialog.commit();
    }

    @Override
    public void finishPreviewPrinter() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("PreviewPrinterDialog");

        if (prev != null) {
            ft.remove(prev);
        }

        ft.commit();
        // Clears the report set by showPreviewPrinterDialog once the dialog is gone.
        _app.setReportToPrint(null);
    }

    /**
     * Returns the fragment's validate() result, or false when no InventoryCountFragment is
     * attached, which sends Complete into the differences dialog.
     */
    private boolean inventoryCountValidated() {
        boolean result = false;
        InventoryCountFragment invCountFrag = (InventoryCountFragment) getFragmentManager().findFragmentByTag("InventoryCountFragment");
        if (invCountFrag != null) {
            result = invCountFrag.validate();
        }
        return result;
    }

    @Override
    public void finishChecklistFragment() {
        Toast.makeText(this, "No Checklist defined to load", Toast.LENGTH_LONG).show();
        closeChecklistFragment();
    }

    /**
     * Sends the debug report, if it exists, by email together with the
     * description and version information, then deletes the log, resets
     * the report settings and closes the bug report dialog
     * 
     * @param filePath
     * @param emailAddress
     * @param description
     */
    @Override
    public void sendBugReport(String filePath, String emailAddress, String description) {
        // Does the debug report file exist? If so read it into the report and pass to Email
        String debugLogPath = this.getFilesDir() + File.separator + MainActivity.DEBUG_REPORT;
        File logFile = new File(debugLogPath);
        // Without the log file nothing is emailed, but the report settings are still reset and the
        // dialog is closed.
        if (logFile.exists()) {
            // Report lines are the description, a separator, the app and database versions, and
            // then each line of the log file in order.
            ArrayList<String> bugreport = new ArrayList<String>();
            bugreport.add(description);
            bugreport.add("\n");
            bugreport.add("************************************");
            bugreport.add("\n");

            bugreport.add("App Version: " + Log.APPVERSION);
            bugreport.add("Database Version: " + Log.DATABASEVERSION);
            bugreport.add("\n");

            try {
                String debugFileName = MainActivity.DEBUG_REPORT;
                // openFileInput opens this name in the app's private files directory, the same
                // place debugLogPath points to under getFilesDir().
                FileInputStream fileInputStr = openFileInput(debugFileName);
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStr);
                BufferedReader buffreader = new BufferedReader(inputStreamReader);
                String readString = buffreader.readLine();
                while (readString != null) {
                    bugreport.add(readString);
                    readString = buffreader.readLine();
                }
                // Closing the reader also closes the underlying FileInputStream.
                inputStreamReader.close();

            } catch (IOException ioe) {
                // A read failure is logged, and the lines gathered so far are still emailed.
                Log.e("SynchActivity.sendBugReport", "Problem writing file to ArrayList", ioe);
            }

            EmailPrinter ePrinter = new EmailPrinter();
            ePrinter.launchLogReport(this, emailAddress, "Bug Report", bugreport);

            // Clear the log by deleting it
            Log.delete(Log.DEBUGLOGPATH);

        }

        // Reset these prefs to default values
        ((WindwardApplication) this.getApplication()).setUseCrashReport(true);
        ((WindwardApplication) this.getApplication()).setUseDebugReport(false);

        // Close the dialog fragment
        SyncFragment.closeBugReportDialogFragment(this);
    }

    @Override
    public void cancelAndDelete(String filePath) {
        File logFile = new File(filePath);
        if (logFile.exists()) {
            Log.delete(Log.DEBUGLOGPATH);
        }
        
        // Reset these prefs to default values
        ((WindwardApplication) this.getApplication()).setUseCrashReport(true);
        ((WindwardApplication) this.getApplication()).setUseDebugReport(false);

        // Close the dialog fragment
        SyncFragment.closeBugReportDialogFragment(this);
    }

    @Override
    public void onTransactionListFinished() {
        addSyncFragment(_syncPosition);

    }
}
