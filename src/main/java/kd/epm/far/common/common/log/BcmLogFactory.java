/*
 * Wraps the platform log of the given class in a new WatchLogger on each call; the one-argument
 * form always watches.
 */
package kd.epm.far.common.common.log;

import kd.bos.logging.LogFactory;

public class BcmLogFactory {

	public static WatchLogger getWatchLogInstance(Class<?> cls) {
		return getWatchLogInstance(true, cls);
	}

	/**
	 * With watch false, info entries are written at debug level only.
	 */
	public static WatchLogger getWatchLogInstance(boolean watch, Class<?> cls) {
		return new WatchLogger(LogFactory.getLog(cls), watch);
	}
}
