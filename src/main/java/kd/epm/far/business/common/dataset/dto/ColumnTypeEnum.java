/*
 * Lists the kinds of dataset column: dimension, measure, fixed column and attribute column. Each
 * kind has a numeric code and a multilingual label.
 */
package kd.epm.far.business.common.dataset.dto;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

/**
 * 数据集字段类型
 */
public enum ColumnTypeEnum {
	DIMENSION(0, new MultiLangEnumBridge("维度", "ColumnTypeEnum_0", "epm-far-business")),
	MEASURE(1, new MultiLangEnumBridge("度量", "ColumnTypeEnum_1", "epm-far-business")),
	FIXED_COLUMN(2, new MultiLangEnumBridge("固定列", "ColumnTypeEnum_2", "epm-far-business")),
	ATTRIBUTE_COLUMN(3, new MultiLangEnumBridge("属性列", "ColumnTypeEnum_3", "epm-far-business"));

	/**
	 * The numeric form, 0 through 3 in declaration order, for example 1 for MEASURE.
	 */
	private int code;
	private MultiLangEnumBridge bridge;

	ColumnTypeEnum(int code, MultiLangEnumBridge bridge) {
		this.code = code;
		this.bridge = bridge;
	}

	/**
	 * Returns the number, not the label. Callers that compare column kinds by code depend on these
	 * values staying fixed.
	 */
	public int getCode() {
		return code;
	}
}
