/*
 * Holds one map of custom data; it is null until set, so readers must check it.
 */
package kd.epm.far.business.common.f7.dto;

import java.util.Map;

/**
 * 成员F7的查询扩展参数：自定义数据原样传给F7界面，用于过滤
 */
public class F7QueryExtend {
    private Map<String, Object> customData;

    public Map<String, Object> getCustomData() {
        return customData;
    }

    public void setCustomData(Map<String, Object> customData) {
        this.customData = customData;
    }
}
