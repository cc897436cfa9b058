/*
 * Describes a dimension member chosen in a management report model: the view it was picked from,
 * the field it is the default for, and how far the selection reaches beyond the member itself.
 */
package kd.epm.far.business.emr.dto;

import java.io.Serializable;

/**
 * 管报体系的维度成员（带视图和取数范围）
 */
public class EMRMemberDisplayInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;
    private Long viewId;
    /** 默认成员所属的字段 */
    private Long fieldId;
    /** EMRRangeEnum 的值，未给时为成员本身（10） */
    private int range = 10;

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

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }
}
