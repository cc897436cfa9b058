/*
 * Shrinks font sizes in fixed-width table cells so that each paragraph fits on one line. The
 * public entry walks the rows and cells. For each wide enough cell, it compares an estimated
 * paragraph width with the cell's usable width. When a paragraph overflows, every text node in it
 * is scaled by the same ratio and rounded down to half points. Sizes are changed in place on the
 * text nodes.
 */
package kd.epm.far.business.fidm.word.helper;

import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordTableCellNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;

/**
 * 表格字号自适应:单元格内容一行放不下时按比例缩小字号(最小5磅)
 */
public class WordFontHelper {
	private static final double DefaultFontSize = 10.5;
	private static final double MinFontSize = 5;
	// 单元格左右内边距(twip)
	private static final double CellPadding = 216;

	public static void resetCellFont(WordTableNode tableNode) {
		if (tableNode == null || tableNode.getWidthType() != WordConstants.WordWidthType.Absolute.getType()) {
			return;
		}
		for (WordNode row : tableNode.getChilds()) {
			for (WordNode cell : row.getChilds()) {
				// Cells no wider than the padding are skipped, so the usable width computed for a
				// cell is always positive.
				if (cell instanceof WordTableCellNode && ((WordTableCellNode) cell).getWidth() > CellPadding) {
					resetCellFont((WordTableCellNode) cell);
				}
			}
		}
	}

	private static void resetCellFont(WordTableCellNode cellNode) {
		// twip转磅
		double cellWidth = (cellNode.getWidth() - CellPadding) / 20;
		for (WordNode paragraph : cellNode.getChilds()) {
			if (!(paragraph instanceof WordParagraphNode)) {
				continue;
			}
			double textWidth = 0;
			for (WordNode text : paragraph.getChilds()) {
				if (text instanceof WordTextNode) {
					textWidth += getTextWidth((WordTextNode) text);
				}
			}
			if (textWidth <= cellWidth) {
				continue;
			}
			// The rate is below 1 here. For example, fourteen full-width characters at 10.5 pt
			// estimate 147 pt, so rate = 108 / 147 ≈ 0.735. Each run then becomes about 7.71 pt,
			// is floored to 7.5 pt, and is never set below 5 pt.
			double rate = cellWidth / textWidth;
			for (WordNode text : paragraph.getChilds()) {
				if (text instanceof WordTextNode) {
					WordTextNode textNode = (WordTextNode) text;
					double fontSize = getFontSize(textNode) * rate;
					// 按半磅向下取整
					textNode.setFontSize(Math.max(MinFontSize, Math.floor(fontSize * 2) / 2));
				}
			}
		}
	}

	/**
	 * 按全角字符占一个字号、半角字符占半个字号估算宽度(磅)
	 */
	private static double getTextWidth(WordTextNode textNode) {
		String content = textNode.getContent();
		if (content == null) {
			return 0;
		}
		double fontSize = getFontSize(textNode);
		double width = 0;
		for (int i = 0; i < content.length(); i++) {
			// For example, two ASCII letters plus one CJK character at 10 pt estimate 5 + 5 + 10 =
			// 20 pt.
			width += content.charAt(i) > 0xFF ? fontSize : fontSize / 2;
		}
		return width;
	}

	private static double getFontSize(WordTextNode textNode) {
		// A non-positive size means unset and falls back to 10.5 pt, both when measuring and when
		// scaling.
		return textNode.getFontSize() > 0 ? textNode.getFontSize() : DefaultFontSize;
	}
}
