/*
 * Runs a step and swallows any Exception after logging it with its stack trace; an Error is not
 * caught and still propagates.
 */
package kd.epm.far.common.common.util;

import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

public class RunUtils {

	private static final WatchLogger logger = BcmLogFactory.getWatchLogInstance(RunUtils.class);

	/**
	 * Runs the step; an exception is logged under the given message and not passed on.
	 */
	public static void executeWithOutExption(Runnable step, String errorMsg) {
		try {
			step.run();
		} catch (Exception e) {
			logger.error(errorMsg, e);
		}
	}
}
