/*
 * Shows the items of one checklist in a ListView through a ChecklistAdapter and passes every touch
 * on that list to the host activity, which must implement the nested OnTouchListener. Until
 * loadChecklist is called, the list shows an empty Checklist.
 */
package com.seltedex;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seltedex.adapter.ChecklistAdapter;
import com.seltedex.business.Checklist;
import com.seltedex.business.Log;

public class ChecklistConfigListFragment extends Fragment implements View.OnTouchListener { 
    
	private OnTouchListener lTouchListener;
	
	/**
	 * Created in onActivityCreated; loadChecklist uses it, so that call must come later.
	 */
	private ChecklistAdapter checklistAdapter;

	private Checklist _checklist;
	
	
	public interface OnTouchListener{
		boolean onTouch(View v, MotionEvent event);
	}
	
	
	public static final String TAG = "ChecklistConfigListFragment";
    
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try{
        	lTouchListener = (OnTouchListener)activity;
        	
        }catch(ClassCastException e)
        {
        	throw new IllegalArgumentException("Activity must implement OnTouchListener");
        }
    }
  
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        return inflater.inflate(
        		R.layout.checklist_config_list, container, false);
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        
        
        ListView checklistList = (ListView) getView().findViewById(R.id.checklistConfigListView);
        // A checklist set earlier is kept when the view is rebuilt; otherwise an empty one is
        // shown.
        if(_checklist == null)
        	_checklist = new Checklist();	  // create an empty checklist so we have something to display until user loads one
        
        checklistAdapter = new ChecklistAdapter(
        		this.getActivity(), R.layout.checklistrow, _checklist.getChecklistItems());
        
        checklistList.setAdapter(checklistAdapter);
        checklistList.setOnTouchListener(this);
     
    }
    
    
    public void onPause() {
        super.onPause();
        
    }
    
    
    @Override
    public void onResume() {
        super.onResume();  
    }
    

    @Override
    public boolean onTouch(View v, MotionEvent event){
    
    	lTouchListener.onTouch(v, event);
    	
    	// Returning false leaves the touch unconsumed, so the ListView still handles it itself.
    	return false;
    }
    

    public void loadChecklist(Checklist selected){
    
    	_checklist = selected;
    	// The existing adapter is given the new item list rather than being replaced.
    	checklistAdapter.setItems(_checklist.getChecklistItems());
    }
    
}
