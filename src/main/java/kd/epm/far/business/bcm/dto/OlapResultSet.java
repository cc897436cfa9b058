/*
 * Pairs the rows of a multidimensional query with the OlapSQLBuilder that produced them. Every row
 * is turned into an Object array during construction.
 */
package kd.epm.far.business.bcm.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 多维库查询结果：每行按查询的维度、指标顺序排列
 */
public class OlapResultSet {
    private OlapSQLBuilder sqlBuilder;
    private List<Object[]> rows;

    public OlapResultSet(OlapSQLBuilder sqlBuilder, List<Object[]> rows) {
        this.sqlBuilder = sqlBuilder;
        // A reply that went through JSON holds each row as a list rather than an array.
        List<Object[]> arrays = null;
        if (rows != null) {
            arrays = new ArrayList<>(rows.size());
            // A List row is copied with toArray and any other row is cast to Object[]. A null row
            // stays null, and a null row list leaves rows null.
            for (Object row : (List<Object>) (List<?>) rows) {
                arrays.add(row instanceof List ? ((List<?>) row).toArray() : (Object[]) row);
            }
        }
        this.rows = arrays;
    }

    public OlapSQLBuilder getSqlBuilder() {
        return sqlBuilder;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
