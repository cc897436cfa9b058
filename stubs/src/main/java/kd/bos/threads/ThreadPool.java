// Stand-in for the host platform: a pool that runs tasks under a given request context.
package kd.bos.threads;

import kd.bos.context.RequestContext;

public interface ThreadPool {
	void execute(Runnable runnable, RequestContext requestContext);
}
