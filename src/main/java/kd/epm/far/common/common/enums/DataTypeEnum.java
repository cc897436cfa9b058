/*
 * Each constant wraps one stored type code, which getOIndex returns for comparing against the
 * value read from a field.
 */
package kd.epm.far.common.common.enums;

/**
 * Data types of a consolidation extension field (extfield.datatype) that hold amounts.
 */
public enum DataTypeEnum {

	DEFAULT("1"),
	CURRENCY("2"),
	UNCURRENCY("3"),
	PROPORTION("4");

	private final String index;

	DataTypeEnum(String index) {
		this.index = index;
	}

	public String getOIndex() {
		return index;
	}
}
