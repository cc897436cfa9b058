/*
 * Holds one progress step, turning a Double amount into an Integer.
 */
package kd.epm.far.business.fidm.task.dto;

/**
 * One progress step of a task: the amount it adds and its message.
 */
public class TaskMessage {

	private Integer process;

	private String message;

	public TaskMessage(Double process, String message) {
		// A null amount becomes 0; otherwise intValue drops the fraction, so 12.7 becomes 12.
		this.process = process == null ? 0 : process.intValue();
		this.message = message;
	}

	public Integer getProcess() {
		return process;
	}

	public String getMessage() {
		return message;
	}
}
