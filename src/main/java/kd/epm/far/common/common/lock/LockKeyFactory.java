/*
 * A KeyedStore of its own, so lock entries never mix with the common cache or get cleared along
 * with it.
 */
package kd.epm.far.common.common.lock;

import kd.epm.far.common.common.cache.GlobalCacheServiceHelper.KeyedStore;

/**
 * The in-process lock objects, by key.
 */
public class LockKeyFactory {

	private static final KeyedStore LOCAL_LOCK = new KeyedStore();

	public static KeyedStore getLocalLock() {
		return LOCAL_LOCK;
	}
}
