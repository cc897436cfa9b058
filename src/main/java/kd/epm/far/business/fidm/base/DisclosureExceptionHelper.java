package kd.epm.far.business.fidm.base;

/**
 * Builds the error text shown to the user for an exception.
 */
public class DisclosureExceptionHelper {

	/**
	 * The title, the exception and at most maxStackLines lines of its stack trace.
	 */
	public static String buildExceptionMsg(String title, Throwable ex, int maxStackLines) {
		StringBuilder msg = new StringBuilder(title == null ? "" : title);
		if (ex == null) {
			return msg.toString();
		}
		msg.append("\n").append(ex.toString());
		StackTraceElement[] stack = ex.getStackTrace();
		for (int i = 0; i < stack.length && i < maxStackLines; i++) {
			msg.append("\n\tat ").append(stack[i].toString());
		}
		return msg.toString();
	}
}
