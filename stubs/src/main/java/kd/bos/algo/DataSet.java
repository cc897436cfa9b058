// Stand-in for the host platform: an in-memory DataSet, a RowMeta with a list of rows; every operation returns a new DataSet.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// hasNext/next read the rows once through a cursor; the other operations and for-each always see all rows.
public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

	private final RowMeta rowMeta;
	private final List<Row> rows;
	private int cursor;

	DataSet(RowMeta rowMeta, List<Row> rows) {
		this.rowMeta = rowMeta;
		this.rows = rows;
	}

	static Row row(RowMeta meta, Object[] values) {
		int count = meta.getFieldCount();
		return new Row(meta, values.length == count ? values : Arrays.copyOf(values, count));
	}

	List<Row> rows() {
		return rows;
	}

	public RowMeta getRowMeta() {
		return rowMeta;
	}

	@Override
	public boolean hasNext() {
		return cursor < rows.size();
	}

	@Override
	public Row next() {
		return rows.get(cursor++);
	}

	@Override
	public Iterator<Row> iterator() {
		return Collections.unmodifiableList(rows).iterator();
	}

	/**
	 * The empty body releases nothing, so this DataSet stays readable after close, unlike the
	 * platform DataSet.
	 */
	@Override
	public void close() {
	}

	public DataSet copy() {
		return new DataSet(rowMeta, rows);
	}

	public DataSet where(String expression) {
		Expr.Node condition = Expr.parse(expression, rowMeta);
		List<Row> result = new ArrayList<>();
		for (Row row : rows) {
			if (Boolean.TRUE.equals(condition.eval(row))) {
				result.add(row);
			}
		}
		return new DataSet(rowMeta, result);
	}

	public DataSet select(String[] items) {
		return project(new Expr.Select[][] {Expr.selects(items, rowMeta)}, single());
	}

	public DataSet addField(String expression, String name) {
		Expr.Select[] items = Expr.selects(rowMeta.getFieldNames(), rowMeta);
		items = Arrays.copyOf(items, items.length + 1);
		items[items.length - 1] = new Expr.Select(name, Expr.parse(expression, rowMeta));
		return project(new Expr.Select[][] {items}, single());
	}

	private List<Row[]> single() {
		List<Row[]> result = new ArrayList<>(rows.size());
		for (Row row : rows) {
			result.add(new Row[] {row});
		}
		return result;
	}

	// Builds one row per entry of sourceRows; the select items of part s read the row sourceRows[..][s].
	static DataSet project(Expr.Select[][] items, List<Row[]> sourceRows) {
		List<String> names = new ArrayList<>();
		List<DataType> types = new ArrayList<>();
		for (Expr.Select[] part : items) {
			for (Expr.Select item : part) {
				names.add(item.name);
				types.add(item.node.type());
			}
		}
		RowMeta meta = RowMetaFactory.createRowMeta(names.toArray(new String[0]), types.toArray(new DataType[0]));
		List<Row> result = new ArrayList<>(sourceRows.size());
		for (Row[] from : sourceRows) {
			Object[] values = new Object[names.size()];
			int i = 0;
			for (int s = 0; s < items.length; s++) {
				for (Expr.Select item : items[s]) {
					values[i++] = item.node.eval(from[s]);
				}
			}
			result.add(new Row(meta, values));
		}
		return new DataSet(meta, result);
	}

	public GroupbyDataSet groupBy(String[] fields) {
		return new GroupbyDataSet(this, fields);
	}

	public JoinDataSet leftJoin(DataSet right) {
		return new JoinDataSet(this, right);
	}

	// Each item is "field", "field asc" or "field desc"; nulls sort first in ascending order.
	public DataSet orderBy(String[] items) {
		int[] indexes = new int[items.length];
		boolean[] desc = new boolean[items.length];
		for (int i = 0; i < items.length; i++) {
			String[] parts = items[i].trim().split("\\s+");
			desc[i] = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
			indexes[i] = rowMeta.indexOf(parts[0], true);
		}
		List<Row> result = new ArrayList<>(rows);
		result.sort((a, b) -> {
			for (int i = 0; i < indexes.length; i++) {
				int c = Expr.compare(a.values[indexes[i]], b.values[indexes[i]]);
				if (c != 0) {
					return desc[i] ? -c : c;
				}
			}
			return 0;
		});
		return new DataSet(rowMeta, result);
	}

	public DataSet top(int count) {
		return new DataSet(rowMeta, new ArrayList<>(rows.subList(0, Math.min(count, rows.size()))));
	}

	public DataSet distinct() {
		Map<List<Object>, Row> seen = new LinkedHashMap<>();
		for (Row row : rows) {
			seen.putIfAbsent(Expr.keys(row.values), row);
		}
		return new DataSet(rowMeta, new ArrayList<>(seen.values()));
	}
}
