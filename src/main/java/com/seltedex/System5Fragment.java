package com.seltedex;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.seltedex.enums.GradientColors;

/**
 * This class is used as the progress/result loading and display
 * object. It is an added Fragment to add to the current
 * Activity as a modal dialog.
 *
 */
public class System5Fragment extends DialogFragment implements View.OnClickListener {
	
	public static final String TAG = "System5Fragment";
	
	private AppPreferences _appPrefs;
	
	private String _loaderMessage;
	private WindwardApplication _app;
	
	/**
	 * @see StatusDialogClick
	 */
	private StatusDialogClick _sys5ClickListener;
	
	/**
	 * Implement System5Fragment.StatusDialogClick
	 * in any parent activities that want to implement
	 * and use this fragment as a dialog. The fragment
	 * will call parent's implementing finishSystem5Dialog()
	 * method.
	 *
	 */
	public interface StatusDialogClick {
		
		public void finishSystem5Dialog();
	} // Ends StatusDialogClick interface
	
	/** {@inheritDoc} */
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		try {

			_sys5ClickListener = (StatusDialogClick)activity;
			
		} catch (ClassCastException e) {
			
			throw new ClassCastException(activity.toString()+" must implement System5Fragment.StatusDialogClick");
			
		} // Ends try-catch block
	} // Ends onAttach method
	
	/**
	 * A null message is ignored, leaving any earlier one in place. If none was ever set, the
	 * dialog shows the success text.
	 */
	protected void setLoaderMessage(String loaderMessage) {
		
		if (loaderMessage != null) {
			
			_loaderMessage = loaderMessage;
			
		} // Ends if
	} // Ends setLoaderMessage method
	
	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
		
		// Not cancelable, so the OK button is the only user exit, and its cleanup runs before the
		// activity finishes.
		setCancelable(false);
		
		_app = (WindwardApplication)getActivity().getApplication();
		_appPrefs = new AppPreferences(getActivity());
		_appPrefs.SetPrefDefaults(getActivity());
	} // Ends onCreate method
	
	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.layout_appstatus_dialog, container);
		
		Button bt_ok = (Button)view.findViewById(R.id.bt_appstatus_ok);
		bt_ok.setOnClickListener(this);
		
		return view;
	} // Ends onCreateView method
	
	/** {@inheritDoc} */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		
		getDialog().setTitle("Live Inventory Warning");
		
		// No message means the reconnect succeeded. Any message is treated as an error and gets
		// the offline-mode note appended.
		if (_loaderMessage == null) {
			
			_loaderMessage = "System5Loader Message: \n\n Reconnection was a success!";
			
		} else {
			
			_loaderMessage = "System5Loader Message: \n\n"+_loaderMessage+". \n\n Switching to offline Mode. "+
							 "There is no live quantity checking in offline mode. The quantity grabbed for an "+
							 "inventory item is the last known.";
			
		} // Ends if
		
		TextView tv_AppStatus_Message = (TextView)getView().findViewById(R.id.tv_appstatus_message);
		tv_AppStatus_Message.setText(_loaderMessage);
	} // Ends onViewCreated method
	
	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {

		switch(v.getId()) {
		
		case R.id.bt_appstatus_ok:
			
			// Cleared first, so the next launch of System5Activity runs a new check instead of
			// showing this result again.
			_app.setSys5InfoObject(null);
			_sys5ClickListener.finishSystem5Dialog();
			
		break;
		
		} // Ends Switch
		
	} // Ends onClick method
	
	/** {@inheritDoc} */
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Styled here because getView() returns the view only after onCreateView has returned.
		setStyles();
	} // Ends onResume method
	
	private void setStyles() {
		
		Button bt_ok = (Button)getView().findViewById(R.id.bt_appstatus_ok);
		bt_ok.setBackgroundDrawable(setButtonStyle((GradientColor)Gradients.AllGradients().get(GradientColors.Kelly_Green)));
		bt_ok.setShadowLayer(2, 2, 1, Color.BLACK);
		
	} // Ends setStyles method
	
	private Drawable setButtonStyle(GradientColor btnColor) {
		
		GradientDrawable bkg_Pressed = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10,
																	  1,
																	  btnColor.getColorE(), 
																	  new int [] {
																			  		btnColor.getColorC(), btnColor.getColorB(),
																			  		btnColor.getColorB(), btnColor.getColorB(),
																			  		btnColor.getColorB(), btnColor.getColorC()
																			  });
		
		GradientDrawable bkg_Normal = Gradients.newGradientShape(GradientDrawable.Orientation.TR_BL, 10, 10,
															  	     1, 
															  	     btnColor.getColorE(), 
															  	     new int [] {
															  	    	 		btnColor.getColorB(), btnColor.getColorD(),
															  			 		btnColor.getColorD(), btnColor.getColorD(),
															  			 		btnColor.getColorD(), btnColor.getColorB()
															  	     });
		
		// Pressed must be added first. The empty state set matches every state, and a
		// StateListDrawable uses the first match.
		StateListDrawable btn_state = new StateListDrawable();
		btn_state.addState(new int [] {android.R.attr.state_pressed}, bkg_Pressed);
		btn_state.addState(new int [] {}, bkg_Normal);
		btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
		
		return btn_state;
	} // Ends setButtonStyle method
	
} // Ends System5Fragment class
