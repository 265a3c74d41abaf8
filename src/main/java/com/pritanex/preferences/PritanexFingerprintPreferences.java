package com.pritanex.preferences;

/**
 * Keys follow the key-space-default format. A timeout of 0 waits with no limit. WSQ level 0 is
 * lossless, and the default is 12.
 */
public class PritanexFingerprintPreferences {

	/**
	  * in ms<br>
	  * Default: 0<br>
	  * 0 = no timeout
	  */
	public static final String enrollTimeoutInt = "PritanexFingerprintPreferences.enrollTimeoutInt 0";

	/**
	  * in ms<br>
	  * Default: 0<br>
	  * 0 = no timeout
	  */
	public static final String verifyTimeoutInt = "PritanexFingerprintPreferences.verifyTimeoutInt 0";

	/**
	  * in ms<br>
	  * Default: 0<br>
	  * 0 = no timeout
	  */
	public static final String identifyTimeoutInt = "PritanexFingerprintPreferences.identifyTimeoutInt 0";

	/**
	  * Umbers<br>
	  * Default: 12<br>
	  * 0 = Lossless compression<br>
	  * >0 = Wsq compression (lower is less compression)<br>
	  */
	public static final String wsqCompressionLevelInt = "PritanexFingerprintPreferences.wsqCompressionLevelInt 12";

}
