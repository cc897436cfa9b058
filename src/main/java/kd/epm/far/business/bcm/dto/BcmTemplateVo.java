/*
 * Carries consolidation report template data as a list of rows. It is a plain bean with no checks,
 * so the data may be null or have rows of different lengths.
 */
package kd.epm.far.business.bcm.dto;

import java.util.List;

/**
 * 合并报表模板数据：第一行是列编码，其后每行是一行数据
 */
public class BcmTemplateVo {
    private List<List<Object>> data;

    public List<List<Object>> getData() {
        return data;
    }

    public void setData(List<List<Object>> data) {
        this.data = data;
    }
}
