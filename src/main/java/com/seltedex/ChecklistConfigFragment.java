/*
 * Drives the checklist item editing panel: it shows the item text field and the Update, Add and
 * Cancel buttons while the application object holds an item under edit, and the New, Edit and
 * Delete buttons while a checklist is loaded. The host activity must implement both nested
 * listener interfaces, and the panel's button clicks and the drag events this fragment receives
 * are handed straight to it. Edit state lives on the shared WindwardApplication, not in the
 * fragment. viewSelected and displayView write the edit item and its source there, and
 * onActivityCreated and toggleDropButtons read them back to set visibility. Every view is looked
 * up through the activity, so they must be in its layout by onActivityCreated.
 */
package com.seltedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seltedex.adapter.ChecklistAdapter;
import com.seltedex.business.ChecklistItem;
import com.seltedex.business.Log;
import com.seltedex.enums.GradientColors;

public class ChecklistConfigFragment extends Fragment implements View.OnDragListener, View.OnClickListener { 
    
	/**
	 * Host activity cast to this fragment's drag callback in onAttach; onDrag forwards every event
	 * to it.
	 */
	private OnDragListener mLayoutConfigDragListener;
	/**
	 * Host activity cast to the click callback in onAttach; receives clicks from the four buttons
	 * wired in onActivityCreated.
	 */
	private OnClickListener iClickListener;
	
	/**
	 * Callback the host activity must implement to receive drag events seen by this fragment.
	 */
	public interface OnDragListener{
		boolean onDrag(View v, DragEvent event);
	}
	
	/**
	 * Callback the host activity must implement to receive this panel's button clicks; its boolean
	 * result is not used here.
	 */
	public interface OnClickListener{
		boolean onChecklistConfigClick(View v);
	}
	
	public static final String TAG = "ChecklistConfigFragment";
    
	
	/**
	 * Shared application object holding the checklist and item under edit; it is assigned in
	 * onActivityCreated, so methods that read it must not run before then.
	 */
	private WindwardApplication _app;
	
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try{
        	// Both casts must succeed; a host missing either interface fails with
        	// IllegalArgumentException rather than ClassCastException.
        	mLayoutConfigDragListener = (OnDragListener)activity;
        	iClickListener = (OnClickListener)activity;
        }catch(ClassCastException e)
        {
        	throw new IllegalArgumentException("Activity must implement OnClick & onDrag Listeners");
        }
    }
  
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;

        // if container is null, we are not being asked to draw our user
        // interface, so return null
        if (container == null) return null;
        else
        {
        	// we are being asked to draw our user interface, so inflate view
        	view = inflater.inflate(R.layout.checklist_config_checklistitem, container, false);
        	
        	// log a debug statement that we are creating
            Log.d(TAG, "On CreateView: " + view);

        }
        
        return view;
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Assigned here rather than in onCreate, so toggleDropButtons, viewSelected and
        // displayView all depend on this having run.
        _app = (WindwardApplication) getActivity().getApplication();   
        
        //listen for button clicks
    	Button bt_checklistitem_update = (Button) getActivity().findViewById(R.id.bt_checklistitem_update);
    	Button bt_checklistitem_add = (Button) getActivity().findViewById(R.id.bt_checklistitem_add);
    	Button bt_checklistitem_cancel = (Button) getActivity().findViewById(R.id.bt_checklistitem_cancel);
    	Button bt_checklistitem_new = (Button) getActivity().findViewById(R.id.bt_checklistitem_new);
    	
    	// All four buttons share this fragment as listener; onClick passes the view on to the host
    	// activity.
    	bt_checklistitem_update.setOnClickListener(this);
    	bt_checklistitem_add.setOnClickListener(this);
    	bt_checklistitem_cancel.setOnClickListener(this);
    	bt_checklistitem_new.setOnClickListener(this);
        
        EditText et_item = (EditText) getActivity().findViewById(R.id.et_checklistitem_item);
        
        
        // set visibility of buttons
        if (_app.getEditChecklistItem() == null)
        {
        	// With no item under edit, the editor field and its Update, Add and Cancel buttons are
        	// hidden.
        	bt_checklistitem_update.setVisibility(View.INVISIBLE);
        	bt_checklistitem_add.setVisibility(View.INVISIBLE);
        	bt_checklistitem_cancel.setVisibility(View.INVISIBLE);
        	et_item.setVisibility(View.INVISIBLE);
        }
        else
        {
        	// Update is shown only when the edit came from an existing row, which means a source
        	// exists; a brand-new item can only be added.
        	if(_app.getEditChecklistItemSource() != null)
        		bt_checklistitem_update.setVisibility(View.VISIBLE);
        	bt_checklistitem_add.setVisibility(View.VISIBLE);
        	bt_checklistitem_cancel.setVisibility(View.VISIBLE);
        	et_item.setVisibility(View.VISIBLE);
        }
        
        // show or hide the drop target buttons depending on whether a checklist is loaded
        this.toggleDropButtons();
    }
    
    
    /**
     * Shows the New, Edit and Delete buttons and the action caption only while the application
     * object holds a checklist, otherwise hides them and asks for one to be loaded; it also runs
     * from onActivityCreated and needs _app to be set.
     */
    public void toggleDropButtons(){
    	Button bt_checklistitem_new = (Button) getActivity().findViewById(R.id.bt_checklistitem_new);
    	Button bt_checklistitem_edit = (Button) getActivity().findViewById(R.id.bt_checklistitem_edit);
    	Button bt_checklistitem_delete = (Button) getActivity().findViewById(R.id.bt_checklistitem_delete);
    	TextView tv_checklistitem_manage_caption = (TextView) getActivity().findViewById(R.id.tv_checklistitem_manage_caption);
    	
    	if (_app.getEditChecklist() == null){
    		bt_checklistitem_new.setVisibility(View.INVISIBLE);
    		bt_checklistitem_edit.setVisibility(View.INVISIBLE);
    		bt_checklistitem_delete.setVisibility(View.INVISIBLE);
    		tv_checklistitem_manage_caption.setText("Load or create a new Checklist to begin");
    	}else{
    		bt_checklistitem_new.setVisibility(View.VISIBLE);
    		bt_checklistitem_edit.setVisibility(View.VISIBLE);
    		bt_checklistitem_delete.setVisibility(View.VISIBLE);
    		tv_checklistitem_manage_caption.setText("Drag and Drop Checklist Items on the buttons below to perform these functions");
    	}
    	
    }
    
    
    public void onPause() {
        super.onPause();
    }
    
    
    /**
     * Entry point for choosing a row or the New button: with no item under edit it opens the
     * selection at once, otherwise it asks first. Cancel has no listener, so it only closes the
     * dialog and keeps the current edit; Discard replaces it via displayView.
     */
    public void viewSelected(final View selected){
    
	    // ask user about edit in progress, if exists
		if (_app.getEditChecklistItem() == null)
			// no current edit in progress, so proceed as normal
			this.displayView(selected);
		else
			// we have a checklist item in progress of being edited, so ask user to discard or keep
	    	new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
	        .setIcon(R.drawable.ic_launcher_windwarddemov3)
	        .setTitle("Checklist Item edit in progress!")
	        .setMessage("Click Discard to clear the current checklist item being edited or Cancel to keep it")
	        .setNegativeButton("Cancel", null)
	        .setPositiveButton("Discard", new DialogInterface.OnClickListener() {
		    	@Override
		        public void onClick(DialogInterface dialog, int which) {
		    		
		    		// selected is final so this callback can still use it after viewSelected has
		    		// returned.
		    		displayView(selected);
		        }
		    })
		    .create()
		    .show();
    }
    
    
    /**
     * Loads the selection into the editor. A list row (id checklistitemlayout) makes its adapter
     * item the source and the copyMe() result the edit item; any other view starts a new empty
     * ChecklistItem with no source. It then shows the text field, Add and Cancel, plus Update only
     * when a source exists.
     */
    private void displayView(View selected){
		
		// update app with selected item details
		if (selected.getId() == R.id.checklistitemlayout){
			
			// The row's view holder, kept in its tag, supplies the item; the source keeps that
			// item while the text field is filled from what copyMe() returns.
			_app.setEditChecklistItemSource(((ChecklistAdapter.ChecklistViewHolder)selected.getTag()).checklistItem);
			_app.setEditChecklistItem(((ChecklistAdapter.ChecklistViewHolder)selected.getTag()).checklistItem.copyMe());
			
		}else{
			
			// this is a new call
			_app.setEditChecklistItemSource(null);
			
			// set visibility of buttons
			Button bt_checklistitem_update = (Button) getActivity().findViewById(R.id.bt_checklistitem_update);
			// Hidden explicitly because an earlier edit of an existing row may have left it
			// visible.
			bt_checklistitem_update.setVisibility(View.INVISIBLE);
			
			_app.setEditChecklistItem(new ChecklistItem());  
		}
		
		
		// set values
    	EditText et_item; 
		et_item = (EditText) getActivity().findViewById(R.id.et_checklistitem_item);
		et_item.setVisibility(View.VISIBLE);
		// The text comes from the edit item set just above, not from the source.
		et_item.setText(_app.getEditChecklistItem().getItem());
		// Stops the soft keyboard from switching to its full-screen extract editor, for example in
		// landscape.
		et_item.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		// set visibility of buttons
		Button bt_checklistitem_update = (Button) getActivity().findViewById(R.id.bt_checklistitem_update);
		Button bt_checklistitem_add = (Button) getActivity().findViewById(R.id.bt_checklistitem_add);
    	Button bt_checklistitem_cancel = (Button) getActivity().findViewById(R.id.bt_checklistitem_cancel);
    	
    	if(_app.getEditChecklistItemSource() != null)
    		bt_checklistitem_update.setVisibility(View.VISIBLE);
    	bt_checklistitem_add.setVisibility(View.VISIBLE);
    	bt_checklistitem_cancel.setVisibility(View.VISIBLE);
    	
    }
    
    
    /**
     * Checks only the field length: 255 characters or fewer passes, so an empty field is valid;
     * 256 characters puts the error "Current length: 256" on the field and returns false.
     */
    public boolean validateChecklistItemInfo(){
		
		boolean validate = true;  // assume valid data
		
    	// validate item name
		EditText et_item = (EditText) getActivity().findViewById(R.id.et_checklistitem_item);
    	if (et_item.length() > 255){
    		et_item.setError("Text cannot exceed 255 characters!  Current length: " + et_item.length());
    		validate = false;
    	}
			
		
		return validate;
	}
    
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Button backgrounds are rebuilt on every resume, after onActivityCreated has wired the
        // buttons.
        this.setStyles();    

    }
    
 
    /**
     * Method to set the button Styles
     */
    private void setStyles(){
    	
    	Button bt_checklistitem_new = (Button) getActivity().findViewById(R.id.bt_checklistitem_new);
    	Button bt_checklistitem_edit = (Button) getActivity().findViewById(R.id.bt_checklistitem_edit);
    	Button bt_checklistitem_delete = (Button) getActivity().findViewById(R.id.bt_checklistitem_delete);
    	
    	// New, Edit and Delete use the green, orange and red gradients; each call builds a fresh
    	// drawable.
    	bt_checklistitem_new.setBackgroundDrawable(this.setButtonStyle(Gradients.AllGradients().get(GradientColors.Kelly_Green)));
    	bt_checklistitem_new.setShadowLayer(2.f, 2.f, 1.f, Color.BLACK);
    	bt_checklistitem_edit.setBackgroundDrawable(this.setButtonStyle(Gradients.AllGradients().get(GradientColors.Orange)));
    	bt_checklistitem_edit.setShadowLayer(2.f, 2.f, 1.f, Color.BLACK);
    	bt_checklistitem_delete.setBackgroundDrawable(this.setButtonStyle(Gradients.AllGradients().get(GradientColors.Red)));
    	bt_checklistitem_delete.setShadowLayer(2.f, 2.f, 1.f, Color.BLACK);
    	// Edit and Delete backgrounds get alpha 130 out of 255, so they show partly transparent
    	// while New stays opaque.
    	bt_checklistitem_edit.getBackground().setAlpha(130);
    	bt_checklistitem_delete.getBackground().setAlpha(130);
    	
    	Button bt_checklistitem_update = (Button) getActivity().findViewById(R.id.bt_checklistitem_update);
    	Button bt_checklistitem_add = (Button) getActivity().findViewById(R.id.bt_checklistitem_add);
    	Button bt_checklistitem_cancel = (Button) getActivity().findViewById(R.id.bt_checklistitem_cancel);
    	
    	// Update, Add and Cancel reuse the same green, orange and red scheme.
    	bt_checklistitem_update.setBackgroundDrawable(this.setButtonStyle(Gradients.AllGradients().get(GradientColors.Kelly_Green)));
    	bt_checklistitem_update.setShadowLayer(2.f, 2.f, 1.f, Color.BLACK);
    	bt_checklistitem_add.setBackgroundDrawable(this.setButtonStyle(Gradients.AllGradients().get(GradientColors.Orange)));
    	bt_checklistitem_add.setShadowLayer(2.f, 2.f, 1.f, Color.BLACK);
    	bt_checklistitem_cancel.setBackgroundDrawable(this.setButtonStyle(Gradients.AllGradients().get(GradientColors.Red)));
    	bt_checklistitem_cancel.setShadowLayer(2.f, 2.f, 1.f, Color.BLACK);
    }
    
    
    
    /**
     * Builds a two-state background from one color set: pressed runs C at the ends and B in the
     * middle, normal runs B at the ends and D in the middle, and both pass color E as the separate
     * color argument.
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
	// Pressed must be added before the empty state set, because StateListDrawable uses the first
	// entry that matches and an empty set matches every state.
	btn_state.addState(new int[] {android.R.attr.state_pressed}, // array of attributes
				   bkg_Pressed);
	btn_state.addState(new int[] {}, // default state
				   bkg_Normal);
	// Leaving the pressed state fades over the platform's medium animation time.
	btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
    	
	
    	return btn_state;
    	
    } 
    
    
    @Override
    public boolean onDrag(View v, DragEvent event){
    	
        // Every drag event goes to the activity; its result is not passed back, and false is
        // reported to the framework.
        mLayoutConfigDragListener.onDrag(v, event) ;
    	
    	return false;
    }
    
    
    public void onClick(View v){
    	// The activity's boolean result is not used.
    	iClickListener.onChecklistConfigClick(v);
    }
    
    
    /**
     * Empties and hides the text field and hides Update, Add and Cancel; it changes only views,
     * not the edit item or source held by the application object.
     */
    public void clearChecklistEdit(){
		
    	EditText et_item = (EditText) getActivity().findViewById(R.id.et_checklistitem_item);
    	et_item.setText("");
    	et_item.setVisibility(View.INVISIBLE);
    	
    	Button bt_checklistitem_update = (Button) getActivity().findViewById(R.id.bt_checklistitem_update);
    	Button bt_checklistitem_add = (Button) getActivity().findViewById(R.id.bt_checklistitem_add);
    	Button bt_checklistitem_cancel = (Button) getActivity().findViewById(R.id.bt_checklistitem_cancel);
    	
    	bt_checklistitem_update.setVisibility(View.INVISIBLE);
    	bt_checklistitem_add.setVisibility(View.INVISIBLE);
    	bt_checklistitem_cancel.setVisibility(View.INVISIBLE);
    	
	}
    
    
}
