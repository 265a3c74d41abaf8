/*
 * Shows the employee time clock: onCreate adds a retained InOutFragment to the grid container, and
 * when that fragment reports a tap on an employee cell, OnUserClick asks for a PIN in a dialog. A
 * correct PIN toggles that employee between checked in and checked out, saves the change with a
 * check-in/out record, and updates the tapped cell's labels and the grid adapter. onResume
 * reapplies gradient backgrounds to the action bar and the main layout.
 */
package com.seltedex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltedex.adapter.UserGridAdapter;
import com.seltedex.business.CheckInOut;
import com.seltedex.business.Employee;
import com.seltedex.enums.GradientColors;
import com.seltedex.loader.BundleHandler;
import com.seltedex.loader.DataClassTaskLoader;

import java.util.Calendar;

public class TimeClockActivity extends Activity implements InOutFragment.OnItemClickListener {
	
	private Activity _activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_clock);
		
		_activity = this;
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The fragment is looked up by tag first, so after the activity is recreated the retained
		// instance is reused instead of a second one being added to the container.
		InOutFragment userFrag = (InOutFragment)getFragmentManager().findFragmentByTag("InOutFragment");
		if (userFrag == null) {
			
			userFrag = new InOutFragment();
			userFrag.setRetainInstance(true);
			FragmentTransaction ftUserFrag = getFragmentManager().beginTransaction();
			ftUserFrag.add(R.id.fc_usergrid, userFrag, "InOutFragment");
			ftUserFrag.commit();
		} // Ends if
	} // Ends onCreate method

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returns true with nothing inflated, so the options menu has no items of its own.
		return true;
	} // Ends onCreateOptionsMenu method
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		
	    boolean result;
		int id = item.getItemId();
	    
		switch(id) {
		
		// The up control enabled in onCreate only finishes this activity; no intent is built for a
		// parent screen.
		case android.R.id.home: // Handle app icon in action bar touched
		
			finish();
			result = true;
		
		break;
		
		default:
			
			result = super.onOptionsItemSelected(item);
			
		} // Ends switch
	    
		return result;
	} // Ends onOptionsItemSelected method

	@Override
	public void OnUserClick(AdapterView<?> parent, View v, int position, final long id) {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));

		alert.setTitle("Toggle In/Out Status");
		alert.setMessage("Enter your PIN");
		alert.setIcon(R.drawable.ic_launcher_windwarddemov3);
		
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setTextColor(Color.parseColor("#FFFFFF"));
		// The password input type and transformation method mask the PIN as it is typed, and the
		// IME flag stops the keyboard from taking over the whole screen in landscape.
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
		public void onClick(DialogInterface dialog, int whichButton) {

			String value = input.getText().toString();

			// All four references come from the same holder on the tapped cell, so the label
			// changes below land on that cell only.
			RelativeLayout clickedView = ((UserGridAdapter.UserGridViewHolder)v.getTag()).btLayout;
			TextView clickedViewState = ((UserGridAdapter.UserGridViewHolder)v.getTag()).btState;
			TextView clickedViewStateTime = ((UserGridAdapter.UserGridViewHolder)v.getTag()).btStateTime;
			Employee clickedViewData = ((UserGridAdapter.UserGridViewHolder)v.getTag()).btData;

			// The cell's parent is cast to GridView only to reach its adapter for
			// notifyDataSetChanged.
			GridView parent = (GridView)v.getParent();
			UserGridAdapter adapter = (UserGridAdapter) parent.getAdapter();

			// If the holder lacks its employee or its layout, the tap is dropped with no message
			// to the user.
			if (clickedViewData != null && clickedView != null) {
				
				// A PIN that does not match shows a toast and leaves the employee unchanged.
				if (clickedViewData.compareToEncryptedPinNumber(value)) {
					
					// A checked-in employee is checked out by this click. The check-out is saved
					// only if the active check-in/out record is found; the labels and grid then
					// refresh.
					if (clickedViewData.isCheckedIn()) {
						
						DataClassTaskLoader loader = new DataClassTaskLoader();
						CheckInOut record = (CheckInOut)loader.query(_activity, BundleHandler.queryCheckInOutByCheckInOutId(clickedViewData.getActiveCheckInOutId()));
						if (record != null) {
							clickedViewData.setLastCheckOut(Calendar.getInstance().getTimeInMillis());
							clickedViewData.saveWithCheckOutRecord(getApplicationContext(), record);
						} // Ends if
						
						// The labels switch to OUT even when no record is found; in that case the
						// time shown is the check-out time the employee already held.
						clickedViewState.setText("OUT");
						clickedViewStateTime.setText(clickedViewData.getLastCheckOutDateAndTimeAsString(getApplicationContext()));
						adapter.notifyDataSetChanged();
						
					} else {
						
						// The check-in time is set before the labels are filled, so the text shows
						// the new time, and the save creates the check-in record afterwards.
						clickedViewData.setLastCheckIn(Calendar.getInstance().getTimeInMillis());
						clickedViewState.setText("IN");
						clickedViewStateTime.setText(clickedViewData.getLastCheckInDateAndTimeAsString(getApplicationContext()));
						adapter.notifyDataSetChanged();						
						clickedViewData.saveWithCheckInRecord(getApplicationContext());
						
					} // Ends if
					
				} else {
					
					Toast.makeText(getBaseContext(), "Incorrect PIN value entered", Toast.LENGTH_LONG).show();
					
				}// Ends if
				
			} // Ends if
			
		} // Ends onClick method
		
		});
		
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		
			// Cancel only dismisses the dialog, so the entered PIN is discarded.
			public void onClick(DialogInterface dialog, int whichButton) {
				
			} // Ends onClick method
		
		});
		
		alert.show();
	} // Ends OnUserClick method

	@Override
	public void onResume() {
		
		super.onResume();
		
		setStyles();		
	} // Ends onResume method
	
	private void setStyles() {
		
		ActionBar aBar = getActionBar();
		GradientColor gd_aBar = (GradientColor)Gradients.AllGradients().get(GradientColors.Royal_Blue);
		// Both backgrounds use the Royal_Blue palette entry: a five-stop bottom-left to top-right
		// gradient for the action bar, and a three-stop bottom-right to top-left gradient for the
		// layout.
		aBar.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 0, 0,
	    				  					 				  0,
	    				  					 				  gd_aBar.getColorC(), new int [] {
	    				  										  gd_aBar.getColorC(), gd_aBar.getColorE(),
	    				  										  gd_aBar.getColorD(), gd_aBar.getColorC(),
	    				  										  gd_aBar.getColorE()
	    				  									  }));
	    
		// Makes the framework rebuild the options menu, so onCreateOptionsMenu runs again.
		invalidateOptionsMenu();
		
		LinearLayout inOutBackground = (LinearLayout)findViewById(R.id.ll_in_out);
		GradientColor gd_fcconfig = (GradientColor)Gradients.AllGradients().get(GradientColors.Royal_Blue);
		inOutBackground.setBackgroundDrawable(Gradients.newGradientShape(GradientDrawable.Orientation.BR_TL, 0, 0,
																		 0,
						  												 gd_fcconfig.getColorC(), new int [] {
							 																				  gd_fcconfig.getColorD(), gd_fcconfig.getColorC(),
							 																				  gd_fcconfig.getColorD()
						  												 									 }));
	
	} // Ends setStyles method
	
} // Ends TimeClockActivity class
