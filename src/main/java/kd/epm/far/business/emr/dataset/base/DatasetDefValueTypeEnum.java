/*
 * Defines whether a dataset default value is undistinguished (NONE) or a total (ROOT). Each
 * constant has a localized label, a type code and a number name, and getByType maps a stored code
 * back to its constant.
 */
package kd.epm.far.business.emr.dataset.base;

import kd.epm.epbs.common.enums.MultiLangEnumBridge;

public enum DatasetDefValueTypeEnum {
    // 不区分
    NONE(new MultiLangEnumBridge("不区分", "DatasetDefValueType_1", "epm-far-business"),"1","NONE"),
    // 合计值
    ROOT(new MultiLangEnumBridge("合计值", "DatasetDefValueType_3", "epm-far-business"),"3","ROOT"),
    ;

    private final String type;
    private final MultiLangEnumBridge bridge;
    private final String number;

    DatasetDefValueTypeEnum(MultiLangEnumBridge bridge,String type,String number) {
        this.type = type;
        this.bridge = bridge;
        this.number=number;
    }

    /**
     * An unknown or null type yields ROOT rather than NONE; "1" gives NONE, but "2" gives ROOT
     * because no constant uses that code.
     */
    public static DatasetDefValueTypeEnum getByType(String type){
        for (DatasetDefValueTypeEnum value : values()) {
            if(value.getType().equals(type)){
                return value;
            }
        }
        return ROOT;
    }

    public String getType() {
        return type;
    }

    public MultiLangEnumBridge getBridge() {
        return bridge;
    }

    public String getNumber() {
        return number;
    }
}
