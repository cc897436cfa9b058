// Stand-in for the host platform: loads full rows (copies, references resolved on access) from the entity store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.HostStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QueryEngine;

public class BusinessDataServiceHelper {
	public static DynamicObject newDynamicObject(String entity) {
		return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
	}

	public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
		return load(entity, fields, filters, null);
	}

	public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
		return load(entity, fields, filters, orderBy, -1);
	}

	/**
	 * The fields argument is ignored here, so every property of each row is loaded. The platform's
	 * BusinessDataServiceHelper.load loads only the listed properties.
	 */
	public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy, int top) {
		List<DynamicObject> rows = new ArrayList<>();
		for (DynamicObject row : QueryEngine.query(entity, "id", filters, orderBy, top)) {
			DynamicObject one = HostStore.find(entity, row.get("id"));
			if (one != null && rows.stream().noneMatch(r -> r.getPkValue().equals(one.getPkValue()))) {
				rows.add(one);
			}
		}
		return rows.toArray(new DynamicObject[0]);
	}

	public static DynamicObject[] load(Object[] pks, MainEntityType type) {
		List<DynamicObject> rows = new ArrayList<>();
		for (Object pk : pks) {
			DynamicObject one = HostStore.find(type.getEntityName(), pk);
			if (one != null) {
				rows.add(one);
			}
		}
		return rows.toArray(new DynamicObject[0]);
	}

	public static DynamicObject loadSingle(Object pk, String entity) {
		return HostStore.find(entity, pk);
	}

	public static DynamicObject loadSingle(Object pk, String entity, String fields) {
		return HostStore.find(entity, pk);
	}

	public static DynamicObject loadSingle(String entity, QFilter[] filters) {
		return loadSingle(entity, null, filters);
	}

	public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
		DynamicObject[] rows = load(entity, fields, filters);
		return rows.length == 0 ? null : rows[0];
	}

	/**
	 * Each call reads the store again and nothing is cached, unlike the platform, whose
	 * loadFromCache reads through its cache.
	 */
	public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
		return byId(load(entity, fields, filters));
	}

	public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters, String orderBy) {
		return byId(load(entity, fields, filters, orderBy));
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entity) {
		return loadSingle(pk, entity);
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entity, String fields) {
		return loadSingle(pk, entity);
	}

	public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
		return loadSingle(entity, null, filters);
	}

	public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
		return loadSingle(entity, fields, filters);
	}

	private static Map<Object, DynamicObject> byId(DynamicObject[] rows) {
		Map<Object, DynamicObject> map = new LinkedHashMap<>();
		for (DynamicObject row : rows) {
			map.put(row.getPkValue(), row);
		}
		return map;
	}
}
