// Stand-in for the host platform: deletes rows from the entity store.
package kd.bos.servicehelper.operation;

import host.HostStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QueryEngine;

public class DeleteServiceHelper {
	public static int delete(String entity, QFilter[] filters) {
		int n = 0;
		for (DynamicObject row : QueryEngine.filter(entity, filters)) {
			if (HostStore.remove(entity, row.getPkValue())) {
				n++;
			}
		}
		return n;
	}

	public static void delete(MainEntityType type, Object[] pks) {
		for (Object pk : pks) {
			HostStore.remove(type.getEntityName(), pk);
		}
	}
}
