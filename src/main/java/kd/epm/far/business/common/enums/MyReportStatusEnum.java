/*
 * Decodes a report's status and its isarchived flag through one lookup. The workflow codes run
 * from "1" to "4" and the archive codes are "5" and "6". getStatusEnumByValue can therefore name a
 * value from either field.
 */
package kd.epm.far.business.common.enums;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

/**
 * Workflow status of a report (field status) and its archive flag (field isarchived). "0" is left
 * for a report not generated yet, so every value here is distinct.
 */
public enum MyReportStatusEnum {

	UNCOMMIT(new MultiLangEnumBridge("未提交", "MyReportStatusEnum_1", "epm-far-business"), "1"),

	COMMITED(new MultiLangEnumBridge("已提交", "MyReportStatusEnum_2", "epm-far-business"), "2"),

	BACKED(new MultiLangEnumBridge("已打回", "MyReportStatusEnum_3", "epm-far-business"), "3"),

	AUDITED(new MultiLangEnumBridge("已审核", "MyReportStatusEnum_4", "epm-far-business"), "4"),

	/**
	 * The archive states continue the numbering and do not restart at "1", which keeps the lookup
	 * unambiguous.
	 */
	UNARCHIVE(new MultiLangEnumBridge("未归档", "MyReportStatusEnum_5", "epm-far-business"), "5"),

	ARCHIVED(new MultiLangEnumBridge("已归档", "MyReportStatusEnum_6", "epm-far-business"), "6");

	private final MultiLangEnumBridge bridge;
	private final String value;

	MyReportStatusEnum(MultiLangEnumBridge bridge, String value) {
		this.bridge = bridge;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return bridge.loadKDString();
	}

	/**
	 * The display name of a stored value, for the change log; an unknown value is returned as it is.
	 */
	public static String getStatusEnumByValue(String value) {
		for (MyReportStatusEnum status : values()) {
			// The constant's code is the receiver of equals, so a null argument is safe and comes
			// back as null.
			if (status.value.equals(value)) {
				return status.getName();
			}
		}
		// An unknown value such as "0" is returned unchanged, so the log shows the raw code.
		return value;
	}
}
