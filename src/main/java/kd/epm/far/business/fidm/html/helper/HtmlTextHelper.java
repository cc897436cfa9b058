/*
 * Converts text runs between the Word node model and jsoup HTML in both directions. toTextHtml
 * renders one WordTextNode as nested inline elements ending in a styled span or a bookmark button
 * input, with images and page-break markers placed first, and toTextFont builds its inline CSS.
 * createTextNodeList walks an HTML paragraph recursively, keeping inherited formatting in one
 * shared mutable style map that is set before and restored after each child subtree.
 * createTextNode turns every leaf into a WordTextNode with that formatting, plus the images or
 * module placeholders collected by createImageAndModuleNode.
 */
package kd.epm.far.business.fidm.html.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.html.base.HtmlUtils;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordImageNode;
import kd.epm.far.business.fidm.word.dto.WordModuleNode;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.helper.ColorStyleHelper;
import kd.epm.far.business.fidm.word.helper.WordBookmarkHelper;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class HtmlTextHelper {
    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(HtmlTextHelper.class);

    /**
     * Returns the innermost element created, so a caller can append more content inside the same
     * formatting. Images and page breaks are appended to the original parent before any wrapper
     * exists, so they always precede the text; each wrapper below becomes the new parent, giving
     * the nesting underline span, em, sup or sub, strong, then the leaf.
     */
    public static Element toTextHtml(WordTextNode textNode, Element parent) {
        if (textNode.getChilds().size() > 0) {
            for (WordNode node : textNode.getChilds()) {
                if (node.getType() == WordConstants.WordNodeType.Image.getType()) {
                    // A failure building one image, including a child typed as image that is not a
                    // WordImageNode, is logged and skipped so the other children and the text
                    // still render.
                    try {
                        WordImageNode image = (WordImageNode) node;
                        String base64 = "data:image/png;base64," + image.getBase64Data();
                        Element imageElement = new Element("img");
                        HtmlUtils.setCommonElementAttribute(image, imageElement);
                        imageElement.attr("src", base64);
                        imageElement.attr("alt", image.getDescription());
                        imageElement.attr("width", String.valueOf(image.getHtmlWidth()));
                        imageElement.attr("height", String.valueOf(image.getHtmlHeight()));
                        parent.appendChild(imageElement);
                    } catch (Exception ex) {
                        logger.error("dm htmlconvert fail", ex);
                    }

                } else if (node.getType() == WordConstants.WordNodeType.PageBreak.getType()) {
                    // encode page break
                    toPageBreakHtml(parent);
                }
            }
        }

        if (textNode.getUnderline()) {
            Element span = new Element("span");
            span.attr("style", "text-decoration: underline;");
            parent.appendChild(span);
            parent = span;
        }

        if (textNode.getItalic()) {
            Element em = new Element("em");
            parent.appendChild(em);
            parent = em;
        }

        if ("superscript".equals(textNode.getVerticalAlignment())) {
            Element sup = new Element("sup");
            parent.appendChild(sup);
            parent = sup;
        } else if ("subscript".equals(textNode.getVerticalAlignment())) {
            Element sub = new Element("sub");
            parent.appendChild(sub);
            parent = sub;
        }

        if (textNode.getBold()) {
            Element strong = new Element("strong");
            parent.appendChild(strong);
            parent = strong;
        }

        boolean isModule = isModule(textNode);
        if (isModule) {
            // The tag, class and type set here are the exact triple createTextNode checks when
            // reading HTML back, so changing any of them breaks the round trip.
            Element input = new Element("input");
            HtmlUtils.setCommonElementAttribute(textNode, input);
            if (textNode.getBookMarkKeys().size() > 0) {
                input.attr("id", textNode.getBookMarkKeys().get(textNode.getBookMarkKeys().size() - 1));
            }
            input.attr("class", "bookmark");
            input.attr("type", "button");
            // Braces are stripped from the shown value, so content "{{total}}" displays as
            // "total".
            input.attr("value", textNode.getContent() == null ? "":
                textNode.getContent().replace("{", "").replace("}", ""));

            Map<String, String> styleData = toTextFont(textNode);
            if (styleData.size() > 0) {
                input.attr("style", HtmlUtils.toStyle(styleData));
            }
            parent.appendChild(input);
            parent = input;
        } else {
            Element span = new Element("span");
            Map<String, String> styleData = toTextFont(textNode);
            if (styleData.size() > 0) {
                span.attr("style", HtmlUtils.toStyle(styleData));
            }
            HtmlUtils.setCommonElementAttribute(textNode, span);
            span.text(HtmlSpecilCharHelper.convertToHtmlText(textNode.getContent()));
            parent.appendChild(span);
            parent = span;
        }
        return parent;
    }

    /**
     * A run is a placeholder when any bookmark key passes WordBookmarkHelper.isOwnerBookmark, or
     * when its content is wrapped in "{{" and "}}" and it has no child nodes; "{{a}}" with an
     * attached image therefore renders as an ordinary span.
     */
    private static boolean isModule(WordTextNode textNode) {
        if (textNode.getBookMarkKeys().size() > 0) {
            for (String bookKey : textNode.getBookMarkKeys()) {
                if (WordBookmarkHelper.isOwnerBookmark(bookKey)) {
                    return true;
                }
            }
        }
        if (textNode.getContent().startsWith("{{") && textNode.getContent().endsWith("}}")
            && textNode.getChilds().size() == 0) {
            return true;
        }
        return false;
    }

    public static Map<String, String> toTextFont(WordTextNode textNode) {
        // LinkedHashMap keeps the insertion order, so entries come out as font-family, font-size,
        // color, background-color, text-decoration.
        Map<String, String> styleData = new LinkedHashMap<String, String>(2);
        String fontfamily = HtmlFontHelper.convertToHtmlFontFamily(textNode.getFontFamily());
        if (StringUtils.isNotEmpty(fontfamily)) {
            styleData.put("font-family", fontfamily);
        }
        double fontSize = HtmlFontHelper.convertToHtmlFontSize(fontfamily, textNode);
        // A size of 0 or less writes no font-size; 10.5 becomes "10.5pt".
        if (fontSize > 0) {
            styleData.put("font-size", fontSize + "pt");
        }
        String fontColor = textNode.getFontColor();
        if (StringUtils.isNotEmpty(fontColor)) {
            styleData.put("color", fontColor);
        }
        String hightlightColor = textNode.getHightlightColor();
        if (StringUtils.isNotEmpty(hightlightColor)) {
            styleData.put("background-color", hightlightColor);
        }
        // Strike-through takes precedence, so a run both struck and underlined gets only
        // line-through here; in toTextHtml its underline still comes from the wrapper span.
        if (textNode.getStrikeThrough()) {
            styleData.put("text-decoration", "line-through");
        } else if (textNode.getUnderline()) {
            styleData.put("text-decoration", " underline;");
        }
        return styleData;
    }

    /**
     * The marker is an HTML comment, so it adds no visible content to the paragraph.
     */
    private static void toPageBreakHtml(Element parent) {
        // use as encode page break
        parent.append("<!-- pagebreak -->");
    }

    /**
     * Walks parent's children in document order, appending one WordTextNode per non-empty text
     * node or childless element to paragraphNode. parentStyle holds the flags "strong", "italic",
     * "sup" and "sub" set to "1" plus the accumulated span style; it is mutated in place and
     * shared with the caller, so restoring it after each subtree is what keeps formatting from
     * leaking into following siblings.
     */
    public static void createTextNodeList(WordParagraphNode paragraphNode, Node parent,
        Map<String, String> parentStyle, Map<String, JSONObject> itemPropertyList) {
        // base style
        Map<String, String> oldParentStyle = new HashMap<String, String>(2);
        // mutil style
        if (parentStyle == null) {
            // The snapshot below is taken after this null replacement and before any child is
            // visited, so it holds exactly what this level inherited.
            parentStyle = new HashMap<String, String>(2);
        }
        for (Map.Entry<String, String> entry : parentStyle.entrySet()) {
            oldParentStyle.put(entry.getKey(), entry.getValue());
        }

        for (Node node : parent.childNodes()) {
            if (node instanceof TextNode) {
                // Bare text is wrapped in a temporary span so createTextNode can read it like an
                // element; empty text produces no node.
                String text = ((TextNode) node).text();
                if (StringUtils.isNotEmpty(text)) {
                    Element textElement = new Element("span");
                    textElement.text(text);
                    // if parent node has id, set it to span node( sometime one bookmark contain mulit text,example:[b][i]**datetime**[/i][/b])
                    repairElementId(parent, textElement);
                    // single style
                    WordNode textNode = createTextNode(textElement, parentStyle, itemPropertyList);
                    if (textNode != null) {
                        paragraphNode.getChilds().add(textNode);
                    }
                }
            } else if (node instanceof Element) {
                Element element = (Element) node;
                // if parent node has id, set it to span node( sometime one bookmark contain mulit text,example:[b][i]**datetime**[/i][/b])
                repairElementId(parent, element);
                // children element need delete style
                List<String> removeKeys = new ArrayList<String>(2);
                // Each recognised tag records its key in removeKeys so only keys set here are
                // restored. strong also merges its own style attribute into the span chain; other
                // tags such as div set nothing and only pass their children through.
                if ("strong".equalsIgnoreCase(element.tagName())) {
                    parentStyle.put("strong", "1");
                    removeKeys.add("strong");
                    createTextNodeListForSpan(element, parentStyle, removeKeys);
                } else if ("em".equalsIgnoreCase(element.tagName())) {
                    parentStyle.put("italic", "1");
                    removeKeys.add("italic");
                } else if ("sup".equalsIgnoreCase(element.tagName())) {
                    parentStyle.put("sup", "1");
                    removeKeys.add("sup");
                } else if ("sub".equalsIgnoreCase(element.tagName())) {
                    parentStyle.put("sub", "1");
                    removeKeys.add("sub");
                } else if ("span".equalsIgnoreCase(element.tagName())) {
                    createTextNodeListForSpan(element, parentStyle, removeKeys);
                }

                // After recursing, each key set for this element is put back to the inherited
                // value, or removed if it had none; for <strong><em>a</em></strong>, "a" gets
                // strong and italic, and italic is removed before any later sibling of em.
                if (element.childNodes().size() > 0) {
                    createTextNodeList(paragraphNode, element, parentStyle, itemPropertyList);
                    for (String key : removeKeys) {
                        if (oldParentStyle.containsKey(key)) {
                            parentStyle.put(key, oldParentStyle.get(key));
                        } else {
                            parentStyle.remove(key);
                        }
                    }
                } else {
                    // A childless element, such as an img or a bookmark input, is converted
                    // directly with the current style.
                    WordNode textNode = createTextNode(element, parentStyle, itemPropertyList);
                    if (textNode != null) {
                        paragraphNode.getChilds().add(textNode);
                    }
                }
            }
        }
    }

    /**
     * Copies id, data-module-id and data-module-resultcode from parent onto child, overwriting the
     * child's own values and modifying the source document, so each text piece nested under such
     * an element carries them into createTextNode.
     */
    private static void repairElementId(Node parent, Element child) {
        if (parent == null || child == null) {
            return;
        }
        if (StringUtils.isNotEmpty(parent.attr("id"))) {
            child.attr("id", parent.attr("id"));
        }
        if (StringUtils.isNotEmpty(parent.attr("data-module-id"))) {
            child.attr("data-module-id", parent.attr("data-module-id"));
        }
        if (StringUtils.isNotEmpty(parent.attr("data-module-resultcode"))) {
            child.attr("data-module-resultcode", parent.attr("data-module-resultcode"));
        }
    }

    /**
     * Appends this element's style to the inherited span style, joined by ";": inherited
     * "color:red" plus own "font-size:12pt" gives "color:red;font-size:12pt". Adding "span" to
     * removeKeys makes the caller restore the inherited string after the subtree.
     */
    public static void createTextNodeListForSpan(Element element, Map<String, String> parentStyle,
        List<String> removeKeys) {
        if (element == null) {
            return;
        }
        String spanStypleStr = element.attr("style");
        if (parentStyle.get("span") != null) {
            spanStypleStr = parentStyle.get("span") + ";" + (spanStypleStr == null ? ""
                :
                spanStypleStr);
        }
        parentStyle.put("span", spanStypleStr);
        removeKeys.add("span");
    }

    public static WordTextNode createTextNode(Element element, Map<String, String> parentStyle,
        Map<String, JSONObject> itemPropertyList) {
        WordTextNode textNode = new WordTextNode();

        // The parsed style is the accumulated span chain followed by the element's own style, so
        // the element's declarations come last.
        String stypleStr = parentStyle.get("span") == null ? "" : parentStyle.get("span");
        if (element.attr("style") != null) {
            stypleStr = stypleStr + ";" + element.attr("style");
        }

        Map<String, String> style = HtmlUtils.fromStyle(stypleStr);
        String fontfamily = style.get("font-family");
        String fontSizeStr = style.get("font-size");
        String fontColorStr = style.get("color");
        String hightlightColorStr = style.get("background-color");
        boolean isBold = "1".equals(parentStyle.get("strong"));
        boolean isItalic = "1".equals(parentStyle.get("italic"));
        boolean isSup = "1".equals(parentStyle.get("sup"));
        boolean isSub = "1".equals(parentStyle.get("sub"));

        // text-decoration is read through the multi-value parser, so a value such as "underline
        // line-through" sets both flags.
        Map<String, String> mutilValueStyle = HtmlUtils.fromStyleForMutilValue(stypleStr);
        boolean isStrikeThrough = mutilValueStyle.get("text-decoration") == null ? false :
            mutilValueStyle.get("text-decoration").contains("line-through");
        boolean underline = mutilValueStyle.get("text-decoration") == null ? false :
            mutilValueStyle.get("text-decoration").contains("underline");

        HtmlUtils.setCommonNodeProperty(element, textNode);

        // convertToWordFontFamily falls back to its default family when the style names none, so a
        // run without font-family still gets the default.
        String wordFontfamily = HtmlFontHelper.convertToWordFontFamily(fontfamily);
        if (StringUtils.isNotEmpty(wordFontfamily)) {
            textNode.setFontFamily(wordFontfamily);
        }
        // A missing size parses to 0, and the node's size is then left unset.
        double fontSize = HtmlFontHelper.convertToWordFontSize(fontfamily, fontSizeStr);
        if (fontSize > 0) {
            textNode.setFontSize(fontSize);
        }
        textNode.setFontColor(ColorStyleHelper.getHexadecimalColor(fontColorStr));
        textNode.setHightlightColor(ColorStyleHelper.getHexadecimalColor(hightlightColorStr));
        textNode.setBold(isBold);
        textNode.setItalic(isItalic);
        textNode.setStrikeThrough(isStrikeThrough);
        textNode.setUnderline(underline);
        if (isSub) {
            textNode.setVerticalAlignment("subscript");
        }
        // Superscript is applied last, so it wins when both sup and sub are inherited.
        if (isSup) {
            textNode.setVerticalAlignment("superscript");
        }
        String content = HtmlSpecilCharHelper.convertToWordNodeText(element.text());
        textNode.setContent(content);
        String instrText = fromInstrText(element);
        textNode.setInstrText(instrText);

        // bookmark text
        if ("input".equalsIgnoreCase(element.tagName())
            && "bookmark".equalsIgnoreCase(element.attr("class"))
            && "button".equalsIgnoreCase(element.attr("type"))) {
            String id = element.attr("id");
            if (StringUtils.isNotEmpty(id)) {
                textNode.getBookMarkKeys().add(id);
            }
            String value = element.attr("value");
            if (StringUtils.isNotEmpty(value)) {
                textNode.setContent(HtmlSpecilCharHelper.convertToWordNodeText(value));
            }
        }

        // jsoup's select also matches the element itself, so an img leaf becomes an image child of
        // its own run.
        List<WordNode> images = createImageAndModuleNode(element, itemPropertyList);
        if (images.size() > 0) {
            textNode.getChilds().addAll(images);
        }
        return textNode;
    }

    private static String fromInstrText(Element element) {
        String instrText = "";
        return instrText;
    }

    /**
     * Widths and heights that are missing or not positive default to 530 and 300 before any
     * scaling below.
     */
    private static List<WordNode> createImageAndModuleNode(Element element,
        Map<String, JSONObject> itemPropertyList) {
        if (itemPropertyList == null) {
            itemPropertyList = new LinkedHashMap<String, JSONObject>(2);
        }
        List<WordNode> imageNodes = new ArrayList<WordNode>(2);
        Elements images = element.select("img");
        for (Element img : images) {
            double width = TypeUtils.convertValueToDoule(img.attr("width"));
            if (width <= 0) {
                // default 15cm
                width = 530;
            }
            double height = TypeUtils.convertValueToDoule(img.attr("height"));
            if (height <= 0) {
                height = 300;
            }
            String bookmarkKey = img.attr("id");
            // Images whose id is an owner bookmark become module placeholders with sizes divided
            // by 35.3, so the defaults give about 15.01 by 8.50; the caller's itemPropertyList
            // entry for that id is updated in place with the truncated values 15 and 8.
            if (WordBookmarkHelper.isOwnerBookmark(bookmarkKey)) {
                WordModuleNode moduleNode = new WordModuleNode();
                moduleNode.setWidth(width / 35.3);
                moduleNode.setHeight(height / 35.3);
                moduleNode.setId(bookmarkKey);
                JSONObject itemProperty = itemPropertyList.get(bookmarkKey);
                if (itemProperty != null) {
                    itemProperty.put("width", (int) moduleNode.getWidth());
                    itemProperty.put("height", (int) moduleNode.getHeight());
                }
                HtmlUtils.setCommonNodeProperty(img, moduleNode);
                imageNodes.add(moduleNode);
            } else {
                WordImageNode imageNode = new WordImageNode();
                imageNode.setName("");

                String srcData = img.attr("src");
                // src is first decoded as base64; only if that returns null is it fetched as a
                // URL, and the bytes are re-encoded so the node stores plain base64, or no data if
                // both attempts fail.
                if (StringUtils.isNotEmpty(srcData)) {
                    byte[] fileData = DisclosureFileHelper.base64ConvertToBytes(srcData);
                    if (fileData == null) {
                        // not base64, load src as url
                        fileData = DisclosureFileHelper.urlConvertToBytes(srcData);
                    }
                    if (fileData != null) {
                        imageNode.setBase64Data(DisclosureFileHelper.base64ConvertToString(fileData));
                    }
                }

                // Ordinary images are divided by 1.28, so the defaults become 414.0625 by 234.375.
                imageNode.setWidth(width / 1.28);
                imageNode.setHeight(height / 1.28);
                imageNode.setDescription(img.attr("alt"));
                HtmlUtils.setCommonNodeProperty(img, imageNode);
                imageNodes.add(imageNode);
            }

        }
        return imageNodes;
    }

    /**
     * Text and element nodes go through HtmlSpecilCharHelper.convertToWordNodeText; any other node
     * type, such as a comment, yields null.
     */
    public static String getText(Node node) {
        String content = null;
        if (node instanceof TextNode) {
            TextNode textNode = (TextNode) node;
            String text = textNode.text();
            content = HtmlSpecilCharHelper.convertToWordNodeText(text);
        } else if (node instanceof Element) {
            Element element = (Element) node;
            String text = element.text();
            content = HtmlSpecilCharHelper.convertToWordNodeText(text);
        }
        return content;
    }

    /**
     * For an element, jsoup replaces all existing children with the single text; other node types
     * are left unchanged.
     */
    public static void setText(Node node, String text) {
        if (node instanceof TextNode) {
            TextNode textNode = (TextNode) node;
            textNode.text(text);
        } else if (node instanceof Element) {
            Element element = (Element) node;
            element.text(text);
        }
    }
}
