/*
 * Each CNEnum constant keeps its text in a private final field, and getChina is the only way to
 * read it, e.g. getChina(SimsunFont) returns 宋体.
 */
package kd.epm.far.common.common;

/**
 * Fixed Chinese texts: date patterns and font names that are stored and compared as they are,
 * whatever the user's language.
 */
public class LanguageHelper {

	public enum CNEnum {
		YearMonthDay("YYYY年MM月DD日"),
		YearMonth("YYYY年MM月"),
		YearQuarter("YYYY年Q季"),
		YaheiFont("微软雅黑"),
		SimsunFont("宋体"),
		FangsongFont("仿宋"),
		SansFont("黑体");

		private final String text;

		CNEnum(String text) {
			this.text = text;
		}
	}

	public static String getChina(CNEnum cn) {
		return cn.text;
	}
}
