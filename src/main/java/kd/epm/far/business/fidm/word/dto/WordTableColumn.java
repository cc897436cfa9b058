/*
 * One table grid column width; whether it is absolute or a percentage fraction is not recorded in
 * this class.
 */
package kd.epm.far.business.fidm.word.dto;

import java.io.Serializable;

/**
 * 表格网格列(gridCol),宽度为word内部单位或百分比小数
 */
public class WordTableColumn implements Serializable {
	protected double width;

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}
}
