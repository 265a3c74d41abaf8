/*
 * Binds a list of Payment records to rows that show date, time, type, reference and dollar amount,
 * plus an optional delete icon. getView inflates a row only when no recycled view is given, caches
 * its child views in a PaymentViewHolder stored as the view's tag, and then rebinds that holder
 * for the payment at the position. Voided payments get a separate text color and an icon that does
 * nothing when tapped. For all other payments, icon taps go to the DeleteClickListener passed to
 * the constructor.
 */
package com.seltedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltedex.AppPreferences;
import com.seltedex.R;
import com.seltedex.business.Payment;
import com.seltedex.enums.PaymentType;
import com.seltedex.enums.PaymentVoidStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PaymentAdapter extends ArrayAdapter<Payment>
{

	private Activity activity;
    /**
     * The same list reference is handed to the base class, so getView reads from the list the
     * adapter counts.
     */
    private ArrayList<Payment> entries;
    private PaymentAdapter.DeleteClickListener delPmtListener;
    private int viewResourceId;
    /**
     * When true, the delete icon is hidden with GONE on every row, whether the payment is voided
     * or not.
     */
    private boolean viewOnly;
    
    /**
     * Called on a delete tap with the Payment bound to the tapped row at the moment of the tap.
     */
    public interface DeleteClickListener
    {
    	public void onDeletePmtClick(Payment pmt);
    }
    
    public PaymentAdapter(Activity a, int textViewResourceId, 
			 ArrayList<Payment> listItems,
			 PaymentAdapter.DeleteClickListener listener,
			 boolean viewOnly) 
    {
        super(a, textViewResourceId, listItems);
        this.entries = listItems;
        this.activity = a;
        this.delPmtListener = listener;
        this.viewResourceId = textViewResourceId;
        this.viewOnly = viewOnly;
    }

    public static class PaymentViewHolder 
    {
    	public  TextView pmtDate;
    	public  TextView pmtTime;
    	public  TextView pmtAmt;
    	public  TextView pmtRef;
    	public  TextView pmtType;
    	public  ImageView pmtDel;
        /**
         * Holds the payment most recently bound to this row. The click handler reads it at tap
         * time, so a recycled row reports its current payment, not the one it was created for.
         */
        public  Payment pmtInfo;
    }
    
    @Override
   public View getView(int position, View convertView, ViewGroup parent) 
    {
        View v = convertView;
        PaymentViewHolder holder;
        // Child view lookups happen only for a new row; a recycled convertView already carries its
        // holder as the tag.
        if (v == null) 
        {
            LayoutInflater vi = 
            	(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);
            holder = new PaymentViewHolder();
            holder.pmtTime 	    = (TextView)  	v.findViewById(R.id.pmt_time);
            holder.pmtDate 	    = (TextView)  	v.findViewById(R.id.pmt_date);
            holder.pmtAmt 	    = (TextView)  	v.findViewById(R.id.pmt_amt);
            holder.pmtRef 	    = (TextView)  	v.findViewById(R.id.pmt_ref);
            holder.pmtType      = (TextView)  	v.findViewById(R.id.pmt_type);
            holder.pmtDel    	= (ImageView) 	v.findViewById(R.id.pmt_delete);
            // The reuse branch casts this tag back, so any convertView passed in must have been
            // built by this adapter.
            v.setTag(holder);
        } 
        else
        	holder = (PaymentViewHolder)v.getTag();

        Payment custom = entries.get(position);
        if (custom != null) 
        {
        	holder.pmtInfo 	 = custom;
        	Date rawDate     = new Date(custom.getAuthDate());
        	// Date and time patterns are read from preferences on every bind, so a changed format
        	// shows at the next redraw.
        	AppPreferences tranSummPrefs = new AppPreferences(this.getContext());
    		SimpleDateFormat sdfinvDate = new SimpleDateFormat(tranSummPrefs.getDateFormat(), 
    															   Locale.getDefault());
    		SimpleDateFormat sdfinvTime = new SimpleDateFormat(tranSummPrefs.getTimeFormat(),  
																   Locale.getDefault());
        	// The same instant is shown twice, once with the date pattern and once with the time
        	// pattern, both in the device locale.
        	holder.pmtDate.setText(sdfinvDate.format(rawDate));
        	holder.pmtTime.setText(sdfinvTime.format(rawDate));
        	holder.pmtType.setText(PaymentType.getName(custom.getPaymentType()));
        	holder.pmtRef.setText (custom.getAuthNumber());
        	holder.pmtAmt.setText (custom.getAmount().toStringDollarSign());

        	// OriginalVoided and Voided both count as voided; any other status takes the normal
        	// branch.
        	if(custom.getVoidedEnum() == PaymentVoidStatus.OriginalVoided ||
        	   custom.getVoidedEnum() == PaymentVoidStatus.Voided)
        	{
        		// In editable mode, INVISIBLE keeps the icon's space in the row, while GONE in
        		// view-only mode removes it.
        		if(!viewOnly)
        			holder.pmtDel.setVisibility(View.INVISIBLE);
        		else
        			holder.pmtDel.setVisibility(View.GONE);
            	// Colors are set in both branches because rows are recycled; otherwise a voided
            	// row's color would carry over to a normal payment later shown in the same view.
            	holder.pmtType.setTextColor(Color.parseColor("#f37676"));
            	holder.pmtRef.setTextColor(Color.parseColor("#f37676"));
            	holder.pmtDate.setTextColor(Color.parseColor("#f37676"));
            	holder.pmtTime.setTextColor(Color.parseColor("#f37676"));
            	holder.pmtAmt.setTextColor(Color.parseColor("#f37676"));
        		// Clearing the listener stops a reused view from deleting through a handler left
        		// by an earlier non-voided payment.
        		holder.pmtDel.setOnClickListener(null);
        	}
        	else
        	{
        		if(!viewOnly)
        			holder.pmtDel.setVisibility(View.VISIBLE);
        		else
        			holder.pmtDel.setVisibility(View.GONE);
            	holder.pmtType.setTextColor(Color.parseColor("#ffffff"));
            	holder.pmtRef.setTextColor(Color.parseColor("#ffffff"));
            	holder.pmtDate.setTextColor(Color.parseColor("#ffffff"));
            	holder.pmtTime.setTextColor(Color.parseColor("#ffffff"));
            	holder.pmtAmt.setTextColor(Color.parseColor("#ffffff"));
	        	final PaymentViewHolder holder1 = holder;
	        	holder.pmtDel.setOnClickListener(new View.OnClickListener() 
		            	{
		    		        @Override
		    		        public void onClick(View v) 
		    		        {
		                        // Reads pmtInfo when clicked rather than capturing the payment
		                        // here, so the row's latest binding is used.
		                        delPmtListener.onDeletePmtClick(holder1.pmtInfo);
		    		        }
		            	});
        	}


        }
        return v;
    }

}
