/*
 * Turns the filtered dataset of a table module into grouped, summed rows. getMultiRow reads the
 * group columns ("fields") and the sum columns ("y") from specialMap. It then takes the dataset
 * from AbstractCalculate, groups by the mapped dataset column names and sums each money column.
 * Each result row becomes an ordered map keyed by the column number. The dataset is closed in
 * every case, and the rows are returned under "list".
 */
package kd.epm.far.business.fidm.module.calculate.table;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.filter.dto.DatasetFilterItem;
import kd.epm.far.business.fidm.module.calculate.AbstractCalculate;
import kd.epm.far.business.fidm.util.TypeUtils;

/**
 * 表格出具模块计算类
 */
public class TableCalculate extends AbstractCalculate {

	public TableCalculate(Long dmModelId, Object sourceData, JSONObject moduleProperties,
			List<DatasetFilterItem> filterItems) {
		super(dmModelId, sourceData, moduleProperties, filterItems);
	}

	/**
	 * One map per group under "list", keyed by the dataset column numbers that the table columns
	 * name (TableHelper reads them so). The filtered rows are grouped by the text columns of
	 * specialMap "fields" and the money columns of "y" are summed; member numbers are shown by
	 * name when a name is known.
	 */
	@Override
	public Map<String, Object> getMultiRow() {
		Map<String, Object> returnData = new HashMap<>(2);
		JSONObject specialMap = moduleProperties.getJSONObject("specialMap");
		List<String> fields = columns(specialMap.getJSONArray("fields"));
		List<String> sums = columns(specialMap.getJSONArray("y"));
		// The size of multiSourceData only sets the starting capacity; the final row count is the
		// number of groups.
		ArrayList<Map<String, Object>> rows = new ArrayList<>(this.multiSourceData.size());
		DataSet dataSet = getDataSet();
		try {
			// A dataset with no columns skips grouping entirely, and "list" is then an empty list.
			if (dataSet.getRowMeta().getFieldCount() > 0) {
				String[] groupFields = fields.stream().map(this::getDataSetColumnName).toArray(String[]::new);
				GroupbyDataSet group = dataSet.groupBy(groupFields);
				// Each sum call returns the builder to chain on, so every "y" column adds one sum
				// to the same grouping.
				for (String sum : sums) {
					group = group.sum(getDataSetColumnName(sum));
				}
				// finish yields one row per distinct combination of the group columns. For
				// example, rows (A,10), (A,5) and (B,1) grouped on the first column give A=15 and
				// B=1.
				for (Row e : group.finish()) {
					// A LinkedHashMap keeps the group columns first and the sums after them, in
					// specialMap order.
					Map<String, Object> row = new LinkedHashMap<>(fields.size() + sums.size());
					for (String field : fields) {
						String column = getDataSetColumnName(field);
						String name = getMemberName(e, column);
						// When no member name is found, the raw cell text is shown instead.
						row.put(field, StringUtils.isEmpty(name) ? e.getString(column) : name);
					}
					for (String sum : sums) {
						// The sum is read back as text and converted to a decimal for the row.
						row.put(sum, TypeUtils.convertValueToDecimal(e.getString(getDataSetColumnName(sum))));
					}
					rows.add(row);
				}
			}
		} finally {
			// Closing in finally releases the dataset even when grouping or conversion throws.
			dataSet.close();
		}
		returnData.put("list", rows);
		return returnData;
	}

	// TableHelper leaves the unused slots of "fields" empty
	private static List<String> columns(JSONArray array) {
		List<String> columns = new ArrayList<>(2);
		// A null array gives an empty list, and blank slots are dropped. For example, ["a","","b"]
		// gives [a, b].
		for (int i = 0; array != null && i < array.size(); i++) {
			if (StringUtils.isNotEmpty(array.getString(i))) {
				columns.add(array.getString(i));
			}
		}
		return columns;
	}
}
