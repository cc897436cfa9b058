/*
 * Reads the module data that the designer and previews need. This covers the module library list
 * from the fidm_modulerepository entity, the budget dataset a module takes default members from,
 * and the dimensions a data preview must ask members for. Module settings arrive as a JSONObject
 * and are read through DisclosureJsonHelper with a default value for each nested key. isDataModule
 * decides whether getPreviewVars queries the model at all.
 */
package kd.epm.far.business.fidm.module;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.common.common.util.LongUtil;

/**
 * The module repository as the designer and the previews see it.
 */
public class DisclosureModuleHelper {

	/**
	 * The model's repository modules that belong to no template (the module library), enabled
	 * only, in number order.
	 */
	public static List<Map<String, Object>> getModuleList(Long dmModelId) {
		QFilter qf = new QFilter("model", "=", dmModelId);
		qf.and("status", "=", "1");
		List<Map<String, Object>> result = new ArrayList<>(16);
		// template.id is queried only so that template-bound rows can be dropped below. Rows are
		// sorted by number.
		for (DynamicObject dy : QueryServiceHelper.query("fidm_modulerepository", "id,number,name,type,comefrom,template.id", qf.toArray(), "number")) {
			// A valid template id means the module belongs to a template, so it is left out. Each
			// kept row is copied into a new map with every field as a string.
			if (LongUtil.isvalidLong(dy.getLong("template.id"))) {
				continue;
			}
			Map<String, Object> module = new HashMap<>(8);
			module.put("id", dy.getString("id"));
			module.put("number", dy.getString("number"));
			module.put("name", dy.getString("name"));
			module.put("type", dy.getString("type"));
			module.put("comefrom", dy.getString("comefrom"));
			result.add(module);
		}
		return result;
	}

	/**
	 * The budget dataset whose default members the module uses: the report section's dataset, else
	 * the one of the module's dataset, else "" (the model default).
	 */
	public static String getEBDataset(Long dmModelId, JSONObject module) {
		String ebDataset = DisclosureJsonHelper.getValue(module, "reportSection", "defaultDataSet", "");
		if (StringUtils.isNotEmpty(ebDataset)) {
			return ebDataset;
		}
		// Falls back to the module's dataset id. An id of 0, or any other invalid id, means there
		// is no dataset and gives "".
		Long datasetId = DisclosureJsonHelper.getValue(module, "dataset", "id", 0L);
		if (!LongUtil.isvalidLong(datasetId)) {
			return "";
		}
		DynamicObject single = QueryServiceHelper.queryOne("fidm_dataset_single", "ebdataset", new QFilter("dataset", "=", datasetId).toArray());
		// A missing row or a null ebdataset column also gives "", so this method never returns
		// null.
		if (single == null || single.getString("ebdataset") == null) {
			return "";
		}
		return single.getString("ebdataset");
	}

	/**
	 * The dimensions a preview of the module asks members for: the model's report dimensions
	 * (scenario, year, period, entity; or entity, budget period, version for budget models) when
	 * the module reads data, none otherwise.
	 */
	public static List<DimensionInfo> getPreviewVars(Long dmModelId, JSONObject module) {
		List<DimensionInfo> result = new ArrayList<>(4);
		if (!isDataModule(module)) {
			return result;
		}
		ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
		// EB-type models use DimensionUtils.EPM_FIXEDDIM, and all other models use BCM_FIXEDDIM.
		List<String> fixedDims = DisModelTypeEnum.EB.getType().equals(modelStrategyEx.getModel().getModelInfo().getModelType())
				? DimensionUtils.EPM_FIXEDDIM : DimensionUtils.BCM_FIXEDDIM;
		for (DimensionInfo dim : modelStrategyEx.getDim().getDimList()) {
			// Dimension numbers are compared in lower case. The result follows the order of the
			// model's dimension list, not the order of the fixed list.
			if (dim.getNumber() != null && fixedDims.contains(dim.getNumber().toLowerCase(Locale.ENGLISH))) {
				result.add(dim);
			}
		}
		return result;
	}

	private static boolean isDataModule(JSONObject module) {
		if (module == null) {
			return false;
		}
		String type = module.getString("type");
		// The four report types count as data modules whether or not they name a dataset.
		if (ModuleEnum.REPORT_INFO.getType().equals(type) || ModuleEnum.REPORT_SECTION.getType().equals(type)
				|| ModuleEnum.EB_REPORT_SECTION.getType().equals(type) || ModuleEnum.EMR_REPORT_SECTION.getType().equals(type)) {
			return true;
		}
		// Any other type counts as a data module only when it names a valid dataset id.
		return LongUtil.isvalidLong(DisclosureJsonHelper.getValue(module, "dataset", "id", 0L));
	}
}
