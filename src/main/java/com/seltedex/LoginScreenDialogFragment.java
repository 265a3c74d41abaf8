/*
 * Shows a modal login dialog that checks a typed user name and password against the application's
 * employee list, then reports the result to its host activity. onAttach casts the activity to the
 * nested loginOptions callback, and onCreate gets the application and preferences. Once the view
 * exists, onActivityCreated wires the password field and both buttons, and onResume applies
 * gradient button backgrounds. On a match it stores the employee id as the default clerk, marks
 * the app logged in and asks the host to remove the dialog. Cancel either finishes the activity or
 * removes the dialog, depending on a flag set earlier through setCloseAppBoolean.
 */
package com.seltedex;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.seltedex.business.Employee;
import com.seltedex.enums.GradientColors;

public class LoginScreenDialogFragment extends DialogFragment implements android.view.View.OnClickListener {
	public static final String TAG = "com.seltedex.LoginScreenDialogFragment";
	private WindwardApplication _app;
	private loginOptions _loginAdapter;
	private boolean _closeApp;
	private AppPreferences _appPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);

		// Back presses and outside touches cannot dismiss the dialog, so the two buttons are the
		// only way out.
		setCancelable(false);

		this._app = (WindwardApplication) getActivity().getApplication();
		this._appPrefs = new AppPreferences(getActivity());
		this._appPrefs.SetPrefDefaults(getActivity());

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host that lacks loginOptions fails here at attach time, as an
			// IllegalArgumentException, rather than on the first button click.
			this._loginAdapter = (loginOptions) getActivity();
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("Activity must implement \"loginOptions\"");
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setupView needs both getDialog() and getView(), and these exist only after onCreateView
		// has run.
		setupView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.layout_login_screen, container);

		return v;
	}

	private void setupView() {
		getDialog().setTitle("Employee Login");

		EditText et_password = (EditText) getView().findViewById(R.id.et_login_password);
		// The password input type together with the transformation method masks the typed
		// characters.
		et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());

		Button bt_login = (Button) getView().findViewById(R.id.bt_login_signin);
		Button bt_cancel = (Button) getView().findViewById(R.id.bt_login_cancel);

		bt_login.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Backgrounds are reapplied on every resume, so the buttons get fresh drawables each time
		// the dialog returns to the foreground.
		setStyles();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_login_signin:
			EditText et_username = (EditText) getView().findViewById(R.id.et_login_username);
			EditText et_password = (EditText) getView().findViewById(R.id.et_login_password);

			String username = et_username.getText().toString();
			String password = et_password.getText().toString();

			boolean hasMatched = false;
			// Just so know if no match is found

			if (username.length() >= 1 && password.length() >= 1) {
				// User names match ignoring case, so "ADMIN" matches "admin", while the password
				// check is left to the employee object. The first employee that passes both checks
				// wins and the loop stops, so any later duplicate name is never tried.
				for (Employee employee : _app.getEmployees()) {
					if (employee.getUserName().equalsIgnoreCase(username)) {
						if (employee.compareToEncryptedPinNumber(password)) {
							// The clerk id and the logged-in flag are set before the callback, so
							// the host already sees them when it removes the dialog.
							_appPrefs.saveDefaultClerkId(employee.getEmployeeId().AsIntegerString());
							hasMatched = true;
							_app.setIsLoggedIn(true);

							_loginAdapter.removeLoginScreen(hasMatched);
							break;
						}
					}
				}

				if (hasMatched != true) {
					Toast.makeText(getActivity(), "No match", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Each blank field gets its own error, so if both are empty both fields are
				// marked.
				if (username.length() < 1) {
					et_username.setError("User Name Blank");
				}
				if (password.length() < 1) {
					et_password.setError("Password Blank");
				}
			}
			break;
		case R.id.bt_login_cancel:
			// _closeApp is false unless setCloseAppBoolean(true) was called, so by default cancel
			// only removes the dialog and passes false.
			if (_closeApp) {
				getActivity().finish();
			} else {
				_loginAdapter.removeLoginScreen(false);
			}

			break;
		}
	}

	public void setCloseAppBoolean(boolean value) {
		_closeApp = value;
	}

	private void setStyles() {
		Button bt_login = (Button) getView().findViewById(R.id.bt_login_signin);
		Button bt_cancel = (Button) getView().findViewById(R.id.bt_login_cancel);

		bt_login.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Kelly_Green)));

		bt_login.setShadowLayer(2, 2, 1, Color.BLACK);

		bt_cancel.setBackgroundDrawable(setButtonStyle((GradientColor) Gradients.AllGradients().get(GradientColors.Red)));
		bt_cancel.setShadowLayer(2, 2, 1, Color.BLACK);

	}

	private Drawable setButtonStyle(GradientColor btnColor) {
		// The pressed shape uses color C at both ends with B in the middle, while the normal shape
		// uses B at the ends with D in the middle. Both share border color E and the same shape
		// arguments.
		GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(),
				new int[] { btnColor.getColorC(), btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorB(),
						btnColor.getColorB(), btnColor.getColorC() });

		GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(),
				new int[] { btnColor.getColorB(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorD(),
						btnColor.getColorD(), btnColor.getColorB() });

		StateListDrawable btn_state = new StateListDrawable();
		btn_state.addState(new int[] { android.R.attr.state_pressed }, bkg_Pressed);
		// An empty state set matches any state, so it must come after the pressed entry;
		// StateListDrawable uses the first entry that matches.
		btn_state.addState(new int[] {}, bkg_Normal);
		btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

		return btn_state;
	}

	// interface definition
	public interface loginOptions {
		/**
		 * This fragment calls only removeLoginScreen, passing true only after a successful match.
		 */
		public void loadLoginScreen();

		public void removeLoginScreen(boolean hasLoggedIn);
	}
}
