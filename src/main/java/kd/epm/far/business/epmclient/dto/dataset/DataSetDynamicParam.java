/*
 * Carries a data set source type, a dimension model id and three parameter lists: dimension, text
 * and variable. Each list starts empty and is a live reference. The add methods rebuild a list
 * that a setter has set to null, so adding never fails on null. A setter stores the caller's list
 * itself, so later adds go into that caller's list.
 */
package kd.epm.far.business.epmclient.dto.dataset;

import java.util.ArrayList;
import java.util.List;

public class DataSetDynamicParam {
    private int dataSetSrcType;
    private long dimModelId;
    /**
     * Getters return these lists directly, so changes made by callers show up here.
     */
    private List<DataSetDimParam> dimParams = new ArrayList<>(0);
    private List<DataSetTextParam> textParams = new ArrayList<>(0);
    private List<DataSetVarParam> varParams = new ArrayList<>(0);

    /**
     * Lazily restores the list if setDimParams(null) was called before adding.
     */
    public void addDimParam(DataSetDimParam dataSetDimParam) {
        if (dimParams == null) {
            dimParams = new ArrayList<>(0);
        }

        dimParams.add(dataSetDimParam);
    }

    public void addTextParam(DataSetTextParam dataSetTextParam) {
        if (textParams == null) {
            textParams = new ArrayList<>(0);
        }

        textParams.add(dataSetTextParam);
    }

    public void addVarParam(DataSetVarParam dataSetVarParam) {
        if (varParams == null) {
            varParams = new ArrayList<>(0);
        }

        varParams.add(dataSetVarParam);
    }

    public int getDataSetSrcType() {
        return dataSetSrcType;
    }

    public void setDataSetSrcType(int dataSetSrcType) {
        this.dataSetSrcType = dataSetSrcType;
    }

    public long getDimModelId() {
        return dimModelId;
    }

    public void setDimModelId(long dimModelId) {
        this.dimModelId = dimModelId;
    }

    public List<DataSetDimParam> getDimParams() {
        return dimParams;
    }

    /**
     * No copy is made; a null argument is allowed and repaired by addDimParam.
     */
    public void setDimParams(List<DataSetDimParam> dimParams) {
        this.dimParams = dimParams;
    }

    public List<DataSetTextParam> getTextParams() {
        return textParams;
    }

    public void setTextParams(List<DataSetTextParam> textParams) {
        this.textParams = textParams;
    }

    public List<DataSetVarParam> getVarParams() {
        return varParams;
    }

    public void setVarParams(List<DataSetVarParam> varParams) {
        this.varParams = varParams;
    }
}
