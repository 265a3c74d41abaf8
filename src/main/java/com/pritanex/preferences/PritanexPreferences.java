package com.pritanex.preferences;

/**
 * Units differ between keys: auto power-off is in minutes, the battery timer in seconds. The timer
 * setting applies system-wide.
 */
public class PritanexPreferences {

	/**
	  * in minutes<br>
	  * Default: 300m<br>
	  */
	public static final String autoPowerOffTimeInt = "PritanexPreferences.autoPowerOffTimeInt 300";

	/**
	  * in seconds<br>
	  * Default: 60<br>
	  * This preference is system wide. Care should be made when changing this
	  * preference as other applications, that have disabled extended battery mode
	  * will also recieve this change
	  *
	  */
	public static final String extendedBatteryTimerIntervalInt = "PritanexPreferences.extendedBatteryTimerIntervalInt 60";



}
