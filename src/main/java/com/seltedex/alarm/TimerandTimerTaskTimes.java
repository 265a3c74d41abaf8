/*
 * Holds the start, pause and carried-over elapsed times, in milliseconds, that TimerandTimerTask
 * uses to resume its 30-second alarm cycle; a start time of zero means no start yet, and
 * clearAllValues resets all three.
 */
package com.seltedex.alarm;

public class TimerandTimerTaskTimes {
	
	private long _startTime = 0;
	private long _pauseTime = 0;
	private long _timeDifference = 0;
	
	public void setStartTime(long startTime){
		_startTime = startTime;
	}
	
	public void setPauseTime(long pauseTime){
		_pauseTime = pauseTime;
	}
	
	public long getStartTime(){
		return _startTime;
	}
	
	public long getPauseTime(){
		return _pauseTime;
	}
	public void setTimeDifference(long start, long pause){ _timeDifference = start - pause;}
	public void setTimeDifference(long difference){ _timeDifference = difference;}
	public long getTimeDifference(){ return _timeDifference; }
	public void clearAllValues(){
		_startTime=0;
		_pauseTime = 0;
		_timeDifference = 0;
	}

}
