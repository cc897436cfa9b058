/*
 * Translates between type numbers and field classes: getEnumByClass picks a constant from a class,
 * and isLong and isNumber test a type number case-insensitively.
 */
package kd.epm.far.common.common.enums;

import java.math.BigDecimal;

/**
 * Column types of the data sources, by type number and by the Java class of a field.
 */
public enum FieldTypeEnum {

	STRING("string", String.class),
	LONG("long", Long.class),
	INTEGER("integer", Integer.class),
	DECIMAL("decimal", BigDecimal.class),
	DATETIME("datetime", java.util.Date.class),
	Date("date", java.sql.Date.class),
	BOOLEAN("boolean", Boolean.class);

	private final String number;
	private final Class<?> clazz;

	FieldTypeEnum(String number, Class<?> clazz) {
		this.number = number;
		this.clazz = clazz;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * The type of a field class; a primitive counts as its wrapper. Anything else, null
	 * included, is STRING.
	 */
	public static FieldTypeEnum getEnumByClass(Object clazz) {
		// Primitive classes are checked first because long.class is not Long.class and would
		// otherwise fall through to STRING.
		if (clazz == long.class) {
			return LONG;
		}
		if (clazz == int.class) {
			return INTEGER;
		}
		if (clazz == boolean.class) {
			return BOOLEAN;
		}
		// Compares by identity, so only the exact class matches; java.sql.Date.class gives Date,
		// not DATETIME.
		for (FieldTypeEnum value : values()) {
			if (value.clazz == clazz) {
				return value;
			}
		}
		return STRING;
	}

	public static boolean isLong(String type) {
		return LONG.number.equalsIgnoreCase(type);
	}

	public static boolean isNumber(String type) {
		// Any casing counts, e.g. "Decimal" is numeric; null gives false.
		return LONG.number.equalsIgnoreCase(type) || INTEGER.number.equalsIgnoreCase(type)
				|| DECIMAL.number.equalsIgnoreCase(type);
	}
}
