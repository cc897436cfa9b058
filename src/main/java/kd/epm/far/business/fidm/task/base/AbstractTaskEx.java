/*
 * Gives background tasks a way to copy selected caller context values onto the current request
 * context.
 */
package kd.epm.far.business.fidm.task.base;

import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;

/**
 * Base of the disclosure background tasks.
 */
public abstract class AbstractTaskEx extends AbstractTask {

	/**
	 * Restores the client, login IP and org id the dispatcher captured from the caller.
	 */
	protected void setRequestContext(AbstractTaskInput input) {
		// A missing input or a missing context leaves the current context unchanged.
		if (input == null || input.getRequestContext() == null) {
			return;
		}
		RequestContextDto dto = input.getRequestContext();
		// Only client, login IP and org id are written onto the context from RequestContext.get();
		// its other fields keep their values.
		RequestContext context = RequestContext.get();
		context.setClient(dto.getClient());
		context.setLoginIP(dto.getLoginIP());
		context.setOrgId(dto.getOrgId());
	}
}
