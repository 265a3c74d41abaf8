/*
 * Shows the full details of one inventory item picked from a search and lets the user close the
 * view, add the item to the application's search collection, or ask the server for a fresh
 * quantity. The host activity must implement DetailsOnClickListener and must call
 * attachInventoryItem before the view is built, because onActivityCreated calls setupView, which
 * reads every field from that item. A quantity check runs fireInventoryDetailsQuantityCheck, then
 * the LoaderManager, then onCreateLoader, which builds a System5Connector from saved preferences.
 * It ends in onLoadFinished, which saves and redisplays a changed quantity, while errors come back
 * through the handler. The _loading and _loaderInitialized flags block a second check while one is
 * running and choose between initLoader and restartLoader.
 */
package com.seltedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltedex.adapter.SearchDetailsAdapter;
import com.seltedex.business.BarCode;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.InventoryPrice;
import com.seltedex.business.InventoryPrices;
import com.seltedex.business.Log;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.System5LoaderMessages;
import com.seltedex.loader.SynchOptions;
import com.seltedex.loader.System5Loader;
import com.seltedex.system5.System5Connector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own click listener for the close, add and barcode views and as the loader callback
 * for the quantity check, so onClick and the three loader methods are all reached through this
 * instance.
 */
public class SearchInventoryDetailsFragment extends Fragment implements android.view.View.OnClickListener, LoaderManager.LoaderCallbacks<System5Connector> {

    // # ************************************************** #
    // #                 INNER INTERFACE                    #
    // # ************************************************** #
    public interface system5Check {
        public void system5ConnectCheck();
    }

    /**
     * Implemented by the host activity; onAttach casts the activity to it, and onClick forwards
     * the close and add buttons to it.
     */
    public interface DetailsOnClickListener {

        /**
         * Parent Activity will need to define how to react when a particular Details Close Button is clicked
         */
        public void detailsCloseButtonClick();

        /**
         * Called after the item has already been added to the application's search collection, so
         * the host sees the collection with it included.
         */
        public void addItemButtonClick();
    }

    // # ************************************************** #
    // #                   INSTANCE VARS                    #
    // # ************************************************** #

    public static final String TAG = "SearchInventoryDetailsFragment";

    // Dependencies injected from Host Activity
    private DetailsOnClickListener searchDetailsClickListener;
    /**
     * The item on display; set through attachInventoryItem, read by setupView, onClick and
     * onCreateLoader, and updated in place by onLoadFinished when the quantity changes.
     */
    private InventoryItem _inventoryItem;
    private WindwardApplication _app;
    private AppPreferences _appPrefs;

    /**
     * Options handed to the loader when it is created; set to a quantity check just before each
     * start and cleared when a load finishes.
     */
    private SynchOptions _syncOptions;
    /**
     * Loader id shared by initLoader, restartLoader and destroyLoader, so all three act on the
     * same quantity-check loader.
     */
    private int INVENTORY_QUANT_CHECK_ID = 1;
    /**
     * True while a quantity check runs; set before the loader starts and cleared on finish, on an
     * error message from the handler, or when no loader could be created.
     */
    private boolean _loading = false;
    /**
     * Records whether initLoader has been called, so later checks use restartLoader and get a
     * loader built with the current _syncOptions.
     */
    private boolean _loaderInitialized = false;
    private SearchDetailsAdapter sdAdapter;

    /**
     * Receives messages from System5Loader; only the Error message is handled, by storing its text
     * as System5Info with status N in the application and asking SearchActivity to show it.
     */
    private Handler searchInventoryFragHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == System5LoaderMessages.Error.ordinal()) {
                final String message = (String) msg.obj;
                System5Activity.System5Info sys5Info = new System5Activity.System5Info("N", message);
                _app.setSys5InfoObject(sys5Info);
                ((SearchActivity) getActivity()).launchSystem5ErrorMessage();
                // Clears the busy flag so a later fireInventoryDetailsQuantityCheck is not blocked
                // by the failed one.
                _loading = false;
            }

        }

    };

    // # *****************************************************************************************  #
    // #                                     P U B L I C     M E T H O D S                         #
    // # ***************************************************************************************** #

    public SearchInventoryDetailsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object holds the shared search collection and the System5 error info
        // used by onClick and the handler.
        _app = (WindwardApplication) getActivity().getApplication();
        _appPrefs = new AppPreferences(getActivity());
    }

    /**
     * Called by host activity to attach a complete Inventory item object
     *
     * @param inventoryItem
     */
    public void attachInventoryItem(InventoryItem inventoryItem) {
        // Must happen before onActivityCreated, since setupView uses the item without a null
        // check.
        _inventoryItem = inventoryItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.layout_search_details, container, false);
        // Note LayoutInflators inflate() method returns the inflated view so we
        // can call findViewById() on it
    }

    protected boolean getLoadingBoolean() {
        return _loading;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement DetailsOnClickListener fails here with
            // IllegalArgumentException rather than on the first click.
            searchDetailsClickListener = (DetailsOnClickListener) activity;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity must implement OnItemClickListener");
        }
    }

    // Refresh the view once view is fully inflated to ensure all views are initialized.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Find the close button and add any required OnCLick listeners.
        final Button bt_close = (Button) getView().findViewById(R.id.bt_searchdetails_close);
        bt_close.setOnClickListener(this);
        final Button bt_add = (Button) getView().findViewById(R.id.bt_searchdetails_add);
        bt_add.setOnClickListener(this);
        // Initialize dynamic menu options by calling onCreateOptionsMenu
        ((SearchActivity) getActivity()).setRefreshButtonBoolean(true);
        // Rebuilds the options menu after the refresh flag is set, so the menu is created with the
        // refresh action while details are shown.
        getActivity().invalidateOptionsMenu();

        // Fills the views only now, once the layout is inflated and the item is expected to be
        // attached.
        setupView();
    }

    // # ***************************************************************************************** #
    // #                                 C L I C K    M E T H O D S                               #
    // # ***************************************************************************************** #
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_searchdetails_close:
                searchDetailsClickListener.detailsCloseButtonClick();
                break;
            case R.id.tv_searchdetail_barcode_info:
                ArrayList<String> stringArrayList = new ArrayList<String>();
                // Reached only when the item has barcodes, because setupView makes the barcode
                // label clickable only in that case; each barcode becomes one dialog line.
                for (BarCode barcode : _inventoryItem.getBarcodes()) {
                    stringArrayList.add("barcode # : " + barcode.getBarCodeCharacters());
                }
                final CharSequence[] itemBarCodeList = stringArrayList.toArray(new CharSequence[stringArrayList.size()]);
                itemBarCodesDialog(itemBarCodeList).show();
                break;
            case R.id.bt_searchdetails_add:
                // The item is added before the host is told, so the host's handler already finds
                // it in the collection.
                _app.getSearchInventoryCollection().add(_inventoryItem);
                searchDetailsClickListener.addItemButtonClick();
                break;
        } // end of switch
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Button and header backgrounds are rebuilt on every resume, after onActivityCreated has
        // bound the views.
        setStyles();
    }

    // # ***************************************************************************************** #
    // #                               P R I V A T E   M E T H O D S                              #
    // # ***************************************************************************************** #

    private void setStyles() {

        final Button bt_close = (Button) getView().findViewById(R.id.bt_searchdetails_close);
        final Button bt_add = (Button) getView().findViewById(R.id.bt_searchdetails_add);
        // Both buttons get the same orange pressed/normal background and a black text shadow of
        // radius 2 offset 2 px right and 1 px down.
        bt_add.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Orange)));
        bt_add.setShadowLayer(2F, 2F, 1F, Color.BLACK);

        bt_close.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Orange)));
        bt_close.setShadowLayer(2F, 2F, 1F, Color.BLACK);
        LinearLayout invPriceLevelHeader = (LinearLayout) getView().findViewById(R.id.ll_searchdetail_pricelevelheader);
        GradientColor gd_invH = Gradients.AllGradients().get(GradientColors.Royal_Blue);

        // The header above the price level list gets a bottom-left to top-right gradient cycling
        // the D, C and E shades of Royal_Blue twice.
        invPriceLevelHeader.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 5f, 5f, 1, gd_invH.getColorC(), new int[]{
                gd_invH.getColorD(), gd_invH.getColorC(), gd_invH.getColorE(), gd_invH.getColorD(), gd_invH.getColorC(), gd_invH.getColorE()}));

    }

    /**
     * Builds a two-state button background from one GradientColor: shade B with C at both ends
     * when pressed, shade D with B at both ends otherwise.
     */
    private Drawable setButtonStyle(GradientColor btnColor) {
        final GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10f, 10f, 1, btnColor.getColorE(), new int[]{
                btnColor.getColorC(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorC()});

        final GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10f, 10f, 1, btnColor.getColorE(), new int[]{
                btnColor.getColorB(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorB()});

        final StateListDrawable btn_state = new StateListDrawable();
        btn_state.addState(new int[]{android.R.attr.state_pressed}, bkg_Pressed);
        // The empty state set matches every state and StateListDrawable uses the first matching
        // entry, so this must come after the pressed entry or the pressed look would never show.
        btn_state.addState(new int[]{}, bkg_Normal);
        // The old state's drawable fades out over the platform's medium animation time when the
        // button changes state.
        btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

        return btn_state;
    }

    /**
     * Copies the attached item's fields into the detail views and fills the price level list;
     * empty or missing values get placeholder text.
     */
    private void setupView() {
        final TextView tv_partNum = (TextView) getView().findViewById(R.id.tv_searchdetail_partnum_info);
        final TextView tv_descript = (TextView) getView().findViewById(R.id.tv_searchdetail_descript_info);
        final TextView tv_category = (TextView) getView().findViewById(R.id.tv_searchdetail_category_info);
        final TextView tv_listPrice = (TextView) getView().findViewById(R.id.tv_searchdetail_listprice_info);
        final TextView tv_saleStart = (TextView) getView().findViewById(R.id.tv_searchdetail_salestart_info);
        final TextView tv_saleEnd = (TextView) getView().findViewById(R.id.tv_searchdetail_saleend_info);
        final TextView tv_barCode = (TextView) getView().findViewById(R.id.tv_searchdetail_barcode_info);
        final TextView tv_quantity = (TextView) getView().findViewById(R.id.tv_searchdetail_quantity_info);
        final TextView tv_warningComment = (TextView) getView().findViewById(R.id.tv_searchdetail_warningcomment);
        final TextView tv_invoiceComment = (TextView) getView().findViewById(R.id.tv_searchdetail_invoicecomment);

        tv_partNum.setText(_inventoryItem.getPartNumber());
        tv_descript.setText(_inventoryItem.getDescription());
        // Concatenating with an empty string turns the category id into a string for setText.
        tv_category.setText("" + _inventoryItem.getCategoryId());

        tv_listPrice.setText(_inventoryItem.getListPrice().toStringDollarSign());
        tv_quantity.setText(_inventoryItem.getQuantity().toString());

        // Sale dates are shown only when the item has price levels; with none, both read Not Set
        // whatever dates are stored.
        if (!_inventoryItem.getInventoryPrices().isEmpty()) {

            // A stored 0 means no date and shows Not Set; any other value is formatted by
            // DateFormat as a millisecond timestamp using the date pattern from preferences.
            if (_inventoryItem.getSaleStart() == 0) {
                tv_saleStart.setText("Not Set");
            } else {
                SimpleDateFormat saleStartDate = new SimpleDateFormat(_appPrefs.getDateFormat(), Locale.getDefault());
                tv_saleStart.setText(saleStartDate.format(_inventoryItem.getSaleStart()));
            }

            if (_inventoryItem.getSaleEnd() == 0) {
                tv_saleEnd.setText("Not Set");
            } else {
                SimpleDateFormat saleEndDate = new SimpleDateFormat(_appPrefs.getDateFormat(), Locale.getDefault());
                tv_saleEnd.setText(saleEndDate.format(_inventoryItem.getSaleEnd()));
            }
        } else {
            tv_saleStart.setText("Not Set");
            tv_saleEnd.setText("Not Set");
        }

        // The click listener is attached only here, which is what lets onClick's barcode case
        // assume a non-empty barcode list.
        if (!_inventoryItem.getBarcodes().isEmpty()) {
            tv_barCode.setText("<<Click to View BarCodes>>");
            tv_barCode.setOnClickListener(this);
        } else {
            tv_barCode.setText("No BarCodes");
        }

        // Null and empty comments both show No Comment; a real comment gets a scrolling movement
        // method so long text can scroll inside the view.
        if (_inventoryItem.getWarningComment() != null && (_inventoryItem.getWarningComment().length() > 0)) {
            tv_warningComment.setMovementMethod(new ScrollingMovementMethod());
            tv_warningComment.setText(_inventoryItem.getWarningComment());
        } else {
            tv_warningComment.setText("No Comment");
        }

        // Same handling as the warning comment above.
        if (_inventoryItem.getInvoiceComment() != null && (_inventoryItem.getInvoiceComment().length() > 0)) {
            tv_invoiceComment.setMovementMethod(new ScrollingMovementMethod());
            tv_invoiceComment.setText(_inventoryItem.getInvoiceComment());

        } else {
            tv_invoiceComment.setText("No Comment");
        }

        // The item's prices are gathered into a new InventoryPrices list that backs the adapter
        // held in sdAdapter.
        InventoryPrices invPrices = new InventoryPrices();

        for (InventoryPrice invPrice : _inventoryItem.getInventoryPrices()) {
            invPrices.add(invPrice);
        }

        ListView listview = (ListView) getView().findViewById(R.id.lv_searchdetail_pricelevels);
        sdAdapter = new SearchDetailsAdapter(getActivity(), R.layout.pricelevelrow, invPrices);
        // Rows are for display only: no selection mode, and the list takes its pressed state from
        // its children.
        listview.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listview.setAddStatesFromChildren(true);
        listview.setAdapter(sdAdapter);
    }

    private Dialog itemBarCodesDialog(final CharSequence[] prefsCharSequence) {

        // Themed with AlertDialogCustom; the items get no click handler, and Close only dismisses
        // the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        builder.setTitle("List of Barcodes associated with Item").setItems(prefsCharSequence, null).setNegativeButton("Close", null);

        final AlertDialog aDialog = builder.create();
        return aDialog;
    }

    @Override
    public Loader<System5Connector> onCreateLoader(int id, Bundle args) {
        // Stays null if any step throws, such as parseInt on a non-numeric port, terminal or
        // department; the error is logged and startQuantityLoader deals with the null.
        System5Loader loader = null;
        try {
            final String deviceName = _appPrefs.getFriendlyName();
            final String serverIP = _appPrefs.getServerIP();
            final int serverPort = Integer.parseInt(_appPrefs.getServerPort());
            final String userName = _appPrefs.getServerUsername();
            final String password = _appPrefs.getServerPassword();
            final int terminalId = Integer.parseInt(_appPrefs.getDeviceTerminal());
            final String deviceUniqueId = _appPrefs.getDeviceSerial();
            final int department = Integer.parseInt(_appPrefs.getCompanyDept());
            final String s5SerialNumber = _appPrefs.getLicenseKey();
            final String s5DSN = _appPrefs.getS5DSN();

            final System5Connector connector = new System5Connector(deviceName, deviceUniqueId, serverIP, serverPort, userName, password, terminalId, department, s5SerialNumber, s5DSN,
                    _appPrefs.getDefaultClerkIdAsInteger());

            // The loader gets the handler for error messages, the current _syncOptions and the
            // item to check, so _syncOptions must be set before the loader is created.
            loader = new System5Loader(getActivity(), searchInventoryFragHandler, connector, _syncOptions, null, _inventoryItem);

        } catch (Exception e) {
            Log.e("SearchInventoryDetailsFragment.", "Unable to create loader. " + e.getLocalizedMessage());
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<System5Connector> loader, System5Connector data) {

        // Both are reset first, so a new check can start and old options are not reused even when
        // no item comes back.
        _loading = false; // unlock
        _syncOptions = null; // reset

        // Only Inventory Quantity Check will be working in
        // SearchInventoryDetailsFragment. Connector will return a InventoryItem object
        // in data.getInventoryItem().

        InventoryItem system5Item = data.getInventoryItem();
        // Check if item in memory has a changed quantity from the server.
        if (system5Item != null) {
            // Only a changed quantity is written to the item, saved and redisplayed; an unchanged
            // one leaves storage and the view as they are.
            if (_inventoryItem.getQuantity() != system5Item.getQuantity()) {
                _inventoryItem.setQuantity(system5Item.getQuantity());
                _inventoryItem.save(getActivity());
                refreshInventoryDetailsPage();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<System5Connector> loader) {
    }

    /**
     * Called by UI Activity to fire off Inventory Quantity Check call through loader for
     * System5Loader.
     */

    protected void fireInventoryDetailsQuantityCheck() {
        // Options are set on every call, before the busy check, so the next loader created reads a
        // quantity-check request.
        _syncOptions = new SynchOptions();
        _syncOptions.setInventoryQuantityCheck();
        if (!_loading) {
            // The first call uses initLoader and later ones use restartLoader, so onCreateLoader
            // runs again with current preferences, options and item; e.g. first call
            // initLoader(1), a second call after it finishes restartLoader(1).
            if (!_loaderInitialized) {
                _loaderInitialized = true;
                _loading = true;
                startQuantityLoader(getLoaderManager().initLoader(INVENTORY_QUANT_CHECK_ID, null, this));

            } else {
                _loading = true;
                startQuantityLoader(getLoaderManager().restartLoader(INVENTORY_QUANT_CHECK_ID, null, this));

            }
        }
    }

    /**
     * forceLoad starts the work at once; when no loader comes back, the id is destroyed and both
     * flags are cleared so the next call starts over with initLoader.
     */
    private void startQuantityLoader(Loader<System5Connector> loader) {
        if (loader != null) {
            loader.forceLoad();
            return;
        }
        getLoaderManager().destroyLoader(INVENTORY_QUANT_CHECK_ID);
        _loaderInitialized = false;
        _loading = false;
    }

    /**
     * Updates only the quantity view, the one value onLoadFinished can change.
     */
    private void refreshInventoryDetailsPage() {
        final TextView tv_quantity = (TextView) getView().findViewById(R.id.tv_searchdetail_quantity_info);
        tv_quantity.setText(_inventoryItem.getQuantity().toString());
    }

}
