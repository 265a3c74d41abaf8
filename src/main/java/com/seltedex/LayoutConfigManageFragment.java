/*
 * Shows the description and active flag of the layout being edited and provides save, save-as,
 * delete and close buttons. Every click on the two labels or the four buttons goes to the host
 * activity through the nested interface, which decides what to do from the view. The layout comes
 * from the application's edit grid, read in onActivityCreated. The button backgrounds are rebuilt
 * on each resume.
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
import android.widget.Button;
import android.widget.TextView;

import com.seltedex.enums.GradientColors;

public class LayoutConfigManageFragment extends Fragment implements View.OnClickListener 
{
	public static final String TAG = "LayoutConfigManageFragment";
	
	public interface OnClickListener
	{
		public void onLayoutManageClick(View v);
	}
	
	private OnClickListener mLayoutConfigClickListener;
	
	private WindwardApplication _app;
	
	@Override 
	public void onAttach(Activity activity){
		super.onAttach(activity);
	
		try {
			// Casting fails when the host does not implement the nested interface, and that
			// failure is turned into IllegalArgumentException.
			mLayoutConfigClickListener = (OnClickListener) activity;
		}
		catch (ClassCastException e) {
			throw new IllegalArgumentException("Activity must implement OnTouchListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept so onActivityCreated can read the layout being edited.
		_app = (WindwardApplication)getActivity().getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With no container nothing is inflated and null is returned.
		View layout = container == null ? null : inflater.inflate(R.layout.layout_config_manage, container, false);
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Views are looked up in the whole activity rather than in this fragment's view, so these
		// ids must be unique across the screen.
		TextView tv_layout_manage_info = (TextView) getActivity().findViewById(R.id.tv_layout_manage_info);
		tv_layout_manage_info.setText(_app.getEditGrid().getDescription());
		// The labels are clickable too and report to the same listener as the buttons.
		tv_layout_manage_info.setOnClickListener(this);
		tv_layout_manage_info.setTextColor(Color.parseColor("#78ff00"));
		
		TextView tv_layout_manage_flag = (TextView) getActivity().findViewById(R.id.tv_layout_manage_flag);
		// Shows the enum constant's name after the prefix "Active: ".
		tv_layout_manage_flag.setText("Active: " + _app.getEditGrid().getDefaultFlag().name());
		tv_layout_manage_flag.setOnClickListener(this);
		tv_layout_manage_flag.setTextColor(Color.parseColor("#78ff00"));
		
		Button bt_layout_manage_save = (Button) getActivity().findViewById(R.id.bt_layout_manage_save);
		bt_layout_manage_save.setOnClickListener(this);
		Button bt_layout_manage_delete = (Button) getActivity().findViewById(R.id.bt_layout_manage_delete);
		bt_layout_manage_delete.setOnClickListener(this);
		Button bt_layout_manage_saveAs = (Button) getActivity().findViewById(R.id.bt_layout_manage_saveas);
		bt_layout_manage_saveAs.setOnClickListener(this);
		Button bt_layout_manage_close = (Button) getActivity().findViewById(R.id.bt_layout_manage_close);
		bt_layout_manage_close.setOnClickListener(this);
		
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because backgrounds are set here rather than in onActivityCreated, each resume installs
		// newly built drawables.
		setStyles();
	}
	
	@Override
	public void onClick(View v) {
		mLayoutConfigClickListener.onLayoutManageClick(v);
	}
	
	/**
	 * Save and save-as share the green gradient, delete is red and close is orange.
	 */
	private void setStyles()
	{
		Button bt_layout_manage_save = (Button) getActivity().findViewById(R.id.bt_layout_manage_save);
		Button bt_layout_manage_delete = (Button) getActivity().findViewById(R.id.bt_layout_manage_delete);
		Button bt_layout_manage_saveAs = (Button) getActivity().findViewById(R.id.bt_layout_manage_saveas);
		Button bt_layout_manage_close = (Button) getActivity().findViewById(R.id.bt_layout_manage_close);
		
		bt_layout_manage_save.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Kelly_Green)));
		bt_layout_manage_save.setShadowLayer(2,  2,  1,  0xFF000000);
		
		bt_layout_manage_saveAs.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Kelly_Green)));
		bt_layout_manage_saveAs.setShadowLayer(2,  2,  1,  0xFF000000);
		
		bt_layout_manage_delete.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Red)));
		bt_layout_manage_delete.setShadowLayer(2,  2,  1,  0xFF000000);
		
		
		bt_layout_manage_close.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Orange)));
		bt_layout_manage_close.setShadowLayer(2,  2,  1,  0xFF000000);
	}
	
	/**
	 * Pressed state uses colour C at both ends with B in the four middle stops. Normal state uses
	 * B at the ends with D in between. Colour E is also passed to each shape.
	 */
	private Drawable setButtonStyle(GradientColor btnColor)
	{
		GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 
				10.0F,
				10.0F, 
				1, 
				btnColor.getColorE(),
				new int[]{btnColor.getColorC(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorC()});

		GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 
				10.0F,
				10.0F, 
				1, 
				btnColor.getColorE(),
				new int[]{btnColor.getColorB(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorB()});
		
		StateListDrawable btn_state = new StateListDrawable();
		btn_state.addState(new int[] {android.R.attr.state_pressed}, bkg_Pressed);
		// The empty state set goes last because the first matching entry wins and an empty set
		// matches every state. The fade when leaving a state lasts the platform's medium animation
		// time.
		btn_state.addState(new int[] { }, bkg_Normal);
		btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
		
		return btn_state;
	}
}
