/*
 * Shows the layout configuration options: a load button, a new button and a spinner listing every
 * layout. Button clicks are not handled here but passed on through OnClickListener to the host
 * activity, which must implement it or attaching fails. The spinner is filled only when the host
 * calls loadUpperSpinner, which needs the view to exist, so that call must come after
 * onActivityCreated. Each resume rebuilds the gradient backgrounds of both buttons from the shared
 * Gradients table.
 */
package com.seltedex;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltedex.business.Layout;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.LayoutFlag;

import java.util.ArrayList;

public class LayoutConfigOptionsFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = LayoutConfigOptionsFragment.class.getSimpleName();
    /**
     * Set once in onAttach from the host activity; onClick uses it without a null check, so clicks
     * before attach are not expected.
     */
    private OnClickListener mLayoutConfigClickListener;
    private Spinner sp_loadUpper;
    /**
     * Rebuilt from scratch on every loadUpperSpinner call; it is the backing list of the spinner's
     * adapter.
     */
    private ArrayList<String> _spinList;

    /**
     * Host contract: the host gets the clicked view itself and tells the load and new buttons
     * apart by its id.
     */
    public interface OnClickListener {
        public abstract void onLayoutManageClick(View view);
    }
    public LayoutConfigOptionsFragment() {
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        try {
            // A host that does not implement the interface makes this cast fail, and the failure
            // is rethrown as IllegalArgumentException so the attach stops with a clear message.
            mLayoutConfigClickListener = (OnClickListener) a;
        } catch (ClassCastException cce) {
            throw new IllegalArgumentException(
                    "Activity must implement OnClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With no container the fragment builds no UI, and getView() is then null for the later
        // lookups.
        if (container == null) {
            return null;
        }
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.layout_config_grid_options, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are wired here because the view exists by now; both buttons route to onClick
        // below.
        Button bt_loadUpper = (Button) getView().findViewById(R.id.bt_config_load);
        bt_loadUpper.setOnClickListener(this);
        Button bt_newUpper = (Button) getView().findViewById(R.id.bt_config_new);
        bt_newUpper.setOnClickListener(this);
    }

    /**
     * load up the layout spinner with the descriptions of all layouts,
     * marking the ones active as upper or lower grid.
     */
    public void loadUpperSpinner() {
        sp_loadUpper = (Spinner) getView().findViewById(R.id.sp_config_load);
        _spinList = new ArrayList<String>();
        // One entry is added per layout, in list order, so spinner position i matches layout i of
        // getAllLayouts().
        for (Layout currLayout : LayoutConfigActivity.getAllLayouts()) {

            // Only grid-active layouts get a suffix; a layout described "Main" and flagged
            // UpperGrid shows as "Main   (active as UpperGrid)".
            if (currLayout.getDefaultFlag() == LayoutFlag.LowerGrid || 
                    currLayout.getDefaultFlag() == LayoutFlag.UpperGrid) {
                _spinList.add(currLayout.getDescription() + "   (active as " + currLayout.getDefaultFlag().name() + ")");
            } else {
                _spinList.add(currLayout.getDescription());
            }
        }
        ArrayAdapter<String> sp_adapter = new ArrayAdapter<String>(getActivity(), 
                android.R.layout.simple_spinner_item, 
                _spinList) { 
            public View getDropDownView(int position, View convertView, 
                    ViewGroup parent) {
                // Padding and background are applied on every call so recycled drop-down rows all
                // look the same.
                View view = super.getDropDownView(position, convertView, parent);
                view.setPadding(10, 15, 10, 15);
                // The row background is the Royal_Blue entry, drawn left to right through colours
                // E, D and C.
                GradientColor gd_spSales = Gradients.AllGradients().get(
                        GradientColors.Royal_Blue);   
                ((TextView) view).setBackgroundDrawable(Gradients.newGradientShape(
                        GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, 1, 
                        gd_spSales.getColorC(), 
                        new int[] { gd_spSales.getColorE(), gd_spSales.getColorD(), gd_spSales.getColorC()}));
                return view;
            }
        };
        sp_loadUpper.setAdapter(sp_adapter);
    }
    
    @Override
    public void onPause() {
        super.onPause();
      
    }

    @Override
    public void onResume() {
        super.onResume();
        // Styles are reapplied on every resume, so the button backgrounds are rebuilt each time
        // the fragment returns.
        setStyles();
    }

    @Override
    public void onClick(View v) {
        // Every click is forwarded unchanged; the host decides what to do from v.getId().
        mLayoutConfigClickListener.onLayoutManageClick(v);
    }
    
    
    /**
     * handles dynamic changes to button styling, colors, etc.
     */
    private void setStyles() {
        Button bt_load = (Button) getView().findViewById(R.id.bt_config_load);
        Button bt_new = (Button) getView().findViewById(R.id.bt_config_new);
 
        // Load gets Amber and new gets Kelly_Green, each with a black shadow of radius 2 offset by
        // (2, 1).
        bt_load.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(
                GradientColors.Amber)));
        bt_load.setShadowLayer(2, 2, 1, Color.BLACK);
        bt_new.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(
                GradientColors.Kelly_Green)));
        bt_new.setShadowLayer(2, 2, 1, Color.BLACK);
    }
    /**
     * Builds a two-state background from one GradientColor. Both states share orientation TR_BL,
     * the same numeric shape arguments and colour E, and differ only in their stops: pressed uses
     * C,B,B,B,B,C and normal uses B,D,D,D,D,B.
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
        
        // A StateListDrawable uses the first state that matches, and the empty set matches
        // everything, so the normal state must be added after the pressed one or the pressed look
        // would never show.
        StateListDrawable btn_state = new StateListDrawable();
        btn_state.addState(new int [] { android.R.attr.state_pressed }, bkg_Pressed);
        btn_state.addState(new int[] { } , bkg_Normal);
        // On a state change the old drawable fades out over the platform's medium animation time.
        btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        return btn_state;
    }    
}
