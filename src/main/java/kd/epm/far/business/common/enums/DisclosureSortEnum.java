/*
 * Sort modes of a module, looked up by the constant's own name. Each mode carries the sign a
 * comparison result is multiplied by; for example NAME_DESC has -1, so a name comparison of 1
 * becomes -1.
 */
package kd.epm.far.business.common.enums;

/**
 * Sort setting of a module; the stored "type" is the constant's name. getOrderBy is the sign a
 * comparison is multiplied by.
 */
public enum DisclosureSortEnum {

	/**
	 * CUSTOM keeps the sign 1, so it does not reverse a comparison.
	 */
	CUSTOM(1),

	NAME_ASC(1),

	NAME_DESC(-1),

	MONEY_ASC(1),

	MONEY_DESC(-1);

	private final int orderBy;

	DisclosureSortEnum(int orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * Matches the name ignoring case; an unknown, empty or null name gives null.
	 */
	public static DisclosureSortEnum getEnumByName(String name) {
		for (DisclosureSortEnum value : values()) {
			// Case is ignored: "name_desc" finds NAME_DESC, and null matches nothing.
			if (value.name().equalsIgnoreCase(name)) {
				return value;
			}
		}
		return null;
	}

	public int getOrderBy() {
		return orderBy;
	}
}
