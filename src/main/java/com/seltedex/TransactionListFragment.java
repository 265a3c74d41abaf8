/*
 * Lists the invoices whose transmission status is Pending and lets the user send all of them, send
 * a chosen subset, or mark all of them as sent. onActivityCreated starts a loader for pending
 * invoices, and onLoadFinished stores the result in the application object and refills the list
 * adapter. Row clicks change the status of single invoices. onClick then saves every pending
 * invoice, emails a report of discarded ones if there are any, empties the application's pending
 * set and tells the host activity it has finished.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.seltedex.adapter.TransactionSummaryAdapter;
import com.seltedex.business.DataClassInterface;
import com.seltedex.business.Invoice;
import com.seltedex.business.Invoices;
import com.seltedex.business.Log;
import com.seltedex.business.Report;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.InvoiceTransmissionStatus;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassLoader;
import com.seltedex.printers.EmailPrinter;

/**
 * The fragment registers itself for row clicks, loader callbacks and button clicks, so all three
 * kinds of event arrive at this object.
 */
public class TransactionListFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<DataClassInterface>, View.OnClickListener{
    public static final String TAG = "TransactionListFragment";
    private WindwardApplication _app;
    private TransactionSummaryAdapter tranListAdapter;
    /**
     * True from initLoader in onActivityCreated until the first onLoadFinished, so the onResume
     * that follows creation does not restart a load that has just started.
     */
    private boolean _loadingInvoices = false;
    /**
     * The same id links initLoader, restartLoader and the check in onLoadFinished.
     */
    private static final int PENDING_INVOICE_LOADER_ID = 1;
    /**
     * Set in onAttach and used only at the end of onClick, through OnFinishedListener.
     */
    private OnTransactionListFinishedListener mButtonClickListener;

    public interface OnTransactionListFinishedListener {
        public void onTransactionListFinished();
    }

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast succeeds only when the host activity implements the interface; any other host
        // gets an IllegalArgumentException on attach.
        try {
            mButtonClickListener = (OnTransactionListFinishedListener) activity;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity must implement OnTransactionListFinishedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return container == null ? null : inflater.inflate(R.layout.layout_trans_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView tranList = (ListView)getView().findViewById(R.id.tran_list_lines);
        // _app has to be assigned before initLoader, because initLoader can call onCreateLoader,
        // and onCreateLoader reads _app.getTaxes().
        _app = (WindwardApplication)getActivity().getApplication();
        //Start with an empty transaction list.
        tranListAdapter = new TransactionSummaryAdapter(getActivity(), R.layout.tranlistrow,new Invoices(_app.getTaxes()).getInvoices());

        //Look up any existing loader
        getLoaderManager().getLoader(PENDING_INVOICE_LOADER_ID);

        //Load pending invoices.
        getLoaderManager().initLoader(PENDING_INVOICE_LOADER_ID, BundleHandler.QueryAllInvoicesByTransmissionStatus(InvoiceTransmissionStatus.Pending), this);
        _loadingInvoices = true;

        //Add Adapter
        tranList.setAdapter(tranListAdapter);

        //Set custom listener
        tranList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        tranList.setAddStatesFromChildren(true);
        tranList.setOnItemClickListener(this);

        //Add Button Listener
        Button bt_SendAll = (Button) getView().findViewById(R.id.bt_pending_send_all);
        bt_SendAll.setOnClickListener(this);
        Button bt_SendSelected = (Button) getView().findViewById(R.id.bt_pending_send_selected);
        bt_SendSelected.setOnClickListener(this);
        Button bt_MarkAsSent = (Button) getView().findViewById(R.id.bt_pending_mark_all_sent);
        bt_MarkAsSent.setOnClickListener(this);

    }
    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        setStyles();
        // Every resume rebuilds the button backgrounds and, once the first load has finished,
        // queries the pending invoices again.
        restartLoader();
    }

    /**
     * Until the first onLoadFinished this does nothing; after that, each call drops the previous
     * result and reruns the Pending query.
     */
    public void restartLoader() {
        if(!_loadingInvoices) {
            getLoaderManager().restartLoader(PENDING_INVOICE_LOADER_ID, BundleHandler.QueryAllInvoicesByTransmissionStatus(InvoiceTransmissionStatus.Pending), this);
        }
    }

    private void setStyles(){
        //Send all button
        Button bt_SendAll = (Button) getView().findViewById(R.id.bt_pending_send_all);
        // The gradients are keyed by GradientColors: Kelly_Green for send all, Red for mark as
        // sent and Orange for send selected.
        bt_SendAll.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Kelly_Green)));
        // TextView.setShadowLayer takes radius 2, x offset 2 and y offset 1, with a black shadow.
        bt_SendAll.setShadowLayer(2,2,1, Color.BLACK);

        //Mark as sent button
        Button bt_MarkAsSent = (Button) getView().findViewById(R.id.bt_pending_mark_all_sent);
        bt_MarkAsSent.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Red)));
        bt_MarkAsSent.setShadowLayer(2,2,1, Color.BLACK);

        //Send Selected
        Button bt_SendSelected = (Button) getView().findViewById(R.id.bt_pending_send_selected);
        bt_SendSelected.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Orange)));
        bt_SendSelected.setShadowLayer(2, 2, 1, Color.BLACK);
    }

    /**
     * Builds two gradients from the same color set, C,B,B,B,B,C for the pressed state and
     * B,D,D,D,D,B for the normal state, and wraps them in a StateListDrawable.
     */
    private Drawable setButtonStyle(GradientColor btnColor){
        //Button Pressed Color
        GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL,10,10,1,btnColor.getColorE(), new int[]{btnColor.getColorC(), btnColor.getColorB(), btnColor.getColorB(),btnColor.getColorB(), btnColor.getColorB(),btnColor.getColorC()});

        //Button Normal Color
        GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL,10,10,1,btnColor.getColorE(), new int[]{btnColor.getColorB(), btnColor.getColorD(),btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorD(),btnColor.getColorB()});

        StateListDrawable btn_state = new StateListDrawable();
        btn_state.addState(new int[]{android.R.attr.state_pressed}, bkg_Pressed);
        // The empty state set matches every state. It must be added after the pressed entry,
        // because StateListDrawable uses the first entry that matches.
        btn_state.addState(new int[]{}, bkg_Normal);
        // When a state ends, its drawable fades out over the platform's medium animation time.
        btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        return btn_state;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toasts show the row's status before and after the change.
        Toast.makeText(getActivity(), "before: " + tranListAdapter.getItem(position).getTransmissionStatus().toString(),Toast.LENGTH_LONG).show();

        // In multiple-choice mode the list toggles the row's activated state before this runs; a
        // row now activated ends up with status NonUploaded and one no longer activated goes back
        // to Pending. onClick later reads these statuses from the app's pending invoices, which
        // are what onLoadFinished put into this adapter.
        if(view.isActivated()){
            tranListAdapter.getItem(position).setTransmissionStatus(InvoiceTransmissionStatus.NonUploaded);
        }else{
            tranListAdapter.getItem(position).setTransmissionStatus(InvoiceTransmissionStatus.Pending);
        }

        Toast.makeText(getActivity(), "after: " + tranListAdapter.getItem(position).getTransmissionStatus().toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public Loader<DataClassInterface> onCreateLoader(int id, Bundle bundle) {
        // If reading the bundle or building the loader throws, the exception is only logged and
        // this method returns null.
        DataClassLoader loader = null;
        try {
            BundleHandler handler = new BundleHandler();
            handler.readBundle(bundle);
            // The uri and the query type come from the bundle that
            // BundleHandler.QueryAllInvoicesByTransmissionStatus built for the Pending status.
            loader = new DataClassLoader(getActivity(), handler.getUri(), handler.getQueryType(), _app.getTaxes());
        } catch (Exception ex) {
            Log.e("TransactionListFragment.", "Unable to create loader. " + ex.getLocalizedMessage(), ex);
        }
        return loader;
    }

    @Override
    public void onLoadFinished (Loader<DataClassInterface> loader, DataClassInterface dataClass){
        // The result is cast to Invoices, so the pending-invoice query must produce an Invoices.
        // An empty result clears the rows already in the adapter.
        if(loader.getId() == PENDING_INVOICE_LOADER_ID) {
            _app.setPendingInvoices((Invoices)dataClass);
            // Clearing the flag lets later restartLoader calls run.
            _loadingInvoices = false;

            //Load into adapter
            tranListAdapter.clear();
            if(_app.getPendingInvoices().getInvoices().size() > 0) {
                tranListAdapter.addAll(_app.getPendingInvoices().getInvoices());
            }

        }
    }

    /**
     * Nothing is released here, so the adapter keeps the rows it last received.
     */
    @Override
    public void onLoaderReset(Loader<DataClassInterface> loader) {

    }
    /**
     * Passes the finish event to the host activity captured in onAttach.
     */
    public void OnFinishedListener(){
        mButtonClickListener.onTransactionListFinished();
    }

    @Override
    public void onClick(View view) {
        // A view id that no case matches skips the switch, but the pending set is still cleared
        // and the listener is still called.
        switch(view.getId()){
            case (R.id.bt_pending_send_all):
                // Send all: every pending invoice becomes NonUploaded and is saved. No report is
                // emailed.
                for(Invoice currInvoice: _app.getPendingInvoices().getInvoices()){
                    currInvoice.setTransmissionStatus(InvoiceTransmissionStatus.NonUploaded);
                    currInvoice.saveNoDateChange(getActivity());
                }

                break;
            case(R.id.bt_pending_mark_all_sent):
                // Mark all sent: every pending invoice becomes Uploaded and is saved, and then the
                // whole set is emailed as the exception report.
                for(Invoice currInvoice: _app.getPendingInvoices().getInvoices()){
                    currInvoice.setTransmissionStatus(InvoiceTransmissionStatus.Uploaded);
                    currInvoice.saveNoDateChange(getActivity());
                }
                emailExceptionReport(_app.getPendingInvoices());
                break;
            case (R.id.bt_pending_send_selected):
                //Unselected invoices are discarded and reported
                Invoices discardedInvoices = new Invoices(_app.getTaxes());
                // Example: with three pending invoices and only the second clicked once, the
                // second stays NonUploaded, while the first and third become Uploaded and go into
                // the report. A row clicked twice is Pending again, so it is discarded too.
                for(Invoice currInvoice: _app.getPendingInvoices().getInvoices()){
                    if(currInvoice.getTransmissionStatus() != InvoiceTransmissionStatus.NonUploaded) {
                        discardedInvoices.addOne(currInvoice);
                        currInvoice.setTransmissionStatus(InvoiceTransmissionStatus.Uploaded);
                    }
                    // Every invoice is saved, whether it was selected or discarded.
                    currInvoice.saveNoDateChange(getActivity());
                }
                emailExceptionReport(discardedInvoices);
                break;
        }
        //Clear Pending Transmissions.
        _app.setPendingInvoices(new Invoices(_app.getTaxes()));
        OnFinishedListener();
    }

    private void emailExceptionReport(Invoices discardedInvoices) {
        // An empty set produces no report and opens no email.
        if(discardedInvoices.getInvoices().size() > 0){
            Report pendingReport = new Report();
            pendingReport.generatePendingDiscardReport(getActivity(), discardedInvoices);

            try{
                EmailPrinter ePrinter = new EmailPrinter();
                // The statuses have already been saved by this point, so a failure here only shows
                // a toast and nothing is rolled back.
                ePrinter.launchEmail(getActivity(),"Invoice Upload Exception Report",ePrinter.createFormattedStringReport(pendingReport),null);
            }catch(Exception e){
                Toast.makeText(getActivity(), "failed to launch Email Client", Toast.LENGTH_LONG).show();
            }
        }
    }


}
