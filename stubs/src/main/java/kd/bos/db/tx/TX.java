// Stand-in for the host platform: opens transaction scopes on the current thread.
package kd.bos.db.tx;

public class TX {
	static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

	public static TXHandle required() {
		TXHandle cur = CURRENT.get();
		TXHandle h = new TXHandle(cur == null ? null : rootOf(cur), cur);
		CURRENT.set(h);
		return h;
	}

	public static TXHandle requiresNew() {
		TXHandle h = new TXHandle(null, CURRENT.get());
		CURRENT.set(h);
		return h;
	}

	/** The transaction the current thread runs in, or null. */
	public static TXHandle current() {
		return CURRENT.get();
	}

	private static TXHandle rootOf(TXHandle h) {
		return h.root();
	}
}
