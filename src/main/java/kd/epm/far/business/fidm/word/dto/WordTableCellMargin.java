/*
 * Wraps one side's margin width as an object, so a missing side can be null in
 * WordTableCellMargins.
 */
package kd.epm.far.business.fidm.word.dto;

import java.io.Serializable;

/**
 * 单元格一边的边距,单位dxa(1/20磅)
 */
public class WordTableCellMargin implements Serializable {
	protected double width;

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}
}
