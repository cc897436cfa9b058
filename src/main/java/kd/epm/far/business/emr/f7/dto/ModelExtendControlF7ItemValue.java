/*
 * Value handed to IF7ReceiveMessageOper.after once a selection is made. The form id tells which
 * form should receive it, the field id tells which selector, and the members hold what was chosen.
 */
package kd.epm.far.business.emr.f7.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.emr.dto.EMRMemberDisplayInfo;

/**
* @Description 数据字典选择器 值对象
*/
public class ModelExtendControlF7ItemValue implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 接收控件所在表单唯一标识
     */
    protected String formId;

    /**
     * F7业务模型Id
     */
    protected Long fieldId;

    /**
     * 已选成员
     */
    private List<EMRMemberDisplayInfo> members = new ArrayList<>(1);

    public ModelExtendControlF7ItemValue() {
    }

    /**
     * Stores the list argument itself. A null members argument replaces the empty default, so
     * getMembers may then return null.
     */
    public ModelExtendControlF7ItemValue(String formId, Long fieldId, List<EMRMemberDisplayInfo> members) {
        this.formId = formId;
        this.fieldId = fieldId;
        this.members = members;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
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
}
