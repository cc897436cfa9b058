/*
 * Names a main cell and the last row and column index that its fill reaches. A CellDataFill is
 * linked to such an object through setMainCell, and this object links back to its own
 * CellDataFill.
 */
package kd.epm.far.business.fidm.word.dto.expression;

/**
 * 主单元格及其填充范围(行、列的结束索引)
 */
public class CellDataFillMain {
	protected CellDataFill mainCell;

	/**
	 * Plain ints that default to 0, so an unset range ends at the first row and column.
	 */
	protected int endRowIndex;

	protected int endCellIndex;

	public CellDataFill getMainCell() {
		return mainCell;
	}

	public void setMainCell(CellDataFill mainCell) {
		this.mainCell = mainCell;
	}

	public int getEndRowIndex() {
		return endRowIndex;
	}

	public void setEndRowIndex(int endRowIndex) {
		this.endRowIndex = endRowIndex;
	}

	public int getEndCellIndex() {
		return endCellIndex;
	}

	public void setEndCellIndex(int endCellIndex) {
		this.endCellIndex = endCellIndex;
	}
}
