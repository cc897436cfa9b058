/*
 * Serializable input for generating a report: model, template, report name, entity, permission
 * class, display info, a String-keyed map of dimension members, and flags for editing, chapter
 * merging and chapter page signs. Ids default to 0 and the name to an empty string, so createTime
 * and modelDisplayInfoEx are the only fields that start as null. Each new instance draws its own
 * global id in the constructor.
 */
package kd.epm.far.business.fidm.report.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.common.common.util.GlobalIdUtil;

public class GenerateInput implements Serializable {
    /**
     * Assigned a fresh global id in the constructor, so two new instances differ unless setId
     * overrides one of them.
     */
    private Long id;
    private Long dmModelId = 0L;
    private Long templateId = 0L;
    private String reportName = "";
    private Integer desq = 0;
    private boolean isEdit = true;
    private boolean isMergeChapter = false;
    private boolean isAddChapterPageSign = false;
    private Date createTime = null;
    private Long entityId = 0L;
    private Long permClassId = 0L;
    private ModelDisplayInfoEx modelDisplayInfoEx;
    /**
     * LinkedHashMap keeps members in insertion order. setMembers stores the caller's map reference
     * as given, including null, and getMembers returns it without a guard.
     */
    private Map<String, DimMemberInfo> members = new LinkedHashMap<>(100);
    /**
     * Runs on every construction, including any that deserialization frameworks perform through
     * this no-arg constructor.
     */
    public GenerateInput() {
        this.id = GlobalIdUtil.genGlobalLongId();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public Integer getDesq() {
        return desq;
    }

    public void setDesq(Integer desq) {
        this.desq = desq;
    }

    public Map<String, DimMemberInfo> getMembers() {
        return members;
    }

    public void setMembers(Map<String, DimMemberInfo> members) {
        this.members = members;
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * The boolean property is exposed as isEdit/setEdit, so bean-style tools see it as "edit".
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public boolean isMergeChapter() {
        return isMergeChapter;
    }

    public void setMergeChapter(boolean mergeChapter) {
        isMergeChapter = mergeChapter;
    }

    public boolean isAddChapterPageSign() {
        return isAddChapterPageSign;
    }

    public void setAddChapterPageSign(boolean addChapterPageSign) {
        isAddChapterPageSign = addChapterPageSign;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Long getPermClassId() {
        return permClassId;
    }

    public void setPermClassId(Long permClassId) {
        this.permClassId = permClassId;
    }

    public ModelDisplayInfoEx getModelDisplayInfoEx() {
        return modelDisplayInfoEx;
    }

    public void setModelDisplayInfoEx(ModelDisplayInfoEx modelDisplayInfoEx) {
        this.modelDisplayInfoEx = modelDisplayInfoEx;
    }
}
