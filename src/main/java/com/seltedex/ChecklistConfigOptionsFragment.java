/*
 * Shows the checklist configuration screen: a load button, a new-checklist button and a spinner
 * listing the saved checklists. Both buttons send their clicks to this fragment, which passes the
 * clicked view on to the host activity through the nested OnClickListener, so the host tells the
 * buttons apart by view id. The host must implement that interface before attach. loadUpperSpinner
 * reads the list from ChecklistConfigActivity.getAllChecklists() and can run only once the view
 * exists. onResume reapplies the gradient button backgrounds each time the fragment becomes
 * visible.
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

import com.seltedex.business.Checklist;
import com.seltedex.enums.ChecklistFlag;
import com.seltedex.enums.GradientColors;

import java.util.ArrayList;

public class ChecklistConfigOptionsFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = "ChecklistConfigOptionsFragment";
	/**
	 * The host activity, set in onAttach; onClick uses it to report every button press.
	 */
	private OnClickListener mChecklistConfigClickListener;
	private Spinner sp_loadLists;
	private ArrayList<String> _spinList;
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	// A failed cast is rethrown as IllegalArgumentException, so the fragment never
        	// attaches to a host that cannot receive its clicks.
        	mChecklistConfigClickListener = (OnClickListener) activity;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity must implement OnClickListener");
        }
	}
    
    public interface OnClickListener {
		void onChecklistManageClick(View v);
	}
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated only when a parent container is given; with a null container the
		// fragment has no view.
		View v = (container == null) ? null : inflater.inflate(R.layout.checklist_config_options, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Button bt_loadChecklist = (Button) this.getView().findViewById(R.id.bt_checklist_config_load);
		bt_loadChecklist.setOnClickListener(this);
		Button bt_newChecklist = (Button) this.getView().findViewById(R.id.bt_checklist_config_new);
		bt_newChecklist.setOnClickListener(this);
		
		
	}

	/**
	 * Looks the spinner up through getView(), so it must run after onCreateView has returned a
	 * view. Each call builds a new list and adapter from the current checklists.
	 */
	public void loadUpperSpinner() {
		sp_loadLists = (Spinner) this.getView().findViewById(R.id.sp_checklist_config_load);
		
		_spinList = new ArrayList<String>();
		
		for (Checklist currChecklist : ChecklistConfigActivity.getAllChecklists()) {
			// Only checklists flagged Opening or Closing get a suffix. For example, a checklist
			// "Morning" flagged Opening shows as "Morning   (active as Opening)", while any other
			// flag shows just the name.
			if ( (currChecklist.getDefaultFlag() == ChecklistFlag.Opening) ||
					(currChecklist.getDefaultFlag() == ChecklistFlag.Closing) ) {
				_spinList.add(currChecklist.getName() + "   (active as " + 
											currChecklist.getDefaultFlag().name() + ")" );
			}
			else {
				_spinList.add(currChecklist.getName());
			}
		}
		
		// The anonymous ArrayAdapter changes only the drop-down rows; the closed spinner uses the
		// plain simple_spinner_item row.
		sp_loadLists.setAdapter(new ArrayAdapter<String>(this.getActivity(),
				  android.R.layout.simple_spinner_item, _spinList) {
			@Override
		    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		        View mView = super.getDropDownView(position, convertView, parent);
		        mView.setPadding(10, 15, 10, 15);
		        // The cast relies on the row being a TextView, which the platform
		        // simple_spinner_item layout is.
		        TextView mTextView = (TextView) mView;
		        
		        // Every drop-down row gets a new left-to-right gradient made from the Royal_Blue
		        // colors E, D and C, with C also passed as the first color argument.
		        GradientColor gd_spSales = Gradients.AllGradients().get(GradientColors.Royal_Blue);
		        mTextView.setBackgroundDrawable(
		        	Gradients.newGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, 1, 
		        		gd_spSales.getColorC(), 
		        		new int[] {gd_spSales.getColorE(), gd_spSales.getColorD(), gd_spSales.getColorC()} )
		        		);
		        	
		        return mView;
		    }
		});
  		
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
	
	@Override
	public void onClick(View v) {
		mChecklistConfigClickListener.onChecklistManageClick(v);
	}

	
	private void setStyles() {
		Button bt_load = (Button) getView().findViewById(R.id.bt_checklist_config_load);
		Button bt_new = (Button) getView().findViewById(R.id.bt_checklist_config_new);
		bt_load.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Amber)));
		bt_load.setShadowLayer(2, 2, 1, Color.BLACK);
		bt_new.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Kelly_Green)));
		bt_new.setShadowLayer(2, 2, 1, Color.BLACK);
	}
	
	/**
	 * Builds a StateListDrawable from one color set: the pressed look uses C,B,B,B,B,C and the
	 * normal look uses B,D,D,D,D,B, both with E as the first color argument.
	 */
	private Drawable setButtonStyle(GradientColor btnColor) {
		GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 
				10, 10, 1, 
				btnColor.getColorE(), 
				new int[] {btnColor.getColorC(), btnColor.getColorB(), btnColor.getColorB(),
						   btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorC()} );
		GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 
				10, 10, 1, 
				btnColor.getColorE(), 
				new int[] {btnColor.getColorB(), btnColor.getColorD(), btnColor.getColorD(),
						   btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorB()} );
		
		StateListDrawable btn_state = new StateListDrawable();
		btn_state.addState(new int[] {android.R.attr.state_pressed}, bkg_Pressed);
		// The empty state set matches any state, so it has to be added after the pressed state or
		// the pressed look would never be chosen.
		btn_state.addState(new int[] {}, bkg_Normal);
		btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
		return btn_state;
	}
	
	
}
