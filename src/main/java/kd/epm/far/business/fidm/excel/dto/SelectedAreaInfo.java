/*
 * Parses a selection once in the constructor into a flag and 0-based row and column bounds; the
 * getters only read these values.
 */
package kd.epm.far.business.fidm.excel.dto;

import kd.bos.util.StringUtils;

import org.apache.poi.ss.util.CellRangeAddress;

/**
 * 报表切片的选区:"ALL"(或空)为整张表,否则为Excel区域如"B2:F20";索引从0开始,-1为不限
 */
public class SelectedAreaInfo {
	private boolean isALL = true;
	private int rowStartIndex = -1;
	private int rowEndIndex = -1;
	private int columnStartIndex = -1;
	private int columnEndIndex = -1;

	public SelectedAreaInfo(String selectedarea) {
		if (StringUtils.isEmpty(selectedarea) || "ALL".equalsIgnoreCase(selectedarea.trim())) {
			return;
		}
		// The $ absolute markers are removed first. For example, "$B$2:$F$20" becomes B2:F20,
		// which gives rows 1–19 and columns 1–5.
		CellRangeAddress address = CellRangeAddress.valueOf(selectedarea.trim().replace("$", ""));
		// isALL turns false only once the range has parsed; an empty or "ALL" input keeps every
		// bound at -1.
		this.isALL = false;
		this.rowStartIndex = address.getFirstRow();
		this.rowEndIndex = address.getLastRow();
		this.columnStartIndex = address.getFirstColumn();
		this.columnEndIndex = address.getLastColumn();
	}

	public boolean getIsALL() {
		return isALL;
	}

	public int getRowStartIndex() {
		return rowStartIndex;
	}

	public int getRowEndIndex() {
		return rowEndIndex;
	}

	public int getColumnStartIndex() {
		return columnStartIndex;
	}

	public int getColumnEndIndex() {
		return columnEndIndex;
	}
}
