/*
 * Serializable holder for one analysis table column, with plain getters and setters and no
 * behavior of its own.
 */
package kd.epm.far.business.far.calculate.dto;

import java.io.Serializable;

public class AnalysisTableColumn implements Serializable {
    
    /**
     * id, number and reNumber start null, so readers must handle null until they are set.
     */
    private String id;
    private String number;
    private String reNumber;
    /**
     * These text fields start empty rather than null, and col_type defaults to "1".
     */
    private String tableColumnType = "";
    private String col_type = "1";
    private String colExpressionName = "";
    private String specialFormula = "";
    /**
     * The boolean is exposed as isDigital/setDigital, so bean-style tooling sees the property as
     * digital.
     */
    private boolean isDigital = false;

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

    public String getReNumber() {
        return reNumber;
    }

    public void setReNumber(String reNumber) {
        this.reNumber = reNumber;
    }

    public String getTableColumnType() {
        return tableColumnType;
    }

    public void setTableColumnType(String tableColumnType) {
        this.tableColumnType = tableColumnType;
    }

    public String getCol_type() {
        return col_type;
    }

    public void setCol_type(String col_type) {
        this.col_type = col_type;
    }

    public String getColExpressionName() {
        return colExpressionName;
    }

    public void setColExpressionName(String colExpressionName) {
        this.colExpressionName = colExpressionName;
    }

    public boolean isDigital() {
        return isDigital;
    }

    public void setDigital(boolean digital) {
        isDigital = digital;
    }

    public String getSpecialFormula() {
        return specialFormula;
    }

    public void setSpecialFormula(String specialFormula) {
        this.specialFormula = specialFormula;
    }
}
