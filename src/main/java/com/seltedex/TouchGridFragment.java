/*
 * Shows two touch grids, upper and lower, whose layouts live on the application object so they
 * survive the fragment being recreated. Loaders fetch each grid's default layout when the
 * application reports it unloaded. Separate loader ids fetch a layout an item refers to.
 * onLoadFinished routes each result by loader id. On a drill-down it pushes the outgoing layout
 * onto that grid's navigation stack and puts a back item first. reloadTouchGrid either pops that
 * stack or starts a drill-down load. Grid clicks go to the host activity.
 */
package com.seltedex;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.seltedex.adapter.TouchGridAdapter;
import com.seltedex.business.DataClassInterface;
import com.seltedex.business.Layout;
import com.seltedex.business.LayoutItem;
import com.seltedex.business.Layouts;
import com.seltedex.business.Log;
import com.seltedex.enums.LayoutFlag;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassLoader;

import java.util.ArrayList;

public class TouchGridFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<DataClassInterface> {
	/**
	 * Loader ids: 1 and 2 load the default upper and lower layouts, 3 and 4 load a referenced
	 * layout for drill-down; onLoadFinished branches on these values.
	 */
	private static final int UPPERGRID_LOADER_ID = 1;
	private static final int LOWERGRID_LOADER_ID = 2;
	private static final int UPPERGRID_BYLAYOUT_ID = 3;
	private static final int LOWERGRID_BYLAYOUT_ID = 4;
	public final static String TAG = "TouchGridFragment";
	
	private OnItemClickListener gItemClickListener;
	
	private TouchGridAdapter gridTopAdapter;
	private TouchGridAdapter gridBottomAdapter;
	private WindwardApplication _app;
	
	/**
	 * Set when onActivityCreated starts a default-layout loader, and lets reloadTouchGrid start
	 * drill-down loads even before both grids report loaded.
	 */
	private boolean needReload = false;
	/**
	 * Caption of the synthetic back item; reloadTouchGrid recognises a back press by this caption
	 * (case-insensitive) together with an empty part number.
	 */
	private String backTag = "Back";
	
	public interface OnItemClickListener {
		public void OnGridClick(AdapterView<?> p, View v, int pos, long id);
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try {
			// The host activity must implement OnItemClickListener, otherwise attaching fails with
			// IllegalArgumentException instead of a later ClassCastException.
			gItemClickListener = (OnItemClickListener) activity;
		} catch (ClassCastException cce) {
			throw new IllegalArgumentException("Activity must implement OnItemClickListener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState){
		if (container == null)
			return null;
		
		// Not attached here because the fragment manager adds the returned view to the container
		// itself.
		return inflator.inflate(R.layout.layout_touchgridview, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		//Fetch the application object to get the grid data
		Log.d("TouchGrid", "onActivityCreated");
		_app = (WindwardApplication) getActivity().getApplication();
		
		GridView touchGridTop = (GridView) getView().findViewById(R.id.touchGridViewTop);
		GridView touchGridBottom = (GridView) getView().findViewById(R.id.touchGridViewBottom);
		
		LoaderManager loaderManager = getLoaderManager();
		loaderManager.getLoader(UPPERGRID_LOADER_ID);
		loaderManager.getLoader(LOWERGRID_LOADER_ID);
		
		
		if(!_app.getUpperGridLoaded()){
																			
			// The application is marked as loading before the loader starts; initLoader reuses an
			// existing loader with this id rather than querying again.
			_app.setUpperGridLoading();	
			loaderManager.initLoader(UPPERGRID_LOADER_ID, BundleHandler.queryLayoutByDefaultTag(LayoutFlag.UpperGrid), this);
			needReload = true;
		}
		
		//Create Upper Grid Adapter and reference the data that was model populated in WindwardApplication
		gridTopAdapter = new TouchGridAdapter(getActivity(), R.layout.gridbutton, _app.getUpperGrid().getLayoutItems());
		touchGridTop.setAdapter(gridTopAdapter);
		touchGridTop.setOnItemClickListener(this);
		
		
		if(!_app.getLowerGridLoaded()){
			_app.setLowerGridLoading();
			loaderManager.initLoader(LOWERGRID_LOADER_ID, BundleHandler.queryLayoutByDefaultTag(LayoutFlag.LowerGrid), this);
			needReload = true;
		}		
		//Create Bottom Grid Adapter and reference the data that was model populated in WindwardApplication
		gridBottomAdapter = new TouchGridAdapter(getActivity(), R.layout.gridbutton, _app.getLowerGrid().getLayoutItems());
		touchGridBottom.setAdapter(gridBottomAdapter);		
		touchGridBottom.setOnItemClickListener(this);
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Log.d("TouchGrid", "onPause, gridBottomData empty? " + _app.getLowerGrid().getLayoutItems().isEmpty());
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		if(!_app.getUpperGridLoaded())
		{
			_app.setUpperGridLoading();	
			// restartLoader discards any loader already registered under this id and runs a fresh
			// query, unlike initLoader in onActivityCreated.
			getLoaderManager().restartLoader(UPPERGRID_LOADER_ID, BundleHandler.queryLayoutByDefaultTag(LayoutFlag.UpperGrid), this);
		}
		
		if(!_app.getLowerGridLoaded()){
			_app.setLowerGridLoading();
			getLoaderManager().restartLoader(LOWERGRID_LOADER_ID, BundleHandler.queryLayoutByDefaultTag(LayoutFlag.LowerGrid), this);
		}
		
		Log.d("TouchGrid", "onResume, gridBottomData is empty? " + _app.getLowerGrid().getLayoutItems().isEmpty());
	}
	
	@Override
	public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
		// Clicks from both grids are passed through unchanged, so the activity tells them apart by
		// the AdapterView argument.
		gItemClickListener.OnGridClick(p, v, pos, id);
	}
	
	@Override
	public Loader<DataClassInterface> onCreateLoader(int id, Bundle bundle) {
		
		// On any failure reading the bundle or building the loader the error is logged and null is
		// returned.
		DataClassLoader loader = null;
		
		try{
			BundleHandler bundleHandler = new BundleHandler();
			bundleHandler.readBundle(bundle);
		
			
			// BundleHandler decodes the query the bundle factory methods packed, giving the
			// content URI and query type for the loader.
			loader = new DataClassLoader(getActivity(), bundleHandler.getUri(), bundleHandler.getQueryType());
		}catch (Exception ex){
			
			Log.e(TAG + ".", "Unable to create loader. " + ex.getLocalizedMessage(), ex);
			
		}
		return loader;
	}
	
	@Override
	public void onLoaderReset(Loader<DataClassInterface> loader) { 
	}
	
	@Override
	public void onLoadFinished(Loader<DataClassInterface> loader, DataClassInterface dataClass) {
		
		if(loader.getId() == UPPERGRID_LOADER_ID){
		
			// Default upper layout replaces the application's copy, then the adapter shows its
			// items without a back item.
			_app.setUpperGrid((Layout)dataClass);
			gridTopAdapter.setLayoutItems(_app.getUpperGrid().getLayoutItems());
	
		}else if(loader.getId() == LOWERGRID_LOADER_ID){
	
			_app.setLowerGrid((Layout)dataClass);
			Log.d("TouchGrid", "onLoadFinished-Lower, gridBottomData empty? " + _app.getLowerGrid().getLayoutItems().isEmpty());
			gridBottomAdapter.setLayoutItems(_app.getLowerGrid().getLayoutItems());
			
		}else if(loader.getId() == UPPERGRID_BYLAYOUT_ID){
			//Add the current Layout to the stack
			_app.addToNagivatedLayouts(_app.getUpperGrid(), true);
			_app.setUpperGrid((Layout)dataClass);
			//Create a back button as the first entry into the new layout
			ArrayList<LayoutItem> layoutItems = new ArrayList<LayoutItem>();
			// Back item takes its description and id from the layout just pushed; reloadTouchGrid
			// later matches its reference id against the stack top.
			LayoutItem nagivateBackButton = new LayoutItem(backTag, _app.getNagivatedLayouts(true).get(_app.getNagivatedLayouts(true).size() - 1).getDescription(), "", _app.getNagivatedLayouts(true).get(_app.getNagivatedLayouts(true).size() - 1).getLayoutId());
			layoutItems.add(nagivateBackButton);
			layoutItems.addAll(_app.getUpperGrid().getLayoutItems());
	
			gridTopAdapter.setLayoutItems(layoutItems);
			
		}else if(loader.getId() == LOWERGRID_BYLAYOUT_ID){
			//Add the current Layout to the stack
			_app.addToNagivatedLayouts(_app.getLowerGrid(),false);
			_app.setLowerGrid((Layout)dataClass);
			//Create a back button as the first entry into the new layout
			ArrayList<LayoutItem> layoutItems = new ArrayList<LayoutItem>();
			LayoutItem nagivateBackButton = new LayoutItem(backTag, _app.getNagivatedLayouts(false).get(_app.getNagivatedLayouts(false).size() - 1).getDescription(), "", _app.getNagivatedLayouts(false).get(_app.getNagivatedLayouts(false).size() - 1).getLayoutId());
			layoutItems.add(nagivateBackButton);
			layoutItems.addAll(_app.getLowerGrid().getLayoutItems());
			gridBottomAdapter.setLayoutItems(layoutItems);
			
		}
	}	
	//Method called from the activity when a layout needs to be reloaded
	public void reloadTouchGrid(LayoutItem layoutItem){
		//If back button was pressed
		if(layoutItem.getCaption().equalsIgnoreCase(backTag) && layoutItem.getPartNumber().equalsIgnoreCase("")){
			//populate top grid if back layout is top grid
			if (!_app.getNagivatedLayouts(true).isEmpty() && layoutItem.getReferenceId().equals(_app.getNagivatedLayouts(true).get(_app.getNagivatedLayouts(true).size()-1).getLayoutId())){
					populateGrid(_app.getNagivatedLayouts(true), gridTopAdapter, true);
			}
			//populate bottom grid if back layout is bottom grid
			if (!_app.getNagivatedLayouts(false).isEmpty() && layoutItem.getReferenceId().equals(_app.getNagivatedLayouts(false).get(_app.getNagivatedLayouts(false).size()-1).getLayoutId())){
					populateGrid(_app.getNagivatedLayouts(false), gridBottomAdapter, false);
			}
		}else{ //a clickable layoutitem was pressed
			// Drill-down happens once this fragment has started a default-layout loader or both
			// default layouts are already loaded.
			if(needReload || (_app.getUpperGridLoaded() && _app.getLowerGridLoaded())){
				// The item's own layout id decides which grid it came from; the layout it
				// references is then queried by id with that grid's drill-down loader.
				if(layoutItem.getLayoutId().equals(_app.getUpperGrid().getLayoutId())){ //top grid
					getLoaderManager().getLoader(UPPERGRID_BYLAYOUT_ID);
					getLoaderManager().restartLoader(UPPERGRID_BYLAYOUT_ID, BundleHandler.QueryLayoutByLayoutId(layoutItem.getReferenceId()),this);
				}
				else if(layoutItem.getLayoutId().equals(_app.getLowerGrid().getLayoutId())){ //bottom grid
					getLoaderManager().getLoader(LOWERGRID_BYLAYOUT_ID);
					getLoaderManager().restartLoader(LOWERGRID_BYLAYOUT_ID, BundleHandler.QueryLayoutByLayoutId(layoutItem.getReferenceId()),this);
				}
			}
		}
	}
	
	/**
	 * Makes the top stack entry the grid's current layout. Example with stack [A] after A→B: grid
	 * becomes A, shows A's items, and A is removed, leaving the stack empty. With stack [A,B]
	 * while showing C: grid becomes B, B is popped, and the grid shows [Back→A, B's items].
	 */
	private void populateGrid(Layouts layouts, TouchGridAdapter touchGridAdapt, boolean upperOrLower){
			
		if(upperOrLower){
			_app.setUpperGrid(layouts.get(layouts.size()-1));
		}else {
			_app.setLowerGrid(layouts.get(layouts.size()-1));
		}
		
		//if layout back stack is bigger than one, keep a back button
		if(layouts.size() > 1){
			//set back button after removing current layout from the back stack
			touchGridAdapt.setLayoutItems(createBackNavigatedButton(upperOrLower));
		}else { //only one layout available, can no longer navigate back;
			// At the root no back item is added, and removing the last entry empties the stack so
			// later back presses match nothing here.
			touchGridAdapt.setLayoutItems(layouts.get(layouts.size()-1).getLayoutItems());
			_app.removeFromNavigatedLayouts(layouts.get(layouts.size() - 1), upperOrLower);
		}
	}
	
	/**
	 * Called only when the stack holds at least two entries, so after popping the top there is
	 * still an entry for the back item to point to.
	 */
	private ArrayList<LayoutItem> createBackNavigatedButton(boolean upperOrLower){
		ArrayList<LayoutItem> layoutItems = new ArrayList<LayoutItem>();
		LayoutItem nagivateBackButton;
		
		//Get rid of the current grid layout in the back navigation stack
		_app.removeFromNavigatedLayouts(_app.getNagivatedLayouts(upperOrLower).get(_app.getNagivatedLayouts(upperOrLower).size() - 1), upperOrLower);
		
		if(upperOrLower){
			nagivateBackButton = new LayoutItem(backTag, _app.getNagivatedLayouts(true).get(_app.getNagivatedLayouts(true).size() - 1).getDescription(), "", _app.getNagivatedLayouts(true).get(_app.getNagivatedLayouts(true).size() - 1).getLayoutId());
			
			// Back item first, then the items of the layout populateGrid just made current.
			layoutItems.add(nagivateBackButton);
			//Add in the previous layout to repopulate grid
			layoutItems.addAll(_app.getUpperGrid().getLayoutItems());
		}
		else if(!upperOrLower){
			nagivateBackButton = new LayoutItem(backTag, _app.getNagivatedLayouts(false).get(_app.getNagivatedLayouts(false).size() - 1).getDescription(), "", _app.getNagivatedLayouts(false).get(_app.getNagivatedLayouts(false).size() - 1).getLayoutId());
			
			layoutItems.add(nagivateBackButton);
			layoutItems.addAll(_app.getLowerGrid().getLayoutItems());
		}
		return layoutItems;
	}
}
