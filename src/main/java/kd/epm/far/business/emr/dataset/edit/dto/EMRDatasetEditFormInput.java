/*
 * Carries what the dataset edit form needs to open: the disclosure model with its display info,
 * plus either an existing dataset id or, for a new dataset, its type and an optional dataset to
 * copy. Which fields are set decides the form's mode. The class itself checks none of them.
 */
package kd.epm.far.business.emr.dataset.edit.dto;

import java.io.Serializable;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;

/**
 * 管报数据集编辑界面的入参：已有数据集给 datasetId，新增给 type（复制时另给 copyId）
 */
public class EMRDatasetEditFormInput implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long dmModelId;
    private Long datasetId;
    /**
     * It is read together with type when a new dataset is created from an existing one.
     */
    private Long copyId;
    private String type;
    private ModelDisplayInfoEx modelInfo;

    public Long getDmModelId() {
        return dmModelId;
    }

    public void setDmModelId(Long dmModelId) {
        this.dmModelId = dmModelId;
    }

    public Long getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(Long datasetId) {
        this.datasetId = datasetId;
    }

    public Long getCopyId() {
        return copyId;
    }

    public void setCopyId(Long copyId) {
        this.copyId = copyId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ModelDisplayInfoEx getModelInfo() {
        return modelInfo;
    }

    public void setModelInfo(ModelDisplayInfoEx modelInfo) {
        this.modelInfo = modelInfo;
    }
}
