/*
 * Names the two general-ledger dataset kinds, balance and voucher, each with a localized label and
 * a string identifier.
 */
package kd.epm.far.business.common.enums;

import kd.epm.far.common.common.enums.MultiLangEnumBridge;

public enum DatasetGlEnum {
    BALANCE(new MultiLangEnumBridge("余额表", "DatasetGlEnum_1","epm-far-business"), "gl_balance"),
    VOUCHER(new MultiLangEnumBridge("凭证", "DatasetGlEnum_2","epm-far-business"), "gl_voucher");
    /**
     * Holds the identifier given second in each constant declaration, not a numeric code as in the
     * other enums.
     */
    private final String type;
    private final MultiLangEnumBridge bridge;

    DatasetGlEnum(MultiLangEnumBridge bridge, String type) {
        this.type = type;
        this.bridge = bridge;

    }

    public String getType() {
        return type;
    }

    public MultiLangEnumBridge getBridge() {
        return bridge;
    }

}
