// Stand-in for the base library: id checks; an id is valid when it is a whole number other than 0.
package kd.epm.epbs.common.util;

public class LongUtil {
	public static boolean isvalidLong(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue() != 0L;
		}
		if (value == null) {
			return false;
		}
		try {
			return Long.parseLong(value.toString().trim()) != 0L;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
