/*
 * Turns the border settings of spreadsheet cells read through Apache POI into WordTableCellBorders
 * and makes the two sides of a shared edge agree. getCellBorderEx reads a cell's four edges
 * through getCellBorder, setCellBorder and getCellBorderType, then settles each edge against the
 * facing edge of the neighbouring cell through resetBorder. resetCellBorder does the same for the
 * outer edges of a split selection, comparing them with cells of the source rows through
 * resetCellBorderSingle. Both paths use checkBorder to pick the winning edge and copy it onto the
 * losing side with WordNodeJsonHelper.copyEx, so both border objects passed in can change.
 */
package kd.epm.far.business.fidm.excel;

import com.google.common.base.Objects;

import java.util.List;

import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.excel.dto.SelectedAreaInfo;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordTableCellBorder;
import kd.epm.far.business.fidm.word.dto.WordTableCellBorders;
import kd.epm.far.business.fidm.word.extend.dto.WordTableCellNodeEx;
import kd.epm.far.business.fidm.word.extend.dto.WordTableRowNodeEx;
import kd.epm.far.business.fidm.word.helper.WordNodeJsonHelper;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFSheet;

public class ExcelBorderHelper {

    /**
     * 调整拆分的合并格子，获取保留的上下左右四边边线属性
     */
    public static void resetCellBorder(
            SelectedAreaInfo selectedAreaInfo,
            List<WordTableRowNodeEx> sourceRowsNodes,
            List<WordTableRowNodeEx> splitRowsNodes) {

        // When getIsALL() is true the method returns without changing any border.
        if (selectedAreaInfo.getIsALL()) {
            return;
        }

        // Only the outer ring of the split rows is compared: row 0 with the source row above, the
        // last row with the row below, and the first and last child of each row with the columns
        // to the left and right. Split positions map to source positions by adding the selection's
        // start indexes; with rowStartIndex 2 and columnStartIndex 3, split cell (0,0) is checked
        // against source (1,3) above and (2,2) to its left. A single-row split gets both the top
        // and the bottom check.
        for (int i = 0; i < splitRowsNodes.size(); i++) {
            WordTableRowNodeEx rowNodeEx = splitRowsNodes.get(i);
            for (int j = 0; j < rowNodeEx.getChilds().size(); j++) {

                WordTableCellNodeEx cellNodeEx = (WordTableCellNodeEx) rowNodeEx.getChilds().get(j);

                // Cells whose borders report isDefault() are left as they are, and their
                // neighbours are not compared or changed.
                if (cellNodeEx.getSource().getBorders().isDefault()) {
                    continue;
                }

                //第一行
                if (i == 0) {
                    resetCellBorderSingle(cellNodeEx, sourceRowsNodes, i + selectedAreaInfo.getRowStartIndex() - 1, j + selectedAreaInfo.getColumnStartIndex(), WordConstants.WordBorderAlignment.Top);
                }

                //最后一行
                if (i == splitRowsNodes.size() - 1) {
                    resetCellBorderSingle(cellNodeEx, sourceRowsNodes, i + selectedAreaInfo.getRowStartIndex() + 1, j + selectedAreaInfo.getColumnStartIndex(), WordConstants.WordBorderAlignment.Bottom);
                }


                //第一个
                if (j == 0) {
                    resetCellBorderSingle(cellNodeEx, sourceRowsNodes, i + selectedAreaInfo.getRowStartIndex(), j + selectedAreaInfo.getColumnStartIndex() - 1, WordConstants.WordBorderAlignment.Left);
                }

                //最后一个
                if (j == rowNodeEx.getChilds().size() - 1) {
                    // The last child is taken per row, so rows with different child counts each
                    // get their own right edge.
                    resetCellBorderSingle(cellNodeEx, sourceRowsNodes, i + selectedAreaInfo.getRowStartIndex(), j + selectedAreaInfo.getColumnStartIndex() + 1, WordConstants.WordBorderAlignment.Right);
                }

            }

        }
    }

    /**
     * Reconciles one edge of a split cell with the facing edge of the source cell at the given
     * indexes; the winner from checkBorder is copied onto the other side, so either the split cell
     * or the source cell may change. A null split cell or indexes outside the source rows leave
     * both unchanged.
     */
    private static void resetCellBorderSingle(WordTableCellNodeEx splitCellNode,
                                              List<WordTableRowNodeEx> sourceRowsNodes,
                                              int nearRowIndex,
                                              int nearColumnIndex,
                                              WordConstants.WordBorderAlignment alignment
    ) {


        if (splitCellNode == null) {
            return;
        }

        WordTableCellNodeEx nearCellNode = getCellNodeFromSource(sourceRowsNodes, nearRowIndex, nearColumnIndex);

        if (nearCellNode == null) {
            return;
        }

        WordTableCellBorders current = splitCellNode.getSource().getBorders();
        WordTableCellBorders near = nearCellNode.getSource().getBorders();

        // For Left and Top the neighbour's edge is passed first, for Right and Bottom the current
        // cell's edge, so in every branch a positive result copies the first argument onto the
        // second and a negative one copies the second onto the first.
        if (alignment == WordConstants.WordBorderAlignment.Left) {
            int checkResult = checkBorder(near.getRight(), current.getLeft());
            if (checkResult > 0) {
                current.setLeft(WordNodeJsonHelper.copyEx(near.getRight(), WordTableCellBorder.class));
            } else if (checkResult < 0) {
                near.setRight(WordNodeJsonHelper.copyEx(current.getLeft(), WordTableCellBorder.class));
            }
        } else if (alignment == WordConstants.WordBorderAlignment.Right) {
            int checkResult = checkBorder(current.getRight(), near.getLeft());
            if (checkResult > 0) {
                near.setLeft(WordNodeJsonHelper.copyEx(current.getRight(), WordTableCellBorder.class));
            } else if (checkResult < 0) {
                current.setRight(WordNodeJsonHelper.copyEx(near.getLeft(), WordTableCellBorder.class));
            }
        } else if (alignment == WordConstants.WordBorderAlignment.Top) {
            int checkResult = checkBorder(near.getBottom(), current.getTop());
            if (checkResult > 0) {
                current.setTop(WordNodeJsonHelper.copyEx(near.getBottom(), WordTableCellBorder.class));
            } else if (checkResult < 0) {
                near.setBottom(WordNodeJsonHelper.copyEx(current.getTop(), WordTableCellBorder.class));
            }
        } else if (alignment == WordConstants.WordBorderAlignment.Bottom) {
            int checkResult = checkBorder(current.getBottom(), near.getTop());
            if (checkResult > 0) {
                near.setTop(WordNodeJsonHelper.copyEx(current.getBottom(), WordTableCellBorder.class));
            } else if (checkResult < 0) {
                current.setBottom(WordNodeJsonHelper.copyEx(near.getTop(), WordTableCellBorder.class));
            }
        }
    }

    /**
     * Returns 1 when first should win, -1 when second should win and 0 when nothing is copied.
     * Rules apply in order: identical or null edges give 0, two None edges give 0, a None edge
     * loses to a visible one, the wider edge wins, then the smaller type value wins. Example:
     * first width 0.5 against second width 1.5, both visible, gives -1.
     */
    private static int checkBorder(WordTableCellBorder first, WordTableCellBorder second) {
        if (sameCellBorder(first, second)) {
            return 0;
        }

        if (first.getType() == WordConstants.WordBorderType.None.getType() && second.getType() == WordConstants.WordBorderType.None.getType()) {
            return 0;
        }

        if (first.getType() == WordConstants.WordBorderType.None.getType()) {
            return -1;
        }

        if (second.getType() == WordConstants.WordBorderType.None.getType()) {
            return 1;
        }

        if (first.getWidth() > second.getWidth()) {
            return 1;
        } else if (first.getWidth() < second.getWidth()) {
            return -1;
        }

        if (first.getType() > second.getType()) {
            return -1;
        } else if (first.getType() < second.getType()) {
            return 1;
        }

        // Reached only when type and width match but the colours differ; first then wins.
        return 1;
    }

    /**
     * A null on either side counts as the same, so checkBorder returns 0 before it can call
     * getType on a null. Otherwise type, width and colour must all match; colours compare through
     * Guava Objects.equal, which treats two nulls as equal.
     */
    private static boolean sameCellBorder(WordTableCellBorder first, WordTableCellBorder second) {
        if (first == null || second == null) {
            return true;
        }

        if (second == null) {
            return false;
        }

        return first.getType() == second.getType()
                && Objects.equal(first.getColor(), second.getColor())
                && first.getWidth() == second.getWidth();
    }

    /**
     * Returns null for a negative or too-large row index, a negative column, or a column at or
     * beyond the row's child count; the column index is used directly as a position in the row's
     * child list.
     */
    private static WordTableCellNodeEx getCellNodeFromSource(List<WordTableRowNodeEx> sourceRowsNodes, int rowIndex, int columnIndex) {
        WordTableCellNodeEx find = null;

        if (rowIndex < 0 || sourceRowsNodes.size() <= rowIndex || columnIndex < 0) {
            return find;
        }

        WordTableRowNodeEx rowNodeEx = sourceRowsNodes.get(rowIndex);

        if (rowNodeEx.getChilds().size() <= columnIndex) {
            return find;
        }

        find = (WordTableCellNodeEx) rowNodeEx.getChilds().get(columnIndex);

        return find;
    }

    /**
     * Same edge rule as resetCellBorderSingle, applied directly to two border sets; both current
     * and near may be changed.
     */
    public static void resetBorder(WordTableCellBorders current, WordTableCellBorders near, WordConstants.WordBorderAlignment alignment) {
        if (alignment == WordConstants.WordBorderAlignment.Left) {
            int checkResult = checkBorder(near.getRight(), current.getLeft());
            if (checkResult > 0) {
                current.setLeft(WordNodeJsonHelper.copyEx(near.getRight(), WordTableCellBorder.class));
            } else if (checkResult < 0) {
                near.setRight(WordNodeJsonHelper.copyEx(current.getLeft(), WordTableCellBorder.class));
            }
        } else if (alignment == WordConstants.WordBorderAlignment.Right) {
            int checkResult = checkBorder(current.getRight(), near.getLeft());
            if (checkResult > 0) {
                near.setLeft(WordNodeJsonHelper.copyEx(current.getRight(), WordTableCellBorder.class));
            } else if (checkResult < 0) {
                current.setRight(WordNodeJsonHelper.copyEx(near.getLeft(), WordTableCellBorder.class));
            }
        } else if (alignment == WordConstants.WordBorderAlignment.Top) {
            int checkResult = checkBorder(near.getBottom(), current.getTop());
            if (checkResult > 0) {
                current.setTop(WordNodeJsonHelper.copyEx(near.getBottom(), WordTableCellBorder.class));
            } else if (checkResult < 0) {
                near.setBottom(WordNodeJsonHelper.copyEx(current.getTop(), WordTableCellBorder.class));
            }
        } else if (alignment == WordConstants.WordBorderAlignment.Bottom) {
            int checkResult = checkBorder(current.getBottom(), near.getTop());
            if (checkResult > 0) {
                near.setTop(WordNodeJsonHelper.copyEx(current.getBottom(), WordTableCellBorder.class));
            } else if (checkResult < 0) {
                current.setBottom(WordNodeJsonHelper.copyEx(near.getTop(), WordTableCellBorder.class));
            }
        }
    }

    /**
     * 获取单元格边线信息
     */
    public static WordTableCellBorders getCellBorder(XSSFCell cell) {
        // Each edge's POI style and colour are written into the border object the new
        // WordTableCellBorders already holds, so the result reflects only this cell's own style.
        XSSFCellStyle cellStyle = cell.getCellStyle();
        WordTableCellBorders borders = new WordTableCellBorders();
        setCellBorder(cellStyle.getBorderLeft(), cellStyle.getLeftBorderXSSFColor(), borders.getLeft());

        setCellBorder(cellStyle.getBorderRight(), cellStyle.getRightBorderXSSFColor(), borders.getRight());

        setCellBorder(cellStyle.getBorderTop(), cellStyle.getTopBorderXSSFColor(), borders.getTop());

        setCellBorder(cellStyle.getBorderBottom(), cellStyle.getBottomBorderXSSFColor(), borders.getBottom());

        setCellBorder(cellStyle.getBorderLeft(), cellStyle.getLeftBorderXSSFColor(), borders.getLeft());

        return borders;
    }

    /**
     * 设置边线信息
     */
    public static void setCellBorder(BorderStyle borderStyle, XSSFColor xssfColor, WordTableCellBorder wordTableCellBorder) {
        // Width stays 0.5 for a null style and every style other than MEDIUM (1.5), DOUBLE and
        // THICK (3). Example: THICK gives type Medium and width 3, THIN gives Solid and 0.5.
        double width = 0.5;

        if (borderStyle != null) {
            wordTableCellBorder.setType(getCellBorderType(borderStyle));

            if (borderStyle == BorderStyle.MEDIUM) {
                width = 1.5;
            } else if (borderStyle == BorderStyle.DOUBLE || borderStyle == BorderStyle.THICK) {
                width = 3;
            }
        }

        // The type is set here for every input, so a null style ends up as None.
        wordTableCellBorder.setType(getCellBorderType(borderStyle));
        String boderColor = ExcelConvertHelper.convertColor(xssfColor);
        // An empty converted colour leaves whatever colour the border object already had.
        if (StringUtils.isNotEmpty(boderColor)) {
            wordTableCellBorder.setColor(boderColor);
        }
        wordTableCellBorder.setWidth(width);
    }

    /**
     * NONE and null map to None; MEDIUM, DOUBLE and THICK to Medium; HAIR, DASH_DOT, DASH_DOT_DOT
     * and DASHED to Dashed; DOTTED to Dotted; every other style, THIN included, to Solid.
     */
    private static int getCellBorderType(BorderStyle borderStyle) {
        int borderType = WordConstants.WordBorderType.None.getType();

        if (borderStyle != null) {
            if (borderStyle == BorderStyle.NONE) {
                borderType = WordConstants.WordBorderType.None.getType();
            } else if (borderStyle == BorderStyle.MEDIUM) {
                borderType = WordConstants.WordBorderType.Medium.getType();
            } else if (borderStyle == BorderStyle.DOUBLE || borderStyle == BorderStyle.THICK) {
                borderType = WordConstants.WordBorderType.Medium.getType();
            } else if (borderStyle == BorderStyle.HAIR || borderStyle == BorderStyle.DASH_DOT || borderStyle == BorderStyle.DASH_DOT_DOT || borderStyle == BorderStyle.DASHED) {
                borderType = WordConstants.WordBorderType.Dashed.getType();
            } else if (borderStyle == BorderStyle.DOTTED) {
                borderType = WordConstants.WordBorderType.Dotted.getType();
            } else {
                borderType = WordConstants.WordBorderType.Solid.getType();
            }
        } else {
            borderType = WordConstants.WordBorderType.None.getType();
        }
        return borderType;
    }

    /**
     * Neighbour borders are read fresh for each call and only current is returned, so only
     * current's changes are kept. Example: a current left edge THIN (Solid, 0.5) against a left
     * neighbour's right edge MEDIUM (Medium, 1.5) gives checkBorder 1, so current's left becomes a
     * copy of the medium edge.
     */
    public static WordTableCellBorders getCellBorderEx(XSSFSheet xssSheet, XSSFCell cell) {
        WordTableCellBorders current = getCellBorder(cell);

        // A null neighbour from getSheetCell is skipped, leaving that edge as the cell's own style
        // set it.
        XSSFCell leftCell = ExcelConvertHelper.getSheetCell(xssSheet, cell.getRowIndex(), cell.getColumnIndex() - 1);
        if (leftCell != null) {
            ExcelBorderHelper.resetBorder(current, getCellBorder(leftCell), WordConstants.WordBorderAlignment.Left);

        }

        XSSFCell rightCell = ExcelConvertHelper.getSheetCell(xssSheet, cell.getRowIndex(), cell.getColumnIndex() + 1);
        if (rightCell != null) {
            ExcelBorderHelper.resetBorder(current, getCellBorder(rightCell), WordConstants.WordBorderAlignment.Right);

        }

        XSSFCell topCell = ExcelConvertHelper.getSheetCell(xssSheet, cell.getRowIndex() - 1, cell.getColumnIndex());

        if (topCell != null) {
            ExcelBorderHelper.resetBorder(current, getCellBorder(topCell), WordConstants.WordBorderAlignment.Top);

        }

        XSSFCell bottomCell = ExcelConvertHelper.getSheetCell(xssSheet, cell.getRowIndex() + 1, cell.getColumnIndex());

        if (bottomCell != null) {
            ExcelBorderHelper.resetBorder(current, getCellBorder(bottomCell), WordConstants.WordBorderAlignment.Bottom);

        }
        return current;
    }
}
