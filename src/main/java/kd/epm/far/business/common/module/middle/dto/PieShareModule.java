/*
 * Marker class for pie charts in the middle form, holding only the enum of its two variants.
 */
package kd.epm.far.business.common.module.middle.dto;

import kd.epm.far.business.common.module.middle.base.IMiddleModuleEntity;

/**
 * Pie and doughnut chart module (middle form).
 */
public class PieShareModule implements IMiddleModuleEntity {

	public enum TypeEnum {
		PIE,
		DOUGHNUT
	}
}
