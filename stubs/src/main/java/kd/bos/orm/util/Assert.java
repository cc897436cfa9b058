// Stand-in for the host platform: argument checks.
package kd.bos.orm.util;

public class Assert {
	public static void notNull(Object o) {
		if (o == null) {
			throw new IllegalArgumentException("[Assertion failed] - this argument is required; it must not be null");
		}
	}

	public static void noNullElements(Object[] array) {
		for (Object o : array) {
			if (o == null) {
				throw new IllegalArgumentException("[Assertion failed] - this array must not contain any null elements");
			}
		}
	}
}
