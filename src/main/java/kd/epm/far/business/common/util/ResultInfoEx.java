/*
 * Typed result carrier built only by the static factories. There are no setters, so the fields
 * cannot change after creation.
 */
package kd.epm.far.business.common.util;

import java.io.Serializable;

/**
 * Outcome of an operation with typed data.
 */
public class ResultInfoEx<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String message;
	private T data;

	public static <T> ResultInfoEx<T> success(T data) {
		ResultInfoEx<T> result = new ResultInfoEx<>();
		result.success = true;
		result.data = data;
		return result;
	}

	public static <T> ResultInfoEx<T> fail(String message) {
		ResultInfoEx<T> result = new ResultInfoEx<>();
		// Success is left at its default false; data stays null.
		result.message = message;
		return result;
	}

	public boolean isSuccess() {
		return success;
	}

	public T getData() {
		return data;
	}
}
