/*
 * Wraps the generate form's result as a task input, so the caller's request context travels along
 * with the reports and formula settings.
 */
package kd.epm.far.business.fidm.task.dto;

import java.io.Serializable;

import kd.epm.far.business.fidm.report.dto.GenerateFormResult;
import kd.epm.far.business.fidm.task.base.AbstractTaskInput;

// 报告生成任务输入实体
public class GenerateTaskInput extends AbstractTaskInput implements Serializable {

	private GenerateFormResult genetateFormResult;

	public GenerateFormResult getGenetateFormResult() {
		return genetateFormResult;
	}

	public void setGenetateFormResult(GenerateFormResult genetateFormResult) {
		this.genetateFormResult = genetateFormResult;
	}
}
