/*
 * Four optional per-side cell margins. Unlike WordTableCellBorders, every side starts null, so
 * readers must treat null as not set rather than as a zero margin.
 */
package kd.epm.far.business.fidm.word.dto;

import java.io.Serializable;

/**
 * 表格单元格上下左右边距,未设置的一边为null
 */
public class WordTableCellMargins implements Serializable {
	protected WordTableCellMargin left;

	protected WordTableCellMargin right;

	protected WordTableCellMargin top;

	protected WordTableCellMargin bottom;

	public WordTableCellMargin getLeft() {
		return left;
	}

	public void setLeft(WordTableCellMargin left) {
		this.left = left;
	}

	public WordTableCellMargin getRight() {
		return right;
	}

	public void setRight(WordTableCellMargin right) {
		this.right = right;
	}

	public WordTableCellMargin getTop() {
		return top;
	}

	public void setTop(WordTableCellMargin top) {
		this.top = top;
	}

	public WordTableCellMargin getBottom() {
		return bottom;
	}

	public void setBottom(WordTableCellMargin bottom) {
		this.bottom = bottom;
	}
}
