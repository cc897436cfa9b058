/*
 * Gives the two sort orders of a dataset with a localized name and a type code, and maps a stored
 * code back to its constant.
 */
package kd.epm.far.business.emr.dataset.base;

import kd.epm.epbs.common.enums.MultiLangEnumBridge;

public enum DatasetOrderByEnum {
    // 正序
    ASC(new MultiLangEnumBridge("正序", "DatasetOrderByEnum_1", "epm-far-business"),"1"),
    // 倒序
    DESC(new MultiLangEnumBridge("倒序", "DatasetOrderByEnum_2", "epm-far-business"),"2"),
    ;

    private final String type;
    private final MultiLangEnumBridge bridge;

    DatasetOrderByEnum(MultiLangEnumBridge bridge,String type) {
        this.type = type;
        this.bridge = bridge;
    }

    /**
     * Any unmatched or null type falls back to ASC; for example "3" returns ASC.
     */
    public static DatasetOrderByEnum getByType(String type){
        for (DatasetOrderByEnum value : values()) {
            if(value.getType().equals(type)){
                return value;
            }
        }
        return ASC;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return bridge.loadKDString();
    }
}
