/*
 * Hands out increasing long ids from a timestamp and the last id given, using a lock-free retry
 * loop. genStringId and genStringIds only turn these ids into text.
 */
package kd.epm.far.common.common.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * New ids: the milliseconds since 2020-01-01 shifted left by 22 bits, so each millisecond leaves
 * room for about four million ids. Ids only grow, also when the clock goes back.
 */
public class GlobalIdUtil {

	private static final long EPOCH = 1577836800000L;

	private static final AtomicLong LAST = new AtomicLong();

	public static long genGlobalLongId() {
		long candidate = (System.currentTimeMillis() - EPOCH) << 22;
		while (true) {
			long last = LAST.get();
			// Two calls in the same millisecond get c and c+1, and if the clock falls behind,
			// last+1 is used. A failed compareAndSet means another thread moved LAST, so the loop
			// rereads it.
			long next = Math.max(candidate, last + 1);
			if (LAST.compareAndSet(last, next)) {
				return next;
			}
		}
	}

	public static String genStringId() {
		return String.valueOf(genGlobalLongId());
	}

	public static String[] genStringIds(int count) {
		String[] ids = new String[count];
		for (int i = 0; i < count; i++) {
			ids[i] = genStringId();
		}
		return ids;
	}
}
