/*
 * Non-cancelable dialog offering to email or discard a saved log file. onCreate loads preferences
 * and the application, onCreateView picks the debug or crash text and file path from the
 * application's report flags, and each button passes that path to the host's BugReportClick. The
 * host activity must implement BugReportClick or attaching fails.
 */
package com.seltedex;

import android.app.Activity;
import android.app.DialogFragment;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seltedex.enums.GradientColors;

import java.io.File;

public class BugReportDialogFragment extends DialogFragment implements
		OnClickListener {
	public static final String TAG = "BugReportDialogFragment";
	private EditText _et_bugReportEmail, _et_crashDescription;
	/**
	 * Set in onCreateView; stays null if neither the debug nor the crash report flag is set.
	 */
	private String _filePath;
	private WindwardApplication _app;

	public interface BugReportClick {
		public void sendBugReport(String filePath, String email,
				String description);

		public void cancelAndDelete(String filePath);
	}

	/**
	 * Package-private so it is reachable within com.seltedex; assigned only in onAttach.
	 */
	BugReportClick bugReportClickListener;
	private AppPreferences _appPrefs;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			bugReportClickListener = (BugReportClick) activity;
		} catch (ClassCastException e) {
			// Rethrown with the host's name so the failing activity is identified.
			throw new ClassCastException(activity.toString()
					+ " must implement BugReportClick");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL,
				R.style.AlertDialogCustom);
		// Back presses and outside touches cannot dismiss the dialog; only its two buttons act.
		setCancelable(false);

		_appPrefs = new AppPreferences(getActivity());
		// Defaults are applied before getVersion is read for the title below.
		_appPrefs.SetPrefDefaults(getActivity());
		_app = (WindwardApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.layout_bugreport_dialog,
				container);

		_et_bugReportEmail = (EditText) view.findViewById(R.id.et_enter_email);
		_et_crashDescription = (EditText) view
				.findViewById(R.id.et_enter_summary);
		// Title is the app name, " Bug Report " and the version string from preferences.
		getDialog().setTitle(
				getResources().getString(R.string.app_name) + " Bug Report "
						+ _appPrefs.getVersion(getActivity()));

		TextView instructionsTextView = (TextView) view
				.findViewById(R.id.tv_bug_instructions);

		String instructions = "";
		String editTextHint = "";

		// The debug flag is checked first, so when both flags are set the debug log and its text
		// are used.
		if (_app.getDebugReportStatus()) {
			instructions = "An unsent Debug Log was found. Enter your email address and click \"Send Bug Report\" to email the Log File to yourself. \n\n If you click \"Cancel and Deleted Report\" the Log file will be deleted and you may continue with using Windward Mobile POS";
			editTextHint = "If you would like to leave an additional note in the Debug Report, please enter your comment here.";
			// The log lives in the app's private files directory under the file name constant from
			// MainActivity.
			_filePath = getActivity().getFilesDir() + File.separator
					+ MainActivity.DEBUG_REPORT;
		} else if (_app.getCrashReportStatus()) {
			instructions = "A bug was encountered and was recorded to a Log file. Enter your email address and click \"Send Bug Report\" to email the Log File to yourself. At that point, please get in touch with a Windward support tech. \n\n If you click \"Cancel and Deleted Report\" the Log file will be deleted and you may continue with using Windward Mobile POS";
			editTextHint = "Please enter a description of what you were doing that caused the unexpected crash";
			_filePath = getActivity().getFilesDir() + File.separator
					+ MainActivity.CRASH_REPORT;
		}

		instructionsTextView.setText(instructions);
		_et_crashDescription.setHint(editTextHint);

		Button bt_sendBugReport = (Button) view
				.findViewById(R.id.bt_sendreport);
		bt_sendBugReport.setOnClickListener(this);

		Button bt_cancelAndDelete = (Button) view
				.findViewById(R.id.bt_cancel_and_deletereport);
		bt_cancelAndDelete.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sendreport:
			String emailAddress = _et_bugReportEmail.getText().toString();
			String descript;

			// An empty description is replaced by a placeholder; whitespace-only text is not empty
			// and passes through, and the email is sent as typed.
			if (_et_crashDescription.getText().toString().equals("")) {
				descript = "No Description entered for report";
			} else {
				descript = _et_crashDescription.getText().toString();
			}

			bugReportClickListener.sendBugReport(_filePath, emailAddress,
					descript);

			break;
		case R.id.bt_cancel_and_deletereport:
			// The host receives the path and decides how the file is removed.
			bugReportClickListener.cancelAndDelete(_filePath);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Styles are applied on resume, once getView() returns the inflated layout.
		setStyles();
	}

	private void setStyles() {

		Button bt_send = (Button) getView().findViewById(R.id.bt_sendreport);
		Button bt_cancel = (Button) getView().findViewById(
				R.id.bt_cancel_and_deletereport);

		bt_send.setBackgroundDrawable(setButtonStyle(Gradients.AllGradients()
				.get(GradientColors.Kelly_Green)));
		bt_send.setShadowLayer(2, 2, 1, Color.BLACK);

		bt_cancel.setBackgroundDrawable(setButtonStyle(Gradients
				.AllGradients().get(GradientColors.Red)));
		bt_cancel.setShadowLayer(2, 2, 1, Color.BLACK);
	}

	/**
	 * Same two-state gradient background as the account form buttons: the pressed entry comes
	 * first and the empty state set last, so the first matching entry wins.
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
		btn_state.addState(new int[] { android.R.attr.state_pressed },
				bkg_Pressed);
		btn_state.addState(new int[] {}, bkg_Normal);

		btn_state
				.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

		return btn_state;
	}

}
