/*
 * Serializable column descriptor produced by GlColumnsUtil. It holds a column number and display
 * name, flags for basedata, dimension, enum, money, filterable, multiple-selection and required
 * columns, and links to the referenced entity, assistant group, enum labels and nested
 * sub-columns.
 */
package kd.epm.far.business.gl.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GlColumnVo implements Serializable {

    private static final long serialVersionUID = 6406120339496526463L;
    private String number;
    private String name;
    /**
     * When true, fromId holds the referenced entity id and type is left null.
     */
    private boolean basicData;
    //组
    private boolean isAssistantdata;
    private String fromId;
    private boolean canFilter;
    private boolean isMultiple;
    private boolean mustInput;
    private boolean money;
    /**
     * Filled from the metadata property type only for non-basedata fields, so it is null on
     * basedata, dimension and number/name child columns.
     */
    private Object type;
    /**
     * True only for columns built from gl_assist flex properties.
     */
    private boolean dim;
    private boolean isEnum;
    /**
     * Boxed so it can stay null; it is set only together with isAssistantdata.
     */
    private Long groupId;

    /**
     * Filled only for enum columns, mapping each stored value to its localised label.
     */
    private Map<String,String> valueMap;

    /**
     * Null for leaf columns. Basedata fields get number/name children, and assgrp gets the
     * dimension column list.
     */
    private List<GlColumnVo> childColumn;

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

    public boolean isBasicData() {
        return basicData;
    }

    public void setBasicData(boolean basicData) {
        this.basicData = basicData;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public boolean isCanFilter() {
        return canFilter;
    }

    public void setCanFilter(boolean canFilter) {
        this.canFilter = canFilter;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public boolean isMultiple() {
        return isMultiple;
    }

    public void setMultiple(boolean multiple) {
        isMultiple = multiple;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isMoney() {
        return money;
    }

    public void setMoney(boolean money) {
        this.money = money;
    }

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public boolean isDim() {
        return dim;
    }

    public void setDim(boolean dim) {
        this.dim = dim;
    }

    public boolean isEnum() {
        return isEnum;
    }

    public void setEnum(boolean anEnum) {
        isEnum = anEnum;
    }

    public Map<String, String> getValueMap() {
        return valueMap;
    }

    public void setValueMap(Map<String, String> valueMap) {
        this.valueMap = valueMap;
    }

    public List<GlColumnVo> getChildColumn() {
        return childColumn;
    }

    public void setChildColumn(List<GlColumnVo> childColumn) {
        this.childColumn = childColumn;
    }

    public boolean isAssistantdata() {
        return isAssistantdata;
    }

    public void setAssistantdata(boolean assistantdata) {
        isAssistantdata = assistantdata;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
