/*
 * Bean with public fields for one variable parameter; the default value and the user's value are
 * kept apart.
 */
package kd.epm.far.business.common.module.middle.node.dataset;

/**
 * A variable parameter of a dataset: the variable number, its default and the value the user set.
 */
public class DatasetVarParamNode {

	public String number;

	public String defaultvalue;

	public String modifyvalue;
}
