/*
 * Column type codes used in a dataset's stored column list.
 */
package kd.epm.far.business.common.enums;

/**
 * Column kinds of a dataset's field list, as stored in a column's "type": DM a measure, LET a text
 * field (the L/R, E, M/T letter codes of the column lists).
 */
public enum FidmDataTypeEnum {

	DM("DM"),

	LET("LET");

	/**
	 * Public and final, so callers can read the code either directly or through getType.
	 */
	public final String type;

	FidmDataTypeEnum(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
