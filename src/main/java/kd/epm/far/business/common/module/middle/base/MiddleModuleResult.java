/*
 * Generic result bean that a conversion fills in; success stays false until it is set, and the
 * input is kept alongside for the caller.
 */
package kd.epm.far.business.common.module.middle.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a module conversion: success, the converted module and the tips gathered.
 */
public class MiddleModuleResult<T> {

	private boolean success;
	private T result;
	/**
	 * Starts as an empty list, so tips can be read or added before any are set; setTips replaces
	 * the list.
	 */
	private List<String> tips = new ArrayList<>(0);
	private MiddleModuleInput input;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public List<String> getTips() {
		return tips;
	}

	public void setTips(List<String> tips) {
		this.tips = tips;
	}

	public MiddleModuleInput getInput() {
		return input;
	}

	public void setInput(MiddleModuleInput input) {
		this.input = input;
	}
}
