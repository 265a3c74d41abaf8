/*
 * A dialog that cannot be cancelled and reminds the user of opening or closing tasks when the
 * alarm timer fires. onAttach requires the host activity to implement TimeClick, and the OK and
 * snooze buttons forward to passTaskState and finishTimeDialog; the fragment never dismisses
 * itself from a click. On every onResume it reads the application's current timer and its
 * checklist and inventory-count status to choose the title and message, dismissing itself if there
 * is no timer. It then restyles both buttons. TimerandTimerTask adds it to the fragment manager
 * under the tag "TimeDialogFragment".
 */
package com.seltedex.alarm;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.seltedex.AppPreferences;
import com.seltedex.GradientColor;
import com.seltedex.Gradients;
import com.seltedex.R;
import com.seltedex.WindwardApplication;
import com.seltedex.enums.AlarmType;
import com.seltedex.enums.ChecklistFlag;
import com.seltedex.enums.GradientColors;
import com.seltedex.enums.InventoryCountFlag;

public class TimeDialogFragment extends DialogFragment implements OnClickListener {
	private WindwardApplication _app;
	private AppPreferences _appPrefs;
	/**
	 * Callbacks the host activity must supply: passTaskState for OK and finishTimeDialog for
	 * snooze.
	 */
	public interface TimeClick{
		public void passTaskState();
		public void finishTimeDialog();
	} 
	public static final String TAG = TimeDialogFragment.class.getSimpleName();
	TimeClick timeClickListener;
	@Override
	public void onAttach(Activity a){
		super.onAttach(a);
		try{
			timeClickListener = (TimeClick) a;
		}catch (ClassCastException e){
			throw new ClassCastException(a.toString()+" must implement timeClickListener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
		// Because the dialog cannot be cancelled, back presses and outside touches do nothing, and
		// the two buttons are the only way out through the host.
		setCancelable(false);
		_app = (WindwardApplication) getActivity().getApplication();
		_appPrefs = new AppPreferences(getActivity());
		_appPrefs.SetPrefDefaults(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.layout_time_dialog, container);
		
		Button bt_ok = (Button) view.findViewById(R.id.bt_time_ok);
		bt_ok.setOnClickListener(this);
		
		Button bt_snooze = (Button) view.findViewById(R.id.bt_time_snooze);
		bt_snooze.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onClick(View v){
		// Clicks from any other view id fall through and are ignored.
		switch (v.getId()){
		case R.id.bt_time_ok:
			timeClickListener.passTaskState();
			break;
		case R.id.bt_time_snooze:
			timeClickListener.finishTimeDialog();
			break;
		}
	}
	
	/**
	 * Needs the view from onCreateView, so it may only run after the view exists, as it does from
	 * onResume. In the opening case the three checks are mutually exclusive. With checklist and
	 * count both due, the combined reminder is shown; with only one due, that one is shown; with
	 * neither due, tv_timer keeps the layout's text.
	 */
	private void timerFragmentCreation(){
		TextView tv_timer = (TextView)getView().findViewById(R.id.tv_timer);
		if (_app.getTimer() == null){
			this.dismissAllowingStateLoss();
		}else if (_app.getTimer()._alarmType == AlarmType.opening){
			this.getDialog().setTitle(getResources().getString(R.string.app_name) + " Opening Timer");
			if (_app.getLastCheckListCompletedInfo().doWeNeedCheckList(getActivity(), ChecklistFlag.Opening)
					&& _app.getLastCountCompleted().doWeNeedCount(getActivity(), InventoryCountFlag.opening)){
				tv_timer.setText("Remember to do your opening CheckList and Inventory Count");
			}
			if (_app.getLastCheckListCompletedInfo().doWeNeedCheckList(getActivity(), ChecklistFlag.Opening)
					&& !_app.getLastCountCompleted().doWeNeedCount(getActivity(), InventoryCountFlag.opening)){
				tv_timer.setText("Remember to do your opening CheckList");
			}
			if (!_app.getLastCheckListCompletedInfo().doWeNeedCheckList(getActivity(), ChecklistFlag.Opening)
					&& _app.getLastCountCompleted().doWeNeedCount(getActivity(), InventoryCountFlag.opening)){
				tv_timer.setText("Remember to do your Inventory Count");
			}
		}else if (_app.getTimer()._alarmType == AlarmType.closing) {
			this.getDialog().setTitle(getResources().getString(R.string.app_name) + " Closing Timer");
			tv_timer.setText("Remember to Do your Closing CheckList");
		}else{
			this.getDialog().setTitle(getResources().getString(R.string.app_name) + " Unknown Timer");
			tv_timer.setText("Unknown Timer");
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		// The message is set before styling. setStyles still runs after a dismissal, because
		// getView is still available in the same call.
		timerFragmentCreation();
		setStyles();
	}
	
	/**
	 * OK is green and snooze is red, each with a black text shadow offset 2 by 1 with radius 2.
	 */
	private void setStyles(){
		Button bt_done = (Button)getView().findViewById(R.id.bt_time_ok);
		Button bt_cancel = (Button)getView().findViewById(R.id.bt_time_snooze);
		
		bt_done.setBackgroundDrawable(setButtonStyle(
				(GradientColor)Gradients.AllGradients().get(GradientColors.Kelly_Green)));
		bt_done.setShadowLayer(2, 2, 1, Color.BLACK);
		
		bt_cancel.setBackgroundDrawable(setButtonStyle(
				(GradientColor)Gradients.AllGradients().get(GradientColors.Red)));
		bt_cancel.setShadowLayer(2, 2, 1, Color.BLACK);
	}
	
	/**
	 * Builds a two-state background for one palette. Both states pass colour E as the
	 * single-colour argument. The pressed state uses the stops C, B, B, B, B, C, and the normal
	 * state uses B, D, D, D, D, B.
	 */
	private Drawable setButtonStyle(GradientColor btnColor){
		// Button Colors
		
		GradientDrawable bkg_Pressed = Gradients.newGradientShape(Orientation.TR_BL, 
				10.f,10.f,1,
				btnColor.getColorE(),
				new int[]{btnColor.getColorC(),
						btnColor.getColorB(),btnColor.getColorB(),
						btnColor.getColorB(),btnColor.getColorB(),
						btnColor.getColorC()
						});
		GradientDrawable bkg_Normal = Gradients.newGradientShape(Orientation.TR_BL, 
				10.f,10.f,1,
				btnColor.getColorE(),
				new int[]{btnColor.getColorB(),
						btnColor.getColorD(),btnColor.getColorD(),
						btnColor.getColorD(),btnColor.getColorD(),
						btnColor.getColorB()
						});
		
		StateListDrawable btn_state = new StateListDrawable();
		// The pressed entry goes first, because the empty state set that follows matches every
		// state and would otherwise always win.
		btn_state.addState(new int[]{android.R.attr.state_pressed}, bkg_Pressed);
		btn_state.addState(new int[]{}, bkg_Normal);
		btn_state.setExitFadeDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
		
		
		return btn_state;
	}
	
}
