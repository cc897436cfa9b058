/*
 * Functional contract for a unit of work that takes no arguments and returns nothing, so a lambda
 * can stand in for it.
 */
package kd.epm.far.business.common.thread;

/**
 * A piece of work handed to a thread pool of ThreadPoolService.
 */
@FunctionalInterface
public interface IRunner {

	void doRun();
}
