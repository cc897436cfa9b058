/*
 * Maps a disclosure variable's valuetype code to its value type. The code is a string: "1" text,
 * "2" number, "3" date, "4" dimension and "5" enumeration.
 */
package kd.epm.far.business.common.enums;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

/**
 * Value type of a disclosure variable, stored in valuetype as the index. The indexes are the codes
 * of far.enums.VariableTypeEnum.
 */
public enum DmVariableTypeEnum {

	TEXT(new MultiLangEnumBridge("文本", "DmVariableTypeEnum_1", "epm-far-business"), "1"),

	NUM(new MultiLangEnumBridge("数值", "DmVariableTypeEnum_2", "epm-far-business"), "2"),

	DATE(new MultiLangEnumBridge("日期", "DmVariableTypeEnum_3", "epm-far-business"), "3"),

	DIM(new MultiLangEnumBridge("维度", "DmVariableTypeEnum_4", "epm-far-business"), "4"),

	ENUM(new MultiLangEnumBridge("枚举", "DmVariableTypeEnum_5", "epm-far-business"), "5");

	private final MultiLangEnumBridge bridge;
	/**
	 * A string compared as stored, not parsed as a number.
	 */
	private final String index;

	DmVariableTypeEnum(MultiLangEnumBridge bridge, String index) {
		this.bridge = bridge;
		this.index = index;
	}

	public String getIndex() {
		return index;
	}
}
