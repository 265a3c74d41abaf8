/*
 * Escapes text before it goes into a JSON payload, and desanitize reverses that escaping, so the
 * two methods are meant to be used as a pair. For non-empty input, each backslash is doubled
 * first, then each % and each & is doubled. Null or empty input is returned unchanged.
 */
package com.seltedex.system5;

import com.seltedex.business.Log;

public class JSONFunc {
	
	private static final String DEBUG_TAG = "com.seltedex.system5.JSONFunc";
	
	public static String sanitize (String unsanitized) {
		
		if (unsanitized != null && unsanitized.contains("\\"))
			Log.d(DEBUG_TAG + ".sanitize", unsanitized);
		
		String sanitized = "";

		// Example: a\b%c&d becomes a\\b%%c&&d.
		if (unsanitized != null && unsanitized.length() > 0) {
			for (int i=0; i<unsanitized.length(); i++) {
				if (unsanitized.charAt(i) == '\\') {
					sanitized += "\\\\";
				}
				else {
					sanitized += unsanitized.charAt(i);
				}
			}
			sanitized = sanitized.replaceAll("%", "%%").replaceAll("&", "&&");
		}
		else
			sanitized = unsanitized;
		
		
		return sanitized;
	}

	public static String desanitize (String sanitized) {
		
		if (sanitized != null && sanitized.contains("\\"))
			Log.d(DEBUG_TAG + ".desanitize", sanitized);
		
		String desanitized = sanitized;

		if (sanitized != null && sanitized.length() > 0) {
			// Undoes the doubling from sanitize, so a\\b%%c&&d returns to a\b%c&d.
			desanitized = desanitized.replaceAll("%%","%").replaceAll("&&", "&");
			if (desanitized.contains("\\\\")) {
				// Collapse doubled backslashes back to single ones (literal replacement)
				desanitized = desanitized.replace("\\\\","\\");
			}
		}
		else
			desanitized = sanitized;
		
		return desanitized;
	}

}
