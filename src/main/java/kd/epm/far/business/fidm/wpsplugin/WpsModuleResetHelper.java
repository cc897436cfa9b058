/*
 * Turns a module reset result into a preview request and hands it to
 * WpsPluginModuleReplaceHelper.excute, together with the modules keyed by name. The ids, file
 * name, URL prefix and modifier name come from the reset input. The source URL is passed as the
 * document to work on and is marked as a temporary file.
 */
package kd.epm.far.business.fidm.wpsplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.epm.far.business.fidm.design.dto.PreviewInput;
import kd.epm.far.business.fidm.report.dto.ModuleResetInput;
import kd.epm.far.business.fidm.report.dto.ModuleResetResult;

/**
 * WPS编辑器的组件数据重置:把重新计算的组件写入当前文档,生成新的临时文档
 */
public class WpsModuleResetHelper {

	/**
	 * 返回新临时文档的url
	 */
	public static String replaceData(ModuleResetResult moduleResetResult) {
		ModuleResetInput input = moduleResetResult.getInput();
		// 模板标签为组件名称
		Map<String, JSONObject> buildParams = new LinkedHashMap<>(moduleResetResult.getModuleList().size());
		// LinkedHashMap keeps list order; if two modules share a name, only the later one stays in
		// the map, at the earlier one's position.
		for (JSONObject item : moduleResetResult.getModuleList()) {
			buildParams.put(item.getString("name"), item);
		}
		PreviewInput previewInput = new PreviewInput();
		previewInput.setPreview(true);
		previewInput.setDmModelId(input.getDmModelId());
		previewInput.setReportId(input.getReportId());
		previewInput.setChapterId(input.getChapterId());
		previewInput.setModuleList(moduleResetResult.getModuleList());
		previewInput.setDocUrl(input.getSourceUrl());
		previewInput.setDocUrlIsTempFile(true);
		previewInput.setFileName(input.getFileName());
		previewInput.setUrlPrefix(input.getUrlPrefix());
		previewInput.setModifyName(input.getModifyName());
		Tuple<String, Boolean> result = WpsPluginModuleReplaceHelper.excute(previewInput, buildParams, null, 0D);
		return result.item1;
	}
}
