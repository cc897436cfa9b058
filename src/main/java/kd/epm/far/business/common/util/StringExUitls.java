/*
 * Locale-independent string helpers.
 */
package kd.epm.far.business.common.util;

import java.util.Locale;

/**
 * String helpers.
 */
public class StringExUitls {

	/**
	 * Locale-independent lower case; null stays null.
	 */
	public static String toLowerCase(String value) {
		// Locale.ENGLISH avoids locale-specific case rules, such as Turkish mapping "I" to a
		// dotless i.
		return value == null ? null : value.toLowerCase(Locale.ENGLISH);
	}
}
