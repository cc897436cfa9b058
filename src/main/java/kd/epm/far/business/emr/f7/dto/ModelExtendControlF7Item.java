/*
 * Describes one selector control on an extended model. It inherits the model info and the two sign
 * strings from ModelExtendControlItem and adds the field id and a ready style object.
 */
package kd.epm.far.business.emr.f7.dto;

import java.io.Serializable;

import kd.epm.far.business.emr.f7.style.ModelExtendF7Style;

/**
 * @Description  扩展模型F7对象
 */
public class ModelExtendControlF7Item extends ModelExtendControlItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long fieldId;

    /**
     * F7样式
     */
    private ModelExtendF7Style style;

    public ModelExtendControlF7Item() {
    }

    /**
     * Assigns the inherited protected fields directly rather than calling the parent's
     * three-argument constructor. The style is stored as given and may be null.
     */
    public ModelExtendControlF7Item(ModelExtendInfo displayInfo, String f7SignType, String f7Sign, Long fieldId, ModelExtendF7Style style) {
        this.displayInfo = displayInfo;
        this.f7SignType = f7SignType;
        this.f7Sign = f7Sign;
        this.fieldId = fieldId;
        this.style = style;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public ModelExtendF7Style getStyle() {
        return style;
    }

    public void setStyle(ModelExtendF7Style style) {
        this.style = style;
    }
}
