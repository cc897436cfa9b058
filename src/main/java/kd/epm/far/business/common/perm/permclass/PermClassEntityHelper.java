/*
 * Stores and evaluates the permission class attached to a data object. The save methods write or
 * clear one bcm_permclass_entity row per object, taking the class either from a given id or from
 * the choice on a form. getPermissionMap reads all classed objects of an entity in a model. It
 * then sorts their ids into the none, read and write sets according to the user's grants in
 * bcm_auth_info, or puts all of them in write for an administrator.
 */
package kd.epm.far.business.common.perm.permclass;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.far.business.common.business.serviceHelper.MemberPermHelper;
import kd.epm.far.common.common.enums.ApplicationTypeEnum;
import kd.epm.far.common.common.util.LongUtil;

/**
 * Permission classes of data objects. An object of a model may be given a permission class
 * (bcm_permclass_entity: entityname, entityid, fidmmodel, permclass); a user's right on the objects
 * of a class is in bcm_auth_info (fidmmodel, permclass, user, perm: "1" none, "2" read, "3" read
 * and write), and a class that does not list the user gives none. Objects without a class, and
 * every object for a model administrator, are free.
 */
public class PermClassEntityHelper {

	public static final String ENTITY = "bcm_permclass_entity";
	public static final String AUTH_ENTITY = "bcm_auth_info";
	public static final String PERM_NONE = "1";
	public static final String PERM_READ = "2";
	public static final String PERM_WRITE = "3";
	private static final String PERMCLASS = "permclass";
	private static final String MODEL_FIELD = "fidmmodel";

	/**
	 * Gives the object the permission class, or takes its class away when the id is not valid.
	 */
	public static void savePermClass(String entityName, Long entityId, Long modelId, Long permClassId) {
		// The row is found by entity name and object id only, not by model, so an object has one
		// class row in any model, and saving overwrites both its model and its class.
		QFilter filter = new QFilter("entityname", "=", entityName);
		filter.and("entityid", "=", entityId);
		if (!LongUtil.isvalidLong(permClassId)) {
			// Deleting the row leaves the object unclassed and therefore free for every user.
			DeleteServiceHelper.delete(ENTITY, filter.toArray());
			return;
		}
		DynamicObject row = BusinessDataServiceHelper.loadSingle(ENTITY, filter.toArray());
		if (row == null) {
			row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
			row.set("entityname", entityName);
			row.set("entityid", entityId);
		}
		row.set(MODEL_FIELD, modelId);
		row.set(PERMCLASS, permClassId);
		SaveServiceHelper.save(new DynamicObject[]{row});
	}

	/**
	 * Saves the permission class chosen in the form's "permclass" field.
	 */
	public static void savePermClass(IDataModel dataModel, String entityName, Long entityId, Long modelId,
			OperationStatus status, String modelField) {
		saveDiscPermClass(dataModel, entityName, entityId, modelId, status, modelField, "");
	}

	/**
	 * Saves the permission class chosen in the form field permClassField ("" for "permclass").
	 * modelField names the model field of the form, and a new object (ADDNEW) has no class to
	 * replace.
	 */
	public static void saveDiscPermClass(IDataModel dataModel, String entityName, Long entityId, Long modelId,
			OperationStatus status, String modelField, String permClassField) {
		Object value = dataModel.getValue(permClassField == null || permClassField.isEmpty() ? PERMCLASS : permClassField);
		// The field may hold a base-data object, whose id is taken, or a raw value that LongUtil
		// converts.
		Long permClassId = value instanceof DynamicObject ? Long.valueOf(((DynamicObject) value).getLong("id"))
				: LongUtil.toLong(value);
		// For a new object an empty choice saves nothing; on an edit, an empty choice reaches
		// savePermClass and removes any existing class.
		if (status == OperationStatus.ADDNEW && !LongUtil.isvalidLong(permClassId)) {
			return;
		}
		savePermClass(entityName, entityId, modelId, permClassId);
	}

	/**
	 * The current right of the user on the classed objects of the entity in a disclosure model:
	 * "1", "2" and "3" to the object ids; a model administrator of the disclosure app has "3" on all.
	 */
	public static Map<String, Set<Long>> getFIDMPermissionMap(String entityName, Long modelId, Long userId) {
		return getPermissionMap(entityName, modelId, userId, ApplicationTypeEnum.FIDM);
	}

	/**
	 * As getFIDMPermissionMap, with the administrators of the analysis app.
	 */
	public static Map<String, Set<Long>> getFARPermissionMap(String entityName, Long modelId, Long userId) {
		return getPermissionMap(entityName, modelId, userId, ApplicationTypeEnum.FAR);
	}

	private static Map<String, Set<Long>> getPermissionMap(String entityName, Long modelId, Long userId,
			ApplicationTypeEnum app) {
		// All three keys are always present, so callers such as PermissionHelper can call get
		// without a null check.
		Map<String, Set<Long>> result = new HashMap<>(4);
		result.put(PERM_NONE, new HashSet<>(16));
		result.put(PERM_READ, new HashSet<>(16));
		result.put(PERM_WRITE, new HashSet<>(16));
		QFilter filter = new QFilter("entityname", "=", entityName);
		filter.and(MODEL_FIELD, "=", modelId);
		Map<Long, Long> classByObject = new HashMap<>(16);
		for (DynamicObject row : QueryServiceHelper.query(ENTITY, "entityid," + PERMCLASS, filter.toArray())) {
			classByObject.put(row.getLong("entityid"), row.getLong(PERMCLASS));
		}
		// With no classed object, the admin and grant queries are skipped and the three sets stay
		// empty.
		if (classByObject.isEmpty()) {
			return result;
		}
		boolean admin = MemberPermHelper.isDiscModelAdmin(modelId, app.getAppnum());
		Map<Long, String> permByClass = admin ? new HashMap<>(0) : getUserPerms(modelId, userId);
		for (Map.Entry<Long, Long> entry : classByObject.entrySet()) {
			// A class with no grant for the user falls to none. Example: object 10 in class 5 and
			// object 11 in class 6, with the user granted 2 on class 5 only: 10 goes to read and
			// 11 to none.
			String perm = admin ? PERM_WRITE : permByClass.getOrDefault(entry.getValue(), PERM_NONE);
			result.get(perm).add(entry.getKey());
		}
		return result;
	}

	/**
	 * Permission class id to the user's right on it.
	 */
	private static Map<Long, String> getUserPerms(Long modelId, Long userId) {
		QFilter filter = new QFilter(MODEL_FIELD, "=", modelId);
		filter.and("user", "=", userId);
		Map<Long, String> perms = new HashMap<>(16);
		for (DynamicObject row : QueryServiceHelper.query(AUTH_ENTITY, PERMCLASS + ",perm", filter.toArray())) {
			// Rights compare as strings, which orders 1, 2 and 3 as numbers would: grants of 2 and
			// 3 on one class leave 3, whatever order the rows come in.
			String perm = row.getString("perm");
			String old = perms.get(row.getLong(PERMCLASS));
			// With several grants the widest one counts.
			if (old == null || perm.compareTo(old) > 0) {
				perms.put(row.getLong(PERMCLASS), perm);
			}
		}
		return perms;
	}
}
