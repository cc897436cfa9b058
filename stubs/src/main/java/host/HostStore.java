// Stand-in for the host platform: the in-memory entity store and H2 databases, seeded and read back by the runner and tests.
package host;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;

/**
 * Holds entity rows in memory, per entity, keyed by ids normalized so that whole numbers and digit
 * strings up to 18 long become longs. seed turns maps into rows: language-keyed maps become
 * LocaleStrings, maps under declared references become ids (seeding the referenced row when it
 * carries more than its id), and lists of maps become entry collections. store fills missing ids
 * and entry seq, keeps references as ids, merges over any earlier row, records the save and,
 * inside a transaction, undoes all of it on rollback; remove works the same way for deletes. find
 * returns copies, and fields lists declared properties, then ones inferred from stored values.
 * connection opens in-memory H2 databases named by route and generation, so after reset, which
 * shuts them down and raises the generation, each route gets a fresh database.
 */
public final class HostStore {
	private static final Set<String> LANGS = new HashSet<>(Arrays.asList("zh_CN", "zh_TW", "en_US"));
	private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>();
	private static final Map<String, Map<String, String>> REFS = new LinkedHashMap<>();
	private static final Map<String, Map<String, Object[]>> FIELDS = new LinkedHashMap<>();
	private static final List<Object[]> SAVED = new ArrayList<>();
	private static final List<Object[]> DELETED = new ArrayList<>();
	private static final AtomicLong IDS = new AtomicLong(1_000_000_000_000_000L);
	private static final Set<String> DATABASES = new HashSet<>();
	private static int generation;

	private HostStore() {
	}

	// ---- the seeding contract ----

	public static synchronized void reset() {
		TABLES.clear();
		REFS.clear();
		FIELDS.clear();
		SAVED.clear();
		DELETED.clear();
		ThreadCache.clearAll();
		for (String url : DATABASES) {
			try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
				st.execute("SHUTDOWN");
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
		DATABASES.clear();
		generation++;
	}

	public static synchronized void seed(String entity, List<Map<String, Object>> rows) {
		MainEntityType type = new MainEntityType(entity);
		for (Map<String, Object> map : rows) {
			DynamicObject row = fromMap(type, map, entity, "");
			table(entity).put(row.getPkValue(), row);
		}
	}

	/** Declares that a field (an entry field as "entry.field") references rows of refEntity ("a,b" for either). */
	public static synchronized void ref(String entity, String field, String refEntity) {
		REFS.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(field, refEntity);
	}

	/**
	 * Declares a field's metadata: kind is text, long, decimal, amount, combo (values to names in comboItems) or
	 * basedata (the entity declared by ref).
	 */
	public static synchronized void field(String entity, String field, String kind, String displayName, Map<String, String> comboItems) {
		FIELDS.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(field, new Object[]{kind, displayName, comboItems});
	}

	public static synchronized Map<String, List<Map<String, Object>>> saved() {
		return group(SAVED);
	}

	public static synchronized Map<String, List<Map<String, Object>>> deleted() {
		return group(DELETED);
	}

	public static void sql(String routeKey, String sql) {
		DB.execute(DBRoute.of(routeKey), sql);
	}

	// ---- used by the stand-in classes ----

	public static long newId() {
		return IDS.incrementAndGet();
	}

	public static synchronized String refOf(String entity, String path) {
		Map<String, String> m = REFS.get(entity);
		String ref = m == null ? null : m.get(path);
		if (ref == null && ("creator".equals(path) || "modifier".equals(path))) {
			ref = "bos_user";
		}
		return ref;
	}

	/** The stored rows of an entity as they are (callers must not change them). */
	public static synchronized List<DynamicObject> rows(String entity) {
		Map<Object, DynamicObject> t = TABLES.get(entity);
		return t == null ? new ArrayList<>() : new ArrayList<>(t.values());
	}

	/** A copy of a stored row, or null. */
	public static synchronized DynamicObject find(String entity, Object id) {
		Map<Object, DynamicObject> t = TABLES.get(entity);
		DynamicObject row = t == null ? null : t.get(normId(id));
		return row == null ? null : copy(row);
	}

	/**
	 * The referenced row for a stored id; a row holding only the id when the store lacks it. A field that may
	 * reference rows of several entities is declared with their names joined by commas: the first holding the id wins.
	 */
	public static DynamicObject reference(String entities, Object id) {
		String[] names = entities.split(",");
		for (String entity : names) {
			DynamicObject row = find(entity.trim(), id);
			if (row != null) {
				return row;
			}
		}
		DynamicObject row = new DynamicObject(new MainEntityType(names[0].trim()));
		row.set("id", normId(id));
		return row;
	}

	public static synchronized Object store(DynamicObject obj) {
		String entity = obj.getDataEntityType().getEntityName();
		Object id = normId(obj.getPkValue());
		if (isEmptyId(id)) {
			id = newId();
			obj.set("id", id);
		}
		assignEntryIds(obj);
		DynamicObject stored = toStored(obj, entity, "");
		Map<Object, DynamicObject> table = table(entity);
		DynamicObject prev = table.get(id);
		if (prev != null) {
			DynamicObject merged = copy(prev);
			merged.values().putAll(stored.values());
			stored = merged;
		}
		table.put(id, stored);
		Object[] rec = {entity, toMap(stored)};
		SAVED.add(rec);
		Object key = id;
		TXHandle tx = TX.current();
		if (tx != null) {
			tx.onRollback(() -> {
				synchronized (HostStore.class) {
					if (prev == null) {
						table.remove(key);
					} else {
						table.put(key, prev);
					}
					SAVED.remove(rec);
				}
			});
		}
		return id;
	}

	public static synchronized boolean remove(String entity, Object id) {
		Map<Object, DynamicObject> table = table(entity);
		Object key = normId(id);
		DynamicObject prev = table.remove(key);
		if (prev == null) {
			return false;
		}
		Object[] rec = {entity, toMap(prev)};
		DELETED.add(rec);
		TXHandle tx = TX.current();
		if (tx != null) {
			tx.onRollback(() -> {
				synchronized (HostStore.class) {
					table.put(key, prev);
					DELETED.remove(rec);
				}
			});
		}
		return true;
	}

	/** Declared fields of an entity, then the fields its rows show (types inferred from the values). */
	public static synchronized Map<String, IDataEntityProperty> fields(String entity) {
		Map<String, IDataEntityProperty> result = new LinkedHashMap<>();
		Map<String, Object[]> declared = FIELDS.get(entity);
		if (declared != null) {
			for (Map.Entry<String, Object[]> e : declared.entrySet()) {
				result.put(e.getKey(), declaredProp(entity, e.getKey(), e.getValue()));
			}
		}
		for (DynamicObject row : rows(entity)) {
			inferFields(entity, "", row, result);
		}
		return result;
	}

	public static synchronized Connection connection(String routeKey) throws SQLException {
		String url = "jdbc:h2:mem:host" + generation + "_" + routeKey.replaceAll("\\W", "_") + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
		Connection c = DriverManager.getConnection(url);
		if (DATABASES.add(url)) {
			try (Statement st = c.createStatement()) {
				st.execute("CREATE VIEW KSQL_USERCOLUMNS AS SELECT LOWER(TABLE_NAME) AS KSQL_COL_TABNAME, "
						+ "LOWER(COLUMN_NAME) AS KSQL_COL_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC'");
			}
		}
		return c;
	}

	// ---- internals ----

	private static Map<Object, DynamicObject> table(String entity) {
		return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
	}

	private static Object normId(Object id) {
		if (id instanceof DynamicObject) {
			return normId(((DynamicObject) id).getPkValue());
		}
		if (id instanceof Number && !(id instanceof BigDecimal && ((BigDecimal) id).scale() > 0)) {
			return ((Number) id).longValue();
		}
		if (id instanceof String && ((String) id).matches("-?\\d{1,18}")) {
			return Long.parseLong((String) id);
		}
		return id;
	}

	private static boolean isEmptyId(Object id) {
		return id == null || Long.valueOf(0L).equals(id) || "".equals(id);
	}

	private static void assignEntryIds(DynamicObject obj) {
		for (Object v : obj.values().values()) {
			if (v instanceof DynamicObjectCollection) {
				int seq = 1;
				for (DynamicObject row : (DynamicObjectCollection) v) {
					if (isEmptyId(normId(row.getPkValue()))) {
						row.set("id", newId());
					}
					if (!row.containsProperty("seq")) {
						row.set("seq", seq);
					}
					seq++;
					assignEntryIds(row);
				}
			}
		}
	}

	private static DynamicObject toStored(DynamicObject obj, String entity, String prefix) {
		DynamicObject out = new DynamicObject(obj.getDataEntityType());
		for (Map.Entry<String, Object> e : obj.values().entrySet()) {
			String key = e.getKey();
			Object v = e.getValue();
			if (v instanceof DynamicObjectCollection) {
				DynamicObjectCollection src = (DynamicObjectCollection) v;
				DynamicObjectCollection c = new DynamicObjectCollection(src.getDynamicObjectType(), out);
				for (DynamicObject row : src) {
					c.add(toStored(row, entity, prefix + key + "."));
				}
				v = c;
			} else if (v instanceof DynamicObject) {
				DynamicObject d = (DynamicObject) v;
				String ref = refOf(entity, prefix + key);
				String refEntity = d.getDataEntityType() == null ? null : d.getDataEntityType().getEntityName();
				if (ref == null && refEntity != null && TABLES.containsKey(refEntity)) {
					ref(entity, prefix + key, refEntity);
					ref = refEntity;
				}
				v = ref != null ? normId(d.getPkValue()) : copy(d);
			} else if (v instanceof LocaleString) {
				v = LocaleString.fromMap((LocaleString) v);
			}
			out.set(key, v);
		}
		return out;
	}

	private static DynamicObject copy(DynamicObject obj) {
		DynamicObject out = new DynamicObject(obj.getDataEntityType());
		for (Map.Entry<String, Object> e : obj.values().entrySet()) {
			Object v = e.getValue();
			if (v instanceof DynamicObjectCollection) {
				DynamicObjectCollection src = (DynamicObjectCollection) v;
				DynamicObjectCollection c = new DynamicObjectCollection(src.getDynamicObjectType(), out);
				for (DynamicObject row : src) {
					c.add(copy(row));
				}
				v = c;
			} else if (v instanceof DynamicObject) {
				v = copy((DynamicObject) v);
			} else if (v instanceof LocaleString) {
				v = LocaleString.fromMap((LocaleString) v);
			}
			out.set(e.getKey(), v);
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static DynamicObject fromMap(MainEntityType type, Map<String, Object> map, String entity, String prefix) {
		DynamicObject row = new DynamicObject(type);
		for (Map.Entry<String, Object> e : map.entrySet()) {
			String key = e.getKey();
			Object v = e.getValue();
			if ("id".equals(key)) {
				v = normId(v);
			} else if (v instanceof Map) {
				Map<String, Object> m = (Map<String, Object>) v;
				if (!m.isEmpty() && LANGS.containsAll(m.keySet())) {
					LocaleString ls = new LocaleString();
					m.forEach((k, s) -> ls.put(k, s == null ? null : s.toString()));
					v = ls;
				} else {
					String ref = refOf(entity, prefix + key);
					if (ref != null) {
						ref = ref.split(",")[0].trim();
						v = normId(m.get("id"));
						if (m.size() > 1 && (TABLES.get(ref) == null || !TABLES.get(ref).containsKey(v))) {
							List<Map<String, Object>> one = new ArrayList<>();
							one.add(m);
							seed(ref, one);
						}
					} else {
						v = fromMap(new MainEntityType(key), m, key, "");
					}
				}
			} else if (v instanceof List && !((List<?>) v).isEmpty() && ((List<?>) v).get(0) instanceof Map) {
				MainEntityType entryType = type.entryType(key);
				DynamicObjectCollection c = new DynamicObjectCollection(entryType, row);
				for (Object o : (List<?>) v) {
					c.add(fromMap(entryType, (Map<String, Object>) o, entity, prefix + key + "."));
				}
				v = c;
			}
			row.set(key, v);
		}
		if (isEmptyId(normId(row.getPkValue()))) {
			row.set("id", newId());
		}
		return row;
	}

	private static Map<String, Object> toMap(DynamicObject obj) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : obj.values().entrySet()) {
			Object v = e.getValue();
			if (v instanceof DynamicObjectCollection) {
				List<Map<String, Object>> list = new ArrayList<>();
				for (DynamicObject row : (DynamicObjectCollection) v) {
					list.add(toMap(row));
				}
				v = list;
			} else if (v instanceof DynamicObject) {
				v = toMap((DynamicObject) v);
			} else if (v instanceof LocaleString) {
				v = new LinkedHashMap<>((LocaleString) v);
			}
			map.put(e.getKey(), v);
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, List<Map<String, Object>>> group(List<Object[]> records) {
		Map<String, List<Map<String, Object>>> result = new LinkedHashMap<>();
		for (Object[] rec : records) {
			result.computeIfAbsent((String) rec[0], k -> new ArrayList<>()).add((Map<String, Object>) rec[1]);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static IDataEntityProperty declaredProp(String entity, String field, Object[] spec) {
		String kind = (String) spec[0];
		String name = (String) spec[1];
		FieldProp prop;
		switch (kind) {
			case "long":
				prop = new LongProp(field, name);
				break;
			case "decimal":
				prop = new DecimalProp(field, name);
				break;
			case "amount":
				prop = new AmountProp(field, name);
				break;
			case "combo":
				prop = new ComboProp(field, name, (Map<String, String>) spec[2]);
				break;
			case "basedata":
				prop = new BasedataProp(field, name, refOf(entity, field));
				break;
			default:
				prop = new FieldProp(field, name);
		}
		prop.setParent(new MainEntityType(entity));
		return prop;
	}

	private static void inferFields(String entity, String prefix, DynamicObject row, Map<String, IDataEntityProperty> result) {
		for (Map.Entry<String, Object> e : row.values().entrySet()) {
			String key = e.getKey();
			Object v = e.getValue();
			if (v instanceof DynamicObjectCollection) {
				for (DynamicObject entry : (DynamicObjectCollection) v) {
					inferFields(entity, prefix + key + ".", entry, result);
				}
				continue;
			}
			if ("id".equals(key) || result.containsKey(key)) {
				continue;
			}
			String ref = refOf(entity, prefix + key);
			FieldProp prop;
			if (ref != null) {
				prop = new BasedataProp(key, key, ref);
			} else if (v instanceof BigDecimal || v instanceof Double) {
				prop = new DecimalProp(key, key);
			} else if (v instanceof Long || v instanceof Integer) {
				prop = new LongProp(key, key);
			} else {
				prop = new FieldProp(key, key);
			}
			prop.setParent(row.getDataEntityType());
			result.put(key, prop);
		}
	}
}
