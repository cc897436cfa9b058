/*
 * Wraps a ValidationResetInput as the task payload that DisclosureValidationResetTask parses from
 * JSON and echoes back in its result.
 */
package kd.epm.far.business.fidm.task.dto;

import java.io.Serializable;

import kd.epm.far.business.fidm.report.dto.ValidationResetInput;
import kd.epm.far.business.fidm.task.base.AbstractTaskInput;

//预警重置任务输入实体
public class ValidationResetTaskInput extends AbstractTaskInput implements Serializable {

    //预警重置输入
    private ValidationResetInput input;


    public ValidationResetInput getInput() {
        return input;
    }

    public void setInput(ValidationResetInput input) {
        this.input = input;
    }

}
