/*
 * One static KeyedStore serves as the common cache for the whole process; callers reach it through
 * getCommonCache and read, fill or clear entries by key.
 */
package kd.epm.far.common.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * The application's shared in-process cache.
 */
public class GlobalCacheServiceHelper {

	private static final KeyedStore COMMON_CACHE = new KeyedStore();

	public static KeyedStore getCommonCache() {
		return COMMON_CACHE;
	}

	/**
	 * Values by string key.
	 */
	public static class KeyedStore {

		/**
		 * ConcurrentHashMap refuses null values, and getOrLoad respects that by skipping the put.
		 */
		private final Map<String, Object> values = new ConcurrentHashMap<>();

		/**
		 * A null from the loader is returned but not kept, so the next call loads again.
		 */
		public Object getOrLoad(String key, Supplier<Object> loader) {
			Object value = values.get(key);
			if (value == null) {
				value = loader.get();
				if (value != null) {
					values.put(key, value);
				}
			}
			return value;
		}

		public Object getIfPresent(String key) {
			return values.get(key);
		}

		/**
		 * For example, CacheKey.PreviewPrefixString drops all preview entries and leaves the
		 * others.
		 */
		public void invalidateStartsWithKey(String prefix) {
			values.keySet().removeIf(key -> key.startsWith(prefix));
		}
	}
}
