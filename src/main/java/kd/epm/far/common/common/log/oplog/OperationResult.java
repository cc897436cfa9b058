/*
 * Its localised name is appended straight after the operation name in a log description, with no
 * separator, e.g. 保存失败.
 */
package kd.epm.far.common.common.log.oplog;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

public enum OperationResult {

	SUCCESS(new MultiLangEnumBridge("成功", "OperationResult_0", "epm-far-business")),
	FAILURE(new MultiLangEnumBridge("失败", "OperationResult_1", "epm-far-business"));

	private final MultiLangEnumBridge bridge;

	OperationResult(MultiLangEnumBridge bridge) {
		this.bridge = bridge;
	}

	public String getName() {
		return bridge.loadKDString();
	}
}
