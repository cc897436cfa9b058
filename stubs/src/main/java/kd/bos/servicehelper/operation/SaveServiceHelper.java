// Stand-in for the host platform: saves rows to the entity store (new rows and entry rows get ids).
package kd.bos.servicehelper.operation;

import host.HostStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class SaveServiceHelper {
	public static Object[] save(DynamicObject[] rows) {
		for (DynamicObject row : rows) {
			HostStore.store(row);
		}
		return rows;
	}

	public static Object[] save(MainEntityType type, Object[] rows) {
		for (Object row : rows) {
			HostStore.store((DynamicObject) row);
		}
		return rows;
	}

	public static void update(DynamicObject[] rows) {
		save(rows);
	}
}
