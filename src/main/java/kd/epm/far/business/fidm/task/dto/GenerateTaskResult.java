/*
 * Reports the outcome of a generate task: a success flag, a message, the input the task ran with,
 * and one GenerateResult per generated report.
 */
package kd.epm.far.business.fidm.task.dto;

import java.io.Serializable;
import java.util.List;

import kd.epm.far.business.fidm.report.dto.GenerateResult;

// 报告生成任务结果
public class GenerateTaskResult implements Serializable {

	private boolean success;

	private String message;

	private GenerateTaskInput input;

	/**
	 * Unlike the list fields of the report DTOs, this one starts null, not empty.
	 */
	private List<GenerateResult> result;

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

	public GenerateTaskInput getInput() {
		return input;
	}

	public void setInput(GenerateTaskInput input) {
		this.input = input;
	}

	public List<GenerateResult> getResult() {
		return result;
	}

	public void setResult(List<GenerateResult> result) {
		this.result = result;
	}
}
