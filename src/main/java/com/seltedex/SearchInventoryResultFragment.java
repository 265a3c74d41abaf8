/*
 * Shows inventory search results as a list that loads more pages as the user scrolls, using one
 * loader whose arguments carry the query as JSON. The query comes in through attachInventorQuery
 * or from saved state, and onCreate or fireLoader starts the loader. Each finished page is
 * appended to _inventory, its last GUID becomes the paging cursor, and the adapter is rebuilt from
 * all accumulated items. Reaching the end of the list writes that cursor into the query and
 * restarts the loader for the next page. An empty page stops further paging. Row taps and the
 * details button hand the selected item to the host activity, which must implement both listener
 * interfaces.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltedex.adapter.SearchResultsAdapter;
import com.seltedex.business.DataClassInterface;
import com.seltedex.business.GUID;
import com.seltedex.business.Inventory;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.InventoryQuery;
import com.seltedex.business.Log;
import com.seltedex.enums.GradientColors;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassLoader;

import java.util.ArrayList;

/**
 * One object serves as loader callback, row-click, button-click and scroll listener, so every
 * callback shares the paging flags and the accumulated inventory below.
 */
public class SearchInventoryResultFragment extends Fragment implements LoaderManager.LoaderCallbacks<DataClassInterface>,
			AdapterView.OnItemClickListener,
			View.OnClickListener,
			AbsListView.OnScrollListener {

	public static final String TAG = "SearchResultFragment";
	/**
	 * False until the first initLoader call; after that, onCreate and fireLoader use restartLoader
	 * so that a new query bundle replaces the loader's old arguments.
	 */
	private boolean needRestart = false;
	/**
	 * Set by onScroll when the next page is requested and cleared by onLoadFinished on a non-empty
	 * page, so continued scrolling does not queue duplicate requests.
	 */
	private boolean _loadingInventory = false;
	private static final int INVENTORY_SEARCH_ID = 1;
	private static final String QUERYKEY = "queryKey";
	/**
	 * Set once a page comes back empty; from then on onScroll never asks for more.
	 */
	private boolean _stopLoading;
	/**
	 * Becomes true after the first non-empty page, when the scroll listener is attached; update()
	 * also uses it to decide whether to restore the scroll position.
	 */
	private boolean _scrollAttached = false;
	/**
	 * First visible row at the moment the next page was requested; update() selects it again after
	 * swapping in the new adapter, so the list does not jump back to the top.
	 */
	private int _scrolledNumber;
	/**
	 * Replaced with a new adapter on every update(), built over the whole accumulated result list.
	 */
	private SearchResultsAdapter srAdapter;
	private AppPreferences _appPrefs;
	private ResultOnItemClickListener searchItemClickListener;
	private ResultOnClickListener searchResultClickListener;
	private Button _bt_Details;
	private ListView _invList;
	private Inventory _inventory;
	private InventoryItem _inventoryItem;
	/**
	 * GUID of the last item loaded so far, copied into the query by onScroll as the starting point
	 * for the next page.
	 */
	private GUID _lastInventoryItemId;
	private InventoryQuery _inventoryQuery;
	/**
	 * Implemented by the host activity to react to a row tap; it receives the list's own click
	 * arguments unchanged.
	 */
	public interface ResultOnItemClickListener{
		void resultSearchLineClick(AdapterView<?> parent, View view, int position, long id);
	}
	public interface ResultOnClickListener{
		void resultViewDetailsClick(InventoryItem inventoryItem);
		void resultAddToInvoiceClick();
	}

	public SearchInventoryResultFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A query saved earlier under QUERYKEY is rebuilt from its JSON before any loader is
		// started.
		if (savedInstanceState != null && savedInstanceState.containsKey(QUERYKEY)) {
			// Retrieve inventoryQuery from savedInstanceState
			_inventoryQuery = new InventoryQuery();
			_inventoryQuery.importJSON(savedInstanceState.getString(QUERYKEY));
		}
		// Preferences must exist before onCreateView, which reads the simple-search flag from
		// them.
		_appPrefs = new AppPreferences(getActivity());
		_appPrefs.SetPrefDefaults(getActivity());
		// The first start uses initLoader and sets needRestart; later starts use restartLoader so
		// the current query is passed in. forceLoad makes the loader begin a load at once.
		if (needRestart) {
			if (_inventoryQuery != null) {
				getLoaderManager().getLoader(INVENTORY_SEARCH_ID);
				getLoaderManager().restartLoader(INVENTORY_SEARCH_ID, BundleHandler.QuerySearchInventory(_inventoryQuery.exportJSON().toString()), this).forceLoad();
			}
		} else {
			if (_inventoryQuery != null) {
				getLoaderManager().getLoader(INVENTORY_SEARCH_ID);
				getLoaderManager().initLoader(INVENTORY_SEARCH_ID, BundleHandler.QuerySearchInventory(_inventoryQuery.exportJSON().toString()), this).forceLoad();
				needRestart = true;
			}
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (_inventoryQuery != null) {
			// Stores the query as JSON so onCreate and onActivityCreated can rebuild it after the
			// fragment is recreated.
			outState.putString(QUERYKEY, _inventoryQuery.exportJSON().toString());
		}
	}

	/**
	 * A null argument keeps the current query instead of clearing it.
	 */
	public void attachInventorQuery(InventoryQuery inventoryQuery) {
		if (inventoryQuery != null) {
			_inventoryQuery = inventoryQuery;
		}
		updateSavedInstanceQuery();
	}

	private void updateSavedInstanceQuery() {
		if (_inventoryQuery != null) {
			// Save inventoryQuery
			Bundle bundle = new Bundle();
			bundle.putString(QUERYKEY, _inventoryQuery.exportJSON().toString());
			onSaveInstanceState(bundle);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
		// Without a parent container no view is inflated.
		if (container==null){
			return null;
		}
		rootView = inflater.inflate(R.layout.layout_search_results, container, false);

		if (_appPrefs.getSimpleInventorySearchEnabled()) {
			// With Simple Inventory Search enabled, hide the label about the result being a category or item
			TextView categoryLabel = (TextView) rootView.findViewById(R.id.tv_search_result_category);
			categoryLabel.setVisibility(View.GONE);
		}

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Both listeners come from the same activity; if it lacks either interface the cast
			// fails and is reported as an IllegalArgumentException.
			searchItemClickListener = (ResultOnItemClickListener) activity;
			searchResultClickListener = (ResultOnClickListener) activity;
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("Activity must implement OnSearchResultClickListener & OnItemClickListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey(QUERYKEY)) {
			// Retrieve inventoryQuery from savedInstanceState
			_inventoryQuery = new InventoryQuery();
			_inventoryQuery.importJSON(savedInstanceState.getString(QUERYKEY));
		}
		// The inventory is created only when absent, so results already loaded survive a recreated
		// view and keep accumulating.
		if (_inventory==null){
			_inventory = new Inventory();
		}
		setupView();
	}

	private void setupView() {
		_invList = (ListView) getView().findViewById(R.id.lv_search_result_entries);
		_invList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		_invList.setAddStatesFromChildren(true);
		_invList.setAdapter(srAdapter);
		_invList.setOnItemClickListener(this);
		_bt_Details = (Button) getView().findViewById(R.id.bt_searchresult_details);
		_bt_Details.setOnClickListener(this);
		_bt_Details.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The tapped item is remembered so the details button can pass it on later.
		_inventoryItem = srAdapter.getItem(position);
		searchItemClickListener.resultSearchLineClick(parent, v, position, id);
		Toast.makeText(this.getActivity(), _inventoryItem.getDescription().toString(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_searchresult_details:
				// Until a row has been tapped there is no item, so the user gets a prompt instead
				// of a callback.
				if (_inventoryItem==null){
					Toast.makeText(this.getActivity(), "please click on an item you wish to view in detail", Toast.LENGTH_SHORT).show();
				}else{
					searchResultClickListener.resultViewDetailsClick(_inventoryItem);
				}
				break;
			default:
				break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Styles are reapplied on every resume, after the view exists.
		setStyles();
	}
	
	private void setStyles() {
		Button bt_Details = (Button) getView().findViewById(R.id.bt_searchresult_details);
		bt_Details.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Orange)));
		bt_Details.setShadowLayer(2, 2, 1, Color.BLACK);

		LinearLayout searchResultHeader = (LinearLayout) getView().findViewById(R.id.ll_searchresult_header);
        GradientColor gd_invH = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
        // The header gradient uses six color stops cycling D, C, E twice.
        searchResultHeader.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 5, 5, 1, gd_invH.getColorC(), new int[] { gd_invH.getColorD(), gd_invH.getColorC(), gd_invH.getColorE(), gd_invH.getColorD(),gd_invH.getColorC(), gd_invH.getColorE() }));
	}
	
	/**
	 * Builds the button background as a StateListDrawable: a pressed gradient and a normal
	 * gradient that swap the B and D colors. The empty state set matches every state, and the
	 * first matching entry wins, so it must be added after the pressed entry or the pressed look
	 * would never show.
	 */
	private Drawable setButtonStyle(GradientColor btnColor) {
		GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(), new int[] { btnColor.getColorC(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorC() });
		GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1,  btnColor.getColorE(), new int[] { btnColor.getColorB(), btnColor.getColorD(), btnColor.getColorD(),  btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorB() });

		StateListDrawable btn_state = new StateListDrawable();
		btn_state.addState(new int[] { android.R.attr.state_pressed }, bkg_Pressed);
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
			loader = new DataClassLoader(getActivity(), handler.getUri(), handler.getQueryType());
		} catch (Exception e) {
			Log.e(TAG + ".", "Unable to create loader. " + e.getLocalizedMessage(), e);
		}
		return loader;
	}
	/**
	 * Rebuilds the adapter from all accumulated items, leaving out those whose misc-item flag is
	 * true, and runs on the UI thread because it touches the ListView.
	 */
	private void update(){
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<InventoryItem> queryResults = new ArrayList<InventoryItem>();
				for (InventoryItem invItem:_inventory){
					if (!invItem.getMiscItemFlagBoolean()) queryResults.add(invItem);
				}
				srAdapter = new SearchResultsAdapter(SearchInventoryResultFragment.this.getActivity(), R.layout.searchresultrow, queryResults);
				_invList.setAdapter(srAdapter);
				if (_scrollAttached){
					_invList.setSelection(_scrolledNumber);
				}
			}
		});
	}
	@Override
	public void onLoadFinished(Loader<DataClassInterface> loader, DataClassInterface dataClass) {
		switch (loader.getId()) {
			case INVENTORY_SEARCH_ID:
				// An empty page means nothing more matches: paging stops and the user is told.
				if (((Inventory)dataClass).size()==0) {
					_stopLoading = true;
					Toast.makeText(this.getActivity(), "No Inventory to Load", Toast.LENGTH_SHORT).show();
				} else {
					if (_inventory==null){
						_inventory = new Inventory();
                    }
					// The page is appended, not swapped in, and its last GUID becomes the cursor
					// for the next request.
					_inventory.addAll((Inventory)dataClass);
					_lastInventoryItemId = _inventory.getLastGUID();
					updateSavedInstanceQuery();
					// Update inventory array
					update();
					// The scroll listener is attached only after the first non-empty page, so
					// scrolling cannot request more before any results exist.
					if (!_scrollAttached){
						_scrollAttached = true;
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						_invList.setOnScrollListener(this);
					}
					_loadingInventory = false;
				}
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<DataClassInterface> arg0) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads more only while paging is active, no request is pending, the user has scrolled
		// past the first row, and some results are already loaded.
		if (_stopLoading==false && _loadingInventory==false && firstVisibleItem>0 && _inventory.size()>0) {
			// Fires once the last visible row reaches the end of the list. For example, with
			// 20 rows, first visible 12 and 8 visible: 12 + 8 = 20 >= 20.
			if (firstVisibleItem+visibleItemCount>=totalItemCount){
				_scrolledNumber = firstVisibleItem;
				_loadingInventory = true;
				// The query carries the last loaded GUID so the loader returns the items that
				// follow it.
				_inventoryQuery.setLastInventoryId(_lastInventoryItemId);
				getLoaderManager().restartLoader(INVENTORY_SEARCH_ID, BundleHandler.QuerySearchInventory(_inventoryQuery.exportJSON().toString()), this).forceLoad();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * Starts the search for the current query with the same init-then-restart rule as onCreate;
	 * nothing happens while no query is set.
	 */
	public void fireLoader(boolean emptyQuery) {
		if (needRestart) {
			if (_inventoryQuery != null) {
				getLoaderManager().getLoader(INVENTORY_SEARCH_ID);
				getLoaderManager().restartLoader(INVENTORY_SEARCH_ID, BundleHandler.QuerySearchInventory(_inventoryQuery.exportJSON().toString()), this).forceLoad();
			}
		} else {
			if (_inventoryQuery != null) {
				getLoaderManager().getLoader(INVENTORY_SEARCH_ID);
				getLoaderManager().initLoader(INVENTORY_SEARCH_ID, BundleHandler.QuerySearchInventory(_inventoryQuery.exportJSON().toString()), this).forceLoad();
				needRestart = true;
			}
		}
	}
}
