/*
 * Holds the outcome of a validation reset task: success flag, message, the
 * ValidationResetTaskInput it ran with and the ValidationResetResult.
 */
package kd.epm.far.business.fidm.task.dto;

import java.io.Serializable;
import kd.epm.far.business.fidm.report.dto.ValidationResetResult;

// 预警重置任务结果
public class ValidationResetTaskResult implements Serializable {

	/**
	 * A primitive boolean, false until set.
	 */
	private boolean success;

	private String message;

	/**
	 * ValidationResetTaskInput is named without an import, so it resolves to a type in this same
	 * package.
	 */
	private ValidationResetTaskInput input;

	private ValidationResetResult result;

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

	public ValidationResetTaskInput getInput() {
		return input;
	}

	public void setInput(ValidationResetTaskInput input) {
		this.input = input;
	}

	public ValidationResetResult getResult() {
		return result;
	}

	public void setResult(ValidationResetResult result) {
		this.result = result;
	}
}
