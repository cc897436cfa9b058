/*
 * Strategy contract for the source model kinds a disclosure reads from: CMModel and RPTModel read
 * bcm_model, and EBModel reads epm_model. Callers pick an implementation and then ask it for
 * permissions, model rows and dimensions. Two defaults hold the shared behaviour: getModel(entity,
 * filters) fetches the common model row, and the dataset lookup returns "" unless a kind has
 * datasets.
 */
package kd.epm.far.business.common.strategy;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * What the disclosure side needs from a source model kind (consolidation, report, budget,
 * management report).
 */
public interface IModel {

	/**
	 * The model kind's default member number of a dimension, "" when it has none.
	 */
	String getDimDefaultValue(String shortNumber);

	/**
	 * Whether the current user administers the model.
	 */
	boolean isAdmin(Long modelId);

	/**
	 * Whether the current user may use the model.
	 */
	boolean isUser(Long modelId);

	/**
	 * Dimension short number to "number;name;id".
	 */
	Map<String, String> getDimensionNumber2nameMap(Long modelId, String dataSetNumber);

	/**
	 * The model rows the current user administers.
	 */
	List<DynamicObject> getAdminModels();

	/**
	 * The model rows the current user has data permission on; isUser in both implementations scans
	 * this list.
	 */
	List<DynamicObject> getUseModels();

	DynamicObject getModel(Long modelId);

	/**
	 * 0 when the model has no dimension of that number.
	 */
	Long getDimId(Long modelId, String number);

	/**
	 * The model row (id, name, number, shownumber) of the entity that matches, or null.
	 */
	default DynamicObject getModel(String entity, QFilter[] filters) {
		// Selects the same four columns as the implementations' MODEL_FIELDS, so rows from every
		// query carry the same fields.
		return QueryServiceHelper.queryOne(entity, "id,name,number,shownumber", filters);
	}

	/**
	 * The dataset of the model the disclosure dataset reads; "" for kinds without datasets.
	 */
	default String getDefaultDataSetByModelIdAndDataSetId(Long modelId, Long datasetId) {
		return "";
	}
}
