/*
 * Request bean for exporting a report: the model, template and report scheme ids plus two member
 * maps keyed by dimension theme id, one for entry data and one for page dimensions. Both maps
 * start empty and non-null, and the getters return the live maps, so callers can fill them in
 * place.
 */
package kd.epm.far.business.emr.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报表导出输入
 */
public class EMRReportExportDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * modelId
     */
    private Long modelId;

    /**
     * 模板id
     */
    private Long templateId;

    /**
     * 报告方案id
     */
    private Long rptSchemeId;

    /**
     * 分录数据的设置及限定范围成员，key维度主题Id，value成员
     */
    private Map<Long, List<EMRMemberDisplayInfo>> recordMemberMap = new HashMap<>(1);

    /**
     * 页维度限定范围成员，key维度主题Id，value成员
     */
    private Map<Long, List<EMRMemberDisplayInfo>> pageMemberMap = new HashMap<>(1);

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getRptSchemeId() {
        return rptSchemeId;
    }

    public void setRptSchemeId(Long rptSchemeId) {
        this.rptSchemeId = rptSchemeId;
    }

    /**
     * The default map is a HashMap, so the iteration order over dimension theme ids is not fixed,
     * unlike the ordered map used for dataset calculation input.
     */
    public Map<Long, List<EMRMemberDisplayInfo>> getRecordMemberMap() {
        return recordMemberMap;
    }

    public void setRecordMemberMap(Map<Long, List<EMRMemberDisplayInfo>> recordMemberMap) {
        this.recordMemberMap = recordMemberMap;
    }

    public Map<Long, List<EMRMemberDisplayInfo>> getPageMemberMap() {
        return pageMemberMap;
    }

    public void setPageMemberMap(Map<Long, List<EMRMemberDisplayInfo>> pageMemberMap) {
        this.pageMemberMap = pageMemberMap;
    }
}
