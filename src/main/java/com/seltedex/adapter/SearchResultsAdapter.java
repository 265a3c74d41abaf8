/*
 * Lists InventoryItem search results as rows showing part number, description, category id and
 * list price. Each row is inflated once with a cached holder tag and a background of two gradients
 * that swaps when the row is activated. The category column is hidden when the simple inventory
 * search preference is on. setInventoryItems can swap the whole list, and getCount and getItem
 * read that replaceable list, so the attached view follows the swap.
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

import com.seltedex.AppPreferences;
import com.seltedex.GradientColor;
import com.seltedex.Gradients;
import com.seltedex.R;
import com.seltedex.business.InventoryItem;
import com.seltedex.enums.GradientColors;

import java.util.ArrayList;

public class SearchResultsAdapter extends ArrayAdapter<InventoryItem>
{
	private Activity _activity;
    private ArrayList<InventoryItem> _entries;
    /**
     * Created once per adapter with defaults applied in the constructor, before getView reads the
     * simple search flag.
     */
    private AppPreferences _appPrefs;

    public SearchResultsAdapter(Activity a, int textViewResourceId, ArrayList<InventoryItem> listItems)
    {
        super(a, textViewResourceId, listItems);
        this._entries  = listItems;
        this._activity = a;
        _appPrefs = new AppPreferences(_activity);
        _appPrefs.SetPrefDefaults(_activity);     // Applies the default preference values
    }

    public static class SearchResultsHolder
    {
    	public TextView inventoryPartNum;
    	public TextView inventoryDescription;
    	public TextView inventoryCategory;
    	public TextView inventoryListPrice;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	View v = convertView;
        SearchResultsHolder holder;
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.searchresultrow, null);
         
            holder = new SearchResultsHolder();
            holder.inventoryPartNum      = (TextView) v.findViewById(R.id.search_result_partnum);
            holder.inventoryDescription  = (TextView) v.findViewById(R.id.search_result_descript);
            holder.inventoryCategory     = (TextView) v.findViewById(R.id.search_result_category);
            holder.inventoryListPrice    = (TextView) v.findViewById(R.id.search_result_listprice);
            
            // The background is built only for newly inflated rows, and recycled rows keep it.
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
            // The activated entry goes first because StateListDrawable picks the first matching
            // entry, and the empty state set below matches every state.
            grv_state.addState(new int[]{ android.R.attr.state_activated }, bkg_invHActivated);
 		    grv_state.addState(new int[]{ }, bkg_invH);
 		    grv_state.setExitFadeDuration(_activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
            v.setBackgroundDrawable(grv_state); //set background
            // The flag is checked only when a row is inflated, so reused rows keep the visibility
            // they got then. Category text is still set on every bind, even while hidden.
            if(_appPrefs.getSimpleInventorySearchEnabled())
            	holder.inventoryCategory.setVisibility(View.GONE);
            v.setTag(holder);
        }
        else
        	holder = (SearchResultsHolder)v.getTag();
        
        InventoryItem invItem = _entries.get(position);
        if (invItem != null)
        {
            // The category id is an int and is converted with Integer.toString; the other text
            // fields come from toString and toStringDollarSign.
            holder.inventoryPartNum.setText(invItem.getPartNumber().toString());
            holder.inventoryDescription.setText(invItem.getDescription().toString());
            holder.inventoryCategory.setText(Integer.toString(invItem.getCategoryId()));
            holder.inventoryListPrice.setText(invItem.getListPrice().toStringDollarSign());
         }

        return v;
    }

    /**
     * The count and items come from _entries, which setInventoryItems can replace, rather than
     * from the base class's list.
     */
    @Override
    public int getCount()
    {
    	return _entries.size();
    }

    @Override
    public InventoryItem getItem(int position)
    {
    	return _entries.get(position);
    }

    /**
     * Swaps the list reference and tells the attached view to refresh. The base class's own list,
     * which ArrayAdapter methods such as add or getPosition use, stays the one given to the
     * constructor.
     */
    public void setInventoryItems(ArrayList<InventoryItem> newItems)
    {
    	this._entries = newItems;
    	notifyDataSetChanged();
    }

    public ArrayList<InventoryItem> getInventoryItems()
    {
    	// Returns the live list, not a copy; edits to it reach the view only after
    	// notifyDataSetChanged.
    	return _entries;
    }
}
