/*
 * Serializable description of one dataset field as shown to users. It carries the field's id,
 * number and name, and for dimension fields the dimension id, type, member model, order and
 * relation type. It also holds flags marking metric and decimal fields and the ids of the views
 * the field is attached to. Every member is a plain getter or setter with no checks. Only the view
 * id list starts non-null; every other field is null until set.
 */
package kd.epm.far.business.emr.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EMRFieldDisplayInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 字段Id
     */
    private Long id;

    /**
     * 编码
     */
    private String number;

    /**
     * 名称
     */
    private String name;

    /**
     * 维度Id
     */
    private Long dimensionId;

    /**
     * 维度类型
     */
    private String dimType;

    /**
     * 维度成员模型：
     * none,android_none
     * relation_group,android_group
     * relation_level,android_level
     */
    private String membermodel;

    /**
     * 维度次序
     */
    private Integer dseq;

    /**
     * 数据类型：
     * dimension,android_dimension
     * enum,android_enum
     */
    private String dataType;


    /**
     * 关系类型：
     * direct，android_direct
     * indirect,android_indirect
     */
    private String relationType;

    /**
     * 是否是指标字段
     */
    private Boolean isMetric;

    /**
     * 是否是数字类型
     */
    private Boolean isDecimal;

    /**
     * 关联的视图Id,根据视图Id获取凭证上的对应字段中的数值
     * 一个字段可能挂在多个视图上
     */
    private List<Long> viewBeanIds = new ArrayList<>(1);


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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

    public Long getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(Long dimensionId) {
        this.dimensionId = dimensionId;
    }

    public String getDimType() {
        return dimType;
    }

    public void setDimType(String dimType) {
        this.dimType = dimType;
    }

    public String getMembermodel() {
        return membermodel;
    }

    public void setMembermodel(String membermodel) {
        this.membermodel = membermodel;
    }

    /**
     * The order is an Integer wrapper and stays null if never set, so any sort by it has to handle
     * null.
     */
    public Integer getDseq() {
        return dseq;
    }

    public void setDseq(Integer dseq) {
        this.dseq = dseq;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    /**
     * Returns the wrapper, which is null until set, so unboxing it directly in a condition throws
     * a NullPointerException.
     */
    public Boolean getMetric() {
        return isMetric;
    }

    public void setMetric(Boolean metric) {
        isMetric = metric;
    }

    /**
     * The decimal flag has the same null default as the metric flag.
     */
    public Boolean getDecimal() {
        return isDecimal;
    }

    public void setDecimal(Boolean decimal) {
        isDecimal = decimal;
    }

    /**
     * Returns the live list, so adding ids through it changes this object.
     */
    public List<Long> getViewBeanIds() {
        return viewBeanIds;
    }

    /**
     * Passing null replaces the empty default, and later reads then return null.
     */
    public void setViewBeanIds(List<Long> viewBeanIds) {
        this.viewBeanIds = viewBeanIds;
    }
}
