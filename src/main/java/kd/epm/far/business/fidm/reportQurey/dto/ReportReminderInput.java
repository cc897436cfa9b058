/*
 * Serializable input pairing a model id with a list of dimension infos; both are given to the
 * constructor and can be replaced through the setters.
 */
package kd.epm.far.business.fidm.reportQurey.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.common.model.dto.DimensionInfo;

public class ReportReminderInput  implements Serializable {

    private Long dmModelId;
    private List<DimensionInfo> dimensionInfos;

    public ReportReminderInput(Long dmModelId, List<DimensionInfo> dimensionInfos) {
        super();
        this.dimensionInfos =  new ArrayList<>(10);
        this.dmModelId = dmModelId;
        // The caller's list is kept by reference, so later changes to it show here, and a null
        // argument leaves the field null.
        this.dimensionInfos = dimensionInfos;
    }

    public Long getDmModelId() {
        return dmModelId;
    }

    public void setDmModelId(Long dmModelId) {
        this.dmModelId = dmModelId;
    }

    public List<DimensionInfo> getDimensionInfos() {
        return dimensionInfos;
    }

    public void setDimensionInfos(List<DimensionInfo> dimensionInfos) {
        this.dimensionInfos = dimensionInfos;
    }


}
