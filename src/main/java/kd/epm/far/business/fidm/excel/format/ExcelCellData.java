/*
 * Holds a number with its formatted text, plus any colors that ExcelDataFormatter pulled from the
 * format.
 */
package kd.epm.far.business.fidm.excel.format;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 数值单元格按格式显示的结果;type为1时格式带颜色分段,colorList为各段颜色(小写,如"red")
 */
public class ExcelCellData {
	private BigDecimal data;
	private String dataString;
	/**
	 * 0 means plain; ExcelDataFormatter sets it to 1 when it finds any color.
	 */
	private int type;
	/**
	 * Starts empty and is filled through the getter, since no setter exists.
	 */
	private List<String> colorList = new ArrayList<>(2);

	public ExcelCellData(BigDecimal data, String dataString, int type) {
		this.data = data;
		this.dataString = dataString;
		this.type = type;
	}

	public BigDecimal getData() {
		return data;
	}

	public String getDataString() {
		return dataString;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<String> getColorList() {
		return colorList;
	}
}
