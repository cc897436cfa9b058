/*
 * Financial report models: every CMModel query runs with the RPT application type and its
 * report-type index instead of CM's.
 */
package kd.epm.far.business.common.strategy;

import kd.epm.far.common.common.enums.ApplicationTypeEnum;

/**
 * 财务体系 (bcm_model with report type "2"); read like a consolidation model.
 */
public class RPTModel extends CMModel {

	@Override
	protected ApplicationTypeEnum getAppType() {
		return ApplicationTypeEnum.RPT;
	}
}
