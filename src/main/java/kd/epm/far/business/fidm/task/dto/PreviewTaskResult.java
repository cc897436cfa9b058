/*
 * Holds the outcome of a preview task: success flag, message, the PreviewTaskInput it ran with and
 * the ChapterPreviewResult.
 */
package kd.epm.far.business.fidm.task.dto;

import java.io.Serializable;
import kd.epm.far.business.fidm.design.dto.ChapterPreviewResult;

// 预览任务结果
public class PreviewTaskResult implements Serializable {

	/**
	 * False by default, so a result whose flag was never set reads as failed.
	 */
	private boolean success;

	private String message;

	private PreviewTaskInput input;

	private ChapterPreviewResult result;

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

	public PreviewTaskInput getInput() {
		return input;
	}

	public void setInput(PreviewTaskInput input) {
		this.input = input;
	}

	public ChapterPreviewResult getResult() {
		return result;
	}

	public void setResult(ChapterPreviewResult result) {
		this.result = result;
	}
}
