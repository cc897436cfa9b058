// Stand-in for the host platform: evaluates field paths, filters, select lists and order-by over the entity store.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.HostStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public final class QueryEngine {
	private QueryEngine() {
	}

	/** The values a field path has on a row; entry keys in bound stand for one chosen entry row. */
	public static List<Object> values(DynamicObject row, Map<String, DynamicObject> bound, String path) {
		List<Object> out = new ArrayList<>();
		if (row.containsProperty(path)) {
			out.add(row.values().get(path));
			return out;
		}
		int dot = path.indexOf('.');
		String head = dot < 0 ? path : path.substring(0, dot);
		String rest = dot < 0 ? null : path.substring(dot + 1);
		if (bound != null && bound.containsKey(head)) {
			DynamicObject entry = bound.get(head);
			if (rest == null) {
				out.add(entry == null ? null : entry.getPkValue());
			} else if (entry == null) {
				out.add(null);
			} else {
				out.addAll(values(entry, null, rest));
			}
			return out;
		}
		Object v = row.values().get(head);
		if (v == null && rest == null && !row.containsProperty(head) && head.endsWith("_id")) {
			v = row.get(head);
		}
		String ref = row.getDataEntityType() == null ? null : row.getDataEntityType().refOf(head);
		if (v != null && ref != null && rest != null && !"id".equals(rest) && !(v instanceof DynamicObject)) {
			v = HostStore.reference(ref, v);
		}
		if (rest == null) {
			out.add(v);
		} else if (v instanceof DynamicObject) {
			out.addAll(values((DynamicObject) v, null, rest));
		} else if (v instanceof DynamicObjectCollection) {
			for (DynamicObject e : (DynamicObjectCollection) v) {
				out.addAll(values(e, null, rest));
			}
		} else {
			out.add(v != null && "id".equals(rest) ? v : null);
		}
		return out;
	}

	public static boolean matches(DynamicObject row, Map<String, DynamicObject> bound, QFilter[] filters) {
		if (filters == null) {
			return true;
		}
		for (QFilter f : filters) {
			if (f != null && !f.test(p -> values(row, bound, p))) {
				return false;
			}
		}
		return true;
	}

	/** The stored rows of an entity that match (not copies). */
	public static List<DynamicObject> filter(String entity, QFilter[] filters) {
		List<DynamicObject> out = new ArrayList<>();
		for (DynamicObject row : HostStore.rows(entity)) {
			if (matches(row, null, filters)) {
				out.add(row);
			}
		}
		return out;
	}

	/** Select list items as {field path, result key}. */
	public static List<String[]> selectItems(String fields) {
		List<String[]> items = new ArrayList<>();
		if (fields == null) {
			return items;
		}
		for (String part : fields.split(",")) {
			String s = part.trim();
			if (s.isEmpty()) {
				continue;
			}
			String[] words = s.split("\\s+");
			if (words.length == 3 && "as".equalsIgnoreCase(words[1])) {
				items.add(new String[]{words[0], words[2]});
			} else if (words.length == 2) {
				items.add(new String[]{words[0], words[1]});
			} else {
				items.add(new String[]{s, s});
			}
		}
		return items;
	}

	/** Flat result rows keyed by the selected field texts or aliases. */
	public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
		List<String[]> items = selectItems(fields);
		List<Object[]> found = new ArrayList<>();
		MainEntityType type = MainEntityType.flat(entity);
		for (DynamicObject row : HostStore.rows(entity)) {
			Set<String> entries = new LinkedHashSet<>();
			for (String[] item : items) {
				String head = item[0].split("\\.")[0];
				if (row.values().get(head) instanceof DynamicObjectCollection) {
					entries.add(head);
				}
			}
			List<Map<String, DynamicObject>> bindings = new ArrayList<>();
			bindings.add(new LinkedHashMap<>());
			for (String key : entries) {
				List<Map<String, DynamicObject>> next = new ArrayList<>();
				DynamicObjectCollection c = (DynamicObjectCollection) row.values().get(key);
				for (Map<String, DynamicObject> b : bindings) {
					if (c.isEmpty()) {
						Map<String, DynamicObject> nb = new LinkedHashMap<>(b);
						nb.put(key, null);
						next.add(nb);
					}
					for (DynamicObject e : c) {
						Map<String, DynamicObject> nb = new LinkedHashMap<>(b);
						nb.put(key, e);
						next.add(nb);
					}
				}
				bindings = next;
			}
			for (Map<String, DynamicObject> b : bindings) {
				if (!matches(row, b, filters)) {
					continue;
				}
				DynamicObject out = new DynamicObject(type);
				for (String[] item : items) {
					List<Object> vs = values(row, b, item[0]);
					Object v = vs.isEmpty() ? null : vs.get(0);
					out.set(item[1], v instanceof DynamicObjectCollection ? null : flat(v));
				}
				found.add(new Object[]{row, b, out});
			}
		}
		sort(found, orderBy);
		DynamicObjectCollection result = new DynamicObjectCollection(type, null);
		for (Object[] f : found) {
			if (top > 0 && result.size() >= top) {
				break;
			}
			result.add((DynamicObject) f[2]);
		}
		return result;
	}

	private static Object flat(Object v) {
		if (v instanceof DynamicObject) {
			return ((DynamicObject) v).getPkValue();
		}
		return v instanceof Boolean ? v : QFilter.plain(v);
	}

	@SuppressWarnings("unchecked")
	private static void sort(List<Object[]> found, String orderBy) {
		if (orderBy == null || orderBy.trim().isEmpty()) {
			return;
		}
		List<Comparator<Object[]>> parts = new ArrayList<>();
		for (String part : orderBy.split(",")) {
			String[] words = part.trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			String path = words[0];
			boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
			Comparator<Object[]> c = Comparator.comparing(f -> {
				DynamicObject out = (DynamicObject) f[2];
				if (out.containsProperty(path)) {
					return out.get(path);
				}
				List<Object> vs = values((DynamicObject) f[0], (Map<String, DynamicObject>) f[1], path);
				return vs.isEmpty() ? null : vs.get(0);
			}, QFilter::compare);
			parts.add(desc ? c.reversed() : c);
		}
		Comparator<Object[]> all = (a, b) -> {
			for (Comparator<Object[]> c : parts) {
				int r = c.compare(a, b);
				if (r != 0) {
					return r;
				}
			}
			return 0;
		};
		Collections.sort(found, all);
	}
}
