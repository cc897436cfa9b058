/*
 * The localised name is used twice in a log entry: as the stored operation name, and at the end of
 * the description, followed directly by the result text. For example, DELETE_REPORT with FAILURE
 * ends in 删除报告失败.
 */
package kd.epm.far.common.common.log.oplog;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

/**
 * The operation an operation-log entry records; its name is the entry's operation name.
 */
public enum OperationName {

	CREATE(new MultiLangEnumBridge("新增", "OperationName_0", "epm-far-business")),
	MODIFY(new MultiLangEnumBridge("修改", "OperationName_1", "epm-far-business")),
	EDIT(new MultiLangEnumBridge("编辑", "OperationName_2", "epm-far-business")),
	SAVE(new MultiLangEnumBridge("保存", "OperationName_3", "epm-far-business")),
	COPY(new MultiLangEnumBridge("复制", "OperationName_4", "epm-far-business")),
	OPER(new MultiLangEnumBridge("操作", "OperationName_5", "epm-far-business")),
	CREATE_MODEL(new MultiLangEnumBridge("新建体系", "OperationName_6", "epm-far-business")),
	DELETE_MODEL(new MultiLangEnumBridge("删除体系", "OperationName_7", "epm-far-business")),
	DELETE_REPORT(new MultiLangEnumBridge("删除报告", "OperationName_8", "epm-far-business")),
	COMMIT_REPORT(new MultiLangEnumBridge("提交报告", "OperationName_9", "epm-far-business")),
	BACKED_REPORT(new MultiLangEnumBridge("打回报告", "OperationName_10", "epm-far-business")),
	AUDIT(new MultiLangEnumBridge("审核", "OperationName_11", "epm-far-business")),
	UNAUDIT(new MultiLangEnumBridge("反审核", "OperationName_12", "epm-far-business")),
	ARCHIVE(new MultiLangEnumBridge("归档", "OperationName_13", "epm-far-business")),
	UNARCHIVE(new MultiLangEnumBridge("反归档", "OperationName_14", "epm-far-business")),
	/**
	 * Resource ids run in declaration order from OperationName_0 to OperationName_15, so a new
	 * constant needs an id not yet used.
	 */
	UNKNOWN(new MultiLangEnumBridge("未知操作", "OperationName_15", "epm-far-business"));

	private final MultiLangEnumBridge bridge;

	OperationName(MultiLangEnumBridge bridge) {
		this.bridge = bridge;
	}

	/**
	 * Loaded on every call rather than once, so the text follows the language of the request that
	 * writes the entry.
	 */
	public String getName() {
		return bridge.loadKDString();
	}
}
