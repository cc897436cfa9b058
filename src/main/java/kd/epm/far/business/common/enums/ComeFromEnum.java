/*
 * Lists the source applications a request can come from, each with a localized label, a numeric
 * type code ("1" to "6") and an app id; getComeFromByType maps a code back to its constant and
 * falls back to FIDM.
 */
package kd.epm.far.business.common.enums;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

public enum ComeFromEnum {
    FIDM(new MultiLangEnumBridge("披露管理", "ComeFromEnum_1","epm-far-business"), "1","fidm"),
    CM(new MultiLangEnumBridge("合并报表", "ComeFromEnum_2","epm-far-business"), "2","cm"),
    FAR(new MultiLangEnumBridge("绩效分析", "ComeFromEnum_3","epm-far-business"), "3","far"),
    EPMC(new MultiLangEnumBridge("EPM客户端", "ComeFromEnum_4","epm-far-business"), "4","epmc"),
    EB(new MultiLangEnumBridge("预算体系", "ComeFromEnum_5","epm-far-business"), "5","eb"),
    EMR(new MultiLangEnumBridge("管理报告", "ComeFromEnum_6","epm-far-business"), "6","emr");
    private final String type;
    private final MultiLangEnumBridge bridge;
    private final String appId;//应用应拿的appid

    ComeFromEnum(MultiLangEnumBridge bridge, String type, String appId) {
        this.type = type;
        this.bridge = bridge;
        this.appId = appId;
    }

    public String getType() {
        return type;
    }

    public MultiLangEnumBridge getBridge() {
        return bridge;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Resolves the localized label through the bridge on every call rather than caching it.
     */
    public String getName() {
        return this.getBridge().loadKDString();
    }

    /**
     * The input is trimmed, so " 3 " matches FAR. Any code that matches no constant, such as "9",
     * returns FIDM rather than null. A null type throws NullPointerException at trim.
     */
    public static ComeFromEnum getComeFromByType(String type) {
        for (ComeFromEnum value : ComeFromEnum.values()) {
            if (value.getType().equals(type.trim())) {
                return value;
            }
        }
        return FIDM;
    }

}
