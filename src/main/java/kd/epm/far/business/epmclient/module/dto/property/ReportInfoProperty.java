package kd.epm.far.business.epmclient.module.dto.property;

/**
 * Settings of a report information module: the prefix, what is shown (1 entity name, 2 entity
 * number, 3 date, 4 user), the date format code and the year and month offsets.
 */
public class ReportInfoProperty {

	private String prefix;
	private int reportInfoType = 1;
	private int dateFormat = 1;
	private int yearOffset;
	private int monthOffset;

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public int getReportInfoType() {
		return reportInfoType;
	}

	public void setReportInfoType(int reportInfoType) {
		this.reportInfoType = reportInfoType;
	}

	public int getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(int dateFormat) {
		this.dateFormat = dateFormat;
	}

	public int getYearOffset() {
		return yearOffset;
	}

	public void setYearOffset(int yearOffset) {
		this.yearOffset = yearOffset;
	}

	public int getMonthOffset() {
		return monthOffset;
	}

	public void setMonthOffset(int monthOffset) {
		this.monthOffset = monthOffset;
	}
}
