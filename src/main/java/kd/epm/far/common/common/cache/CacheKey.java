/*
 * Every prefix begins with BasePrefixString, so clearing by that base removes cache, preview and
 * module-calculation entries together, e.g. far_dm_preview_ matches it.
 */
package kd.epm.far.common.common.cache;

/**
 * Key prefixes of the cache entries the application makes, so that they can be cleared by
 * prefix.
 */
public class CacheKey {

	public static final String BasePrefixString = "far_dm";

	public static final String PrefixString = BasePrefixString + "_cache_";

	public static final String PreviewPrefixString = BasePrefixString + "_preview_";

	public static final String ModuleCalcPrefixString = BasePrefixString + "_modulecalc_";
}
