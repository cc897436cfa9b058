/*
 * Turns a click on a task into a tip on the form view.
 */
package kd.epm.far.business.fidm.task;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;

/**
 * Click handler of the disclosure progress forms: a click on an ended task shows its last
 * progress message.
 */
public class DisclosureTaskClick {

	public void click(IFormView view, TaskInfo taskInfo) {
		// A null task or one still running does nothing, so the tip only appears once the task has
		// ended.
		if (taskInfo == null || !taskInfo.isTaskEnd()) {
			return;
		}
		view.showTipNotification(taskInfo.getDesc());
	}
}
