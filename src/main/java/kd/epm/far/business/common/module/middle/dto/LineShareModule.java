/*
 * Marker class for line and bar chart modules in the middle form; it holds only the enum of chart
 * variants and no fields.
 */
package kd.epm.far.business.common.module.middle.dto;

import kd.epm.far.business.common.module.middle.base.IMiddleModuleEntity;

/**
 * Line and bar chart module (middle form).
 */
public class LineShareModule implements IMiddleModuleEntity {

	public enum TypeEnum {
		LINE,
		AREA,
		BAR,
		BAR_AREA,
		AREATA_BAR,
		STACKED_BAR,
		POLYLINE_STACK,
		POLYLINE_AREA
	}
}
