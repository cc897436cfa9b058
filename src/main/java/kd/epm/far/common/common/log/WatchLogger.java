/*
 * Only info depends on watch; debug and error always go to the matching platform level.
 */
package kd.epm.far.common.common.log;

import kd.bos.logging.Log;

/**
 * The project's logger; every entry is written through the platform log of the owning class.
 */
public class WatchLogger {

	private final Log log;
	private final boolean watch;

	/**
	 * Package-private, so loggers are made only through BcmLogFactory.
	 */
	WatchLogger(Log log, boolean watch) {
		this.log = log;
		this.watch = watch;
	}

	public void info(String msg) {
		if (watch) {
			log.info(msg);
		} else {
			log.debug(msg);
		}
	}

	public void debug(String msg) {
		log.debug(msg);
	}

	public void error(String msg) {
		log.error(msg);
	}

	/**
	 * Logs the throwable alone, with no message text.
	 */
	public void error(Throwable t) {
		log.error(t);
	}

	public void error(String msg, Throwable t) {
		log.error(msg, t);
	}
}
