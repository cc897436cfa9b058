/*
 * Serializable result of an extended model selector request. It repeats the ModelExtendInfo and
 * the field id from the request and adds the members picked and a form id. It has no multi-select
 * flag.
 */
package kd.epm.far.business.emr.f7.command;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.emr.dto.EMRMemberDisplayInfo;
import kd.epm.far.business.emr.f7.dto.ModelExtendInfo;

/**
* @Description  扩展模型的数据字典选择器 ——打开请求命令结果
*/
public class ModelExtendOpenResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 模型信息 （模型+扩展模型ID）
     */
    protected ModelExtendInfo displayInfo;

    /**
     * 选择器的F7业务模型id
     */
    private Long fieldId;
    /**
     * 已选成员
     */
    private List<EMRMemberDisplayInfo> members = new ArrayList<>(1);

    /**
     * Has no default, so it stays null until setFormId is called.
     */
    protected String formId;

    public ModelExtendInfo getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(ModelExtendInfo displayInfo) {
        this.displayInfo = displayInfo;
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
