/*
 * Converts bookmark markers in chapter HTML to and from word-node content, using Jsoup to parse
 * and rewrite each fragment. getRealElement finds the bookmark elements. changeBookmarkElement
 * turns them into input buttons for design mode, and replaceBookmark swaps them and any matching
 * spans for rendered text, image, module or table output through replaceElement. replace maps
 * module results by bookmark key and runs replaceBookmark over the body, head and foot HTML of a
 * clone. It then calls htmlReplaceOther, which rewrites image tickets and turns sized inputs into
 * img tags. createWord, convertToWordRoot and convertToDeginSaveResult move between HTML and
 * WordRootNode lists through HtmlConvert, chosen by content type.
 */
package kd.epm.far.business.fidm.html;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.html.base.HtmlUtils;
import kd.epm.far.business.fidm.html.helper.HtmlSpecilCharHelper;
import kd.epm.far.business.fidm.html.helper.HtmlTableHelper;
import kd.epm.far.business.fidm.html.helper.HtmlTextHelper;
import kd.epm.far.business.fidm.html.helper.HtmlTocHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordImageNode;
import kd.epm.far.business.fidm.word.dto.WordModuleNode;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.helper.WordBookmarkHelper;
import kd.epm.far.business.fidm.wordData.dto.ChapterDeginSaveResult;
import kd.epm.far.business.fidm.wordData.dto.ModuleWordResult;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/**
 * html中书签的解析替换类
 *
 */
public class HtmlReplaceHelper {

	/**
	 * Written to only when createWord's conversion throws.
	 */
	private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(HtmlReplaceHelper.class);

	/**
	 * 获取所有书签
	 */
	private static List<Element> getRealElement(Element body) {
		// Keeps, in document order, every element that has a non-empty data-module-id, or that has
		// no module id but an id accepted by WordBookmarkHelper.isOwnerBookmark; a null body gives
		// an empty list.
		List<Element> elementList = new ArrayList<Element>(500);
		if (body == null) {
			return elementList;
		}
		// getAllElements includes body itself as well as all descendants, so body can also be
		// returned.
		Elements bookmarks = body.getAllElements();
		for (Element element : bookmarks) {
			String moduleId = element.attr("data-module-id");
			String bookmarkKey = element.attr("id");
			if ((StringUtils.isEmpty(bookmarkKey) && StringUtils.isEmpty(moduleId))
					|| (StringUtils.isEmpty(moduleId) && !StringUtils.isEmpty(bookmarkKey)
							&& !WordBookmarkHelper.isOwnerBookmark(bookmarkKey))) {
				continue;
			}
			elementList.add(element);

		}
		return elementList;
	}

	/**
	 * 将bokmark转换为书签标签
	 */
	public static String changeBookmarkElement(String html, Map<String, JSONObject> itemPropertyMap) {
		// Empty html comes back unchanged; otherwise itemPropertyMap must be non-null, because its
		// values are read below.
		if (StringUtils.isEmpty(html)) {
			return html;
		}

		Document doc = Jsoup.parse(html);
		Element body = doc.body();

		List<Element> elementList = getRealElement(body);

		List<JSONObject> itemList = itemPropertyMap.values().stream().collect(Collectors.toList());

		for (Element element : elementList) {
			JSONObject itemProperty = null;

			String moduleId = element.attr("data-module-id");
			String bookmarkKey = element.attr("id");

			// Looks up the id among the map's bookmark keys first, then compares data-module-id
			// case-insensitively with each item's "id" and takes the first hit in map order;
			// unmatched elements stay untouched.
			itemProperty = itemPropertyMap.get(bookmarkKey);
			if (itemProperty == null && !StringUtils.isEmpty(moduleId)) {
				itemProperty = itemList.stream().filter(m -> moduleId.equalsIgnoreCase(m.getString("id"))).findFirst()
						.orElse(null);
			}
			if (itemProperty == null) {
				continue;
			}
			// img and input bookmarks lose every attribute and child and are rebuilt as a uniform
			// button, e.g. item name "Revenue" gives value "{{Revenue}}"; when the match came from
			// the module id, the id written back is the element's own, possibly empty, id.
			if ("img".equals(element.tagName()) || "input".equals(element.tagName())) {
				List<String> attributeKey = element.attributes().asList().stream().map(m -> m.getKey())
						.collect(Collectors.toList());

				for (String key : attributeKey) {
					element.removeAttr(key);
				}
				element.children().remove();
				element.attr("id", bookmarkKey);
				element.attr("class", "bookmark");
				element.attr("type", "button");
				element.attr("value", "{{" + itemProperty.getString("name") + "}}");

				element.tagName("input");// 保持书签使用统一的标签 input ;

			} else if ("table".equals(element.tagName())) {

				// A matched table is emptied and turned into a p that wraps a new bookmark button;
				// matched elements with any other tag are left as they were.
				List<String> attributeKey = element.attributes().asList().stream().map(m -> m.getKey())
						.collect(Collectors.toList());
				for (String key : attributeKey) {
					element.removeAttr(key);
				}
				element.children().remove();
				element.tagName("p");

				Element input = new Element("input");
				input.attr("id", bookmarkKey);
				input.attr("class", "bookmark");
				input.attr("type", "button");
				input.attr("value", "{{" + itemProperty.getString("name") + "}}");
				element.appendChild(input);
			}

		}
		// The result is the re-serialized body, not the input string, even when nothing matched.
		return HtmlSpecilCharHelper.convertToHtmlBody(body.html());
	}

	/**
	 * 替换(html里包含图形如果图形内容失败就反馈到页面上：保持页面统一)
	 */
	public static String replaceBookmark(String html, Map<String, WordNode> imageBookmarks, boolean nullNodeExists) {
		Document doc = Jsoup.parse(html);

		Element body = doc.body();

		List<Element> elementList = getRealElement(body);
		for (Element element : elementList) {
			String id = element.attr("id");
			String moduleId = element.attr("data-module-id");

			// Direct lookup by id first; failing that, the braces are stripped from value ("{{Cash
			// Flow}}" becomes "Cash Flow") and compared case-insensitively with each node's
			// userFlag "moduleName", and a match also supplies the id and module id used below.
			WordNode node = imageBookmarks.get(id);
			if (node == null) {
				String moduleName = element.attr("value");
				if (StringUtils.isNotEmpty(moduleName)) {
					moduleName = moduleName.replace("{", "").replace("}", "");

					for (Map.Entry<String, WordNode> entry : imageBookmarks.entrySet()) {
						Object userFlagObject = entry.getValue().getUserFlag();
						if (userFlagObject instanceof Map) {
							@SuppressWarnings("unchecked")
							Map<String, String> userFlag = (Map<String, String>) userFlagObject;

							if (userFlag != null && userFlag.get("moduleName") != null
									&& userFlag.get("moduleName").equalsIgnoreCase(moduleName)) {
								node = entry.getValue();
								id = entry.getKey();
								moduleId = entry.getValue().getDataModeuleId();
								break;
							}
						}
					}
				}
			}

			// With nullNodeExists false, an unmatched bookmark becomes a placeholder text node
			// with result code "0001"; "{{Sales}}" yields "Sales:Module Not Find!", while a value
			// without braces is used as it stands; with true, unmatched elements are left
			// unchanged.
			if (node == null && !nullNodeExists) {
				// 节点缺失时生成提示文本节点
				WordTextNode textNode = new WordTextNode();
				textNode.setId(id);
				textNode.setDataModeuleId(moduleId);
				textNode.setDataModeuleResultCode("0001");
				String moduleNameTips = element.attr("value");
				if (StringUtils.isNotEmpty(moduleNameTips)) {
					if (moduleNameTips.startsWith("{{") && moduleNameTips.endsWith("}}")) {
						moduleNameTips = moduleNameTips.replace("{", "").replace("}", "") + ":Module Not Find!";
					}
				} else {
					moduleNameTips = "Module Not Find!";
				}
				textNode.setContent(HtmlSpecilCharHelper.convertToWordNodeText(moduleNameTips));
				node = textNode;
			}

			if (node != null) {
				replaceElement(body, element, node, id);
			}
		}

		// 按模块名称匹配并替换span
		Elements spans = body.select("span");
		for (Element element : spans) {
			String className = element.attr("class");
			// A substring test, so any class containing "bookmark" is skipped.
			if (StringUtils.isNotEmpty(className) && className.indexOf("bookmark") >= 0) {
				// 过滤标记为书签的元素
				continue;
			}

			WordNode node = null;
			String id = "";
			String moduleName = element.text();
			for (Map.Entry<String, WordNode> entry : imageBookmarks.entrySet()) {
				Object userFlagObject = entry.getValue().getUserFlag();
				if (!(userFlagObject instanceof Map)) {
					continue;
				}
				@SuppressWarnings("unchecked")
				Map<String, String> userFlag = (Map<String, String>) userFlagObject;

				if (userFlag != null && userFlag.get("moduleName") != null
						&& userFlag.get("moduleName").equalsIgnoreCase(moduleName)) {
					node = entry.getValue();
					id = entry.getKey();

					break;
				}
			}
			// node is still null when no name matched, and replaceElement then does nothing.
			replaceElement(body, element, node, id);

		}

		return HtmlSpecilCharHelper.convertToHtmlBody(body.html());
	}

	private static void replaceElement(Element body, Element element, WordNode node, String bookmarkKey) {
		// Does nothing without an element or node; otherwise it rewrites element in place or swaps
		// it for new content, depending on the node type.
		if (element == null || node == null) {
			return;
		}
		// 常用属性
		@SuppressWarnings("unchecked")
		Map<String, String> userFlag = node.getUserFlag() == null ? new HashMap<String, String>(2)
				: (Map<String, String>) node.getUserFlag();
		// The image source token below comes from the userFlag "moduleId", not from the element's
		// data-module-id; a missing entry makes it end in "null".
		String moduleId = userFlag.get("moduleId");

		// Written before branching, so spans and images keep the id, module id and result code.
		element.attr("id", bookmarkKey);
		element.attr("data-module-id", node.getDataModeuleId());
		element.attr("data-module-resultcode", node.getDataModeuleResultCode());

		if (node instanceof WordTextNode) {

			// 目录
			if (ModuleEnum.TOC.getType().equals(userFlag.get("moduleType"))) {
				// Tables of contents are built by HtmlTocHelper from the whole body, not from the
				// node's content.
				HtmlTocHelper.createToc(body, element);
			} else {
				WordTextNode textNode = (WordTextNode) node;
				element.tagName("span");

				element.text(HtmlSpecilCharHelper.convertToHtmlText(textNode.getContent()));

				// Expects a non-null result code; any code other than "0000", such as the "0001"
				// placeholder, stays a span with yellow background so the failure shows on the
				// page.
				if (!node.getDataModeuleResultCode().equals("0000")) {
					Map<String, String> styleData = HtmlUtils.fromStyle(element.attr("style"));
					styleData.put("background-color", "#FFFF00");
					element.attr("style", HtmlUtils.toStyle(styleData));

					HtmlUtils.setCommonElementAttribute(textNode, element);

					// 防止跟后面的input替换影响
					element.removeAttr("value");
					element.removeAttr("type");
				} else {
					// A successful text node is rendered into a scratch p, whose element children
					// are moved in order to the span's position: at index 2 with three children
					// they land at 2, 3 and 4. Without a parent or any rendered child, the span
					// keeps the plain text set above.
					Element newP = new Element("p");
					HtmlTextHelper.toTextHtml(textNode, newP);
					if (element.parent() != null && newP.children().size() > 0) {
						Element oldParent = element.parent();
						// childNodes counts text nodes too, matching the node index that
						// insertChildren expects.
						int index = oldParent.childNodes().indexOf(element);
						if (index >= 0) {
							element.remove();
							Elements newChildren = newP.children();
							for (int i = 0; i < newChildren.size(); i++) {
								Element el = newChildren.get(i);
								oldParent.insertChildren(index + i, el);
							}
						}
					}
				}
			}

		} else if (node instanceof WordImageNode) {
			WordImageNode imageNode = (WordImageNode) node;
			element.tagName("img");
			element.text("");
			// The src is a token built from the module id rather than a fetchable URL; the size
			// comes from the image node's HTML width and height.
			element.attr("src", "imagewordmoduleid" + moduleId);
			element.attr("alt", imageNode.getDescription());
			element.attr("width", String.valueOf(imageNode.getHtmlWidth()));
			element.attr("height", String.valueOf(imageNode.getHtmlHeight()));

			// 防止跟后面的input替换影响
			element.removeAttr("value");
			element.removeAttr("type");
		} else if (node instanceof WordModuleNode) {
			WordModuleNode moduleNode = (WordModuleNode) node;
			element.tagName("img");
			element.text("");
			element.attr("src", "imagewordmoduleid" + moduleId);

			// Module sizes are scaled by 1.28 and written as doubles, e.g. width 500 becomes
			// "640.0".
			element.attr("width", String.valueOf(moduleNode.getWidth() * 1.28));
			element.attr("height", String.valueOf(moduleNode.getHeight() * 1.28));

			// 防止跟后面的input替换影响
			element.removeAttr("value");
			element.removeAttr("type");
		} else if (node instanceof WordTableNode) {
			WordTableNode tableNode = (WordTableNode) node;
			// The new table is inserted before the bookmark, which is then removed; if the helper
			// returns null or there is no parent, the element stays with only its attributes
			// updated.
			Element newElement = HtmlTableHelper.toTableHtml(tableNode, element.parent());
			if (newElement != null && element.parent() != null) {
				int index = element.parent().childNodes().indexOf(element);
				if (index >= 0) {
					element.parent().insertChildren(index, newElement);
				}
				element.remove();
			}
		}

	}

	/*
	 * 获取书签的一些数据属性
	 */
	public static List<Map<String, String>> getBookmarkEntitys(String html) {
		// Returns id, moduleId and tagName for each bookmark element in document order; Jsoup
		// gives "" for a missing attribute.
		Document doc = Jsoup.parse(html);

		Element body = doc.body();

		List<Map<String, String>> list = new ArrayList<Map<String, String>>(2);

		List<Element> elementList = getRealElement(body);
		for (Element element : elementList) {
			Map<String, String> item = new HashMap<>(2);
			item.put("id", element.attr("id"));
			item.put("moduleId", element.attr("data-module-id"));
			item.put("tagName", element.tagName());
			list.add(item);
		}

		return list;
	}

	/**
	 * 根据凭证，替换图片Url地址
	 */
	public static String replaceImageTicket(String html, String ticket) {
		if (StringUtils.isEmpty(html)) {
			return html;
		}
		boolean isChange = false;
		Document doc = Jsoup.parse(html);

		Elements images = doc.select("img");

		for (Element img : images) {
			String src = img.attr("src");
			if (StringUtils.isEmpty(src) || src.startsWith("data:image")) {
				continue;
			}

			// startIndex must be above zero, so a src that begins with kd_cs_ticket is left alone;
			// otherwise everything from the first occurrence is replaced, e.g.
			// "a?x=1&kd_cs_ticket=old&y=2" becomes "a?x=1&kd_cs_ticket=" plus the new ticket,
			// dropping "&y=2".
			int startIndex = src.indexOf("kd_cs_ticket");
			if (startIndex > 0) {
				src = src.substring(0, startIndex) + "kd_cs_ticket" + "=" + ticket;
				img.attr("src", src);
				isChange = true;
			}
		}

		// The original string is returned when nothing changed, so untouched fragments are not
		// re-serialized; a changed result carries only the body's inner HTML.
		if (isChange) {
			return doc.body().html();
		} else {
			return html;
		}

	}

	/**
	 * 兼容旧数据，如果input 存在图片属性，转成img标签
	 */
	public static String replaceInputToIamge(String html) {
		if (StringUtils.isEmpty(html)) {
			return html;
		}
		boolean isChange = false;
		Document doc = Jsoup.parse(html);

		Elements inputs = doc.select("input");

		for (Element element : inputs) {

			// Only inputs with an id and with height and width both converting to positive ints
			// become img tags; their other attributes, such as src, are kept.
			String id = element.attr("id");
			if (StringUtils.isEmpty(id)) {
				continue;
			}
			String heightStr = element.attr("height");
			String widthStr = element.attr("width");
			if (StringUtils.isEmpty(heightStr) || StringUtils.isEmpty(widthStr)) {
				continue;
			}

			int height = TypeUtils.convertValueToInt(heightStr);
			int width = TypeUtils.convertValueToInt(widthStr);
			if (width > 0 && height > 0) {
				element.tagName("img");
				element.text("");

				element.attr("alt", "");
				element.removeAttr("value");
				element.removeAttr("type");

				isChange = true;
			}
		}

		if (isChange) {
			return doc.body().html();
		} else {
			return html;
		}

	}

	/**
	 * 其它补充处理
	 */
	public static void htmlReplaceOther(ChapterDeginSaveResult htmlNode) {
		// Skipped when the main html is empty, even if head or foot HTML is present.
		if (htmlNode == null) {
			return;
		}
		if (StringUtils.isEmpty(htmlNode.getHtml())) {
			return;
		}
		// One ticket is fetched and shared by all three fragments.
		String imageTicket = DisclosureFileHelper.getTicket();

		htmlNode.setHtml(htmlReplaceOther(htmlNode.getHtml(), imageTicket));
		htmlNode.setHeadHtml(htmlReplaceOther(htmlNode.getHeadHtml(), imageTicket));
		htmlNode.setFootHtml(htmlReplaceOther(htmlNode.getFootHtml(), imageTicket));
	}

	private static String htmlReplaceOther(String html, String imageTicket) {
		// Tickets are rewritten before inputs become img tags, so an image created in the second
		// step keeps its src as it was.
		html = replaceImageTicket(html, imageTicket);
		html = replaceInputToIamge(html);
		return html;
	}

	/**
	 * 将文件的制作消耗状态下进行替换
	 */
	public static ChapterDeginSaveResult replace(ChapterDeginSaveResult deginSaveResult,
			List<ModuleWordResult> moduleWordResults, boolean nullNodeExists) {
		if (deginSaveResult == null) {
			return null;
		}
		ChapterDeginSaveResult newNode = null;
		// Keyed in result order; results without a bookmark key are dropped and a repeated key
		// keeps the later node; moduleWordResults must be non-null.
		Map<String, WordNode> bookmarkNodes = new LinkedHashMap<>(moduleWordResults.size());
		for (ModuleWordResult moduleWordResult : moduleWordResults) {
			String bookmarkKey = WordBookmarkHelper.getBookmarkKey(moduleWordResult.getItem());
			if (StringUtils.isEmpty(bookmarkKey)) {
				continue;
			}
			bookmarkNodes.put(bookmarkKey, moduleWordResult.getWordNode());
		}

		try {
			// The replaced strings are set on the clone, and a clone failure is raised as a
			// KDBizException.
			newNode = deginSaveResult.clone();
		} catch (CloneNotSupportedException clonEx) {
			throw new KDBizException("createPreviewHtml:" + clonEx.getMessage());
		}

		// Empty sections keep whatever the clone carries.
		if (!StringUtils.isEmpty(deginSaveResult.getHtml())) {
			newNode.setHtml(replaceBookmark(deginSaveResult.getHtml(), bookmarkNodes, nullNodeExists));
		}
		if (!StringUtils.isEmpty(deginSaveResult.getHeadHtml())) {
			newNode.setHeadHtml(replaceBookmark(deginSaveResult.getHeadHtml(), bookmarkNodes, nullNodeExists));
		}
		if (!StringUtils.isEmpty(deginSaveResult.getFootHtml())) {
			newNode.setFootHtml(replaceBookmark(deginSaveResult.getFootHtml(), bookmarkNodes, nullNodeExists));
		}

		htmlReplaceOther(newNode);
		return newNode;
	}

	/**
	 * 创建pc在线文档
	 */
	public static List<WordRootNode> createWord(ChapterDeginSaveResult htmlNode, JSONArray itemList, boolean isDesign) {
		String tips = "";
		// Null items are skipped and items sharing a bookmark key keep the later one; a
		// non-JSONObject item fails in the cast, before the try block.
		Map<String, JSONObject> itemPropertyMap = new LinkedHashMap<String, JSONObject>(2);
		for (Object item : itemList) {
			JSONObject itemObject = (JSONObject) item;
			if (itemObject == null) {
				continue;
			}
			itemPropertyMap.put(WordBookmarkHelper.getBookmarkKey(itemObject), itemObject);
		}

		List<WordRootNode> rootNodes = new ArrayList<>(3);
		HtmlConvert htmlConvert = new HtmlConvert(itemPropertyMap);
		try {
			String html = htmlNode.getHtml();
			String headHtml = htmlNode.getHeadHtml();
			String footHtml = htmlNode.getFootHtml();

			// In design mode bookmarks are first normalized to input buttons so that HtmlConvert
			// sees one form.
			if (isDesign) {
				// 设计态转换
				html = changeBookmarkElement(html, itemPropertyMap);
				headHtml = changeBookmarkElement(headHtml, itemPropertyMap);
				footHtml = changeBookmarkElement(footHtml, itemPropertyMap);
			}

			// Root nodes are added as content, head, foot; a null result is skipped.
			WordRootNode rootNode = htmlConvert.fromHtml(html, WordConstants.WordContentType.Content.getType());
			if (rootNode != null) {
				rootNodes.add(rootNode);
			}
			WordRootNode headNode = htmlConvert.fromHtml(headHtml, WordConstants.WordContentType.Head.getType());
			if (headNode != null) {
				rootNodes.add(headNode);
			}
			WordRootNode footNode = htmlConvert.fromHtml(footHtml, WordConstants.WordContentType.Foot.getType());
			if (footNode != null) {
				rootNodes.add(footNode);
			}

			return rootNodes;

		} catch (Exception ex) {
			// Any conversion failure is logged and turned into a localized KDBizException, so the
			// throw below runs only after a failure.
			tips = ResManager.loadKDString("HTML转换为在线文档失败。", "WebHtmlService_1",
					"epm-far-business", new Object[0]);
			logger.error("dm html convert word", ex);
		}

		throw new KDBizException(tips);
	}

	/**
	 * dm的数据转sdk 的模型
	 */
	public static ChapterDeginSaveResult convertToDeginSaveResult(List<WordRootNode> rootNodes) {

		// Each root node's content type chooses the field it fills; a later node of the same type
		// overwrites an earlier one and other types are ignored.
		ChapterDeginSaveResult chapterDeginSaveResult = new ChapterDeginSaveResult();
		HtmlConvert htmlConvert = new HtmlConvert();
		for (WordRootNode rootNode : rootNodes) {
			String html = htmlConvert.toHtml(rootNode);
			if (WordConstants.WordContentType.Content.getType() == rootNode.getContentType()) {
				chapterDeginSaveResult.setHtml(html);
			} else if (WordConstants.WordContentType.Head.getType() == rootNode.getContentType()) {
				chapterDeginSaveResult.setHeadHtml(html);
			} else if (WordConstants.WordContentType.Foot.getType() == rootNode.getContentType()) {
				chapterDeginSaveResult.setFootHtml(html);
			}

		}
		// The result always leaves the word-node flag false and the word DTO null.
		chapterDeginSaveResult.setWordNode(false);
		chapterDeginSaveResult.setWordDto(null);
		return chapterDeginSaveResult;
	}

	public static List<WordRootNode> convertToWordRoot(String html, String headHtml, String footHtml) {
		// Same conversion as createWord, but without item properties, design normalization or
		// exception wrapping.
		List<WordRootNode> rootNodes = new ArrayList<>(3);
		HtmlConvert htmlConvert = new HtmlConvert();

		WordRootNode rootNode = htmlConvert.fromHtml(html, WordConstants.WordContentType.Content.getType());
		if (rootNode != null) {
			rootNodes.add(rootNode);
		}
		WordRootNode headNode = htmlConvert.fromHtml(headHtml, WordConstants.WordContentType.Head.getType());
		if (headNode != null) {
			rootNodes.add(headNode);
		}
		WordRootNode footNode = htmlConvert.fromHtml(footHtml, WordConstants.WordContentType.Foot.getType());
		if (footNode != null) {
			rootNodes.add(footNode);
		}

		return rootNodes;
	}

	/*
	 * 用模块结果的文本替换span内容
	 */
	public static String repalceByComment(String html, List<ModuleWordResult> moduleWordResults) {
		if (StringUtils.isEmpty(html)) {
			return html;
		}

		// With no module results there is nothing to match, so the html is returned unchanged.
		if (moduleWordResults == null || moduleWordResults.size() == 0) {
			return html;
		}

		Document doc = Jsoup.parse(html);
		Element body = doc.body();

		// Only direct children of body are visited, and the overload does not recurse, so only
		// top-level spans are replaced.
		for (Node child : body.childNodes()) {
			if (child instanceof Element) {
				Element el = (Element) child;
				repalceByComment(el, moduleWordResults);
			}
		}

		String newhtml = body.html();
		return newhtml;
	}

	private static void repalceByComment(Element element, List<ModuleWordResult> moduleWordResults) {
		if (element == null) {
			return;
		}

		String tagName = element.tagName().toLowerCase();
		if ("span".equals(tagName)) {
			String id = element.attr("id");
			String moduleId = element.attr("data-module-id");
			ModuleWordResult find = null;
			// The first result in list order wins, whether its item id or bookmark key matches the
			// span's id or data-module-id; getItemId must be non-null.
			for (ModuleWordResult moduleWordResult : moduleWordResults) {
				// 优先匹配item对应的id
				if (moduleWordResult.getItemId().equalsIgnoreCase(id)
						|| moduleWordResult.getItemId().equalsIgnoreCase(moduleId)) {
					find = moduleWordResult;
					break;
				}

				String bookmark = WordBookmarkHelper.getBookmarkKey(moduleWordResult.getItem());
				if (StringUtils.isNotEmpty(bookmark)
						&& (bookmark.equalsIgnoreCase(id) || bookmark.equalsIgnoreCase(moduleId))) {
					find = moduleWordResult;
					break;
				}
			}
			// The raw node content is set as text, without the HTML conversion that replaceElement
			// applies; a non-text node leaves the span unchanged.
			if (find != null && find.getWordNode() instanceof WordTextNode) {
				WordTextNode textNode = (WordTextNode) find.getWordNode();
				element.text(textNode.getContent());
			}

		} else {
			return;
		}
	}
}
