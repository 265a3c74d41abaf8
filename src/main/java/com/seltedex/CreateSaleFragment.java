/*
 * Shows a new-sale button above an invoice-line header and passes button clicks to the host
 * activity through the nested OnClickListener, which the host must implement before attach.
 * Styling is done once in onActivityCreated: the button uses the Amber color set and the header
 * uses Royal_Blue. The header's layout type depends on the screen size reported by the
 * application.
 */
package com.seltedex;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.seltedex.enums.GradientColors;
import com.seltedex.enums.ScreenFlag;

public class CreateSaleFragment extends Fragment implements View.OnClickListener {

    /**
     * Interface that Activity must implement.
     */
	public interface OnClickListener {
        void onNewSaleClick(View v);
    }
    
	public static final String TAG = "CreateSaleFragment";	
	/**
	 * The host activity, cast in onAttach; every new-sale click is passed to it with the clicked
	 * view.
	 */
	private OnClickListener mNewSaleClickListener;
			
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mNewSaleClickListener = (OnClickListener) activity;
        } catch (ClassCastException e) {
            // A host that lacks the interface is rejected at attach time instead of failing on the
            // first click.
            throw new IllegalArgumentException("Activity must implement OnClickListener");
        }
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null container nothing is inflated and the fragment has no view.
		View v = (container == null) ? null : inflater.inflate(R.layout.layout_newsale, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Button newSaleButton = (Button) this.getView().findViewById(R.id.newsale_button);
		newSaleButton.setOnClickListener(this);
		
		// Unlike styling applied in onResume, this runs only when the activity is created, so the
		// button's gradient, text color and shadow are set once per view.
		GradientColor gd = Gradients.AllGradients().get(GradientColors.Amber);

		newSaleButton.setBackgroundDrawable(
	    	Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 10, 10, 1, 
	    				  gd.getColorC(), new int[] {gd.getColorE(), gd.getColorD(), gd.getColorC(), gd.getColorE()} )
	    	);
		newSaleButton.setTextColor(gd.getTextColor());
		newSaleButton.setShadowLayer(2, 2, 2, gd.getColorE());

		// On the sw360 layout the view with id invoicelineheaderlayout is a RelativeLayout, and on
		// other layouts it is a LinearLayout. The cast must match the layout loaded for the
		// screen; both branches apply the same gradient.
		if (WindwardApplication.getScreenSize() == ScreenFlag.sw360) {
			RelativeLayout invoiceHeader = (RelativeLayout) getView().findViewById(R.id.invoicelineheaderlayout);
			GradientColor gd_invH = Gradients.AllGradients().get(GradientColors.Royal_Blue);
			
			invoiceHeader.setBackgroundDrawable(
					Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 5, 5, 1, 
							gd_invH.getColorC(),
							new int[] {gd_invH.getColorD(), gd_invH.getColorC(),gd_invH.getColorE(), gd_invH.getColorD(),
									gd_invH.getColorC(),gd_invH.getColorE()})
					);
		}
		else {
			LinearLayout invoiceHeader = (LinearLayout) getView().findViewById(R.id.invoicelineheaderlayout);
			GradientColor gd_invH = Gradients.AllGradients().get(GradientColors.Royal_Blue);
			invoiceHeader.setBackgroundDrawable(
					Gradients.newGradientShape(GradientDrawable.Orientation.BL_TR, 5, 5, 1, 
							gd_invH.getColorC(),
							new int[] {gd_invH.getColorD(), gd_invH.getColorC(),gd_invH.getColorE(), gd_invH.getColorD(),
									gd_invH.getColorC(),gd_invH.getColorE()})
					);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		// The click is passed on unchanged, so the host decides what a new sale does.
		mNewSaleClickListener.onNewSaleClick(v);
	}
}
