/*
 * Maps the currentstyle code to guide or query editing; getByType decodes a stored code.
 */
package kd.epm.far.business.common.enums;

/**
 * How a dataset was edited, stored in the dataset's currentstyle: by the guide or as a query.
 */
public enum DatasetStyleEnum {

	GUIDE("1"),

	QUERY("2");

	private final String type;

	DatasetStyleEnum(String type) {
		this.type = type;
	}

	/**
	 * An unknown or null type gives null.
	 */
	public static DatasetStyleEnum getByType(String type) {
		for (DatasetStyleEnum value : values()) {
			// Exact string match against the code, which is safe when the argument is null.
			if (value.type.equals(type)) {
				return value;
			}
		}
		return null;
	}

	public String getType() {
		return type;
	}
}
