/*
 * Describes one data set source model: its id, number, source type string, model type enum,
 * dimension list and a free-form data string. ebDataSetNumber starts as "default" until a setter
 * replaces it. The dimension list starts empty, and addDimensionInfo rebuilds it if
 * setDimensionInfos stored null. Getters return the stored list itself, not a copy.
 */
package kd.epm.far.business.epmclient.dto.dataset;

import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.dto.DimensionInfo;

public class DataSetSrcModel {
    private long srcModelId;
    private String srcModelNumber;
    /**
     * Stays "default" unless setEbDataSetNumber is called; setting null clears it.
     */
    private String ebDataSetNumber = "default";
    private String dataSrcType;
    private DisModelTypeEnum modelTypeEnum;
    private List<DimensionInfo> dimensionInfos = new ArrayList<>(0);

    private String data;

    /**
     * Recreates the list when it was set to null, so adding is always possible after any setter
     * call.
     */
    public void addDimensionInfo(DimensionInfo dimensionInfo) {
        if (dimensionInfos == null) {
            dimensionInfos = new ArrayList<>(1);
        }

        dimensionInfos.add(dimensionInfo);
    }

    public long getSrcModelId() {
        return srcModelId;
    }

    public void setSrcModelId(long srcModelId) {
        this.srcModelId = srcModelId;
    }

    public String getSrcModelNumber() {
        return srcModelNumber;
    }

    public void setSrcModelNumber(String srcModelNumber) {
        this.srcModelNumber = srcModelNumber;
    }

    public String getEbDataSetNumber() {
        return ebDataSetNumber;
    }

    public void setEbDataSetNumber(String ebDataSetNumber) {
        this.ebDataSetNumber = ebDataSetNumber;
    }

    public String getDataSrcType() {
        return dataSrcType;
    }

    public void setDataSrcType(String dataSrcType) {
        this.dataSrcType = dataSrcType;
    }

    public DisModelTypeEnum getModelTypeEnum() {
        return modelTypeEnum;
    }

    public void setModelTypeEnum(DisModelTypeEnum modelTypeEnum) {
        this.modelTypeEnum = modelTypeEnum;
    }

    public List<DimensionInfo> getDimensionInfos() {
        return dimensionInfos;
    }

    /**
     * Stores the caller's list itself, so later addDimensionInfo calls append to it.
     */
    public void setDimensionInfos(List<DimensionInfo> dimensionInfos) {
        this.dimensionInfos = dimensionInfos;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
