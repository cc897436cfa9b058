// Stand-in for the host platform: one row of a DataSet, its values in RowMeta order.
package kd.bos.algo;

public class Row {

	private final RowMeta rowMeta;
	final Object[] values;

	Row(RowMeta rowMeta, Object[] values) {
		this.rowMeta = rowMeta;
		this.values = values;
	}

	public Object get(String name) {
		return values[rowMeta.indexOf(name, true)];
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public Long getLong(String name) {
		Object value = get(name);
		if (value == null) {
			return null;
		}
		return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
	}
}
