/*
 * Converts loose values to Long ids and checks them; isValidLong just calls isvalidLong.
 */
package kd.epm.far.common.common.util;

public class LongUtil {

	/**
	 * Null and blank text give 0. Other text must hold a whole number, otherwise
	 * NumberFormatException is thrown.
	 */
	public static Long toLong(Object value) {
		if (value == null) {
			return 0L;
		}
		if (value instanceof Number) {
			// Any Number is cut to its whole part, e.g. 3.9 gives 3, while the text "3.9" throws
			// NumberFormatException.
			return ((Number) value).longValue();
		}
		// Trimmed first, so " 42 " gives 42.
		String text = value.toString().trim();
		if (text.isEmpty()) {
			return 0L;
		}
		return Long.parseLong(text);
	}

	/**
	 * An id is valid when it is a whole number other than 0; null, blank and unparsable values are
	 * not.
	 */
	public static boolean isvalidLong(Object value) {
		try {
			return toLong(value) != 0L;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isValidLong(Object value) {
		return isvalidLong(value);
	}
}
