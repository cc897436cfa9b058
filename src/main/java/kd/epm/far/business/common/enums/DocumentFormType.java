/*
 * Codes "1" to "3" for the page mode an editor opens in.
 */
package kd.epm.far.business.common.enums;

/**
 * Which document page an editor is opened as, passed to the page as documentFormType.
 */
public enum DocumentFormType {

	RpeortPreview("1"),

	RpeortEdit("2"),

	DesginEdit("3");

	private final String type;

	DocumentFormType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
