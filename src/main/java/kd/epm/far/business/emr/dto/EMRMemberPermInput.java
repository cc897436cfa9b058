/*
 * Request bean naming a model, a business model and a dimension field whose members are checked
 * against visibility permissions. The member list starts empty rather than null, so a request that
 * never sets members already takes the form that asks for every permitted member.
 */
package kd.epm.far.business.emr.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取字段成员的可见权限成员
 */
public class EMRMemberPermInput implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * modelId
     */
    private Long modelId;

    /**
     * 业务模型Id(即数据集包Id）
     */
    private Long bizModelId;

    /**
     * 需要查询的维度字段Id
     */
    private Long fieldId;

    /**
     * 需要权限校验的成员，传空表示查询所有有权限的成员
     */
    private List<EMRMemberDisplayInfo> members = new ArrayList<>(1);

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    public void setBizModelId(Long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public List<EMRMemberDisplayInfo> getMembers() {
        return members;
    }

    /**
     * Setting null replaces the empty default, so getMembers may then return null.
     */
    public void setMembers(List<EMRMemberDisplayInfo> members) {
        this.members = members;
    }
}
