/*
 * Builds a chapter preview result from the saved chapter plus the preview input's module list and
 * dimension infos, advancing task progress by taskAllIns whether or not a result is built.
 */
package kd.epm.far.business.fidm.web;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.function.Consumer;

import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.fidm.design.dto.PreviewInput;
import kd.epm.far.business.fidm.design.preview.DisclosurePreviewHelper;
import kd.epm.far.business.fidm.task.dto.TaskMessage;
import kd.epm.far.business.fidm.wordData.WordDataHelper;
import kd.epm.far.business.fidm.wordData.dto.ChapterDeginSaveResult;
import kd.epm.far.business.fidm.wordData.dto.ChapterPreviewSaveResult;

public class WebPluginModuleReplaceHelper {
	
	/**
	 * A null input returns null, but still reports its progress step, so the step is counted on
	 * both paths.
	 */
	public static ChapterPreviewSaveResult excute(PreviewInput previewInput, ChapterDeginSaveResult sourceHtmlNode, Consumer<TaskMessage> taskConsumer, Double taskAllIns) {
		if(previewInput == null) {
			DisclosurePreviewHelper.addProgressIns(taskConsumer, taskAllIns);
			return null;
		}
		List<JSONObject> moduleList = previewInput.getModuleList();
		List<DimensionInfo> dimensionInfos = previewInput.getDimensionInfos();
		ChapterPreviewSaveResult previewJson = WordDataHelper.createChapterPreviewSaveResult(sourceHtmlNode, moduleList, dimensionInfos);
    	DisclosurePreviewHelper.addProgressIns(taskConsumer, taskAllIns);
    	return previewJson;
	}
}
