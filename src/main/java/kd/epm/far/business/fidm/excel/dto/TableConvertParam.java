/*
 * A plain holder of Excel-to-Word table options; the defaults give the whole sheet at absolute
 * widths with scale 1.0.
 */
package kd.epm.far.business.fidm.excel.dto;

/**
 * Excel区域转Word表格的参数:columnType "1"为绝对列宽(按widthRate缩放),"2"为百分比列宽
 */
public class TableConvertParam {
	private String columnType = "1";
	private double widthRate = 1.0;
	private String selectedarea = "ALL";
	/**
	 * The three-argument constructor leaves this true and cellFontFit false; only their setters
	 * change them.
	 */
	private boolean removeEmptyCell = true;
	private boolean cellFontFit = false;

	public TableConvertParam() {
	}

	public TableConvertParam(String columnType, double widthRate, String selectedarea) {
		this.columnType = columnType;
		this.widthRate = widthRate;
		this.selectedarea = selectedarea;
	}

	public String getColumnType() {
		return columnType;
	}

	public double getWidthRate() {
		return widthRate;
	}

	public String getSelectedarea() {
		return selectedarea;
	}

	public boolean getRemoveEmptyCell() {
		return removeEmptyCell;
	}

	public void setRemoveEmptyCell(boolean removeEmptyCell) {
		this.removeEmptyCell = removeEmptyCell;
	}

	public boolean getCellFontFit() {
		return cellFontFit;
	}

	public void setCellFontFit(boolean cellFontFit) {
		this.cellFontFit = cellFontFit;
	}
}
