/*
 * Serializable input for ReportValidationResetService.calc. dmModelId and reportId select the
 * dimension defaults, chapterId goes into the shared module input, and each JSON object in
 * moduleList becomes one pool task. The constructor assigns a fresh global id.
 */
package kd.epm.far.business.fidm.report.dto;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.common.common.util.GlobalIdUtil;

public class ValidationResetInput  implements Serializable {
    private Long id;
    private Long dmModelId = 0L;
    private Long reportId = 0L;
    private Long chapterId = 0L;
    /**
     * Starts empty rather than null. calc reads its size before anything else, so it needs a
     * non-null list, and an empty one makes calc report all progress at once and return no
     * results.
     */
    private List<JSONObject> moduleList = new ArrayList<>(1000);

    public ValidationResetInput() {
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

    public Long getChapterId() {
        return chapterId;
    }

    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }

    public List<JSONObject> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<JSONObject> moduleList) {
        this.moduleList = moduleList;
    }
}
