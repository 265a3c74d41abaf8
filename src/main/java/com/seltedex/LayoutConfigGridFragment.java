/*
 * Hosts a grid of layout items and passes every touch on it to the host activity.
 * onActivityCreated builds the adapter from the current layout, or from an empty one if none was
 * loaded. loadGrid later swaps in the items of a chosen layout.
 */
package com.seltedex;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.seltedex.adapter.TouchGridAdapter;
import com.seltedex.business.Layout;
import com.seltedex.business.Log;

public class LayoutConfigGridFragment extends Fragment implements View.OnTouchListener
{
	public static final String TAG = "LayoutConfigGridFragment";
	
	private OnTouchListener gTouchListener;
	
	private TouchGridAdapter gridAdapter;
	
	private Layout _Grid;
	
	public interface OnTouchListener
	{
		public boolean onTouch(View v, MotionEvent event);
	}
	
	@Override 
	public void onAttach(Activity activity){
		super.onAttach(activity);
	
		try {
			// The host activity must implement the nested interface; otherwise attaching fails
			// with IllegalArgumentException.
			gTouchListener = (OnTouchListener) activity;
		}
		catch (ClassCastException e) {
			throw new IllegalArgumentException("Activity must implement OnTouchListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{

		View layout;
		if (container == null)
		{
			layout = null;
		}
		else
		{
			layout = inflater.inflate(R.layout.layout_config_grid, container,
					false);
			Log.d("LayoutGrid", "On CreateView: " + layout);
		}
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Log.d("LayoutGrid", "onActivityCreated");
		GridView layoutGrid = (GridView) getView().findViewById(R.id.layoutConfigGridView);
		
		if(_Grid == null)
			_Grid = new Layout();
		gridAdapter = new TouchGridAdapter(getActivity(), R.layout.gridbutton, _Grid.getLayoutItems(), true);
		layoutGrid.setAdapter(gridAdapter);
		
		layoutGrid.setOnTouchListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gTouchListener.onTouch(v, event);
		return false;
	}
	
	/**
	 * Needs the adapter made in onActivityCreated; it replaces the items shown without creating a
	 * new adapter.
	 */
	public void loadGrid(Layout selected)
	{
		_Grid = selected;
		gridAdapter.setLayoutItems(_Grid.getLayoutItems());
	}
}
