/*
 * Sums a table's column widths and rescales an expanded table either into fractions of a whole or
 * by a multiplier. resetTableWidth uses the column width sum as the base in both modes and updates
 * the table, every row, every cell and every column together so they stay consistent.
 */
package kd.epm.far.business.fidm.word.extend;

import java.util.List;

import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordTableColumn;
import kd.epm.far.business.fidm.word.extend.dto.WordTableCellNodeEx;
import kd.epm.far.business.fidm.word.extend.dto.WordTableNodeEx;
import kd.epm.far.business.fidm.word.extend.dto.WordTableRowNodeEx;

public class WordTableNodeExWidthHelper {


    /**
     * An empty list gives 0, which makes resetTableWidth leave the table unchanged.
     */
    public static double getRowWidth(List<WordTableColumn> columnList) {
        double rowWidth = 0;
        for (WordTableColumn column : columnList) {

            rowWidth += column.getWidth();
        }
        return rowWidth;
    }

    /**
     * 重新调整行宽,原始的 百分比 和 列表格宽
     *
     * @param tableNodeEx table
     * @param widthRate   重新调整的宽度,只有绝对宽,才生效
     */
    public static void resetTableWidth(WordTableNodeEx tableNodeEx, WordConstants.WordWidthType wordWidthType, double widthRate) {
        double rowWidth = getRowWidth(tableNodeEx.getColumnList());
        if (rowWidth <= 0) return;

        // Percentage mode expresses each width as a share of the column total and sets rows and
        // the table to 1, ignoring widthRate. Example: columns 100 and 300 give a total of 400, so
        // a cell of width 100 becomes 0.25.
        if (wordWidthType == WordConstants.WordWidthType.Percentage) {
            for (WordTableRowNodeEx rowNodeEx : tableNodeEx.getChilds()) {
                rowNodeEx.setWidth(1);
                rowNodeEx.setWidthType(WordConstants.WordWidthType.Percentage.getType());
                for (WordTableCellNodeEx cellNodeEx : rowNodeEx.getChilds()) {
                    cellNodeEx.setWidth(cellNodeEx.getWidth() / rowWidth);
                    cellNodeEx.setWidthType(WordConstants.WordWidthType.Percentage.getType());
                }
            }
            tableNodeEx.setWidth(1);
            tableNodeEx.setWidthType(WordConstants.WordWidthType.Percentage.getType());
            if (tableNodeEx.getColumnList() != null && tableNodeEx.getColumnList().size() > 0)
                for (WordTableColumn wordTableColumn : tableNodeEx.getColumnList())
                    wordTableColumn.setWidth(wordTableColumn.getWidth() / rowWidth);
        } else {
            // Any other type scales widths by widthRate, and a rate of zero or less changes
            // nothing.
            if (widthRate <= 0) return;
            for (WordTableRowNodeEx rowNodeEx : tableNodeEx.getChilds()) {
                rowNodeEx.setWidth(rowNodeEx.getWidth() * widthRate);
                rowNodeEx.setWidthType(WordConstants.WordWidthType.Absolute.getType());
                for (WordTableCellNodeEx cellNodeEx : rowNodeEx.getChilds()) {
                    cellNodeEx.setWidth(cellNodeEx.getWidth() * widthRate);
                    cellNodeEx.setWidthType(WordConstants.WordWidthType.Absolute.getType());
                }
            }
            // The table width becomes the column total times the rate, not its previous width
            // times the rate. For example, columns summing to 400 at rate 0.5 give 200.
            tableNodeEx.setWidth(rowWidth * widthRate);
            tableNodeEx.setWidthType(WordConstants.WordWidthType.Absolute.getType());
            if (tableNodeEx.getColumnList() != null && tableNodeEx.getColumnList().size() > 0)
                for (WordTableColumn wordTableColumn : tableNodeEx.getColumnList())
                    wordTableColumn.setWidth(wordTableColumn.getWidth() * widthRate);
        }

    }


}
