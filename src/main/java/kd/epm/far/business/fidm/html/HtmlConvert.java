/*
 * Converts editor HTML into a tree of Word nodes (paragraphs, list items and tables) and converts
 * such a tree back into HTML. fromHtmlByComment first normalizes comment-style markup so every
 * top-level item sits in a <p>, then hands the result to fromHtml. fromHtml parses with Jsoup and
 * sends each top-level body element to the paragraph, list or table builder. Text runs and cell
 * paragraphs come from helper classes that all receive the itemPropertyList map held by the
 * instance. toHtml walks a root node's children and lets the paragraph and table helpers append
 * markup to a fresh body.
 */
package kd.epm.far.business.fidm.html;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.html.base.HtmlUtils;
import kd.epm.far.business.fidm.html.helper.HtmlFontHelper;
import kd.epm.far.business.fidm.html.helper.HtmlParagraphHelper;
import kd.epm.far.business.fidm.html.helper.HtmlSpecilCharHelper;
import kd.epm.far.business.fidm.html.helper.HtmlTableCellHelper;
import kd.epm.far.business.fidm.html.helper.HtmlTableHelper;
import kd.epm.far.business.fidm.html.helper.HtmlTextHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordPageBreakNode;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.word.dto.WordTableCellBorders;
import kd.epm.far.business.fidm.word.dto.WordTableCellNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.WordTableRowNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.GlobalIdUtil;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class HtmlConvert {

    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(HtmlConvert.class);

    /**
     * Passed unchanged to every text and cell helper call; both constructors make sure it is never
     * null, so the helpers always get a map.
     */
    private Map<String, JSONObject> itemPropertyList;

    public HtmlConvert(){
        // Starts with an empty map of initial capacity 2 when no item properties are supplied.
        itemPropertyList = new LinkedHashMap<String, JSONObject>(2);
    }

    public HtmlConvert(Map<String, JSONObject> itemPropertyList){
        // The caller's map is kept by reference, not copied; a null argument is replaced by an
        // empty map below.
        this.itemPropertyList = itemPropertyList;
        if (this.itemPropertyList == null){
            this.itemPropertyList = new LinkedHashMap<String, JSONObject>(2);
        }
    }

    /**
     * html转换为word格式
     * @param html
     * @return
     */
    public WordRootNode fromHtmlByComment(String html){
        // The root is always of Content type here, and blank input returns it with no children.
        // Trace for the body "hello <b>x</b> world": "hello" is cached as a span, <b> becomes
        // <strong> and is wrapped in a new <p> with the cached span prepended, and " world" is
        // appended to that last <p>. The result is one paragraph holding
        // <span>hello</span><strong>x</strong><span> world</span>.
        WordRootNode rootNode = new WordRootNode(WordConstants.WordContentType.Content.getType());
        if (StringUtils.isEmpty(html)){
            return rootNode;
        }
        // 文档
        Document doc = Jsoup.parse(html);
        // 获取<body>段落
        Element body = doc.body();
        // 缓存<body>下的元素
        Element newBody = new Element("boby");
        // Holds spans made from text that appears before any element has been moved into newBody;
        // they are prepended to the next paragraph, or wrapped in their own <p> at the end.
        List<Element> firstTexts = new ArrayList<Element>(10);
        // 复制子节点列表，避免移动节点时影响遍历
        for (Node child : new ArrayList<Node>(body.childNodes())){
            if (child instanceof Element){
                Element el = ((Element)child);
                // Renaming runs before the tag test, so a top-level <div> is already a <p> here
                // and is kept as a paragraph rather than wrapped in a new one.
                this.repalceByComment(el);
                if ("p".equalsIgnoreCase(el.tagName())){
                    if (firstTexts.size() > 0){
                        // Cached spans go before the paragraph's own content, keeping the document
                        // order.
                        el.insertChildren(0, firstTexts);
                    }
                    newBody.appendChild(el);
                }else{
                    // 理论上首先是span
                    Element newP = new Element("p");
                    if (firstTexts.size() > 0){
                        newP.insertChildren(0, firstTexts);
                    }
                    newP.appendChild(el);
                    newBody.appendChild(newP);
                }
                // Once any element has been handled, newBody is non-empty, so later text goes
                // straight into the last paragraph and this cache stays empty.
                firstTexts.clear();
                continue;
            }
            if (child instanceof TextNode){
                TextNode textNode = (TextNode) child;
                // Text that is empty after Jsoup's text() adds nothing.
                if (StringUtils.isNotEmpty(textNode.text())){
                    Element sp = new Element("span");
                    sp.text(textNode.text());
                    // Text after any element joins the most recent paragraph, so trailing text
                    // stays on the same line as the inline element before it.
                    if (newBody.children().size() > 0){
                        // 从body拿出p获取之前缓存的元素
                        Element pre = newBody.children().get(newBody.children().size() - 1);
                        pre.appendChild(sp);
                        firstTexts.clear();
                    }else{
                        firstTexts.add(sp);
                    }
                }
            }
        }
        // 缓存的第一批数据
        if (firstTexts.size() > 0){
            // 理论上首先是span
            Element newP = new Element("p");
            // Reached only when the body held text but no element at all; all of that text then
            // becomes one paragraph.
            newP.insertChildren(0, firstTexts);
            newBody.appendChild(newP);
        }
        // 最终数据
        String newhtml = newBody.html();
        // newBody.html() serializes only its children, so fromHtml receives a flat sequence of <p>
        // elements at body level.
        return this.fromHtml(newhtml, WordConstants.WordContentType.Content.getType());
    }

    /**
     * Recursively rewrites inline tags into the forms the paragraph helpers handle: div to p, b to
     * strong, i to em, and u or strike to a span with a text-decoration style, which replaces any
     * style the element had. A non-empty id is also copied into data-module-id. Each element is
     * renamed before its children are visited.
     */
    private void repalceByComment(Element element){
        if (element == null){
            return;
        }
        String tagName = element.tagName().toLowerCase();
        if ("div".equals(tagName)){
            element.tagName("p");
        }else if ("b".equals(tagName)){
            element.tagName("strong");
        }else if ("i".equals(tagName)){
            element.tagName("em");
        }else if ("u".equals(tagName)){
            element.tagName("span");
            element.attr("style", "text-decoration: underline;");
        }else if ("strike".equals(tagName)){
            element.tagName("span");
            element.attr("style", "text-decoration: line-through;");
        }
        String id = element.attr("id");
        if (StringUtils.isNotEmpty(id)){
            element.attr("data-module-id", id);
        }
        for (Element child : element.children()){
            this.repalceByComment(child);
        }
    }

    /**
     * html转换为word格式
     * @param html
     * @return
     */
    public WordRootNode fromHtml(String html, int contentType){
        // Blank input yields an empty root of the requested content type.
        WordRootNode rootNode = new WordRootNode(contentType);
        if (StringUtils.isEmpty(html)){
            return rootNode;
        }
        // 特殊字符
        html = kd.epm.far.business.fidm.html.helper.HtmlSpecilCharHelper.convertToHtmlTextByEmptyChar(html);
        // 解析html
        Document doc = Jsoup.parse(html);
        // 获取<body>
        Element body = doc.body();
        // 解析body
        for (Element element : body.children()) {
            // Only element children of body are visited; bare text directly under body is not
            // converted here.
            String tagName = element.tagName().toLowerCase();
            // 无标题的目录
            if ("div".equals(tagName) && StringUtils.isNotEmpty(element.attr("class"))
                    && ("mce-toc".equals(element.attr("class")))){
                // A div whose class is exactly "mce-toc" becomes a paragraph holding a single
                // bookmark span. The span carries the div's id and module attributes and the text
                // "Table of Contents", and the div's original content is discarded. tagName is
                // re-read so the paragraph branch below handles it.
                element.tagName("p");
                Element span = new Element("span");
                span.attr("id", element.attr("id"));
                span.attr("class", "bookmark");
                span.attr("data-module-id", element.attr("data-module-id"));
                span.attr("data-module-resultcode", element.attr("data-module-resultcode"));
                element.clearAttributes();
                span.text("Table of Contents");
                element.html("");
                element.appendChild(span);
                tagName = element.tagName().toLowerCase();
            }
            // Any two-letter tag (such as ul, ol, h1 or em) or any tag starting with "h" is
            // treated as a paragraph source; a tag matching neither this nor table, such as a
            // plain div, is skipped.
            if ("p".equals(tagName)
                || tagName.length() == 2
                || tagName.startsWith("h")){
                // List content takes priority: if the element holds a ul or ol with items, one
                // paragraph per li is emitted and the element's other content is not. Otherwise
                // the whole element becomes a single paragraph.
                List<WordParagraphNode> paragraphNodes = this.fromParagraphNumId(element);
                if (paragraphNodes.size() == 0){
                    WordParagraphNode paragraphNode = this.createWordParagraph(element, tagName);
                    paragraphNodes.add(paragraphNode);
                }
                if (paragraphNodes.size() > 0){
                    rootNode.getChilds().addAll(paragraphNodes);
                }
            }else if ("table".equals(tagName)){
                // A table without a direct tbody child comes back null and is left out.
                WordTableNode tableNode = this.createTableNode(element);
                if (tableNode != null) {
                    rootNode.getChilds().add(tableNode);
                }
            }
        }
        // 返回结果
        return rootNode;
    }

    /**
     * 填充word中的表格
     * @param element
     * @return
     */
    private WordTableNode createTableNode(Element element){
        // Delegates with isAddElement false, so no source element is attached to any cell.
        return this.createTableNode(element, false);
    }

    /**
     * 填充word中的表格
     * @param element
     * @return
     */
    public WordTableNode createTableNode(Element element, boolean isAddElement){
        // Rows come from the direct tbody's children and cells from each row's children, with an
        // optional caption row first. When isAddElement is true, each cell keeps its source HTML
        // element as user flag. Absolute lengths from styles are scaled by 15.5, and percentages
        // are stored as fractions.
        WordTableNode tableNode = new WordTableNode();
        // 表格tbody
        Element tbody = element.children().stream().filter(m -> "tbody".equalsIgnoreCase(m.tagName()))
                .findFirst().orElse(null);
        if (tbody == null){
            return null;
        }
        HtmlUtils.setCommonNodeProperty(element, tableNode);
        // 表格标题
        Element caption = element.children().stream().filter(m -> "caption".equalsIgnoreCase(m.tagName()))
                .findFirst().orElse(null);
        if (caption != null){
            // 标题一行一列
            WordTableRowNode rowNode = new WordTableRowNode();
            rowNode.setHeight(325.5);
            WordTableCellNode cellNode = new WordTableCellNode();
            // 一行合并所有列
            int cellMaxCount = 0;
            // The caption's column count comes from the first tbody row: each cell adds its
            // colspan when above 1, otherwise 1. For example, cells with colspan 2, none and 1
            // give 2 + 1 + 1 = 4, so the caption cell spans four columns.
            if (tbody.children().size() > 0){
                Element firstRow = tbody.children().first();
                for (Element cellElement : firstRow.children()){
                    int colSpan = TypeUtils.convertValueToInt(cellElement.attr("colspan"));
                    if (colSpan > 1){
                        cellMaxCount += colSpan;
                    }else{
                        cellMaxCount ++;
                    }
                }
            }
            // With an empty tbody the count stays 0 and the caption cell keeps its default span.
            if (cellMaxCount > 0){
                cellNode.setColumnSpan(cellMaxCount);
            }
            // 标题无边框
            WordTableCellBorders headCellBorders = new WordTableCellBorders();
            headCellBorders.getLeft().setType(WordConstants.WordBorderType.None.getType());
            headCellBorders.getRight().setType(WordConstants.WordBorderType.None.getType());
            headCellBorders.getTop().setType(WordConstants.WordBorderType.None.getType());
            headCellBorders.getBottom().setType(WordConstants.WordBorderType.None.getType());
            cellNode.setBorders(headCellBorders);
            if (isAddElement){
                cellNode.setUserFlag(caption);
            }
            rowNode.getChilds().add(cellNode);
            // 标题段落居中
            WordParagraphNode paragraphNode = new WordParagraphNode();
            paragraphNode.setAlignment(ParagraphAlignment.CENTER);
            cellNode.getChilds().add(paragraphNode);
            HtmlTextHelper.createTextNodeList(paragraphNode, caption, null, this.itemPropertyList);
            // 加行
            tableNode.getChilds().add(rowNode);
        }
        // 表宽
        double tableWidth = 542;
        // The table width defaults to 542 before scaling. For a percentage, "80%" gives tableWidth
        // 80 and a stored width of 0.8, and a zero or negative percentage falls back to 0.99,
        // stored as 0.0099. Other units go through convertHtmlLength, and a non-positive result
        // keeps 542, giving 542 × 15.5 = 8401.
        Map<String, String> tableStyleData = HtmlUtils.fromStyle(element.attr("style"));
        if (tableStyleData.containsKey("width")){
            String widthStr = tableStyleData.get("width");
            if (StringUtils.isNotEmpty(widthStr)){
                if (widthStr.contains("%")){
                    tableWidth = TypeUtils.convertValueToDoule(widthStr.replace("%", ""));
                    if (tableWidth <= 0){
                        tableWidth = 0.99;
                    }
                    tableNode.setWidth(tableWidth / 100);
                    tableNode.setWidthType(WordConstants.WordWidthType.Percentage.getType());
                }else{
                    double width = HtmlFontHelper.convertHtmlLength(tableStyleData.get("width"));
                    if (width > 0){
                        tableWidth = width;
                    }
                    tableNode.setWidth(tableWidth * 15.5);
                    tableNode.setWidthType(WordConstants.WordWidthType.Absolute.getType());
                }
            }
        }
        // 绝对宽度时按表宽换算
        if (tableNode.getWidthType() == WordConstants.WordWidthType.Absolute.getType()){
            // Recomputes an absolute width as tableWidth × 15.5. It also applies when no width
            // style was given but the node's width type is absolute, giving 542 × 15.5 = 8401;
            // percentage tables are left untouched.
            tableNode.setWidth(tableWidth * 15.5);
        }
        // 表边框
        double tableBorder = TypeUtils.convertValueToDoule(element.attr("border"));
        // 表对齐方式
        Object tableAlignment = tableStyleData.get("float");
        // Float center and right map to alignment codes 2 and 3. Otherwise margin-left, with its
        // length suffix removed, becomes a left indent scaled by 567 / 36.14, so 72.28 gives 1134;
        // a zero margin sets no indent.
        if ("center".equals(tableAlignment)){
            tableNode.setAlignment(2);
        }
        else if ("right".equals(tableAlignment)){
            tableNode.setAlignment(3);
        }else{
            // 左缩进
            double leftInd = TypeUtils.convertValueToDoule(HtmlFontHelper.removeHtmlLengthTag(tableStyleData.get("margin-left")));
            if (leftInd != 0){
                tableNode.setLeftInd(leftInd * 567 / 36.14);
            }
        }
        // 填充-行
        for (Element rowElement : tbody.children()){
            // A positive row height h from the style becomes h × 15.5; rows without one keep the
            // node's default height.
            WordTableRowNode rowNode = new WordTableRowNode();
            Map<String, String> rowStyleData = HtmlUtils.fromStyle(rowElement.attr("style"));
            if (rowStyleData.containsKey("height")){
                double height = HtmlFontHelper.convertHtmlLength(rowStyleData.get("height"));
                if (height > 0){
                    rowNode.setHeight(height * 15.5);
                }
            }
            // 百分比长度
            boolean isPercentageLength = false;
            // rowWidth sums the widths of cells that have a width style. isPercentageLength turns
            // true once any cell has a positive percentage width, and it decides the row's width
            // type.
            double rowWidth = 0;
            // 填充-列
            for (Element cellElement : rowElement.children()){
                Map<String, String> cellStyleData = HtmlUtils.fromStyle(cellElement.attr("style"));
                WordTableCellNode cellNode = new WordTableCellNode();
                // 背景颜色
                if (cellStyleData.containsKey("background-color")){
                    // Every "#" is stripped, so "#ffcc00" is stored as "ffcc00", and a bare "#"
                    // sets no color.
                    String hightlightColor = cellStyleData.get("background-color").replace("#", "");
                    if (StringUtils.isNotEmpty(hightlightColor)){
                        cellNode.setHightlightColor(hightlightColor);
                    }
                }
                // 段落(对齐方式)
                String textAlign = cellStyleData.get("text-align");
                // 格式化段落列表
                List<WordParagraphNode> paragraphNodes = HtmlTableCellHelper.createWordCellParagraphList(cellElement, textAlign, this.itemPropertyList);
                if (paragraphNodes.size() > 0){
                    cellNode.getChilds().addAll(paragraphNodes);
                }
                // 格子宽度
                if (cellStyleData.containsKey("width")){
                    double cellWidth = 0;
                    // 百分比宽度
                    if (cellStyleData.get("width").contains("%")){
                        // A percentage becomes a fraction, so "25%" gives 0.25; a non-positive
                        // result leaves the cell width unset.
                        cellWidth = TypeUtils.convertValueToDoule(cellStyleData.get("width").replace("%", "")) / 100;
                        if (cellWidth > 0){
                            cellNode.setWidth(cellWidth);
                            cellNode.setWidthType(WordConstants.WordWidthType.Percentage.getType());
                            isPercentageLength = true;
                        }
                    }else{
                        // 绝对宽度
                        cellWidth = HtmlFontHelper.convertHtmlLength(cellStyleData.get("width"));
                        // An absolute length w becomes w × 15.5, the same scale as an absolute
                        // table width, from which resetTableCellZeroWidth later subtracts it.
                        if (cellWidth > 0){
                            cellNode.setWidth(cellWidth * 15.5);
                            cellNode.setWidthType(WordConstants.WordWidthType.Absolute.getType());
                        }
                    }
                    rowWidth += cellNode.getWidth();
                }
                // 跨行
                int rowSpan = TypeUtils.convertValueToInt(cellElement.attr("rowspan"));
                if (rowSpan > 1){
                    cellNode.setRowSpan(rowSpan);
                }
                // 跨列
                int colSpan = TypeUtils.convertValueToInt(cellElement.attr("colspan"));
                if (colSpan > 1){
                    cellNode.setColumnSpan(colSpan);
                }
                // 格子边框
                if (cellStyleData.get("border-width") == null && tableBorder > 0 && tableBorder != 1){
                    cellStyleData.put("border-width", String.valueOf(tableBorder));
                }
                cellNode.setBorders(HtmlTableCellHelper.createWordCellBorders(cellStyleData));
                if (isAddElement){
                    cellNode.setUserFlag(cellElement);
                }
                // 加列
                if (cellNode != null){
                    rowNode.getChilds().add(cellNode);
                }
            }
            // The row records the summed explicit cell widths, tagged as a percentage if any cell
            // used a percentage.
            rowNode.setWidth(rowWidth);
            rowNode.setWidthType(isPercentageLength ? WordConstants.WordWidthType.Percentage.getType() : WordConstants.WordWidthType.Absolute.getType());
            // 加行
            tableNode.getChilds().add(rowNode);
        }
        // 为零宽单元格分配剩余表宽
        this.resetTableCellZeroWidth(tableNode);
        return tableNode;
    }

    /**
     * 为每行中零宽的单元格平均分配剩余的表宽
     * @param tableNode
     */
    public void resetTableCellZeroWidth(WordTableNode tableNode){
        // 表宽
        double tableWidth = tableNode.getWidth();
        // Each row is handled on its own: cells with width 0 or less share equally what is left
        // after subtracting the positive widths. For example, table width 8401 and a row of 3000,
        // 0 and 0 give each empty cell 2700.5. A caption cell that is still zero gets the whole
        // table width. Nothing changes when the table width is not positive or a row already fills
        // it.
        if (tableWidth <= 0){
            return;
        }
        if (tableNode.getChilds().size() == 0){
            return;
        }
        // 遍历行
        for(WordNode node : tableNode.getChilds()){
            // The cast expects every table child to be a row node; the null check only skips null
            // entries.
            WordTableRowNode rowNode = (WordTableRowNode)node;
            if (rowNode == null){
                continue;
            }
            // 零宽单元格
            List<WordTableCellNode> zeroList = new ArrayList<WordTableCellNode>(rowNode.getChilds().size());
            double rowWith = 0;
            // 遍历单元格
            for(WordNode cell : rowNode.getChilds()){
                WordTableCellNode cellNode = (WordTableCellNode)cell;
                if (cellNode == null){
                    continue;
                }
                if (cellNode.getWidth() <= 0){
                    zeroList.add(cellNode);
                }else{
                    rowWith += cellNode.getWidth();
                }
            }
            if (zeroList.size() > 0){
                // 单元格的真实宽度
                if (tableWidth - rowWith > 0){
                    double realCellWidth = (tableWidth - rowWith) / zeroList.size();
                    // 重新设定零宽单元格的宽度
                    for (WordTableCellNode cellNode : zeroList){
                        cellNode.setWidth(realCellWidth);
                    }
                }
            }
        }
    }

    /**
     * 填充word中的段落
     * @param element
     * @param tagName 标签p
     * @return
     */
    private WordParagraphNode createWordParagraph(Element element, String tagName){
        // Builds one paragraph from an element's style and text. The title level comes from the
        // tag name through fromParagraphHtmlTag, so h2 gives 2, while p and li give 0.
        WordParagraphNode paragraphNode = new WordParagraphNode();
        // 对齐方式
        paragraphNode.setAlignment(HtmlParagraphHelper.fromParagraphAlignment(element));
        // 段落样式
        paragraphNode.setTitleStyle(this.fromParagraphHtmlTag(tagName));
        // 左缩进
        Map<String, String> style = HtmlUtils.fromStyle(element.attr("style"));
        String paddingLeft = style.get("padding-left");
        if (StringUtils.isNotEmpty(paddingLeft)){
            // 每40计一个字符缩进，超过1个字符时设置
            int leftChars = TypeUtils.convertValueToInt(HtmlFontHelper.removeHtmlLengthTag(paddingLeft)).intValue() / 40;
            if (leftChars > 1){
                paragraphNode.setLeftChars(leftChars);
            }
        }
        // 行高
        String lineHeightStr = style.get("line-height");
        if (StringUtils.isNotEmpty(lineHeightStr)){
            // The raw line-height string is parsed as a number, so "1.5" gives 1.5; non-positive
            // results are ignored.
            double lineHeight = TypeUtils.convertValueToDoule(lineHeightStr);
            if (lineHeight > 0){
                paragraphNode.setLineHegiht(lineHeight);
            }
        }
        // 文字
        HtmlTextHelper.createTextNodeList(paragraphNode, element, null, this.itemPropertyList);
        // 分页符（特殊处理<p data-module-id="0" data-module-value="" data-module-type="editor" id="0"><!-- pagebreak --></p>）
        if (element.html().contains("<!-- pagebreak -->")){
            WordTextNode textNode = new WordTextNode();
            textNode.getChilds().add(new WordPageBreakNode());
            paragraphNode.getChilds().add(textNode);
        }
        return paragraphNode;
    }

    /**
     * 填充ul或者ol的段落
     * @param element
     * @return
     */
    private List<WordParagraphNode> fromParagraphNumId(Element element){
        // 全局id
        String id = String.valueOf(GlobalIdUtil.genGlobalLongId());
        // 段落列表
        List<WordParagraphNode> paragraphNodes = new ArrayList<WordParagraphNode>(2);
        // A new global id is drawn on each call, so every ordered list gets its own "ol-<id>"
        // numbering while all unordered lists share "ul". ul is searched first, and Jsoup's select
        // covers the element itself and its descendants. An element holding both kinds therefore
        // uses its first ul even if an ol comes earlier.
        String parentTag = "ul";
        // 无序列表
        Element ul = element.select(parentTag).first();
        if (ul == null){
            parentTag = "ol";
            // 有序列表
            ul = element.select("ol").first();
        }
        if (ul == null){
            return paragraphNodes;
        }
        // A list with no children yields an empty result, so the caller falls back to a plain
        // paragraph.
        if (ul.children().size() == 0){
            return paragraphNodes;
        }
        // 所有li节点
        Elements liElements = ul.select("li");
        // 节点和对应的嵌套层级
        Map<Element, Integer> elementMap = new LinkedHashMap<Element, Integer>(2);
        // Levels for all li are computed before any node is moved below. A level counts the
        // ancestors between the li and the outer list that carry the same list tag: an li directly
        // in the list is 0, and one inside a nested list of the same kind is 1. A list of the
        // other kind in between is not counted.
        for (Element li : liElements){
            // 遍历当前li
            Element liParent = li.parent();
            int level = 0;
            // 遍历li的各级嵌套节点（到父ul为止）
            while (liParent != null && !ul.equals(liParent)){
                // 每经过一层同类列表，层级加一
                if (parentTag.equals(liParent.tagName())){
                    level += 1;
                }
                if (liParent == null){
                    break;
                }
                liParent = liParent.parent();
            }
            // 列表节点以及其层级
            elementMap.put(li, level);
        }
        // 遍历运行列表
        for (Map.Entry<Element, Integer> entry : elementMap.entrySet()){
            // Each li's child nodes, except nested lists of the same tag, are moved into a
            // detached copy, so nested items are not repeated in their parent's paragraph. Moving
            // them also removes them from the parsed element.
            Element copyLi = new Element("li");
            // 复制子节点列表，避免移动节点时影响遍历
            for (Node child : new ArrayList<Node>(entry.getKey().childNodes())){
                if (child instanceof Element && parentTag.equals(((Element) child).tagName())){
                    // 忽略嵌套的子列表
                    continue;
                }
                copyLi.appendChild(child);
            }
            // 格式化段落
            WordParagraphNode paragraphNode = this.createWordParagraph(copyLi, copyLi.tagName());
            if (paragraphNode != null){
                if ("ol".equals(parentTag)){
                    // 序号 numId
                    paragraphNode.setNumIdStr("ol-" + id);
                }else {
                    // 序号 numId
                    paragraphNode.setNumIdStr("ul");
                }
                // 缩进（特殊）
                if (entry.getValue() > 0){
                    // The nesting level is passed to setLeft only when it is above 0, so top-level
                    // items keep the default.
                    paragraphNode.setLeft(entry.getValue());
                }
                // 段落
                paragraphNodes.add(paragraphNode);
            }
        }
        return paragraphNodes;
    }

    /**
     * 解析段落的Html标签，对用不同字体级别
     * @param tagName
     * @return
     */
    private int fromParagraphHtmlTag(String tagName){
        // Tags starting with "h" have every "h" removed and the rest converted, so "h3" gives 3.
        // Other tags give 0, and a negative result is raised to 0.
        int titleStyle = 0;
        if (tagName.startsWith("h") && tagName.length() > 1){
            titleStyle = TypeUtils.convertValueToInt(tagName.replace("h", ""));
        }
        if (titleStyle < 0){titleStyle = 0;}
        return titleStyle;
    }

    /**
     * word节点转换为Html
     * @param rootNode
     * @return
     */
    public String toHtml(WordRootNode rootNode){
        // A null or childless root gives "". Only paragraph and table nodes are rendered, in their
        // order; other node types are skipped.
        if (rootNode == null || rootNode.getChilds().size() == 0){
            return "";
        }
        Document doc = Jsoup.parse("");
        // 解析文档
        Element body = doc.body();
        for (WordNode node : rootNode.getChilds()){
            // 段落
            if (node.getType() == WordConstants.WordNodeType.Paragraph.getType()){
                WordParagraphNode paragraph = (WordParagraphNode)node;
                if (paragraph != null){
                    HtmlParagraphHelper.toParagraphHtml(paragraph, body);
                }
            }else if (node.getType() == WordConstants.WordNodeType.Table.getType()){
                WordTableNode table = (WordTableNode)node;
                if (table != null){
                    HtmlTableHelper.toTableHtml(table, body);
                }
            }
        }
        // The helpers append into body, and only its inner HTML is passed through
        // convertToHtmlBody.
        return HtmlSpecilCharHelper.convertToHtmlBody(body.html());
    }
}
