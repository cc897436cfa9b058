/*
 * getPattern loads the pattern in the current language on each call. AnalysisOpLogHelper fills it
 * with String.format, so too few params throw MissingFormatArgumentException, while extra ones are
 * ignored.
 */
package kd.epm.far.common.common.log.oplog;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

/**
 * What an operation-log entry is about. The text is a pattern for the entry's format params, in
 * the order the writers pass them.
 */
public enum OperationCategory {

	// params: model number
	MODEL(new MultiLangEnumBridge("体系：%1$s", "OperationCategory_0", "epm-far-business")),
	// params: model number, template number
	TEMPLATE(new MultiLangEnumBridge("体系：%1$s，报告模板：%2$s", "OperationCategory_1", "epm-far-business")),
	// params: model name, dataset number
	DATASET(new MultiLangEnumBridge("体系：%1$s，数据集：%2$s", "OperationCategory_2", "epm-far-business")),
	// params: model number, extra text
	DIMENSION_DEFAULT(new MultiLangEnumBridge("体系：%1$s，维度默认值%2$s", "OperationCategory_3", "epm-far-business"));

	private final MultiLangEnumBridge bridge;

	OperationCategory(MultiLangEnumBridge bridge) {
		this.bridge = bridge;
	}

	/**
	 * e.g. MODEL with params {"M01"} gives 体系：M01.
	 */
	public String getPattern() {
		return bridge.loadKDString();
	}
}
