/*
 * Hosts either an inventory search or a customer search, chosen by the string the launching intent
 * carries under SearchType.SEARCHKEY. A parameter fragment sits in the fg_search container, and
 * the result and details fragments share fg_results; all of them are found again by string tag, so
 * each tag used when adding must match the tag used in later lookups. Click callbacks from the
 * fragments move the screen along a fixed path: a search builds the results fragment, a detail
 * click hides results and adds details, and closing details removes it and shows results again.
 * The weights of the two containers are rewritten by updateLayoutParameters, depending on the
 * screen-size flag and on a layout listener that guesses whether the soft keyboard is up. The
 * refresh item in the menu follows _showRefresh, and leaving an inventory search can first open a
 * dialog that edits the application's search inventory collection.
 */
package com.seltedex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.seltedex.business.Account;
import com.seltedex.business.CustomerQuery;
import com.seltedex.business.Inventory;
import com.seltedex.business.InventoryItem;
import com.seltedex.business.InventoryQuery;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.ScreenFlag;
import com.seltedex.enums.SearchScreenOptions;
import com.seltedex.enums.SearchType;

import java.util.ArrayList;

/**
 * Implements the callback interfaces declared by the inventory and customer parameter, result and
 * details fragments, so the click handlers below are reached from those fragments.
 */
public class SearchActivity extends Activity implements SearchInventoryParameterFragment.ParamOnClickListener, SearchInventoryResultFragment.ResultOnClickListener, SearchInventoryResultFragment.ResultOnItemClickListener, SearchInventoryDetailsFragment.DetailsOnClickListener, SearchCustomerParameterFragment.CustomerParamOnClickListener, SearchCustomerResultFragment.CustomerResultOnClickListener, SearchCustomerResultFragment.CustomerResultOnItemClickListener, SearchCustomerDetailsFragment.CustomerDetailsOnClickListener {

	public static final String TAG = "SearchActivity";
	/**
	 * Cached inventory results fragment; it is looked up again by the tag "SearchResultFragment"
	 * before most uses and handed to reAddSearchResultFragment when details close.
	 */
	private SearchInventoryResultFragment searchResultFrag;
	private SearchCustomerResultFragment searchCustomerResultFrag;
	/**
	 * Raw search-type string from the intent; every inventory-or-customer branch compares
	 * SearchType.fromString of this value.
	 */
	private String screenNeeded = null;
	/**
	 * Read only when the options menu is built; closing a details fragment resets it to false and
	 * rebuilds the menu.
	 */
	private boolean _showRefresh = false;
	/**
	 * Dialog labels built in the same order as the application's search inventory collection, so
	 * dialog position i is collection index i.
	 */
	private CharSequence[] inventoryItemList;
	/**
	 * Indices ticked in the invoice dialog; replaced by a new list each time that dialog is
	 * created.
	 */
	private ArrayList<Integer> checkedItems;
	private WindwardApplication _app;
	private AppPreferences _appPrefs;
	

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search);
		_app = (WindwardApplication) getApplication();
		
		// Preference defaults are written before any fragment is created, so fragments reading
		// preferences see them.
		_appPrefs = new AppPreferences(this);
		_appPrefs.SetPrefDefaults(this);
		// The launching intent must carry extras; getExtras() returns null when there are none,
		// and this line would then throw.
		screenNeeded = getIntent().getExtras().getString(SearchType.SEARCHKEY);
		
		//Larger screens start with parameters and results side by side
		if(WindwardApplication.getScreenSize() == ScreenFlag.sw600){
			// Large screens start with the 2 : 3.5 weight split; other sizes keep the weights from
			// the layout file.
			updateLayoutParameters(SearchScreenOptions.showParametersAndResults600dp);
		}
		 
		
		// If the string matches neither search type, no fragments are added at all.
		if(SearchType.fromString(screenNeeded) == SearchType.searchInventory)
		{
			// The lookup by tag comes first so that, after the activity is recreated, an existing
			// parameter fragment is reused; showSearchParameterFragment only adds one when this is
			// null.
			SearchInventoryParameterFragment searchParamFrag = (SearchInventoryParameterFragment) getFragmentManager().findFragmentByTag("SearchInventoryParameterFragment");
			showSearchParameterFragment(searchParamFrag);
			// With null queries, a new results fragment starts with no query, and an existing one
			// is only told to reload.
			showSearchResultFragment(null, null);
		}
		else if(SearchType.fromString(screenNeeded) == SearchType.searchCustomer){
			SearchCustomerParameterFragment searchCustParamFrag = (SearchCustomerParameterFragment) getFragmentManager().findFragmentByTag("SearchCustomerParameterFragment");
			showSearchParameterFragment(searchCustParamFrag);
			showSearchResultFragment(null, null);
		}
		
		// Registers the keyboard listener; it needs the results fragment added above to exist,
		// because its branches call isVisible on it.
		inventorySoftKeyBoardCheck(screenNeeded);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_search, menu);
		// Visibility is decided only here, so a change to _showRefresh shows up only after
		// invalidateOptionsMenu rebuilds the menu.
		MenuItem _refresh = menu.findItem(R.id.menu_refresh_inventory);

		if (_showRefresh) {
			_refresh.setVisible(true);
		} else {
			_refresh.setVisible(false);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		

		// The Up button finishes straight away, skipping both the invoice dialog and the loading
		// check in safeToClose.
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_refresh_inventory:
		{
			//Refreshes the inventory details fragment qty data
			SearchInventoryDetailsFragment searchDetailsFrag = (SearchInventoryDetailsFragment) getFragmentManager().findFragmentByTag("SearchInventoryDetailsFragment");
			// Demo mode is checked first, so no refresh call is made in demo mode even when a
			// details fragment exists.
			if(_app.isDemoMode()){
				Toast.makeText(this, "Live Quantity Refresh is disabled in Demo Mode", Toast.LENGTH_LONG).show();
			}
			else if(searchDetailsFrag != null){
				searchDetailsFrag.fireInventoryDetailsQuantityCheck();
			}
			else{
				SearchInventoryDetailsFragment newDetailsFrag = new SearchInventoryDetailsFragment();
				newDetailsFrag.fireInventoryDetailsQuantityCheck();
			}
			break;
		}
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	
	/**
	 * Accessors let fragments set the refresh flag; setting it does not rebuild the menu by
	 * itself.
	 */
	protected boolean getRefreshButtonBoolean() {
		return _showRefresh;
	}
	
	
	protected void setRefreshButtonBoolean(boolean refresh) {
		_showRefresh = refresh;
	}
	

	/**
	 * Starts System5Activity with the no-update connection-check value; this activity is not
	 * finished, so it stays underneath.
	 */
	protected void launchSystem5ErrorMessage(){
		Intent sys5ReconnectAttempt = new Intent(this, System5Activity.class);
		sys5ReconnectAttempt.putExtra(System5Activity.SYSTEM5_CONNECTION_CHECK_KEY, System5Activity.SYSTEM5_CONNECTION_CHECK_NOUPDATE);
		startActivity(sys5ReconnectAttempt);
	}
	
	@Override
	public void parameterSearchButtonClick(InventoryQuery inventoryQuery) {
		// Fetched before the results fragment is rebuilt, so any visible details fragment is
		// closed after the new search is shown.
		SearchInventoryDetailsFragment searchDetailsFrag = (SearchInventoryDetailsFragment) getFragmentManager().findFragmentByTag("SearchInventoryDetailsFragment");
		
		// Both branches show the new results with the same weights; only when no details refresh
		// is loading is a visible details fragment also closed, otherwise safeToClose has already
		// shown its toast and details stay open.
		if(safeToClose()){
			showSearchResultFragment(inventoryQuery, null);	
			// sw600 gets the uneven 2 : 3.5 split; every other size gets equal weights.
			if(WindwardApplication.getScreenSize() == ScreenFlag.sw600){
				updateLayoutParameters(SearchScreenOptions.showParametersAndResults600dp);
			}
			else{
				updateLayoutParameters(SearchScreenOptions.showParametersAndResults);
			}
			if(searchDetailsFrag!= null){
				if(searchDetailsFrag.isVisible()){
					// Goes through the full close path: it checks loading again, removes details,
					// shows results, and restores the parameter pane on small screens.
					detailsCloseButtonClick();
				}
			}
			
			
		}
		else{
			showSearchResultFragment(inventoryQuery, null);
			if(WindwardApplication.getScreenSize() == ScreenFlag.sw600){
				updateLayoutParameters(SearchScreenOptions.showParametersAndResults600dp);
			}
			else{
				updateLayoutParameters(SearchScreenOptions.showParametersAndResults);
			}
		}					
	}

	@Override
	public void parameterCancelButtonClick(View view) {
		switch (view.getId()) {
		case R.id.bt_search_cancel:
			// With items in the search inventory collection, Cancel opens the remove-from-invoice
			// dialog; with an empty collection it closes at once. Both paths require safeToClose.
			if(_app.getSearchInventoryCollection().size() > 0){
				if(safeToClose()){
					ArrayList<String> stringArrayList = new ArrayList<String>();
					if(!_app.getSearchInventoryCollection().isEmpty()){
						for(InventoryItem invItem : _app.getSearchInventoryCollection()){
							// One label per collection item, in collection order, so a ticked row
							// index can be used directly as a collection index in the dialog's Ok
							// handler.
							stringArrayList.add("Part #  : " + invItem.getPartNumber());
						}
						inventoryItemList = stringArrayList.toArray(new CharSequence[stringArrayList.size()]);
						createAddingItemsToInvoiceDialog(inventoryItemList).show();	
					}
					else{
						Toast.makeText(this, "No Items added to Invoices", Toast.LENGTH_SHORT).show();
					}
				}
			}
			else{
				if(safeToClose()){
					closeActivityAndFragments();
				}
			}
			break;
		default:
			break;
		}
	}
	
	//Checks to see if we have either loading going on in the details fragment
	private boolean safeToClose(){
		// Returns false only when an inventory details fragment exists and reports that it is
		// loading. Only the inventory details tag is checked, so in customer mode a loading state
		// is never found.
		boolean canClose = false;
		SearchInventoryDetailsFragment searchDetailsFrag = (SearchInventoryDetailsFragment) getFragmentManager().findFragmentByTag("SearchInventoryDetailsFragment");
		if((searchDetailsFrag != null) && (searchDetailsFrag.getLoadingBoolean())){
			//Need to alert user here and not make him close the fragment
			Toast.makeText(this, "InventoryDetails refresh is still in progress please wait a few seconds and try again", Toast.LENGTH_SHORT).show();
		}
		else{
			canClose = true;
		}
		
		return canClose;
	}
	
	//**********************************************************************
	//Start
	//Section - For Inventory Item Click either in Parameter or Results
	//**********************************************************************
	@Override
	public void resultViewDetailsClick(InventoryItem inventoryItem) {
		// The results fragment is hidden rather than removed, because its tag is not the details
		// tag, so it can be shown again with its list intact.
		searchResultFrag = (SearchInventoryResultFragment) getFragmentManager().findFragmentByTag("SearchResultFragment");		

		closeFragment(searchResultFrag);		
		// A null account is passed because the inventory branch of showSearchDetailsFragment reads
		// only the item.
		showSearchDetailsFragment(inventoryItem, null);
		
	}

	@Override
	public void resultAddToInvoiceClick() {
		
	}
	
	@Override
	public void resultSearchLineClick(AdapterView<?> parentAdapter, View view,
			int position, long id) {
		
	}
	
	@Override
	public void detailsCloseButtonClick() {
		// Details are removed before results are shown again, so the two never share fg_results
		// while both are visible.
		SearchInventoryDetailsFragment searchDetailsFrag = (SearchInventoryDetailsFragment) getFragmentManager().findFragmentByTag("SearchInventoryDetailsFragment");
		//Checks if refresh is currently running or not
		if(safeToClose()){
			closeFragment(searchDetailsFrag);
			_showRefresh = false;
			// Shows the cached results fragment that resultViewDetailsClick hid.
			reAddSearchResultFragment(searchResultFrag);
			//Bring back parameter fragment from small screen swap
			SearchInventoryParameterFragment searchParamFrag = (SearchInventoryParameterFragment) getFragmentManager().findFragmentByTag("SearchInventoryParameterFragment");
			// On sw360 this brings back the parameter pane that opening details had hidden.
			smallScreenSwapping(searchParamFrag);
		}	
		
	}

	@Override
	public void addItemButtonClick() {
		
		// Looked up before the check so the same instance is removed after the button is
		// relabelled.
		SearchInventoryDetailsFragment searchDetailsFrag = (SearchInventoryDetailsFragment) getFragmentManager().findFragmentByTag("SearchInventoryDetailsFragment");
		
		if(safeToClose()){
			// The Cancel button is renamed "Finish" once an item is added; its handler is still
			// parameterCancelButtonClick, which then goes through the invoice dialog.
			SearchInventoryParameterFragment searchParamFrag = (SearchInventoryParameterFragment) getFragmentManager().findFragmentByTag("SearchInventoryParameterFragment");
			if(searchParamFrag != null){
				((Button) searchParamFrag.getView().findViewById(R.id.bt_search_cancel)).setText("Finish");
			}

			closeFragment(searchDetailsFrag);
			reAddSearchResultFragment(searchResultFrag);
			smallScreenSwapping(searchParamFrag);
		}
		
	}
	
	
	//On smaller screens, updates the layout to show parameters and results
	//and shows the given fragment again if it is hidden
	private void smallScreenSwapping(Fragment fragment){
		// Acts only on sw360, where details replace both panes. The transaction is committed when
		// the fragment is shown or is null; when the fragment is already visible, nothing is
		// committed.
		if(WindwardApplication.getScreenSize() == ScreenFlag.sw360){
			FragmentTransaction ftSearchDetailsFrag = getFragmentManager().beginTransaction();
			updateLayoutParameters(SearchScreenOptions.showParametersAndResults);
			if(fragment != null){
				if(fragment.isVisible() == false){
					ftSearchDetailsFrag.show(fragment);
					ftSearchDetailsFrag.commit();
				}	
			}
			else{
				ftSearchDetailsFrag.commit();
			}
			

		}
	}
	
	
	/**************************************************************************************
	 * 
	 **************************************************************************************
	 * These methods are used for handling of inflation of the fragments for parameter, results,
	 * and details based on the item clicked from the parameter or results layouts. 
	 *
	 */
	
	private void showSearchResultFragment(InventoryQuery inventoryQuery, CustomerQuery customerQuery){
		// A single transaction is used; in each branch it is committed only when a fragment is
		// added.
		FragmentTransaction ftFrag = getFragmentManager().beginTransaction();
		
		// Both tags are looked up whatever the search type, so both cached fields are refreshed on
		// every call.
		searchResultFrag = (SearchInventoryResultFragment) getFragmentManager().findFragmentByTag("SearchResultFragment");
		searchCustomerResultFrag = (SearchCustomerResultFragment) getFragmentManager().findFragmentByTag("SearchCustomerResultFragment");
		
		
		if(SearchType.fromString(screenNeeded) == SearchType.searchInventory)
		{
			
			// With no results fragment yet, one is created with the query (which may be null) and
			// retained across configuration changes.
			if(searchResultFrag == null){
				searchResultFrag = new SearchInventoryResultFragment();	
				searchResultFrag.attachInventorQuery(inventoryQuery);
				searchResultFrag.setRetainInstance(true);
				ftFrag.add(R.id.fg_results, searchResultFrag, "SearchResultFragment");
				ftFrag.commit();
			}
			else if(searchResultFrag != null){
				searchResultFrag.attachInventorQuery(inventoryQuery);
				// A non-null query replaces the old fragment in the same transaction, so a new
				// search starts with a fresh fragment. A null query keeps the old fragment and
				// just reloads it with fireLoader(true).
				if(inventoryQuery != null){
					ftFrag.remove(searchResultFrag);
					searchResultFrag = new SearchInventoryResultFragment();
					searchResultFrag.attachInventorQuery(inventoryQuery);
					searchResultFrag.setRetainInstance(true);
					ftFrag.add(R.id.fg_results, searchResultFrag, "SearchResultFragment");		
					ftFrag.commit();
				}
				else{
					searchResultFrag.fireLoader(true);
				}
				

			}
			
		}
		else if(SearchType.fromString(screenNeeded) == SearchType.searchCustomer){
			
			// For customers, an existing results fragment is always replaced, even when the query
			// is null.
			if(searchCustomerResultFrag == null){
				searchCustomerResultFrag = new SearchCustomerResultFragment();
				searchCustomerResultFrag.setCustomerQuery(customerQuery);
				searchCustomerResultFrag.setRetainInstance(true);
				ftFrag.add(R.id.fg_results, searchCustomerResultFrag, "SearchCustomerResultFragment");
				ftFrag.commit();
			}
			else if(searchCustomerResultFrag != null){
				ftFrag.remove(searchCustomerResultFrag);
				searchCustomerResultFrag = new SearchCustomerResultFragment();
				searchCustomerResultFrag.setCustomerQuery(customerQuery);
				searchCustomerResultFrag.setRetainInstance(true);
				ftFrag.add(R.id.fg_results, searchCustomerResultFrag, "SearchCustomerResultFragment");
				ftFrag.commit();
			}
		}

	}
	
	/**
	 * Undoes the hide that closeFragment applied when details were opened.
	 */
	private void reAddSearchResultFragment(Fragment fragment){
		FragmentTransaction ftSearchResultFrag = getFragmentManager().beginTransaction();
		ftSearchResultFrag.show(fragment);
		ftSearchResultFrag.commit();
	}
	
	/**
	 * A details fragment is added only when none with its tag exists, so a second detail click
	 * while details are open adds nothing.
	 */
	private void showSearchDetailsFragment(InventoryItem inventoryItem, Account accountDetails){
		FragmentTransaction ftSearchDetailsFrag = getFragmentManager().beginTransaction();
		
		if(SearchType.fromString(screenNeeded) == SearchType.searchInventory)
		{
			SearchInventoryDetailsFragment searchDetailsFrag = (SearchInventoryDetailsFragment) getFragmentManager().findFragmentByTag("SearchInventoryDetailsFragment");
			
			if(searchDetailsFrag == null)
			{
				searchDetailsFrag = new SearchInventoryDetailsFragment();
				searchDetailsFrag.attachInventoryItem(inventoryItem);
				searchDetailsFrag.setRetainInstance(true);
				// Details go into fg_results on top of the hidden results fragment, which is why
				// results are hidden first by the callers.
				ftSearchDetailsFrag.add(R.id.fg_results, searchDetailsFrag, "SearchInventoryDetailsFragment");			
				//Updates the screen for which sections should be visible
				if(WindwardApplication.getScreenSize() == ScreenFlag.sw360 ){
					updateLayoutParameters(SearchScreenOptions.showOnlyResults);
					SearchInventoryParameterFragment searchParamFrag = (SearchInventoryParameterFragment) getFragmentManager().findFragmentByTag("SearchInventoryParameterFragment");
					if(searchParamFrag != null){
						if(searchParamFrag.isVisible()){
							ftSearchDetailsFrag.hide(searchParamFrag);
							ftSearchDetailsFrag.commit();
						}
					}
				}
				else{
					ftSearchDetailsFrag.commit();
				}		
			}	
		}
		else if(SearchType.fromString(screenNeeded) == SearchType.searchCustomer){
			// Mirrors the inventory branch with the customer tags and the account instead of the
			// item.
			SearchCustomerDetailsFragment searchDetailsFrag = (SearchCustomerDetailsFragment) getFragmentManager().findFragmentByTag("SearchCustomerDetailsFragment");
			
			if(searchDetailsFrag == null)
			{
				searchDetailsFrag = new SearchCustomerDetailsFragment();
				searchDetailsFrag.setAccountDetails(accountDetails);
				searchDetailsFrag.setRetainInstance(true);
				ftSearchDetailsFrag.add(R.id.fg_results, searchDetailsFrag, "SearchCustomerDetailsFragment");			
				//Updates the screen for which sections should be visible
				if(WindwardApplication.getScreenSize() == ScreenFlag.sw360 ){
					updateLayoutParameters(SearchScreenOptions.showOnlyResults);
					SearchCustomerParameterFragment searchParamFrag = (SearchCustomerParameterFragment) getFragmentManager().findFragmentByTag("SearchCustomerParameterFragment");
					if(searchParamFrag != null){
						if(searchParamFrag.isVisible()){
							ftSearchDetailsFrag.hide(searchParamFrag);
							ftSearchDetailsFrag.commit();
						}
					}
				}
				else{
					ftSearchDetailsFrag.commit();
				}		
			}	
		}
		
	}
	
	//**********************************************************************
	//End
	//Section - For Inventory Item Click either in Parameter or Results
	//**********************************************************************
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Fragments can survive recreation. If a details fragment is present on a small screen,
		// the results-only weights are set again, because onCreate does not set them for sw360.
		SearchInventoryDetailsFragment searchDetailsFrag1 = (SearchInventoryDetailsFragment) getFragmentManager().findFragmentByTag("SearchInventoryDetailsFragment");
		
		if (WindwardApplication.getScreenSize() == ScreenFlag.sw360){
			if (searchDetailsFrag1 != null){
				updateLayoutParameters(SearchScreenOptions.showOnlyResults);
			}
		}
		
		// Repaints the gradients, and its invalidateOptionsMenu also brings the refresh item in
		// line with _showRefresh.
		setStyles();	
	}
	
	@Override
	public void onPause() {
		super.onPause();	
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	/**************************************************************************************
	 * Parameter fragment methods start here
	 **************************************************************************************
	 * 
	 * These methods are used for handling of inflation of the fragments for parameter, results,
	 * and details based on the item clicked from the parameter or results layouts. 
	 *
	 */
	
	private void showSearchParameterFragment(Fragment fragment){
		
		// An existing fragment is left untouched; only a null argument leads to creating and
		// adding one.
		if(fragment == null){
			if(SearchType.fromString(screenNeeded) == SearchType.searchInventory)
			{	
				fragment = new SearchInventoryParameterFragment();
			}
			else if(SearchType.fromString(screenNeeded) == SearchType.searchCustomer){
				fragment = new SearchCustomerParameterFragment();
			}
				
		fragment.setRetainInstance(true);
		FragmentTransaction ftFrag = getFragmentManager().beginTransaction();
			// The tag chosen here must match the lookups in onCreate and elsewhere, or a later
			// search would add a duplicate.
			ftFrag.add(R.id.fg_search, fragment, SearchType.fromString(screenNeeded) == SearchType.searchInventory ? "SearchInventoryParameterFragment" : "SearchCustomerParameterFragment");
		ftFrag.commit();
		}
		
	}
	
	//Removes the details fragment, hides any other fragment
	private void closeFragment(Fragment fragment){
		
		// The tag decides the action. Only the details fragment of the current search type is
		// removed, which resets the refresh flag and rebuilds the menu; any other fragment is
		// hidden and keeps its state. Example: in inventory mode, a fragment tagged
		// "SearchResultFragment" does not equal "SearchInventoryDetailsFragment", so it is hidden.
		String fragmentTag = SearchType.fromString(screenNeeded) == SearchType.searchInventory ? "SearchInventoryDetailsFragment" : "SearchCustomerDetailsFragment";
		
		if(fragment != null && fragmentTag.equals(fragment.getTag())){
			if(fragment != null){
				FragmentTransaction ftSearchParamFrag = getFragmentManager().beginTransaction();
				ftSearchParamFrag.remove(fragment);
				ftSearchParamFrag.commit();
				_showRefresh = false;
				this.invalidateOptionsMenu();
			}
		}
		else{
			if(fragment != null){
				FragmentTransaction ftSearchParamFrag = getFragmentManager().beginTransaction();
				ftSearchParamFrag.hide(fragment);
				ftSearchParamFrag.commit();
			}
		}		
	}
	
	/**************************************************************************************
	 * Parameter fragment methods ends here
	 **************************************************************************************/
	
	//*************************************************************************************************
	//Customer Search Functions
	//************************************************************************************************* 
	@Override
	public void customerParameterSearchClick(CustomerQuery customerQuery) {
		// Unlike the inventory path, the results are rebuilt with no loading check and no weight
		// change, and a visible details fragment is then closed.
		showSearchResultFragment(null, customerQuery);	
		
		SearchCustomerDetailsFragment searchDetailsFrag = (SearchCustomerDetailsFragment) getFragmentManager().findFragmentByTag("SearchCustomerDetailsFragment");
		if(searchDetailsFrag!= null && searchDetailsFrag.isVisible()){
			customerDetailsCloseButtonClick();
		}
		
	}
	

	@Override
	public void customerResultDetailButtonClick(Account account) {
		searchCustomerResultFrag = (SearchCustomerResultFragment) getFragmentManager().findFragmentByTag("SearchCustomerResultFragment");
		// Hidden rather than removed, so customerDetailsCloseButtonClick can show it again.
		closeFragment(searchCustomerResultFrag);		
		// A null item is passed because the customer branch reads only the account.
		showSearchDetailsFragment(null, account);
	}


	@Override
	public void customerResultSearchLineClick(AdapterView<?> parentAdapter,
			View view, int position, long id) {
		
	}


	@Override
	public void customerParameterCancelClick(View view) {
		switch (view.getId()) {
		case R.id.bt_search_cust_cancel:			
			// Both fragments are hidden, not removed, because neither carries the customer details
			// tag; the activity then finishes without any dialog.
			SearchCustomerParameterFragment searchParamFrag = (SearchCustomerParameterFragment) getFragmentManager().findFragmentByTag("SearchCustomerParameterFragment");
				closeFragment(searchParamFrag);
				searchCustomerResultFrag = (SearchCustomerResultFragment) getFragmentManager().findFragmentByTag("SearchCustomerResultFragment");
				closeFragment(searchCustomerResultFrag);
				finish();
			break;
		default:
			break;
		}
	}
	
	

	@Override
	public void customerDetailsCloseButtonClick() {
		SearchCustomerDetailsFragment searchDetailsFrag = (SearchCustomerDetailsFragment) getFragmentManager().findFragmentByTag("SearchCustomerDetailsFragment");
		// No loading check is made here, unlike the inventory close path.
		closeFragment(searchDetailsFrag);
		// Shows the cached customer results fragment hidden when details opened.
		reAddSearchResultFragment(searchCustomerResultFrag);
		//The method below is to add the parameter fragment from a smaller screen mode
		SearchCustomerParameterFragment searchParamFrag = (SearchCustomerParameterFragment) getFragmentManager().findFragmentByTag("SearchCustomerParameterFragment");
		smallScreenSwapping(searchParamFrag);
		
	}
	
	//*************************************************************************************************
	//End - Customer Search Functions
	//*************************************************************************************************

	//Updates the layout parameter
	private void updateLayoutParameters(SearchScreenOptions parameter){
		
		// Both sizes are MATCH_PARENT, so a LinearLayout parent shares the overflow by weight, and
		// the larger weight gets the smaller share. Weights 0 and 1 give the weight-0 container
		// all the space and the other none.
		LinearLayout searchParam = (LinearLayout) findViewById(R.id.fg_search);
		LinearLayout searchResults = (LinearLayout) findViewById(R.id.fg_results);
		
		switch (parameter) {
		case showOnlyParameters:
			LinearLayout.LayoutParams params1 = null;
			LinearLayout.LayoutParams params2 = null;
			float weight1 = 0f;
			float weight2 = 1.0f;
			
			params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, weight1);
			params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, weight2);
			// Results get weight 1 and parameters weight 0, so only the parameters are visible; a
			// weight of 0 on fg_search is later read as the sign of this state.
			searchResults.setLayoutParams(params2);
			searchParam.setLayoutParams(params1);
			
			break;
		case showOnlyResults:
			LinearLayout.LayoutParams param1 = null;
			LinearLayout.LayoutParams param2 = null;
			weight1 = 0f;
			weight2 = 1.0f;
			
			param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, weight1);
			param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, weight2);
			// The reverse of the case above: results get weight 0 and fill the screen, and
			// parameters get none.
			searchResults.setLayoutParams(param1);
			searchParam.setLayoutParams(param2);
			
			
			break;
		case showParametersAndResults:
			//Split so we have both visible for parameters and results
			LinearLayout.LayoutParams searchAll = null;
			float weight = 1.0f;
			// One LayoutParams object is shared by both containers; equal weights give each half
			// the space.
			searchAll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, weight);
			
			
			searchResults.setLayoutParams(searchAll);
			searchParam.setLayoutParams(searchAll);		
			break;
		
		case showParametersAndResults600dp:

			LinearLayout.LayoutParams paramScreen = null;
			LinearLayout.LayoutParams resultScreen = null;
			weight1 = 2f;
			weight2 = 3.5f;
			
			paramScreen = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, weight1);
			resultScreen = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, weight2);
			
			// Results get 2 and parameters 3.5. Under MATCH_PARENT the share is inverted: results
			// take 3.5/5.5, about 64 percent, and parameters take 2/5.5, about 36 percent.
			searchResults.setLayoutParams(paramScreen);
			searchParam.setLayoutParams(resultScreen);
			break;
		default:
			break;
		}
	}
	
	//*************************************************************************************************
	//Begin
	//Gradient color scheme Search Activity Code
	//*************************************************************************************************	
	private void setStyles() {
		LinearLayout tenderBackground = (LinearLayout) findViewById(R.id.ll_search);

		
		// The activity background always uses the Royal_Blue entry: colour C as the first colour
		// and colours D and E in the array.
		GradientColor gd_fcTender = Gradients.AllGradients()
				.get(GradientColors.Royal_Blue);
		tenderBackground.setBackgroundDrawable(Gradients
				.newGradientShape(GradientDrawable.Orientation.BR_TL, 0, 0, 0,
						gd_fcTender.getColorC(), new int[] {
								gd_fcTender.getColorD(),
								gd_fcTender.getColorE() }));
		ActionBar aBar = this.getActionBar();
		// The action bar colour comes from the application setting, so it can differ from the
		// background.
		GradientColor gd_aBar = Gradients.AllGradients().get(WindwardApplication.getActionBarColor());
		aBar.setBackgroundDrawable(Gradients.newGradientShape(
				GradientDrawable.Orientation.BL_TR, 0, 0, 0,
				gd_aBar.getColorC(),
				new int[] { gd_aBar.getColorC(), gd_aBar.getColorE(),
						gd_aBar.getColorD(), gd_aBar.getColorC(),
						gd_aBar.getColorE() }));
		// Rebuilds the menu so the refresh item again follows _showRefresh.
		this.invalidateOptionsMenu();
	}

	/*************************************************************************
	 * Beginning of Alert Dialog Section for Adding to Invoice Handling
	 *************************************************************************/
	private Dialog createAddingItemsToInvoiceDialog(final CharSequence[] itemNames){
		// A new list for each dialog; passing null as the checked array starts the dialog with
		// every row unticked.
		checkedItems = new ArrayList<Integer>();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		builder.setTitle("Check off item(s) if you wish to remove from invoice")
					  .setMultiChoiceItems(itemNames, null,
						new DialogInterface.OnMultiChoiceClickListener() {
			
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
									// Keeps the list equal to the set of ticked rows, removing a
									// row's index when it is unticked.
									if(isChecked){
										checkedItems.add(which);
									}
									else if (checkedItems.contains(which)){
										// Integer.valueOf makes this remove by value; remove(int)
										// would remove by position instead.
										checkedItems.remove(Integer.valueOf(which));
									}
							}
						})
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								if(!checkedItems.isEmpty()){
									// Items are gathered before any removal, because removing by
									// index shifts later entries. With rows 0 and 2 ticked in a
									// three-item list, removing index 0 first would leave index 2
									// out of range.
									Inventory itemsToRemove = new Inventory();
									
									for(Integer i : checkedItems){
										itemsToRemove.add(_app.getSearchInventoryCollection().get(i));
									}
									
									for(InventoryItem invItem : itemsToRemove){
										_app.getSearchInventoryCollection().remove(invItem);
									}
									
								}
									// Runs whether or not any row was ticked, so Ok always closes
									// the search.
									closeActivityAndFragments();	
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								// Cancel empties the whole collection, not just the ticked rows,
								// and then closes.
								_app.clearSearchInventoryCollection();
								closeActivityAndFragments();
							}
						});
		
		AlertDialog aDialog = builder.create();
		return aDialog;
		
	}
	
	//Closes the inventory fragments and the activity
	private void closeActivityAndFragments(){
		// The parameter and results fragments are hidden and the inventory details fragment is
		// removed before finish(); these are inventory tags only.
		SearchInventoryParameterFragment searchParamFrag = (SearchInventoryParameterFragment) getFragmentManager().findFragmentByTag("SearchInventoryParameterFragment");
		closeFragment(searchParamFrag);
		searchResultFrag = (SearchInventoryResultFragment) getFragmentManager().findFragmentByTag("SearchResultFragment");
		closeFragment(searchResultFrag);
		SearchInventoryDetailsFragment searchDetailsFrag = (SearchInventoryDetailsFragment) getFragmentManager().findFragmentByTag("SearchInventoryDetailsFragment");
		closeFragment(searchDetailsFrag);		
		finish();
	}
	
	/*************************************************************************
	 * End of Alert Dialog Section for Adding to Invoice Handling
	 *************************************************************************/
	
	private void inventorySoftKeyBoardCheck(final String screenNeeded){
		//This logic will be used to indicate based on soft keyboard being visible or not
		//Parameter either take whole screen or Parameter and Results along with Details
		
		 final LinearLayout view = (LinearLayout) findViewById(R.id.ll_search);
		
		    // The listener is called on every global layout pass, including the passes caused by
		    // the weight changes it makes itself.
		    ViewTreeObserver vto = view.getViewTreeObserver();
		    
		    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					// A new transaction is started on each pass but committed only when a fragment
					// is shown or hidden.
					FragmentTransaction ftFrag = getFragmentManager().beginTransaction();
					// These locals shadow the field searchResultFrag, so the listener never
					// changes the cached field.
					Fragment searchResultFrag;
					Fragment searchDetailsFrag;
					
					if(SearchType.fromString(screenNeeded) == SearchType.searchInventory)
					{
						searchResultFrag = (SearchInventoryResultFragment) getFragmentManager().findFragmentByTag("SearchResultFragment");
						searchDetailsFrag = (SearchInventoryDetailsFragment) getFragmentManager().findFragmentByTag("SearchInventoryDetailsFragment");
					}
					else{
						searchResultFrag = (SearchCustomerResultFragment) getFragmentManager().findFragmentByTag("SearchCustomerResultFragment");
						searchDetailsFrag = (SearchCustomerDetailsFragment) getFragmentManager().findFragmentByTag("SearchCustomerDetailsFragment");
					}
    			// The gap between the root view and ll_search stands for the keyboard. Example:
    			// root 1800 and ll_search 1000 give a gap of 800, which is more than 1800/3 = 600,
    			// so the keyboard counts as showing.
    			int heightDiff = view.getRootView().getHeight() - view.getHeight();
    		    
	    			//A large height difference means the soft keyboard is showing
	    			if(heightDiff > view.getRootView().getHeight()/3){
	    				// With details visible, only the weights change, so the details fragment
	    				// keeps its place in the zero-size results container.
	    				if(searchDetailsFrag != null && searchDetailsFrag.isVisible() ){
	    					
	    					if(searchDetailsFrag != null && searchDetailsFrag.isVisible()){
	    						updateLayoutParameters(SearchScreenOptions.showOnlyParameters);
	    					}
	    				}
	    				else{
		    				// With no details, the results fragment is hidden as well, and the
		    				// parameters take the full height.
		    				if(searchResultFrag.isVisible() == true){
		    					ftFrag.hide(searchResultFrag);
		    					ftFrag.commit();
		    					updateLayoutParameters(SearchScreenOptions.showOnlyParameters);
		    				}
	    				}
	    			}
	    			else{
	    				// Keyboard gone and no visible details: hidden results are shown again
	    				// with equal weights.
	    				if(searchDetailsFrag == null || !searchDetailsFrag.isVisible()){
		    				if(searchResultFrag.isVisible() == false){
	    						ftFrag.show(searchResultFrag);
		    					ftFrag.commit();
		    					updateLayoutParameters(SearchScreenOptions.showParametersAndResults);
	    					}
		    				else if(searchDetailsFrag != null && searchDetailsFrag.isVisible()){
		    					updateLayoutParameters(SearchScreenOptions.showOnlyParameters);
		    				}
	    				}
	    				else if(((LinearLayout.LayoutParams) findViewById(R.id.fg_search).getLayoutParams()).weight == 0f){
	    					if(WindwardApplication.getScreenSize() == ScreenFlag.sw360){
	    						updateLayoutParameters(SearchScreenOptions.showOnlyResults);
	    					}
	    					else if(WindwardApplication.getScreenSize() == ScreenFlag.sw600){
	    						updateLayoutParameters(SearchScreenOptions.showParametersAndResults600dp);
	    					}
	    					else{
	    						updateLayoutParameters(SearchScreenOptions.showParametersAndResults);
	    					}
	    				}

	    			}
			}
		});
	
	}
	
	
}
