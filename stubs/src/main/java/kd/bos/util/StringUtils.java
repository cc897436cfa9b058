// Stand-in for the host platform: string helpers.
package kd.bos.util;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static String getEmpty() {
		return "";
	}

	public static String getStringValue(Object o) {
		return o == null ? "" : o.toString();
	}
}
