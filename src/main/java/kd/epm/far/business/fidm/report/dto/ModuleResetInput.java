/*
 * Serializable input for resetting report modules: model, report and chapter ids, the module JSON
 * list, dimension infos, Word file details (source URL, file name, URL prefix, HTML node) and a
 * display-info object. Ids default to 0 and lists start empty, while the string fields, htmlNodeId
 * and modelDisplayInfoEx start null. The constructor draws two separate global ids, one for id and
 * one stored as the string cacheStartKey.
 */
package kd.epm.far.business.fidm.report.dto;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.common.common.util.GlobalIdUtil;

public class ModuleResetInput  implements Serializable {
    /**
     * Assigned in the constructor from a global id generator; setId can replace it.
     */
    private Long id;
    private Long dmModelId = 0L;
    private Long reportId = 0L;
    private Long chapterId = 0L;
    /**
     * Starts as an empty list, so getModuleList returns non-null unless setModuleList is given
     * null. The setter stores the caller's list reference.
     */
    private List<JSONObject> moduleList = new ArrayList<>(1000);
    private String modifyName;
    private List<DimensionInfo> dimensionInfos = new ArrayList<>(100);
    /**
     * Defaults to false; the Word-related fields below stay null unless a caller sets them.
     */
    private boolean resetWord = false;
    private String sourceUrl;
    private String fileName;
    private String urlPrefix;
    private Long htmlNodeId;
    /**
     * Defaults to true, unlike the other flag in this class.
     */
    private boolean isResetAll = true;
    /**
     * Set in the constructor to the decimal string of a second global id, independent of id, so
     * every new instance starts with its own key.
     */
    private String cacheStartKey;
    private ModelDisplayInfoEx modelDisplayInfoEx;
    public ModuleResetInput() {
        this.id = GlobalIdUtil.genGlobalLongId();
        this.cacheStartKey = String.valueOf(GlobalIdUtil.genGlobalLongId());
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

    public List<DimensionInfo> getDimensionInfos() {
        return dimensionInfos;
    }

    public void setDimensionInfos(List<DimensionInfo> dimensionInfos) {
        this.dimensionInfos = dimensionInfos;
    }

    public List<JSONObject> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<JSONObject> moduleList) {
        this.moduleList = moduleList;
    }

    public String getModifyName() {
        return modifyName;
    }

    public void setModifyName(String modifyName) {
        this.modifyName = modifyName;
    }

    public boolean isResetWord() {
        return resetWord;
    }

    public void setResetWord(boolean resetWord) {
        this.resetWord = resetWord;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public Long getHtmlNodeId() {
        return htmlNodeId;
    }

    public void setHtmlNodeId(Long htmlNodeId) {
        this.htmlNodeId = htmlNodeId;
    }

    public boolean isResetAll() {
        return isResetAll;
    }

    public void setResetAll(boolean resetAll) {
        isResetAll = resetAll;
    }

    public String getCacheStartKey() {
        return cacheStartKey;
    }

    public void setCacheStartKey(String cacheStartKey) {
        this.cacheStartKey = cacheStartKey;
    }

    public ModelDisplayInfoEx getModelDisplayInfoEx() {
        return modelDisplayInfoEx;
    }

    public void setModelDisplayInfoEx(ModelDisplayInfoEx modelDisplayInfoEx) {
        this.modelDisplayInfoEx = modelDisplayInfoEx;
    }
}
