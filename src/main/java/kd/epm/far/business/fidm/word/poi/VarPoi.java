/*
 * Takes the second whitespace-separated token of a field code, without quotes. It returns an empty
 * string for null, a single token, or a second token that starts with a switch backslash.
 */
package kd.epm.far.business.fidm.word.poi;

/**
 * 数据点域代码,如 DOCVARIABLE 1234567890 \* MERGEFORMAT,第二段为组件ID
 */
public class VarPoi {
	public static String getIdFromFormularString(String instrText) {
		if (instrText == null) {
			return "";
		}
		String[] parts = instrText.trim().split("\\s+");
		if (parts.length < 2 || parts[1].startsWith("\\")) {
			return "";
		}
		return parts[1].replace("\"", "");
	}
}
