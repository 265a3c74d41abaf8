package com.seltedex.alarm;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Handler;

import com.seltedex.business.Log;
import com.seltedex.enums.AlarmType;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot alarm: each startAlarmTimer schedules a single run, and a further run needs another
 * start.
 */
public class TimerandTimerTask {


	private static final long ALARM_INTERVAL = 30000L; 				// 30 seconds
	private static final long ALARM_DELAY = ALARM_INTERVAL / 10;	// 3 seconds
	public final String DEBUGTAG = TimerandTimerTask.class.getName();
	/**
	 * The Handler binds to the thread that creates this object; timer-thread runs post through it
	 * so the fragment work happens on that thread.
	 */
	private final Handler handler = new Handler();
	private Timer timer;
	private TimerTask alarmTask;
	
	public AlarmType _alarmType;
	private boolean runTimeFragment = true;
	TimerandTimerTaskTimes _times;
	
	private Activity _activity = null;
	
	public void startAlarmTimer(AlarmType alarmType, Activity activity, TimerandTimerTaskTimes times){		
		_alarmType = alarmType;
		timer = new Timer();
		_activity = activity;
		_times = times;
		
		alarmTask = new TimerTask() {
			@Override
			public void run() {
			    handler.post(new Runnable() {
					@Override
					public void run() {
						needTimerDialogFragment();
					}
			    });
			}
		};
		// schedule(task, delay) fires once after the computed delay.
		timer.schedule(alarmTask, calculateIntervals());
	}
	
	/**
	 * Makes the elapsed time, summed across pauses, reach 30 s. Example: start 0, pause 10 000,
	 * resume 25 000 gives 10 000 + 15 000 = 25 000, so the delay is 5 000.
	 */
	private long calculateIntervals(){
		long startInterval = 0;
		if (_times.getStartTime() == 0){
			//startTime is zero so that means no start ever has happened yet
			//Therefore set the timer to the desired intervals
			startInterval = ALARM_DELAY;
		} else if (_times.getStartTime() > 0){
			// start has happened already
			// need to check the pause times to start to see if an interval has been broken
			long startToPause = _times.getPauseTime() - _times.getStartTime();
			// Start must be reset to now before pauseToStart is computed, or the gap would be
			// measured from the old start.
			_times.setStartTime(Calendar.getInstance().getTimeInMillis()); // this has to have been set before
				// just making sure that the start time is set for this new time change
			long pauseToStart = _times.getStartTime() - _times.getPauseTime();
			
			if (_times.getTimeDifference() == 0){
				//no interval has been broken yet
				_times.setTimeDifference(pauseToStart + startToPause);
				// Past 30 s the alarm fires after one second, and the difference is cleared to
				// begin a fresh interval.
				if (_times.getTimeDifference() >= 30000){
					//setting alarm interval to be one second and then
					// refresh the difference so it puts TimerTask on
					// normal time line
					startInterval = 1000;
					_times.setTimeDifference(0);
				}else{
					//there is still time left until 30 seconds so this
					// is the interval needed for now
					startInterval = 30000 - _times.getTimeDifference();
				}
				
			}else{
				// An interval has been broken and need to take that into account
				long previousTimeDifference = _times.getTimeDifference();
				_times.setTimeDifference(pauseToStart + startToPause);
				previousTimeDifference += _times.getTimeDifference();
				if (previousTimeDifference >= 30000){
					startInterval = 1000;
					_times.setTimeDifference(0);
				}else{
					startInterval = 30000 - previousTimeDifference;
					_times.setTimeDifference(previousTimeDifference);
				}
			}
			
		}
		return startInterval;
	}
	
	public void stopAlarmTimer(){
		try{
			if (timer != null) timer.cancel();
			if (alarmTask != null) alarmTask.cancel();
		}catch (Exception e){
			Log.e(DEBUGTAG +"stopAlarmTimer()", "Tried to stop a timer that doesn't exist",e);
		}
	}
	public void setNeedAlarmCheck(boolean setAlarmCheck){
		runTimeFragment = setAlarmCheck;
	}
	private void needTimerDialogFragment(){
		// Shows at most one dialog until setNeedAlarmCheck(true) re-arms it.
		if (runTimeFragment){ // if true then come bring up the alarm fragment
			showTimeDialog();
			runTimeFragment = false; // stop more times from making it get here until you turn it back on
		} // if false then it doesn't miss anything, and continues on.
	}
	
	private void showTimeDialog(){
		// An existing dialog with this tag is removed in the same transaction, so only one is
		// shown.
		TimeDialogFragment timeDialog = (TimeDialogFragment) _activity.getFragmentManager().findFragmentByTag("TimeDialogFragment");
		FragmentTransaction ftTimeDialog = _activity.getFragmentManager().beginTransaction();
		if (timeDialog != null){
			ftTimeDialog.remove(timeDialog);
		}
		// Showing the dialog clears the difference and stamps the pause time, so the next start
		// measures from this moment.
		_times.setTimeDifference(0);
		_times.setPauseTime(Calendar.getInstance().getTimeInMillis());
		timeDialog = new TimeDialogFragment();
		
		ftTimeDialog.add(timeDialog, "TimeDialogFragment");
		// Allows the timer to show the dialog even after the activity has saved its state.
		ftTimeDialog.commitAllowingStateLoss();
	
	} 
	
}
