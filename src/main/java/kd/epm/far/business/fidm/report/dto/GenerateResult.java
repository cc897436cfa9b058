/*
 * Pairs the id of one generated report with the input it was generated from.
 */
package kd.epm.far.business.fidm.report.dto;

import java.io.Serializable;

/**
 * One generated report.
 */
public class GenerateResult implements Serializable {

	/**
	 * Boxed, so it stays null until a report id is set.
	 */
	private Long reportId;
	private GenerateInput input;

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}

	public GenerateInput getInput() {
		return input;
	}

	public void setInput(GenerateInput input) {
		this.input = input;
	}
}
