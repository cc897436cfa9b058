/*
 * Passes the model id and the dataset id to the dataset preview form.
 */
package kd.epm.far.business.emr.dataset.preview.dto;

import java.io.Serializable;

/**
 * 管报数据集预览界面的入参
 */
public class DatasetPreviewFormInput implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These are primitive longs, so an unset id reads 0 and never null. The no-argument
     * constructor leaves both at 0 and lets bean-style tools build an instance before setting the
     * fields.
     */
    private long modelId;
    private long dsId;

    public DatasetPreviewFormInput() {
    }

    public DatasetPreviewFormInput(long modelId, long dsId) {
        this.modelId = modelId;
        this.dsId = dsId;
    }

    public long getModelId() {
        return modelId;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public long getDsId() {
        return dsId;
    }

    public void setDsId(long dsId) {
        this.dsId = dsId;
    }
}
