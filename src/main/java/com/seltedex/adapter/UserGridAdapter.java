/*
 * Binds each Employee in the Employees list to a reusable grid cell that shows the user name, an
 * IN or OUT state and the time of the last check-in or check-out. getView inflates the userbutton
 * layout only when no recycled view is supplied, and stores the child views in a
 * UserGridViewHolder kept as the view's tag. It then paints a kelly-green or red pressed/normal
 * background depending on isCheckedIn. getCount, getItem and getView all index the gridentries
 * field directly, so positions always refer to that list.
 */
package com.seltedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltedex.GradientColor;
import com.seltedex.Gradients;
import com.seltedex.R;
import com.seltedex.business.Employee;
import com.seltedex.business.Employees;
import com.seltedex.enums.GradientColors;

public class UserGridAdapter extends ArrayAdapter<Employee>{
	private Activity activity;
	/**
	 * The list the grid renders, also handed to the ArrayAdapter constructor; counts and items are
	 * read from here.
	 */
	private Employees gridentries;
	
	public UserGridAdapter(Activity a, int textViewResourceId, Employees gridentries)
	{ super(a, textViewResourceId, gridentries);
		this.gridentries = gridentries;
		this.activity = a;
	}
	
	/**
	 * Caches one cell's child views so a recycled cell needs no findViewById calls; btData records
	 * the Employee most recently bound to the cell.
	 */
	public static class UserGridViewHolder{
		public TextView btCaption;
		public TextView btState;
		public TextView btStateTime;
		public RelativeLayout btLayout;
		public Employee btData;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{ 
		View grv = convertView;
		UserGridViewHolder usergridholder = null;
		
		// A null convertView means there is nothing to recycle, so the cell is inflated and tagged
		// with a new holder. Otherwise the tag is cast back, which relies on every view passed in
		// having been created by this method.
		if (grv == null){
			LayoutInflater gvi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			grv = gvi.inflate(R.layout.userbutton, null);
			usergridholder = new UserGridViewHolder();
			usergridholder.btLayout = (RelativeLayout)grv.findViewById(R.id.userbutton_layout);
			usergridholder.btCaption = (TextView)grv.findViewById(R.id.userbutton_caption);
			usergridholder.btState = (TextView)grv.findViewById(R.id.userbutton_state);
			usergridholder.btStateTime = (TextView)grv.findViewById(R.id.userbutton_state_time);
			grv.setTag(usergridholder);
		}else{
			usergridholder = (UserGridViewHolder)grv.getTag();
		}
		
	    // For a null entry the cell is returned unchanged, keeping whatever text and background it
	    // had from an earlier binding or from the layout.
	    Employee grcustom = gridentries.get(position);
	    if (grcustom != null){
	    	usergridholder.btCaption.setText(grcustom.getUserName());
	    	usergridholder.btData = grcustom;
	    	// A user who is not checked in gets the red background and the OUT label.
	    	if (!grcustom.isCheckedIn()){
	    		
	    		GradientColor gd_outState = (GradientColor) Gradients.AllGradients().get(GradientColors.Red);
	    		
	    		// The normal look uses colour C for the single-colour argument and the stops B, D,
	    		// D, D, D, B, so B shows only at the two ends and D fills the middle, running
	    		// top-right to bottom-left.
	    		GradientDrawable bkg_disc = Gradients.newGradientShape(Orientation.TR_BL, 
					10.f,10.f,1,
					gd_outState.getColorC(),
					new int[]{gd_outState.getColorB(),
							gd_outState.getColorD(),gd_outState.getColorD(),
							gd_outState.getColorD(),gd_outState.getColorD(),
							gd_outState.getColorB()
							});
	    		// The pressed look swaps the stops to C, E, E, E, E, C, so touching the cell
	    		// changes the whole fill.
	    		GradientDrawable bkg_discPressed = Gradients.newGradientShape(Orientation.TR_BL, 
						10.f,10.f,1,
						gd_outState.getColorC(),
						new int[]{gd_outState.getColorC(),
								gd_outState.getColorE(),gd_outState.getColorE(),
								gd_outState.getColorE(),gd_outState.getColorE(),
								gd_outState.getColorC()
								});
	    		// The pressed state must be added before the empty state set. StateListDrawable
	    		// picks the first set that matches, and the empty set matches every state, so the
	    		// reverse order would never show the pressed look.
	    		StateListDrawable grv_state = new StateListDrawable();
				grv_state.addState(new int[]{android.R.attr.state_pressed}, bkg_discPressed);
				grv_state.addState(new int[]{}, bkg_disc);
				grv_state.setExitFadeDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
				grv.setBackgroundDrawable(grv_state);
	    		usergridholder.btState.setText("OUT");
	    		// A last check-out time of zero or less is treated as no recorded check-out, so a
	    		// message is shown instead of a formatted time.
	    		if (grcustom.getLastCheckOut() <= 0){
	    			usergridholder.btStateTime.setText("Has not checked in on this device before");
	    		}else{
	    			usergridholder.btStateTime.setText(grcustom.getLastCheckOutDateAndTimeAsString(activity));
	    		}
	    		 
	    	}else{
	    		
	    		// Checked-in users get the same two-state construction in kelly green, labelled IN
	    		// with the last check-in time.
	    		GradientColor gd_inState = (GradientColor) Gradients.AllGradients().get(GradientColors.Kelly_Green);
	    		
	    		GradientDrawable bkg_sale = Gradients.newGradientShape(Orientation.TR_BL, 
					10.f,10.f,1,
					gd_inState.getColorC(),
					new int[]{gd_inState.getColorB(),
							gd_inState.getColorD(),gd_inState.getColorD(),
							gd_inState.getColorD(),gd_inState.getColorD(),
							gd_inState.getColorB()
							});
	    		GradientDrawable bkg_salePressed = Gradients.newGradientShape(Orientation.TR_BL, 
						10.f,10.f,1,
						gd_inState.getColorC(),
						new int[]{gd_inState.getColorC(),
								gd_inState.getColorE(),gd_inState.getColorE(),
								gd_inState.getColorE(),gd_inState.getColorE(),
								gd_inState.getColorC()
								});
	    		StateListDrawable grv_state = new StateListDrawable();
				grv_state.addState(new int[]{android.R.attr.state_pressed}, bkg_salePressed);
				grv_state.addState(new int[]{}, bkg_sale);
				grv_state.setExitFadeDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
				grv.setBackgroundDrawable(grv_state);
	    		
	    		usergridholder.btState.setText("IN");
	    		usergridholder.btStateTime.setText(grcustom.getLastCheckInDateAndTimeAsString(activity));
	    	}
	    }
	    
	    return grv;
	}
	
	
	@Override
	public int getCount() {
	    return gridentries.size();
	}

	
	@Override
	public Employee getItem(int i)
	{return gridentries.get(i);}

	/**
	 * The position itself serves as the id, so an id follows the slot and not the Employee when
	 * the list changes.
	 */
	@Override
	public long getItemId(int i)
	{return i;}
	
}
