/*
 * Lists the ids of the reports to download; the list starts empty and can be filled in place or
 * replaced through its setter.
 */
package kd.epm.far.business.fidm.report.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The reports to download.
 */
public class ReportDownloadInput implements Serializable {

	private List<Long> reportIds = new ArrayList<>(10);

	public List<Long> getReportIds() {
		return reportIds;
	}

	public void setReportIds(List<Long> reportIds) {
		this.reportIds = reportIds;
	}
}
