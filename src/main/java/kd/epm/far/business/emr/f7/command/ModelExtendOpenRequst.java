/*
 * Serializable request to open the selector of an extended model. In place of separate model and
 * dimension ids, it carries a ModelExtendInfo holding the model and business model ids, plus the
 * selector's field id. It also holds the multi-select flag and the members already chosen.
 */
package kd.epm.far.business.emr.f7.command;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.emr.dto.EMRMemberDisplayInfo;
import kd.epm.far.business.emr.f7.dto.ModelExtendInfo;

/**
* @Description 扩展模型的数据字典选择器  ——打开请求命令
*/
public class ModelExtendOpenRequst implements Serializable {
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
     * 是否多选
     */
    private boolean isMutil;
    /**
     * 已选成员
     */
    private List<EMRMemberDisplayInfo> members = new ArrayList<>(1);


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

    public boolean isMutil() {
        return isMutil;
    }

    public void setMutil(boolean mutil) {
        isMutil = mutil;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds members changes this
     * request.
     */
    public List<EMRMemberDisplayInfo> getMembers() {
        return members;
    }

    /**
     * Stores the argument as given. A null list replaces the empty default.
     */
    public void setMembers(List<EMRMemberDisplayInfo> members) {
        this.members = members;
    }
}
