/*
 * Describes one source column. The short constructor builds plain columns; the long one builds
 * reference columns that also name the entity they point to. A reference column may carry
 * sub-columns, and when its referenced metadata is gone, that number is kept in invalidNumber.
 */
package kd.epm.far.business.common.model.dto;

import java.util.List;

/**
 * 数据源的一列（集成元数据、CSV、总账、凭证池）
 */
public class ColumnInfo {
    private String number;
    private String name;
    private String type;
    private boolean measure;
    /** 列的顺序 */
    private Integer dseq;
    /** 引用列指向的实体 */
    private String entityNumber;
    private List<String> joinFields;
    /** 引用列指向的元数据不存在时记下它的编码 */
    private String invalidNumber;
    /** 引用列展开的子列 */
    private List<ColumnInfo> columns;

    /**
     * entityNumber, joinFields and columns stay null when a column is built this way.
     */
    public ColumnInfo(String number, String name, String type, boolean measure, Integer dseq) {
        this.number = number;
        this.name = name;
        this.type = type;
        this.measure = measure;
        this.dseq = dseq;
    }

    /**
     * Delegates to the short form, then adds the reference target.
     */
    public ColumnInfo(String number, String name, String type, boolean measure, Integer dseq, String entityNumber,
                      List<String> joinFields) {
        this(number, name, type, measure, dseq);
        this.entityNumber = entityNumber;
        this.joinFields = joinFields;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Integer getDseq() {
        return dseq;
    }

    public void setInvalidNumber(String invalidNumber) {
        this.invalidNumber = invalidNumber;
    }

    /**
     * Null until setColumns is called.
     */
    public List<ColumnInfo> getColumns() {
        return columns;
    }

    public void setColumns(List<ColumnInfo> columns) {
        this.columns = columns;
    }
}
