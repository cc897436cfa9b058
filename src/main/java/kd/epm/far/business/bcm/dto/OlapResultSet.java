package kd.epm.far.business.bcm.dto;

import java.util.List;

/**
 * 多维库查询结果：每行按查询的维度、指标顺序排列
 */
public class OlapResultSet {
    private OlapSQLBuilder sqlBuilder;
    private List<Object[]> rows;

    public OlapResultSet(OlapSQLBuilder sqlBuilder, List<Object[]> rows) {
        this.sqlBuilder = sqlBuilder;
        this.rows = rows;
    }

    public OlapSQLBuilder getSqlBuilder() {
        return sqlBuilder;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
