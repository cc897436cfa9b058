/*
 * Converts table layout between Apache POI XWPF tables and the program's word-node DTOs, in both
 * directions. The reading methods pull alignment, the leading bookmark, cell margins, borders and
 * grid column widths out of the table's OOXML into WordTableNode and cell-border objects. The
 * writing methods push a node's margins, left indent, cell borders and column widths back into the
 * table XML. Lengths go through twips ("dxa") and border sizes through eighths of a point. Column
 * widths can be carried as fractions of the total grid width, and toTableColumnWidth scales those
 * by 100 when the node's width type is percentage. Every method is static and holds no state
 * between calls.
 */
package kd.epm.far.business.fidm.word.helper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordTableCellBorder;
import kd.epm.far.business.fidm.word.dto.WordTableCellBorders;
import kd.epm.far.business.fidm.word.dto.WordTableCellMargin;
import kd.epm.far.business.fidm.word.dto.WordTableCellMargins;
import kd.epm.far.business.fidm.word.dto.WordTableCellNode;
import kd.epm.far.business.fidm.word.dto.WordTableColumn;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.extend.dto.WordTableNodeEx;
import kd.epm.far.business.fidm.word.poi.PoiHelper;

import org.apache.poi.xwpf.usermodel.TableRowAlign;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblCellMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGrid;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGridCol;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;

/**
 * Stateless holder of static conversion methods; nothing here is instantiated or cached.
 */
public class WordTableHelper {

    /**
     * Returns 1 when the table has no alignment or is LEFT, and 2 for CENTER. Every other
     * TableRowAlign value falls into the final branch and yields 3, not just RIGHT.
     */
    public static int getTableAlignment(XWPFTable table) {
        int alignment = 1;
        if (table.getTableAlignment() == null) {
            return alignment;
        }

        // 1 = left, 2 = center, 3 = right
        if (table.getTableAlignment() == TableRowAlign.CENTER) {
            alignment = 2;
        } else if (table.getTableAlignment() == TableRowAlign.LEFT) {
            alignment = 1;
        } else {
            alignment = 3;
        }
        return alignment;
    }

    /**
     * Reads only the first bookmark start in the first paragraph of the top-left cell. Any missing
     * link in that chain, or a blank bookmark name, gives null.
     */
    public static String getTableBookmark(XWPFTable table) {
        if (table == null || table.getRows().size() <= 0 || table.getRow(0).getTableCells().size() <= 0 || table.getRow(0).getCell(0).getParagraphs().size() <= 0 ||
                table.getRow(0).getCell(0).getParagraphs().get(0).getCTP() == null) {
            return null;
        }

        CTP ctp = table.getRow(0).getCell(0).getParagraphs().get(0).getCTP();
        if (ctp.sizeOfBookmarkStartArray() <= 0) {
            return null;
        }

        CTBookmark bookmark = ctp.getBookmarkStartArray(0);
        if (bookmark == null || StringUtils.isEmpty(bookmark.getName())) {
            return null;
        }

        String name = bookmark.getName();
        // The name is handed to PoiHelper.removeBookMark for this paragraph before it is returned,
        // so this getter also edits the table it reads.
        PoiHelper.removeBookMark(ctp, new String[]{name});

        return name;
    }

    /**
     * Fills the node's margins from the table-level cell margins. The table's tblPr is
     * dereferenced without a check. When there is no tblCellMar, the node's existing margins are
     * left untouched.
     */
    public static void createTableMargin(WordTableNode tableNode, XWPFTable table) {
        CTTblCellMar ctTblCellMar = table.getCTTbl().getTblPr().getTblCellMar();
        if (ctTblCellMar == null) {
            return;
        }

        // 表格内容的四周边距
        WordTableCellMargins wordTableCellMargins = new WordTableCellMargins();
        // Only sides measured in twips are read; a side typed "auto" or "pct", or one without a
        // width, stays unset on the margins object. The == test works because XMLBeans enum
        // constants are shared singletons. Example: left w=108 type dxa gives a left margin width
        // of 108.0.
        if (ctTblCellMar.getLeft() != null && ctTblCellMar.getLeft().getType() == STTblWidth.Enum.forString("dxa") && ctTblCellMar.getLeft().getW() != null) {
            WordTableCellMargin leftMargin = new WordTableCellMargin();
            leftMargin.setWidth(TypeUtils.convertValueToDoule(ctTblCellMar.getLeft().getW().toString()));
            wordTableCellMargins.setLeft(leftMargin);
        }
        if (ctTblCellMar.getRight() != null && ctTblCellMar.getRight().getType() == STTblWidth.Enum.forString("dxa") && ctTblCellMar.getRight().getW() != null) {
            WordTableCellMargin rightMargin = new WordTableCellMargin();
            rightMargin.setWidth(TypeUtils.convertValueToDoule(ctTblCellMar.getRight().getW().toString()));
            wordTableCellMargins.setRight(rightMargin);
        }
        if (ctTblCellMar.getTop() != null && ctTblCellMar.getTop().getType() == STTblWidth.Enum.forString("dxa") && ctTblCellMar.getTop().getW() != null) {
            WordTableCellMargin topMargin = new WordTableCellMargin();
            topMargin.setWidth(TypeUtils.convertValueToDoule(ctTblCellMar.getTop().getW().toString()));
            wordTableCellMargins.setTop(topMargin);
        }
        if (ctTblCellMar.getBottom() != null && ctTblCellMar.getBottom().getType() == STTblWidth.Enum.forString("dxa") && ctTblCellMar.getBottom().getW() != null) {
            WordTableCellMargin bottomMargin = new WordTableCellMargin();
            bottomMargin.setWidth(TypeUtils.convertValueToDoule(ctTblCellMar.getBottom().getW().toString()));
            wordTableCellMargins.setBottom(bottomMargin);
        }

        tableNode.setMargins(wordTableCellMargins);
    }

    /**
     * Writes all four sides whenever the node has a margins object. A side missing on the node is
     * written as 0, and fractional widths are truncated by the int cast, e.g. 108.7 becomes 108.
     * No width type is set on the new CTTblWidth elements.
     */
    public static void toTableMargin(WordTableNode tableNode, XWPFTable table) {
        if (table.getCTTbl() == null || table.getCTTbl().getTblPr() == null || tableNode.getMargins() == null) {
            return;
        }

        // The existing cell-margin element is reused if present so other settings on tblPr
        // survive; one is added only when absent.
        CTTblCellMar ctTblCellMar = table.getCTTbl().getTblPr().isSetTblCellMar() ? table.getCTTbl().getTblPr().getTblCellMar() : table.getCTTbl().getTblPr().addNewTblCellMar();

        CTTblWidth leftTblWidth = CTTblWidth.Factory.newInstance();
        leftTblWidth.setW(BigInteger.valueOf((int) (tableNode.getMargins().getLeft() == null ? 0 : tableNode.getMargins().getLeft().getWidth())));
        ctTblCellMar.setLeft(leftTblWidth);

        CTTblWidth rightTblWidth = CTTblWidth.Factory.newInstance();
        rightTblWidth.setW(BigInteger.valueOf((int) (tableNode.getMargins().getRight() == null ? 0 : tableNode.getMargins().getRight().getWidth())));
        ctTblCellMar.setRight(rightTblWidth);

        CTTblWidth topTblWidth = CTTblWidth.Factory.newInstance();
        topTblWidth.setW(BigInteger.valueOf((int) (tableNode.getMargins().getTop() == null ? 0 : tableNode.getMargins().getTop().getWidth())));
        ctTblCellMar.setTop(topTblWidth);

        CTTblWidth bottomTblWidth = CTTblWidth.Factory.newInstance();
        bottomTblWidth.setW(BigInteger.valueOf((int) (tableNode.getMargins().getBottom() == null ? 0 : tableNode.getMargins().getBottom().getWidth())));
        ctTblCellMar.setBottom(bottomTblWidth);

    }

    /**
     * Always writes the indent in twips, truncating the node's value; 360.9 becomes 360. An
     * existing tblInd is overwritten in place rather than duplicated.
     */
    public static void toTableLeftInd(WordTableNode tableNode, XWPFTable table) {
        if (table.getCTTbl() == null || table.getCTTbl().getTblPr() == null) {
            return;
        }

        CTTblWidth tblWidth = table.getCTTbl().getTblPr().isSetTblInd() ? table.getCTTbl().getTblPr().getTblInd() : table.getCTTbl().getTblPr().addNewTblInd();
        tblWidth.setType(STTblWidth.Enum.forString("dxa"));
        tblWidth.setW(BigInteger.valueOf((int) tableNode.getLeftInd()));
    }


    /**
     * Builds borders for one cell, where each side prefers the cell's own tcBorders entry and
     * falls back to the matching row-level border. Returns null only when neither source exists.
     * Otherwise each side of the fresh borders object is filled in place by
     * createWordCellBordersSingle.
     */
    public static WordTableCellBorders createWordCellBorders(XWPFTableCell cell, CTTblBorders rowBorders) {
        WordTableCellBorders borders = new WordTableCellBorders();

        CTTcBorders ctTcBorders = null;
        if (cell.getCTTc() != null && cell.getCTTc().getTcPr() != null) {
            ctTcBorders = cell.getCTTc().getTcPr().getTcBorders();
        }
        if (ctTcBorders == null && rowBorders == null) {
            return null;
        }

        // Each side is resolved independently, so a cell can take its left border from itself and
        // its top border from the row.
        createWordCellBordersSingle(ctTcBorders == null ? null : ctTcBorders.getLeft(), rowBorders == null ? null : rowBorders.getLeft(), borders.getLeft());
        createWordCellBordersSingle(ctTcBorders == null ? null : ctTcBorders.getRight(), rowBorders == null ? null : rowBorders.getRight(), borders.getRight());
        createWordCellBordersSingle(ctTcBorders == null ? null : ctTcBorders.getTop(), rowBorders == null ? null : rowBorders.getTop(), borders.getTop());
        createWordCellBordersSingle(ctTcBorders == null ? null : ctTcBorders.getBottom(), rowBorders == null ? null : rowBorders.getBottom(), borders.getBottom());

        return borders;
    }

    /**
     * Fills one border DTO in place. It does nothing when the DTO is null or both sources are
     * absent, and the cell-level border wins over the row-level one when both exist.
     */
    public static void createWordCellBordersSingle(CTBorder ctTcBorder, CTBorder rowBorder, WordTableCellBorder border) {
        if (border == null) {
            return;
        }
        if (ctTcBorder == null && rowBorder == null) {
            return;
        }

        if (ctTcBorder == null && rowBorder != null) {
            ctTcBorder = rowBorder;
        }

        // The color is set only when ColorStyleHelper yields a non-empty string, so an absent or
        // unconvertible color keeps whatever the DTO already held.
        Object colorObj = ctTcBorder.xgetColor() == null ? null : ctTcBorder.xgetColor().getStringValue();
        String color = ColorStyleHelper.getHexadecimalColor(colorObj);
        if (StringUtils.isNotEmpty(color)) {
            border.setColor(color);
        }

        BigInteger sz = ctTcBorder.getSz();
        if (sz != null) {
            // sz is in eighths of a point and the division is on integers, so sz=12 gives 1.0 and
            // sz=4 gives 0.0.
            BigInteger val = sz.divide(BigInteger.valueOf(8));
            border.setWidth(val.doubleValue());
        }

        WordConstants.WordBorderType borderType = WordConstants.WordBorderType.Solid;
        // Styles are matched by substring on the lower-cased value in this order. "double" is
        // tested before "medium", so a style containing both takes the double branch. Any style
        // matching none of the tests, such as "single" or "dotDash", stays Solid.
        if (ctTcBorder.getVal() == STBorder.Enum.forString("none") || ctTcBorder.getVal() == STBorder.Enum.forString("nil")) {
            borderType = WordConstants.WordBorderType.None;
        } else if (ctTcBorder.getVal().toString().toLowerCase(Locale.ROOT).contains("double")) {
            borderType = WordConstants.WordBorderType.Solid;
            if (sz != null) {
                // A double line is recorded as Solid with width sz/48 using integer division;
                // sz=96 gives 2.0 and sz=24 gives 0.0.
                BigInteger val = sz.divide(BigInteger.valueOf(3 * 16));
                border.setWidth(val.doubleValue());
            }
        } else if (ctTcBorder.getVal().toString().toLowerCase(Locale.ROOT).contains("medium")) {
            borderType = WordConstants.WordBorderType.Solid;
            if (sz != null) {
                // A style containing "medium" is also recorded as Solid, with width sz/24; sz=48
                // gives 2.0.
                BigInteger val = sz.divide(BigInteger.valueOf(24));
                border.setWidth(val.doubleValue());
            }
        } else if (ctTcBorder.getVal().toString().toLowerCase(Locale.ROOT).contains("dashed")) {
            borderType = WordConstants.WordBorderType.Dashed;
        } else if (ctTcBorder.getVal().toString().toLowerCase(Locale.ROOT).contains("dotted")) {
            borderType = WordConstants.WordBorderType.Dotted;
        }
        border.setType(borderType.getType());
    }

    /**
     * Writes a cell node's borders into the cell's tcPr, creating tcPr and tcBorders when missing.
     * Nothing is written when the node has no borders or reports isDefault, so such cells keep
     * their existing XML.
     */
    public static void toTableCellBorders(WordTableCellNode cellNode, XWPFTableCell cell) {
        if (cellNode.getBorders() == null || cell.getCTTc() == null) {
            return;
        }

        if (cellNode.getBorders().isDefault()) {
            return;
        }

        CTTcPr ctTcPr = cell.getCTTc().getTcPr();
        if (ctTcPr == null) {
            ctTcPr = cell.getCTTc().addNewTcPr();
        }

        CTTcBorders ctTcBorders = ctTcPr.getTcBorders();
        if (ctTcBorders == null) {
            ctTcBorders = ctTcPr.addNewTcBorders();
        }

        // Each side gets an element from addNewLeft/Right/Top/Bottom on tcBorders, which
        // toTableCellBorderSingle then populates.
        toTableCellBorderSingle(cellNode.getBorders().getLeft(), ctTcBorders.addNewLeft());
        toTableCellBorderSingle(cellNode.getBorders().getRight(), ctTcBorders.addNewRight());
        toTableCellBorderSingle(cellNode.getBorders().getTop(), ctTcBorders.addNewTop());
        toTableCellBorderSingle(cellNode.getBorders().getBottom(), ctTcBorders.addNewBottom());
    }

    /**
     * Maps the DTO type to an OOXML style. None becomes "none", Dotted becomes "dotted" and Dashed
     * becomes "dashed"; Medium and every other type, including Solid, become "single".
     */
    public static void toTableCellBorderSingle(WordTableCellBorder border, CTBorder ctBorder) {
        if (border == null || ctBorder == null) {
            return;
        }

        STBorder.Enum borderType = STBorder.Enum.forString("single");
        if (border.getType() == WordConstants.WordBorderType.None.getType()) {
            borderType = STBorder.Enum.forString("none");
        } else if (border.getType() == WordConstants.WordBorderType.Medium.getType()) {
            borderType = STBorder.Enum.forString("single");
        } else if (border.getType() == WordConstants.WordBorderType.Dotted.getType()) {
            borderType = STBorder.Enum.forString("dotted");
        } else if (border.getType() == WordConstants.WordBorderType.Dashed.getType()) {
            borderType = STBorder.Enum.forString("dashed");
        }
        ctBorder.setVal(borderType);

        try {
            // Black, in either letter case, is left without a color attribute. Other colors lose
            // the '#', so "#FF0000" is written as "FF0000".
            if (border.getColor() != null && !"#000000".equalsIgnoreCase(border.getColor())) {
                ctBorder.setColor(border.getColor().replace("#", ""));
            }
            // Width in points is converted back to eighths and truncated, so 0.5 gives sz=4 and
            // 1.3 gives sz=10. Space is fixed at 0.
            ctBorder.setSz(BigInteger.valueOf((int) (border.getWidth() * 8)));
            ctBorder.setSpace(BigInteger.valueOf(0));
        } catch (Exception ex) {
            throw ex;
        }
    }


    /**
     * Concatenates the text of the cell's direct paragraph children with no separator. Any other
     * child node types contribute nothing, and a null cell gives an empty string.
     */
    public static String getCellString(WordTableCellNode tableCellNode) {
        if (tableCellNode == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (WordNode wordNode : tableCellNode.getChilds()) {
            if (wordNode instanceof WordParagraphNode) {
                sb.append(WordParagraphNodeHelper.getString((WordParagraphNode) wordNode));
            }
        }
        return sb.toString();
    }

    /**
     * Replaces the table grid with one gridCol per node column, in list order. Nothing is changed
     * when the node has no columns.
     */
    public static void toTableColumnWidth(XWPFTable table, WordTableNodeEx tableNodeEx) {
        if (tableNodeEx.getColumnList() == null || tableNodeEx.getColumnList().size() == 0) {
            return;
        }

        List<Double> ctTblGridCols = new ArrayList<>(tableNodeEx.getColumnList().size());
        for (WordTableColumn column : tableNodeEx.getColumnList()) {
            ctTblGridCols.add(column.getWidth());
        }
        // 列宽
        if (ctTblGridCols.size() > 0) {
            // The existing grid is reused with its columns cleared; a grid is added only when
            // none exists.
            CTTblGrid ctTblGrid = table.getCTTbl().getTblGrid() != null ? table.getCTTbl().getTblGrid() : table.getCTTbl().addNewTblGrid();
            // Every existing gridCol is removed first, so the grid ends up with exactly as many
            // columns as the node's list rather than appending to old ones.
            while (ctTblGrid.sizeOfGridColArray() > 0) {
                ctTblGrid.removeGridCol(0);
            }
            for (Double col : ctTblGridCols) {
                Double newVal = col.doubleValue();
                // For percentage tables the stored fractions are scaled by 100; 0.25 becomes 25.0.
                // Otherwise the width is written unchanged.
                if (WordConstants.WordWidthType.Percentage.getType() == tableNodeEx.getWidthType()) {
                    newVal = col * 100;
                    ctTblGrid.addNewGridCol().setW(newVal);
                } else {
                    ctTblGrid.addNewGridCol().setW(newVal);
                }
            }
        }
    }

    /**
     * Reads each gridCol width from its raw string value, in grid order. A table without a grid
     * gives an empty list.
     */
    public static List<WordTableColumn> getColumnList(XWPFTable table, boolean isPercentageLength) {
        List<WordTableColumn> wordTableColumnList = new ArrayList<>(10);
        // 列宽
        if (table.getCTTbl() == null || table.getCTTbl().getTblGrid() == null) {
            return wordTableColumnList;
        }

        double sum = 0;
        for (CTTblGridCol ctTblGridCol : table.getCTTbl().getTblGrid().getGridColList()) {
            WordTableColumn column = new WordTableColumn();
            column.setWidth(TypeUtils.convertValueToDoule(ctTblGridCol.xgetW().getStringValue()));
            wordTableColumnList.add(column);
            sum += column.getWidth();
        }

        // When asked for percentages, each width becomes its share of the total; widths 2000 and
        // 6000 become 0.25 and 0.75. An all-zero grid gives NaN for every column, since 0/0 in
        // double arithmetic is NaN.
        if (isPercentageLength) {
            for (WordTableColumn column : wordTableColumnList) {
                column.setWidth(column.getWidth() / sum);
            }
        }
        return wordTableColumnList;
    }

    /**
     * Overwrites source with newSource's identity and layout properties; the direction is from the
     * second argument into the first. Properties not assigned here stay as they were on source,
     * and a null argument makes the call do nothing.
     */
    public static void copyToPaste(WordTableNode source, WordTableNode newSource) {
        if (source == null || newSource == null) {
            return;
        }
        source.setId(newSource.getId());
        source.setDataModeuleId(newSource.getDataModeuleId());
        source.setDataModeuleResultCode(newSource.getDataModeuleResultCode());
        source.setUserFlag(newSource.getUserFlag());
        source.setCommentIds(newSource.getCommentIds());

        source.setWidth(newSource.getWidth());
        source.setWidthType(newSource.getWidthType());
        source.setAlignment(newSource.getAlignment());
        source.setLeftInd(newSource.getLeftInd());
        source.setMargins(newSource.getMargins());
        source.setColumnList(newSource.getColumnList());
        source.setType(newSource.getType());
    }
}
