/*
 * Lists InventoryPrice entries as rows that show price level, regular price and sale price. A new
 * row is inflated from a fixed layout and its text views are cached in a SearchDetailsHolder tag.
 * It is also given a state-list background that switches between two gradients when the row is
 * activated. Reused rows skip all of that and only have their text rebound from the entry at that
 * position.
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
import com.seltedex.business.InventoryPrice;
import com.seltedex.enums.GradientColors;

import java.util.ArrayList;

public class SearchDetailsAdapter extends ArrayAdapter<InventoryPrice>
{
	private Activity _activity;
    private ArrayList<InventoryPrice> _entries;
    
    /**
     * textViewResourceId only reaches the base class; getView always inflates pricelevelrow.
     */
    public SearchDetailsAdapter(Activity a, int textViewResourceId, 
			 	 ArrayList<InventoryPrice> listItems)  
    {
        super(a, textViewResourceId, listItems);
        this._entries  = listItems;
        this._activity = a;
   }

    public static class SearchDetailsHolder 
    {
    	
    	public TextView priceLevel;
    	public TextView regularPrice;
    	public TextView salePrice;

    }
    
    @Override
   public View getView(int position, View convertView, ViewGroup parent) 
    {
    	View v = convertView;
    	SearchDetailsHolder holder;
        if (v == null) 
        {
            LayoutInflater vi = 
            	(LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.pricelevelrow, null);
            holder = new SearchDetailsHolder();
            holder.priceLevel    = (TextView)  	v.findViewById(R.id.tv_searchpricelevel_pricelevel);
            holder.regularPrice  = (TextView)  	v.findViewById(R.id.tv_searchpricelevel_regprice);
            holder.salePrice 	 = (TextView)  	v.findViewById(R.id.tv_searchpricelevel_saleprice);
            
            // Both gradients are built only when a row is inflated, and reused rows keep the
            // background set here.
            GradientColor gd_invH =
         		   (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);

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
		
 		    StateListDrawable grv_state = new StateListDrawable();

 		    // StateListDrawable uses the first entry whose states match, and an empty state set
 		    // matches any state, so the activated entry must be added first or it would never
 		    // show.
 		    grv_state.addState(new int[]{ android.R.attr.state_activated },   bkg_invHActivated);
 		    grv_state.addState(new int[]{ }, bkg_invH);

 		    // Leaving the activated state fades out over the platform's medium animation time.
 		    grv_state.setExitFadeDuration(_activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
 		    
            v.setBackgroundDrawable(grv_state); //set background
            v.setTag(holder);
        }
        else
        	holder = (SearchDetailsHolder)v.getTag();
        
        // ArrayList.get throws for a position outside _entries, so the position must come from
        // this adapter's count.
        InventoryPrice invPrice = _entries.get(position);
        if (invPrice != null) 
        {
            // The price level is an int, so it is converted to text before being set.
            holder.priceLevel.setText(Integer.toString(invPrice.getPriceLevel()));
            // Both prices are rendered with toStringDollarSign.
            holder.regularPrice.setText(invPrice.getRegPrice().toStringDollarSign());
            holder.salePrice.setText (invPrice.getSalePrice().toStringDollarSign());
         }

        return v;
    }
    
    
}
