/*
 * Holds how a dataset presents its result: an expression, the measure field, a top limit, how
 * several rows collapse into one value, the group-by and order-by fields with their direction, and
 * a column dimension with its members. The enum-coded settings are plain strings whose defaults
 * are set here.
 */
package kd.epm.far.business.emr.dataset.edit.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 管报数据集的展示信息
 */
public class DisplayInfoDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String expression;
    /** 度量字段 */
    private String measure;
    /**
     * This is an int, so it reads 0 when it has never been set.
     */
    private int top;
    /** 多行时的取值，DatasetDefValueTypeEnum 的类型，缺省合计 */
    private String defvalue = "3";
    /**
     * The lists start empty, not null, so a new instance can be appended to directly.
     */
    private List<String> groupbyList = new ArrayList<>(1);
    private List<String> orderbyList = new ArrayList<>(1);
    /** DatasetOrderByEnum 的类型，缺省正序 */
    private String orderbyType = "1";
    /** 列维字段 */
    private String rTcDimNumber;
    /** 列维成员 */
    private List<String> rTcMemberNumberList = new ArrayList<>(1);

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public String getDefvalue() {
        return defvalue;
    }

    public void setDefvalue(String defvalue) {
        this.defvalue = defvalue;
    }

    public List<String> getGroupbyList() {
        return groupbyList;
    }

    public void setGroupbyList(List<String> groupbyList) {
        this.groupbyList = groupbyList;
    }

    public List<String> getOrderbyList() {
        return orderbyList;
    }

    public void setOrderbyList(List<String> orderbyList) {
        this.orderbyList = orderbyList;
    }

    public String getOrderbyType() {
        return orderbyType;
    }

    public void setOrderbyType(String orderbyType) {
        this.orderbyType = orderbyType;
    }

    /**
     * These accessors keep the field's lower-case r after get and set. Renaming them changes the
     * property name that bean-style mappers derive from them.
     */
    public String getrTcDimNumber() {
        return rTcDimNumber;
    }

    public void setrTcDimNumber(String rTcDimNumber) {
        this.rTcDimNumber = rTcDimNumber;
    }

    public List<String> getrTcMemberNumberList() {
        return rTcMemberNumberList;
    }

    public void setrTcMemberNumberList(List<String> rTcMemberNumberList) {
        this.rTcMemberNumberList = rTcMemberNumberList;
    }
}
