/*
 * Completes dataset expressions in a Word table, so that cells holding a partial dataset take the
 * dataset number, money set and conditions of a nearby complete one, and then hands the cells to a
 * caller-supplied operation. reset expands the table, builds CellDataFill records keyed "row-col",
 * passes them to IOperation.refreshTable and shrinks the table again. The map comes from a
 * row-by-column scan: a cell with a complete dataset becomes a main cell, getRowRange walks down
 * its column, cells to its right in the row take from it, and fillRange fills the block below and
 * to the right. The checkOver flag on each record, shared through the map, stops a cell from being
 * handled twice.
 */
package kd.epm.far.business.fidm.word.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.util.DatasetSpecialVarHelper;
import kd.epm.far.business.common.expression.base.AbstractExpressionConditionItem;
import kd.epm.far.business.common.expression.base.AbstractExpressionEval;
import kd.epm.far.business.common.expression.calculate.ds.ExpressionDSSplitHelper;
import kd.epm.far.business.common.expression.dto.eval.ExpressionDSEval;
import kd.epm.far.business.common.expression.dto.eval.ds.ExpressionDSCondition;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.expression.CellDataFill;
import kd.epm.far.business.fidm.word.dto.expression.CellDataFillMain;
import kd.epm.far.business.fidm.word.extend.WordTableNodeExHelper;
import kd.epm.far.business.fidm.word.extend.dto.WordTableCellNodeEx;
import kd.epm.far.business.fidm.word.extend.dto.WordTableNodeEx;
import kd.epm.far.business.fidm.word.extend.dto.WordTableRowNodeEx;

public class WordTableExpressionHelper {
    /**
     * The callback runs on the expanded table. It gets every cell record the scan built, keyed
     * "row-col", and reports whether it changed the table.
     */
    public interface IOperation {
        boolean refreshTable(Map<String, CellDataFill> cellDataFillMap);
    }

    /**
     * The result is only what refreshTable reports; changes the scan makes to datasets do not
     * count toward it. shrink runs after the callback, so the callback still works on the expanded
     * cells the map was built from.
     */
    public static boolean reset(WordTableNode tableNode, IOperation operation) {
        boolean isTableChange = false;

        WordTableNodeEx tableNodeEx = WordTableNodeExHelper.expand(tableNode);
        Map<String, CellDataFill> cellDataFillMap = getCellDataFillMap(tableNodeEx);
        boolean isChange = operation.refreshTable(cellDataFillMap);
        if (isChange) {
            isTableChange = true;
        }

        WordTableNodeExHelper.shrink(tableNodeEx);

        return isTableChange;
    }

    /**
     * Builds one record per visited cell. Every fill path first checks and sets checkOver, so each
     * cell is filled at most once, by whichever range reaches it first.
     */
    private static Map<String, CellDataFill> getCellDataFillMap(WordTableNodeEx tableNodeEx) {
        Map<String, CellDataFill> cellDataFillMap = new HashMap<>(2000);

        for (int rowIndex = 0; rowIndex < tableNodeEx.getChilds().size(); rowIndex++) {
            WordTableRowNodeEx rowNode = (WordTableRowNodeEx) tableNodeEx.getChilds().get(rowIndex);

            // This is reset on every row, so a range opened in one row is never continued by the
            // next row's scan; rows below are reached only through getRowRange and fillRange.
            CellDataFillMain curMainCell = null;
            for (int cellIndex = 0; cellIndex < rowNode.getChilds().size(); cellIndex++) {
                WordTableCellNodeEx cellNode = (WordTableCellNodeEx) rowNode.getChilds().get(cellIndex);
                CellDataFill cellDataFill = createCellFill(cellDataFillMap, cellNode, curMainCell, rowIndex, cellIndex);

                if (!cellDataFill.isCheckOver()) {
                    cellDataFill.setCheckOver(true);

                    // A complete dataset in this row closes the open range before this column. It also
                    // starts a new range unless the cell carries the end marker.
                    boolean isCompleteDs = isCompleteDs(cellDataFill, curMainCell);
                    // With a range open, a complete cell closes it just before this column, while
                    // any other cell takes what it lacks from the main cell.
                    if (curMainCell != null) {
                        if (isCompleteDs) {
                            curMainCell.setEndCellIndex(cellIndex - 1);
                            fillRange(tableNodeEx, cellDataFillMap, curMainCell);

                            if (cellDataFill.isEndChar()) {
                                curMainCell = null;
                            } else {
                                CellDataFillMain mainCell = new CellDataFillMain();
                                mainCell.setMainCell(cellDataFill);
                                // The new main cell starts with its end column before its own
                                // column. The end-marker step or the end-of-row step sets the real
                                // end before fillRange runs.
                                mainCell.setEndCellIndex(cellIndex - 1);

                                // 向下扩展几行
                                mainCell.setEndRowIndex(getRowRange(cellDataFillMap, tableNodeEx, mainCell));

                                curMainCell = mainCell;
                            }
                        } else {
                            // With the end marker, the range ends at this cell's own column and is
                            // filled at once.
                            cellDataFill.setChange(dsFill(curMainCell.getMainCell(), cellDataFill.getDs()));

                            if (cellDataFill.isEndChar()) {
                                curMainCell.setEndCellIndex(cellIndex);
                                fillRange(tableNodeEx, cellDataFillMap, curMainCell);
                                curMainCell = null;
                            }
                        }
                    } else {
                        // With no range open, only a complete cell starts one, and its end column
                        // starts at its own column.
                        if (isCompleteDs) {
                            CellDataFillMain mainCell = new CellDataFillMain();
                            mainCell.setMainCell(cellDataFill);
                            mainCell.setEndCellIndex(cellIndex);

                            // 向下扩展几行
                            mainCell.setEndRowIndex(getRowRange(cellDataFillMap, tableNodeEx, mainCell));

                            curMainCell = mainCell;
                        }
                        // 有些数据集，也是要填充变量的
                        if (curMainCell != null) {
                            // This also runs for the cell that has just opened the range, where
                            // the two-argument dsFill returns false.
                            curMainCell.setEndCellIndex(cellIndex);
                            cellDataFill.setChange(dsFill(curMainCell.getMainCell(), cellDataFill.getDs()));
                        }
                    }
                }
            }

            // A range still open at the end of the row stretches to its last cell; for example, a
            // row of 5 cells gives end column 4.
            if (curMainCell != null) {
                curMainCell.setEndCellIndex(rowNode.getChilds().size() - 1);
                fillRange(tableNodeEx, cellDataFillMap, curMainCell);
            }
        }

        return cellDataFillMap;
    }

    /**
     * Fills the block strictly below and right of the main cell, from the next row to the end row
     * and from the next column to the end column, clipped to each row's length. The main cell's
     * own column is covered by getRowRange and its own row by the scan.
     */
    private static void fillRange(WordTableNodeEx tableNodeEx, Map<String, CellDataFill> cellDataFillMap,
                                  CellDataFillMain curMainCell) {
        for (int rowIndex = curMainCell.getMainCell().getRowIndex() + 1; rowIndex <= curMainCell.getEndRowIndex(); rowIndex++) {
            WordTableRowNodeEx rowNodeEx = (WordTableRowNodeEx) tableNodeEx.getChilds().get(rowIndex);

            for (int cellIndex = curMainCell.getMainCell().getCellIndex() + 1; cellIndex <= curMainCell.getEndCellIndex() && cellIndex < rowNodeEx.getChilds().size(); cellIndex++) {
                WordTableCellNodeEx cellNode = (WordTableCellNodeEx) rowNodeEx.getChilds().get(cellIndex);
                CellDataFill cellDataFill = createCellFill(cellDataFillMap, cellNode, curMainCell, rowIndex, cellIndex);

                if (!cellDataFill.isCheckOver()) {
                    cellDataFill.setCheckOver(true);

                    boolean isCompleteDs = isCompleteDs(cellDataFill, curMainCell);
                    if (!isCompleteDs) {
                        // An incomplete cell draws on the record in the main cell's column of its
                        // own row, then the record in the main cell's row of its own column, then
                        // the main dataset. For example, with the main cell at (1,0), cell (3,2)
                        // uses (3,0) and (1,2).
                        cellDataFill.setChange(dsFill(curMainCell.getMainCell().getDs(),
                                cellDataFillMap.get(getCellKey(rowIndex, curMainCell.getMainCell().getCellIndex())),
                                cellDataFillMap.get(getCellKey(curMainCell.getMainCell().getRowIndex(), cellIndex)),
                                cellDataFill.getDs()));
                    }
                }
            }
        }
    }

    /**
     * Walks down the main cell's column from the next row and returns the last row it took in, or
     * the main cell's own row if none. Rows too short to reach the column are skipped, and cells
     * already checked are passed over without moving the end. For example, with the main cell at
     * (0,0), partial rows 1 and 2 and a complete row 3, the result is 2.
     */
    @SuppressWarnings("Duplicates")
    private static int getRowRange(Map<String, CellDataFill> cellDataFillMap, WordTableNodeEx tableNodeEx, CellDataFillMain curMainCell) {
        int cellIndex = curMainCell.getMainCell().getCellIndex();
        int realRowIndex = curMainCell.getMainCell().getRowIndex();

        for (int rowIndex = curMainCell.getMainCell().getRowIndex() + 1; rowIndex < tableNodeEx.getChilds().size(); rowIndex++) {
            WordTableRowNodeEx rowNodeEx = (WordTableRowNodeEx) tableNodeEx.getChilds().get(rowIndex);
            if (rowNodeEx.getChilds().size() <= cellIndex) {
                continue;
            }
            WordTableCellNodeEx cellNode = (WordTableCellNodeEx) rowNodeEx.getChilds().get(cellIndex);
            CellDataFill cellDataFill = createCellFill(cellDataFillMap, cellNode, curMainCell, rowIndex, cellIndex);

            if (!cellDataFill.isCheckOver()) {
                cellDataFill.setCheckOver(true);

                boolean isCompleteDs = isCompleteDs(cellDataFill, curMainCell);
                if (isCompleteDs) {
                    // 遇到具备完整数据集的单元格，不再向下，并恢复状态
                    cellDataFill.setCheckOver(false);
                    break;
                }

                cellDataFill.setChange(dsFill(curMainCell.getMainCell(), cellDataFill.getDs()));

                // A row whose cell carries the end marker is included, and the walk stops there.
                realRowIndex = rowIndex;
                if (cellDataFill.isEndChar()) {
                    break;
                }
            }
        }

        return realRowIndex;
    }

    /**
     * A cell counts as complete when its dataset flag type differs from the main cell's (compared
     * ignoring case), even if createCellFill tied it to that main cell; otherwise it needs a
     * dataset and the completeDs flag.
     */
    private static boolean isCompleteDs(CellDataFill cellDataFill, CellDataFillMain main) {
        if (main != null && main.getMainCell().getDs() != null &&
                cellDataFill.getDs() != null &&
                !main.getMainCell().getDs().getDsFlagType().equalsIgnoreCase(cellDataFill.getDs().getDsFlagType())) {
            return true;
        }
        return cellDataFill.getDs() != null && cellDataFill.isCompleteDs();
    }

    /**
     * Fills currentDs in place from the main dataset and two neighbouring records, and returns
     * whether anything was added. Values currentDs already has are never overwritten.
     */
    private static boolean dsFill(ExpressionDSEval main, CellDataFill first, CellDataFill second,
                                  ExpressionDSEval currentDs) {
        if (main == null || currentDs == null) {
            return false;
        }
        boolean isChange = false;

        if (StringUtils.isEmpty(currentDs.getDsNumber())) {
            currentDs.setDsNumber(main.getDsNumber());
            isChange = true;
        }

        List<String> moneySet = new ArrayList<>(2);
        // The money set is taken whole from the first source that has one, in the order first,
        // second, main; the neighbours offer their source lists rather than their live datasets.
        if (currentDs.getMoneySet().size() == 0) {
            if (first != null && first.getDs() != null && first.getSourceMoneySet().size() > 0) {
                moneySet = first.getSourceMoneySet();
            } else if (second != null && second.getDs() != null && second.getSourceMoneySet().size() > 0) {
                moneySet = second.getSourceMoneySet();
            } else if (main != null && main.getMoneySet().size() > 0) {
                moneySet = main.getMoneySet();
            }

            if (moneySet.size() > 0) {
                currentDs.setMoneySet(moneySet);
                isChange = true;
            }
        }

        // Conditions are merged by column number, ignoring case. A column already on currentDs is
        // skipped, a condition with any item whose source passes isContainAllVar is dropped, and
        // the first source to offer a column wins. For example, if currentDs has A, first has A
        // and B, second has B and C, and main has C and D, then B comes from first, C from second
        // and D from main.
        List<ExpressionDSCondition> newConditions = new ArrayList<>(10);
        if (first != null && first.getDs() != null && first.getSourceConditions().size() > 0) {
            for (ExpressionDSCondition condition : first.getSourceConditions()) {
                ExpressionDSCondition find = currentDs.getConditions().stream().filter(m ->
                        m.getColumnNumber().equalsIgnoreCase(condition.getColumnNumber())).findFirst().orElse(null);
                if (find != null) {
                    continue;
                }

                AbstractExpressionConditionItem findItem =
                        condition.getItems().stream().filter(m ->
                                DatasetSpecialVarHelper.isContainAllVar(m.getSource())).findFirst().orElse(null);
                if (findItem != null) {
                    continue;
                }

                ExpressionDSCondition newFind = newConditions.stream().filter(m ->
                        m.getColumnNumber().equalsIgnoreCase(condition.getColumnNumber())).findFirst().orElse(null);
                if (newFind == null) {
                    newConditions.add(condition);
                }
            }
        }

        if (second != null && second.getDs() != null && second.getSourceConditions().size() > 0) {
            for (ExpressionDSCondition condition : second.getSourceConditions()) {
                ExpressionDSCondition find = currentDs.getConditions().stream().filter(m ->
                        m.getColumnNumber().equalsIgnoreCase(condition.getColumnNumber())).findFirst().orElse(null);
                if (find != null) {
                    continue;
                }

                AbstractExpressionConditionItem findItem =
                        condition.getItems().stream().filter(m ->
                                DatasetSpecialVarHelper.isContainAllVar(m.getSource())).findFirst().orElse(null);
                if (findItem != null) {
                    continue;
                }

                ExpressionDSCondition newFind = newConditions.stream().filter(m ->
                        m.getColumnNumber().equalsIgnoreCase(condition.getColumnNumber())).findFirst().orElse(null);
                if (newFind == null) {
                    newConditions.add(condition);
                }
            }
        }

        for (ExpressionDSCondition condition : main.getConditions()) {
            ExpressionDSCondition find = currentDs.getConditions().stream().filter(m ->
                    m.getColumnNumber().equalsIgnoreCase(condition.getColumnNumber())).findFirst().orElse(null);
            if (find != null) {
                continue;
            }

            AbstractExpressionConditionItem findItem =
                    condition.getItems().stream().filter(m ->
                            DatasetSpecialVarHelper.isContainAllVar(m.getSource())).findFirst().orElse(null);
            if (findItem != null) {
                continue;
            }

            ExpressionDSCondition newFind = newConditions.stream().filter(m ->
                    m.getColumnNumber().equalsIgnoreCase(condition.getColumnNumber())).findFirst().orElse(null);
            if (newFind == null) {
                newConditions.add(condition);
            }
        }

        // Each merged condition goes onto currentDs through DisclosureJsonHelper.copyEntity rather
        // than as the source object.
        for (ExpressionDSCondition condition : newConditions) {
            ExpressionDSCondition newCondition = DisclosureJsonHelper.copyEntity(condition, ExpressionDSCondition.class);
            currentDs.getConditions().add(newCondition);
            isChange = true;
        }

        return isChange;
    }

    /**
     * Fills currentDs from a single main record. It returns false when the dataset is the main
     * cell's own object, which makes the call for the cell that opens a range do nothing.
     */
    private static boolean dsFill(CellDataFill first, ExpressionDSEval currentDs) {
        if (first == null || first.getDs() == null || currentDs == null) {
            return false;
        }
        if (first.getDs() == currentDs) {
            return false;
        }
        boolean isChange = false;

        if (StringUtils.isEmpty(currentDs.getDsNumber())) {
            currentDs.setDsNumber(first.getDs().getDsNumber());
            isChange = true;
        }

        // The money set comes from the main dataset's live list, while conditions come from the
        // main record's source list, under the same column and isContainAllVar rules.
        if (currentDs.getMoneySet().size() == 0) {
            currentDs.setMoneySet(first.getDs().getMoneySet());
            isChange = true;
        }

        for (ExpressionDSCondition condition : first.getSourceConditions()) {
            ExpressionDSCondition find = currentDs.getConditions().stream().filter(m ->
                    m.getColumnNumber().equalsIgnoreCase(condition.getColumnNumber())).findFirst().orElse(null);
            if (find != null) {
                continue;
            }

            AbstractExpressionConditionItem findItem =
                    condition.getItems().stream().filter(m ->
                            DatasetSpecialVarHelper.isContainAllVar(m.getSource())).findFirst().orElse(null);
            if (findItem != null) {
                continue;
            }

            ExpressionDSCondition newCondition = DisclosureJsonHelper.copyEntity(condition, ExpressionDSCondition.class);
            currentDs.getConditions().add(newCondition);
            isChange = true;
        }

        return isChange;
    }

    /**
     * Returns the cached record for a cell, creating it the first time, and classifies it only
     * while it is unchecked. The classification depends on the main cell passed in, so a cell
     * whose checkOver getRowRange restored is classified again against the scan's own main cell.
     */
    private static CellDataFill createCellFill(Map<String, CellDataFill> cellDataFillMap,
                                               WordTableCellNodeEx cellNode, CellDataFillMain mainCell,
                                               int rowIndex, int cellIndex) {
        String cellKey = getCellKey(rowIndex, cellIndex);
        CellDataFill cellDataFill = cellDataFillMap.get(cellKey);
        if (cellDataFill == null) {
            cellDataFill = new CellDataFill();
            cellDataFill.setCell(cellNode.getSource());
            cellDataFill.setRowIndex(rowIndex);
            cellDataFill.setCellIndex(cellIndex);
            cellDataFillMap.put(cellKey, cellDataFill);
        }
        if (cellDataFill.isCheckOver()) {
            return cellDataFill;
        }
        // The main cell keeps the classification it had when it opened its range.
        if (mainCell != null && cellDataFill == mainCell.getMainCell()) {
            return cellDataFill;
        }

        String cellContent = WordTableHelper.getCellString(cellNode.getSource());

        // The end marker is recorded before parsing, so it applies to cells with or without a
        // dataset.
        boolean isEndChar = TypeUtils.endsWithIgnore("#END;", cellContent);
        if (isEndChar) {
            cellDataFill.setEndChar(true);
        }

        List<AbstractExpressionEval> evalList = ExpressionDSSplitHelper.splitDefault(cellContent);
        int dsSzie = ExpressionDSSplitHelper.getDsSize(evalList);

        // A cell without a dataset is plain text, unless it carries the end marker; then it is
        // tied to the current main cell.
        if (dsSzie == 0) {
            if (!cellDataFill.isEndChar()) {
                cellDataFill.setNormal(true);
            } else {
                cellDataFill.setMainCell(mainCell);
            }
            return cellDataFill;
        }

        // Only the first dataset in the cell is kept. Its conditions and money set are stored as
        // source lists before any fill runs, and the dsFill methods read these lists when this
        // cell passes values on.
        cellDataFill.setDs(ExpressionDSSplitHelper.getDsFirst(evalList));
        if (cellDataFill.getDs() != null) {
            if (cellDataFill.getDs().getConditions() != null) {
                cellDataFill.setSourceConditions(DisclosureJsonHelper.copyList(cellDataFill.getDs().getConditions(), ExpressionDSCondition.class));
            }
            if (cellDataFill.getDs().getMoneySet() != null) {
                cellDataFill.setSourceMoneySet(DisclosureJsonHelper.copyList(cellDataFill.getDs().getMoneySet(), String.class));
            }
        }

        cellDataFill.setNormal(false);

        if (isFullDs(cellDataFill, mainCell)) {
            // 数据集完整的，直接计算
            cellDataFill.setCompleteDs(true);
        } else {
            // 数据集为主子类型的，需替换
            cellDataFill.setCompleteDs(false);
            cellDataFill.setMainCell(mainCell);
        }
        return cellDataFill;
    }

    /**
     * Joins the row and column with a hyphen; for example, row 3, column 2 gives "3-2".
     */
    private static String getCellKey(int rowIndex, int cellIndex) {
        return rowIndex + "-" + cellIndex;
    }

    /**
     * A dataset needs a main cell when the main cell's dataset has a non-empty number with the
     * same flag type and the same number (both compared ignoring case), or when the dataset is the
     * default one. Every other case counts as full, including a record with no dataset, although
     * isCompleteDs still requires a dataset.
     */
    private static boolean isFullDs(CellDataFill cellDataFill, CellDataFillMain main) {
        if (cellDataFill != null && cellDataFill.getDs() != null) {
            if (main != null && main.getMainCell().getDs() != null &&
                    cellDataFill.getDs() != null &&
                    StringUtils.isNotEmpty(main.getMainCell().getDs().getDsNumber()) &&
                    main.getMainCell().getDs().getDsFlagType().equalsIgnoreCase(cellDataFill.getDs().getDsFlagType()) &&
                    main.getMainCell().getDs().getDsNumber().equalsIgnoreCase(cellDataFill.getDs().getDsNumber())) {
                return false;
            }
            if (cellDataFill.getDs().isDefault()) {
                return false;
            }
            return true;
        }
        return true;
    }
}
