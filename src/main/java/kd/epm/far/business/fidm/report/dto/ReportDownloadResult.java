/*
 * Carries the download outcome: the file url, its file name and any tip messages for the user.
 */
package kd.epm.far.business.fidm.report.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded file: a temp file url of one report document, or of a zip of several.
 */
public class ReportDownloadResult implements Serializable {

	private String url;
	private String fileName;
	/**
	 * Starts as an empty list, so callers can add tips without a null check.
	 */
	private List<String> tips = new ArrayList<>(1);

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public List<String> getTips() {
		return tips;
	}

	public void setTips(List<String> tips) {
		this.tips = tips;
	}
}
