// Stand-in for the base library: describes the first cause of an error: its text and up to the given number of stack lines.
package kd.epm.epbs.common.util;

public class ThrowableHelper {
	public static String generateFirstThreadCauseMessageInfo(Throwable e, int maxLines) {
		Throwable cause = e;
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		StringBuilder info = new StringBuilder(cause.toString());
		StackTraceElement[] trace = cause.getStackTrace();
		for (int i = 0; i < trace.length && i < maxLines; i++) {
			info.append("\n\tat ").append(trace[i]);
		}
		return info.toString();
	}
}
