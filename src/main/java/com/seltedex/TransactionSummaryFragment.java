/*
 * Shows a list of invoices filtered by status, with a dropdown of statuses, a count for each
 * status and a money total for the chosen status. When the activity is created, a background
 * loader is started to query all invoices. When the load finishes, the per-status counts and
 * totals are rebuilt in invTypeInfoMap, the dropdown labels are rewritten, and the list adapter is
 * refilled for the current filter. Picking a dropdown entry changes _invTypeFilter, updates the
 * caption and total, and refills the list. Row clicks and filter changes are forwarded to the host
 * activity through the two listener interfaces.
 */
package com.seltedex;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltedex.adapter.TransactionSummaryAdapter;
import com.seltedex.business.DataClassInterface;
import com.seltedex.business.Invoice;
import com.seltedex.business.Invoices;
import com.seltedex.business.Log;
import com.seltedex.business.WMoney;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.InvoiceStatus;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassLoader;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * The host activity must implement both nested listener interfaces; onAttach enforces this with a
 * cast.
 */
public class TransactionSummaryFragment extends Fragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<DataClassInterface> {
    public static final String TAG = "TransactionSummaryFragment";
    private static final int INVOICES_LOADER_ID = 1;   // A unique identifier to use with the LoaderManager to load transaction details

    /**
     * Set in onActivityCreated and used for its taxes whenever an Invoices set or a loader is
     * built.
     */
    private WindwardApplication _app;

    private TransactionSummaryAdapter tranSummAdapter;
    /**
     * Every invoice from the most recent load; the per-status sums and both filtered sets are
     * derived from it.
     */
    private Invoices _allInvoices;
    private Invoices _filteredInvoices;
    private Invoices _salesInvoices;
    /**
     * Dropdown labels; their index order (0 Parked … 5 Cash Drop) must match the switch in
     * onItemSelected, the index-5 colouring and the set calls in sumInvoices.
     */
    private ArrayList<String> _spinList;
    /**
     * Unknown is used as the marker for the "All Sales" entry rather than a real filter.
     */
    private InvoiceStatus _invTypeFilter = InvoiceStatus.Completed;
    /**
     * Holds one count and total per InvoiceStatus value, so get() on any status returns an entry
     * once filled.
     */
    private EnumMap<InvoiceStatus, invTypeInfo> invTypeInfoMap = new EnumMap(InvoiceStatus.class);

    /**
     * True from initLoader until onLoadFinished, so onResume and restartLoader do not issue a
     * second query while one is pending.
     */
    private boolean _loadingInvoices = false;

    // this is how we communicate with our Activity
    private OnItemClickListener mItemClickListener;
    private ClearDetailsListener mClearDetailsListener;


    // attach is called before onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) { //  Called only once by FragmentManager when the fragment is initially attached to its activity
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Either cast failing means the activity lacks an interface, and the error is rethrown
            // as IllegalArgumentException.
            mItemClickListener = (OnItemClickListener) activity;
            mClearDetailsListener = (ClearDetailsListener) activity;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity must implement OnItemClickListener & ClearDetailsListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null when there is no container, so no view is inflated in that case.
        View view = null;
        // container is the target view in the parent activity's layout
        // attachToRoot should be false; it is root only if the inflated layout replaces it.
        if (container != null) view = inflater.inflate(R.layout.layout_trans_summ, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {  // called after onCreateView. Parent activity has been created
        super.onActivityCreated(savedInstanceState);

        ListView tranSummList = (ListView) getView().findViewById(R.id.tran_summ_lines);
        // Must be assigned before initLoader, because onCreateLoader reads _app.getTaxes().
        _app = ((WindwardApplication) getActivity().getApplication());

        // Runs only on the first pass; if the fragment instance is kept, its loaded data and
        // adapter are reused instead of queried again.
        if (_allInvoices == null) {
            _allInvoices = new Invoices(_app.getTaxes());
            _filteredInvoices = new Invoices(_app.getTaxes());
            _salesInvoices = new Invoices(_app.getTaxes());
            // The adapter starts with the empty filtered list and is later refilled through clear
            // and addAll.
            tranSummAdapter = new TransactionSummaryAdapter(getActivity(), R.layout.transummrow, _filteredInvoices.getInvoices());
            getLoaderManager().getLoader(INVOICES_LOADER_ID);
            getLoaderManager().initLoader(INVOICES_LOADER_ID, BundleHandler.queryAllInvoices(), this);
            // Marks a load in flight; cleared in onLoadFinished.
            _loadingInvoices = true;
        }

        tranSummList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        tranSummList.setAddStatesFromChildren(true);

        Spinner tranSummState = (Spinner) getView().findViewById(R.id.sp_tran_summ_state);


        // Placeholder labels without counts, replaced by sumInvoices once invoices arrive; the map
        // is seeded so lookups work before any load.
        if (_spinList == null) {
            _spinList = new ArrayList<String>();
            _spinList.add("Parked");
            _spinList.add("Completed");
            _spinList.add("In Progress");
            _spinList.add("Canceled");
            _spinList.add("All Sales");
            _spinList.add("Cash Drop");

            for (InvoiceStatus invStatus : InvoiceStatus.values()) {
                invTypeInfoMap.put(invStatus, new invTypeInfo());
            }

        }

        // Uses an anonymous adapter so each drop-down row gets padding and a gradient background.
        tranSummState.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, _spinList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                view.setPadding(10, 15, 10, 15);
                // Index 5 is the Cash Drop entry and gets a green gradient; every other row gets
                // royal blue.
                if (position == 5) { // if current position equals the Cash Drop value
                    GradientColor gd_spCashOut = (GradientColor) Gradients.AllGradients().get(GradientColors.Kelly_Green);
                    ((TextView) view).setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, 1,
                            gd_spCashOut.getColorC(), new int[]{gd_spCashOut.getColorE(), gd_spCashOut.getColorD(), gd_spCashOut.getColorC(),}));
                } else {
                    GradientColor gd_spSales = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
                    ((TextView) view).setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, 1,
                            gd_spSales.getColorC(), new int[]{gd_spSales.getColorE(), gd_spSales.getColorD(), gd_spSales.getColorC(),}));
                }

                return view;
            }
        });

        tranSummState.setOnItemSelectedListener(this);
        tranSummList.setAdapter(tranSummAdapter);
        tranSummList.setOnItemClickListener(this);

    }

    /**
     * Rebuilds the per-status counts and totals from _allInvoices, then rewrites the dropdown
     * labels with those counts.
     */
    public void sumInvoices() {
        TextView tv_summTotal = (TextView) getView().findViewById(R.id.trans_summ_grandtotal);

        // Clearing and reseeding every status keeps counts from accumulating across reloads and
        // keeps get() from returning null.
        invTypeInfoMap.clear();
        for (InvoiceStatus invStatus : InvoiceStatus.values()) {
            invTypeInfoMap.put(invStatus, new invTypeInfo());
        }

        // For each invoice, the status entry is replaced by a new one whose count is the old count
        // plus one. Its total is built from the invoice subtotal and the old total. For example,
        // two Completed invoices give a count of 2.
        for (Invoice invToLoad: _allInvoices.getInvoices()) {
            invTypeInfo invInfo = new invTypeInfo();
            invInfo.typeCount = invTypeInfoMap.get(invToLoad.getInvoiceStatus()).typeCount+1;
            invInfo.typeTotal.add(invToLoad.getSubTotal(), invTypeInfoMap.get(invToLoad.getInvoiceStatus()).typeTotal);
            invTypeInfoMap.put(invToLoad.getInvoiceStatus(), invInfo);

            // Shows the running total for the current filter; with no invoices, this never runs
            // and the total text is left unchanged.
            tv_summTotal.setText(invTypeInfoMap.get(_invTypeFilter).typeTotal.toStringDollarSign());
        }

        Spinner tranSummState = (Spinner) getView().findViewById(R.id.sp_tran_summ_state);

        // The label format is "(count) - name", for example "(3) - Parked".
        _spinList.set(0,"("+invTypeInfoMap.get(InvoiceStatus.Held).typeCount+") - Parked");
        _spinList.set(1,"("+invTypeInfoMap.get(InvoiceStatus.Completed).typeCount+") - Completed");
        _spinList.set(2,"("+invTypeInfoMap.get(InvoiceStatus.Active).typeCount+") - In Progress");
        _spinList.set(3,"("+invTypeInfoMap.get(InvoiceStatus.Canceled).typeCount+") - Canceled");
        int allInvCount = 0;
        // All Sales counts every status except Unknown, PaidOut and ZTaped. For example, with 2
        // Held and 5 Completed invoices and nothing else, the label reads "(7) - All Sales".
        for (InvoiceStatus invStatus : InvoiceStatus.values()) {
            if (invStatus != InvoiceStatus.Unknown && invStatus != InvoiceStatus.PaidOut && invStatus != InvoiceStatus.ZTaped) {
                allInvCount = allInvCount+invTypeInfoMap.get(invStatus).typeCount;
            }
        }
        _spinList.set(4,"("+allInvCount+") - All Sales");
        _spinList.set(5,"("+invTypeInfoMap.get(InvoiceStatus.PaidOut).typeCount+") - Cash Drop");


        // Moves the dropdown to the Completed entry at index 1.
        tranSummState.setSelection(1);


    }

    @Override
    public void onPause() { //  Called when Activity pauses
        super.onPause();

    }

    @Override
    public void onResume() { //  Called when Activity resumes
        super.onResume();
        // Styles are reapplied on every resume, and a fresh query is started unless one is already
        // pending.
        setStyles();
        if (!_loadingInvoices) restartLoader();
    }

    public void restartLoader() {
        // restartLoader discards the previous result and runs the query again, and onLoadFinished
        // then rebuilds everything.
        if (!_loadingInvoices) getLoaderManager().restartLoader(INVOICES_LOADER_ID, BundleHandler.queryAllInvoices(), this);
    }


    /**
     * Looks up the three layouts through the activity rather than this fragment's view and gives
     * each a royal-blue gradient background.
     */
    private void setStyles() {
        LinearLayout summaryBackground = (LinearLayout) getActivity().findViewById(R.id.fc_transummary);
        GradientColor gd_fcSummary = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
        summaryBackground.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 0, 0, GradientDrawable.LINEAR_GRADIENT,
                gd_fcSummary.getColorC(), new int[] {gd_fcSummary.getColorB(), (gd_fcSummary.getColorC())}));


        LinearLayout summaryHeader = (LinearLayout) getActivity().findViewById(R.id.trans_summ_headerframe);
        GradientColor gd_summHead = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
        summaryHeader.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BR_TL, 5, 5, 1,
                gd_summHead.getColorC(), new int[] {gd_summHead.getColorD(), gd_summHead.getColorC(), gd_summHead.getColorE(),
                                                    gd_summHead.getColorD(), gd_summHead.getColorC(), gd_summHead.getColorE()}));


        LinearLayout summaryHeader2 = (LinearLayout) getActivity().findViewById(R.id.invoicelineheaderlayout);
        summaryHeader2.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BR_TL, 5, 5, 1,
                gd_summHead.getColorC(), new int[] {gd_summHead.getColorD(), gd_summHead.getColorC(), gd_summHead.getColorE(),
                                                    gd_summHead.getColorD(), gd_summHead.getColorC(), gd_summHead.getColorE()}));

    }

    // Summary Spinner Code
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        TextView tv_summTotal = (TextView) getView().findViewById(R.id.trans_summ_grandtotal);
        TextView tv_summTotalCap = (TextView) getView().findViewById(R.id.trans_summ_totalCaption);

        // The activity is told to clear its detail view before the list contents change.
        clearDetails();
        // Maps the dropdown position to a caption and a status filter; position 4 sets Unknown to
        // mean all sales.
        switch (pos) {
            case 0: tv_summTotalCap.setText("Total Parked");
                    _invTypeFilter = InvoiceStatus.Held;
                    break;
            case 1: tv_summTotalCap.setText("Total Sales");
                    _invTypeFilter = InvoiceStatus.Completed;
                    break;
            case 2: tv_summTotalCap.setText("Total In Progress");
                    _invTypeFilter = InvoiceStatus.Active;
                    break;
            case 3: tv_summTotalCap.setText("Total Canceled");
                    _invTypeFilter = InvoiceStatus.Canceled;
                    break;
            case 4: tv_summTotalCap.setText("Total of All Invoices");
                    _invTypeFilter = InvoiceStatus.Unknown;
                    break;
            case 5: tv_summTotalCap.setText("Total Cash Drops");
                    _invTypeFilter = InvoiceStatus.PaidOut;
            break;


        }

        // All Sales sums the totals of every status except Unknown, PaidOut and ZTaped, matching
        // the count shown in its label.
        if (_invTypeFilter == InvoiceStatus.Unknown) {

            WMoney allInvTotals = new WMoney();
            for (InvoiceStatus invStatus : InvoiceStatus.values()) {
                if (invStatus != InvoiceStatus.Unknown && invStatus != InvoiceStatus.PaidOut && invStatus != InvoiceStatus.ZTaped) {
                    allInvTotals.add(invTypeInfoMap.get(invStatus).typeTotal);
                }

            }
            tv_summTotal.setText(allInvTotals.toStringDollarSign());

        } else {
            tv_summTotal.setText(invTypeInfoMap.get(_invTypeFilter).typeTotal.toStringDollarSign());
        }



        // For a real status, the list shows only invoices with that status; a null result leaves
        // the list empty.
        if (_invTypeFilter != InvoiceStatus.Unknown) {
            tranSummAdapter.clear();
            _filteredInvoices = _allInvoices.getInvoicesByFilter(_invTypeFilter);


            if (_filteredInvoices != null) {
                tranSummAdapter.addAll(_filteredInvoices.getInvoices());
            }

        } else {
            tranSummAdapter.clear();
            // For All Sales, the list shows current invoices excluding PaidOut.
            _salesInvoices = _allInvoices.getCurrentInvoicesWithExclusion(InvoiceStatus.PaidOut);

            if (_salesInvoices != null) {
                tranSummAdapter.addAll (_salesInvoices.getInvoices());
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Forwards row clicks to the host activity with the unchanged arguments.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Note that we pass the parameters to our parent

        mItemClickListener.OnLineClick(parent, v, position, id);
    }


    // Container Activity must implement this interface
    public interface OnItemClickListener {
        void OnLineClick(AdapterView<?> parent, View v, int position, long id);
    }

    public interface ClearDetailsListener {
        void clearDetails();
    }

    /**
     * The activity must have been attached first, because it is the listener set in onAttach.
     */
    public void clearDetails() {
        // notify Activity that we have made a new selection
        mClearDetailsListener.clearDetails();
    }


    // *******************************************************
    // **************** LOADERS **************
    // *******************************************************
    // Loads transaction records as the primary activity list view, performed in the background
    @Override
    public Loader<DataClassInterface> onCreateLoader(int id, Bundle bundle) {
        // Reads the query URI and type from the bundle built by BundleHandler.queryAllInvoices.
        // Any exception is logged and null is returned instead of a loader.
        DataClassLoader loader = null;
        try {
            BundleHandler handler = new BundleHandler();
            handler.readBundle(bundle);

            loader = new DataClassLoader(getActivity(), handler.getUri(), handler.getQueryType(), _app.getTaxes());
        } catch (Exception e) {
            Log.e("TransactionSummaryFragment.", "Unable to create loader. " + e.getLocalizedMessage(), e);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<DataClassInterface> loader, DataClassInterface dataClass) {
        // This method happens on the main thread; do as little work as possible


        if (loader.getId() == TransactionSummaryFragment.INVOICES_LOADER_ID) {

            // The result is cast to Invoices, because this loader id is only used for the
            // all-invoices query.
            _allInvoices = (Invoices)dataClass;
            sumInvoices();

            // The adapter is refilled with the same rule as in onItemSelected, so the list matches
            // the current filter after each reload.
            if (_invTypeFilter != InvoiceStatus.Unknown) {
                tranSummAdapter.clear();
                _filteredInvoices = _allInvoices.getInvoicesByFilter(_invTypeFilter);

                if (_filteredInvoices != null) {
                    tranSummAdapter.addAll(_filteredInvoices.getInvoices());
                }

            } else {
                tranSummAdapter.clear();
                if (_allInvoices != null) {
                    _salesInvoices = _allInvoices.getCurrentInvoicesWithExclusion(InvoiceStatus.PaidOut);
                    tranSummAdapter.addAll(_salesInvoices.getInvoices());
                }
            }
            // Clearing the flag here allows the next onResume or restartLoader to query again.
            _loadingInvoices = false;
        }
    }

    @Override
    public void onLoaderReset(Loader<DataClassInterface> loader) {

    }

    /**
     * One status's running count and money total, starting at zero.
     */
    private class invTypeInfo {
        public WMoney typeTotal = new WMoney();
        public int typeCount = 0;
    }

}
