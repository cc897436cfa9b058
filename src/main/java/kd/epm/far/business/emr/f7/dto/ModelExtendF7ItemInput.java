/*
 * Describes one selector to show: field id, display name, single or multi select, required and
 * read-only flags, preselected members and style. The six-argument constructor turns an int style
 * code into a ModelExtendF7Style through ModelExtendF7StyleHelper.getStyle. setStyle instead
 * stores an object that is already built. All flags start false.
 */
package kd.epm.far.business.emr.f7.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.emr.dto.EMRMemberDisplayInfo;
import kd.epm.far.business.emr.f7.ModelExtendF7StyleHelper;
import kd.epm.far.business.emr.f7.style.ModelExtendF7Style;

/**
 * @Description 数据字典选择器 项
 */
public class ModelExtendF7ItemInput implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * F7数据模型id
     */
    private Long fieldId;
    /**
     * 维度名称
     */
    private String name;
    /**
     * 是否多选
     */
    private boolean isMutil = false;

    private boolean mustInput = false;

    /**
     * The six-argument constructor does not take this flag, so only setReadOnly can make an item
     * read-only.
     */
    private boolean readOnly = false;
    /**
     * 已选成员
     */
    private List<EMRMemberDisplayInfo> members = new ArrayList<>(1);
    /**
     * F7样式
     */
    private ModelExtendF7Style style;

    public ModelExtendF7ItemInput() {
    }

    /**
     * The int must equal one of the F7StyleEnum indexes handled by getStyle, or the style is null.
     * Example: F7StyleEnum.DimDefaultValueEdit.getIndex() gives 5px top and bottom margins and a
     * field 90% wide. The members list is stored itself, not copied.
     */
    public ModelExtendF7ItemInput(Long fieldId, String name, boolean isMutil, boolean mustInput, List<EMRMemberDisplayInfo> members, int f7StyleEnum) {
        this.fieldId = fieldId;
        this.name = name;
        this.isMutil = isMutil;
        this.mustInput = mustInput;
        this.members = members;
        this.style = ModelExtendF7StyleHelper.getStyle(f7StyleEnum);
    }


    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMutil() {
        return isMutil;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void setMutil(boolean mutil) {
        isMutil = mutil;
    }

    public List<EMRMemberDisplayInfo> getMembers() {
        return members;
    }

    public void setMembers(List<EMRMemberDisplayInfo> members) {
        this.members = members;
    }

    public ModelExtendF7Style getStyle() {
        return style;
    }

    public void setStyle(ModelExtendF7Style style) {
        this.style = style;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

}
