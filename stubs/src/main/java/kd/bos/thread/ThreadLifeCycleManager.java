// Stand-in for the host platform: wraps an executor so its threads are managed by the platform; here the executor is used as is.
package kd.bos.thread;

import java.util.concurrent.ExecutorService;

public class ThreadLifeCycleManager {
	public static ExecutorService wrapExecutorService(ExecutorService executor) {
		return executor;
	}
}
