/*
 * Carries the choices of the generate form into the generate task: a list of per-report inputs and
 * one shared set of formula settings.
 */
package kd.epm.far.business.fidm.report.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the generate form hands to the generate task: one input per report and the formula settings.
 */
public class GenerateFormResult implements Serializable {

	/**
	 * Starts as an empty list, so callers may add inputs without setting it first.
	 */
	private List<GenerateInput> inputList = new ArrayList<>(10);
	private GenerateInputFormular formularInput;

	public List<GenerateInput> getInputList() {
		return inputList;
	}

	public void setInputList(List<GenerateInput> inputList) {
		this.inputList = inputList;
	}

	public GenerateInputFormular getFormularInput() {
		return formularInput;
	}

	public void setFormularInput(GenerateInputFormular formularInput) {
		this.formularInput = formularInput;
	}
}
