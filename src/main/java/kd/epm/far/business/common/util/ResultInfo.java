/*
 * Untyped result carrier that callers build only through the factories: success sets data and
 * leaves message null, and fail sets message and leaves data null. The setters stay public so the
 * bean can also be filled field by field.
 */
package kd.epm.far.business.common.util;

import java.io.Serializable;

/**
 * Outcome of an operation: whether it succeeded, a message for the user and the data it gave.
 */
public class ResultInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String message;
	/**
	 * Typed as Object, so callers cast it to what the producing method put there.
	 */
	private Object data;

	public static ResultInfo success() {
		// Success with null data.
		return success(null);
	}

	public static ResultInfo success(Object data) {
		ResultInfo result = new ResultInfo();
		result.setSuccess(true);
		result.setData(data);
		return result;
	}

	public static ResultInfo fail(String message) {
		ResultInfo result = new ResultInfo();
		// success is set explicitly even though a new instance already starts false.
		result.setSuccess(false);
		result.setMessage(message);
		return result;
	}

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

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
