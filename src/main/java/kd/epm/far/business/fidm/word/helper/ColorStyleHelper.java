/*
 * Normalises colour values from Word, HTML and Excel to "#RRGGBB". Input is checked in a fixed
 * order: blank or "no colour" words, then named colours, then rgb()/rgba(), then hex digits.
 * Anything else is returned unchanged.
 */
package kd.epm.far.business.fidm.word.helper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Word、HTML、Excel颜色统一为"#RRGGBB"
 */
public class ColorStyleHelper {
	/**
	 * Finds "rgb(" or "rgba(" followed by three integers. Any alpha part and anything after the
	 * third number are ignored, and because find() is used, leading text is allowed too.
	 */
	private static final Pattern RgbPattern = Pattern.compile("rgba?\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)");
	/**
	 * Accepts 6 or 3 hex digits with an optional "#". It is used with matches(), so the whole
	 * value must be hex.
	 */
	private static final Pattern HexPattern = Pattern.compile("#?([0-9a-fA-F]{6}|[0-9a-fA-F]{3})");

	/**
	 * Word高亮色(WordConstants.WordColors)与常见HTML颜色名
	 */
	private static final Map<String, String> NamedColors = new HashMap<>(32);

	static {
		// Keys are lowercase because lookups use the lowercased input; darkgray, gray and grey all
		// map to the same value.
		String[][] colors = {{"black", "000000"}, {"blue", "0000FF"}, {"cyan", "00FFFF"}, {"green", "00FF00"},
				{"magenta", "FF00FF"}, {"red", "FF0000"}, {"yellow", "FFFF00"}, {"white", "FFFFFF"},
				{"darkblue", "000080"}, {"darkcyan", "008080"}, {"darkgreen", "008000"}, {"darkmagenta", "800080"},
				{"darkred", "800000"}, {"darkyellow", "808000"}, {"darkgray", "808080"}, {"lightgray", "C0C0C0"},
				{"gray", "808080"}, {"grey", "808080"}, {"orange", "FFA500"}, {"purple", "800080"}};
		for (String[] color : colors) {
			NamedColors.put(color[0], color[1]);
		}
	}

	/**
	 * 十六进制(可带#)、rgb()/rgba()、颜色名转为"#RRGGBB";空、auto、none、transparent返回null,其他值原样返回
	 */
	public static String getHexadecimalColor(Object color) {
		if (color == null) {
			return null;
		}
		String value = color.toString().trim();
		String lower = value.toLowerCase(Locale.ROOT);
		// Returning null here tells callers to set no colour at all, as distinct from black.
		if (lower.isEmpty() || "auto".equals(lower) || "none".equals(lower) || "transparent".equals(lower)) {
			return null;
		}
		if (NamedColors.containsKey(lower)) {
			return "#" + NamedColors.get(lower);
		}
		Matcher rgb = RgbPattern.matcher(lower);
		if (rgb.find()) {
			// Each component is capped at 255 and printed as uppercase hex, e.g. "rgb(300, 16, 0)"
			// gives "#FF1000". A component too long for an int makes Integer.parseInt throw
			// NumberFormatException.
			return String.format("#%02X%02X%02X", Math.min(255, Integer.parseInt(rgb.group(1))),
					Math.min(255, Integer.parseInt(rgb.group(2))), Math.min(255, Integer.parseInt(rgb.group(3))));
		}
		// Matched against the original value, so hex case is kept: "#abc" becomes "#aabbcc" and
		// "FF0000" becomes "#FF0000", unlike the always-uppercase rgb output.
		Matcher hex = HexPattern.matcher(value);
		if (hex.matches()) {
			String digits = hex.group(1);
			if (digits.length() == 3) {
				digits = "" + digits.charAt(0) + digits.charAt(0) + digits.charAt(1) + digits.charAt(1) + digits.charAt(2) + digits.charAt(2);
			}
			return "#" + digits;
		}
		// Unrecognised input such as "hsl(0,0%,0%)" comes back trimmed but otherwise unchanged, so
		// the result is not always in "#RRGGBB" form.
		return value;
	}
}
