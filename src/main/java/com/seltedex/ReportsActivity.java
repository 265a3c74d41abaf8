/*
 * Hosts the report fragment, adding it once under a fixed tag, and handles the up button. On
 * resume it colours the action bar from the user's choice and the content background in
 * Royal_Blue. When the fragment reports a finished Z print, it emails the report if an admin
 * address exists, marks a sync as required and closes. It also removes the preview dialog when the
 * preview signals it is done.
 */
package com.seltedex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.seltedex.business.Report;
import com.seltedex.enums.GradientColors;
import com.seltedex.printers.EmailPrinter;
import com.seltedex.printers.PreviewPrinter;

public class ReportsActivity extends Activity implements 
		ReportZReportFragment.OnPrintCompleteListener,
		PreviewPrinter.PreviewPrinterDialog.PreviewDoneClick
	{

	public static final String TAG = "ReportsActivity";
	private WindwardApplication _app;
	private AppPreferences _appPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reports);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		_app = (WindwardApplication) getApplication();
		_appPrefs = new AppPreferences(this);

		//set actionbar title for training mode
		if (_app.isTrainingMode())
			setTitle(getTitle() + " (Training mode)");		

		// Looking the fragment up by tag avoids adding a second copy when the activity is
		// recreated. Retaining the instance keeps its loaded invoices across configuration
		// changes.
		ReportZReportFragment reSelectFrag = (ReportZReportFragment) getFragmentManager().findFragmentByTag("ReportSelectionFragment");
		if (reSelectFrag == null) {
			//start the fragment and add to container
			reSelectFrag = new ReportZReportFragment();
			reSelectFrag.setRetainInstance(true);
			FragmentTransaction ftTranSummFrag = getFragmentManager().beginTransaction();
			ftTranSummFrag.add(R.id.fc_reselection, reSelectFrag, "ReportSelectionFragment");
			ftTranSummFrag.commit();
		} 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so only the up button appears.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}		
	}

	@Override
	public void onResume() {
		super.onResume();
		setStyles();
	}
	
	private void setStyles() {
		
		//Set action bar colors per user selection
		ActionBar aBar = getActionBar();
		GradientColor gd_aBar = Gradients.AllGradients().get(WindwardApplication.getActionBarColor());
		aBar.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 
															  0, 
															  0, 
															  GradientDrawable.RECTANGLE,
															  gd_aBar.getColorC(), 
															  new int[] {gd_aBar.getColorC(),
			  														     gd_aBar.getColorE(),
			  														     gd_aBar.getColorD(), 
			  														     gd_aBar.getColorC(), 
			  														     gd_aBar.getColorE()}));
		// Asks the action bar menu to be rebuilt after the new background is set.
		invalidateOptionsMenu();

		LinearLayout syncBackground = (LinearLayout) findViewById(R.id.ll_reports);
		GradientColor gd_fcconfig = Gradients.AllGradients().get(GradientColors.Royal_Blue);
		syncBackground.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BR_TL, 
																  0, 
																  0, 
																  GradientDrawable.RECTANGLE,
																  gd_fcconfig.getColorC(), 
																  new int[] {gd_fcconfig.getColorD(),
																		     gd_fcconfig.getColorC(), 
																		     gd_fcconfig.getColorD()}));
	}
	
	@Override
	public void onPrintComplete(Report reportInformation) {

		//Autoemail zreport if admin email exists
		if (_appPrefs.getAdminEmail().length()!=0){
				EmailPrinter ePrinter = new EmailPrinter();
				ePrinter.launchEmail(this, 
						"Daily Report", 
						ePrinter.createFormattedStringReport(reportInformation), 		
						null);
		}
		
		//request sync
		_appPrefs.saveSyncRequired(true);
		// The sync flag is saved before finishing, so it is stored even though the activity closes
		// at once.
		finish();
	}

	@Override
	public void finishPreviewPrinter() {
		//dismiss preview printer
	    FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Removes the preview if it exists and commits either way, then clears the report held by
		// the application.
		Fragment prev = getFragmentManager().findFragmentByTag("PreviewPrinterDialog");
		if (prev != null) 
		    ft.remove(prev);
		ft.commit();								        	
		_app.setReportToPrint(null);
	}
	
}
