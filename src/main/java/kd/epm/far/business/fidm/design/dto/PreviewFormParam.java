/*
 * Carries what the preview form gathers, meaning the model, template, chapter, an optional module
 * JSON, the chosen dimension members and display options, to the preview task. It holds no logic;
 * every field is set and read through plain accessors.
 */
package kd.epm.far.business.fidm.design.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;

/**
 * Parameters of the preview form and of the preview task.
 */
public class PreviewFormParam implements Serializable {

	private Long dmModelId;
	private Long templateId;
	private Long chapterId;
	/**
	 * Module definition JSON, for a preview that covers one module rather than a whole chapter.
	 */
	private JSONObject module;
	/**
	 * Starts empty, so readers can loop over it without a null check until someone sets null.
	 */
	private List<DimensionInfo> dimensionInfos = new ArrayList<>(10);
	private String previewFormType;
	/**
	 * A primitive, so it is false until set.
	 */
	private boolean randFileName;
	/**
	 * Prefix used when the generated file is uploaded.
	 */
	private String urlPrefix;
	/**
	 * The user id and user name are carried along because the task may run away from the form's
	 * request.
	 */
	private Long userId;
	private String userName;
	private String openWordEnumType;
	private ModelDisplayInfoEx modelDisplayInfoEx;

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

	public JSONObject getModule() {
		return module;
	}

	public void setModule(JSONObject module) {
		this.module = module;
	}

	public List<DimensionInfo> getDimensionInfos() {
		return dimensionInfos;
	}

	public void setDimensionInfos(List<DimensionInfo> dimensionInfos) {
		this.dimensionInfos = dimensionInfos;
	}

	public String getPreviewFormType() {
		return previewFormType;
	}

	public void setPreviewFormType(String previewFormType) {
		this.previewFormType = previewFormType;
	}

	public boolean getRandFileName() {
		return randFileName;
	}

	public void setRandFileName(boolean randFileName) {
		this.randFileName = randFileName;
	}

	public String getUrlPrefix() {
		return urlPrefix;
	}

	public void setUrlPrefix(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOpenWordEnumType() {
		return openWordEnumType;
	}

	public void setOpenWordEnumType(String openWordEnumType) {
		this.openWordEnumType = openWordEnumType;
	}

	public ModelDisplayInfoEx getModelDisplayInfoEx() {
		return modelDisplayInfoEx;
	}

	public void setModelDisplayInfoEx(ModelDisplayInfoEx modelDisplayInfoEx) {
		this.modelDisplayInfoEx = modelDisplayInfoEx;
	}
}
