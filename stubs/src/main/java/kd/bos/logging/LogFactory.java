// Stand-in for the host platform: loggers over java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

public class LogFactory {
	public static Log getLog(Class<?> cls) {
		final Logger l = Logger.getLogger(cls.getName());
		return new Log() {
			public void info(String msg, Object... args) { log(l, Level.INFO, msg, args); }
			public void error(String msg, Object... args) { log(l, Level.SEVERE, msg, args); }
			public void error(Throwable t) { l.log(Level.SEVERE, String.valueOf(t), t); }
			public void debug(String msg, Object... args) { log(l, Level.FINE, msg, args); }
		};
	}

	private static void log(Logger l, Level level, String msg, Object[] args) {
		if (!l.isLoggable(level)) {
			return;
		}
		Throwable t = args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
		String text = String.valueOf(msg);
		for (Object a : args) {
			if (a != t && text.contains("{}")) {
				text = text.replaceFirst("\\{\\}", Matcher.quoteReplacement(String.valueOf(a)));
			}
		}
		l.log(level, text, t);
	}
}
