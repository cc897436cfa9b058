/*
 * Serializable parameter object describing which dataset detail to open or create: owning model,
 * dataset id, category, data source type, dataset type and copy and read-only flags. Its
 * constructors cover an empty start, an existing dataset opened by id, and a new dataset placed in
 * a model category.
 */
package kd.epm.far.business.common.dataset.dto;

import java.io.Serializable;

import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.far.enums.DataSetTypeEnum;

public class DatasetDetailInput implements Serializable {
    private static final long serialVersionUID = 1L;
    //所属模型
    private Long dmModelId;
    //数据集ID
    private Long datasetId;
    //数据集分类
    private Long datasetCatId;
    //数据源类型
    private String dataSrcType = DataSrcTypeEnum.CURRENT_MODEL.getType();
    //数据集类型
    private String type = DataSetTypeEnum.MULTIPLE_ROW.getType();
    //数据集副本
    private boolean isCopy = false;
    //不允许修改字段
    private boolean isDatasetReadonly = false;

    public DatasetDetailInput() {
    }

    /**
     * Used for an existing dataset: model and category stay null, and source and type keep their
     * defaults.
     */
    public DatasetDetailInput(Long datasetId, boolean isDatasetReadonly) {
        this.datasetId = datasetId;
        this.isDatasetReadonly = isDatasetReadonly;
    }

    /**
     * For a new dataset; copy is forced false and read-only keeps its false default.
     */
    public DatasetDetailInput(Long dmModelId, Long datasetCatId, String dataSrcType, String type) {
        this.dmModelId = dmModelId;
        this.datasetCatId = datasetCatId;
        this.dataSrcType = dataSrcType;
        this.type = type;
        this.isCopy = false;
    }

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

    public Long getDatasetCatId() {
        return datasetCatId;
    }

    public void setDatasetCatId(Long datasetCatId) {
        this.datasetCatId = datasetCatId;
    }

    public String getDataSrcType() {
        return dataSrcType;
    }

    public void setDataSrcType(String dataSrcType) {
        this.dataSrcType = dataSrcType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCopy() {
        return isCopy;
    }

    /**
     * Bean-style boolean naming (isCopy/setCopy) exposes the property as copy, not isCopy.
     */
    public void setCopy(boolean copy) {
        isCopy = copy;
    }

    public boolean isDatasetReadonly() {
        return isDatasetReadonly;
    }

    public void setDatasetReadonly(boolean datasetReadonly) {
        isDatasetReadonly = datasetReadonly;
    }



}
