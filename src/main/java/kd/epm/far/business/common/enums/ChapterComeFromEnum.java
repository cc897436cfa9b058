/*
 * Maps a chapter's comefrom code to where its file was last made. OpenWordEnum.getComefromByType
 * picks between the two constants.
 */
package kd.epm.far.business.common.enums;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

/**
 * Where a chapter's file was last made, stored in the chapter's comefrom field. The codes are those
 * of ComeFromEnum.
 */
public enum ChapterComeFromEnum {

	FIDM(new MultiLangEnumBridge("披露管理", "ChapterComeFromEnum_1", "epm-far-business"), "1"),

	/**
	 * The codes are not consecutive, so look values up by their code and never by ordinal.
	 */
	EPMC(new MultiLangEnumBridge("EPM客户端", "ChapterComeFromEnum_2", "epm-far-business"), "4");

	private final MultiLangEnumBridge bridge;
	private final String type;

	ChapterComeFromEnum(MultiLangEnumBridge bridge, String type) {
		this.bridge = bridge;
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
