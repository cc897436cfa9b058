// Stand-in for the base library: string checks.
package kd.epm.epbs.common.util;

public class StringUtils {
	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
