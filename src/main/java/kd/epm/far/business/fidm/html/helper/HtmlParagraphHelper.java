/*
 * Converts between Word paragraph alignment and CSS text-align, and writes a WordParagraphNode
 * under a given parent as a <p>, a heading or a list item. toParagraphHtml picks the tag, builds
 * the paragraph style, copies the shared attributes and hands each text child to HtmlTextHelper.
 * List paragraphs go through getListItemParent, which reuses the list that ends the parent.
 * Consecutive paragraphs of the same list must therefore be written in document order to share one
 * <ol> or <ul>.
 */
package kd.epm.far.business.fidm.html.helper;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.html.base.HtmlUtils;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.jsoup.nodes.Element;

/**
 * 段落与<p>/<h1>..<h6>/列表项<li>的转换
 */
public class HtmlParagraphHelper {
	private static final String NumIdAttr = "data-num-id";

	/**
	 * The text-align in the style wins over the align attribute. When neither is present,
	 * fromTextAlign returns LEFT.
	 */
	public static ParagraphAlignment fromParagraphAlignment(Element element) {
		String textAlign = HtmlUtils.fromStyle(element.attr("style")).get("text-align");
		if (StringUtils.isEmpty(textAlign)) {
			textAlign = element.attr("align");
		}
		return fromTextAlign(textAlign);
	}

	/**
	 * Case and surrounding spaces are ignored. Any unknown value, such as "start", falls back to
	 * LEFT, and so does null or empty input.
	 */
	public static ParagraphAlignment fromTextAlign(String textAlign) {
		if (StringUtils.isEmpty(textAlign)) {
			return ParagraphAlignment.LEFT;
		}
		switch (textAlign.trim().toLowerCase(Locale.ROOT)) {
			case "center":
				return ParagraphAlignment.CENTER;
			case "right":
				return ParagraphAlignment.RIGHT;
			case "justify":
				return ParagraphAlignment.BOTH;
			default:
				return ParagraphAlignment.LEFT;
		}
	}

	/**
	 * Returns null for LEFT and for unknown values, so toStyle leaves text-align out. BOTH and
	 * DISTRIBUTE both map to justify, so DISTRIBUTE comes back from fromTextAlign as BOTH.
	 */
	private static String toTextAlign(ParagraphAlignment alignment) {
		if (alignment == null) {
			return null;
		}
		switch (alignment) {
			case CENTER:
				return "center";
			case RIGHT:
				return "right";
			case BOTH:
			case DISTRIBUTE:
				return "justify";
			default:
				return null;
		}
	}

	/**
	 * 段落写入parent;列表段落并入parent末尾同一列表(numIdStr相同),按left嵌套
	 */
	public static Element toParagraphHtml(WordParagraphNode paragraphNode, Element parent) {
		Element container = parent;
		String tagName = "p";
		if (StringUtils.isNotEmpty(paragraphNode.getNumIdStr())) {
			container = getListItemParent(paragraphNode, parent);
			tagName = "li";
		} else if (paragraphNode.getTitleStyle() > 0) {
			// Title styles above 6 are capped, so title style 8 gives <h6>.
			tagName = "h" + Math.min(paragraphNode.getTitleStyle(), 6);
		}
		Element paragraph = container.appendElement(tagName);
		Map<String, String> styleData = new LinkedHashMap<>(4);
		styleData.put("text-align", toTextAlign(paragraphNode.getAlignment()));
		// Padding is written only for non-list paragraphs with more than one character of indent,
		// as leftChars times WordConstants.TextIndentionHtmlUnit pixels. List items get their
		// depth from nesting instead.
		if (paragraphNode.getLeftChars() > 1 && StringUtils.isEmpty(paragraphNode.getNumIdStr())) {
			styleData.put("padding-left", paragraphNode.getLeftChars() * WordConstants.TextIndentionHtmlUnit + "px");
		}
		if (paragraphNode.getLineHegiht() > 0) {
			styleData.put("line-height", String.valueOf(paragraphNode.getLineHegiht()));
		}
		if (StringUtils.isNotEmpty(paragraphNode.getHightlightColor())) {
			styleData.put("background-color", paragraphNode.getHightlightColor());
		}
		String style = HtmlUtils.toStyle(styleData);
		if (StringUtils.isNotEmpty(style)) {
			paragraph.attr("style", style);
		}
		HtmlUtils.setCommonElementAttribute(paragraphNode, paragraph);
		for (WordNode node : paragraphNode.getChilds()) {
			if (node instanceof WordTextNode) {
				HtmlTextHelper.toTextHtml((WordTextNode) node, paragraph);
			}
		}
		// An empty paragraph gets a <br> so that it still takes up a line when rendered instead of
		// collapsing.
		if (paragraph.childNodeSize() == 0) {
			paragraph.appendElement("br");
		}
		return paragraph;
	}

	/**
	 * The list is reused only when the parent's last child element has the same tag and the same
	 * data-num-id. Otherwise a new list is started, so any other element between two list
	 * paragraphs splits them into separate lists. A numIdStr beginning with "ol" gives an ordered
	 * list, and anything else gives a bullet list.
	 */
	private static Element getListItemParent(WordParagraphNode paragraphNode, Element parent) {
		String listTag = paragraphNode.getNumIdStr().startsWith("ol") ? "ol" : "ul";
		Element last = parent.children().isEmpty() ? null : parent.children().last();
		Element list;
		if (last != null && listTag.equals(last.tagName()) && paragraphNode.getNumIdStr().equals(last.attr(NumIdAttr))) {
			list = last;
		} else {
			list = parent.appendElement(listTag);
			list.attr(NumIdAttr, paragraphNode.getNumIdStr());
		}
		// Descends one nested list per level of getLeft(). Inside the current list's last <li>, it
		// reuses that item's last child if it is a list with the same tag, and otherwise creates
		// one. An empty list first gets an empty <li> to hang the nested list from. Example: left
		// 2 on a fresh list builds ol > li > ol > li > ol, and the new item goes into the
		// innermost list. Nested lists get no data-num-id.
		for (int level = 0; level < paragraphNode.getLeft(); level++) {
			Element lastItem = list.children().isEmpty() ? null : list.children().last();
			if (lastItem == null) {
				lastItem = list.appendElement("li");
			}
			Element lastChild = lastItem.children().isEmpty() ? null : lastItem.children().last();
			if (lastChild != null && listTag.equals(lastChild.tagName())) {
				list = lastChild;
			} else {
				list = lastItem.appendElement(listTag);
			}
		}
		return list;
	}
}
