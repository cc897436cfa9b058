/*
 * Holds only the enum of column kinds, text or number.
 */
package kd.epm.far.business.common.module.middle.node.layout.table;

/**
 * A table column of a middle module.
 */
public class TableColumnNode {

	public enum ColTypeEnum {
		Text,
		Number
	}
}
