/*
 * Applies the permission-class rights of the current user, taken from the request context, to
 * queries and checks on one entity of a disclosure model. Every method goes through
 * getPermissionMap, which asks PermClassEntityHelper for the none, read and write id sets. Objects
 * in none of the three sets, such as those without a class, count as fully allowed.
 */
package kd.epm.far.business.common.perm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.perm.permclass.PermClassEntityHelper;

/**
 * Data permission of the current user on objects with permission classes (see
 * PermClassEntityHelper).
 */
public class PermissionHelper {

	/**
	 * Leaves out the objects of the entity the user may not see.
	 */
	public static QFilter getReadAndWritePermFilter(long modelId, String entityName) {
		// Only ids with no right are left out, so read-only, writable and unclassed objects all
		// pass.
		return new QFilter("id", "not in", getPermissionMap(modelId, entityName).get(PermClassEntityHelper.PERM_NONE));
	}

	/**
	 * Ids of the entity's objects the user may change.
	 */
	public static List<Long> getWritePermData(long modelId, String entityName) {
		Map<String, Set<Long>> perms = getPermissionMap(modelId, entityName);
		Set<Long> denied = new HashSet<>(perms.get(PermClassEntityHelper.PERM_NONE));
		denied.addAll(perms.get(PermClassEntityHelper.PERM_READ));
		List<Long> ids = new ArrayList<>(16);
		// The query has no model condition, so it returns every id of the entity except the denied
		// ones.
		for (DynamicObject row : QueryServiceHelper.query(entityName, "id", new QFilter("id", "not in", denied).toArray())) {
			ids.add(row.getLong("id"));
		}
		return ids;
	}

	public static boolean hasWritePerm(long modelId, String entityName, long id) {
		Map<String, Set<Long>> perms = getPermissionMap(modelId, entityName);
		// An id in neither set, such as an unclassed one, counts as writable.
		return !perms.get(PermClassEntityHelper.PERM_NONE).contains(id) && !perms.get(PermClassEntityHelper.PERM_READ).contains(id);
	}

	/**
	 * Gives the object the permission class (none when the id is not valid); the status does not
	 * change what is saved.
	 */
	public static void savePermClassEntity(long modelId, long id, String entityName, Long permClassId, OperationStatus status) {
		PermClassEntityHelper.savePermClass(entityName, id, modelId, permClassId);
	}

	private static Map<String, Set<Long>> getPermissionMap(long modelId, String entityName) {
		return PermClassEntityHelper.getFIDMPermissionMap(entityName, modelId, RequestContext.get().getCurrUserId());
	}
}
