/*
 * Serializable query input for listing reports: model, template, dimension selections, a dataset
 * string, an optional list of template ids and a hide flag. getDimList recreates its list on
 * demand, so it never returns null. getLimitTemplateIds has no such guard and returns whatever the
 * setter last stored.
 */
package kd.epm.far.business.fidm.report.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.common.f7.dto.MutilF7DimsionInfo;

public class MyReportListInput  implements Serializable {
    private Long dmModelId;
    private Long templateId;
    private List<MutilF7DimsionInfo> dimList = new ArrayList<>(100);
    private String ebDataset;
    private List<Long> limitTemplateIds = new ArrayList<>(1);
    private boolean isHideModel = false;
    /**
     * Leaves all field defaults in place: empty lists, null ids and dataset, isHideModel false.
     */
    public MyReportListInput(){

    }
    /**
     * Sets only the four given fields; limitTemplateIds and isHideModel keep their defaults. A
     * null dimList passed here is replaced on the first getDimList call.
     */
    public MyReportListInput(Long dmModelId, Long templateId, List<MutilF7DimsionInfo> dimList, String ebDataset){
        this.dmModelId = dmModelId;
        this.templateId = templateId;
        this.dimList = dimList;
        this.ebDataset = ebDataset;
    }

    public Long getDmModelId() {
        return dmModelId;
    }

    public void setDmModelId(Long dmModelId) {
        this.dmModelId = dmModelId;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public List<MutilF7DimsionInfo> getDimList() {
        // Lazily replaces a null list with an empty one, so callers can add to the returned list
        // without a null check.
        if (dimList ==null){
            dimList = new ArrayList<>(100);
        }
        return dimList;
    }

    public void setDimList(List<MutilF7DimsionInfo> dimList) {
        this.dimList = dimList;
    }

    public String getEbDataset() {
        return ebDataset;
    }

    public void setEbDataset(String ebDataset) {
        this.ebDataset = ebDataset;
    }

    public List<Long> getLimitTemplateIds() {
        return limitTemplateIds;
    }

    public void setLimitTemplateIds(List<Long> limitTemplateIds) {
        this.limitTemplateIds = limitTemplateIds;
    }

    public boolean isHideModel() {
        return isHideModel;
    }

    public void setHideModel(boolean hideModel) {
        isHideModel = hideModel;
    }
}
