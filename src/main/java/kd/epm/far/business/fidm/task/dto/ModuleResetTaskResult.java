/*
 * Holds the outcome of a module reset task: whether it succeeded, a message, the input it ran with
 * and the ModuleResetResult.
 */
package kd.epm.far.business.fidm.task.dto;

import java.io.Serializable;
import kd.epm.far.business.fidm.report.dto.ModuleResetResult;

// 组件重置任务结果
public class ModuleResetTaskResult implements Serializable {

	/**
	 * A primitive boolean, so a result whose flag was never set reads as unsuccessful.
	 */
	private boolean success;

	private String message;

	private ModuleResetTaskInput input;

	private ModuleResetResult result;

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

	public ModuleResetTaskInput getInput() {
		return input;
	}

	public void setInput(ModuleResetTaskInput input) {
		this.input = input;
	}

	public ModuleResetResult getResult() {
		return result;
	}

	public void setResult(ModuleResetResult result) {
		this.result = result;
	}
}
