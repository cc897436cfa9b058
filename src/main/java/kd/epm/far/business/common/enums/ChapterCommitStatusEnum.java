/*
 * Maps the commitstatus codes A, B and C of a report chapter to their display names. getNameByType
 * turns a stored code into the label.
 */
package kd.epm.far.business.common.enums;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

/**
 * Commit status of a report chapter, stored in commitstatus. New chapters start at "A".
 */
public enum ChapterCommitStatusEnum {

	UNCOMMIT(new MultiLangEnumBridge("未提交", "ChapterCommitStatusEnum_1", "epm-far-business"), "A"),

	COMMITED(new MultiLangEnumBridge("已提交", "ChapterCommitStatusEnum_2", "epm-far-business"), "B"),

	BACKED(new MultiLangEnumBridge("已打回", "ChapterCommitStatusEnum_3", "epm-far-business"), "C");

	private final MultiLangEnumBridge bridge;
	private final String type;

	ChapterCommitStatusEnum(MultiLangEnumBridge bridge, String type) {
		this.bridge = bridge;
		this.type = type;
	}

	public String getName() {
		// The label is read from the bridge each time the method is called.
		return bridge.loadKDString();
	}

	/**
	 * The display name of a stored status; an unknown or null status gives "".
	 */
	public static String getNameByType(String type) {
		for (ChapterCommitStatusEnum value : values()) {
			// The constant's code is the receiver of equals, so a null argument matches nothing
			// and gives "" without throwing.
			if (value.type.equals(type)) {
				return value.getName();
			}
		}
		return "";
	}
}
