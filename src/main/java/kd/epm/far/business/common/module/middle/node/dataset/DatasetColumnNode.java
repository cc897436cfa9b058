/*
 * Bean with public fields for a dataset column's number and name.
 */
package kd.epm.far.business.common.module.middle.node.dataset;

/**
 * A result column of a dataset.
 */
public class DatasetColumnNode {

	public String number;

	public String name;
}
