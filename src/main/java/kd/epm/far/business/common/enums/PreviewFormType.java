/*
 * Codes "1" to "5" for the kinds of content a preview task renders.
 */
package kd.epm.far.business.common.enums;

/**
 * What a preview task renders.
 */
public enum PreviewFormType {

	ChapterDesgin("1"),

	ModuleRepository("2"),

	ChapterRepository("3"),

	Template("4"),

	ReportGeneral("5");

	private final String type;

	PreviewFormType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
