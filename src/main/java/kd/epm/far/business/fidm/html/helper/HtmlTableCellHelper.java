/*
 * Reads a table cell element into Word paragraph nodes, and turns the cell's CSS border
 * declarations into a WordTableCellBorders with four sides. Paragraph splitting walks the cell's
 * direct children. It groups runs of inline content into synthetic <p> elements and passes every
 * paragraph through createParagraph to HtmlTextHelper. Border parsing applies the general
 * declarations and then the side-specific ones to each side in a fixed order, so later
 * declarations overwrite earlier ones. Shorthand values are split and routed to the same width,
 * style and color setters as the longhand properties.
 */
package kd.epm.far.business.fidm.html.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.html.base.HtmlUtils;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordTableCellBorder;
import kd.epm.far.business.fidm.word.dto.WordTableCellBorders;
import kd.epm.far.business.fidm.word.helper.ColorStyleHelper;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * 表格单元格<td>的段落与边框
 */
public class HtmlTableCellHelper {
	/**
	 * The order here only sets the order of the loop. getSide maps each name and treats any other
	 * value as bottom.
	 */
	private static final String[] Sides = {"left", "right", "top", "bottom"};

	/**
	 * 块元素(p、div、h1..h6、li)各为一个段落,其间的行内内容合为一个段落;段落无对齐时用单元格的text-align
	 */
	public static List<WordParagraphNode> createWordCellParagraphList(Element cellElement, String textAlign,
			Map<String, JSONObject> itemPropertyList) {
		List<WordParagraphNode> paragraphNodes = new ArrayList<>(2);
		Element inline = null;
		// Iterates over a copy of the child list, and children are cloned into the synthetic
		// paragraph, so the cell element itself is left unchanged.
		for (Node child : new ArrayList<>(cellElement.childNodes())) {
			if (child instanceof Element && isBlock((Element) child)) {
				if (inline != null) {
					paragraphNodes.add(createParagraph(inline, textAlign, itemPropertyList));
					inline = null;
				}
				paragraphNodes.add(createParagraph((Element) child, textAlign, itemPropertyList));
			} else {
				// Whitespace-only text is skipped only before an inline run starts. Once a run is
				// open, such text is kept, so spaces between inline elements survive. Example:
				// "<p>a</p> x <b>y</b>" gives two paragraphs, and the second holds " x " and
				// <b>y</b>.
				if (child instanceof TextNode && ((TextNode) child).isBlank() && inline == null) {
					continue;
				}
				if (inline == null) {
					inline = new Element("p");
				}
				inline.appendChild(child.clone());
			}
		}
		if (inline != null) {
			paragraphNodes.add(createParagraph(inline, textAlign, itemPropertyList));
		}
		// A cell always yields at least one paragraph, aligned by the cell's textAlign, so callers
		// never get an empty list.
		if (paragraphNodes.size() == 0) {
			WordParagraphNode paragraphNode = new WordParagraphNode();
			paragraphNode.setAlignment(HtmlParagraphHelper.fromTextAlign(textAlign));
			paragraphNodes.add(paragraphNode);
		}
		return paragraphNodes;
	}

	private static boolean isBlock(Element element) {
		String tagName = element.tagName().toLowerCase(Locale.ROOT);
		// "h" followed by any single digit counts as a heading, so h0 and h9 are also treated as
		// blocks.
		return "p".equals(tagName) || "div".equals(tagName) || "li".equals(tagName)
				|| (tagName.length() == 2 && tagName.startsWith("h") && Character.isDigit(tagName.charAt(1)));
	}

	private static WordParagraphNode createParagraph(Element element, String textAlign, Map<String, JSONObject> itemPropertyList) {
		WordParagraphNode paragraphNode = new WordParagraphNode();
		String ownAlign = HtmlUtils.fromStyle(element.attr("style")).get("text-align");
		// The element's own text-align wins. A synthetic inline <p> has no style, so the cell's
		// value always applies to it.
		paragraphNode.setAlignment(HtmlParagraphHelper.fromTextAlign(StringUtils.isNotEmpty(ownAlign) ? ownAlign : textAlign));
		HtmlTextHelper.createTextNodeList(paragraphNode, element, null, itemPropertyList);
		return paragraphNode;
	}

	/**
	 * 由单元格样式生成四边框:border、border-width/style/color、border-{side}及其-width/-style/-color,后者优先;
	 * 宽度px按0.75换算为磅,无单位按磅
	 */
	public static WordTableCellBorders createWordCellBorders(Map<String, String> cellStyleData) {
		WordTableCellBorders borders = new WordTableCellBorders();
		for (String side : Sides) {
			WordTableCellBorder border = getSide(borders, side);
			// Each side takes the border shorthand, then border-width, -style and -color, then its
			// own shorthand and longhands, and each step overwrites the one before. Example:
			// "border: 1px solid #000; border-left-style: dashed" gives width 0.75 on every side,
			// with solid everywhere except left, which is dashed.
			applyShorthand(border, cellStyleData.get("border"));
			applyWidth(border, cellStyleData.get("border-width"));
			applyStyle(border, cellStyleData.get("border-style"));
			applyColor(border, cellStyleData.get("border-color"));
			applyShorthand(border, cellStyleData.get("border-" + side));
			applyWidth(border, cellStyleData.get("border-" + side + "-width"));
			applyStyle(border, cellStyleData.get("border-" + side + "-style"));
			applyColor(border, cellStyleData.get("border-" + side + "-color"));
		}
		return borders;
	}

	private static WordTableCellBorder getSide(WordTableCellBorders borders, String side) {
		switch (side) {
			case "left":
				return borders.getLeft();
			case "right":
				return borders.getRight();
			case "top":
				return borders.getTop();
			default:
				return borders.getBottom();
		}
	}

	private static void applyShorthand(WordTableCellBorder border, String value) {
		if (StringUtils.isEmpty(value)) {
			return;
		}
		// rgb(...)中的空格不拆分
		for (String part : value.replaceAll(",\\s+", ",").trim().split("\\s+")) {
			if (Character.isDigit(part.charAt(0)) || part.charAt(0) == '.') {
				applyWidth(border, part);
			} else if (getBorderType(part) >= 0) {
				applyStyle(border, part);
			} else {
				applyColor(border, part);
			}
		}
	}

	private static void applyWidth(WordTableCellBorder border, String value) {
		if (StringUtils.isEmpty(value)) {
			return;
		}
		String lower = value.trim().toLowerCase(Locale.ROOT);
		// All letters and '%' are stripped before the number is converted, so "2pt", "2" and "2em"
		// all give 2. Only px is scaled. Example: "4px" gives 3.0 points.
		double width = TypeUtils.convertValueToDoule(lower.replaceAll("[a-z%]", ""));
		if (lower.endsWith("px")) {
			width = width * 0.75;
		}
		border.setWidth(width);
		// A width of zero or below marks the side as having no border. For example, "border: 0"
		// gives type None.
		if (width <= 0) {
			border.setType(WordConstants.WordBorderType.None.getType());
		}
	}

	private static void applyStyle(WordTableCellBorder border, String value) {
		if (StringUtils.isEmpty(value)) {
			return;
		}
		int type = getBorderType(value.trim());
		if (type >= 0) {
			border.setType(type);
		}
	}

	private static void applyColor(WordTableCellBorder border, String value) {
		String color = ColorStyleHelper.getHexadecimalColor(value);
		// Only a result that begins with '#' is stored, so a color token that is not recognised
		// leaves the side's current color.
		if (StringUtils.isNotEmpty(color) && color.startsWith("#")) {
			border.setColor(color);
		}
	}

	/**
	 * Maps CSS border styles onto None and three Word types, with double and the 3D styles
	 * becoming Solid. A return of -1 means the word is not a style keyword, and applyShorthand
	 * then sends the token to applyColor.
	 */
	private static int getBorderType(String style) {
		switch (style.toLowerCase(Locale.ROOT)) {
			case "none":
			case "hidden":
				return WordConstants.WordBorderType.None.getType();
			case "dashed":
				return WordConstants.WordBorderType.Dashed.getType();
			case "dotted":
				return WordConstants.WordBorderType.Dotted.getType();
			case "solid":
			case "double":
			case "groove":
			case "ridge":
			case "inset":
			case "outset":
				return WordConstants.WordBorderType.Solid.getType();
			default:
				return -1;
		}
	}
}
