/*
 * Builds and refreshes a table of contents inside the HTML. It is a div with class mce-toc that
 * holds a title and nested lists of links to every h1 to h3 outside any table of contents.
 * createToc turns a placeholder element into such a div and fills it, while refreshToc re-parses
 * saved HTML and refills every existing one. Headings without an id are given a generated one,
 * which the links then point to.
 */
package kd.epm.far.business.fidm.html.helper;

import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.common.common.util.GlobalIdUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * HTML目录:<div class="mce-toc">,内含标题和按h1..h3生成的嵌套链接列表
 */
public class HtmlTocHelper {
	private static final String TocClass = "mce-toc";
	private static final String HeadingSelector = "h1,h2,h3";

	/**
	 * 把目录组件元素替换为目录(保留其id和组件属性)
	 */
	public static void createToc(Element body, Element element) {
		element.tagName("div");
		element.removeAttr("value");
		element.removeAttr("type");
		element.removeAttr("style");
		element.removeAttr("src");
		element.attr("class", TocClass);
		element.attr("contenteditable", "false");
		// 目录是块元素,组件单独占一个段落时替换该段落
		Element parent = element.parent();
		// A <p> is replaced only when this element is its single child node. A <p> with other
		// content keeps the div inside it.
		if (parent != null && "p".equals(parent.tagName()) && parent.childNodeSize() == 1) {
			parent.replaceWith(element);
		}
		fillToc(body, element);
	}

	/**
	 * 按当前标题重建html中的所有目录;没有目录时原样返回
	 */
	public static String refreshToc(String html) {
		if (StringUtils.isEmpty(html)) {
			return html;
		}
		Element body = Jsoup.parse(html).body();
		boolean isChange = false;
		for (Element toc : body.getElementsByClass(TocClass)) {
			fillToc(body, toc);
			isChange = true;
		}
		// Output is flattened only when some table of contents was refilled. Otherwise the input
		// string is returned as it was, without being serialized again.
		return isChange ? HtmlSpecilCharHelper.convertToHtmlBody(body.html()) : html;
	}

	private static void fillToc(Element body, Element toc) {
		toc.empty();
		toc.appendElement("h2").text(WordConstants.OtherLanguage.Toc.getName());
		Element root = toc.appendElement("ul");
		// 栈顶为当前级别的列表
		Deque<Element> lists = new ArrayDeque<>(3);
		Deque<Integer> levels = new ArrayDeque<>(3);
		lists.push(root);
		levels.push(1);
		for (Element heading : body.select(HeadingSelector)) {
			// Headings inside any table of contents, including its own h2 title, are skipped, and
			// so are headings with no text.
			if (!heading.parents().hasClass(TocClass) && heading.hasText()) {
				int level = heading.tagName().charAt(1) - '0';
				// Pops lists until the top one is no deeper than the current heading. Example: for
				// h1, h3, h2, the h1 goes into the root list. The h3 opens a nested list at level
				// 3 under the h1 item. The h2 pops that list and opens a new nested list at level
				// 2, also under the h1 item.
				while (levels.size() > 1 && levels.peek() > level) {
					lists.pop();
					levels.pop();
				}
				// A deeper heading opens a nested list only when the current list already has an
				// item to hang it from. A document that starts with h2 therefore lists that
				// heading in the root list.
				if (level > levels.peek() && lists.peek().children().size() > 0) {
					Element nested = lists.peek().children().last().appendElement("ul");
					lists.push(nested);
					levels.push(level);
				}
				if (StringUtils.isEmpty(heading.id())) {
					// Ids from GlobalIdUtil give every link a target. They are written into body,
					// which is the element refreshToc serializes.
					heading.attr("id", "mcetoc_" + GlobalIdUtil.genGlobalLongId());
				}
				lists.peek().appendElement("li").appendElement("a").attr("href", "#" + heading.id()).text(heading.text());
			}
		}
	}
}
