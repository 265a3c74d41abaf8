/*
 * Shows a bundled HTML page in a WebView where the user signs and initials, then returns the
 * result to the calling activity. The caller's "HaveEmail" extra is stored on a JavaScript bridge
 * registered as "Android". The page can read that flag, and it ends the activity through
 * getResults or cancelSigning, each of which sets RESULT_OK and finishes.
 */
package com.seltedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.seltedex.business.Log;
import com.seltedex.enums.GradientColors;

public class SignatureCaptureActivity extends Activity {

	public static final String TAG = "SynchActivity";
	private WindwardApplication _app;
	private AppPreferences _appPrefs;

	public class JavaScriptInterface {
		Context mContext;
		boolean _haveEmailAddress;
		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context context) {
			mContext = context;
		}

		/** Return the results back to the activity */
		@JavascriptInterface
		public void getResults(String signature, String initials, String status) {
			Log.d("Signature:",signature);
			Log.d("Initials:",initials);
			Intent returnIntent = new Intent();
			returnIntent.putExtra("SignatureData",signature);
			returnIntent.putExtra("InitialsData",initials);
			returnIntent.putExtra("EmailStatus",status);
			returnIntent.putExtra("WaiverSigned",true);
			setResult(RESULT_OK,returnIntent);
			finish();
		}




		@JavascriptInterface
		public void cancelSigning() {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("WaiverSigned",false);
			setResult(RESULT_OK,returnIntent);
			finish();		}

		/**
		 * Not exposed to the page; onCreate sets it from the intent extras.
		 */
		public void haveEmailAddress() {
			_haveEmailAddress = true;
		}
		public void dontHaveEmailAddress() {
			_haveEmailAddress = false;
		}
		@JavascriptInterface
		public boolean getHaveEmailAddress() {
			return _haveEmailAddress;
		}
	}




	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_app = (WindwardApplication) getApplication();
		// In training mode the title gets a suffix so the mode stays visible.
		if (_app.isTrainingMode()) {
			CharSequence currentTitle = getTitle();
			setTitle(currentTitle + " (Training mode)");
		}

		_appPrefs = new AppPreferences(this);
		_appPrefs.SetPrefDefaults(this);

		JavaScriptInterface jsInterface = new JavaScriptInterface(this);

		Bundle b = getIntent().getExtras();
		// Without extras the email flag keeps its default of false.
		if (b != null) {
			boolean haveEmailAddress = b.getBoolean("HaveEmail");

			if (haveEmailAddress) {
				jsInterface.haveEmailAddress();
			} else {
				jsInterface.dontHaveEmailAddress();
			}
		}

		setContentView(R.layout.activity_signaturecapture);

		WebView myWebView = (WebView) findViewById(R.id.wvSignatureCapture);
		myWebView.setHorizontalScrollBarEnabled(false);
		myWebView.setVerticalScrollBarEnabled(false);
		myWebView.getSettings().setUseWideViewPort(false);
		myWebView.getSettings().setJavaScriptEnabled(true);
		// The bridge is added before loadUrl so it already exists when the page's scripts run.
		myWebView.addJavascriptInterface(jsInterface, "Android");
		myWebView.loadUrl("file:///android_asset/signature.html");
		myWebView.setScrollY(0);
		myWebView.setScrollX(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		setStyles();
	}

	private void setStyles() {
		LinearLayout syncBackground = (LinearLayout) findViewById(R.id.ll_signaturecapture);
		GradientColor gd_fcconfig = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
		syncBackground.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BR_TL, 0, 0, 0, gd_fcconfig.getColorC(), new int[] { gd_fcconfig.getColorD(),gd_fcconfig.getColorC(),gd_fcconfig.getColorD()}));
	}
}
