/*
 * A serializable bean pairing a data point's shown text and colour with its optional validation
 * result. It has plain accessors and two constructors.
 */
package kd.epm.far.business.fidm.module.calculate.var.dto;

import java.io.Serializable;

/**
 * The text a data point shows, its colour and its validation outcome.
 */
public class VarResult implements Serializable {

	private String result;
	private String color;
	/**
	 * Null unless it is set, so readers have to allow for a data point without a check.
	 */
	private ValidationCheckResult validationCheckResult;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public ValidationCheckResult getValidationCheckResult() {
		return validationCheckResult;
	}

	public void setValidationCheckResult(ValidationCheckResult validationCheckResult) {
		this.validationCheckResult = validationCheckResult;
	}

	/**
	 * Leaves all three fields null; they are then filled through the setters.
	 */
	public VarResult() {
	}

	/**
	 * Stores the three references as given, with no checks.
	 */
	public VarResult(String result, String color, ValidationCheckResult validationCheckResult) {
		this.result = result;
		this.color = color;
		this.validationCheckResult = validationCheckResult;
	}
}
