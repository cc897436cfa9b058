package kd.epm.far.business.far.enums;

/**
 * Value type of a variable, stored in valuetype as the code; a dimension variable ("4") stores a
 * member id as its default value.
 */
public enum VariableTypeEnum {

	TEXT(1),

	NUM(2),

	DATE(3),

	DIM(4),

	ENUM(5);

	private final int code;

	VariableTypeEnum(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
