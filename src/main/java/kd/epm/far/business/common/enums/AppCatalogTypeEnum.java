/*
 * Maps the catalogtype code "1" or "2" to the kind of template catalog. Only the code is exposed;
 * the bridge holds the localized label.
 */
package kd.epm.far.business.common.enums;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

/**
 * The application a template catalog belongs to, by the catalogtype code it stores
 * (the same codes as DiscTemplateCatalogTypeEnum).
 */
public enum AppCatalogTypeEnum {

	FIDM_CATALOG(new MultiLangEnumBridge("报告模板分类", "AppCatalogTypeEnum_1", "epm-far-business"), "1"),

	FAR_CATALOG(new MultiLangEnumBridge("分析看板分类", "AppCatalogTypeEnum_2", "epm-far-business"), "2");

	private final MultiLangEnumBridge bridge;
	/**
	 * The stored code; declaration order and ordinal do not matter.
	 */
	private final String type;

	AppCatalogTypeEnum(MultiLangEnumBridge bridge, String type) {
		this.bridge = bridge;
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
