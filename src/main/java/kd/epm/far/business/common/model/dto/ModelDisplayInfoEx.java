/*
 * Serializable holder that pairs a model's display info with the extra choice its type needs: a
 * budget dataset, "default" unless set, or an EMR business model id, null until set.
 * ModelExtendControlHelper keeps it serialized in the page cache.
 */
package kd.epm.far.business.common.model.dto;

import java.io.Serializable;

/**
 * 模型对象信息(扩展：带EB和智能模型设值）
 * 
 *
 */
public class ModelDisplayInfoEx implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 模型对象信息 */
    private ModelDisplayInfo modelDisplayInfo;

    /** 预算数据集 */
    private String ebDataset = "default";

    /** 智能模型 */
    private Long emrBizModel;

    public ModelDisplayInfoEx() {

    }

    public ModelDisplayInfoEx(ModelDisplayInfo modelDisplayInfo) {
        this.modelDisplayInfo = modelDisplayInfo;
    }

    /**
     * Used when an edited dataset control supplies the value; passing null here replaces the
     * "default" value with null.
     */
    public ModelDisplayInfoEx(ModelDisplayInfo modelDisplayInfo, String ebDataset) {
        this.modelDisplayInfo = modelDisplayInfo;
        this.ebDataset = ebDataset;
    }

    public ModelDisplayInfo getModelDisplayInfo() {
        return modelDisplayInfo;
    }

    public void setModelDisplayInfo(ModelDisplayInfo modelDisplayInfo) {
        this.modelDisplayInfo = modelDisplayInfo;
    }

    public String getEbDataset() {
        return ebDataset;
    }

    public void setEbDataset(String ebDataset) {
        this.ebDataset = ebDataset;
    }

    public Long getEmrBizModel() {
        return emrBizModel;
    }

    public void setEmrBizModel(Long emrBizModel) {
        this.emrBizModel = emrBizModel;
    }
}
