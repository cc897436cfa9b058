/*
 * Serializable input for the report editing form: model and report ids, a report permission string
 * defaulting to "3", flags for editing, cooperation and single-chapter reports, and an
 * insertion-ordered map of per-chapter permission strings. The constructor assigns a fresh global
 * id. getChapterPermMap recreates the map when it is null, so it never returns null.
 */
package kd.epm.far.business.fidm.report.dto;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.epm.far.common.common.util.GlobalIdUtil;

public class ReportEditFormInput implements Serializable {
    private Long id;
    private Long dmModelId = 0L;
    private Long reportId = 0L;
    private String reportPerm = "3";
    private boolean isEdit = true;
    private boolean enabledCooperate = false;
    /**
     * Long keys map to permission strings, and LinkedHashMap keeps them in insertion order.
     */
    private Map<Long, String> chapterPermMap = new LinkedHashMap<>(10);
    private boolean isSingleReportChapter = false;

    public ReportEditFormInput() {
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

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public String getReportPerm() {
        return reportPerm;
    }

    public void setReportPerm(String reportPerm) {
        this.reportPerm = reportPerm;
    }

    public Map<Long, String> getChapterPermMap() {
        // A null map, for example one stored through setChapterPermMap(null), is replaced with a
        // new empty LinkedHashMap on read.
        if (chapterPermMap == null) {
            chapterPermMap = new LinkedHashMap<>(10);
        }
        return chapterPermMap;
    }

    public void setChapterPermMap(Map<Long, String> chapterPermMap) {
        this.chapterPermMap = chapterPermMap;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public boolean isEnabledCooperate() {
        return enabledCooperate;
    }

    public void setEnabledCooperate(boolean enabledCooperate) {
        this.enabledCooperate = enabledCooperate;
    }

    public boolean isSingleReportChapter() {
        return isSingleReportChapter;
    }

    public void setSingleReportChapter(boolean singleReportChapter) {
        isSingleReportChapter = singleReportChapter;
    }
}
