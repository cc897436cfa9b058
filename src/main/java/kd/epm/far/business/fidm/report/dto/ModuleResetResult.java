/*
 * Serializable result of a module reset: a ModuleResetInput reference, the list of module JSON
 * objects, a new temporary Word URL and a chapter preview save result.
 */
package kd.epm.far.business.fidm.report.dto;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.fidm.wordData.dto.ChapterPreviewSaveResult;

public class ModuleResetResult implements Serializable {
    private ModuleResetInput input;
    /**
     * Starts as an empty list, while input, newTempWordUrl and previewJson stay null until set.
     */
    private List<JSONObject> moduleList = new ArrayList<>(1000);
    private String newTempWordUrl;
    private ChapterPreviewSaveResult previewJson;

    public ModuleResetInput getInput() {
        return input;
    }

    public void setInput(ModuleResetInput input) {
        this.input = input;
    }

    public List<JSONObject> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<JSONObject> moduleList) {
        this.moduleList = moduleList;
    }

    public String getNewTempWordUrl() {
        return newTempWordUrl;
    }

    public void setNewTempWordUrl(String newTempWordUrl) {
        this.newTempWordUrl = newTempWordUrl;
    }

    public ChapterPreviewSaveResult getPreviewJson() {
        return previewJson;
    }

    public void setPreviewJson(ChapterPreviewSaveResult previewJson) {
        this.previewJson = previewJson;
    }
}
