/*
 * Bean for how a module shows numbers; a new instance is a plain number with two decimals, no
 * thousands separator, and not visible.
 */
package kd.epm.far.business.common.module.middle.node.format.base;

import kd.epm.far.business.common.enums.DataPatternEnum;

/**
 * Number format of a middle module.
 */
public class DataFormatNode {

	public boolean visible;

	public DataTypeEnum dataType = DataTypeEnum.Number;

	/**
	 * Money unit; null keeps the values as they are.
	 */
	public DataPatternEnum unit;

	public String currencysign;

	public int decimalPlace = 2;

	public boolean thousandth;

	public enum DataTypeEnum {
		Number,
		Currency,
		Percent
	}
}
