/*
 * Shows a modal, untitled dialog that lists four receipt choices and reports the tapped one back
 * to the host activity. onAttach requires the activity to implement ReceiptOptionClick and keeps
 * it as the callback. onCreateView inflates the layout, and onActivityCreated then fills its
 * ListView with the choices and registers this fragment as the click listener. A tap disables the
 * list and passes the row position to the callback: 0 is Print Receipt, 1 Email Receipt, 2 Print &
 * Email and 3 Skip.
 */
package com.seltedex.printers;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltedex.GradientColor;
import com.seltedex.Gradients;
import com.seltedex.R;
import com.seltedex.adapter.ReceiptListAdapter;
import com.seltedex.enums.GradientColors;

import java.util.ArrayList;

public class ReceiptOptionsDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	/**
	 * Built in onActivityCreated over the four choice strings, and null until then.
	 */
	private ReceiptListAdapter _rlAdapter;
	/**
	 * The host activity, set in onAttach; onItemClick relies on it being set before any tap
	 * arrives.
	 */
	private ReceiptOptionClick _rOptionClick;
	public final static String TAG = "ReceiptOptionsDialogFragment";
	
	
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            _rOptionClick = (ReceiptOptionClick) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ReceiptOptionsDialogFragment.ReceiptOptionClick");
        }
    }
	
	/**
	 * Implemented by the host activity. The index is the tapped row position, 0 to 3, in the order
	 * the choices are added.
	 */
	public static interface ReceiptOptionClick{
		public void receiptOptionClick(int index);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogCustom);
        // Back presses and outside touches do not close the dialog, so a row tap is the only path
        // it offers back to the activity. Skip covers the case where no receipt is wanted.
        this.setCancelable(false);
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
		// The inflated view becomes getView(), which onActivityCreated searches for the list.
		View view = inflater.inflate(R.layout.layout_receipt_dialog, container);
        return view;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so getView() already holds the inflated layout.
		ListView tv_listViewHolder = (ListView) getView().findViewById(R.id.lv_receipt_options);
		// Insertion order fixes the indices the callback receives, so reordering or adding entries
		// changes what each index means to the activity.
		ArrayList<String> receiptChoices = new ArrayList<String>();
		receiptChoices.add("Print Receipt");
		receiptChoices.add("Email Receipt");
		receiptChoices.add("Print & Email");
		receiptChoices.add("Skip");
		_rlAdapter = new ReceiptListAdapter(
				this.getActivity(), R.layout.receiptchoicerow, receiptChoices);
		tv_listViewHolder.setAdapter(_rlAdapter);
		// Routes row taps to onItemClick below.
		tv_listViewHolder.setOnItemClickListener(this);
	}
    
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
    private void setStyles(){
    	TextView et_title = ((TextView)getView().findViewById(R.id.tv_receipt_title));
    	et_title.setBackgroundDrawable(setButtonStyle((GradientColor)Gradients.AllGradients().get(GradientColors.Cyan)));
		et_title.setShadowLayer(2, 2, 1, 0xFF000000);

		RelativeLayout posBackground = ((RelativeLayout) getView().findViewById(R.id.rl_receipt_dialog));
		GradientColor gd_fcPos = ((GradientColor)Gradients.AllGradients().get(GradientColors.Royal_Blue));
		GradientDrawable.Orientation pos_gradient = GradientDrawable.Orientation.TR_BL;
		
		posBackground.setBackgroundDrawable(Gradients.newGradientShape(
						pos_gradient, 0, 0, 0, gd_fcPos.getColorC(), 
							new int[]{gd_fcPos.getColorB(), gd_fcPos.getColorD()}));    	
    }
    
	private Drawable setButtonStyle(GradientColor btnColor){
		GradientDrawable bkg_Pressed = Gradients.newGradientShape(
				GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(), 
					new int[]{btnColor.getColorC(), btnColor.getColorB(), btnColor.getColorB(), 
							btnColor.getColorB(), btnColor.getColorB(), btnColor.getColorC()});
		GradientDrawable bkg_Normal = Gradients.newGradientShape(
				GradientDrawable.Orientation.TR_BL, 10, 10, 1, btnColor.getColorE(), 
					new int[]{btnColor.getColorB(), btnColor.getColorD(), 
							btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorD(), btnColor.getColorB()});
		StateListDrawable btn_state = new StateListDrawable();
		btn_state.addState(new int[]{ android.R.attr.state_pressed }, bkg_Pressed);
		btn_state.addState(new int[]{}, bkg_Normal);
		btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
		return btn_state;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The fragment never dismisses itself and cannot be cancelled, so the list stays on
		// screen. Disabling it first keeps a quick double tap from delivering two choices.
		parent.setEnabled(false); // ignore further clicks
		_rOptionClick.receiptOptionClick(position);
	}

}
