/*
 * Serializable wrapper for the list calc returns, which holds results in input module order. The
 * list starts empty and the setter stores the caller's reference.
 */
package kd.epm.far.business.fidm.report.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.fidm.module.calculate.var.dto.ValidationCheckResult;

public class ValidationResetResult implements Serializable {
    private List<ValidationCheckResult> validationCheckResults = new ArrayList<>(1);

    public List<ValidationCheckResult> getValidationCheckResults() {
        return validationCheckResults;
    }

    public void setValidationCheckResults(List<ValidationCheckResult> validationCheckResults) {
        this.validationCheckResults = validationCheckResults;
    }
}
