// Stand-in for the host platform: creates the context a pooled worker thread runs under.
package kd.bos.context;

public class RequestContextCreator {
	public static RequestContext createForThreadPool() {
		return RequestContext.get().copy();
	}
}
