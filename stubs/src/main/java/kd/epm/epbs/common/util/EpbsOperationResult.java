// Stand-in for the base library: the outcome of an operation: success, or failure with a message.
// A success carries an empty message, so callers may join the messages of any results.
package kd.epm.epbs.common.util;

public class EpbsOperationResult {
	private final boolean success;
	private final String msg;

	public EpbsOperationResult() {
		this(true, "");
	}

	public EpbsOperationResult(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
