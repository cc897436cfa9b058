// Stand-in for the host platform: the platform exception, its message formatted from the error code.
package kd.bos.exception;

public class KDException extends RuntimeException {
	private final ErrorCode errorCode;

	public KDException(ErrorCode errorCode, Object... args) {
		super(format(errorCode, args), firstCause(args));
		this.errorCode = errorCode;
	}

	public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
		super(format(errorCode, args), cause);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	private static Throwable firstCause(Object[] args) {
		return args != null && args.length == 1 && args[0] instanceof Throwable ? (Throwable) args[0] : null;
	}

	private static String format(ErrorCode code, Object[] args) {
		String pattern = code == null ? null : code.getMessage();
		if (pattern == null) {
			return null;
		}
		if (args == null || args.length == 0) {
			return pattern;
		}
		Object[] shown = args.clone();
		for (int i = 0; i < shown.length; i++) {
			if (shown[i] instanceof Throwable) {
				shown[i] = ((Throwable) shown[i]).getMessage();
			}
		}
		try {
			return String.format(pattern, shown);
		} catch (RuntimeException e) {
			return pattern;
		}
	}
}
