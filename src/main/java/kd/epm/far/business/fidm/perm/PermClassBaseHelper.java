/*
 * Works out the current user's permission code on one row of a permission-classed entity. getPerm
 * checks that the row exists, then write permission, then read permission. isNoPerm and getIds are
 * the shared building blocks used by the report and template helpers.
 */
package kd.epm.far.business.fidm.perm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.perm.PermissionHelper;
import kd.epm.far.common.common.enums.Permission.DataTypeEnum;

/**
 * Permission codes of the disclosure objects: "1" no permission, "2" read only, "3" write.
 */
public class PermClassBaseHelper {

	public static boolean isNoPerm(String perm) {
		// The code is compared as a string against the NOPERM index, so null is not counted as no
		// permission.
		return DataTypeEnum.NOPERM.getIndex().equals(perm);
	}

	/**
	 * The current user's permission code on one row of a permission-classed entity. A missing row
	 * gives no permission.
	 */
	protected static String getPerm(Long modelId, String entityName, Long id) {
		// Existence is checked first, so a deleted row gives no permission before any permission
		// lookup runs.
		if (!QueryServiceHelper.exists(entityName, new QFilter("id", "=", id).toArray())) {
			return DataTypeEnum.NOPERM.getIndex();
		}
		// Write is tested before read, so a row that passes both reports write.
		if (PermissionHelper.hasWritePerm(modelId, entityName, id)) {
			return DataTypeEnum.WRITEIN.getIndex();
		}
		// Read permission holds when the row still matches once the read-and-write permission
		// filter is added.
		QFilter[] readFilter = new QFilter[]{new QFilter("id", "=", id), PermissionHelper.getReadAndWritePermFilter(modelId, entityName)};
		if (QueryServiceHelper.exists(entityName, readFilter)) {
			return DataTypeEnum.READONLY.getIndex();
		}
		return DataTypeEnum.NOPERM.getIndex();
	}

	protected static boolean isNoPerm(Long modelId, String entityName, Long id) {
		return isNoPerm(getPerm(modelId, entityName, id));
	}

	protected static List<Long> getIds(String entityName, QFilter[] filters, String orderBy) {
		List<Long> ids = new ArrayList<>(16);
		// The ids come back in orderBy order; the list is empty when nothing matches.
		for (DynamicObject dy : QueryServiceHelper.query(entityName, "id", filters, orderBy)) {
			ids.add(dy.getLong("id"));
		}
		return ids;
	}
}
