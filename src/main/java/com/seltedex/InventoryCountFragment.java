/*
 * Shows a grid for an opening or closing inventory count and turns the entries into a saved count
 * header. onCreate starts two loaders, one for all inventory and one for the latest count.
 * onLoadFinished fills the grid with one entry per countable item and attaches the previous count
 * to those entries, so it arrives whichever loader finishes last. The host activity receives
 * button clicks and decides when to call validate, saveCount or clearCount. The inventory, the
 * entry list and the previous count are static, so they are shared by every instance and outlive a
 * recreated fragment until clearCount drops them.
 */
package com.seltedex;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.seltedex.adapter.InventoryCountAdapter;
import com.seltedex.business.DataClassInterface;
import com.seltedex.business.Employee;
import com.seltedex.business.Inventory;
import com.seltedex.business.InventoryCount;
import com.seltedex.business.InventoryCountHeader;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.Log;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.InventoryCountFlag;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassLoader;

public class InventoryCountFragment extends Fragment implements LoaderManager.LoaderCallbacks<DataClassInterface>, View.OnClickListener {

	/**
	 * Argument key holding the count type as an int: 0 for opening, 1 for closing.
	 */
	private static final String INVENTORY_FLAG_VALUE = "inventoryflagvalue";
	private static final int INVENTORY_LOADER_ID = 1;
	private static final int INVENTORY_COUNT_LOADER_ID = 2;
	public static final String TAG = "InventoryCountFragment";
	
	/**
	 * Set while a loader for that id has been started and has not yet delivered, so onResume
	 * restarts only loaders that are idle.
	 */
	private boolean _loadingInventory = false;
	private boolean _loadingInventoryCount = false;
	
	/**
	 * Grid entries pairing each countable item with the count being entered; null after clearCount
	 * until onActivityCreated makes an empty one.
	 */
	private static InventoryCountAdapter.InventoryCountAdapterItems _allInventoryCountInfo;
	
	private InventoryCountFlag _countType;
	
	private static Inventory _allInventory;
	private static InventoryCountHeader _previousCount;
	
	private InventoryCountAdapter inventoryAdapter;
	private WindwardApplication _app;
	
	/**
	 * The type value is stored in the arguments, which the system keeps when it recreates the
	 * fragment, so onCreate can always read it back.
	 */
	public static InventoryCountFragment newInstance(int inventoryTypeValue) {
		InventoryCountFragment frag = new InventoryCountFragment();
		Bundle args = new Bundle();
		args.putInt(INVENTORY_FLAG_VALUE, inventoryTypeValue);
		frag.setArguments(args);
		return frag;
	}
	
	/**
	 * Must be implemented by the host activity; both buttons forward their clicks to it.
	 */
	public interface OnClickListener
	{
		public void onInventoryButtonClick(View v);
	}
	
	private OnClickListener mButtonClickListener;
	
	@Override 
	public void onAttach(Activity activity){
		super.onAttach(activity);
	
		try {
			// A host that does not implement the interface fails here at attach time with
			// IllegalArgumentException rather than on the first click.
			mButtonClickListener = (OnClickListener) activity;
		}
		catch (ClassCastException e) {
			throw new IllegalArgumentException("Activity must implement OnClickListener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_app = (WindwardApplication)getActivity().getApplication();
				
		int inventoryCountValue = getArguments().getInt(INVENTORY_FLAG_VALUE);
		// Maps 0 to opening and 1 to closing; any other value leaves _countType unset.
		switch (inventoryCountValue)
		{
		case 0:
			_countType = InventoryCountFlag.opening;
			break;
		case 1:
			_countType = InventoryCountFlag.closing;
			break;
		default:
			break;
		}
		
		// Both loaders report to this fragment, and onLoadFinished tells them apart by id.
		if(!_loadingInventory)
		{
			getLoaderManager().getLoader(INVENTORY_LOADER_ID);
			getLoaderManager().initLoader(INVENTORY_LOADER_ID, BundleHandler.queryAllInventory(), this);
			_loadingInventory = true;
		}
		if(!_loadingInventoryCount)
		{
			getLoaderManager().getLoader(INVENTORY_COUNT_LOADER_ID);
			getLoaderManager().initLoader(INVENTORY_COUNT_LOADER_ID, BundleHandler.queryLatestInventoryCount(), this);
			_loadingInventoryCount = true;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without a container, no view is inflated and null is returned.
		View layout = container == null ? null : inflater.inflate(R.layout.layout_inventorycount, container,
				false);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Button bt_complete = (Button) getView().findViewById(R.id.bt_invcount_complete);
		Button bt_cancel = (Button) getView().findViewById(R.id.bt_invcount_cancel);
		bt_complete.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		
		TextView tv_invcountCaption = (TextView) getView().findViewById(R.id.tv_invcount_caption);
		switch (_countType)
		{
		case opening:
			tv_invcountCaption.setText("Inventory Count : Opening");
			break;
		case closing:
			tv_invcountCaption.setText("Inventory Count : Closing");
			break;
		default:
			break;
		}
		
		// The static holders may already carry data from an earlier instance; they are created
		// only when missing, so a count in progress is kept.
		if(_allInventory == null)
			_allInventory = new Inventory();
		
		if(_allInventoryCountInfo == null)
			_allInventoryCountInfo = new InventoryCountAdapter.InventoryCountAdapterItems();
		
		if(_previousCount == null)
			_previousCount = new InventoryCountHeader();
		
		GridView invGrid = (GridView) getActivity().findViewById(R.id.inventoryCountGridView);
		// The adapter gets the same entry list object, so entries added in onLoadFinished are the
		// ones the grid shows.
		inventoryAdapter = new InventoryCountAdapter(getActivity(), R.id.inventoryCountGridView, _allInventoryCountInfo);
		invGrid.setAdapter(inventoryAdapter);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		setStyles();
		// Fetches fresh data only when no load is pending; a load started in onCreate leaves its
		// flag set, so it is not started twice.
		if(!_loadingInventory)
			getLoaderManager().restartLoader(INVENTORY_LOADER_ID, BundleHandler.queryAllInventory(), this);
		if(!_loadingInventoryCount)
			getLoaderManager().restartLoader(INVENTORY_COUNT_LOADER_ID, BundleHandler.queryLatestInventoryCount(), this);
	}
	
	@Override
	public void onClick(View v)
	{
		mButtonClickListener.onInventoryButtonClick(v);
	}
	
	private void setStyles()
	{
		Button bt_complete = (Button) getView().findViewById(R.id.bt_invcount_complete);
		Button bt_cancel = (Button) getView().findViewById(R.id.bt_invcount_cancel);
		bt_complete.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Kelly_Green)));
		bt_complete.setShadowLayer(2,  2,  1,  0xFF000000);
		bt_cancel.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Red)));
		bt_cancel.setShadowLayer(2,  2,  1,  0xFF000000);
	}
	
	/**
	 * Builds a two-state background. The pressed state uses colour C at both ends with B in the
	 * four middle stops. The normal state uses B at the ends with D in between. Colour E is passed
	 * to both shapes as well.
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
		
		// The pressed state is added before the empty state set, because a StateListDrawable takes
		// the first entry that matches and an empty set matches every state.
		StateListDrawable btn_state = new StateListDrawable();
		btn_state.addState(new int[] {android.R.attr.state_pressed}, bkg_Pressed);
		btn_state.addState(new int[] { }, bkg_Normal);
		btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
	
		return btn_state;
	}

	@Override
	public Loader<DataClassInterface> onCreateLoader(int id, Bundle bundle) {

		// Any failure while reading the bundle or building the loader is logged, and null is
		// returned in place of a loader.
		DataClassLoader loader = null;
		try {
			BundleHandler handler = new BundleHandler();

			handler.readBundle(bundle);
			loader = new DataClassLoader(getActivity(), handler.getUri(),
					handler.getQueryType());
		} catch (Exception e) {
			Log.e("InventoryCountFragment.", "Unable to create loader. " +
					e.getLocalizedMessage(), e);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<DataClassInterface> loader, DataClassInterface dataClass) {
		if(loader.getId() == INVENTORY_LOADER_ID)
		{
			_allInventory = (Inventory) dataClass;
		
			// Entries are built only when the list is empty, so a reload of the inventory keeps
			// counts already typed in. For example, three items of which two are countable give
			// two entries, each with a new InventoryCount holding that item's inventory id.
			if(_allInventoryCountInfo.size() == 0)
			{
				//iterate through the inventory items and only load items that need to be counted into the gridview.
				for(InventoryItem item : _allInventory)
				{
					if(item.getCountableBoolean() == true)
					{
						InventoryCount newCountItem = new InventoryCount ();
						newCountItem.setInventoryID(item.getInventoryId());
						InventoryCountAdapter.InventoryCountAdapterItem newCountItemInfo = new InventoryCountAdapter.InventoryCountAdapterItem(item, newCountItem);
						_allInventoryCountInfo.add(newCountItemInfo);
					}
				}
			}
			inventoryAdapter.setInventoryCountItems(_allInventoryCountInfo);
			// Both branches apply the previous count, so it reaches the entries whichever loader
			// finishes first.
			_allInventoryCountInfo.setPreviousCounts(_previousCount);
			_loadingInventory = false;
		}
		else if(loader.getId() == INVENTORY_COUNT_LOADER_ID)
		{
			_previousCount = (InventoryCountHeader) dataClass;
			_allInventoryCountInfo.setPreviousCounts(_previousCount);
			_loadingInventoryCount = false;
			Log.d(TAG, "Loaded Previous Count EMPID: " + _previousCount.getEmployeeID().toString());
		}
	}

	@Override
	public void onLoaderReset(Loader<DataClassInterface> arg0) {
	}
	
	/**
	 * Copies every entry's count into a new header stamped with the current time, the user's
	 * employee id and the count type. It saves the header with the activity, hands it to the
	 * application, then drops the shared data.
	 */
	public void saveCount(Employee user)
	{
		InventoryCountHeader newCount = new InventoryCountHeader();
		newCount.setCountDateandTime(System.currentTimeMillis());
		newCount.setEmployeeID(user.getEmployeeId());
		newCount.setInventoryCountFlag(_countType);
		
		for(InventoryCountAdapter.InventoryCountAdapterItem item : _allInventoryCountInfo)
		{
			newCount.addItem(item.getInvCountItem());
		}
		
		newCount.save(getActivity());
		_app.setInventoryCountHeader(newCount);
		clearCount();
	}
	
	/**
	 * Delegates to the entry list's own check of the counts entered.
	 */
	public boolean validate()
	{
		return _allInventoryCountInfo.countValidated();
	}
	
	public InventoryCountAdapter.InventoryCountAdapterItems getCountInfo()
	{
		return _allInventoryCountInfo;
	}
	
	/**
	 * Looks the grid up in the activity and notifies its adapter, so the caller's edits to the
	 * shared entries show on screen.
	 */
	public void refreshAdapter()
	{
		GridView invGrid = (GridView) getActivity().findViewById(R.id.inventoryCountGridView);
		InventoryCountAdapter adapter = (InventoryCountAdapter)invGrid.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Clearing the static holders lets the next onActivityCreated start from empty lists instead
	 * of the saved count.
	 */
	public void clearCount()
	{
		_allInventoryCountInfo = null;
		_previousCount = null;
	}

}
