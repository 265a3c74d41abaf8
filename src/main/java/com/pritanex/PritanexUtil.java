package com.pritanex;

/**
 * Helper class for diverse Pritanex utilities
 *
 */
public class PritanexUtil {

	private PritanexUtil(){}
	
	/**
	 * Creates a HEX String representation from the data provided in <code>b</code>
	 * @param b Byte array
	 * @return HEX String
	 */
	public static String getHexString(byte... b) {
		
		if(b == null)return "null";
		// Returning early avoids a capacity of -1 below, which StringBuffer rejects.
		if(b.length == 0)return "";
		
	    // Two hex digits per byte plus one space between bytes: 3 bytes give 8 characters, as in
	    // "0A FF 10".
	    StringBuffer result = new StringBuffer(b.length * 3 - 1);

	    for (int i=0; i<b.length; i++) {
	    	if(i != 0)result.append(" ");
	    	// Masking turns -1 into 255. Adding 0x100 keeps the leading zero: 0x0A becomes "10a",
	    	// then "0A".
	    	result.append(Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1).toUpperCase());
	    }
	    
	    return result.toString();
	}
	
}
