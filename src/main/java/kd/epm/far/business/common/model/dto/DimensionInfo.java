/*
 * Carries one dimension and the members chosen for it as a serializable bean. It holds the
 * identifying fields, the short number and entity, and a member list that callers read and fill
 * through getMembers.
 */
package kd.epm.far.business.common.model.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 维度信息（带选中的成员）
 */
public class DimensionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;
    /** 维度简码，数据集与表达式中用它指代维度 */
    private String shortNumber;
    /** 成员所在的实体 */
    private String entityName;
    private Integer dseq;
    /**
     * Callers append to this list directly, so it starts empty rather than null.
     */
    private List<DimMemberInfo> members = new ArrayList<>(10);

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

    public String getShortNumber() {
        return shortNumber;
    }

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Integer getDseq() {
        return dseq;
    }

    public void setDseq(Integer dseq) {
        this.dseq = dseq;
    }

    /**
     * Returns the list itself, not a copy, so members added through it belong to this object.
     */
    public List<DimMemberInfo> getMembers() {
        return members;
    }

    /**
     * Stores the list as given; passing null removes the empty default that appending callers
     * depend on.
     */
    public void setMembers(List<DimMemberInfo> members) {
        this.members = members;
    }
}
