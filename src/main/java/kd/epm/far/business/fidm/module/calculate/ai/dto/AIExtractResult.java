/*
 * Serializable holder for the outcome of one AI extraction: the module type and result text on
 * success, or a message on failure.
 */
package kd.epm.far.business.fidm.module.calculate.ai.dto;

import java.io.Serializable;

/**
 * What an AI module extracted: the module type and its result (JSON text), or a failure message.
 */
public class AIExtractResult implements Serializable {

	/**
	 * Starts as success, so a failure must be set explicitly with setSuccess(false) together with
	 * the message.
	 */
	private boolean success = true;
	private String message;
	private String moduleType;
	private String result;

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

	public String getModuleType() {
		return moduleType;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public AIExtractResult() {
	}

	/**
	 * Constructor for a success: success stays true and message stays null.
	 */
	public AIExtractResult(String moduleType, String result) {
		this.moduleType = moduleType;
		this.result = result;
	}
}
