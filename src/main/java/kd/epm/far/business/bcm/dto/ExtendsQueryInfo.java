/*
 * Describes one query against an extended dimension library. It names the model and extended
 * model, the dimensions and extended fields to return, and the member numbers to filter each
 * dimension by. It is a plain bean with no checks, so any field may be null. ExtendsResultSet
 * keeps it next to the rows the query produced.
 */
package kd.epm.far.business.bcm.dto;

import java.util.Map;
import java.util.Set;

/**
 * 拓展维库查询条件，以 JSON 发给合并服务
 */
public class ExtendsQueryInfo {
    /** 体系编码 */
    private String modelNumber;
    /** 拓展模型编码 */
    private String extModelNumber;
    /** 查询的维度 */
    private String[] dimselects;
    /** 查询的拓展字段 */
    private String[] extselects;
    /** 维度编码 -> 成员编码 */
    private Map<String, Set<String>> filters;

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getExtModelNumber() {
        return extModelNumber;
    }

    public void setExtModelNumber(String extModelNumber) {
        this.extModelNumber = extModelNumber;
    }

    public String[] getDimselects() {
        return dimselects;
    }

    public void setDimselects(String[] dimselects) {
        this.dimselects = dimselects;
    }

    public String[] getExtselects() {
        return extselects;
    }

    public void setExtselects(String[] extselects) {
        this.extselects = extselects;
    }

    /**
     * Returned as held, so changes a caller makes to the map or its sets change this query.
     */
    public Map<String, Set<String>> getFilters() {
        return filters;
    }

    public void setFilters(Map<String, Set<String>> filters) {
        this.filters = filters;
    }
}
