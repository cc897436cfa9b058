/*
 * Base class that every task input extends to carry a RequestContextDto, which
 * AbstractTaskEx.setRequestContext reads back inside the task.
 */
package kd.epm.far.business.fidm.task.base;

import java.io.Serializable;

/**
 * Base of every task input: carries the caller's request context into the task.
 */
public abstract class AbstractTaskInput implements Serializable {

	/**
	 * Null when not set, in which case setRequestContext changes nothing.
	 */
	private RequestContextDto requestContext;

	public RequestContextDto getRequestContext() {
		return requestContext;
	}

	public void setRequestContext(RequestContextDto requestContext) {
		this.requestContext = requestContext;
	}
}
