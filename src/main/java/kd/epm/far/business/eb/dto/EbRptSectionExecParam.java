/*
 * Plain bean for a report-section calculation request. It names the section and model and maps
 * dimension numbers to member views, both directly and per variable.
 */
package kd.epm.far.business.eb.dto;

import java.util.Map;

/**
 * 预算报表切片计算参数，以 JSON 发给预算服务
 */
public class EbRptSectionExecParam {
    private Long rptSectionId;
    private Long modelId;
    /** 维度编码 -> 成员 */
    private Map<String, EbMemberView> dimParamsVal;
    /** 维度编码 -> 变量 -> 成员 */
    private Map<String, Map<String, EbMemberView>> dimVarsVal;

    public Long getRptSectionId() {
        return rptSectionId;
    }

    public void setRptSectionId(Long rptSectionId) {
        this.rptSectionId = rptSectionId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Map<String, EbMemberView> getDimParamsVal() {
        return dimParamsVal;
    }

    public void setDimParamsVal(Map<String, EbMemberView> dimParamsVal) {
        this.dimParamsVal = dimParamsVal;
    }

    public Map<String, Map<String, EbMemberView>> getDimVarsVal() {
        return dimVarsVal;
    }

    public void setDimVarsVal(Map<String, Map<String, EbMemberView>> dimVarsVal) {
        this.dimVarsVal = dimVarsVal;
    }
}
