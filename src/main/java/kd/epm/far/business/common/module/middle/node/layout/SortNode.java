/*
 * Bean with public fields for a sort setting; both fields stay null until they are set.
 */
package kd.epm.far.business.common.module.middle.node.layout;

import kd.epm.far.business.far.enums.SortEnum;

/**
 * Sort setting of a middle module; customValue lists member numbers for a custom order.
 */
public class SortNode {

	public SortEnum type;

	public String customValue;
}
