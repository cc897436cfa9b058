/*
 * Plain bean for one column of an algorithm dataset; the dataType code and the groupBy flag decide
 * how the column is handled.
 */
package kd.epm.far.business.emr.dataset.calc.dto;

/**
 * 算法数据集的一列：id 为列名，dataType 1 字符、5 数值（汇总）、100 任意
 */
public class AlgoDataSetColumnItem {
    private String id;
    private String number;
    /**
     * Codes as listed above: 1 for text, 5 for numeric (summed), 100 for any.
     */
    private int dataType;
    /** 是否作为分组列 */
    private boolean groupBy;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public boolean isGroupBy() {
        return groupBy;
    }

    public void setGroupBy(boolean groupBy) {
        this.groupBy = groupBy;
    }
}
