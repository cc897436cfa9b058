/*
 * Holds the outcome of a download task: success flag, message, the input it ran with and a
 * ReportDownloadResult with the file url, file name and tips.
 */
package kd.epm.far.business.fidm.task.dto;

import java.io.Serializable;
import kd.epm.far.business.fidm.report.dto.ReportDownloadResult;

// 我的报告下载任务结果
public class ReportDownloadTaskResult implements Serializable {

	/**
	 * A primitive boolean, false until set.
	 */
	private boolean success;

	private String message;

	private ReportDownloadTaskInput input;

	private ReportDownloadResult result;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ReportDownloadTaskInput getInput() {
		return input;
	}

	public void setInput(ReportDownloadTaskInput input) {
		this.input = input;
	}

	public ReportDownloadResult getResult() {
		return result;
	}

	public void setResult(ReportDownloadResult result) {
		this.result = result;
	}
}
