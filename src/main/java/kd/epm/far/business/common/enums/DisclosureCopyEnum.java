/*
 * Codes for the two kinds of copy.
 */
package kd.epm.far.business.common.enums;

/**
 * What the general copy dialog copies.
 */
public enum DisclosureCopyEnum {

	Variable("1"),

	Template("2");

	private final String type;

	DisclosureCopyEnum(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
