/*
 * Bundles a model, a member entity, a list of starting members with ranges, a property flag and a
 * range scheme into one request. It is a plain bean with no checks. The members list is held as
 * given, so changes made to it after setMembers show through.
 */
package kd.epm.far.business.bcm.dto;

import java.util.List;

/**
 * 按范围批量取成员的参数，以 JSON 发给合并服务
 */
public class MemberRangeInput {
    /**
     * The model and scheme ids are boxed and stay null when not set; property defaults to false.
     */
    private Long modelId;
    /** 成员所在实体 */
    private String entityName;
    private List<MemberRange> members;
    /** 是否按属性取 */
    private boolean property;
    /** 范围方案 */
    private Long schemeId;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<MemberRange> getMembers() {
        return members;
    }

    public void setMembers(List<MemberRange> members) {
        this.members = members;
    }

    public boolean isProperty() {
        return property;
    }

    public void setProperty(boolean property) {
        this.property = property;
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }
}
