/*
 * Table row node with a height in twips and a width whose meaning depends on widthType. Its
 * constructor stamps the TableRow type code.
 */
package kd.epm.far.business.fidm.word.dto;

import java.io.Serializable;

import kd.epm.far.business.fidm.word.base.WordConstants;

/**
 * 表格行,<tr></tr>节点
 */
public class WordTableRowNode extends WordNode implements Serializable {
	/**
	 * 行高,word内部单位(twip)
	 */
	protected double height;

	protected double width;

	/**
	 * 宽度类型,采用WordConstants.WordWidthType常量
	 */
	protected int widthType = 0;

	public WordTableRowNode() {
		this.type = WordConstants.WordNodeType.TableRow.getType();
		// This always overwrites the field initializer's 0, so every new row starts with the
		// Absolute width type while width itself is still 0.
		this.widthType = WordConstants.WordWidthType.Absolute.getType();
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public int getWidthType() {
		return widthType;
	}

	public void setWidthType(int widthType) {
		this.widthType = widthType;
	}
}
