/*
 * Carries the result of a client API call. A new instance reports failure, since success defaults
 * to false, and message and data stay null until they are set.
 */
package kd.epm.far.business.epmclient.dto;

/**
 * Reply of a client API call: success, a message when it failed, and the data when it succeeded.
 */
public class EpmApiOutput {

	private boolean success;
	private String message;
	private Object data;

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
