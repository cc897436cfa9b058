// Stand-in for the host platform: a logger; "{}" in a message takes the next argument, a last Throwable argument is the cause.
package kd.bos.logging;

public interface Log {
	void info(String msg, Object... args);

	void error(String msg, Object... args);

	void error(Throwable t);

	void debug(String msg, Object... args);
}
