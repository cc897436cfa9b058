/*
 * Codes "1" to "4" for the kinds of data fetch a formula input can ask for.
 */
package kd.epm.far.business.common.enums;

/**
 * Kind of fetch a formula input makes, passed as the type of a FormulaBaseInputDto.
 */
public enum DataSetCalculateTypeEnum {

	SingleValue("1"),

	MultiLine("2"),

	SingleValueEx("3"),

	MultiLineEx("4");

	private final String type;

	DataSetCalculateTypeEnum(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
