/*
 * Gives the fact-table column name FMONEY through getField, so callers avoid writing the literal.
 */
package kd.epm.far.common.common.enums;

/**
 * Fields of the fact table.
 */
public enum FacTabFieldDefEnum {

	FIELD_MONEY("FMONEY");

	private final String field;

	FacTabFieldDefEnum(String field) {
		this.field = field;
	}

	public String getField() {
		return field;
	}
}
