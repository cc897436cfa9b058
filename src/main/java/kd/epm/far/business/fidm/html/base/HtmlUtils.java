/*
 * Converts between inline CSS style text and ordered key-value maps, and copies three shared
 * attributes (id, data-module-id, data-module-resultcode) between jsoup elements and WordNode
 * objects in either direction. Both style parsers rely on splitStyle, so keys are always trimmed
 * and lower-cased and empty entries are dropped. The two parsers differ only in how a repeated key
 * is merged. toStyle does the reverse and keeps map order, so parsing and then writing keeps the
 * order of declarations.
 */
package kd.epm.far.business.fidm.html.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.word.dto.WordNode;

import org.jsoup.nodes.Element;

/**
 * style属性与节点公共属性(书签id、组件id、组件结果编码)的读写
 */
public class HtmlUtils {

	/**
	 * "a: 1; b: 2" 转为有序Map,键小写;重复的键取后面的值
	 */
	public static Map<String, String> fromStyle(String style) {
		Map<String, String> styleData = new LinkedHashMap<>(4);
		for (String[] item : splitStyle(style)) {
			styleData.put(item[0], item[1]);
		}
		return styleData;
	}

	/**
	 * 与fromStyle相同,但重复的键以空格拼接所有值,如父子元素各自的text-decoration
	 */
	public static Map<String, String> fromStyleForMutilValue(String style) {
		Map<String, String> styleData = new LinkedHashMap<>(4);
		for (String[] item : splitStyle(style)) {
			String old = styleData.get(item[0]);
			styleData.put(item[0], old == null ? item[1] : old + " " + item[1]);
		}
		return styleData;
	}

	/**
	 * Splits on ';' and then on the first ':' of each part, so a value that holds its own colon
	 * keeps it. Null or empty input gives an empty list. Example: " Color : red ;;:x; b:" yields
	 * only [color, red]. The empty part has no colon, ":x" has its colon at index 0, and "b:" has
	 * an empty value.
	 */
	private static List<String[]> splitStyle(String style) {
		List<String[]> items = new ArrayList<>(4);
		if (StringUtils.isEmpty(style)) {
			return items;
		}
		for (String part : style.split(";")) {
			int index = part.indexOf(':');
			if (index <= 0) {
				continue;
			}
			String key = part.substring(0, index).trim().toLowerCase(Locale.ROOT);
			String value = part.substring(index + 1).trim();
			if (!key.isEmpty() && !value.isEmpty()) {
				items.add(new String[]{key, value});
			}
		}
		return items;
	}

	/**
	 * Writes entries in map order as "key: value; " and skips null or empty values, so callers can
	 * put a value that may be null without checking it. A trailing ';' on a value is dropped so
	 * the separator is not doubled. Example: {text-align=null, color="red;"} gives "color: red;",
	 * where the final trim removes only the last space.
	 */
	public static String toStyle(Map<String, String> styleData) {
		StringBuilder style = new StringBuilder();
		for (Map.Entry<String, String> entry : styleData.entrySet()) {
			if (StringUtils.isEmpty(entry.getValue())) {
				continue;
			}
			String value = entry.getValue().trim();
			if (value.endsWith(";")) {
				value = value.substring(0, value.length() - 1).trim();
			}
			style.append(entry.getKey()).append(": ").append(value).append("; ");
		}
		return style.toString().trim();
	}

	/**
	 * 元素的id、data-module-id、data-module-resultcode写入节点(空值不覆盖)
	 */
	public static void setCommonNodeProperty(Element element, WordNode node) {
		if (element == null || node == null) {
			return;
		}
		// Each attribute is copied only when it is non-empty, so an element without it leaves the
		// node's earlier value in place.
		if (StringUtils.isNotEmpty(element.attr("id"))) {
			node.setId(element.attr("id"));
		}
		if (StringUtils.isNotEmpty(element.attr("data-module-id"))) {
			node.setDataModeuleId(element.attr("data-module-id"));
		}
		if (StringUtils.isNotEmpty(element.attr("data-module-resultcode"))) {
			node.setDataModeuleResultCode(element.attr("data-module-resultcode"));
		}
	}

	/**
	 * 节点的书签id、组件id、组件结果编码写入元素属性(空值不写)
	 */
	public static void setCommonElementAttribute(WordNode node, Element element) {
		if (element == null || node == null) {
			return;
		}
		if (StringUtils.isNotEmpty(node.getId())) {
			element.attr("id", node.getId());
		}
		if (StringUtils.isNotEmpty(node.getDataModeuleId())) {
			element.attr("data-module-id", node.getDataModeuleId());
		}
		if (StringUtils.isNotEmpty(node.getDataModeuleResultCode())) {
			element.attr("data-module-resultcode", node.getDataModeuleResultCode());
		}
	}
}
