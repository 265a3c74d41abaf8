/*
 * Collects customer search criteria and hands them to the host activity as a CustomerQuery. When
 * the simple-search preference is on, the phone, account number and last name inputs are hidden,
 * and the business name field is relabelled to take either a name or a phone number. Search builds
 * the query from all four inputs, marks it simple or not from the same preference, and forwards it
 * only when noParametersEntered reports something was entered; otherwise it shows a toast.
 * Preferences are loaded in onActivityCreated, so onClick relies on that having run first.
 */
package com.seltedex;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seltedex.business.CustomerQuery;
import com.seltedex.enums.GradientColors;

public class SearchCustomerParameterFragment extends Fragment implements View.OnClickListener
{
	//interface elements
	public interface CustomerParamOnClickListener
	{
		/**
		 * Receives the completed query; it is only called when at least one parameter was entered.
		 */
		void customerParameterSearchClick(CustomerQuery query);
		/**
		 * Receives the cancel button's view.
		 */
		void customerParameterCancelClick(View v);
	}
	
	// fields
	
	private AppPreferences _appPrefs;
	/**
	 * Host activity, cast in onAttach; it receives both search and cancel clicks.
	 */
	private CustomerParamOnClickListener searchClickListener;
	
	// constants
	public static final String	TAG = "SearchCustomerParameterFragment";

	
	// override methods
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		
		try{
			searchClickListener = (CustomerParamOnClickListener) activity;
		}catch(ClassCastException e){
			throw new IllegalArgumentException("Activity must implement , CustomerParamOnClickListener");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container there is nowhere to place the layout, so the fragment gets no
		// view.
		if (container == null){
			return null;
		}
		
		return inflater.inflate(R.layout.layout_search_customer_param,container, false);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loaded here rather than in onCreate; onClick reads the simple-search flag from this
		// field.
		_appPrefs = new AppPreferences(getActivity());
		_appPrefs.SetPrefDefaults(getActivity());

		TextView tv_businessName = (TextView) getView().findViewById(R.id.tv_search_cust_businessname);
		
		// Simple mode hides each input label pair except the business name, leaving a single
		// search box.
		if (_appPrefs.getSimpleCustomerSearchEnabled() == true){
			EditText et_phoneNumber = (EditText) getView().findViewById(R.id.et_search_cust_phonenumber);
			TextView tv_phoneNumber = (TextView) getView().findViewById(R.id.tv_search_cust_phonenumber);
			et_phoneNumber.setVisibility(View.GONE);
			tv_phoneNumber.setVisibility(View.GONE);

			EditText et_accountNumber = (EditText) getView().findViewById(R.id.et_search_cust_accountnumber);
			TextView tv_accountNumber = (TextView) getView().findViewById(R.id.tv_search_cust_accountnumber);
			et_accountNumber.setVisibility(View.GONE);
			tv_accountNumber.setVisibility(View.GONE);
			
			EditText et_lastName = (EditText) getView().findViewById(R.id.et_search_cust_lastname);
			TextView tv_lastName = (TextView) getView().findViewById(R.id.tv_search_cust_lastname);
			et_lastName.setVisibility(View.GONE);
			tv_lastName.setVisibility(View.GONE);
			
			// The one remaining field now accepts either a name or a phone number.
			tv_businessName.setText("Name or Phone Number");
		}
		
		Button bt_Search = (Button) getView().findViewById(R.id.bt_search_cust_find);
		Button bt_Cancel = (Button) getView().findViewById(R.id.bt_search_cust_cancel);
		
		// Both buttons are dispatched by id in onClick.
		bt_Search.setOnClickListener(this);
		bt_Cancel.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()){
		case R.id.bt_search_cust_find: {
			// The query is built fresh on each click, so earlier searches leave no values behind.
			CustomerQuery customerQuery = new CustomerQuery();

			EditText businessName = (EditText) getView().findViewById(R.id.et_search_cust_businessname);
			// Hidden inputs are still read, so in simple mode their contents also go into the
			// query.
			EditText phoneNumber = (EditText) getView().findViewById(R.id.et_search_cust_phonenumber);
			EditText accountNumber = (EditText) getView().findViewById(R.id.et_search_cust_accountnumber);
			EditText lastName = (EditText) getView().findViewById(R.id.et_search_cust_lastname);

			customerQuery.setCustName(businessName.getText().toString());
			customerQuery.setCustPhoneNum(phoneNumber.getText().toString());
			customerQuery.setCustAccountNum(accountNumber.getText().toString());
			customerQuery.setCustLastName(lastName.getText().toString());
			
			// The query carries the same simple-search flag that decided which inputs were shown.
			if (_appPrefs.getSimpleCustomerSearchEnabled() == true){
				customerQuery.setSimpleSearch(true);
			}else{
				customerQuery.setSimpleSearch(false);
			}
			// Nothing entered gives a toast and no callback.
			if (!customerQuery.noParametersEntered()){
					searchClickListener.customerParameterSearchClick(customerQuery);
			}else {
				Toast.makeText(getActivity(), "No search parameters have been entered", Toast.LENGTH_SHORT).show();
			}

			break;
		}
		// Cancel passes its own view to the host; any other id falls through the switch.
		case R.id.bt_search_cust_cancel:
			searchClickListener.customerParameterCancelClick(view);
			break;
		}
	}
	
	
	@Override
	public void onPause(){
		super.onPause();
	}

	
	@Override
	public void onResume(){
		super.onResume();

		// Styling runs on each resume, so the button backgrounds are recreated whenever the
		// fragment returns to the foreground.
		setStyles();
	}

	
	// helper methods
	
	private void setStyles(){
		Button bt_Search  = (Button) getView().findViewById(R.id.bt_search_cust_find);
		Button bt_Cancel  = (Button) getView().findViewById(R.id.bt_search_cust_cancel);
	
			
		// Search uses the kelly green gradient and cancel uses orange-red, both with a black
		// shadow of radius 2 offset by (2, 1).
		bt_Search.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Kelly_Green)));
		bt_Search.setShadowLayer(2, 2, 1, Color.BLACK);
		
		bt_Cancel.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Orange_Red)));
		bt_Cancel.setShadowLayer(2, 2, 1, Color.BLACK);
	}
	
	
	/**
	 * Builds a two-state background: pressed uses C and B and the normal state uses B and D, with
	 * the border colour E. The empty state set matches everything, so it is added after the
	 * pressed entry.
	 */
	private Drawable setButtonStyle(GradientColor btnColor){
		GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(), new int[] { btnColor.getColorC(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorB(),btnColor.getColorC() });
		GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(), new int[] { btnColor.getColorB(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorD(),btnColor.getColorB() });
		StateListDrawable btn_state = new StateListDrawable();
		
		btn_state.addState(new int[] { android.R.attr.state_pressed }, bkg_Pressed);
		btn_state.addState(new int[] {}, bkg_Normal);
		btn_state .setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
	
		return btn_state;
	}
}
