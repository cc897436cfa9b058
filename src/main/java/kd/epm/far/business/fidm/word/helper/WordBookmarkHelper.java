/*
 * Reads and writes component bookmarks stored as "bookmark":{"key":name} in a component's JSON. It
 * generates names from the component id with a fixed prefix and recognises names made that way.
 */
package kd.epm.far.business.fidm.word.helper;

import com.alibaba.fastjson.JSONObject;

import kd.bos.util.StringUtils;

/**
 * 组件书签:组件属性里的"bookmark":{"key":书签名};本系统创建的书签名以"module"开头
 */
public class WordBookmarkHelper {
	public static final String BookmarkPrefix = "module";

	/**
	 * Plain concatenation, so 42 gives "module42" and a null id gives "modulenull".
	 */
	public static String createBookmarName(Long id) {
		return BookmarkPrefix + id;
	}

	public static boolean isOwnerBookmark(String bookmarkKey) {
		// The prefix check is case sensitive: "Module1" is not treated as owned.
		return StringUtils.isNotEmpty(bookmarkKey) && bookmarkKey.startsWith(BookmarkPrefix);
	}

	public static void createBookmarkNode(JSONObject item, String bookmarkKey) {
		JSONObject bookmark = new JSONObject();
		bookmark.put("key", bookmarkKey);
		// Replaces any existing bookmark object entirely, dropping other keys it held.
		item.put("bookmark", bookmark);
	}

	/**
	 * 组件的书签名;没有书签时按组件id创建并写回组件属性,组件没有id时返回""
	 */
	public static String getBookmarkKey(JSONObject item) {
		if (item == null) {
			return "";
		}
		JSONObject bookmark = item.getJSONObject("bookmark");
		String bookmarkKey = bookmark == null ? null : bookmark.getString("key");
		// An existing key wins even if it lacks the prefix, and in that case the item is not
		// modified.
		if (StringUtils.isNotEmpty(bookmarkKey)) {
			return bookmarkKey;
		}
		String id = item.getString("id");
		// Example: {"id":"42"} with no bookmark returns "module42" and writes {"key":"module42"}
		// into the item; an id of "0" or empty returns "" and leaves the item untouched.
		if (StringUtils.isEmpty(id) || "0".equals(id)) {
			return "";
		}
		bookmarkKey = BookmarkPrefix + id;
		createBookmarkNode(item, bookmarkKey);
		return bookmarkKey;
	}
}
