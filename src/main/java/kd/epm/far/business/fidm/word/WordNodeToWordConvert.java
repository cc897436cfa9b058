/*
 * Builds a Word document in memory from converted node trees and returns it as bytes, using a
 * poi-tl NiceXWPFDocument over Apache POI. toWord takes the content, header and footer roots;
 * toWordByType sends each top-level paragraph to toParagraphWord and each table to toTableWord.
 * Tables are expanded into a grid of span markers before cells are written, and every paragraph
 * ends in toTextWord, which makes one run per text node and adds its bookmarks, images, page
 * breaks, module content and comment link. The instance keeps state across calls: items by id,
 * ordered-list numbering ids and the run-to-comment map. The numbering and comment state fills up
 * while conversion runs.
 */
package kd.epm.far.business.fidm.word;

import com.alibaba.fastjson.JSONObject;
import com.deepoove.poi.xwpf.NiceXWPFDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.IParagraphOperation;
import kd.epm.far.business.fidm.word.dto.WordImageNode;
import kd.epm.far.business.fidm.word.dto.WordModuleNode;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.word.dto.WordTableCellNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.dto.comment.WordRunComment;
import kd.epm.far.business.fidm.word.extend.WordTableNodeExHelper;
import kd.epm.far.business.fidm.word.extend.dto.WordTableCellNodeEx;
import kd.epm.far.business.fidm.word.extend.dto.WordTableNodeEx;
import kd.epm.far.business.fidm.word.extend.dto.WordTableRowNodeEx;
import kd.epm.far.business.fidm.word.helper.ColorStyleHelper;
import kd.epm.far.business.fidm.word.helper.WordCommentHelper;
import kd.epm.far.business.fidm.word.helper.WordModuleNodeHelper;
import kd.epm.far.business.fidm.word.helper.WordNodeJsonHelper;
import kd.epm.far.business.fidm.word.helper.WordPageHelper;
import kd.epm.far.business.fidm.word.helper.WordRepairHelper;
import kd.epm.far.business.fidm.word.helper.WordRootHelper;
import kd.epm.far.business.fidm.word.helper.WordStyleHelper;
import kd.epm.far.business.fidm.word.helper.WordTableHelper;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.GlobalIdUtil;

import org.apache.poi.util.Units;
import org.apache.poi.wp.usermodel.HeaderFooterType;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.TableRowAlign;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTColumn;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDocGrid;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTString;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblLayoutType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVerticalJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STDocGrid;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblLayoutType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STVerticalJc;

public class WordNodeToWordConvert {
    /**
     * Used only by toPageBreakWord and toImageWord, which log a failed break or picture and carry
     * on instead of failing the whole document.
     */
    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(WordNodeToWordConvert.class);
    /**
     * Items keyed by their "id" string, in input order. They are handed to the module helper for
     * each text run and to the comment helper. The constructor replaces this initial map.
     */
    private Map<String, JSONObject> itemPropertyList =
            new LinkedHashMap<String, JSONObject>(2);
    /**
     * Next abstract numbering id given to WordStyleHelper.addOrderListStyle. It starts at 1 and
     * goes up by one for each new "ol" list key.
     */
    private int abstractNumIdStartIndex = 1;
    /**
     * Maps each "ol…" list key to the numbering id returned when that key was first seen, so later
     * paragraphs with the same key continue the same list.
     */
    private Map<String, BigInteger> numIdMap = new LinkedHashMap<String, BigInteger>(2);
    /**
     * Filled by WordCommentHelper.setCommentByRun after each text run is finished. The same map is
     * passed to createWordComment in toWord.
     */
    private Map<String,
            WordRunComment> runCommentMap = new LinkedHashMap<String, WordRunComment>(1000);

    /**
     * A null itemList throws. An item with no "id" is stored under a null key. With duplicate ids
     * the last item wins but keeps the first one's place in iteration order.
     */
    public WordNodeToWordConvert(List<JSONObject> itemList){
        itemPropertyList = new LinkedHashMap<String, JSONObject>(itemList.size());
        for (JSONObject item: itemList) {
            itemPropertyList.put(item.getString("id"), item);
        }
    }

    /**
     * Any of the three roots may be missing. Only a present content root gets comments and page
     * margins. Only a header or footer root with at least one child creates a header or footer
     * part.
     */
    public byte[] toWord(List<WordRootNode> rootNodes) throws IOException {
        WordRootNode rootNode = WordRootHelper.getFirst(rootNodes, WordConstants.WordContentType.Content.getType());
        WordRootNode headRootNode = WordRootHelper.getFirst(rootNodes, WordConstants.WordContentType.Head.getType());
        WordRootNode footRootNode = WordRootHelper.getFirst(rootNodes, WordConstants.WordContentType.Foot.getType());
        byte[] fileData = null;
        try {
            try (ByteArrayOutputStream  outputStream = new ByteArrayOutputStream()) {
                NiceXWPFDocument newDoc = new NiceXWPFDocument();
                // Runs before any content is converted.
                WordStyleHelper.initCustomStyle(newDoc.getXWPFDocument(), 6);
                // The body is converted before createWordComment runs, so at that point
                // runCommentMap holds only entries recorded from body runs, not from header or
                // footer runs.
                toWordByType(rootNode, newDoc);

                // Swaps the argument order, (paragraph, node) to (node, paragraph), so the comment
                // helper can render comment paragraphs through the same toParagraphWord logic.
                IParagraphOperation paragraphOperation = (paragraph, paragraphNoe) -> toParagraphWord(paragraphNoe, paragraph);
                if (rootNode != null) {
                    WordCommentHelper.createWordComment(newDoc, runCommentMap, rootNode.getCommentList(),paragraphOperation, itemPropertyList);
                }

                // Section settings for the header and footer are added only when at least one of
                // them was actually created.
                boolean isCreatePageSect = false;
                if (headRootNode != null && headRootNode.getChilds().size() > 0) {
                    XWPFHeader header = newDoc.createHeader(HeaderFooterType.DEFAULT);
                    toWordByType(headRootNode, header);
                    isCreatePageSect = true;
                }
                if (footRootNode != null && footRootNode.getChilds().size() > 0) {
                    XWPFFooter footer = newDoc.createFooter(HeaderFooterType.DEFAULT);
                    toWordByType(footRootNode, footer);
                    isCreatePageSect = true;
                }
                if(isCreatePageSect){
                    headerFooterStyle(newDoc);
                }
                if(rootNode != null) {
                    WordPageHelper.setPageMargin(newDoc, rootNode.getPageMar());
                }
                // Runs after all content, comments, section settings and margins are in place and
                // just before serialisation, so its changes reach the written bytes.
                WordRepairHelper.repair(newDoc);
                newDoc.write(outputStream);
                fileData = outputStream.toByteArray();
            }
        } catch (Exception ex) {
            // Rethrows the same exception unchanged; IOException is declared for the write into
            // the byte stream.
            throw ex;
        }
        return fileData;
    }

    /**
     * Reuses the body's final section properties, or creates them if absent, then adds a column
     * setting and a document grid. The values are in twentieths of a point: 720 is a 36 pt column
     * gap and 312 is a 15.6 pt line pitch on a "lines" grid. Each call adds new cols and docGrid
     * elements, and toWord calls this once per document.
     */
    private void headerFooterStyle(NiceXWPFDocument newDoc) {
        CTSectPr sectPr = newDoc.getDocument().getBody().getSectPr();
        if(sectPr == null){
            sectPr = newDoc.getDocument().getBody().addNewSectPr();
        }
        CTColumn ctColumn = sectPr.addNewCols().addNewCol();
        ctColumn.setSpace("720");

        CTDocGrid ctDocGrid = sectPr.addNewDocGrid();
        ctDocGrid.setType(STDocGrid.Enum.forString("lines"));
        ctDocGrid.setCharSpace(BigInteger.valueOf(0));
        ctDocGrid.setLinePitch(BigInteger.valueOf(312));
    }

    /**
     * Parent types other than the document, header or footer are ignored. Child node types other
     * than Paragraph and Table are skipped, so they produce no output at this level.
     */
    private void toWordByType(WordRootNode rootNode, Object parentObject) {
        if (rootNode == null || rootNode.getChilds().size() == 0 || parentObject == null) {
            return;
        }

        for (WordNode node : rootNode.getChilds()) {
            if (node.getType() == WordConstants.WordNodeType.Paragraph.getType()) {
                WordParagraphNode paragraphNode = (WordParagraphNode) node;
                if (paragraphNode == null) {
                    continue;
                }
                if (parentObject instanceof NiceXWPFDocument) {
                    toParagraphWord(paragraphNode, ((NiceXWPFDocument) parentObject).createParagraph());
                } else if (parentObject instanceof XWPFHeader) {
                    toParagraphWord(paragraphNode, ((XWPFHeader) parentObject).createParagraph());
                } else if (parentObject instanceof XWPFFooter) {
                    toParagraphWord(paragraphNode, ((XWPFFooter) parentObject).createParagraph());
                }
            } else if (node.getType() == WordConstants.WordNodeType.Table.getType()) {
                WordTableNode tableNode = (WordTableNode) node;
                if (tableNode == null) {
                    continue;
                }
                if (parentObject instanceof NiceXWPFDocument) {
                    // The document's createTable() and the header/footer createTable(1, 1) both
                    // start with one row and one cell. toTableWord reuses that row and cell and
                    // trims any cells it does not fill.
                    toTableWord(tableNode, ((NiceXWPFDocument) parentObject).createTable());
                } else if (parentObject instanceof XWPFHeader) {
                    toTableWord(tableNode, ((XWPFHeader) parentObject).createTable(1, 1));
                } else if (parentObject instanceof XWPFFooter) {
                    toTableWord(tableNode, ((XWPFFooter) parentObject).createTable(1, 1));
                }
            }
        }
    }

    /**
     * Works on a copy from WordNodeJsonHelper.copy and returns without touching the table if the
     * copy is null. Expanded rows map to XWPF rows by position: existing rows are reused and new
     * ones appended. A null expanded row is skipped without moving the row index.
     */
    public void toTableWord(WordTableNode sourceTableNode, XWPFTable table) {
        WordTableNode tableNode = (WordTableNode)WordNodeJsonHelper.copy(sourceTableNode);
        if (tableNode == null) {
            return;
        }
        table.setStyleID("t1");
        table.setTableAlignment(toTableAlignment(tableNode));
        toTableWordSetWidth(tableNode, table);

        // expand turns the node's rows and cells into a grid in which each expanded cell carries a
        // span marker (getBing) plus its source cell. Column widths are taken from this grid.
        WordTableNodeEx tableNodeEx = WordTableNodeExHelper.expand(tableNode);
        WordTableHelper.toTableColumnWidth(table, tableNodeEx);
        int rowIndex = 0;
        for (WordTableRowNodeEx rowNodeEx : tableNodeEx.getChilds()) {
            if (rowNodeEx == null) {
                continue;
            }
            XWPFTableRow row = null;
            if (table.getRows().size() > rowIndex) {
                row = table.getRow(rowIndex);
            } else {
                row = table.createRow();
            }

            // A height of 0 or less leaves the row height unset.
            if(rowNodeEx.getHeight() > 0){
                row.setHeight((int)rowNodeEx.getHeight());
            }

            int cellIndex = 0;
            for (WordTableCellNodeEx cellNodeEx : rowNodeEx.getChilds()) {

                // Cells with an empty marker, or a marker for the start of a row or column span or
                // the middle of a row span, become XWPF cells. Any other marker is skipped, and
                // the gridSpan on the span's first cell covers its columns. For example, a source
                // cell spanning 3 columns gets gridSpan 3; if its two other expanded cells carry
                // another marker, they add no cells. A null marker throws here.
                if ("".equals(cellNodeEx.getBing()) == false
                        && !cellNodeEx.getBing().contains("RowSpan.Begin")
                        && !cellNodeEx.getBing().contains("ColumnSpan.Begin")
                        && !cellNodeEx.getBing().equalsIgnoreCase("RowSpan.Middle")) {
                    continue;
                }

                // cellIndex counts only cells written, so XWPF cell positions stay compact even
                // when expanded cells are skipped.
                XWPFTableCell cell = null;
                if (row.getTableCells().size() > cellIndex) {
                    cell = row.getCell(cellIndex);
                } else {
                    cell = row.createCell();
                }
                CTTcPr ctTcPr = getTableCellCTTcPr(cell);

                boolean isEmpty = false;
                // A cell that begins a vertical merge restarts it. A cell that is also a column
                // span start gets both vMerge and gridSpan from the two checks.
                if (cellNodeEx.getBing().contains("RowSpan.Begin")) {
                    CTVMerge ctvMerge = CTVMerge.Factory.newInstance();
                    ctvMerge.setVal(STMerge.RESTART);
                    ctTcPr.setVMerge(ctvMerge);
                }
                if (cellNodeEx.getBing().contains("ColumnSpan.Begin")) {
                    CTDecimalNumber ctDecimalNumber = ctTcPr.getGridSpan();
                    if(ctDecimalNumber == null) {
                        ctDecimalNumber = ctTcPr.addNewGridSpan();
                    }
                    ctDecimalNumber.setVal(BigInteger.valueOf(cellNodeEx.getSource().getColumnSpan()));
                    // The width type is set to auto. toTableCellWord later replaces it through
                    // cell.setWidth when the source cell has a positive width.
                    CTTblWidth ctTblWidth = CTTblWidth.Factory.newInstance();
                    ctTblWidth.setType(STTblWidth.Enum.forString("auto"));
                    ctTcPr.setTcW(ctTblWidth);
                }
                // Cells inside a vertical merge continue it and get no paragraphs (isEmpty). They
                // repeat the source column span so that the merged block covers the same grid
                // columns in every row.
                if(cellNodeEx.getBing().equalsIgnoreCase("RowSpan.Middle")){
                    CTVMerge ctvMerge = CTVMerge.Factory.newInstance();
                    ctvMerge.setVal(STMerge.CONTINUE);
                    ctTcPr.setVMerge(ctvMerge);
                    isEmpty = true;
                    if(cellNodeEx.getSource().getColumnSpan() > 1){
                        CTDecimalNumber ctDecimalNumber = ctTcPr.getGridSpan();
                        if(ctDecimalNumber == null) {
                            ctDecimalNumber = ctTcPr.addNewGridSpan();
                        }
                        ctDecimalNumber.setVal(BigInteger.valueOf(cellNodeEx.getSource().getColumnSpan()));
                    }
                }

                toTableCellWord(cellNodeEx.getSource(), cell, isEmpty);
                cellIndex++;
            }

            // Removes leftover cells from the end when a reused row had more cells than were
            // written. For example, 3 existing and 2 written removes 1. Surplus rows are not
            // removed.
            if(row.getTableCells().size() > cellIndex){
                int removeSize = row.getTableCells().size() - cellIndex;
                for (int i = 0; i < removeSize; i++){
                    row.removeCell(row.getTableCells().size()-1);
                }
            }

            rowIndex++;
        }
        // Runs after the rows are filled, so the first cell's paragraph exists for the bookmark
        // start.
        toTableBookmark(tableNode, table);
    }

    /**
     * Percentage tables use autofit layout and a percentage width: the stored width is multiplied
     * by 100 before formatting, so 0.8 becomes 80, and a width of 0 or less gives "100%". Other
     * width types get fixed layout and no table width here. Layout and description need existing
     * table properties, but the left indent and margins are applied either way.
     */
    private void toTableWordSetWidth(WordTableNode tableNode, XWPFTable table){
        if(table.getCTTbl() != null && table.getCTTbl().getTblPr() != null){
            CTTblLayoutType tblLayoutType = CTTblLayoutType.Factory.newInstance();
            if (WordConstants.WordWidthType.Percentage.getType() == tableNode.getWidthType()) {
                tblLayoutType.setType(STTblLayoutType.Enum.forString("autofit"));
                table.getCTTbl().getTblPr().setTblLayout(tblLayoutType);

                if (tableNode.getWidth() > 0) {
                    table.setWidth(TypeUtils.getDoubleSumString(tableNode.getWidth() * 100, 0) + "%");
                } else {
                    table.setWidth("100%");
                }
            }else{
                tblLayoutType.setType(STTblLayoutType.Enum.forString("fixed"));
                table.getCTTbl().getTblPr().setTblLayout(tblLayoutType);
            }

            // The data module id is stored as the table description, so it travels with the table
            // inside the document.
            if(StringUtils.isNotEmpty(tableNode.getDataModeuleId())){
                CTString ctString = CTString.Factory.newInstance();
                ctString.setVal(tableNode.getDataModeuleId());
                table.getCTTbl().getTblPr().setTblDescription(ctString);
            }
        }
        WordTableHelper.toTableLeftInd(tableNode, table);
        WordTableHelper.toTableMargin(tableNode, table);
    }

    /**
     * Skipped when the node has no id or the first cell has no paragraph. The bookmark start goes
     * into the first cell's first paragraph and the end is appended to the table element. Both
     * share one generated id, and the bookmark is named by the node id.
     */
    private void toTableBookmark(WordTableNode tableNode, XWPFTable table) {
        if(StringUtils.isEmpty(tableNode.getId())){
            return;
        }
        if (table.getRows().size() > 0
                && table.getRows().get(0).getTableCells().size() > 0
                && table.getRows().get(0).getCell(0).getParagraphs().size() > 0
                && table.getRows().get(0).getCell(0).getParagraphs().get(0).getCTP() != null) {
            long bookmarkId = GlobalIdUtil.genGlobalLongId();
            CTBookmark newBookMark = table.getRows().get(0).getCell(0).getParagraphs().get(0).getCTP().addNewBookmarkStart();
            newBookMark.setName(tableNode.getId());
            newBookMark.setId(BigInteger.valueOf(bookmarkId));
            table.getCTTbl().addNewBookmarkEnd().setId(BigInteger.valueOf(bookmarkId));
        }
    }

    /**
     * 2 gives center and 3 gives right. Every other value, including 0 and 1, gives left.
     */
    private TableRowAlign toTableAlignment(WordTableNode tableNode){
        TableRowAlign tableRowAlign = TableRowAlign.LEFT;
        if (tableNode.getAlignment() == 2) {
            tableRowAlign = TableRowAlign.CENTER;
        } else if (tableNode.getAlignment() == 3) {
            tableRowAlign = TableRowAlign.RIGHT;
        }
        return tableRowAlign;
    }

    /**
     * The shading element is shared: font color sets its color attribute and highlight color sets
     * its fill. Either one creates the element if it is missing, and the leading "#" is dropped.
     */
    private void toTableCellWord(WordTableCellNode cellNode, XWPFTableCell cell, boolean isEmpty) {
        CTTcPr ctTcPr = getTableCellCTTcPr(cell);
        // 设置列宽
        if (cellNode.getWidth() > 0) {
            // Non-percentage widths are truncated to whole units, so 1500.7 becomes "1500".
            if (WordConstants.WordWidthType.Percentage.getType() == cellNode.getWidthType()) {
                cell.setWidth(TypeUtils.getDoubleSumString(cellNode.getWidth() * 100, 0) + "%");
            } else {
                cell.setWidth(String.valueOf((int) cellNode.getWidth()));
            }
        }
        //设置字体颜色
        if (StringUtils.isNotEmpty(cellNode.getFontColor())) {
            CTShd shd = ctTcPr.getShd();
            if(shd == null){
                // cell.getCTTc().getTcPr() is the same element as ctTcPr, because
                // getTableCellCTTcPr already made sure it exists.
                shd = cell.getCTTc().getTcPr().addNewShd();
            }
            shd.setColor(cellNode.getFontColor().replace("#", ""));
        }
        //设置背景色
        if (StringUtils.isNotEmpty(cellNode.getHightlightColor())) {
            CTShd shd = ctTcPr.getShd();
            if(shd == null){
                shd = cell.getCTTc().getTcPr().addNewShd();
            }
            shd.setFill(cellNode.getHightlightColor().replace("#", ""));
        }

        WordTableHelper.toTableCellBorders(cellNode, cell);
        if (WordConstants.WordTableCellAlignment.TOP.getType().equalsIgnoreCase(cellNode.getVerticalAlign())) {
            CTVerticalJc ctVerticalJc = CTVerticalJc.Factory.newInstance();
            ctVerticalJc.setVal(STVerticalJc.TOP);
            cell.getCTTc().getTcPr().setVAlign(ctVerticalJc);
        } else if (WordConstants.WordTableCellAlignment.BOTTOM.getType().equalsIgnoreCase(cellNode.getVerticalAlign())) {
            CTVerticalJc ctVerticalJc = CTVerticalJc.Factory.newInstance();
            ctVerticalJc.setVal(STVerticalJc.BOTTOM);
            cell.getCTTc().getTcPr().setVAlign(ctVerticalJc);
        } else {
            CTVerticalJc ctVerticalJc = CTVerticalJc.Factory.newInstance();
            ctVerticalJc.setVal(STVerticalJc.Enum.forString("center"));
            ctTcPr.setVAlign(ctVerticalJc);
        }

        // Each child must be a paragraph node, or the cast throws. Existing cell paragraphs are
        // filled by position, since a new cell already holds one empty paragraph, and extra ones
        // are appended. Existing paragraphs beyond the children are left as they are.
        if (!isEmpty) {
            int paragraphIndex = 0;
            for (WordNode paragraphItemNode : cellNode.getChilds()) {
                WordParagraphNode paragraphNode = (WordParagraphNode) paragraphItemNode;
                if (paragraphNode == null) {
                    continue;
                }
                XWPFParagraph paragraph = null;
                if (cell.getParagraphs().size() > paragraphIndex) {
                    paragraph = cell.getParagraphs().get(paragraphIndex);
                } else {
                    paragraph = cell.addParagraph();
                }
                toParagraphWord(paragraphNode, paragraph);
                paragraphIndex++;
            }
        }
    }

    /**
     * Returns the cell's properties, creating them first if absent, so callers can set merge,
     * span, shading and alignment without null checks.
     */
    private CTTcPr getTableCellCTTcPr(XWPFTableCell cell) {
        CTTcPr ctTcPr = cell.getCTTc().getTcPr();
        if(ctTcPr == null){
            ctTcPr = cell.getCTTc().addNewTcPr();
        }
        return ctTcPr;
    }

    /**
     * Numbering is set before indentation, and both read getLeft: it is the list level and the
     * indent. A title style n becomes style id "n+1", so 1 gives "2", and 0 or less sets no style.
     * Shading follows the same fill and color pattern as table cells. Only Text children produce
     * runs.
     */
    private void toParagraphWord(WordParagraphNode paragraphNode, XWPFParagraph paragraph) {
        paragraph.setAlignment(paragraphNode.getAlignment());
        toParagraphWordForNumber(paragraphNode, paragraph);
        setLeftChars(paragraph, paragraphNode);
        if (paragraphNode.getTitleStyle() > 0) {
            paragraph.setStyle(String.valueOf((paragraphNode.getTitleStyle() + 1)));
        }
        if (StringUtils.isNotEmpty(paragraphNode.getHightlightColor()) && paragraph.getCTPPr() != null) {
            CTShd shd = paragraph.getCTPPr().getShd();
            if(shd == null){
                shd = paragraph.getCTPPr().addNewShd();
            }
            shd.setFill(paragraphNode.getHightlightColor().replace("#", ""));
        }
        if (StringUtils.isNotEmpty(paragraphNode.getFontColor()) && paragraph.getCTPPr() != null) {
            CTShd shd = paragraph.getCTPPr().getShd();
            if(shd == null){
                shd = paragraph.getCTPPr().addNewShd();
            }
            shd.setColor(paragraphNode.getFontColor().replace("#", ""));
        }
        for (WordNode textNode : paragraphNode.getChilds()) {
            if (textNode.getType() == WordConstants.WordNodeType.Text.getType()) {
                toTextWord((WordTextNode) textNode, paragraph);
            }
        }
    }

    /**
     * Any non-empty list key gets level getLeft(), or 0, and numbering id 1. Keys starting with
     * "ol" are then given their own numbering. For example, keys "ol1", "ol2", "ol1" use abstract
     * ids 1 and 2, and the third paragraph reuses the first list's id.
     */
    private void toParagraphWordForNumber(WordParagraphNode paragraphNode, XWPFParagraph paragraph) {
        if (StringUtils.isNotEmpty(paragraphNode.getNumIdStr())) {
            if (paragraphNode.getLeft() > 0) {
                paragraph.setNumILvl(BigInteger.valueOf(paragraphNode.getLeft()));
            } else {
                paragraph.setNumILvl(BigInteger.valueOf(0));
            }
            paragraph.setNumID(BigInteger.valueOf(1));
            //建议根据列表类型生成编号id
            if (paragraphNode.getNumIdStr().startsWith("ol")) {
                if (numIdMap.get(paragraphNode.getNumIdStr()) == null) {
                    numIdMap.put(paragraphNode.getNumIdStr(),
                            WordStyleHelper.addOrderListStyle(paragraph.getDocument(), BigInteger.valueOf(abstractNumIdStartIndex)));
                    abstractNumIdStartIndex++;
                }
                paragraph.setNumID(numIdMap.get(paragraphNode.getNumIdStr()));
            }
        }
    }

    /**
     * Builds one run per text node. Bookmark start, run and bookmark end are added in that order,
     * so the bookmark wraps just this run. With several bookmark keys, only the last one names the
     * bookmark.
     */
    private void toTextWord(WordTextNode textNode, XWPFParagraph paragraph) {
        // 添加书签
        BigInteger bookmarkId = null;
        if (textNode.getBookMarkKeys().size() > 0) {
            bookmarkId = BigInteger.valueOf(GlobalIdUtil.genGlobalLongId());
            String bookmarkKey = textNode.getBookMarkKeys().get(textNode.getBookMarkKeys().size() - 1);
            CTBookmark newBookMark = paragraph.getCTP().addNewBookmarkStart();
            newBookMark.setName(bookmarkKey);
            newBookMark.setId(bookmarkId);
        }

        XWPFRun run = paragraph.createRun();
        if (StringUtils.isNotEmpty(textNode.getFontFamily())) {
            run.setFontFamily(textNode.getFontFamily());
        }
        if (textNode.getFontSize() > 0) {
            run.setFontSize(textNode.getFontSize());
        }
        if (StringUtils.isNotEmpty(textNode.getFontColor())) {
            run.setColor(textNode.getFontColor().replace("#", ""));
        }
        if (StringUtils.isNotEmpty(textNode.getHightlightColor())) {
            // The converted color decides the markup. A value with "#" becomes run shading, added
            // only when the run has no shading yet. Any other non-empty value is applied as a
            // named highlight.
            String hightlightColor = ColorStyleHelper.getHexadecimalColor(textNode.getHightlightColor());
            if (StringUtils.isNotEmpty(hightlightColor)) {
                if (hightlightColor.contains("#")) {
                    CTRPr runCTRPr = run.getCTR().getRPr();
                    if(runCTRPr == null){
                        runCTRPr = run.getCTR().addNewRPr();
                    }
                    if ((runCTRPr.getShdList() == null || runCTRPr.getShdList().size() == 0)
                            && StringUtils.isNotEmpty(hightlightColor)) {
                        runCTRPr.addNewShd().setFill(hightlightColor.replace("#", ""));
                    }
                } else if (StringUtils.isNotEmpty(hightlightColor)) {
                    run.setTextHighlightColor(hightlightColor.replace("#", ""));
                }
            }
        }

        // Bold, italic and strike are set only when true, and false leaves them unset. Underline
        // is always written explicitly as single or none.
        if (textNode.getBold()) {
            run.setBold(textNode.getBold());
        }
        if (textNode.getItalic()) {
            run.setItalic(textNode.getItalic());
        }
        if (textNode.getStrikeThrough()) {
            run.setStrikeThrough(textNode.getStrikeThrough());
        }
        if (textNode.getUnderline()) {
            run.setUnderline(UnderlinePatterns.SINGLE);
        } else {
            run.setUnderline(UnderlinePatterns.NONE);
        }
        run.setVerticalAlignment(textNode.getVerticalAlignment());

        // Whether the plain content is written is decided by the module helper: per Module child
        // when there are children, or by the no-child overload when there are none. Image and
        // page-break children leave the flag as it was, so content text is still set after them.
        boolean setRunContent = true;
        String content = textNode.getContent();
        for (WordNode node : textNode.getChilds()) {
            if (node.getType() == WordConstants.WordNodeType.Image.getType()) {
                this.toImageWord((WordImageNode) node, run);
            }else if(node.getType() == WordConstants.WordNodeType.PageBreak.getType()){
                this.toPageBreakWord(run);
            } else if (node.getType() == WordConstants.WordNodeType.Module.getType()) {
                setRunContent = WordModuleNodeHelper.toModuleWord(textNode, (WordModuleNode)node, itemPropertyList, run);
            }
        }
        if(textNode.getChilds().size() == 0){
            setRunContent = WordModuleNodeHelper.toModuleWord(textNode, itemPropertyList, run);
        }
        if(setRunContent) {
            run.setText(content);
        }
        // 添加书签结束
        if (bookmarkId != null) {
            paragraph.getCTP().addNewBookmarkEnd().setId(bookmarkId);
        }
        // Called last so the comment link refers to the finished run.
        WordCommentHelper.setCommentByRun(runCommentMap,  textNode, run);
    }

    /**
     * A failed page break is logged and the run keeps going without it.
     */
    private void toPageBreakWord(XWPFRun run){
        try {
            run.addBreak(BreakType.PAGE);
        } catch (Exception ex) {
            logger.error("dm wordconvert fail",ex);
        }
    }

    /**
     * Null image data is skipped. The decoded bytes are always embedded as JPEG named "image.jpg".
     * Width and height go through Units.toEMU, which treats them as points, so 100 becomes
     * 1,270,000 EMU. Any failure is logged and the image is left out.
     */
    private void toImageWord(WordImageNode imageNode, XWPFRun run) {
        try {
            if (imageNode.getBase64Data() != null) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(
                        DisclosureFileHelper.base64ConvertToBytes(imageNode.getBase64Data()));
                run.addPicture(inputStream, XWPFDocument.PICTURE_TYPE_JPEG, "image.jpg",
                        Units.toEMU(imageNode.getWidth()), Units.toEMU(imageNode.getHeight()));
            }
        } catch (Exception ex) {
            logger.error("dm wordconvert fail",ex);
        }
    }

    /**
     * Does nothing when the paragraph has no properties element; otherwise it ensures an indent
     * element exists. leftChars is in hundredths of a character (2 gives 200), and left is 420
     * twentieths of a point per level (2 gives 840).
     */
    private void setLeftChars(XWPFParagraph paragraph, WordParagraphNode paragraphNode){
        if(paragraph.getCTPPr() == null){
            return;
        }
        CTInd ctInd = paragraph.getCTPPr().getInd();
        if(paragraph.getCTPPr().getInd() == null){
            ctInd = paragraph.getCTPPr().addNewInd();
        }
        if(paragraphNode.getLeftChars() > 0){
            ctInd.setLeftChars(BigInteger.valueOf(100*paragraphNode.getLeftChars()));
        }
        if(paragraphNode.getLeft() > 0){
            ctInd.setLeft(BigInteger.valueOf(420*paragraphNode.getLeft()));
        }

        // A line height of 1, or 0 and below, leaves spacing unset. Other multiples are stored in
        // 240ths of a line and truncated, so 1.5 gives 360.
        if(paragraphNode.getLineHegiht() > 0 && paragraphNode.getLineHegiht() != 1){
            CTSpacing spacing = paragraph.getCTPPr().getSpacing();
            if(spacing == null){
                spacing = paragraph.getCTPPr().addNewSpacing();
            }
            spacing.setLine(BigInteger.valueOf((int) (paragraphNode.getLineHegiht() * 240)));
        }
    }
}
