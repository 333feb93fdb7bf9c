// Replacement for the outside request library's ValidateUtil, written from its callers:
// null/empty checks and "does this text parse" checks.
package com.infinite.network.sender;

public class ValidateUtil {

	/** True for null, and for text that is empty after trim or reads "null" (org.json's text for a JSON null). */
	public static boolean isNull(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			String s = o.toString().trim();
			return s.length() == 0 || s.equalsIgnoreCase("null");
		}
		return false;
	}

	/** True when Integer.parseInt(s) succeeds. */
	public static boolean isInt(String s) {
		if (s == null) {
			return false;
		}
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** True when Float.parseFloat(s) succeeds. */
	public static boolean isFloat(String s) {
		if (s == null) {
			return false;
		}
		try {
			Float.parseFloat(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
