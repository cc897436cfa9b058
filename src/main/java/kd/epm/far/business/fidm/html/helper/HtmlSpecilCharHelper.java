/*
 * Handles special characters between HTML and Word text. The characters in ZeroWidthChars are
 * stripped. Spaces that HTML would collapse become non-breaking spaces and are turned back into
 * spaces on the way in. Pretty-printed body output is flattened.
 */
package kd.epm.far.business.fidm.html.helper;

/**
 * HTML与Word文本之间的特殊字符:连续空格以不换行空格保留,编辑器插入的零宽字符去掉
 */
public class HtmlSpecilCharHelper {
	private static final String ZeroWidthChars = "[\u200B\u200C\u200D\uFEFF]";

	/**
	 * 解析前去掉零宽字符
	 */
	public static String convertToHtmlTextByEmptyChar(String html) {
		return html == null ? null : html.replaceAll(ZeroWidthChars, "");
	}

	/**
	 * Word文本转为元素文本:连续空格和首尾空格转为不换行空格,以免HTML合并或去掉;单个空格保留以便换行
	 */
	public static String convertToHtmlText(String text) {
		if (text == null) {
			return "";
		}
		char[] chars = text.toCharArray();
		// A space becomes U+00A0 when it is first, last or next to another space. Neighbours are
		// read from the unchanged text, so earlier replacements do not affect the check. Example:
		// in "a  b c" both spaces between a and b are converted, and the single space before c is
		// kept.
		for (int i = 0; i < chars.length; i++) {
			if (text.charAt(i) == ' ' && (i == 0 || i == chars.length - 1
					|| text.charAt(i - 1) == ' ' || text.charAt(i + 1) == ' ')) {
				chars[i] = '\u00A0';
			}
		}
		return new String(chars);
	}

	/**
	 * 元素文本转为Word文本:不换行空格还原为空格,去掉零宽字符
	 */
	public static String convertToWordNodeText(String text) {
		if (text == null) {
			return "";
		}
		return text.replace('\u00A0', ' ').replaceAll(ZeroWidthChars, "");
	}

	/**
	 * body.html()的结果去掉格式化输出加入的换行和缩进
	 */
	public static String convertToHtmlBody(String html) {
		if (html == null) {
			return "";
		}
		// Removes every newline together with the whitespace after it, including newlines inside
		// text content.
		return html.replaceAll("\\n\\s*", "");
	}
}
