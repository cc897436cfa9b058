/*
 * Base data for a selector control on an extended model: the model info plus two strings that mark
 * the style type and the design sign. The fields are protected so that ModelExtendControlF7Item
 * can assign them in its own constructor.
 */
package kd.epm.far.business.emr.f7.dto;

import java.io.Serializable;

/**
* @Description 扩展模型控件项
*/
public class ModelExtendControlItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 模型信息
     */
    protected ModelExtendInfo displayInfo;

    /**
     * F7 样式号
     */
    protected String f7SignType;

    /**
     * F7设计号
     */
    protected String f7Sign;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public ModelExtendControlItem() {
    }

    public ModelExtendControlItem(ModelExtendInfo displayInfo, String f7SignType, String f7Sign) {
        this.displayInfo = displayInfo;
        this.f7SignType = f7SignType;
        this.f7Sign = f7Sign;
    }

    public ModelExtendInfo getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(ModelExtendInfo displayInfo) {
        this.displayInfo = displayInfo;
    }

    public String getF7SignType() {
        return f7SignType;
    }

    public void setF7SignType(String f7SignType) {
        this.f7SignType = f7SignType;
    }

    public String getF7Sign() {
        return f7Sign;
    }

    public void setF7Sign(String f7Sign) {
        this.f7Sign = f7Sign;
    }
}
