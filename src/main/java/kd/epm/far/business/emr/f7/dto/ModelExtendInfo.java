/*
 * Pairs the id of the source model with the id of the extended model's business model. Requests,
 * results and items can then pass both as one serializable value. Either id may be null.
 */
package kd.epm.far.business.emr.f7.dto;

import java.io.Serializable;

/**
* @Description 扩展模型相关信息
*/
public class ModelExtendInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 原模型id
     */
    private Long modelId;

    /**
     * 扩展模型业务模型
     */
    private Long emrBizModel;

    public ModelExtendInfo() {
    }

    public ModelExtendInfo(Long modelId, Long emrBizModel) {
        this.modelId = modelId;
        this.emrBizModel = emrBizModel;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getEmrBizModel() {
        return emrBizModel;
    }

    public void setEmrBizModel(Long emrBizModel) {
        this.emrBizModel = emrBizModel;
    }
}
