// Stand-in for the host platform: the permission cache; this stand-in caches no permissions, so there is nothing to clear.
package kd.bos.permission.cache;

public class CacheMrg {
	public static void clearAllCache() {
	}
}
