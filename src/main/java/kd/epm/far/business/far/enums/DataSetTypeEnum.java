package kd.epm.far.business.far.enums;

/**
 * Dataset kinds, stored in the dataset's type field: "1" single value, "2" multiple rows and
 * columns, "3" multiple values (one column per formula).
 */
public enum DataSetTypeEnum {

	SINGLE_VALUED("1"),

	MULTIPLE_ROW("2"),

	MULTIPLE_VALUED("3");

	private final String type;

	DataSetTypeEnum(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * An unknown or null type gives null.
	 */
	public static DataSetTypeEnum getEnumByType(String type) {
		for (DataSetTypeEnum value : values()) {
			if (value.type.equals(type)) {
				return value;
			}
		}
		return null;
	}
}
