/*
 * Lists the sources a member can come from, pairing each with a localized label and a string index
 * code.
 */
package kd.epm.far.business.far.enums;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

public enum MemberSourceEnum {
    ADD(new MultiLangEnumBridge("新增","MemberSourceEnum_0","epm-far-business"),"0"),
    PRESET(new MultiLangEnumBridge("预置","MemberSourceEnum_1","epm-far-business"),"1"),
    SYSTEM_IMPORT(new MultiLangEnumBridge("系统引入","MemberSourceEnum_2","epm-far-business"),"2"),
    FILE_IMPORT(new MultiLangEnumBridge("文件导入","MemberSourceEnum_10","epm-far-business"),"3"),
    ENTITY_ADD(new MultiLangEnumBridge("组织新增","MemberSourceEnum_9","epm-far-business"),"9"),
    ANALYZE_VIEW(new MultiLangEnumBridge("分析视图","MemberSourceEnum_11","epm-far-business"),"5"),
    TEMPLATE_PASTE(new MultiLangEnumBridge("模板粘贴新增","MemberSourceEnum_12","epm-far-business"),"4"),
    API_ADD(new MultiLangEnumBridge("API.ADD","",""),"8"),
    COSMIC_INVISIBLE(new MultiLangEnumBridge("虚成员，用于存储上级非明细数据","MemberSourceEnum_13","epm-far-business"),"7");
    private MultiLangEnumBridge bridge;
    /**
     * Index codes do not follow declaration order (FILE_IMPORT is "3", ANALYZE_VIEW "5",
     * ENTITY_ADD "9") and "6" is unused, so look members up by getIndex, not by ordinal.
     */
    private String index;

    MemberSourceEnum(MultiLangEnumBridge bridge, String index) {
        this.bridge = bridge;
        this.index = index;
    }

    public String getName() {
        // The label is loaded through the bridge on each call rather than cached.
        return bridge.loadKDString();
    }

    public String getIndex() {
        return index;
    }
}
