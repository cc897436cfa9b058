/*
 * Enumerates the kinds of column parameter: current member, range and variable. Each kind carries
 * a numeric code from 1 to 3 and a multi-language bridge that supplies its display name.
 */
package kd.epm.far.business.common.dataset.dto;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

public enum ColumnParamTypeEnum {
    CUR(1, new MultiLangEnumBridge("参数", "ColumnParamTypeEnum_1", "epm-far-business")),
    CURS(2,new MultiLangEnumBridge("范围","ColumnParamTypeEnum_2","epm-far-business")),
    VARIABLE(3,new MultiLangEnumBridge("变量","ColumnParamTypeEnum_3","epm-far-business"));

    private int code;
    private MultiLangEnumBridge bridge;

    ColumnParamTypeEnum(int code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    public int getCode() {
        return code;
    }

    public MultiLangEnumBridge getBridge() {
        return bridge;
    }
}
