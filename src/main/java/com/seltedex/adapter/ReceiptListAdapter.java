/*
 * Shows a list of strings, one per row, each in a single TextView from the layout passed to the
 * constructor. That TextView is found once per inflated row and kept in a ReceiptChoiceViewHolder
 * set as the row's tag, so recycled rows skip the lookup.
 */
package com.seltedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seltedex.R;

import java.util.ArrayList;

public class ReceiptListAdapter extends ArrayAdapter<String>
{

	private Activity activity;
    /**
     * The same list reference given to the base class, so getView reads what the adapter counts.
     */
    private ArrayList<String> entries;
    private int viewResourceId;
    
    public ReceiptListAdapter(Activity a, int textViewResourceId, 
			 ArrayList<String> listItems) 
    {
        super(a, textViewResourceId, listItems);
        this.entries = listItems;
        this.activity = a;
        this.viewResourceId = textViewResourceId;
    }

    public static class ReceiptChoiceViewHolder 
    {
    	public  TextView receiptChoice;
    }
    
    @Override
   public View getView(int position, View convertView, ViewGroup parent) 
    {
        View v = convertView;
        ReceiptChoiceViewHolder holder;
        if (v == null) 
        {
            LayoutInflater vi = 
            	(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);
            holder = new ReceiptChoiceViewHolder();
            holder.receiptChoice 	    = (TextView)  	v.findViewById(R.id.tv_receiptchoice_row);
            v.setTag(holder);
        } 
        else
        {
        	holder = (ReceiptChoiceViewHolder)v.getTag();
        }

        String custom = entries.get(position);
        if (custom != null) 
        {
        	holder.receiptChoice.setText(custom);
        	// The color is reset on every bind, so a recycled row shows the same color as a fresh
        	// one.
        	holder.receiptChoice.setTextColor(Color.parseColor("#ffffff"));
        }
        return v;
    }
    
    

}
