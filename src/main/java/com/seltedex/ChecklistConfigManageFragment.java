/*
 * Shows the name and default flag of the checklist under edit and forwards clicks on those two
 * labels and on the Save, Delete, Save As and Close buttons to the host activity. The host must
 * implement the nested OnClickListener. The checklist is read from the shared WindwardApplication,
 * so one must be loaded there before the view is built. Button backgrounds are rebuilt in onResume
 * with a pressed and a normal gradient per color.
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

public class ChecklistConfigManageFragment extends Fragment implements View.OnClickListener { 
    
	/**
	 * Host activity cast in onAttach; it receives clicks from all six clickable views.
	 */
	private OnClickListener mChecklistConfigClickListener;
	
	public interface OnClickListener{
		void onChecklistManageClick(View v);
	}
	
	
	public static final String TAG = "ChecklistConfigManageFragment";
    
	
	/**
	 * Set in onCreate, so it is ready before onActivityCreated reads the checklist.
	 */
	private WindwardApplication _app;
	
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try{
        	// A host without the interface fails with IllegalArgumentException.
        	mChecklistConfigClickListener = (OnClickListener)activity;
        }catch(ClassCastException e)
        {
        	throw new IllegalArgumentException("Activity must implement OnClickListener");
        }
    }
  
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        _app = (WindwardApplication) getActivity().getApplication();   
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        return inflater.inflate(
        		R.layout.checklist_config_manage, container, false);
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    	// fill in the checklist info fields
    	TextView tv_checklist_manage_info = (TextView) getActivity().findViewById(R.id.tv_checklist_manage_info);
    	// getEditChecklist() is used without a null check, so a checklist must already be loaded;
    	// the label itself is also made clickable.
    	tv_checklist_manage_info.setText(_app.getEditChecklist().getName());
    	tv_checklist_manage_info.setOnClickListener(this);
    	tv_checklist_manage_info.setTextColor(Color.parseColor("#78ff00"));
    	
    	TextView tv_checklist_manage_flag = (TextView) getActivity().findViewById(R.id.tv_checklist_manage_flag);
    	// Shows "Active: " followed by the enum constant's name exactly as declared.
    	tv_checklist_manage_flag.setText("Active: " + _app.getEditChecklist().getDefaultFlag().name());
    	tv_checklist_manage_flag.setOnClickListener(this);
    	tv_checklist_manage_flag.setTextColor(Color.parseColor("#78ff00"));
    	
    	
    	Button bt_checklist_manage_save = (Button) getActivity().findViewById(R.id.bt_checklist_manage_save);
    	// All four buttons and both labels share this fragment as listener.
    	bt_checklist_manage_save.setOnClickListener(this);
    	
    	Button bt_checklist_manage_delete = (Button) getActivity().findViewById(R.id.bt_checklist_manage_delete);
    	bt_checklist_manage_delete.setOnClickListener(this);
    	
    	Button bt_checklist_manage_saveAs = (Button) getActivity().findViewById(R.id.bt_checklist_manage_saveas);
    	bt_checklist_manage_saveAs.setOnClickListener(this);
    	
    	Button bt_checklist_manage_close = (Button) getActivity().findViewById(R.id.bt_checklist_manage_close);
    	bt_checklist_manage_close.setOnClickListener(this);
    	
    }
    
    
    public void onPause() {
        super.onPause();
        
    }
    
    
    @Override
    public void onResume() {
        super.onResume();  
        
        // Styles are applied on each resume, after onActivityCreated has found the buttons.
        setStyles();
    }
    

    @Override
    public void onClick(View v){
    	
    	// Passes the clicked view on unchanged.
    	mChecklistConfigClickListener.onChecklistManageClick(v);	
    	
    }
    
    
    /**
     * Method to set the button Styles
     */
    private void setStyles(){
    	Button bt_checklist_manage_save = (Button) getActivity().findViewById(R.id.bt_checklist_manage_save);
    	Button bt_checklist_manage_delete = (Button) getActivity().findViewById(R.id.bt_checklist_manage_delete);
    	Button bt_checklist_manage_saveAs = (Button) getActivity().findViewById(R.id.bt_checklist_manage_saveas);
    	Button bt_checklist_manage_close = (Button) getActivity().findViewById(R.id.bt_checklist_manage_close);
    	
    	// Save and Save As are green, Delete red and Close orange; each button gets its own
    	// StateListDrawable.
    	bt_checklist_manage_save.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Kelly_Green)));
    	bt_checklist_manage_save.setShadowLayer(2.f, 2.f, 1.f, Color.BLACK);
    	bt_checklist_manage_saveAs.setBackgroundDrawable(this.setButtonStyle(Gradients.AllGradients().get(GradientColors.Kelly_Green)));
    	bt_checklist_manage_saveAs.setShadowLayer(2.f, 2.f, 1.f, Color.BLACK);
    	bt_checklist_manage_delete.setBackgroundDrawable(this.setButtonStyle(Gradients.AllGradients().get(GradientColors.Red)));
    	bt_checklist_manage_delete.setShadowLayer(2.f, 2.f, 1.f, Color.BLACK);
    	bt_checklist_manage_close.setBackgroundDrawable(this.setButtonStyle(Gradients.AllGradients().get(GradientColors.Orange)));
    	bt_checklist_manage_close.setShadowLayer(2.f, 2.f, 1.f, Color.BLACK);
    	
    }
    
    
    /**
     * Pressed state uses colors C and B, normal uses B and D; the pressed entry is added first
     * because a StateListDrawable takes the first match and the empty state set matches any state.
     */
    private Drawable setButtonStyle(GradientColor btnColor){
    	
    	GradientDrawable bkg_Pressed = Gradients.newGradientShape(
				   GradientDrawable.Orientation.TR_BL, 10, 10, 1, 
				   btnColor.getColorE(), new int[]{
								   btnColor.getColorC(), btnColor.getColorB(),
								   btnColor.getColorB(), btnColor.getColorB(),
								   btnColor.getColorB(), btnColor.getColorC()});
	
	GradientDrawable bkg_Normal = Gradients.newGradientShape(
				   GradientDrawable.Orientation.TR_BL, 10, 10, 1,
				   btnColor.getColorE(), new int[]{
								   btnColor.getColorB(), btnColor.getColorD(),
								   btnColor.getColorD(), btnColor.getColorD(),
								   btnColor.getColorD(), btnColor.getColorB()});
	
	StateListDrawable btn_state = new StateListDrawable();
	btn_state.addState(new int[] {android.R.attr.state_pressed}, // array of attributes
				   bkg_Pressed);
	btn_state.addState(new int[] {}, // default state
				   bkg_Normal);
	// The pressed look fades out over the platform's medium animation time.
	btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
    	
	
    	return btn_state;
    	
    }  
    
}
