/*
 * Serializable answer to a dimension selector request. It repeats the model and dimension ids and
 * holds the members picked plus a form id. Unlike the request, it has no multi-select flag.
 */
package kd.epm.far.business.emr.f7.command;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.emr.dto.EMRMemberDisplayInfo;

/**
* @Description  模型的维度数据字典选择器 ——打开请求命令结果
*/
public class ModelDimExtendOpenResult  implements Serializable {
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
     * 已选成员
     */
    private List<EMRMemberDisplayInfo> members = new ArrayList<>(1);

    /**
     * Has no default, so it stays null until setFormId is called.
     */
    protected String formId;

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

    /**
     * Returns the stored list itself, so a caller that adds to it changes this result.
     */
    public List<EMRMemberDisplayInfo> getMembers() {
        return members;
    }

    public void setMembers(List<EMRMemberDisplayInfo> members) {
        this.members = members;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
