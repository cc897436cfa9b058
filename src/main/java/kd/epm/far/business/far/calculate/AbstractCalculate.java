package kd.epm.far.business.far.calculate;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.epm.far.business.common.dataset.filter.dto.DatasetFilterItem;

/**
 * Base of the analysis module calculations. It is built by CalculateHelper.calInstance from the
 * dataset type ("1" single value, "2" rows, "3" multiple values), the dataset result, the module's
 * request JSON and the parameters filterItems, moneyKeys, isWithName, datasetJson and itemJson.
 */
public abstract class AbstractCalculate implements ICalculate {

	protected String datasetType;
	protected Object sourceData;
	protected Object property;
	protected List<DatasetFilterItem> filterItems;
	protected Set<String> moneyKeys;
	protected Boolean isWithName;
	protected JSONObject datasetJson;
	protected JSONObject itemJson;

	@SuppressWarnings("unchecked")
	public AbstractCalculate(String datasetType, Object sourceData, Object property, Map<String, Object> params) {
		this.datasetType = datasetType;
		this.sourceData = sourceData;
		this.property = property;
		this.filterItems = (List<DatasetFilterItem>) params.get("filterItems");
		this.moneyKeys = (Set<String>) params.get("moneyKeys");
		Boolean withName = (Boolean) params.get("isWithName");
		// Names replace member numbers unless the caller says otherwise.
		this.isWithName = withName == null ? Boolean.TRUE : withName;
		this.datasetJson = (JSONObject) params.get("datasetJson");
		this.itemJson = (JSONObject) params.get("itemJson");
	}

	/**
	 * Any other dataset type gives null.
	 */
	@Override
	public Map<String, Object> calculate() {
		if (CalculateHelper.DATASETTYPE_SINGLE.equals(datasetType)) {
			return getSingleValue();
		}
		if (CalculateHelper.DATASETTYPE_MULTIROW.equals(datasetType)) {
			return getMultiRow();
		}
		if (CalculateHelper.DATASETTYPE_MULTI.equals(datasetType)) {
			return getMultiValue();
		}
		return null;
	}

	protected Map<String, Object> getSingleValue() {
		return Collections.emptyMap();
	}

	protected Map<String, Object> getMultiRow() {
		return Collections.emptyMap();
	}

	protected Map<String, Object> getMultiValue() {
		return Collections.emptyMap();
	}

	/**
	 * The algo data set the row calculation groups and sums.
	 */
	protected abstract DataSet getDataSet();
}
