// Stand-in for the base library: the columns of a fact table.
package kd.epm.epbs.business.olap;

public enum FacTabFieldDefEnum {
	FIELD_MONEY("FMONEY");

	private final String field;

	FacTabFieldDefEnum(String field) {
		this.field = field;
	}

	public String getField() {
		return field;
	}
}
