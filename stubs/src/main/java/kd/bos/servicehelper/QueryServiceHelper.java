// Stand-in for the host platform: flat queries over the entity store (selected paths and aliases as property names).
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QueryEngine;

public class QueryServiceHelper {
	public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
		return QueryEngine.query(entity, fields, filters, null, -1);
	}

	public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
		return QueryEngine.query(entity, fields, filters, orderBy, -1);
	}

	public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
		return QueryEngine.query(entity, fields, filters, orderBy, top);
	}

	public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
		DynamicObjectCollection rows = QueryEngine.query(entity, fields, filters, null, 1);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static boolean exists(String entity, QFilter[] filters) {
		return !QueryEngine.filter(entity, filters).isEmpty();
	}

	public static boolean exists(String entity, Object pk) {
		return exists(entity, new QFilter("id", "=", pk).toArray());
	}

	public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
		return queryDataSet(algoKey, entity, fields, filters, orderBy, -1);
	}

	public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy, int top) {
		List<String[]> items = QueryEngine.selectItems(fields);
		DynamicObjectCollection rows = QueryEngine.query(entity, fields, filters, orderBy, top);
		String[] names = new String[items.size()];
		DataType[] types = new DataType[items.size()];
		List<Object[]> data = new ArrayList<>();
		for (DynamicObject row : rows) {
			Object[] values = new Object[names.length];
			for (int i = 0; i < names.length; i++) {
				values[i] = row.get(items.get(i)[1]);
			}
			data.add(values);
		}
		for (int i = 0; i < names.length; i++) {
			names[i] = items.get(i)[1];
			// Column types here come from the values returned, unlike the platform, which takes
			// them from the entity's field metadata. So a column holding only nulls, or any column
			// of an empty result, becomes StringType, and a column that mixes texts with numbers
			// becomes AnyType.
			types[i] = typeOf(data, i);
			for (Object[] values : data) {
				if (values[i] == null) {
					continue;
				}
				if (types[i] == DataType.LongType) {
					values[i] = ((Number) values[i]).longValue();
				} else if (types[i] == DataType.BigDecimalType) {
					values[i] = new BigDecimal(values[i].toString());
				}
			}
		}
		return Algo.create(algoKey).createDataSet(new CollectionInput(RowMetaFactory.createRowMeta(names, types), data));
	}

	/** Whole numbers give LongType, other numbers BigDecimalType, texts StringType, anything else or a mix AnyType. */
	private static DataType typeOf(List<Object[]> data, int column) {
		boolean whole = false;
		boolean decimal = false;
		boolean text = false;
		boolean other = false;
		for (Object[] values : data) {
			Object v = values[column];
			if (v instanceof Long || v instanceof Integer || v instanceof Short) {
				whole = true;
			} else if (v instanceof BigDecimal || v instanceof Double || v instanceof Float) {
				decimal = true;
			} else if (v instanceof String) {
				text = true;
			} else if (v != null) {
				other = true;
			}
		}
		if (other || text && (whole || decimal)) {
			return DataType.AnyType;
		}
		if (decimal) {
			return DataType.BigDecimalType;
		}
		return whole ? DataType.LongType : DataType.StringType;
	}
}
