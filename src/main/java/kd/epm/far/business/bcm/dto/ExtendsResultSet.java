/*
 * Pairs the rows from an extended library query with the query that produced them, so callers can
 * read back the selected dimensions and fields.
 */
package kd.epm.far.business.bcm.dto;

import java.util.List;

/**
 * 拓展维库查询结果：每行是以维度、拓展字段编码为键的 Map
 */
public class ExtendsResultSet {
    private ExtendsQueryInfo extendsQueryInfo;
    /**
     * The element type is a wildcard, so callers cast each row.
     */
    private List<?> rows;

    public ExtendsResultSet(ExtendsQueryInfo extendsQueryInfo, List<?> rows) {
        this.extendsQueryInfo = extendsQueryInfo;
        this.rows = rows;
    }

    public ExtendsQueryInfo getExtendsQueryInfo() {
        return extendsQueryInfo;
    }

    public List<?> getRows() {
        return rows;
    }
}
