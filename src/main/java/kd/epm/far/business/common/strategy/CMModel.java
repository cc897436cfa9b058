/*
 * Serves consolidation models from bcm_model, filtered by the report type that getAppType()
 * returns, so RPTModel reuses every query by overriding only that method. Model lists come from
 * the permission service. getAdminModels takes a manager-permission filter from MemberPermHelper,
 * getUseModels asks for the user's data permission on bcm_model, and isUser scans getUseModels.
 * Dimension lookups read bcm_dimension and BCMMemberReader and ignore the dataset number.
 */
package kd.epm.far.business.common.strategy;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.epm.far.business.bcm.dimension.BCMMemberReader;
import kd.epm.far.business.common.business.serviceHelper.MemberPermHelper;
import kd.epm.far.common.common.enums.ApplicationTypeEnum;

/**
 * 合并体系 (bcm_model with report type "1").
 */
public class CMModel implements IModel {

	/**
	 * These are the columns every model query returns; IModel.getModel(String, QFilter[]) selects
	 * the same four, so rows from all paths look alike.
	 */
	private static final String MODEL_FIELDS = "id,name,number,shownumber";

	/**
	 * This is the only hook subclasses override. It sets both the permission application type and
	 * the reporttype value (its OIndex) that the queries filter on.
	 */
	protected ApplicationTypeEnum getAppType() {
		return ApplicationTypeEnum.CM;
	}

	/**
	 * Currency defaults to the default currency DC and the process to the individual report IRpt;
	 * other dimensions have no default of their own.
	 */
	@Override
	public String getDimDefaultValue(String shortNumber) {
		// The match ignores case, so "c" also yields "DC" and "bp" yields "IRpt".
		if ("C".equalsIgnoreCase(shortNumber)) {
			return "DC";
		}
		if ("BP".equalsIgnoreCase(shortNumber)) {
			return "IRpt";
		}
		return "";
	}

	/**
	 * A model counts as administered when its id is in the user's limited model list for this
	 * application type.
	 */
	@Override
	public boolean isAdmin(Long modelId) {
		return MemberPermHelper.getLimitedModelListByUser(getAppType(), false).contains(modelId);
	}

	/**
	 * Every call runs the full use-model query. A null id never matches, so it always gives false.
	 */
	@Override
	public boolean isUser(Long modelId) {
		return getUseModels().stream().anyMatch(m -> modelId != null && modelId == m.getLong("id"));
	}

	/**
	 * The dataset number is unused: the map covers every dimension of the model, found by the
	 * model's number.
	 */
	@Override
	public Map<String, String> getDimensionNumber2nameMap(Long modelId, String dataSetNumber) {
		return BCMMemberReader.getDimensionNumber2nameMap(BCMMemberReader.findModelNumberById(modelId));
	}

	@Override
	public List<DynamicObject> getAdminModels() {
		// The manager filter limits ids. The reporttype condition keeps consolidation and report
		// models apart, since both live in bcm_model.
		QFilter filter = MemberPermHelper.getModelPermFilter("id", "bcm_modelperm_manager", getAppType());
		filter.and("reporttype", "=", getAppType().getOIndex());
		return QueryServiceHelper.query("bcm_model", MODEL_FIELDS, filter.toArray());
	}

	/**
	 * The models of this report type the user has data permission on.
	 */
	@Override
	public List<DynamicObject> getUseModels() {
		QFilter filter = new QFilter("reporttype", "=", getAppType().getOIndex());
		HasPermDimObjResult perm = PermissionServiceHelper.getUserHasPermDimObjs(RequestContext.get().getCurrUserId(), "bcm_model");
		// A null permission result yields no models, because "id in" an empty array matches
		// nothing.
		if (perm == null) {
			filter.and("id", "in", new Long[0]);
		} else if (!perm.hasAllDimObjPerm()) {
			filter.and("id", "in", perm.getHasPermDimObjs());
		}
		return QueryServiceHelper.query("bcm_model", MODEL_FIELDS, filter.toArray());
	}

	@Override
	public DynamicObject getModel(Long modelId) {
		return getModel("bcm_model", new QFilter[]{new QFilter("id", "=", modelId)});
	}

	@Override
	public Long getDimId(Long modelId, String number) {
		QFilter filter = new QFilter("model", "=", modelId);
		filter.and("number", "=", number);
		DynamicObject dim = QueryServiceHelper.queryOne("bcm_dimension", "id", filter.toArray());
		// Returns 0 rather than null when the model has no dimension of that number.
		return dim == null ? 0L : dim.getLong("id");
	}
}
