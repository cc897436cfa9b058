/*
 * Wraps a ReportDownloadInput as a task input so the download task gets the report ids along with
 * the caller's request context.
 */
package kd.epm.far.business.fidm.task.dto;

import java.io.Serializable;

import kd.epm.far.business.fidm.report.dto.ReportDownloadInput;
import kd.epm.far.business.fidm.task.base.AbstractTaskInput;

// 我的报告下载任务输入实体
public class ReportDownloadTaskInput extends AbstractTaskInput implements Serializable {

	private ReportDownloadInput input;

	public ReportDownloadInput getInput() {
		return input;
	}

	public void setInput(ReportDownloadInput input) {
		this.input = input;
	}
}
