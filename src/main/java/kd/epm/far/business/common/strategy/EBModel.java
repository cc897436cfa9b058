/*
 * Serves budget models from epm_model, whose dimensions belong to datasets. Permissions follow the
 * consolidation pattern, but with the BGMD application type and no report-type filter. Dimension
 * maps come per dataset from EbServiceHelper. The budget dataset that a disclosure dataset reads
 * is looked up in fidm_dataset_single.
 */
package kd.epm.far.business.common.strategy;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.business.serviceHelper.MemberPermHelper;
import kd.epm.far.business.eb.EbServiceHelper;
import kd.epm.far.business.eb.dto.EbDim;
import kd.epm.far.common.common.enums.ApplicationTypeEnum;
import kd.epm.far.common.common.util.QFBuilder;

/**
 * 预算体系 (epm_model); its dimensions belong to a dataset of the model.
 */
public class EBModel implements IModel {

	private static final String MODEL_FIELDS = "id,name,number,shownumber";

	/**
	 * Budget dimensions have no default of their own; defaults are saved per dataset.
	 */
	@Override
	public String getDimDefaultValue(String shortNumber) {
		return "";
	}

	@Override
	public boolean isAdmin(Long modelId) {
		// A model counts as administered when its id is in the user's limited model list for BGMD.
		return MemberPermHelper.getLimitedModelListByUser(ApplicationTypeEnum.BGMD, false).contains(modelId);
	}

	@Override
	public boolean isUser(Long modelId) {
		// Every call runs the full getUseModels query; a null id always gives false.
		return getUseModels().stream().anyMatch(m -> modelId != null && modelId == m.getLong("id"));
	}

	@Override
	public Map<String, String> getDimensionNumber2nameMap(Long modelId, String dataSetNumber) {
		// The LinkedHashMap keeps the order in which EbServiceHelper.getDim lists dimensions. A
		// repeated short number keeps the last dimension's value.
		Map<String, String> map = new LinkedHashMap<>(16);
		for (EbDim dim : EbServiceHelper.getDim(modelId, dataSetNumber)) {
			// For example, a dimension with short number A, number Account, name Acc and id 7
			// gives A -> "Account;Acc;7".
			map.put(dim.getShortNumber(), dim.getNumber() + ";" + dim.getName() + ";" + dim.getId());
		}
		return map;
	}

	@Override
	public List<DynamicObject> getAdminModels() {
		QFilter filter = MemberPermHelper.getModelPermFilter("id", "epm_modelperm", ApplicationTypeEnum.BGMD);
		return QueryServiceHelper.query("epm_model", MODEL_FIELDS, filter.toArray());
	}

	@Override
	public List<DynamicObject> getUseModels() {
		// A builder with no conditions matches every row, so with full permission all epm_model
		// rows come back.
		QFBuilder filter = new QFBuilder();
		HasPermDimObjResult perm = PermissionServiceHelper.getUserHasPermDimObjs(RequestContext.get().getCurrUserId(), "epm_model");
		// A null permission result yields no models, because "id in" an empty array matches
		// nothing.
		if (perm == null) {
			filter.and("id", "in", new Long[0]);
		} else if (!perm.hasAllDimObjPerm()) {
			filter.and("id", "in", perm.getHasPermDimObjs());
		}
		return QueryServiceHelper.query("epm_model", MODEL_FIELDS, filter.toArray());
	}

	@Override
	public DynamicObject getModel(Long modelId) {
		return getModel("epm_model", new QFilter[]{new QFilter("id", "=", modelId)});
	}

	@Override
	public Long getDimId(Long modelId, String number) {
		QFilter filter = new QFilter("model", "=", modelId);
		filter.and("number", "=", number);
		DynamicObject dim = QueryServiceHelper.queryOne("epm_dimension", "id", filter.toArray());
		// Returns 0 rather than null when the model has no dimension of that number.
		return dim == null ? 0L : dim.getLong("id");
	}

	/**
	 * The budget dataset the disclosure dataset reads (its first source row that names one), or
	 * "default".
	 */
	@Override
	public String getDefaultDataSetByModelIdAndDataSetId(Long modelId, Long datasetId) {
		// Rows come back in query order, and the first one with a non-empty ebdataset wins; rows
		// with an empty ebdataset are skipped.
		for (DynamicObject single : QueryServiceHelper.query("fidm_dataset_single", "ebdataset",
				new QFilter("dataset", "=", datasetId).toArray())) {
			if (StringUtils.isNotEmpty(single.getString("ebdataset"))) {
				return single.getString("ebdataset");
			}
		}
		// This fallback is also reached when the dataset id matches no rows at all.
		return "default";
	}
}
