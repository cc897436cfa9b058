/*
 * Plain bean for one dataset column, marked as a measure or a dimension by type, with col_type as
 * its matching code.
 */
package kd.epm.far.business.emr.dataset.calc.dto;

/**
 * 数据集的一列：type 为 DM（度量）或 LCD（维度），col_type 2 或 1
 */
public class DatasetCalcColumnDto {
    private String id;
    private String number;
    private String name;
    private String type;
    /**
     * The underscore name gives the accessors getCol_type and setCol_type, so bean mapping sees
     * the property as "col_type".
     */
    private String col_type;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCol_type() {
        return col_type;
    }

    public void setCol_type(String col_type) {
        this.col_type = col_type;
    }
}
