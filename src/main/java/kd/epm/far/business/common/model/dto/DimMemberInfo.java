/*
 * Serializable member record used by F7 selections and range expansion. The id, number and name
 * are plain values. The view and range have defaults, so a member built from just an id and a
 * number means itself, with no view.
 */
package kd.epm.far.business.common.model.dto;

import java.io.Serializable;

/**
 * 维度成员信息（带取数范围）
 */
public class DimMemberInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;
    /** 预算成员的视图，0 为未指定 */
    private Long viewId = 0L;
    /**
     * 取数范围，RangeEnum 的值；10 为成员本身，未设置时即取它。
     */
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

    /**
     * A null view replaces the 0 default.
     */
    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }
}
