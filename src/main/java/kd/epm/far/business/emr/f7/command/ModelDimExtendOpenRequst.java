/*
 * Carries, as one serializable value, what is needed to open the dimension member selector of a
 * model: the model id, the dimension id, whether several members may be chosen, and the members
 * already chosen. Setters do no checks, so either id may stay null.
 */
package kd.epm.far.business.emr.f7.command;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.emr.dto.EMRMemberDisplayInfo;

/**
 * 模型的维度数据字典选择器  ——打开请求命令
 */
public class ModelDimExtendOpenRequst implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 模型id
     */
    protected Long modelId;
    /**
     * 选择器的F7维度id
     */
    private Long dimId;
    /**
     * 是否多选
     */
    private boolean isMutil;
    /**
     * 已选成员
     */
    private List<EMRMemberDisplayInfo> members = new ArrayList<>(1);


    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public boolean isMutil() {
        return isMutil;
    }

    public void setMutil(boolean mutil) {
        isMutil = mutil;
    }

    public List<EMRMemberDisplayInfo> getMembers() {
        return members;
    }

    /**
     * Stores the given list itself. Passing null replaces the empty default list, and getMembers
     * then returns null.
     */
    public void setMembers(List<EMRMemberDisplayInfo> members) {
        this.members = members;
    }
}
