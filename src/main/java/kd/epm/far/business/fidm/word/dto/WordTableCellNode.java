/*
 * Serializable model of one table cell. It holds the width in Word's internal units together with
 * a WordWidthType code, font and highlight colours, a vertical-alignment string code, row and
 * column spans, and the four borders. The constructor sets the defaults a new cell relies on.
 * getHtmlWidth turns the stored width into an HTML width by dividing by WordConstants.TableUnit.
 */
package kd.epm.far.business.fidm.word.dto;

import java.io.Serializable;

import kd.epm.far.business.fidm.word.base.WordConstants;

/**
 * 表格里面的单元格
 */
public class WordTableCellNode extends WordNode implements Serializable {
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
	 * 字体颜色
	 */
	protected String fontColor;
	/**
	 * 加亮颜色
	 */
	protected String hightlightColor;

	/**
	 * 竖向对齐方式,采用WPS-CSS
	 * 
	 * @see kd.epm.far.business.fidm.word.base.WordConstants.WordTableCellAlignment
	 */
	protected String verticalAlign = WordConstants.WordTableCellAlignment.MIDDLE.getType();

	/**
	 * 行跨度
	 */
	protected int rowSpan = 0;

	/**
	 * 列跨度
	 */
	protected int columnSpan = 0;
	/**
	 * 四边框
	 */
	protected WordTableCellBorders borders = null;

	/**
	 * The field initializers set both spans to 0, but the constructor raises them to 1, so a new
	 * cell covers one row and one column. It also creates an empty borders object, so getBorders
	 * is non-null until setBorders replaces it, and it sets the Absolute width type (0) and MIDDLE
	 * alignment ("1").
	 */
	public WordTableCellNode() {
		this.type = WordConstants.WordNodeType.TableCell.getType();
		this.rowSpan = 1;
		this.columnSpan = 1;
		this.borders = new WordTableCellBorders();
		this.widthType = WordConstants.WordWidthType.Absolute.getType();
		this.verticalAlign = WordConstants.WordTableCellAlignment.MIDDLE.getType();
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public String getHightlightColor() {
		return hightlightColor;
	}

	public void setHightlightColor(String hightlightColor) {
		this.hightlightColor = hightlightColor;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}

	public WordTableCellBorders getBorders() {
		return borders;
	}

	public void setBorders(WordTableCellBorders borders) {
		this.borders = borders;
	}

	public int getWidthType() {
		return widthType;
	}

	public void setWidthType(int widthType) {
		this.widthType = widthType;
	}

	public String getVerticalAlign() {
		return verticalAlign;
	}

	public void setVerticalAlign(String verticalAlign) {
		this.verticalAlign = verticalAlign;
	}

	/**
	 * 返回HTML对应的宽度
	 */
	public double getHtmlWidth() {
		// Divides by 15.5 whatever widthType holds: a width of 1550 gives 100, and a width of 0
		// gives 0.
		return Double.valueOf(this.width) / WordConstants.TableUnit;
	}

}
