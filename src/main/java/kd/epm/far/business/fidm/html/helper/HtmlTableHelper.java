/*
 * Converts between Word table nodes and HTML tables. getTableNodes parses a whole HTML string,
 * builds table nodes through HtmlConvert and returns the body, so callers can edit cells and
 * serialize again. toTableHtml goes the other way: it writes the table, its rows and its cells in
 * order and hands each cell paragraph to HtmlParagraphHelper. Widths, heights and indents are
 * converted from Word units with the WordConstants factors and rounded to two decimals.
 */
package kd.epm.far.business.fidm.html.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.html.HtmlConvert;
import kd.epm.far.business.fidm.html.base.HtmlUtils;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordTableCellBorder;
import kd.epm.far.business.fidm.word.dto.WordTableCellBorders;
import kd.epm.far.business.fidm.word.dto.WordTableCellNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.WordTableRowNode;
import kd.epm.far.common.common.Tuple;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * 表格节点与<table>的转换
 */
public class HtmlTableHelper {

	/**
	 * 解析html中所有表格;单元格节点的userFlag为对应的<td>元素,修改后可由body重新输出html
	 *
	 * @return p1 表格节点,p2 body元素,p3 原html
	 */
	public static Tuple<List<WordTableNode>, Element, String> getTableNodes(String html) {
		// A null input is parsed as an empty document, so the result has no tables and a null
		// third element.
		Element body = Jsoup.parse(html == null ? "" : html).body();
		List<WordTableNode> tableNodes = new ArrayList<>(2);
		HtmlConvert htmlConvert = new HtmlConvert();
		// select also matches tables nested inside cells, in document order, so an inner table
		// gets its own node after the outer one. Tables for which createTableNode returns null are
		// skipped.
		for (Element table : body.select("table")) {
			WordTableNode tableNode = htmlConvert.createTableNode(table, true);
			if (tableNode != null) {
				tableNodes.add(tableNode);
			}
		}
		return new Tuple<>(tableNodes, body, html);
	}

	/**
	 * 生成<table>并加到parent末尾(parent可为null),返回该元素
	 */
	public static Element toTableHtml(WordTableNode tableNode, Element parent) {
		if (tableNode == null) {
			return null;
		}
		// The table is created detached and appended only when a parent is given, so with a null
		// parent a standalone element is returned.
		Element table = new Element("table");
		if (parent != null) {
			parent.appendChild(table);
		}
		HtmlUtils.setCommonElementAttribute(tableNode, table);
		// The border attribute and collapsed borders give a single-line grid. Cell-level border
		// styles, when written, override it per side.
		table.attr("border", "1");
		Map<String, String> tableStyle = new LinkedHashMap<>(4);
		tableStyle.put("border-collapse", "collapse");
		tableStyle.put("width", toHtmlWidth(tableNode.getWidth(), tableNode.getWidthType()));
		// Alignment codes 2 and 3 are written as a float value. Any other code falls through to a
		// left indent of leftInd × WordBodyWidthUnit / TableLeftIndUnit pixels, and an indent of
		// zero writes nothing.
		if (tableNode.getAlignment() == 2) {
			tableStyle.put("float", "center");
		} else if (tableNode.getAlignment() == 3) {
			tableStyle.put("float", "right");
		} else if (tableNode.getLeftInd() != 0) {
			tableStyle.put("margin-left", TypeUtils.getDoubleSumString(tableNode.getLeftInd() * WordConstants.WordBodyWidthUnit / WordConstants.TableLeftIndUnit, 2) + "px");
		}
		table.attr("style", HtmlUtils.toStyle(tableStyle));
		Element tbody = table.appendElement("tbody");
		for (WordNode row : tableNode.getChilds()) {
			if (row instanceof WordTableRowNode) {
				toRowHtml((WordTableRowNode) row, tbody);
			}
		}
		return table;
	}

	private static void toRowHtml(WordTableRowNode rowNode, Element tbody) {
		Element tr = tbody.appendElement("tr");
		if (rowNode.getHeight() > 0) {
			// Row height is divided by WordConstants.TableHeightUnit and rounded to two decimals.
			// A height of zero writes no style, so the row sizes to its content.
			tr.attr("style", "height: " + TypeUtils.getDoubleSumString(rowNode.getHeight() / WordConstants.TableHeightUnit, 2) + "px;");
		}
		for (WordNode cell : rowNode.getChilds()) {
			if (cell instanceof WordTableCellNode) {
				toCellHtml((WordTableCellNode) cell, tr);
			}
		}
	}

	private static void toCellHtml(WordTableCellNode cellNode, Element tr) {
		Element td = tr.appendElement("td");
		// Spans of 1 or less are left out, since 1 is the HTML default.
		if (cellNode.getRowSpan() > 1) {
			td.attr("rowspan", String.valueOf(cellNode.getRowSpan()));
		}
		if (cellNode.getColumnSpan() > 1) {
			td.attr("colspan", String.valueOf(cellNode.getColumnSpan()));
		}
		Map<String, String> style = new LinkedHashMap<>(8);
		if (cellNode.getWidth() > 0) {
			style.put("width", toHtmlWidth(cellNode.getWidth(), cellNode.getWidthType()));
		}
		if (StringUtils.isNotEmpty(cellNode.getHightlightColor())) {
			String color = cellNode.getHightlightColor();
			// A stored highlight color without '#' gets one added, so "FF0000" becomes "#FF0000".
			style.put("background-color", color.startsWith("#") ? color : "#" + color);
		}
		// Any value that is neither top nor bottom, null included, gets middle, so every cell
		// carries a vertical-align.
		if (WordConstants.WordTableCellAlignment.TOP.getType().equals(cellNode.getVerticalAlign())) {
			style.put("vertical-align", "top");
		} else if (WordConstants.WordTableCellAlignment.BOTTOM.getType().equals(cellNode.getVerticalAlign())) {
			style.put("vertical-align", "bottom");
		} else {
			style.put("vertical-align", "middle");
		}
		WordTableCellBorders borders = cellNode.getBorders();
		// Per-side borders are written only when the node's borders are not the default. Otherwise
		// the table-level border attribute applies.
		if (borders != null && !borders.isDefault()) {
			style.put("border-left", toBorderStyle(borders.getLeft()));
			style.put("border-right", toBorderStyle(borders.getRight()));
			style.put("border-top", toBorderStyle(borders.getTop()));
			style.put("border-bottom", toBorderStyle(borders.getBottom()));
		}
		td.attr("style", HtmlUtils.toStyle(style));
		for (WordNode node : cellNode.getChilds()) {
			if (node instanceof WordParagraphNode) {
				HtmlParagraphHelper.toParagraphHtml((WordParagraphNode) node, td);
			}
		}
	}

	/**
	 * 百分比为小数(0.5→"50%"),绝对宽度按WordConstants.TableUnit换算为px
	 */
	private static String toHtmlWidth(double width, int widthType) {
		// A percentage width is multiplied by WordConstants.TablePercentageUnit before '%' is
		// added. Every other width type is treated as absolute and divided by
		// WordConstants.TableUnit to get pixels.
		if (WordConstants.WordWidthType.Percentage.getType() == widthType) {
			return TypeUtils.getDoubleSumString(width * WordConstants.TablePercentageUnit, 2) + "%";
		}
		return TypeUtils.getDoubleSumString(width / WordConstants.TableUnit, 2) + "px";
	}

	private static String toBorderStyle(WordTableCellBorder border) {
		if (border == null) {
			border = new WordTableCellBorder();
		}
		// A null side is read as a new WordTableCellBorder. None gives "none", Dashed and Dotted
		// map to their CSS names, and every other type is written as solid.
		if (border.getType() == WordConstants.WordBorderType.None.getType()) {
			return "none";
		}
		String style = "solid";
		if (border.getType() == WordConstants.WordBorderType.Dashed.getType()) {
			style = "dashed";
		} else if (border.getType() == WordConstants.WordBorderType.Dotted.getType()) {
			style = "dotted";
		}
		String color = StringUtils.isEmpty(border.getColor()) ? WordTableCellBorder.DefaultColor : border.getColor();
		// Width is written in points using Java's double formatting. Example: a solid border of
		// width 1.0 gives "1.0pt solid " followed by the color, which createWordCellBorders reads
		// back as 1.0 point.
		return border.getWidth() + "pt " + style + " " + color;
	}
}
