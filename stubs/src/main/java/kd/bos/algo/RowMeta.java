// Stand-in for the host platform: the ordered columns of a DataSet; names are looked up exactly, then ignoring case.
package kd.bos.algo;

public class RowMeta {

	private final Field[] fields;

	RowMeta(Field[] fields) {
		this.fields = fields;
	}

	public int getFieldCount() {
		return fields.length;
	}

	public Field[] getFields() {
		return fields.clone();
	}

	public String[] getFieldNames() {
		String[] names = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			names[i] = fields[i].getName();
		}
		return names;
	}

	public Field getField(String name, boolean failIfMissing) {
		int i = indexOf(name, failIfMissing);
		return i < 0 ? null : fields[i];
	}

	Field getField(int index) {
		return fields[index];
	}

	int indexOf(String name, boolean failIfMissing) {
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equals(name)) {
				return i;
			}
		}
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		if (failIfMissing) {
			throw new IllegalArgumentException("Field not found: " + name);
		}
		return -1;
	}
}
