// Stand-in for the host platform: a schemaless row; properties by name, typed getters that convert, references resolved from the store.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.HostStore;
import kd.bos.entity.MainEntityType;

public class DynamicObject implements Serializable {
	private final MainEntityType type;
	private final Map<String, Object> values = new Props();

	/** Property names are matched ignoring case, as the platform does; a name keeps the case it was first set in. */
	private static final class Props extends LinkedHashMap<String, Object> {
		private String key(Object name) {
			if (name == null || super.containsKey(name)) {
				return (String) name;
			}
			for (String k : keySet()) {
				if (k.equalsIgnoreCase((String) name)) {
					return k;
				}
			}
			return (String) name;
		}

		@Override
		public Object get(Object name) {
			return super.get(key(name));
		}

		@Override
		public boolean containsKey(Object name) {
			return super.containsKey(key(name));
		}

		@Override
		public Object put(String name, Object value) {
			return super.put(key(name), value);
		}
	}

	public DynamicObject(MainEntityType type) {
		this.type = type;
	}

	public MainEntityType getDataEntityType() {
		return type;
	}

	public MainEntityType getDynamicObjectType() {
		return type;
	}

	/** The raw values by property name (ids of references as stored). */
	public Map<String, Object> values() {
		return values;
	}

	public Object getPkValue() {
		Object id = values.get("id");
		return id instanceof DynamicObject ? ((DynamicObject) id).getPkValue() : (id == null ? 0L : id);
	}

	public boolean containsProperty(String name) {
		return values.containsKey(name);
	}

	public void set(String name, Object value) {
		// Any name is accepted and added as a new property here, where the platform throws for a
		// property its entity type does not declare.
		values.put(name, value);
	}

	public Object get(String name) {
		if (values.containsKey(name)) {
			Object v = values.get(name);
			if (v != null && !(v instanceof DynamicObject) && !(v instanceof DynamicObjectCollection)) {
				String ref = type == null ? null : type.refOf(name);
				if (ref != null) {
					v = HostStore.reference(ref, v);
					values.put(name, v);
				}
			}
			return v;
		}
		int dot = name.indexOf('.');
		if (dot > 0) {
			Object head = get(name.substring(0, dot));
			String rest = name.substring(dot + 1);
			if (head instanceof DynamicObject) {
				return ((DynamicObject) head).get(rest);
			}
			if (head instanceof DynamicObjectCollection) {
				DynamicObjectCollection c = (DynamicObjectCollection) head;
				return c.isEmpty() ? null : c.get(0).get(rest);
			}
			if (head != null && "id".equals(rest)) {
				return head;
			}
			return null;
		}
		if ("id".equals(name)) {
			return 0L;
		}
		if (name.endsWith("_id") && values.containsKey(name.substring(0, name.length() - 3))) {
			Object ref = values.get(name.substring(0, name.length() - 3));
			return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
		}
		// An unknown name gives null here, where the platform throws for a property its entity
		// type does not declare.
		return null;
	}

	/** A property by its position (properties keep the order they were set in). */
	public Object get(int index) {
		List<String> names = new ArrayList<>(values.keySet());
		return index < names.size() ? get(names.get(index)) : null;
	}

	public long getLong(int index) {
		return toLong(get(index));
	}

	public int getInt(int index) {
		return (int) toLong(get(index));
	}

	public String getString(int index) {
		Object v = get(index);
		return v == null ? null : (v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : v.toString());
	}

	public String getString(String name) {
		Object v = get(name);
		if (v == null) {
			return null;
		}
		if (v instanceof ILocaleString) {
			return ((ILocaleString) v).getLocaleValue();
		}
		if (v instanceof DynamicObject) {
			return String.valueOf(((DynamicObject) v).getPkValue());
		}
		if (v instanceof BigDecimal) {
			return ((BigDecimal) v).toPlainString();
		}
		return v.toString();
	}

	public long getLong(String name) {
		return toLong(get(name));
	}

	public int getInt(String name) {
		return (int) toLong(get(name));
	}

	public boolean getBoolean(String name) {
		Object v = get(name);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof Number) {
			return ((Number) v).doubleValue() != 0;
		}
		return v != null && ("1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim()));
	}

	public Date getDate(String name) {
		Object v = get(name);
		if (v == null || v instanceof Date) {
			return (Date) v;
		}
		if (v instanceof Number) {
			return new Date(((Number) v).longValue());
		}
		String s = v.toString().trim();
		if (s.isEmpty()) {
			return null;
		}
		try {
			return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
		} catch (ParseException e) {
			return Timestamp.valueOf(s);
		}
	}

	public ILocaleString getLocaleString(String name) {
		Object v = get(name);
		if (v instanceof ILocaleString) {
			return (ILocaleString) v;
		}
		LocaleString ls = v == null ? new LocaleString() : new LocaleString(v.toString());
		if (values.containsKey(name)) {
			values.put(name, ls);
		}
		return ls;
	}

	public DynamicObject getDynamicObject(String name) {
		Object v = get(name);
		return v instanceof DynamicObject ? (DynamicObject) v : null;
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		Object v = values.get(name);
		if (v instanceof DynamicObjectCollection) {
			return (DynamicObjectCollection) v;
		}
		DynamicObjectCollection c = new DynamicObjectCollection(type == null ? new MainEntityType(name) : type.entryType(name), this);
		values.put(name, c);
		return c;
	}

	static long toLong(Object v) {
		if (v == null) {
			return 0L;
		}
		if (v instanceof DynamicObject) {
			return toLong(((DynamicObject) v).getPkValue());
		}
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		if (v instanceof Boolean) {
			return (Boolean) v ? 1L : 0L;
		}
		String s = v.toString().trim();
		return s.isEmpty() ? 0L : new BigDecimal(s).longValue();
	}

	@Override
	public String toString() {
		return (type == null ? "" : type.getName()) + values;
	}
}
