/*
 * Holds the ids that anchor a management report dataset: the disclosure model, the dataset itself,
 * the management report model, the business data model it reads, and a type string. It is
 * serializable so it can travel inside EditInfoDto, which creates one by default.
 */
package kd.epm.far.business.emr.dataset.edit.dto;

import java.io.Serializable;

/**
 * 管报数据集的基本信息
 */
public class BaseInfoAreaDto implements Serializable {
    /**
     * Keep this at 1 so that instances written before a compatible field change can still be read
     * back.
     */
    private static final long serialVersionUID = 1L;

    /** 披露体系 */
    private Long dmModelId;
    /** 数据集 */
    private Long dsId;
    /** 管报体系 */
    private Long emrModelId;
    /** 业务数据模型 */
    private Long emrBizmodelId;
    /** 数据集类型 */
    private String type;

    public Long getDmModelId() {
        return dmModelId;
    }

    public void setDmModelId(Long dmModelId) {
        this.dmModelId = dmModelId;
    }

    public Long getDsId() {
        return dsId;
    }

    public void setDsId(Long dsId) {
        this.dsId = dsId;
    }

    public Long getEmrModelId() {
        return emrModelId;
    }

    public void setEmrModelId(Long emrModelId) {
        this.emrModelId = emrModelId;
    }

    public Long getEmrBizmodelId() {
        return emrBizmodelId;
    }

    public void setEmrBizmodelId(Long emrBizmodelId) {
        this.emrBizmodelId = emrBizmodelId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
