/*
 * Holds what an extended control for basic data such as accounts needs: the model display info, an
 * F7 sign type and an F7 base sign. Values are filled by the three-argument constructor or the
 * setters. The fields are protected, so subclasses in other packages can read them directly as
 * well as through the getters.
 */
package kd.epm.far.business.common.model.extend.dto;

import java.io.Serializable;

import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;

/**
 * 科目等基础扩展控件实体
 **/
public class ModelExtendControlItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 模型信息实体
     */
    protected ModelDisplayInfoEx displayInfo;

    /**
     * f7类型
     */
    protected String f7SignType;

    /**
     * f7基类（表）
     */
    protected String f7Sign;

    /**
     * 构造
     */
    public ModelExtendControlItem() {

    }

    /**
     * 构造
     *
     * @param displayInfo 模型展示信息
     * @param f7SignType  字段类型
     * @param f7Sign      字段基类
     */
    public ModelExtendControlItem(ModelDisplayInfoEx displayInfo, String f7SignType, String f7Sign) {
        // All three fields stay null under the no-argument constructor; this constructor stores
        // the given references as they are, without checks.
        this.displayInfo = displayInfo;
        this.f7SignType = f7SignType;
        this.f7Sign = f7Sign;
    }

    public ModelDisplayInfoEx getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(ModelDisplayInfoEx displayInfo) {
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
