/*
 * PRE is the only constant, and its public index is the stored code to compare against.
 */
package kd.epm.far.common.common.enums;

/**
 * Where a model's first period lies (bcm_model.beginyearofmonth).
 */
public enum FyEnum {

	// the first period belongs to the year before the start year
	PRE("1");

	public final String index;

	FyEnum(String index) {
		this.index = index;
	}
}
