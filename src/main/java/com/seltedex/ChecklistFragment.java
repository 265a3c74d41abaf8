/*
 * Shows the opening or the closing checklist as a list of items and loads that checklist through a
 * LoaderManager. newInstance stores the type as 1 or 2, and onCreate maps that value to a
 * ChecklistFlag and starts the loader. onLoadFinished either hands the loaded items to the adapter
 * or asks the host to close the fragment. Button presses and item clicks go to the host activity,
 * which must implement all three nested interfaces. The host can then call validate and
 * saveChecklist, and onResume restarts the load when the fragment comes back.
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
import android.widget.TextView;

import com.seltedex.adapter.ChecklistAdapter;
import com.seltedex.business.Checklist;
import com.seltedex.business.ChecklistDate;
import com.seltedex.business.ChecklistItem;
import com.seltedex.business.DataClassInterface;
import com.seltedex.business.Employee;
import com.seltedex.business.Log;
import com.seltedex.enums.ChecklistFlag;
import com.seltedex.enums.GradientColors;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassLoader;

public class ChecklistFragment extends Fragment implements LoaderManager.LoaderCallbacks<DataClassInterface>,
							 			                   View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * These three listener fields all hold the same host activity, cast in onAttach to each
	 * interface.
	 */
	private OnClickListener mButtonClickListener;
	private ChecklistFragment.OnItemClickListener mItemClickListener;
	private OnChecklistClose mChecklistCloseListener;
    public static final String TAG = "ChecklistFragment";	
    private static final String CHECKLIST_FLAG_VALUE = "checklistflagvalue";
	/**
	 * One loader id is used by both initLoader and restartLoader, so a restart replaces the same
	 * load.
	 */
	private static final int CHECKLIST_LOADER_ID = 1;
	private ChecklistAdapter checklistAdapter;
	private ChecklistFlag _checklistType;
	/**
	 * Holds the checklist of this instance. It is empty until this instance's own load
	 * finishes.
	 */
	private Checklist _checklist;
	private WindwardApplication _app;
	/**
	 * Set to true in onCreate when the first load starts and cleared in onLoadFinished. Because of
	 * it, the first onResume does not start a second load while the initial one is still running.
	 */
	private boolean _loadingChecklist = false;
	
	/**
     * Interface that Activity must implement.
     */
	public interface OnItemClickListener {
        void onChecklistItemClick(AdapterView<?> parentList, View v, int position, long id);
    }
	
	public interface OnClickListener {
		void onChecklistButtonClick(View v);
	}
	
	public interface OnChecklistClose {
		void finishChecklistFragment();
	}
	
	/**
	 * @param checklistTypeValue  The checklist flag value to identify the checklist
	 * @return A new instance of Checklist fragment
	 */
	public static ChecklistFragment newInstance (int checklistTypeValue) {
		// The int is kept in the arguments so it survives re-creation of the fragment; onCreate
		// reads 1 as Opening and 2 as Closing.
		ChecklistFragment frag = new ChecklistFragment();
		Bundle args = new Bundle();
		args.putInt(ChecklistFragment.CHECKLIST_FLAG_VALUE, checklistTypeValue);
		frag.setArguments(args);
		
        return frag;
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mButtonClickListener = (OnClickListener) activity;
            mItemClickListener = (OnItemClickListener) activity;
            mChecklistCloseListener = (OnChecklistClose) activity;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity must implement OnClickListener, OnItemClickListener & OnChecklistCloseListener");
        }
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object is kept for saveChecklist, which records the latest completion
		// there.
		_app = (WindwardApplication) getActivity().getApplication();
		Bundle checklistBundle = getArguments();
		int checklistValue = checklistBundle.getInt(ChecklistFragment.CHECKLIST_FLAG_VALUE);
		
		// Any value other than 1 or 2 leaves _checklistType unset, and then the check below starts
		// no loader.
		switch (checklistValue) {
			case 1: _checklistType = ChecklistFlag.Opening;
				break;
			case 2: _checklistType = ChecklistFlag.Closing;
				break;
		}
		

		if ((_checklistType == ChecklistFlag.Opening) || (_checklistType == ChecklistFlag.Closing)) {
			getLoaderManager().getLoader(CHECKLIST_LOADER_ID);
			// initLoader reuses a loader that already has this id, delivering its last result.
			// Otherwise it calls onCreateLoader with the query bundle built for this checklist
			// type.
			getLoaderManager().initLoader(CHECKLIST_LOADER_ID, BundleHandler.queryChecklistByDefaultTag(_checklistType),this);
			_loadingChecklist = true;
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = (container == null) ? null : inflater.inflate(R.layout.layout_checklist, container, false);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Button bt_complete = (Button) this.getView().findViewById(R.id.bt_checklist_complete);
		Button bt_cancel = (Button) this.getView().findViewById(R.id.bt_checklist_cancel);
		
		bt_complete.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		TextView tv_checklistCaption = (TextView) this.getView().findViewById(R.id.tv_checklist_caption);
		switch (_checklistType) {
			case Opening : tv_checklistCaption.setText("Checklist : Opening");
						break;
			case Closing : tv_checklistCaption.setText("Checklist : Closing");
						break;
		}
		
		ListView checklistList = (ListView) this.getView().findViewById(R.id.lv_checklist);
		// If the load finished before this point, the loaded checklist is kept. If not, an empty
		// Checklist gives the adapter an empty list until onLoadFinished supplies the items.
		if (_checklist == null)	_checklist = new Checklist();
		checklistAdapter = new ChecklistAdapter(getActivity(), R.layout.checklistrow, _checklist.getChecklistItems());
		
		checklistList.setAdapter(checklistAdapter);
		checklistList.setOnItemClickListener(this);
	}
	
		
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setStyles();
		// Runs only when no load is in progress: on later resumes the checklist is queried again,
		// so changes made elsewhere show up.
		if (!_loadingChecklist) {
			if ((_checklistType == ChecklistFlag.Opening) || 
					(_checklistType == ChecklistFlag.Closing)) {
				getLoaderManager().restartLoader(CHECKLIST_LOADER_ID, BundleHandler.queryChecklistByDefaultTag(_checklistType),this);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		mButtonClickListener.onChecklistButtonClick(v);
	}
	
	private void setStyles() {
		Button bt_complete = (Button) getView().findViewById(R.id.bt_checklist_complete);
		Button bt_cancel = (Button) getView().findViewById(R.id.bt_checklist_cancel);
		bt_complete.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Kelly_Green)));
		bt_complete.setShadowLayer(2, 2, 1, Color.BLACK);
		bt_cancel.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Red)));
		bt_cancel.setShadowLayer(2, 2, 1, Color.BLACK);
	}
	
	/**
	 * The pressed state uses colors C,B,B,B,B,C and the normal state uses B,D,D,D,D,B, both with E
	 * as the first color argument. The empty state set matches any state, so the pressed state
	 * must be added first.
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
		btn_state.addState(new int[] {}, bkg_Normal);
		btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
		return btn_state;
	}
	
	@Override
	public Loader<DataClassInterface> onCreateLoader(int id, Bundle bundle) {
		DataClassLoader loader = null;
		try {
			BundleHandler handler = new BundleHandler();
			handler.readBundle(bundle);

			// create a new DataClassLoader with the set data from the bundle
			loader = new DataClassLoader(getActivity(), handler.getUri(), handler.getQueryType());
		} catch (Exception e) {
			Log.e(TAG + ".", "Unable to create loader. " + e.getLocalizedMessage(), e);
		}
		return loader; 
	}

	@Override
	public void onLoadFinished(Loader<DataClassInterface> loader, DataClassInterface dataClass) {
		// retrieve an interface to a checklist from the dataClass
		_checklist = (Checklist) dataClass;
		_loadingChecklist = false;
		if (_checklist.getChecklistId().isEmpty()) {
			// No checklist was found for this tag, so close the fragment
			mChecklistCloseListener.finishChecklistFragment();
		}
		else checklistAdapter.setItems(_checklist.getChecklistItems());
	}

	/**
	 * The adapter keeps the items from the last result, so nothing is cleared here.
	 */
	@Override
	public void onLoaderReset(Loader<DataClassInterface> loader) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
		mItemClickListener.onChecklistItemClick(parentAdapter, view, position, id);
	}
	
	/**
	 * Uses _checklist and _checklistType, so call it only after a load has finished. The
	 * completion time is read back from the saved record, so the stored date and the application's
	 * last-run entry share one timestamp.
	 */
	public void saveChecklist(Employee user) {
		// Save the current checklist with its id, the completion time and the user's id
		ChecklistDate newChecklistDate = new ChecklistDate();
		newChecklistDate.setChecklist(_checklist);
		newChecklistDate.setCompletedDate(System.currentTimeMillis());
		newChecklistDate.setChecklistId(_checklist.getChecklistId());
		newChecklistDate.setEmployeeId(user.getUserId());
		newChecklistDate.save(this.getActivity());
		
		// Record the most recent completion for this checklist type in the application
		WindwardApplication.LastChecklistCompleted lastRun = new WindwardApplication.LastChecklistCompleted(user.getUserId(), newChecklistDate.getCompletedDate(), _checklistType);
		_app.setCheckListDateandFlag(lastRun);
	}
	
	/**
	 * Stops at the first incomplete item. A checklist with no items passes, because the loop never
	 * sets result to false.
	 */
	public boolean validate() {
		boolean result = true;
				
		for (ChecklistItem item : _checklist.getChecklistItems()) {
			if (!item.isCompleted()) {result = false; break;}
		}

		
		return result;
		
	}
	
	
}
