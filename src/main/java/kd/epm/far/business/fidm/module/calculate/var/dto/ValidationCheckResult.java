/*
 * A serializable bean holding one validation check's outcome: the item and title, the actual and
 * standard values, the pass flag, the reason and two switches. It has only getters and setters,
 * with no checks of its own.
 */
package kd.epm.far.business.fidm.module.calculate.var.dto;

import java.io.Serializable;

/**
 * Outcome of a data point's validation check (compliance warning).
 */
public class ValidationCheckResult implements Serializable {

	private String itemId;
	private String title;
	private String actualValue;
	private String standardValue;
	/**
	 * Starts true, so a result whose flag is never set reads as passed.
	 */
	private boolean success = true;
	private String reason;
	/**
	 * Starts false until it is set explicitly.
	 */
	private boolean reasonEnabled;
	/**
	 * Starts true; a caller has to set it to false to turn it off.
	 */
	private boolean generateComment = true;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getActualValue() {
		return actualValue;
	}

	public void setActualValue(String actualValue) {
		this.actualValue = actualValue;
	}

	public String getStandardValue() {
		return standardValue;
	}

	public void setStandardValue(String standardValue) {
		this.standardValue = standardValue;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public boolean isReasonEnabled() {
		return reasonEnabled;
	}

	public void setReasonEnabled(boolean reasonEnabled) {
		this.reasonEnabled = reasonEnabled;
	}

	public boolean isGenerateComment() {
		return generateComment;
	}

	public void setGenerateComment(boolean generateComment) {
		this.generateComment = generateComment;
	}
}
