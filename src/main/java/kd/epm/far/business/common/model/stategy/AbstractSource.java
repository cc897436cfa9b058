/*
 * Base for column sources. Subclasses fill number, column and columnWithOutLevel in init, and the
 * getters here read those fields, so they return null until init has run.
 */
package kd.epm.far.business.common.model.stategy;

import java.util.List;

import kd.epm.far.business.common.model.dto.ColumnInfo;

/**
 * 集成信息， abstractObject适配器①
 **/
public abstract class AbstractSource {
    protected Long id;
    protected String number;
    protected List<ColumnInfo> column;
    protected List<ColumnInfo> columnWithOutLevel;

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public List<ColumnInfo> getColumn() {
        return column;
    }

    public List<ColumnInfo> getColumnWithoutLevel() {
        return columnWithOutLevel;
    }

    /**
     * Package-private, so only classes in this package can call it; every override shown returns
     * this after filling the fields.
     */
    abstract AbstractSource init();
}
