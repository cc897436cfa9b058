// Stand-in for the host platform: groups the rows of a DataSet by fields, then sums or reduces each group.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Groups keep the order in which their first row appears.
public class GroupbyDataSet {

	private final DataSet source;
	private final String[] fields;
	private final List<String> sums = new ArrayList<>();

	GroupbyDataSet(DataSet source, String[] fields) {
		this.source = source;
		this.fields = fields;
	}

	public GroupbyDataSet sum(String field) {
		sums.add(field);
		return this;
	}

	private Map<List<Object>, List<Row>> groups() {
		RowMeta meta = source.getRowMeta();
		int[] indexes = new int[fields.length];
		for (int i = 0; i < fields.length; i++) {
			indexes[i] = meta.indexOf(fields[i], true);
		}
		Map<List<Object>, List<Row>> groups = new LinkedHashMap<>();
		for (Row row : source.rows()) {
			Object[] key = new Object[indexes.length];
			for (int i = 0; i < indexes.length; i++) {
				key[i] = row.values[indexes[i]];
			}
			groups.computeIfAbsent(Expr.keys(key), k -> new ArrayList<>()).add(row);
		}
		return groups;
	}

	// The result has the group fields, then one column per sum named as the summed field. A sum
	// over integer columns is a Long, over DoubleType a Double, otherwise a BigDecimal; a group
	// with no non-blank value sums to null.
	public DataSet finish() {
		RowMeta meta = source.getRowMeta();
		int count = fields.length + sums.size();
		String[] names = new String[count];
		DataType[] types = new DataType[count];
		int[] indexes = new int[count];
		for (int i = 0; i < count; i++) {
			String name = i < fields.length ? fields[i] : sums.get(i - fields.length);
			indexes[i] = meta.indexOf(name, true);
			names[i] = meta.getField(indexes[i]).getName();
			DataType type = meta.getField(indexes[i]).getDataType();
			if (i >= fields.length) {
				type = type == DataType.IntegerType || type == DataType.LongType ? DataType.LongType
						: type == DataType.DoubleType ? DataType.DoubleType : DataType.BigDecimalType;
			}
			types[i] = type;
		}
		RowMeta resultMeta = RowMetaFactory.createRowMeta(names, types);
		List<Row> result = new ArrayList<>();
		for (List<Row> group : groups().values()) {
			Object[] values = new Object[count];
			for (int i = 0; i < count; i++) {
				values[i] = i < fields.length ? group.get(0).values[indexes[i]] : sum(group, indexes[i], types[i]);
			}
			result.add(new Row(resultMeta, values));
		}
		return new DataSet(resultMeta, result);
	}

	private static Object sum(List<Row> group, int index, DataType type) {
		BigDecimal total = null;
		for (Row row : group) {
			Object value = row.values[index];
			if (value != null && !value.toString().trim().isEmpty()) {
				BigDecimal number = new BigDecimal(value.toString().trim());
				total = total == null ? number : total.add(number);
			}
		}
		if (total == null || type == DataType.BigDecimalType) {
			return total;
		}
		return type == DataType.LongType ? (Object) total.longValue() : (Object) total.doubleValue();
	}

	public DataSet reduceGroup(ReduceGroupFunctionWithCollector function) {
		RowMeta meta = function.getResultRowMeta();
		List<Row> result = new ArrayList<>();
		for (List<Row> group : groups().values()) {
			function.reduce(group.iterator(), values -> result.add(DataSet.row(meta, values)));
		}
		return new DataSet(meta, result);
	}
}
