// Stand-in for the host platform: the platform's general error codes.
package kd.bos.exception;

public class BosErrorCode {
	public static final ErrorCode paramError = new ErrorCode("paramError", "%s");
	public static final ErrorCode systemError = new ErrorCode("systemError", "%s");
}
