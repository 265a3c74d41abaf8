/*
 * Runs a customer search through a loader and lists the accounts it returns. The host calls
 * setCustomerQuery before onCreate, which passes the query, exported as JSON, in a bundle to the
 * loader. onCreateLoader reads that bundle back to build a DataClassLoader. onLoadFinished stores
 * the Accounts, clears the query and builds the list. A row click records the selected account and
 * notifies the host; the details button hands that account to the host, or shows a toast if no row
 * was clicked. needRestart lets a later onCreate on the same instance restart the loader instead
 * of reusing it.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.seltedex.adapter.SearchCustomerResultsAdapter;
import com.seltedex.business.Account;
import com.seltedex.business.Accounts;
import com.seltedex.business.CustomerQuery;
import com.seltedex.business.DataClassInterface;
import com.seltedex.business.Log;
import com.seltedex.enums.GradientColors;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassLoader;

import java.util.ArrayList;

public class SearchCustomerResultFragment extends Fragment implements LoaderManager.LoaderCallbacks<DataClassInterface>, AdapterView.OnItemClickListener, View.OnClickListener
{
	// interface elements
	
	public interface CustomerResultOnClickListener
	{
		/**
		 * Receives the account chosen for the detail view.
		 */
		void customerResultDetailButtonClick(Account account);
	}
	
	public interface CustomerResultOnItemClickListener
	{
		/**
		 * Receives the raw row click, after this fragment has recorded the selection.
		 */
		void customerResultSearchLineClick(AdapterView<?> parent, View v, int position, long id);
	}
	
	// fields
	
	private SearchCustomerResultsAdapter	scrAdapter;
	/**
	 * Both listeners are the same host activity, cast in onAttach.
	 */
	private CustomerResultOnItemClickListener customerlineClickListener;
	private CustomerResultOnClickListener	crClickListener;
	/**
	 * Pending query; non-null means its results have not been delivered yet.
	 */
	private CustomerQuery _customerQuery;
	/**
	 * Latest search results; they feed the list and the row index lookup.
	 */
	private Accounts _accounts;
	/**
	 * Null until a row is clicked, which is how the details button knows nothing is selected.
	 */
	private Account	_selectedAccount;
	/**
	 * False until the first load starts here.
	 */
	private boolean	needRestart = false;
	
	// constants
	
	private final static int CUSTOMER_SEARCH = 1;
	public final static String TAG = "SearchCustomerResultFragment";
	
	// override
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// With needRestart set but no query, no load is started.
		if (needRestart){
			if (_customerQuery != null){
				getLoaderManager().getLoader(CUSTOMER_SEARCH);
				// restartLoader drops any existing loader with this id and creates a new one
				// through onCreateLoader; forceLoad starts the load at once.
				getLoaderManager().restartLoader(CUSTOMER_SEARCH,BundleHandler.QuerySearchCustomer(_customerQuery.exportJSON().toString()), this).forceLoad();
			}
		}else if (_customerQuery != null){
			getLoaderManager().getLoader(CUSTOMER_SEARCH);
			// initLoader creates the loader on first use; forceLoad starts loading immediately.
			getLoaderManager().initLoader(CUSTOMER_SEARCH, BundleHandler.QuerySearchCustomer(_customerQuery.exportJSON().toString()), this).forceLoad();
			needRestart = true;
		}
	}

	
	/**
	 * Must be called before onCreate, which is where the search is started.
	 */
	public void setCustomerQuery(CustomerQuery customerQuery){
		_customerQuery = customerQuery;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null){
			return null;
		}
		// attachToRoot is false because the fragment manager adds the returned view itself.
		return inflater.inflate(R.layout.layout_search_customer_results, container, false);
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host must implement both interfaces; either cast failing raises
		// IllegalArgumentException at attach time.
		try {
			crClickListener = (CustomerResultOnClickListener) activity;
			customerlineClickListener = (CustomerResultOnItemClickListener) activity;
		}catch (ClassCastException e) {
			throw new IllegalArgumentException("Activity must implement CustomerResultOnClickListener & CustomerResultOnItemClickListener");
		}
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// While a query is pending, setup waits for onLoadFinished; otherwise the list is built
		// from whatever results are already held.
		if (_customerQuery == null){
			viewSetup();
		}
	}
	
	/**
	 * Fills the list when results exist and hides the details button when there are none;
	 * INVISIBLE keeps the button's layout space.
	 */
	private void viewSetup(){
	
		if (_accounts != null){
			// The Accounts results are iterated into an ArrayList, the list the adapter is given.
			ArrayList<Account> queryResults = new ArrayList<Account>();

			for (Account account: _accounts){
				queryResults.add(account);
			}
			
			ListView listview = (ListView) getView().findViewById(R.id.lv_searchresult_cust_entries);
			scrAdapter = new SearchCustomerResultsAdapter(getActivity(), R.layout.searchresultrow, queryResults);
			
			// Single choice mode keeps at most one row checked at a time.
			listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listview.setAddStatesFromChildren(true);
			listview.setAdapter(scrAdapter);
			listview.setOnItemClickListener(this);
			Button bt_Details  = (Button) getView().findViewById(R.id.bt_searchresult_cust_details);
			bt_Details.setOnClickListener(this);
			bt_Details.setVisibility(Button.VISIBLE);
		}
		
		if (_accounts == null){
			Button bt_Details = (Button) getView().findViewById(R.id.bt_searchresult_cust_details);
			bt_Details.setVisibility(Button.INVISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.bt_searchresult_cust_details:
			if (_selectedAccount == null){
				Toast.makeText(getActivity(), "please click on the customer record you wish to view in detail", Toast.LENGTH_SHORT).show();
			}else if (_selectedAccount != null){
				crClickListener.customerResultDetailButtonClick(_selectedAccount);
			}
			break;
		default:
			break;
	
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		// The position indexes _accounts directly because the adapter list was built from it in
		// the same order.
		_selectedAccount = _accounts.get(position);
		customerlineClickListener.customerResultSearchLineClick(parent, v, position, id);
		
		Toast.makeText(getActivity(), _accounts.get(position).getFullName(), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
		
		setStyles();
	}
	
	// helper methods
	
	private void setStyles(){
		Button bt_Details  = (Button) getView().findViewById(R.id.bt_searchresult_cust_details);
		// Orange button with a black shadow of radius 2 offset by (2, 1).
		bt_Details.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Orange)));
		bt_Details.setShadowLayer(2, 2, 1, Color.BLACK);

		LinearLayout searchResultHeader = (LinearLayout) getView().findViewById(R.id.ll_searchresult_cust_header);
	
		GradientColor gd_invH = Gradients.AllGradients().get(GradientColors.Royal_Blue);
		// The header uses a royal blue gradient with colour C as its border.
		searchResultHeader.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 5, 5, 1, gd_invH.getColorC(), new int[] { gd_invH.getColorD(), gd_invH.getColorC(), gd_invH.getColorE(), gd_invH.getColorD(), gd_invH.getColorC(),gd_invH.getColorE() }));
	}
	
	
	/**
	 * Builds a two-state background: pressed uses C and B and the normal state uses B and D, with
	 * border colour E. The empty state set is added last because it matches every state.
	 */
	private Drawable setButtonStyle(GradientColor btnColor){
		GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(), new int[] { btnColor.getColorC(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorB(),btnColor.getColorC() });
		GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(), new int[] { btnColor.getColorB(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorD(),btnColor.getColorB() });
		StateListDrawable btn_state = new StateListDrawable();
		
		btn_state.addState(new int[] { android.R.attr.state_pressed }, bkg_Pressed);
		btn_state.addState(new int[] {}, bkg_Normal);
		btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
	
		return btn_state;
	}

	
	// loader override method(s)
	
	@Override
	public Loader<DataClassInterface> onCreateLoader(int id, Bundle bundle) {
		DataClassLoader loader = null;

		try{
			BundleHandler handler = new BundleHandler();
			
			handler.readBundle(bundle);
			// The URI and query type come from the bundle built by
			// BundleHandler.QuerySearchCustomer in onCreate.
			loader = new DataClassLoader(getActivity(), handler.getUri(), handler.getQueryType());

		
		}catch (Exception e){
			Log.e("SearchCustomerResultFragment.", "Unable to create loader. " + e.getLocalizedMessage(), e);
		}
		
		return loader;
	}
	

	@Override
	public void onLoadFinished(Loader<DataClassInterface> loader,DataClassInterface dataClass) {
		if (loader.getId() == CUSTOMER_SEARCH){
			// Results for this id are taken to be an Accounts collection.
			_accounts = (Accounts) dataClass;
			// cleared so the search only runs once
			_customerQuery = null;
			viewSetup();
		}
	}

	
	@Override
	public void onLoaderReset(Loader<DataClassInterface> loader) {	
	}

}
