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

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	public static String getEmpty() {
		return "";
	}

	public static String getStringValue(Object o) {
		return o == null ? "" : o.toString();
	}

	public static String leftPad(String s, int size, char pad) {
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < size; i++) {
			sb.append(pad);
		}
		return sb.append(s).toString();
	}

	public static String rightPad(String s, int size, char pad) {
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < size) {
			sb.append(pad);
		}
		return sb.toString();
	}
}
