package kd.epm.far.business.far.calculate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.filter.dto.DatasetFilterItem;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

/**
 * Base of the analysis calculations over a rows-and-columns dataset. Before getMultiRow runs, the
 * result columns are renamed newCol_1, newCol_2, ... in the order first met (data columns, then
 * measure keys, then filter columns), and cells "number;name" keep the number while the names go
 * to a lookup by column and number.
 */
public abstract class AnalysisAbstractCalculate extends AbstractCalculate {

	private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(AnalysisAbstractCalculate.class);

	protected String multiColumnPre = "newCol_";
	protected List<Map<String, Object>> multiSourceData = new ArrayList<>(2);
	/**
	 * Original column number to its new name.
	 */
	protected Map<String, String> multiColumnNameMap = new HashMap<>(2);
	protected Set<String> multiMoneyKeys = new HashSet<>(2);
	protected List<DatasetFilterItem> multiFilterItems = new ArrayList<>(2);
	/**
	 * "newColumn_memberNumber" to the member name.
	 */
	protected Map<String, String> multiDataNameMap = new HashMap<>(2);

	public AnalysisAbstractCalculate(String datasetType, Object sourceData, Object property, Map<String, Object> params) {
		super(datasetType, sourceData, property, params);
	}

	/**
	 * An empty rows result gives only an errorMsg.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> calculate() {
		if (!CalculateHelper.DATASETTYPE_MULTIROW.equals(datasetType)) {
			return super.calculate();
		}
		if (!(sourceData instanceof List) || ((List<?>) sourceData).isEmpty()) {
			Map<String, Object> returnData = new HashMap<>(1);
			returnData.put(CalculateHelper.ERROR_MSG, ResManager.loadKDString("所选数据集取数结果为空。", "AnalysisAbstractCalculate_0", "epm-far-business", new Object[0]));
			return returnData;
		}
		multiColumnNameMap = new HashMap<>(2);
		multiSourceData = renameRows((List<Map<String, Object>>) sourceData);
		multiMoneyKeys = new HashSet<>(2);
		if (moneyKeys != null) {
			for (String key : moneyKeys) {
				multiMoneyKeys.add(newColumnName(key));
			}
		}
		multiFilterItems = new ArrayList<>(2);
		if (filterItems != null) {
			for (DatasetFilterItem item : filterItems) {
				item.setDimensionNumber(newColumnName(item.getDimensionNumber()));
				multiFilterItems.add(item);
			}
		}
		multiDataNameMap = new HashMap<>(2);
		if (Boolean.TRUE.equals(isWithName)) {
			splitNames();
		}
		return getMultiRow();
	}

	private List<Map<String, Object>> renameRows(List<Map<String, Object>> rows) {
		List<Map<String, Object>> result = new ArrayList<>(rows.size());
		for (Map<String, Object> row : rows) {
			Map<String, Object> newRow = new HashMap<>(row.size());
			for (Map.Entry<String, Object> entry : row.entrySet()) {
				newRow.put(newColumnName(entry.getKey()), entry.getValue());
			}
			result.add(newRow);
		}
		return result;
	}

	private String newColumnName(String column) {
		String name = multiColumnNameMap.get(column);
		if (name == null) {
			name = multiColumnPre + (multiColumnNameMap.size() + 1);
			multiColumnNameMap.put(column, name);
		}
		return name;
	}

	/**
	 * Cells of the non-measure columns "001;Sales" become "001" and Sales is remembered; a cell
	 * without ";" is its own name.
	 */
	private void splitNames() {
		for (Map<String, Object> row : multiSourceData) {
			for (Map.Entry<String, Object> entry : row.entrySet()) {
				if (entry.getValue() == null || multiMoneyKeys.contains(entry.getKey())) {
					continue;
				}
				String[] parts = entry.getValue().toString().split(";");
				String number = parts.length > 0 ? parts[0] : "";
				String name = parts.length > 1 ? parts[1] : number;
				entry.setValue(number);
				multiDataNameMap.put(entry.getKey() + "_" + number, "null".equalsIgnoreCase(name) ? "" : name);
			}
		}
	}

	/**
	 * The member name of the row's value in the column; without a known name, the value itself.
	 */
	protected String getMemberName(Row row, String column) {
		String number = row.getString(column);
		String name = multiDataNameMap.get(column + "_" + number);
		return name == null ? number : name;
	}

	/**
	 * True, with an errorMsg in returnData, when the data set lacks one of the (non-empty) fields,
	 * which means the dataset's columns changed since the module was set up.
	 */
	protected boolean fieldNull(Map<String, Object> returnData, DataSet dataSet, String... fields) {
		String errorMsg = ResManager.loadKDString("所选数据集度量列发生变化，请重新选择数据集。", "AnalysisAbstractCalculate_1", "epm-far-business", new Object[0]);
		if (dataSet.getRowMeta().getFieldCount() == 0) {
			logger.error(errorMsg);
			returnData.put(CalculateHelper.ERROR_MSG, errorMsg);
			return true;
		}
		for (String field : fields) {
			if (StringUtils.isEmpty(field)) {
				continue;
			}
			if (dataSet.getRowMeta().getField(field, false) == null) {
				logger.error(errorMsg + ": " + field);
				returnData.put(CalculateHelper.ERROR_MSG, errorMsg);
				return true;
			}
		}
		return false;
	}

	/**
	 * Measure cells become numbers (empty ones 0) and the rows are filtered by the module's
	 * filter items.
	 */
	@Override
	protected DataSet getDataSet() {
		for (Map<String, Object> row : multiSourceData) {
			for (String column : multiMoneyKeys) {
				Object value = row.get(column);
				row.put(column, Objects.isNull(value) ? BigDecimal.ZERO : TypeUtils.convertValueToDecimal(value.toString()));
			}
		}
		DataSet dataSet = CalculateHelper.createAlgoDataSet(multiSourceData, multiMoneyKeys);
		return CalculateHelper.whereByFilter(dataSet, multiFilterItems, multiMoneyKeys);
	}
}
