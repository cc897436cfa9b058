/*
 * Describes one column of the status grid by number and name and holds its cell values as untyped
 * objects.
 */
package kd.epm.far.business.fidm.reportQurey.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One column of the report status grid and its cell values, top to bottom.
 */
public class ReportQueryColumn implements Serializable {

	private String number;
	private String name;
	/**
	 * Starts empty; values are kept in list order, so index i holds the cell of row i.
	 */
	private List<Object> cellValues = new ArrayList<>(10);

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Object> getCellValues() {
		return cellValues;
	}

	public void setCellValues(List<Object> cellValues) {
		this.cellValues = cellValues;
	}

	public ReportQueryColumn() {
	}

	/**
	 * Leaves cellValues as the empty list, ready for values to be appended.
	 */
	public ReportQueryColumn(String number, String name) {
		this.number = number;
		this.name = name;
	}
}
