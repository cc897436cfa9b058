/*
 * Mutable working state for one table cell while dataset expressions fill a table. It holds the
 * cell and its row and column position, the cell's first dataset expression, copies of that
 * dataset's original conditions and currency set, the main cell it inherits from, and several
 * flags. Lists start empty rather than null, and every flag starts false. CellDataFillMain points
 * back at a CellDataFill, so the two types form a two-way link.
 */
package kd.epm.far.business.fidm.word.dto.expression;

import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.common.expression.dto.eval.ExpressionDSEval;
import kd.epm.far.business.common.expression.dto.eval.ds.ExpressionDSCondition;
import kd.epm.far.business.fidm.word.dto.WordTableCellNode;

/**
 * 表格单元格的数据集表达式填充状态
 */
public class CellDataFill {
	/**
	 * Holds the node itself, not a copy, so changes made through this state reach the document
	 * tree.
	 */
	protected WordTableCellNode cell;

	protected int rowIndex;

	protected int cellIndex;

	/**
	 * 单元格的第一个数据集表达式,无则为null
	 */
	protected ExpressionDSEval ds;

	/**
	 * 填充前数据集自带的条件、币种(副本)
	 */
	protected List<ExpressionDSCondition> sourceConditions = new ArrayList<>(2);

	/**
	 * Currency set values taken from the dataset before filling, stored as plain strings.
	 */
	protected List<String> sourceMoneySet = new ArrayList<>(2);

	/**
	 * 所继承的主单元格
	 */
	protected CellDataFillMain mainCell;

	protected boolean checkOver = false;

	protected boolean change = false;

	protected boolean completeDs = false;

	/**
	 * 以#END;结尾
	 */
	protected boolean endChar = false;

	/**
	 * 普通文本(无数据集)
	 */
	protected boolean normal = false;

	public WordTableCellNode getCell() {
		return cell;
	}

	public void setCell(WordTableCellNode cell) {
		this.cell = cell;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getCellIndex() {
		return cellIndex;
	}

	public void setCellIndex(int cellIndex) {
		this.cellIndex = cellIndex;
	}

	public ExpressionDSEval getDs() {
		return ds;
	}

	public void setDs(ExpressionDSEval ds) {
		this.ds = ds;
	}

	public List<ExpressionDSCondition> getSourceConditions() {
		return sourceConditions;
	}

	public void setSourceConditions(List<ExpressionDSCondition> sourceConditions) {
		this.sourceConditions = sourceConditions;
	}

	public List<String> getSourceMoneySet() {
		return sourceMoneySet;
	}

	public void setSourceMoneySet(List<String> sourceMoneySet) {
		this.sourceMoneySet = sourceMoneySet;
	}

	/**
	 * Only a setter exists; the link is read from the CellDataFillMain side through its
	 * getMainCell.
	 */
	public void setMainCell(CellDataFillMain mainCell) {
		this.mainCell = mainCell;
	}

	public boolean isCheckOver() {
		return checkOver;
	}

	public void setCheckOver(boolean checkOver) {
		this.checkOver = checkOver;
	}

	public boolean isChange() {
		return change;
	}

	public void setChange(boolean change) {
		this.change = change;
	}

	public boolean isCompleteDs() {
		return completeDs;
	}

	public void setCompleteDs(boolean completeDs) {
		this.completeDs = completeDs;
	}

	public boolean isEndChar() {
		return endChar;
	}

	public void setEndChar(boolean endChar) {
		this.endChar = endChar;
	}

	public void setNormal(boolean normal) {
		this.normal = normal;
	}
}
