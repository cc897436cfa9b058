/*
 * Bean with public fields that identify a module; id is a boxed Long and may be null.
 */
package kd.epm.far.business.common.module.middle.node.format.base;

/**
 * Basic information of a middle module: repository id, number and name.
 */
public class InfoNode {

	public Long id;

	public String number;

	public String name;
}
