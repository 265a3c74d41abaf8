package com.pritanex.preferences;

/**
 * The region key text is spelled "RegionCodeInt" with a capital R, unlike the field name. Lookups
 * must use the string as written. The default region code is 1.
 */
public class PritanexProxcardPreferences {

	/**
	  * boolean<br>
	  * Default: true
	  */
	public static final String vibrateOnScanBool = "PritanexProxcardPreferences.vibrateOnScanBool true";

	/**
	  * boolean<br>
	  * Default: true
	  */
	public static final String beepOnScanBool = "PritanexProxcardPreferences.beepOnScanBool true";

	/**
	  * in ms<br>
	  * Default: 5000ms
	  */
	public static final String scanTimeoutInt = "PritanexProxcardPreferences.scanTimeoutInt 5000";

	/**
	  * 0 = Russian<br>
	  * 1 (default) = Altshulle Europe<br>
	  * 2 = Atlshulle US1<br>
	  * 3 = Altshulle US2<br>
	  * 4 = Japanese<br>
	  * 5 = OKI<br>
	  */
	public static final String regionCodeInt = "PritanexProxcardPreferences.RegionCodeInt 1";


	/**
	  * Remove leading zero from EM4x05 cards<br>
	  * Default: True
	  */
	public static final String EM4x05_removeLeadingZeroBool = "PritanexProxcardPreferences.EM4x05_removeLeadingZeroBool true";

}
