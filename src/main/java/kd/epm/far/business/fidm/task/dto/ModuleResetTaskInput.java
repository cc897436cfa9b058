/*
 * Wraps a ModuleResetInput as a task input so the caller's request context travels with it.
 */
package kd.epm.far.business.fidm.task.dto;

import java.io.Serializable;

import kd.epm.far.business.fidm.report.dto.ModuleResetInput;
import kd.epm.far.business.fidm.task.base.AbstractTaskInput;

// 组件重置任务输入实体
public class ModuleResetTaskInput extends AbstractTaskInput implements Serializable {

	private ModuleResetInput input;

	public ModuleResetInput getInput() {
		return input;
	}

	public void setInput(ModuleResetInput input) {
		this.input = input;
	}
}
