/*
 * Collects inventory search parameters from the user and hands them to the host activity as an
 * InventoryQuery, after checking that something was entered and that a description has at least
 * three characters. onCreate starts a loader for all subcategories, and onLoadFinished stores them
 * for the subcategory picker dialog, which writes the chosen id into the subcategory field. The
 * simple-search preference decides the layout in onActivityCreated, hiding the description and
 * subcategory inputs, and is copied into the query. The host must implement ParamOnClickListener,
 * which receives the search and cancel clicks.
 */
package com.seltedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seltedex.business.DataClassInterface;
import com.seltedex.business.InventoryQuery;
import com.seltedex.business.Log;
import com.seltedex.business.SubCategories;
import com.seltedex.business.SubCategory;
import com.seltedex.enums.GradientColors;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassLoader;

import java.util.ArrayList;

/**
 * Acts as the click listener for the search, cancel and subcategory views and as the callback for
 * the subcategory loader.
 */
public class SearchInventoryParameterFragment extends Fragment implements android.view.View.OnClickListener, LoaderManager.LoaderCallbacks<DataClassInterface> {

    // ****************************************************************************************** #
    // *                                      INNER INTERFACE                                   *
    // ****************************************************************************************** #
    public interface ParamOnClickListener {

        /**
         * Parent Activity will need to define how to react when a particular Search Item is
         * clicked
         */
        public void parameterSearchButtonClick(InventoryQuery inventoryQuery);

        /**
         * Receives the cancel view that was clicked.
         */
        public void parameterCancelButtonClick(View view);
    }

    // ****************************************************************************************** #
    // *                                      INSTANCE VARS                                     *
    // ****************************************************************************************** #

    public static final String TAG = "SearchInventoryParameterFragment";

    private final static int MAINCATEGORY_ID = 1;
    /**
     * Id of the loader that fetches all subcategories; onLoadFinished uses it to decide which
     * result to keep.
     */
    private final static int SUBCATEGORY_ID = 2;

    // Dependencies injected from Host Activity
    private ParamOnClickListener SearchClickListener;
    /**
     * Null until the subcategory loader finishes; the picker reads it to build its rows and to map
     * a tapped row back to an id.
     */
    private SubCategories subcategories;

    /**
     * Created in onActivityCreated, so it exists by the time onClick runs but not during onCreate.
     */
    private AppPreferences _appPrefs;

    // ****************************************************************************************** #
    // *                                   LIFECYCLE  METHODS                                   *
    // ****************************************************************************************** #
    // Empty constructor required for fragment manager to instantiate the
    // fragment (e.g. upon screen orientation changes).
    public SearchInventoryParameterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // load SubCategory info into SubCategories
        getLoaderManager().getLoader(SUBCATEGORY_ID);
        // forceLoad starts the load at once; the bundle from BundleHandler.queryAllSubCategories
        // is read back in onCreateLoader to get the URI and query type.
        getLoaderManager().initLoader(SUBCATEGORY_ID, BundleHandler.queryAllSubCategories(), this).forceLoad();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without ParamOnClickListener fails here with IllegalArgumentException rather
            // than on the first button click.
            SearchClickListener = (ParamOnClickListener) activity;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity must implement , ParamOnClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.layout_search_param, container, false);
        // Note LayoutInflators inflate() method returns the inflated view so we
        // can call findViewById() on it
    }

    // Refresh the view once view is fully inflated to ensure all views are initialized.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Find the close button and add any required OnCLick listeners.
        _appPrefs = new AppPreferences(this.getActivity());
        // Defaults are applied before the simple-search preference is read below.
        _appPrefs.SetPrefDefaults(getActivity());

        // Simple search hides the description and subcategory inputs and relabels the part number
        // field as Part Number or Description.
        if (_appPrefs.getSimpleInventorySearchEnabled()) {
            // Hide description text and editText.
            final EditText et_description = (EditText) getView().findViewById(R.id.et_search_description);
            final TextView tv_description = (TextView) getView().findViewById(R.id.tv_search_description);
            et_description.setVisibility(View.GONE);
            tv_description.setVisibility(View.GONE);

            // Hide SubCategory text and editText.
            final EditText et_subcategory = (EditText) getView().findViewById(R.id.et_search_subcategory);
            final TextView tv_subcategory = (TextView) getView().findViewById(R.id.tv_search_subcategory);
            et_subcategory.setVisibility(View.GONE);
            tv_subcategory.setVisibility(View.GONE);

            final TextView tv_partnum = (TextView) getView().findViewById(R.id.tv_search_partnum);
            tv_partnum.setText("Part Number or Description");
        } else {
            // In full search the subcategory label is tinted and made clickable, which opens the
            // picker through onClick.
            final TextView tv_subcategory = (TextView) getView().findViewById(R.id.tv_search_subcategory);
            tv_subcategory.setTextColor(Color.parseColor("#F1BB09"));
            tv_subcategory.setOnClickListener(this);
        }

        final Button bt_Search = (Button) getView().findViewById(R.id.bt_search_find);
        final Button bt_Cancel = (Button) getView().findViewById(R.id.bt_search_cancel);

        bt_Search.setOnClickListener(this);
        bt_Cancel.setOnClickListener(this);

    }

    // ***************************************************************************************** #
    // *                                  C L I C K   M E T H O D S                            *
    // ***************************************************************************************** #
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_search_subcategory:

                final ArrayList<String> stringArrayList = new ArrayList<String>();

                // If the load has not finished or found nothing, a toast replaces the dialog; each
                // row shows id and name on two lines, in the same order as subcategories, so a row
                // index matches a list index.
                if (subcategories != null && !subcategories.isEmpty()) {
                    for (SubCategory subcat : subcategories) {
                        stringArrayList.add("Category #         : " + subcat.getSubCategoryId().AsInteger() + "\nCategory Name: " + subcat.getSubCategoryName());
                    }

                    final CharSequence[] itemSubCategoryList = stringArrayList.toArray(new CharSequence[stringArrayList.size()]);
                    createSubCategoryDialog(itemSubCategoryList).show();
                } else {
                    Toast.makeText(getActivity(), "There are no Sub Categories", Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.bt_search_find:
                // All three fields are read even in simple mode, where two of them are hidden.
                final InventoryQuery inventoryQuery = new InventoryQuery();

                final EditText partNumber = (EditText) getView().findViewById(R.id.et_search_partnum);
                final EditText description = (EditText) getView().findViewById(R.id.et_search_description);
                final EditText subCategory = (EditText) getView().findViewById(R.id.et_search_subcategory);

                inventoryQuery.setPartNumber(partNumber.getText().toString());
                inventoryQuery.setDescription(description.getText().toString());
                inventoryQuery.setSubCategory(subCategory.getText().toString());

               if (_appPrefs.getSimpleInventorySearchEnabled()) {
                    inventoryQuery.setSimpleSearch(true);
                } else {
                    inventoryQuery.setSimpleSearch(false);
                }

                // Ensure parameters have been passed.
                if (!inventoryQuery.noParametersEntered()) {
                    if (!inventoryQuery.getDescription().isEmpty() && inventoryQuery.getDescription().length() < 3) {
                        Toast.makeText(getActivity(), "\"Description\" requires at least 3 characters", Toast.LENGTH_SHORT).show();
                    } else {
                        SearchClickListener.parameterSearchButtonClick(inventoryQuery);
                    }
                } else {
                    Toast.makeText(getActivity(), "No search parameters have been entered", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.bt_search_cancel:

                SearchClickListener.parameterCancelButtonClick(view);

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
        setStyles();
    }

    // ****************************************************************************************** #
    // *                                 PRIVATE HELPER METHODS                                 *
    // ****************************************************************************************** #
    private void setStyles() {
        // Search uses Kelly_Green and cancel Orange_Red, each with a black text shadow.
        final Button bt_Search = (Button) getView().findViewById(R.id.bt_search_find);
        final Button bt_Cancel = (Button) getView().findViewById(R.id.bt_search_cancel);

        bt_Search.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Kelly_Green)));
        bt_Search.setShadowLayer(2F, 2F, 1F, Color.BLACK);

        bt_Cancel.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Orange_Red)));
        bt_Cancel.setShadowLayer(2F, 2F, 1F, Color.BLACK);

    }

    /**
     * Pressed state uses shade B with C at the ends, normal state D with B at the ends; the empty
     * state set goes last because StateListDrawable uses the first match.
     */
    private Drawable setButtonStyle(GradientColor btnColor) {
        final GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10f, 10f, 1, btnColor.getColorE(), new int[]{
                btnColor.getColorC(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorC()});

        final GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10f, 10f, 1, btnColor.getColorE(), new int[]{
                btnColor.getColorB(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorB()});

        final StateListDrawable btn_state = new StateListDrawable();
        btn_state.addState(new int[]{android.R.attr.state_pressed}, bkg_Pressed);
        btn_state.addState(new int[]{}, bkg_Normal);
        btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

        return btn_state;
    }

    @Override
    public Loader<DataClassInterface> onCreateLoader(int id, Bundle args) {
        // Any failure reading the bundle or creating the DataClassLoader is logged with its stack
        // trace and null is returned.
        DataClassLoader loader = null;

        try {
            final BundleHandler handler = new BundleHandler();
            handler.readBundle(args);
            loader = new DataClassLoader(getActivity(), handler.getUri(), handler.getQueryType());
        } catch (Exception e) {
            Log.e("SearchInventoryParameterFragment.", "Unable to create loader. " + e.getLocalizedMessage(), e);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<DataClassInterface> loader, DataClassInterface dataClass) {
        // Handling depends on the loader id; only the subcategory result is kept, cast to
        // SubCategories.
        switch (loader.getId()) {
            case MAINCATEGORY_ID:
                break;
            case SUBCATEGORY_ID:
                subcategories = (SubCategories) dataClass;
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<DataClassInterface> loader) {
    }

    public Dialog createSubCategoryDialog(final CharSequence[] prefsCharSequence) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        // which is the tapped row's position and is used as an index into subcategories; this
        // holds because the rows were built from that list in order.
        builder.setTitle("SubCategory Choices").setItems(prefsCharSequence, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                final EditText et_subCat = (EditText) getView().findViewById(R.id.et_search_subcategory);
                int subCategory = subcategories.get(which).getSubCategoryId().AsInteger();
                // The numeric id, not the name, goes into the subcategory field, which the search
                // reads as text.
                et_subCat.setText(Integer.toString(subCategory));
            }

        });

        return builder.create();

    }
}
