// Stand-in for the host platform: a per-thread cache of computed values, emptied by HostStore.reset().
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ThreadCache {
	private static volatile int generation;
	private static final ThreadLocal<Map<String, Object>> CACHE = ThreadLocal.withInitial(HashMap::new);
	private static final ThreadLocal<int[]> SEEN = ThreadLocal.withInitial(() -> new int[]{-1});

	public static void clearAll() {
		generation++;
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(String key, Supplier<T> supplier) {
		Map<String, Object> map = CACHE.get();
		if (SEEN.get()[0] != generation) {
			map.clear();
			SEEN.get()[0] = generation;
		}
		if (map.containsKey(key)) {
			return (T) map.get(key);
		}
		T value = supplier.get();
		map.put(key, value);
		return value;
	}
}
