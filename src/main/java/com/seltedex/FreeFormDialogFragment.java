/*
 * Shows a survey dialog whose questions come from a loader, and on submit turns each shown row's
 * answer into a FreeForm record attached to the application's active invoice. The host activity
 * must implement FreeFormDialog; onAttach stores it as the target for close callbacks.
 * onActivityCreated starts the loader and wires both buttons, then onLoadFinished builds the
 * adapter and keeps the ListView. The ListView is set only in onLoadFinished, so submit does
 * nothing until loading has finished. The _loading and _loaderInitialized flags decide whether a
 * load is started with initLoader, restarted with restartLoader, or skipped.
 */
package com.seltedex;

import android.app.Activity;
import android.app.DialogFragment;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.seltedex.adapter.FreeFormAdapter;
import com.seltedex.business.DataClassInterface;
import com.seltedex.business.FreeForm;
import com.seltedex.business.FreeFormDataEntry;
import com.seltedex.business.FreeFormHeader;
import com.seltedex.business.FreeFormHeaders;
import com.seltedex.business.FreeForms;
import com.seltedex.business.Log;
import com.seltedex.enums.GradientColors;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassLoader;

public class FreeFormDialogFragment extends DialogFragment implements
		View.OnClickListener,
		LoaderManager.LoaderCallbacks<DataClassInterface> {
	
	/**
	 * Callbacks the host activity gets: closeAndSaveFreeForm after answers were stored on the
	 * invoice, closeFreeForm when the user cancels.
	 */
	public interface FreeFormDialog{
		void closeAndSaveFreeForm();
		void closeFreeForm();
	}
	
	public static final String TAG = "FreeFormDialogFragment";
	private static final int FREEFORM_LOADER_ID = 1;
	private FreeFormDialog _freeFormDialogAdapter;
	private AppPreferences _appPrefs;
	private WindwardApplication _app;
	private FreeFormHeaders _freeformHeader;
	/**
	 * Set once the first initLoader call has been made, so later passes through onActivityCreated
	 * use restartLoader instead.
	 */
	private boolean _loaderInitialized;
	/**
	 * True from the moment a load is requested until onLoadFinished runs, so no second load is
	 * requested while one is pending.
	 */
	private boolean _loading;
	private FreeFormAdapter _freeFormAdapter;
	private ListView _freeFormList;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement FreeFormDialog fails here with a ClassCastException
			// carrying the activity name.
			_freeFormDialogAdapter = (FreeFormDialog) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FreeFormDialogFragment.FreeForm");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setStyle is called in onCreate, before the dialog is built, so the custom theme applies
		// to it.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
		_app = (WindwardApplication) getActivity().getApplication();

		_appPrefs = new AppPreferences(getActivity());
		_appPrefs.SetPrefDefaults(getActivity());

		_loaderInitialized = false;
		_loading = false;
		
		_freeformHeader = new FreeFormHeaders();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		getDialog().setTitle(getResources().getString(R.string.app_name) + " Survey");
		
		View v = inflater.inflate(R.layout.layout_freeform_dialog, container);
		return v;

	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Pan mode moves the window up to keep the focused answer field above the soft keyboard
		// instead of resizing the list.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onViewCreated(view, savedInstanceState);
	}

// *********************************************************************	
// Loaders		
// *********************************************************************
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The returned loader is not used; the branches below decide how to start it.
		getLoaderManager().getLoader(FREEFORM_LOADER_ID);

		// Example: first call with both flags false runs initLoader; after onLoadFinished clears
		// _loading, a later call runs restartLoader with a fresh query bundle.
		if (!_loading) {
			if (!_loaderInitialized) {
				_loaderInitialized = true;
				
				_loading = true;
				getLoaderManager()
						.initLoader(
								FREEFORM_LOADER_ID,
								BundleHandler
										.QueryInvoiceHeadersAndDataEntries(),
								this).forceLoad();
			} else {
				_loading = true;
				getLoaderManager()
						.restartLoader(
								FREEFORM_LOADER_ID,
								BundleHandler
										.QueryInvoiceHeadersAndDataEntries(),
								this).forceLoad();
			}
		}
		Button bt_submit = (Button) getView().findViewById(R.id.bt_freeform_submit);
		Button bt_cancel = (Button) getView().findViewById(R.id.bt_freeform_cancel);
		
		bt_submit.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		
	}	
// *********************************************************************
// Click Events 
// *********************************************************************
	@Override
	public void onClick(View v) {
    	switch (v.getId() ){
    		case R.id.bt_freeform_submit:
    			// Null until onLoadFinished has run, so a tap before the data arrives is ignored.
    			if (_freeFormList != null) {
    				saveSurveyInformation(_freeFormList);
    			}
    			break;
    		case R.id.bt_freeform_cancel:
    			// Cancel stores nothing on the invoice and leaves closing to the host.
    			_freeFormDialogAdapter.closeFreeForm();
    			break;
    	}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Button backgrounds are rebuilt on every resume, so they are set again after the view is
		// shown again.
		setStyles();
	}

// *********************************************************************
// Button Styling  
// *********************************************************************
	private void setStyles(){
	 	   Button bt_submit = (Button) getView().findViewById(R.id.bt_freeform_submit);
    	   Button bt_cancel = (Button) getView().findViewById(R.id.bt_freeform_cancel);
		

    	   // Submit uses the Kelly_Green gradient set and cancel uses Red, both with a black text
    	   // shadow.
    	   bt_submit.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Kelly_Green)));
    	   bt_submit.setShadowLayer(2, 2, 1, Color.BLACK);		
    	   
    	   bt_cancel.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Red)));
    	   bt_cancel.setShadowLayer(2, 2, 1, Color.BLACK);		
	}
	
    /**
     * The pressed state must be added before the empty state set, because an empty set matches
     * every state and the first matching entry wins. Pressed draws C, B, B, B, B, C, and normal
     * draws B, D, D, D, D, B, both with border colour E.
     */
    private Drawable setButtonStyle(GradientColor btnColor){
    	GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(),
				 new int[]{
				btnColor.getColorC(),
				btnColor.getColorB(),
				btnColor.getColorB(),
				btnColor.getColorB(),
				btnColor.getColorB(),
				btnColor.getColorC()						
				});
    	GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(),
				 new int[]{
				btnColor.getColorB(),
				btnColor.getColorD(),
				btnColor.getColorD(),
				btnColor.getColorD(),
				btnColor.getColorD(),
				btnColor.getColorB()						
				});
        StateListDrawable btn_state = new StateListDrawable();
     				btn_state.addState(new int[]{android.R.attr.state_pressed}, bkg_Pressed);
     				btn_state.addState(new int[]{}, bkg_Normal);
        
        // Uses the platform's medium animation time for the fade when the pressed state ends.
        btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
       
        return btn_state;
    }	
    
	@Override
	public Loader<DataClassInterface> onCreateLoader(int id, Bundle bundle) {
		Loader<DataClassInterface> loader = null;

		// Any failure reading the bundle or building the loader is logged and null is returned.
		try {
			BundleHandler bundleHandler = new BundleHandler();
			bundleHandler.readBundle(bundle);

			loader = new DataClassLoader(getActivity(),
					bundleHandler.getUri(), bundleHandler.getQueryType());
		} catch (Exception ex) {
			Log.e("FreeFormDialogFragment.",
					"Unable to create loader. " + ex.getLocalizedMessage(), ex);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<DataClassInterface> loader,
			DataClassInterface dataClass) {
		// Cleared first, so a later onActivityCreated can request a new load even if this callback
		// returns early.
		_loading = false;

		switch (loader.getId()) {

		case (FREEFORM_LOADER_ID):
			// The result for this loader id is expected to be a FreeFormHeaders list; each header
			// becomes one question row.
			_freeformHeader = (FreeFormHeaders) dataClass;
			_freeFormAdapter = new FreeFormAdapter(getActivity(), R.layout.freeformrow, _freeformHeader);

			_freeFormList = (ListView) getView().findViewById(R.id.lv_freeform_row_holder);
			_freeFormList.setAdapter(_freeFormAdapter);
			
			break;
		}

	}

	@Override
	public void onLoaderReset(Loader<DataClassInterface> loader) {

	}
	
	/**
	 * Walks the list's child views and pairs child i with the adapter item it shows, first visible
	 * position plus i, so only rows that are currently laid out are collected.
	 */
	private void saveSurveyInformation(ListView freeFormList){
		boolean isCompleted;
		
		FreeForms freeForms = new FreeForms();

		// One FreeForm is built for each child view that is currently laid out in the list.
		for (int i=0; i < freeFormList.getChildCount(); i++){
			FreeForm freeForm = new FreeForm();
			
			FreeFormHeader freeFormHeader = (FreeFormHeader) freeFormList.getAdapter().getItem(freeFormList.getFirstVisiblePosition() + i);
			
			// Every answer carries the active invoice's id, so the set is tied to that invoice.
			freeForm.setRecordId(_app.getActiveInvoice().getInvoiceId());
			freeForm.setHeaderIndex(freeFormHeader.getIndex());
			freeForm.setHeaderFileNo(freeFormHeader.getFileNo());
			
			// Questions with predefined answers are shown with a spinner; the others use a
			// free-text field.
			if (!freeFormHeader.getFreeFormPredefinedAnswers().isEmpty()){
				Spinner s_answer = (Spinner) freeFormList.getChildAt(i).findViewById(R.id.s_freeform_answer);
				freeForm.setFreeFormData(s_answer.getSelectedItem().toString());
				
				// Store the key of the matching predefined answer instead of its display text
				for(FreeFormDataEntry freeFormDataEntry: freeFormHeader.getFreeFormPredefinedAnswers()){
					
					// Example: spinner shows "Yes" and an entry has info "yes" with key "Y", so
					// "Y" is stored; with no match the display text stays.
					if (s_answer.getSelectedItem().toString().equalsIgnoreCase(freeFormDataEntry.getFreeFormDataEntryInfo())){
						freeForm.setFreeFormData(freeFormDataEntry.getFreeformDataEntryKey());
						break;
					}
				}
			} else {
				EditText et_answer = (EditText) freeFormList.getChildAt(i).findViewById(R.id.et_freeform_answer);
				freeForm.setFreeFormData(et_answer.getText().toString());
			}
			
			freeForms.add(freeForm);
		}
		
		// The answers are stored only if every answer is non-empty; one blank answer shows a toast
		// and leaves the dialog open.
		isCompleted = true;
		
		for (FreeForm freeForm: freeForms){
			if (!(freeForm.getFreeFormData().length() > 0)){
				isCompleted = false;
				break;
			}
		}
		
		if (isCompleted){
			// The whole FreeForms set is stored on the active invoice before the host is told to
			// close and save.
			_app.getActiveInvoice().setFreeForms(freeForms);
			_freeFormDialogAdapter.closeAndSaveFreeForm();
		}else {
			Toast.makeText(getActivity(), "Survey is Incomplete",Toast.LENGTH_SHORT).show();			
		}
		
	}

}
