package kd.epm.far.business.common.util;

/**
 * Length helpers for display names.
 */
public class StringLengthUtil {

	/**
	 * Cuts a name longer than maxLength characters to maxLength - 1 characters plus "…"; null
	 * stays null.
	 */
	public static String cropNameString(String name, int maxLength) {
		if (name == null || name.length() <= maxLength) {
			return name;
		}
		// Example: "abcdef" with maxLength 4 gives "abc…", which is again 4 characters long.
		return name.substring(0, maxLength - 1) + "…";
	}
}
