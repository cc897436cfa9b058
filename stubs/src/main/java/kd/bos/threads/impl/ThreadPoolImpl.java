// Stand-in for the host platform: a ThreadPool over an executor; each task runs with the given request context set on its thread.
package kd.bos.threads.impl;

import java.util.concurrent.ExecutorService;

import kd.bos.context.RequestContext;
import kd.bos.threads.ThreadPool;

public class ThreadPoolImpl implements ThreadPool {
	private final ExecutorService executor;

	public ThreadPoolImpl(ExecutorService executor) {
		this.executor = executor;
	}

	@Override
	public void execute(Runnable runnable, RequestContext requestContext) {
		executor.execute(() -> {
			RequestContext previous = RequestContext.get();
			RequestContext.set(requestContext);
			try {
				runnable.run();
			} finally {
				RequestContext.set(previous);
			}
		});
	}
}
