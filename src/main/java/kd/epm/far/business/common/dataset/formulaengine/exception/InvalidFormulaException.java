/*
 * Runtime exception for a formula that cannot be parsed or run, carrying a numeric FormulaError
 * code beside the message. The code is final and set by every constructor.
 */
package kd.epm.far.business.common.dataset.formulaengine.exception;

/**
 * 数据集公式解析异常，code 取自 FormulaError
 */
public class InvalidFormulaException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public InvalidFormulaException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public InvalidFormulaException(int code, String msg, Throwable cause) {
		super(msg, cause);
		this.code = code;
	}

	public InvalidFormulaException(int code, Throwable cause) {
		// For CODE_299 the message is that code's fixed text. For any other code it is the cause's
		// message, so a null cause throws NullPointerException there.
		super(FormulaError.CODE_299.getCode() == code ? FormulaError.CODE_299.getMsg() : cause.getMessage(), cause);
		this.code = code;
	}

	/**
	 * Re-raises another formula exception with the same code and message.
	 */
	public InvalidFormulaException(InvalidFormulaException e) {
		super(e.getMessage(), e);
		// The wrapped exception becomes the cause, so its stack stays reachable.
		this.code = e.getCode();
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return "InvalidFormulaException{code=" + code + ", msg=" + getMessage() + "}";
	}
}
