/*
 * Renders each Invoice as a summary row showing date and time in the user's chosen formats, a
 * state label, the reference number, customer details, product summary, payment method, subtotal
 * and contract file name. getView inflates the row layout given to the constructor only when no
 * view is recycled. It caches the row's text fields in a TranSummaryViewHolder and gives the row a
 * background that switches palette when the row is activated. For held and completed invoices,
 * attachTextViewListener may colour the reference number by upload status and show a toast on tap.
 * For that reason getView first resets that field's listener, clickability and colour on every
 * bind.
 */
package com.seltedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.seltedex.AppPreferences;
import com.seltedex.GradientColor;
import com.seltedex.Gradients;
import com.seltedex.R;
import com.seltedex.business.Invoice;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.InvoiceTransmissionStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TransactionSummaryAdapter extends ArrayAdapter<Invoice> {
        private ArrayList<Invoice> entries;
        private Activity activity;
        /**
         * This layout is inflated for each new row. The id passed as textViewResourceId is used as
         * a whole row layout, not as a single TextView.
         */
        private int viewResourceId;

        /**
         * All ten fields are looked up once, when a row is inflated, and are then reused through
         * the view tag.
         */
        public static class TranSummaryViewHolder{
        	public TextView invTime;
        	public TextView invDate;
        	public TextView invNum;
        	public TextView invState;
        	public TextView custName;
        	public TextView custPhone;
        	public TextView invProduct;
        	public TextView invPaidBy;
        	public TextView invSubTotal;
        	public TextView invContractNum;
        }

        public TransactionSummaryAdapter(Activity a, int textViewResourceId, ArrayList<Invoice> new_entries) {
                super(a, textViewResourceId,  new_entries);
                this.entries = new_entries;
                this.activity = a;
                this.viewResourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                TranSummaryViewHolder holder = null;
                View v = convertView;
                // Everything up to setTag runs only for freshly inflated rows. The background
                // depends on no invoice data, so recycled rows keep it.
                if (v == null) {
                        LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = vi.inflate(this.viewResourceId, null);
                        holder = new TranSummaryViewHolder();
                        holder.invTime = (TextView)v.findViewById(R.id.tran_summ_time);
                        holder.invDate = (TextView)v.findViewById(R.id.tran_summ_date);
                        holder.invNum = (TextView)v.findViewById(R.id.tran_summ_invnum);
                        // The field's original ColorStateList is kept in the field's own tag so
                        // that each rebind can restore it before a status sets red or white.
                        holder.invNum.setTag(holder.invNum.getTextColors());
                        holder.invState = (TextView)v.findViewById(R.id.tran_summ_invstate);
                        holder.custName = (TextView)v.findViewById(R.id.tran_summ_name);
                        holder.custPhone = (TextView)v.findViewById(R.id.tran_summ_phone);
                        holder.invProduct = (TextView)v.findViewById(R.id.tran_summ_product);
                        holder.invPaidBy = (TextView)v.findViewById(R.id.tran_summ_paidby);
                        holder.invSubTotal = (TextView)v.findViewById(R.id.tran_summ_total);
                        holder.invContractNum = (TextView)v.findViewById(R.id.tran_summ_contract);
                        //custom Drawables to look like button

                        GradientColor gd_invH = (GradientColor) Gradients.AllGradients().get(GradientColors.Royal_Blue);
            			GradientDrawable bkg_invH =  Gradients.newGradientShape(GradientDrawable.Orientation.BR_TL, 5, 5, 1, gd_invH.getColorC(), new int[]{gd_invH.getColorD(), gd_invH.getColorC(),gd_invH.getColorE(), gd_invH.getColorD(), gd_invH.getColorC(), gd_invH.getColorE()});

            			GradientColor gd_invHActivated = (GradientColor) Gradients.AllGradients().get(GradientColors.Azure);
            			GradientDrawable bkg_invHActivated =  Gradients.newGradientShape(GradientDrawable.Orientation.BR_TL, 5, 5, 1, gd_invHActivated.getColorC(), new int[]{gd_invHActivated.getColorD(), gd_invHActivated.getColorC(),gd_invHActivated.getColorE(), gd_invHActivated.getColorD(), gd_invHActivated.getColorC(), gd_invHActivated.getColorE()});
                        StateListDrawable grv_state = new StateListDrawable();
                        // The activated state is added first because a StateListDrawable takes the
                        // first matching entry and the empty set matches every state. An activated
                        // row shows Azure; any other row shows Royal Blue.
                        grv_state.addState(new int[] {android.R.attr.state_activated}, bkg_invHActivated);
                        grv_state.addState(new int[]  {},bkg_invH);
                        grv_state.setExitFadeDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
           				v.setBackgroundDrawable(grv_state);

                        v.setTag(holder);
                }
                else{
                	holder = (TranSummaryViewHolder)v.getTag();
                }
                Invoice custom = entries.get(position);
                if (custom != null) {
                	    // Date(long) treats the value as milliseconds since the epoch. Both fields
                	    // format this same instant, using patterns from AppPreferences and the
                	    // device locale.
                	    Date rawDate = new Date(custom.getInvoiceDate());

                	    //Get user format
                	    AppPreferences tranSummPrefs = new AppPreferences(getContext());

                	    SimpleDateFormat sdfinvDate = new SimpleDateFormat(tranSummPrefs.getDateFormat(), Locale.getDefault());
        		    	SimpleDateFormat sdfinvTime = new SimpleDateFormat(tranSummPrefs.getTimeFormat(), Locale.getDefault());

        		    	holder.invDate.setText(sdfinvDate.format(rawDate));
        		    	holder.invTime.setText(sdfinvTime.format(rawDate));


                        // Only Held and Completed rows may get a listener and a status colour, so
                        // a recycled row is cleared first. Without this, a Canceled row reusing a
                        // completed row's view would keep the old click handler and red text.
                        holder.invNum.setOnClickListener(null);
                        holder.invNum.setClickable(false);
                        holder.invNum.setTextColor((ColorStateList) holder.invNum.getTag());
                        // Active and Canceled invoices show N/A instead of a number. Paid Out
                        // shows its number but gets no listener.
                        switch (custom.getInvoiceStatus()){
                        case Active: //Active --- Not Completed
                        	holder.invState.setText("In Progress");
                        	holder.invNum.setText("N/A");
                            break;
                        case Held: //Held Invoice
                        	holder.invState.setText("Parked");
                        	// A parked invoice with an empty reference number shows N/A but is
                        	// still passed to attachTextViewListener.
                        	if(custom.getReferenceNumber().isEmpty())
                        	{
                        		holder.invNum.setText("N/A");
                        	}
                        	else{
                        		holder.invNum.setText(custom.getReferenceNumber());
                        	}
                        	attachTextViewListener(holder.invNum, custom);
                            break;
                        case Canceled: //Canceled
                        	holder.invState.setText("Canceled");
                        	holder.invNum.setText("N/A");
                            break;
                        case Completed: //Completed
                        	holder.invState.setText("Completed");
                        	holder.invNum.setText(custom.getReferenceNumber());
                        	attachTextViewListener(holder.invNum, custom);
                            break;
                        case PaidOut: //Paid Out
                        	holder.invState.setText("Cash Drop");
                        	holder.invNum.setText(custom.getReferenceNumber());
                        	break;
                        default: //Unknown
                        	holder.invState.setText("N/A");
                        	holder.invNum.setText("N/A");
                            break;
                        }

	                    // A new AppPreferences is read for each row. Only the exact value
	                    // FullNameComma selects the comma form; any other value gives the plain
	                    // full name.
	                    if(new AppPreferences(getContext()).getCustNameFormat().equals("FullNameComma")){
	                    	holder.custName.setText(custom.getAccount().getFullNameComma()); //LastName, FirstName, MiddleName
	                    }
	                    else {
	                    	holder.custName.setText(custom.getAccount().getFullName()); //FirstName MiddleName LastName
	                    }
                    holder.custPhone.setText(custom.getAccount().getPhoneNumber());
                    holder.invProduct.setText(custom.getProductSummary());
                    //Paid By
                    holder.invPaidBy.setText(custom.getPaidBy());
                    //SubTotal
                    holder.invSubTotal.setText(custom.getSubTotal().toStringDollarSign());
                    holder.invContractNum.setText(custom.getWaiverFileName());

                    // The text colour is set on both paths so that a recycled row that showed a
                    // negative subtotal does not stay red.
                    if(custom.getSubTotal().isLessThan(0.00)){//Red
                		holder.invSubTotal.setTextColor(Color.parseColor("#f37676"));
                	}
                    else { //White
                    	holder.invSubTotal.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                return v;
        }

        /**
         * Returns the list passed to the constructor itself, not a copy.
         */
        public ArrayList<Invoice> getItems() {
                return entries;
        }

        /**
         * getView calls this for held and completed invoices. When server sync per transaction is
         * off it changes nothing, so the field keeps its reset colour and has no listener.
         */
        public void attachTextViewListener(TextView tv, final Invoice invoice){

            AppPreferences _appPrefs = new AppPreferences(activity);
        	_appPrefs.SetPrefDefaults(activity);

        	if(_appPrefs.getServerSyncPerTransAction() == true)
        	{
	            if(invoice.getTransmissionStatus() == InvoiceTransmissionStatus.NonUploaded){
	            	tv.setTextColor(Color.RED);
	            }
	            else{
		            tv.setTextColor(Color.WHITE);
	            }

	            // The listener reads the invoice's transmission status when tapped, so the toast
	            // can differ from the colour set at bind time if the status has changed since.
	            // Setting a listener also makes the field clickable again after getView's reset.
	            tv.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	if(invoice.getTransmissionStatus() == InvoiceTransmissionStatus.NonUploaded){
	                		Toast.makeText(activity, "Invoice: "+invoice.getReferenceNumber() + " has not been uploaded. Upload manually from DailyTasks", Toast.LENGTH_SHORT).show();
	                	}
	                	else {
	                		Toast.makeText(activity, "Invoice: " + invoice.getReferenceNumber() + " has been successfully upload", Toast.LENGTH_SHORT).show();
	                	}
	                }
	            });
	        }

        }
}
