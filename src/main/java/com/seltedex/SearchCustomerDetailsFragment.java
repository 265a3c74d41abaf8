/*
 * Shows the details of one account and lets the user either close the screen or attach the account
 * to the application-wide active invoice. The host calls setAccountDetails before the view is
 * built, because onActivityCreated reads every shown field from that account. Close is passed to
 * the host activity through CustomerDetailsOnClickListener, which is cast in onAttach. Add creates
 * a new sale invoice when none is active and finishes the activity; when one is active, it first
 * asks for confirmation before replacing that invoice's account. Button backgrounds are rebuilt on
 * every onResume.
 */
package com.seltedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seltedex.business.Account;
import com.seltedex.business.Invoice;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.InvoiceType;

import java.util.Calendar;

public class SearchCustomerDetailsFragment extends Fragment implements View.OnClickListener
{
	// interface elements
	
	public interface CustomerDetailsOnClickListener
	{
		/**
		 * Called when the close button is pressed; the host activity decides what closing means.
		 */
		void customerDetailsCloseButtonClick();
	}
	
	// fields
	
	private WindwardApplication		_app;
	private AppPreferences			_appPrefs;
	/**
	 * Account that is shown and attached; it must be non-null by the time onActivityCreated runs.
	 */
	private Account					_account;
	/**
	 * Host activity, cast in onAttach; it receives close clicks.
	 */
	private CustomerDetailsOnClickListener  detailsOnClickListener;
	
	// constants
	
	public static final String  TAG = "SearchCustomerDetailsFragment";
	
	// override methods
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// The application object holds the active invoice and the tax data used when adding; the
		// cast requires the running application to be a WindwardApplication.
		_app = (WindwardApplication) getActivity().getApplication();
		_appPrefs = new AppPreferences(getActivity());
		_appPrefs.SetPrefDefaults(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup conatainer, Bundle savedInstanceState){
			// With no parent container there is nowhere to place the layout, so the fragment gets
			// no view.
			if (conatainer == null){
				return null;
			}
			
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			return inflater.inflate(R.layout.layout_search_customer_details, conatainer, false);
	}
	
	/**
	 * Only stores the reference; the fields are filled from it in onActivityCreated, so calling
	 * this afterwards does not refresh what is already shown.
	 */
	public void setAccountDetails(Account account){
		_account = account;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		
		// A host without the interface fails here at attach time rather than at the first close
		// click.
		try{
			detailsOnClickListener = (CustomerDetailsOnClickListener)activity;
		}catch(ClassCastException e){
			throw new IllegalArgumentException("Activity must implement OnItemClickListener");
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Every lookup depends on the layout inflated in onCreateView.
		EditText et_businessname = (EditText) getView().findViewById(R.id.et_searchcustdetail_businessname);
		EditText et_address1 = (EditText) getView().findViewById(R.id.et_searchcustdetail_address1);
		EditText et_address2 = (EditText) getView().findViewById(R.id.et_searchcustdetail_address2);
		EditText et_city = (EditText) getView().findViewById(R.id.et_searchcustdetail_city);
		EditText et_country = (EditText) getView().findViewById(R.id.et_searchcustdetail_country);
		EditText et_state = (EditText) getView().findViewById(R.id.et_searchcustdetail_state);
		EditText et_zipCode = (EditText) getView().findViewById(R.id.et_searchcustdetail_zipcode);
		EditText et_accountNum = (EditText) getView().findViewById(R.id.et_searchcustdetail_accoutnum);
		EditText et_companyphone = (EditText) getView().findViewById(R.id.et_searchcustdetail_phonenumber);
		EditText et_contactFirstName = (EditText) getView().findViewById(R.id.et_searchcustdetail_contactfirstname);
		EditText et_contactLastName = (EditText) getView().findViewById(R.id.et_searchcustdetail_contactlastname);
		EditText et_contactPhone = (EditText) getView().findViewById(R.id.et_searchcustdetail_contactphone);
		EditText et_accountBal = (EditText) getView().findViewById(R.id.et_searchcustdetail_contactaccountbal);
		EditText et_credLimit = (EditText) getView().findViewById(R.id.et_searchcustdetail_contactcredlimit);
		EditText et_priceSched = (EditText) getView().findViewById(R.id.et_searchcustdetail_contactpricesched);
		TextView tv_warningComment = (TextView) getView().findViewById(R.id.tv_searchcustdetail_warningcomment);
		
		// the credit limit is hidden
		et_credLimit.setVisibility(View.GONE);
		TextView tv_credLimit = (TextView) getView().findViewById(R.id.tv_searchcustdetail_contactcredlimit);
		tv_credLimit.setVisibility(View.GONE);

		et_businessname.setText(_account.getBusinessName());
		et_address1.setText(_account.getAddress1());
		et_address2.setText(_account.getAddress2());
		et_city.setText(_account.getCity());
		et_country.setText(_account.getCountry());
		et_state.setText(_account.getState());
		et_zipCode.setText(_account.getPostalCode());
		// The account number is not set directly and goes through toString(), so a null number
		// throws here.
		et_accountNum.setText(_account.getAccountNumber().toString());
		et_companyphone.setText(_account.getCompanyPhone());
		et_contactFirstName.setText(_account.getFirstName());
		et_contactLastName.setText(_account.getLastName());
		et_contactPhone.setText(_account.getPhoneNumber());
		et_accountBal.setText(_account.getAccountBal());
		et_credLimit.setText(_account.getCredLimit());
		et_priceSched.setText(_account.getContactPriceSched());		
		// An empty warning comment is shown as "N/A"; a null comment would throw on length().
		if (_account.getWarningComment().length() > 0){
			tv_warningComment.setText(_account.getWarningComment());
		}else{
			tv_warningComment.setText("N/A");
		}
		
		Button bt_close  = (Button) getView().findViewById(R.id.bt_searchcustdetails_close);
		// Both buttons share this fragment as their listener and are told apart by id in onClick.
		bt_close.setOnClickListener(this);
		
		Button bt_Add = (Button) getView().findViewById(R.id.bt_searchcustdetails_add);
		bt_Add.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Dispatches on the clicked view's id; any other id is ignored.
		switch (view.getId()){
		case R.id.bt_searchcustdetails_close:
			detailsOnClickListener.customerDetailsCloseButtonClick();
			break;
		case R.id.bt_searchcustdetails_add:
			if (_app.getActiveInvoice() == null){
				// The new sale gets the tax rates in effect at the current time in epoch
				// milliseconds, then becomes the shared active invoice.
				Invoice newSale = new Invoice(InvoiceType.Sale, _app.getTaxes().getActiveTaxRates(Calendar.getInstance().getTimeInMillis()));
				newSale.setAccount(_account);
				_app.setActiveInvoice(newSale);
				
				// Finishing the host activity closes the whole search screen, not only this
				// fragment.
				getActivity().finish();
			}else if (_app.getActiveInvoice() != null){
				// warn the user that an invoice has already been started
				addNewCustomertoActiveInvoiceDialog().show();
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Builds the dialog but does not show it. Ok replaces the account on the existing invoice and
	 * finishes the activity; Cancel has a null listener, so it only dismisses the dialog and
	 * leaves the invoice unchanged.
	 */
	private Dialog addNewCustomertoActiveInvoiceDialog(){
		// ContextThemeWrapper applies the AlertDialogCustom style to the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
		builder.setTitle("Warning").setMessage("An Invoice has already been started, are you sure you wish to attach a customer to this invoice?")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The active invoice is read again at click time, not when the dialog was
					// built.
					_app.getActiveInvoice().setAccount(_account);
					getActivity().finish();
				}
			}).setNegativeButton("Cancel", null);

		AlertDialog aDialog = builder.create();
		return aDialog;
	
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
		Button bt_close  = (Button) getView().findViewById(R.id.bt_searchcustdetails_close);
		Button bt_Add = (Button) getView().findViewById(R.id.bt_searchcustdetails_add);
		
		// Both buttons use the orange gradient with a black shadow of radius 2 offset by (2, 1).
		bt_Add.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Orange)));
		bt_Add.setShadowLayer(2, 2, 1, Color.BLACK);
		
		bt_close.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients().get(GradientColors.Orange)));
		bt_close.setShadowLayer(2, 2, 1, Color.BLACK);
	}
	
	
	/**
	 * Builds a two-state background from one gradient set, using the same border colour E for both
	 * states. Pressed runs C, B, B, B, B, C, and the normal state runs B, D, D, D, D, B.
	 */
	private Drawable setButtonStyle(GradientColor btnColor){
		GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(), new int[] { btnColor.getColorC(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorB(),btnColor.getColorC() });
		GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(), new int[] { btnColor.getColorB(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorD(),btnColor.getColorB() });
		StateListDrawable btn_state = new StateListDrawable();
		
		btn_state.addState(new int[] { android.R.attr.state_pressed }, bkg_Pressed);
		// The empty state set matches every state, so it is added after the pressed entry;
		// StateListDrawable uses the first matching entry.
		btn_state.addState(new int[] {}, bkg_Normal);
		// When leaving a state, the background fades over the platform's medium animation time.
		btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
	
		return btn_state;
	}
}
