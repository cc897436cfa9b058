/*
 * Holds the report ids passed to the flow confirmation form together with the flow operation type.
 */
package kd.epm.far.business.fidm.report.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Input of the flow confirmation form: the reports and the flow operation.
 */
public class ReportFlowFormInput implements Serializable {

	private List<Long> reports = new ArrayList<>(10);
	/**
	 * Stays null until set, while the list of reports starts empty.
	 */
	private String operType;

	public List<Long> getReports() {
		return reports;
	}

	public void setReports(List<Long> reports) {
		this.reports = reports;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}
}
