/*
 * Maps a data format's unit code to a money unit and the divisor applied to yuan amounts. For
 * example, 12,345,678 yuan shown in TEN_THOUSAND_YUAN is 12,345,678 / 10000 = 1234.5678.
 */
package kd.epm.far.business.common.enums;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

/**
 * Money unit of a number format, stored as the "unit" code of a data format; the codes are the
 * client's money unit numbers. The ratio is what a yuan amount is divided by.
 */
public enum DataPatternEnum {

	YUAN(new MultiLangEnumBridge("元", "DataPatternEnum_1", "epm-far-business"), "1", 1),

	THOUSAND_YUAN(new MultiLangEnumBridge("千元", "DataPatternEnum_2", "epm-far-business"), "2", 1000),

	TEN_THOUSAND_YUAN(new MultiLangEnumBridge("万元", "DataPatternEnum_3", "epm-far-business"), "3", 10000),

	MILLION_YUAN(new MultiLangEnumBridge("百万元", "DataPatternEnum_4", "epm-far-business"), "4", 1000000),

	/**
	 * The largest ratio, 100000000, still fits in an int, whose limit is about 2.1 billion.
	 */
	BILLION_YUAN(new MultiLangEnumBridge("亿元", "DataPatternEnum_5", "epm-far-business"), "5", 100000000);

	private final MultiLangEnumBridge bridge;
	private final String type;
	private final int ratio;

	DataPatternEnum(MultiLangEnumBridge bridge, String type, int ratio) {
		this.bridge = bridge;
		this.type = type;
		this.ratio = ratio;
	}

	/**
	 * An unknown or null type gives null.
	 */
	public static DataPatternEnum getDataPatternByType(String type) {
		for (DataPatternEnum value : values()) {
			// Matching is exact and case-sensitive, so " 2" finds nothing.
			if (value.type.equals(type)) {
				return value;
			}
		}
		return null;
	}

	public String getType() {
		return type;
	}

	public int getRatio() {
		return ratio;
	}

	public String getName() {
		return bridge.loadKDString();
	}
}
