/*
 * Describes one unit of a preview or generation run. DisclosurePreviewExpressionHelper reads the
 * model, chapter, dimension members and cache key from it to evaluate expressions, and the
 * document url, temp flag, file name and url prefix to read the Word file and upload its rewritten
 * copy.
 */
package kd.epm.far.business.fidm.design.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;

/**
 * Input of one chapter (or module) preview or generation run.
 */
public class PreviewInput implements Serializable {

	private String previewFormType;
	/**
	 * A Boolean with no default, so it stays null until set.
	 */
	private Boolean preview;
	private Long dmModelId;
	private Long templateId;
	private Long chapterId;
	private Long moduleId;
	private Long reportId;
	/**
	 * Passed unchanged into every expression calculation as the chosen dimension members.
	 */
	private List<DimensionInfo> dimensionInfos = new ArrayList<>(10);
	/**
	 * Modules to process, kept as JSON; it starts empty.
	 */
	private List<JSONObject> moduleList = new ArrayList<>(10);
	/**
	 * When this is empty, the Word rewrite in the expression helper is skipped and no document url
	 * comes back.
	 */
	private String docUrl;
	/**
	 * Tells the file helper whether docUrl points at a temp file, and so where to read it from.
	 */
	private Boolean docUrlIsTempFile = false;
	/**
	 * The file name and the url prefix below name and place the temp file that the rewritten Word
	 * document is uploaded as.
	 */
	private String fileName;
	private String urlPrefix;
	private String modifyName;
	private String openWordEnumType;
	/**
	 * Copied into each ExpressionInput, so every expression of one run shares the same cache key.
	 */
	private String cacheStartKey;
	private ModelDisplayInfoEx modelDisplayInfoEx;

	public String getPreviewFormType() {
		return previewFormType;
	}

	public void setPreviewFormType(String previewFormType) {
		this.previewFormType = previewFormType;
	}

	public Boolean getPreview() {
		return preview;
	}

	public void setPreview(Boolean preview) {
		this.preview = preview;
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

	public Long getChapterId() {
		return chapterId;
	}

	public void setChapterId(Long chapterId) {
		this.chapterId = chapterId;
	}

	public Long getModuleId() {
		return moduleId;
	}

	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long reportId) {
		this.reportId = reportId;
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

	public String getDocUrl() {
		return docUrl;
	}

	public void setDocUrl(String docUrl) {
		this.docUrl = docUrl;
	}

	public Boolean getDocUrlIsTempFile() {
		return docUrlIsTempFile;
	}

	public void setDocUrlIsTempFile(Boolean docUrlIsTempFile) {
		this.docUrlIsTempFile = docUrlIsTempFile;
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

	public String getModifyName() {
		return modifyName;
	}

	public void setModifyName(String modifyName) {
		this.modifyName = modifyName;
	}

	public String getOpenWordEnumType() {
		return openWordEnumType;
	}

	public void setOpenWordEnumType(String openWordEnumType) {
		this.openWordEnumType = openWordEnumType;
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

	/**
	 * The owner of a generated file when no chapter is given: the report.
	 */
	public Long getId() {
		// Returns reportId whatever chapterId holds, so it is null until setReportId is called.
		return reportId;
	}
}
