/*
 * Describes one condition of a data set filter: an optional left and right parenthesis, a field,
 * an operator, a value and the logical operator that links it to the next condition, plus a value
 * type. A new instance compares with "=", links with "and" and has type 1 until a setter changes
 * them.
 */
package kd.epm.far.business.epmclient.module.dto.property;

public class DataSetFilter {

    /**
     * 左括号
     */
    private String leftParenthesis;
    /**
     * 字段
     */
    private String field;
    /**
     * 操作符号：=>等
     */
    private String operatorSymbol = "=";
    /**
     * 值
     */
    private String value;
    /**
     * 右括号
     */
    private String rightParenthesis;
    /**
     * 逻辑关系：and、or等
     */
    private String logicalOperate = "and";

    /**
     * 值类型
     */
    private int type = 1;

    public String getLeftParenthesis() {
        return leftParenthesis;
    }

    public void setLeftParenthesis(String leftParenthesis) {
        this.leftParenthesis = leftParenthesis;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getOperatorSymbol() {
        return operatorSymbol;
    }

    /**
     * Any string is stored as given; nothing here checks it against a set of operators.
     */
    public void setOperatorSymbol(String operatorSymbol) {
        this.operatorSymbol = operatorSymbol;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRightParenthesis() {
        return rightParenthesis;
    }

    public void setRightParenthesis(String rightParenthesis) {
        this.rightParenthesis = rightParenthesis;
    }

    public String getLogicalOperate() {
        return logicalOperate;
    }

    /**
     * No check is made, so a null or other string replaces the "and" default as is.
     */
    public void setLogicalOperate(String logicalOperate) {
        this.logicalOperate = logicalOperate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
