/*
 * Converts a Word table whose cells carry row and column spans into an expanded grid in which
 * every row has the same number of slots, and converts it back. expand places each source cell at
 * the first free slot of its grid row and writes marked copies into the slots its spans cover. It
 * skips grid rows already filled by earlier row spans, then builds the extended table, fills empty
 * slots with borderless blank cells and derives column widths. shrink reverses this by keeping
 * only unmarked slots and slots marked as a span start, writing widths back into the source nodes
 * and returning the source table. The grid is a map from grid row index to a slot array, local to
 * each expand call.
 */
package kd.epm.far.business.fidm.word.extend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordTableCellBorders;
import kd.epm.far.business.fidm.word.dto.WordTableCellNode;
import kd.epm.far.business.fidm.word.dto.WordTableColumn;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.WordTableRowNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.extend.dto.WordTableCellNodeEx;
import kd.epm.far.business.fidm.word.extend.dto.WordTableNodeEx;
import kd.epm.far.business.fidm.word.extend.dto.WordTableRowNodeEx;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.w3c.dom.Node;

public class WordTableNodeExHelper {

    //合并单元格 开始
    public final static String RowSpanBegin = "RowSpan.Begin";
    /**
     * Span markers are stored as the bing text of each expanded cell. Begin marks the slot that
     * holds the real cell, and when a cell spans both ways the two markers are joined with
     * JoinString, giving "RowSpan.Begin;ColumnSpan.Begin".
     */
    public final static String ColumnSpanBegin = "ColumnSpan.Begin";

    //合并单元格 中间
    public final static String ColumnSpanMiddle = "ColumnSpan.Middle";
    /**
     * Middle markers tag the copies written into covered slots, and a slot covered by both spans
     * of one cell gets "RowSpan.Middle;ColumnSpan.Middle". shrink drops every slot whose marker
     * has no Begin part.
     */
    public final static String RowSpanMiddle = "RowSpan.Middle";

    public final static String JoinString = ";";

    /**
     * 展开合并单元格
     *
     * @param tableNode
     * @return
     */
    public static WordTableNodeEx expand(WordTableNode tableNode) {
        // A null table gives null rather than an empty expanded table.
        if (tableNode == null) return null;
        try {

            //行列最多的格子数
            Tuple<Integer, Integer> max = getMax(tableNode);
            // The grid width is the largest summed column span of any row, but a non-empty column
            // list on the table overrides it. Slots past the list length are then never filled,
            // and spans are cut at that edge.
            int columnMax = max.item1;
            if (tableNode.getColumnList().size() > 0)
                columnMax = tableNode.getColumnList().size();
            // rowMax is only the estimate from getMax. It sizes the map and identifies the last
            // source row, while the real number of grid rows comes from the rows actually created.
            int rowMax = max.item2;

            Map<Integer, RowCalEntity> rowMap = new LinkedHashMap<>(rowMax); //存放0,1,2,3,4,5格子

            // realRowIndex is the grid row being filled. It drifts from the source row index
            // because row spans occupy later grid rows and fully occupied rows are skipped.
            int realRowIndex = 0;
            for (int rowIndex = 0; rowIndex < tableNode.getChilds().size(); rowIndex++) {

                int realColumnIndex = 0;
                WordTableRowNode rowNode = (WordTableRowNode) tableNode.getChilds().get(rowIndex);
                if (rowNode.getChilds().size() == 0 && rowIndex == rowMax - 1)
                    continue; //因为 展开表格时候，会把 word文档最后的 换行符带出来，只有在最后一个位置的行，列的长度为0

                // The grid row may already exist because an earlier row span wrote into it. In
                // that case this source row only replaces its rowNode and fills the remaining free
                // slots.
                RowCalEntity rowCalEntity = getRow(rowMap, rowNode, realRowIndex, columnMax);
                rowCalEntity.rowNode = rowNode;

                // An empty row that was not dropped above keeps its grid entry but does not
                // advance realRowIndex. The next source row therefore reuses the same grid row and
                // replaces its rowNode.
                if (rowNode.getChilds().size() == 0)
                    continue;

                for (int cellIndex = 0; cellIndex < rowNode.getChilds().size(); cellIndex++) {
                    // bing collects the span markers for the slot holding the real cell. A plain
                    // cell keeps the empty string, which shrink treats as a cell to keep.
                    String bing = "";
                    if (!(rowNode.getChilds().get(cellIndex) instanceof WordTableCellNode))
                        continue;
                    WordTableCellNode cellNode = (WordTableCellNode) rowNode.getChilds().get(cellIndex);
                    if (cellNode.getRowSpan() > 1)
                        bing = RowSpanBegin;
                    if (cellNode.getColumnSpan() > 1)
                        bing = bing + (StringUtils.isNotEmpty(bing) ? JoinString : "") + ColumnSpanBegin;

                    //循环到 realRowNode 中，第一个 没有 单元格的索引
                    realColumnIndex = getIndexNullItem(rowCalEntity.cells, realColumnIndex);
                    if (realColumnIndex == -1) {
                        //当前行已填满，跳过该单元格
                        realColumnIndex = 0;
                        continue;
                    }
                    // getIndexNullItem returns the start index unchanged when it is already past
                    // the array. This is how a row whose cells overrun the grid width stops here.
                    if (realColumnIndex >= columnMax)
                        break;

                    //填充开始单元格
                    rowCalEntity.cells[realColumnIndex] = new WordTableCellNodeEx(cellNode, bing, cellNode.getWidth());
                    int realColumnIndexForNextRow = realColumnIndex; //留给下一行循环 填充 RowSpan 使用，因为 realIndex , columnSpan 循环变化使用
                    //循环把，cell的 columnSpan 填入 依据 realIndex 行中
                    if (cellNode.getColumnSpan() > 1) {
                        // Column span copies start one slot after the real cell and are written
                        // without checking whether the slot is already occupied.
                        createColumnSpan(rowCalEntity.cells, cellNode, columnMax, realColumnIndex + 1, ColumnSpanMiddle);
                        realColumnIndex = realColumnIndex + cellNode.getColumnSpan() - 1; //循环在最后一个合并的索引 上面函数已经+1，此处使用 + width-1
                    }
                    // 把 RowSpan 填入下一行，判断是否可以填入
                    if (cellNode.getRowSpan() > 1) {
                        // Each later grid row covered by the span gets a copy at the same starting
                        // slot. Rows that do not exist yet are created with a placeholder row node
                        // of height and width 0, which later becomes a real output row.
                        for (int i = 1; i < cellNode.getRowSpan(); i++) {
                            int curRowIndex = realRowIndex + i;
                            //新的一行数据
                            RowCalEntity nextRowEntity = getRow(rowMap, null, curRowIndex, columnMax);
                            //新的一行数据的 开始填充点，判断 realColumnIndex 是否应该填始
                            nextRowEntity.cells[realColumnIndexForNextRow] = new WordTableCellNodeEx(cellNode, RowSpanMiddle, cellNode.getWidth());
                            //RowSpan 也同时有 ColumnSpan 那么也往后面延伸填充
                            if (cellNode.getColumnSpan() > 1)
                                createColumnSpan(nextRowEntity.cells, cellNode, columnMax, realColumnIndexForNextRow + 1, RowSpanMiddle + JoinString + ColumnSpanMiddle);
                        }
                    }
                    // Example: a cell placed at slot 1 with column span 3 fills slots 2 and 3 with
                    // copies. realColumnIndex is set to 3 above, and this step moves it to 4 for
                    // the next cell.
                    realColumnIndex++;
                }
                realRowIndex++;  //往下一行填充内容
                //判断下一行是否有 RowSpan 如果有，则填入
                realRowIndex = nextRowAutoFill(rowMap, realRowIndex, 0);
            }

            // Grid rows are turned into extended row and cell nodes, and empty slots become blank
            // borderless cells of width 0.
            WordTableNodeEx tableNodeEx = convertToTableEx(tableNode, rowMap);
            // Without a column list from the source, column widths are derived from the expanded
            // cells.
            if (tableNodeEx.getColumnList() == null || tableNodeEx.getColumnList().size() == 0)
                tableNodeEx.setColumnList(calcColumnList(tableNodeEx));

            WordConstants.WordWidthType.getByType(tableNodeEx.getSource().getWidthType());
            // Widths are then realigned to the column list, which only changes absolute-width
            // tables.
            resetTableWidthByColumnList(tableNodeEx);
            return tableNodeEx;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Builds the extended table from the grid by walking indices 0 to rowMap.size() - 1 in order
     * and skipping any index with no entry.
     */
    private static WordTableNodeEx convertToTableEx(WordTableNode tableNode, Map<Integer, RowCalEntity> rowMap) {
        WordTableNodeEx tableNodeEx = new WordTableNodeEx(tableNode); //保存原节点信息
        tableNodeEx.setWidth(tableNode.getWidth());
        tableNodeEx.setWidthType(tableNode.getWidthType());
        // The source column list is taken as is, and expand replaces it afterwards only when it is
        // null or empty.
        tableNodeEx.setColumnList(tableNode.getColumnList());
        List<WordTableRowNodeEx> rowNodeList = new ArrayList<>(rowMap.size());
        for (int i = 0; i < rowMap.size(); i++) {
            RowCalEntity rowCalEntity = rowMap.get(i);
            if (rowCalEntity == null)
                continue;
            List<WordTableCellNodeEx> cellNodeExList = new ArrayList<>(rowCalEntity.cells.length);
            for (int cellIndex = 0; cellIndex < rowCalEntity.cells.length; cellIndex++) {
                // Filler cells carry an empty marker, so shrink keeps them as ordinary cells.
                if (rowCalEntity.cells[cellIndex] == null)
                    rowCalEntity.cells[cellIndex] = createDefaultCellNode(0);
                WordTableCellNodeEx cellNodeEx = rowCalEntity.cells[cellIndex];
                cellNodeEx.setWidthType(cellNodeEx.getSource().getWidthType()); //单元格 widthType 类型 和单元格源数据类型一致
                cellNodeExList.add(rowCalEntity.cells[cellIndex]);
            }

            WordTableRowNodeEx newRowEx = new WordTableRowNodeEx(rowCalEntity.rowNode);
            // Rows created only for row spans take height 0 from their placeholder row node.
            newRowEx.setHeight(rowCalEntity.rowNode.getHeight());
            newRowEx.setWidthType(tableNodeEx.getWidthType()); //行 widthType 类型 和 table 一致
            newRowEx.setChilds(cellNodeExList);
            rowNodeList.add(newRowEx);
        }


        tableNodeEx.setChilds(rowNodeList);
        return tableNodeEx;
    }

    /**
     * 计算 ColumnList
     */
    private static List<WordTableColumn> calcColumnList(WordTableNodeEx tableNodeEx) {
        List<WordTableColumn> wordTableColumnList = new ArrayList<>(100);
        if (tableNodeEx.getChilds().size() <= 0) {
            return wordTableColumnList;
        }
        // The column count is the slot count of the first expanded row, and after conversion every
        // row has that many slots.
        int columnSize = tableNodeEx.getChilds().get(0).getChilds().size(); //最大的列
        double rowWitdh = 0;
        Double[] tableWidths = new Double[columnSize];
        for (int rowIndex = 0; rowIndex < tableNodeEx.getChilds().size(); rowIndex++) {
            WordTableRowNodeEx rowNodeEx = tableNodeEx.getChilds().get(rowIndex);
            for (int cellIndex = 0; cellIndex < columnSize; cellIndex++) {
                WordTableCellNodeEx cellNodeEx = rowNodeEx.getChilds().get(cellIndex);
                // Later rows overwrite earlier ones, so the last slot in a column whose source
                // cell spans one column sets that column's width.
                if (cellNodeEx.getSource().getColumnSpan() == 1)
                    tableWidths[cellIndex] = cellNodeEx.getWidth();
                // rowWitdh sums every slot of the first row, including each copy of a merged cell.
                if (rowIndex == 0)
                    rowWitdh += cellNodeEx.getWidth();
            }
        }
        //计算存在多少个 null或0
        int existZeroCount = 0;
        double realCellsWidth = 0;
        for (Double d : tableWidths) {
            if (d == null || d <= 0) {
                existZeroCount++;
            } else
                realCellsWidth += d;
        }
        // Columns with no positive width share the rest of the first row's total equally. Example:
        // a first-row total of 180, known widths 50 and 70 and one missing column give the missing
        // column (180 - 120) / 1 = 60.
        if (existZeroCount > 0) {
            double real = (rowWitdh - realCellsWidth) / existZeroCount;
            for (int i = 0; i < tableWidths.length; i++) {
                if (tableWidths[i] == null || tableWidths[i] <= 0)
                    tableWidths[i] = real;
            }
        }

        for (int i = 0; i < tableWidths.length; i++) {
            WordTableColumn wordTableColumn = new WordTableColumn();
            wordTableColumn.setWidth(tableWidths[i]);
            wordTableColumnList.add(wordTableColumn);
        }
        return wordTableColumnList;
    }

    /**
     * 根据 ColumnList重新设置 表格总宽，行宽，单元格宽
     *
     * @param tableNodeEx
     */
    public static void resetTableWidthByColumnList(WordTableNodeEx tableNodeEx) {
        // The total is the sum of column widths, and a zero or negative total leaves everything
        // unchanged.
        double rowWidth = WordTableNodeExWidthHelper.getRowWidth(tableNodeEx.getColumnList());
        if (rowWidth <= 0) return;
        // Only absolute tables change. Every row gets the total width and each cell gets the width
        // of the column at its own slot index, so the column list needs at least as many entries
        // as a row has cells.
        if (tableNodeEx.getWidthType() == WordConstants.WordWidthType.Absolute.getType()) {
            for (WordTableRowNodeEx rowNodeEx : tableNodeEx.getChilds()) {
                rowNodeEx.setWidth(rowWidth);
                rowNodeEx.setWidthType(WordConstants.WordWidthType.Absolute.getType());
                for (int cellIndex = 0; cellIndex < rowNodeEx.getChilds().size(); cellIndex++) {
                    WordTableCellNodeEx cellNodeEx = rowNodeEx.getChilds().get(cellIndex);
                    cellNodeEx.setWidth(tableNodeEx.getColumnList().get(cellIndex).getWidth());
                    cellNodeEx.setWidthType(WordConstants.WordWidthType.Absolute.getType());
                }
            }
            tableNodeEx.setWidth(rowWidth);
            tableNodeEx.setWidthType(WordConstants.WordWidthType.Absolute.getType());
        }

    }

    /**
     * WordTableNodeEx收缩成 WordTableNode 去除放置合并单元格部位
     */
    public static WordTableNode shrink(WordTableNodeEx tableNodeEx) {
        List<WordNode> rowsNodes = new ArrayList<>(tableNodeEx.getChilds().size());
        for (int i = 0; i < tableNodeEx.getChilds().size(); i++) {
            WordTableRowNodeEx rowNodeEx = tableNodeEx.getChilds().get(i);
            List<WordNode> cellNodes = new ArrayList<>(rowNodeEx.getChilds().size());
            for (int cellIndex = 0; cellIndex < rowNodeEx.getChilds().size(); cellIndex++) {
                WordTableCellNodeEx cellNodeEx = rowNodeEx.getChilds().get(cellIndex);
                // Only unmarked slots and slots with a Begin marker survive. Every Middle copy
                // written for a span is dropped, so each merged cell appears once, at its first
                // slot.
                if ("".equals(cellNodeEx.getBing())
                        || cellNodeEx.getBing().contains(RowSpanBegin)
                        || cellNodeEx.getBing().contains(ColumnSpanBegin)) {
                    // Cells not merged across columns, and all cells of non-absolute tables, keep
                    // their source width rather than the expanded slot width.
                    double cellWidth = cellNodeEx.getSource().getWidth();
                    if (cellNodeEx.getSource().getColumnSpan() > 1
                            && tableNodeEx.getWidthType() == WordConstants.WordWidthType.Absolute.getType()) { //计算合并列宽度
                        cellWidth = 0;
                        // In an absolute table the width of a merged cell is the sum of the
                        // expanded widths it covers, cut off at the row end. For example, a span
                        // of 3 over widths 50, 60 and 70 gives 180.
                        for (int colIndex = cellIndex; colIndex < cellIndex + cellNodeEx.getSource().getColumnSpan(); colIndex++) {
                            if (colIndex <= rowNodeEx.getChilds().size() - 1)
                                cellWidth += rowNodeEx.getChilds().get(colIndex).getWidth();
                        }
                    }
                    // The source cell node held by the extended cell is modified and reused, not
                    // copied.
                    WordTableCellNode cellNode = cellNodeEx.getSource();
                    cellNode.setWidthType(cellNodeEx.getWidthType());
                    cellNode.setWidth(cellWidth);
                    cellNodes.add(cellNode);
                }
            }
            // Placeholder rows created for row spans have their own source row node, so they come
            // back as rows holding only the cells that passed the filter.
            WordTableRowNode rowNode = rowNodeEx.getSource();
            rowNode.setHeight(rowNodeEx.getHeight());
            rowNode.setWidth(rowNodeEx.getWidth());
            rowNode.setWidthType(rowNodeEx.getWidthType());
            rowNode.setChilds(cellNodes);

            rowsNodes.add(rowNode);
        }

        // The returned table is the extended table's source node with its rows, widths and column
        // list replaced.
        WordTableNode tableNode = tableNodeEx.getSource();
        tableNode.setColumnList(tableNodeEx.getColumnList());
        tableNode.setChilds(rowsNodes);
        tableNode.setWidth(tableNodeEx.getWidth());
        tableNode.setWidthType(tableNodeEx.getWidthType());

        return tableNode;
    }

    /**
     * 从 realRowIndex 开始跳过已被 RowSpan 填满的行，返回下一个可填充的行号
     *
     * @param rowMap           行数据
     * @param realRowIndex     真实行号，因为 合并了单元格，单单一个循环无法获取到，实际循环的row
     * @param realColumnIndex: 真实列号，从该列开始查找空闲位置
     */
    private static int nextRowAutoFill(Map<Integer, RowCalEntity> rowMap, int realRowIndex, int realColumnIndex) {

        // Walks forward while the row exists in the map. It stops at the first row with a free
        // slot from realColumnIndex onward, or at the first index with no entry, and returns that
        // index.
        int nexRow = realRowIndex;
        //填充 nextRow 行中 RowSpan 部分
        while (rowMap.containsKey(nexRow)) {
            RowCalEntity nextCalEntity = rowMap.get(nexRow);
            nexRow++;
            if (nextCalEntity == null) break;
            int rowResult = getIndexNullItem(nextCalEntity.cells, realColumnIndex);
            //当前行找到了空闲位置
            if (rowResult != -1) break;
            realRowIndex++;
        }

        return realRowIndex;
    }

    /**
     * 获取 realRowIndex 行的计算数据，不存在则新建；rowNode 为空时新建默认行节点
     */
    private static RowCalEntity getRow(Map<Integer, RowCalEntity> rowMap, WordTableRowNode rowNode, int realRowIndex, int columnMax) {
        RowCalEntity rowCalEntity = rowMap.get(realRowIndex); //是否存在当前 realRowIndex
        if (rowCalEntity == null) {
            if (rowNode == null) {
                rowNode = new WordTableRowNode();
                rowNode.setHeight(0);
                rowNode.setWidth(0);
            }
            rowCalEntity = new RowCalEntity();
            // Every grid row has exactly columnMax slots, all null until filled.
            rowCalEntity.cells = new WordTableCellNodeEx[columnMax];
            rowCalEntity.rowNode = rowNode;
            rowMap.put(realRowIndex, rowCalEntity);
        }
        return rowCalEntity;
    }

    /**
     * 根据 ColumnSpan 生成新列<br>
     * startColumnIndex: 把 ColumnSpan占用的部分填充入 realRowNode 从 startColumnIndex开始 ,已经 + 1防止覆盖RowSpan
     */
    private static void createColumnSpan(WordTableCellNodeEx[] realRowNode, WordTableCellNode cellNode, int columnMax, int startColumnIndex, String bing) {
        if (cellNode.getColumnSpan() > 1) {
            // Writes columnSpan - 1 copies starting at startColumnIndex. Copies that would fall at
            // or past columnMax are left out, so a span crossing the grid edge is cut off.
            for (int i = 1; i < cellNode.getColumnSpan(); i++) {
                if (startColumnIndex < columnMax) {
                    realRowNode[startColumnIndex] = new WordTableCellNodeEx(cellNode, bing, cellNode.getWidth());
                    startColumnIndex++;
                }
            }
        }
    }

    /**
     * 由于 原生word获取的 xml table，行列是使用 RowSpan，columnSpan,计算该 table 最大行，最大列 需要的格子数<br>
     *
     * @param tableNode
     * @return item1: 最大列数,item2: 最大行数
     */
    private static Tuple<Integer, Integer> getMax(WordTableNode tableNode) {

        int columnMax = 0;
        int rowMax = 0;
        if (tableNode.getChilds().size() > 0) {
            for (int i = 0; i < tableNode.getChilds().size(); i++) {
                int rowSpan = 1; //默认 1
                int rowColumn = 0;  //每行 多少个cell

                WordTableRowNode rowNode = (WordTableRowNode) tableNode.getChilds().get(i);
                // A null or empty row still counts as one row.
                if (rowNode != null && rowNode.getChilds().size() > 0) {

                    for (WordNode cellItem : rowNode.getChilds()) {
                        WordTableCellNode cellNode = (WordTableCellNode) cellItem;
                        if (cellNode == null) continue;
                        rowColumn += cellNode.getColumnSpan(); //列宽，计算最大值
                    }

                    if (rowColumn > columnMax) columnMax = rowColumn;

                    // Row height is read from the first cell only: a first cell spanning n rows
                    // adds n to rowMax, and the loop skips the next n - 1 source rows. Example:
                    // rows [A rowSpan 2, B colSpan 2], [C colSpan 2], [D, E, F] give columnMax 3
                    // and rowMax 3, because the second row is skipped.
                    WordTableCellNode cellNode = (WordTableCellNode) rowNode.getChilds().get(0);
                    rowSpan += cellNode.getRowSpan() - 1; //计算该行RowSpan
                    i = i + cellNode.getRowSpan() - 1; //循环中，增加
                }
                rowMax += rowSpan;
            }
        }

        return new Tuple<>(columnMax, rowMax);
    }

    /**
     * 获取空闲位置
     */
    private static int getIndexNullItem(WordTableCellNodeEx[] wordTableCellNodeExes, int startColumnIndex) {
        // A start past the end is returned as is rather than -1, and callers treat it as past the
        // grid width. -1 means every slot from the start onward is filled.
        if (startColumnIndex >= wordTableCellNodeExes.length)
            return startColumnIndex;
        for (int i = startColumnIndex; i < wordTableCellNodeExes.length; i++) {
            if (wordTableCellNodeExes[i] == null)
                return i;
        }
        return -1;
    }

    /**
     * 创建一个默认 单元格节点对象
     *
     * @return cell node 节点
     */
    public static WordTableCellNodeEx createDefaultCellNode(double width) {
        WordTableCellNode cellNode = new WordTableCellNode();
        // All four borders are set to none, so filler cells draw no lines.
        WordTableCellBorders headCellBorders = new WordTableCellBorders();
        headCellBorders.getLeft().setType(WordConstants.WordBorderType.None.getType());
        headCellBorders.getRight().setType(WordConstants.WordBorderType.None.getType());
        headCellBorders.getTop().setType(WordConstants.WordBorderType.None.getType());
        headCellBorders.getBottom().setType(WordConstants.WordBorderType.None.getType());
        cellNode.setBorders(headCellBorders);

        // The cell holds one left-aligned paragraph with a single empty text node.
        WordParagraphNode paragraphNode = new WordParagraphNode();
        paragraphNode.setAlignment(ParagraphAlignment.LEFT);
        cellNode.getChilds().add(paragraphNode);

        WordTextNode textNode = new WordTextNode();
        textNode.setContent("");
        paragraphNode.getChilds().add(textNode);

        return new WordTableCellNodeEx(cellNode, "", width);
    }

    /**
     * 按名称（忽略大小写）获取节点属性值，找不到返回空串
     */
    public static String getNodeValue(Node node, String nodeName) {
        // Attribute names are compared ignoring case and the first match wins. DOM returns null
        // attributes for nodes other than elements, so node should be an element.
        for (int i = 0; i < node.getAttributes().getLength(); i++) {
            if (node.getAttributes().item(i).getNodeName().equalsIgnoreCase(nodeName))
                return node.getAttributes().item(i).getNodeValue();
        }
        return "";
    }

    //每行格子数量
    private static class RowCalEntity {
        /**
         * One slot per grid column; each slot holds the real cell, a span copy, or null until
         * convertToTableEx fills it.
         */
        public WordTableCellNodeEx[] cells; //真实填充各类单元格
        /**
         * The source row for this grid row, replaced when a later source row lands on the same
         * grid row.
         */
        public WordTableRowNode rowNode; //行节点,如果为空默认 新建一个
    }
}
