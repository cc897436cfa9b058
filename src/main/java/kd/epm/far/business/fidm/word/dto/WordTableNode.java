/*
 * Serializable model of a table. It holds the overall width with a WordWidthType code, an integer
 * alignment code, a left indent, optional cell margins, and the list of per-column widths.
 * getHtmlWidth converts the stored width to HTML using the same divisor as the cell node.
 */
package kd.epm.far.business.fidm.word.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.fidm.word.base.WordConstants;

/**
 * 表格,<table></table>节点
 */
public class WordTableNode extends WordNode implements Serializable {
	/**
	 * 宽度
	 */
	protected double width;

	/**
	 * 宽度类型,采用WordConstants.WordWidthType常量
	 * 
	 * @see kd.epm.far.business.fidm.word.base.WordConstants.WordWidthType
	 */
	protected int widthType = 0;

	/**
	 * 对齐方式,采用WPS-CSS对齐方式
	 */
	protected int alignment;

	/**
	 * 左边距,无需换算
	 */
	protected double leftInd = 0;

	/**
	 * 上下左右 边距，按照dxa为单位，1/20 磅(pt)
	 */
	protected WordTableCellMargins margins = null;

	/**
	 * 列宽度列表
	 */
	protected List<WordTableColumn> columnList = new ArrayList<>(1);

	/**
	 * Defaults are the Absolute width type, alignment code 1, zero indent and null margins, so
	 * callers must check getMargins for null; columnList starts empty.
	 */
	public WordTableNode() {
		this.type = WordConstants.WordNodeType.Table.getType();
		this.widthType = WordConstants.WordWidthType.Absolute.getType();
		this.alignment = 1;
		this.leftInd = 0f;
		this.margins = null;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getWidthType() {
		return widthType;
	}

	public void setWidthType(int widthType) {
		this.widthType = widthType;
	}

	public double getLeftInd() {
		return leftInd;
	}

	public void setLeftInd(double leftInd) {
		this.leftInd = leftInd;
	}

	public WordTableCellMargins getMargins() {
		return margins;
	}

	public void setMargins(WordTableCellMargins margins) {
		this.margins = margins;
	}

	/**
	 * WORD转换为HTML 的列宽
	 */
	public List<WordTableColumn> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<WordTableColumn> columnList) {
		this.columnList = columnList;
	}

	/**
	 * 返回HTML对应的宽度
	 */
	public double getHtmlWidth() {
		// Example: a width of 7750 gives 7750 / 15.5 = 500.
		return Double.valueOf(this.width) / WordConstants.TableUnit;
	}
}
