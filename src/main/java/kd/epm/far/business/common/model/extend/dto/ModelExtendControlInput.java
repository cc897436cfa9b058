/*
 * Carries the arguments handed to an extended control: a model display info object and the id of
 * the current source form. Values arrive through the two-argument constructor or the setters, and
 * the class implements Serializable with a fixed serialVersionUID.
 */
package kd.epm.far.business.common.model.extend.dto;

import java.io.Serializable;

import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;

/**
 * 扩展控件 传参
 **/
public class ModelExtendControlInput implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Has no default, so it stays null after the no-argument constructor until
     * setModelDisplayInfoEx is called.
     */
    private ModelDisplayInfoEx modelDisplayInfoEx;
    // 当前的单据类型
    private String sourceFormId = "";

    /**
     * 构造函数
     */
    public ModelExtendControlInput() {

    }

    /**
     * 构造函数
     *
     * @param modelDisplayInfoEx     模型展示信息
     * @param sourceFormId 源单据
     */
    public ModelExtendControlInput(ModelDisplayInfoEx modelDisplayInfoEx, String sourceFormId) {
        this.modelDisplayInfoEx = modelDisplayInfoEx;
        // Replaces the empty-string default, so passing null here leaves sourceFormId null rather
        // than empty.
        this.sourceFormId = sourceFormId;
    }

    public ModelDisplayInfoEx getModelDisplayInfoEx() {
        return modelDisplayInfoEx;
    }

    public void setModelDisplayInfoEx(ModelDisplayInfoEx modelDisplayInfoEx) {
        this.modelDisplayInfoEx = modelDisplayInfoEx;
    }

    public String getSourceFormId() {
        return sourceFormId;
    }

    public void setSourceFormId(String sourceFormId) {
        this.sourceFormId = sourceFormId;
    }
}
