/*
 * Shows the application's employees as a grid of buttons and passes each tap on to the host
 * activity. onAttach requires the activity to implement this class's own OnItemClickListener.
 * onActivityCreated builds a UserGridAdapter from the application's employee list and makes this
 * fragment the grid's click listener. onItemClick then forwards the tapped grid, view, position
 * and id unchanged.
 */
package com.seltedex;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.seltedex.adapter.UserGridAdapter;
import com.seltedex.business.Log;

public class InOutFragment  extends Fragment implements AdapterView.OnItemClickListener{

	public static final String TAG = "InOutFragment";
	private UserGridAdapter gridUserAdapter;
	private OnItemClickListener gItemClickListener;

	private WindwardApplication _app;
	
	/**
	 * Separate from AdapterView.OnItemClickListener; the host implements this one to learn which
	 * employee button was tapped.
	 */
	public interface OnItemClickListener{
		void OnUserClick(AdapterView<?> gridView, View view, int position, long id);
	}

    @Override
    public void onAttach(Activity activity){
    	super.onAttach(activity);
    	try {
			gItemClickListener = (OnItemClickListener) activity;
		} catch (ClassCastException e) {
			// A host without the interface fails at attach time with IllegalArgumentException
			// rather than a ClassCastException.
			throw new IllegalArgumentException("Activity must implement OnItemClickListener");
		}
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		 View view;
		 // With no parent container the fragment creates no view.
		 if (container == null) {
			 view = null;
		 } else {
			 view = inflater.inflate(R.layout.layout_usergridview, container, false);
			 Log.d("UserGrid:On CreateView", "View: " + view );
		 }
		 return view;
	 }
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		_app = (WindwardApplication) getActivity().getApplication();
		
    	GridView userGrid = (GridView) getView().findViewById(R.id.userGridView);
    	
    	// One grid cell is made for each employee the application currently holds, each using the
    	// userbutton layout.
    	gridUserAdapter = new UserGridAdapter(getActivity(), R.layout.userbutton, _app.getEmployees());
    	userGrid.setAdapter(gridUserAdapter);
    	userGrid.setOnItemClickListener(this);
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> gridView, View view, int position,
			long id) {
		gItemClickListener.OnUserClick(gridView, view, position, id);
	}

}
