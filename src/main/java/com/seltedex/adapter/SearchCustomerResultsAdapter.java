/*
 * Binds Account entries to list rows for customer search results. When no recycled view is
 * supplied, getView inflates searchresultrow and keeps its four TextViews in a
 * SearchCustResultsHolder stored as the view's tag. It also gives the row a background that
 * switches from a Royal_Blue gradient to a Gold one while the row is activated. Later calls with a
 * recycled view take the holder back from the tag and only refill the text from the entry at the
 * given position.
 */
package com.seltedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seltedex.GradientColor;
import com.seltedex.Gradients;
import com.seltedex.R;
import com.seltedex.business.Account;
import com.seltedex.enums.GradientColors;

import java.util.ArrayList;

/**
 * Shows customer search results using the searchresultrow layout. The ids named for inventory
 * fields hold the customer name, city, phone and account here.
 */
public class SearchCustomerResultsAdapter extends ArrayAdapter<Account>
{
	private Activity _activity;
    /**
     * The same list is given to the base class, so getView reads the entries that ArrayAdapter
     * counts and changes.
     */
    private ArrayList<Account> _entries;
    
    public SearchCustomerResultsAdapter(Activity a, int textViewResourceId, 
			 	 ArrayList<Account> listItems)  
    {
        super(a, textViewResourceId, listItems);
        this._entries  = listItems;
        this._activity = a;
   }

    /**
     * One holder is created per inflated row and kept as its tag, so a recycled row is refilled
     * without searching its view tree again.
     */
    public static class SearchCustResultsHolder 
    {
    	
    	public TextView customerName;
    	public TextView customerCity;
    	public TextView customerPhoneNum;
    	public TextView custAccount;

    }
    
    @Override
   public View getView(int position, View convertView, ViewGroup parent) 
    {
    	View v = convertView;
    	SearchCustResultsHolder holder;
        if (v == null) 
        {
            LayoutInflater vi = 
            	(LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is fixed; textViewResourceId is only passed to the superclass.
            v = vi.inflate(R.layout.searchresultrow, null);
            holder = new SearchCustResultsHolder();
            holder.customerName       = (TextView)  	v.findViewById(R.id.search_result_category);
            holder.customerCity   	  = (TextView)  	v.findViewById(R.id.search_result_partnum);
            holder.customerPhoneNum   = (TextView)  	v.findViewById(R.id.search_result_descript);
            holder.custAccount 	      = (TextView)  	v.findViewById(R.id.search_result_listprice);
            
            // The two-state background is built once per inflated row. Recycled rows keep the one
            // they already have.
            GradientColor gd_invH =
         		   (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);

     		// The C color is passed on its own, and the six-color array cycles D, C, E twice, for
     		// both the normal and the activated gradient.
     		GradientDrawable bkg_invH =
     		 		Gradients.newGradientShape(GradientDrawable.Orientation.BR_TL, 5f, 5f, 1, 
     							       gd_invH.getColorC(), 
     							       new int[]{gd_invH.getColorD(),
     										     gd_invH.getColorC(),
     										     gd_invH.getColorE(),
     										     gd_invH.getColorD(),
     								    	     gd_invH.getColorC(),
     								    	     gd_invH.getColorE() });

     	    GradientColor gd_invHActivated =
     					   (GradientColor) Gradients.AllGradients().get(GradientColors.Gold);

     		GradientDrawable bkg_invHActivated =
     		 		Gradients.newGradientShape(GradientDrawable.Orientation.BR_TL, 5f, 5f, 1, 
     							       gd_invHActivated.getColorC(), 
     							       new int[]{gd_invHActivated.getColorD(),
     										     gd_invHActivated.getColorC(),
     										     gd_invHActivated.getColorE(),
     										     gd_invHActivated.getColorD(),
     								    	     gd_invHActivated.getColorC(),
     								    	     gd_invHActivated.getColorE() });
		
 		    // StateListDrawable uses the first state set that matches. The activated entry must
 		    // come before the empty set, which matches every state.
 		    StateListDrawable grv_state = new StateListDrawable();

 		    grv_state.addState(new int[]{ android.R.attr.state_activated },   bkg_invHActivated);
 		    grv_state.addState(new int[]{ }, bkg_invH);

 		    // When the row leaves the activated state, the Gold background fades out over the
 		    // platform's medium animation time instead of switching at once.
 		    grv_state.setExitFadeDuration(
 		    		_activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
 		    
            v.setBackgroundDrawable(grv_state); //set background
            // The else branch casts this tag back, so any convertView passed in must have been
            // made by this method.
            v.setTag(holder);
        }
        else
        	holder = (SearchCustResultsHolder)v.getTag();
        
        // The list view asks only for positions below the count, which ArrayAdapter takes from
        // this same list, so the index stays in range.
        Account account  = _entries.get(position);
        // A null entry leaves a recycled row showing the previous customer.
        if (account != null) 
        {
            // The name goes through toString, so it must not be null; the other three values are
            // passed to setText as returned.
            holder.customerName.setText(account.getFullName().toString());
            holder.customerCity.setText(account.getCity());
            holder.customerPhoneNum.setText (account.getPhoneNumber());
            holder.custAccount.setText (account.getAccountNumber());
         }

        return v;
    }
    
    
}
