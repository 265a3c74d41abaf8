/*
 * Fragment holding the customer account form for the application's active invoice; every button
 * click is forwarded to the host activity, which must implement OnAccountClickListener. The state
 * is the pair _account and _accountComplete: onActivityCreated reads it to decide which of the
 * New, Cancel and Save buttons show and whether the form fields are visible. NewAccount,
 * SetAccountData, SaveAccount and CancelAccount move that state along, and ReloadCustomerInfo
 * copies an Account into the fields. The form's text fields are found through the activity rather
 * than this fragment's view, while the buttons and layout come from getView().
 */
package com.seltedex;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.seltedex.business.Account;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.ScreenFlag;

public class AccountEntryFragment extends Fragment implements OnClickListener {

	public static final String TAG = "AccountEntryFragment";
	private WindwardApplication _app;
	/**
	 * Null means no account is being edited; set by NewAccount or taken from the active invoice
	 * when it already carries an account id.
	 */
	private Account _account = null;
	/**
	 * Only read and written through IsInvoiceActive and setInvoiceActive here.
	 */
	private boolean _invoiceActive = false;
	/**
	 * True once SaveAccount succeeds or the invoice already had an account; with a non-null
	 * _account it selects the Save-only button layout.
	 */
	private boolean _accountComplete = false;
	private AppPreferences _appPrefs;

	public interface OnAccountClickListener {
		public void onAccountButtonClick(View view);
	}

	private OnAccountClickListener mAccountClickListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement OnAccountClickListener, otherwise attaching fails with
			// IllegalArgumentException instead of the cast exception.
			mAccountClickListener = (OnAccountClickListener) activity;
		} catch (ClassCastException e) {
			throw new IllegalArgumentException(
					"Activity must implement OnClickListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so ReloadCustomerInfo can read the default country.
		_appPrefs = new AppPreferences(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No container means no view is returned; otherwise the layout is inflated unattached and
		// the framework adds it.
		return (container == null) ? null : inflater.inflate(
				R.layout.layout_account_entry, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_app = (WindwardApplication) getActivity().getApplication();

		Button bt_AcctNew = (Button) getView().findViewById(R.id.bt_new_acct);
		Button bt_AcctCancel = (Button) getView().findViewById(
				R.id.bt_cancel_acct);
		Button bt_AcctSave = (Button) getView().findViewById(R.id.bt_save_acct);

		// Looked up through the activity's hierarchy, not getView(), so these ids must be unique
		// in the activity.
		EditText et_firstName = (EditText) getActivity().findViewById(
				R.id.acct_entryd_firstname);
		et_firstName.requestFocus();

		EditText et_lastName = (EditText) getActivity().findViewById(
				R.id.acct_entryd_lastname);
		EditText et_addr1 = (EditText) getActivity().findViewById(
				R.id.acct_entryd_addr1);
		EditText et_addr2 = (EditText) getActivity().findViewById(
				R.id.acct_entryd_addr2);
		EditText et_city = (EditText) getActivity().findViewById(
				R.id.acct_entryd_city);
		EditText et_state = (EditText) getActivity().findViewById(
				R.id.acct_entryd_state);
		EditText et_zip = (EditText) getActivity().findViewById(
				R.id.acct_entryd_zip);
		EditText et_country = (EditText) getActivity().findViewById(
				R.id.acct_entryd_country);
		EditText et_phone = (EditText) getActivity().findViewById(
				R.id.acct_entryd_phone);

		// Keeps the soft keyboard from switching to full-screen extract editing, typically in
		// landscape.
		et_firstName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		et_lastName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		et_addr1.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		et_addr2.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		et_city.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		et_state.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		et_zip.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		et_country.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		et_phone.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		// Three cases follow: nothing held yet, a saved account, or an account being entered but
		// not saved.
		if (_account == null) {

			// This chain assumes an active invoice with an account whose id is non-null; an empty
			// id means no customer is attached, so only New is offered and the form is hidden and
			// cleared.
			if (_app.getActiveInvoice().getAccount().getAccountId().isEmpty()) {
				bt_AcctNew.setVisibility(View.VISIBLE);
				bt_AcctNew.setEnabled(true);
				bt_AcctNew.setShadowLayer(1, 1, 1, Color.WHITE);

				bt_AcctCancel.setVisibility(View.INVISIBLE);
				bt_AcctSave.setVisibility(View.INVISIBLE);

				bt_AcctCancel.setEnabled(false);
				bt_AcctSave.setEnabled(false);

				bt_AcctSave.setShadowLayer(1, 1, 1, -10107343);

				HideAccountInfo();
			} else {
				// The invoice already names a customer, so it is adopted as complete and shown
				// with only Save available.
				bt_AcctNew.setVisibility(View.INVISIBLE);
				bt_AcctNew.setEnabled(false);

				bt_AcctSave.setVisibility(View.VISIBLE);
				bt_AcctSave.setEnabled(true);

				bt_AcctCancel.setVisibility(View.INVISIBLE);
				bt_AcctCancel.setEnabled(false);

				_accountComplete = true;

				_account = _app.getActiveInvoice().getAccount();
				ReloadCustomerInfo(_account);
				ShowAccountInfo();
			}

		} else if (_accountComplete) {
			bt_AcctNew.setVisibility(View.INVISIBLE);
			bt_AcctNew.setEnabled(false);

			bt_AcctCancel.setVisibility(View.INVISIBLE);

			bt_AcctSave.setVisibility(View.VISIBLE);
			ShowAccountInfo();

			bt_AcctCancel.setEnabled(false);
			bt_AcctSave.setEnabled(true);
		} else if (_account != null && !_accountComplete) {
			bt_AcctNew.setVisibility(View.INVISIBLE);
			bt_AcctNew.setEnabled(false);

			bt_AcctCancel.setVisibility(View.VISIBLE);
			bt_AcctCancel.setEnabled(true);

			bt_AcctSave.setVisibility(View.VISIBLE);
			bt_AcctSave.setEnabled(true);
			ShowAccountInfo();
		}

		// Listeners are set on all three buttons whatever their visibility; disabled buttons do
		// not deliver clicks.
		bt_AcctNew.setOnClickListener(this);
		bt_AcctCancel.setOnClickListener(this);
		bt_AcctSave.setOnClickListener(this);

		// The return button is styled and wired only when the screen size flag is sw360.
		if (WindwardApplication.getScreenSize() == ScreenFlag.sw360) {
			Button bt_AcctDone = (Button) getView().findViewById(
					R.id.bt_return_pmt);
			bt_AcctDone.setBackgroundDrawable(setButtonStyle(Gradients
					.AllGradients().get(GradientColors.Pumpkin)));
			bt_AcctDone.setShadowLayer(2, 2, 1, Color.BLACK);
			bt_AcctDone.setOnClickListener(this);
		}
	}

	/**
	 * Fills the form from the given account; the country field takes the account's country if
	 * non-empty, otherwise the preference default but only when the field is still empty, so text
	 * already in the field is kept. The newsletter box is only ever checked here, never cleared.
	 */
	public void ReloadCustomerInfo(Account account) {

		EditText et_firstName = (EditText) getActivity().findViewById(
				R.id.acct_entryd_firstname);
		EditText et_lastName = (EditText) getActivity().findViewById(
				R.id.acct_entryd_lastname);
		EditText et_addr1 = (EditText) getActivity().findViewById(
				R.id.acct_entryd_addr1);
		EditText et_addr2 = (EditText) getActivity().findViewById(
				R.id.acct_entryd_addr2);
		EditText et_city = (EditText) getActivity().findViewById(
				R.id.acct_entryd_city);
		EditText et_state = (EditText) getActivity().findViewById(
				R.id.acct_entryd_state);
		EditText et_zip = (EditText) getActivity().findViewById(
				R.id.acct_entryd_zip);
		EditText et_country = (EditText) getActivity().findViewById(
				R.id.acct_entryd_country);
		EditText et_phone = (EditText) getActivity().findViewById(
				R.id.acct_entryd_phone);
		EditText et_email = (EditText) getActivity().findViewById(
				R.id.acct_entryd_email);
		CheckBox cb_newsLetter = (CheckBox) getActivity().findViewById(
				R.id.acct_entrych_newsletter);

		et_firstName.setText(account.getFirstName());
		et_lastName.setText(account.getLastName());
		et_addr1.setText(account.getAddress1());
		et_addr2.setText(account.getAddress2());
		et_city.setText(account.getCity());
		et_state.setText(account.getState());
		et_zip.setText(account.getPostalCode());

		if (account.getCountry().length() > 0) {
			et_country.setText(account.getCountry());
		}
		if (et_country.getText().length() <= 0
				&& _appPrefs.getDefaultCountry().length() > 0) {
			et_country.setText(_appPrefs.getDefaultCountry());
		}
		et_phone.setText(account.getPhoneNumber());
		et_email.setText(account.getEmail());
		if (account.getSendNewsletter()) {
			cb_newsLetter.setChecked(true);
		}
	}

	/**
	 * The form is prefilled from the last scanned account when there is one, but _account itself
	 * stays blank until SetAccountData copies the fields into it.
	 */
	public void NewAccount() {
		_account = new Account();
		if (_app.getLastScannedAccount() != null) {
			ReloadCustomerInfo(_app.getLastScannedAccount());
		}
	}

	/**
	 * Returns to the no-account state; the views are not touched here.
	 */
	public void CancelAccount() {
		_account = null;
		_accountComplete = false;
	}

	/**
	 * Does nothing when no account is held; otherwise persists through Account.save with the
	 * activity as context and marks the account complete.
	 */
	public void SaveAccount() {
		if (_account != null) {
			_account.save(getActivity());
			_accountComplete = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Backgrounds are rebuilt on every resume, after the view exists.
		setStyles();
	}

	private void setStyles() {

		Button bt_AcctNew = (Button) getView().findViewById(R.id.bt_new_acct);
		Button bt_AcctCancel = (Button) getView().findViewById(
				R.id.bt_cancel_acct);
		Button bt_AcctSave = (Button) getView().findViewById(R.id.bt_save_acct);

		bt_AcctNew.setBackgroundDrawable(setButtonStyle(Gradients
				.AllGradients().get(GradientColors.Kelly_Green)));
		bt_AcctNew.setShadowLayer(2, 2, 1, Color.BLACK);

		bt_AcctCancel.setBackgroundDrawable(setButtonStyle(Gradients
				.AllGradients().get(GradientColors.Red)));
		bt_AcctCancel.setShadowLayer(2, 2, 1, Color.BLACK);

		bt_AcctSave.setBackgroundDrawable(setButtonStyle(Gradients
				.AllGradients().get(GradientColors.Kelly_Green)));
		bt_AcctSave.setShadowLayer(2, 2, 1, Color.BLACK);

	}

	/**
	 * Builds a pressed/normal state list from one color set: pressed runs C,B,B,B,B,C and normal
	 * B,D,D,D,D,B, both with color E as the border argument.
	 */
	private Drawable setButtonStyle(GradientColor btnColor) {
		GradientDrawable bkg_Pressed = Gradients.newGradientShape(
				Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(), new int[] {
						btnColor.getColorC(), btnColor.getColorB(),
						btnColor.getColorB(), btnColor.getColorB(),
						btnColor.getColorB(), btnColor.getColorC() });

		GradientDrawable bkg_Normal = Gradients.newGradientShape(
				Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(), new int[] {
						btnColor.getColorB(), btnColor.getColorD(),
						btnColor.getColorD(), btnColor.getColorD(),
						btnColor.getColorD(), btnColor.getColorB() });

		// Set button drawable states

		StateListDrawable btn_state = new StateListDrawable();
		// Pressed must be added before the empty state set, because a StateListDrawable uses the
		// first entry that matches and the empty set matches every state.
		btn_state.addState(new int[] { android.R.attr.state_pressed },
				bkg_Pressed);
		btn_state.addState(new int[] {}, bkg_Normal);

		btn_state.setExitFadeDuration(getResources().getInteger(
				android.R.integer.config_mediumAnimTime));

		return btn_state;
	}

	@Override
	public void onClick(View v) {
		// Every button goes to the same callback; the host tells them apart by view id.
		mAccountClickListener.onAccountButtonClick(v);
	}

	public boolean IsInvoiceActive() {
		return _invoiceActive;
	}

	public void setInvoiceActive(boolean invoiceActive) {
		_invoiceActive = invoiceActive;
	}

	public boolean IsAccountComplete() {
		return _accountComplete;
	}

	public void setAccountComplete(boolean accountComplete) {
		_accountComplete = accountComplete;
	}

	/**
	 * Scans only direct children of acct_layout whose class is exactly EditText or CheckBox, so
	 * subclasses and nested views are skipped. Edit texts are hidden, disabled and emptied; check
	 * boxes are hidden and disabled but keep their checked state.
	 */
	public void HideAccountInfo() {
		RelativeLayout rl_acctLayout = (RelativeLayout) getView()
				.findViewById(R.id.acct_layout);

		for (int i = 0; i < rl_acctLayout.getChildCount(); i++) {
			if (rl_acctLayout.getChildAt(i).getClass().equals(EditText.class)) {
				rl_acctLayout.getChildAt(i).setVisibility(View.INVISIBLE);
				rl_acctLayout.getChildAt(i).setEnabled(false);

				if (rl_acctLayout.getChildAt(i).getClass()
						.equals(EditText.class)) {
					((EditText) rl_acctLayout.getChildAt(i)).setText("");
				}
			}

			if (rl_acctLayout.getChildAt(i).getClass()
					.equals(CheckBox.class)) {
				rl_acctLayout.getChildAt(i).setVisibility(View.INVISIBLE);
				rl_acctLayout.getChildAt(i).setEnabled(false);
			}
		}
	}

	/**
	 * Same scan as HideAccountInfo in reverse; no text is restored, so an empty country field is
	 * then filled with the default country from a freshly created preferences object.
	 */
	public void ShowAccountInfo() {
		RelativeLayout rl_acctLayout = (RelativeLayout) getView()
				.findViewById(R.id.acct_layout);

		for (int i = 0; i < rl_acctLayout.getChildCount(); i++) {
			if (rl_acctLayout.getChildAt(i).getClass().equals(EditText.class)) {
				rl_acctLayout.getChildAt(i).setVisibility(View.VISIBLE);
				rl_acctLayout.getChildAt(i).setEnabled(true);
			}

			if (rl_acctLayout.getChildAt(i).getClass()
					.equals(CheckBox.class)) {
				rl_acctLayout.getChildAt(i).setVisibility(View.VISIBLE);
				rl_acctLayout.getChildAt(i).setEnabled(true);
			}
		}

		EditText et_country = (EditText) getActivity().findViewById(
				R.id.acct_entryd_country);

		if (et_country.getText().length() == 0) {
			_appPrefs = new AppPreferences(getActivity());
			et_country.setText(_appPrefs.getDefaultCountry());
		}

	}

	/**
	 * Requires a non-null _account, set by NewAccount or loaded from the invoice, and non-null
	 * strings, since each value is trimmed before it is stored.
	 */
	public void SetAccountData(String firstName, String lastName,
			String addr1, String addr2, String city, String state,
			String zip, String country, String phone, String email,
			boolean newsLetter) {
		_account.setFirstName(firstName.trim());
		_account.setLastName(lastName.trim());
		_account.setAddress1(addr1.trim());
		_account.setAddress2(addr2.trim());
		_account.setCity(city.trim());
		_account.setState(state.trim());
		_account.setPostalCode(zip.trim());
		_account.setCountry(country.trim());
		_account.setPhoneNumber(phone.trim());
		_account.setEmail(email.trim());
		_account.setSendNewslatter(newsLetter);
		// The personal phone doubles as the company phone.
		_account.setCompanyPhone(phone.trim());
		// The business name is derived from the names just set, so this must stay after the name
		// setters.
		_account.setBusinessName(_account.getFullNameComma());
	}

	public Account getAccount() {
		return _account;
	}
}
