/*
 * Writes and deletes the rows that give users function permissions on a disclosure model. Both
 * public add methods go through addAdmin. addAdmin resolves the app id with getAppID, then adds a
 * permission-user row followed by an admin-role row, each only when it is missing, so repeated
 * calls add nothing. The delete methods remove rows by model and, optionally, by app; they differ
 * in whether they take an app number or an app id.
 */
package kd.epm.far.business.common.perm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.far.common.common.enums.ApplicationTypeEnum;

/**
 * Function permissions of the users of a disclosure model: bcm_permuser (fidmmodel, app, user) makes
 * a user a permission user of the model in an app, bcm_permuserrole (fidmmodel, app, user, role)
 * gives the user a role there. app is the platform app id (see getAppID).
 */
public class FarFunPermissionHelper {

	private static final String PERM_USER = "bcm_permuser";
	private static final String PERM_USER_ROLE = "bcm_permuserrole";
	private static final String MODEL_FIELD = "fidmmodel";

	/**
	 * Makes the user administrator of the model in the analysis app.
	 */
	public static void addFarAdminPermission(Long modelId, Long userId) {
		addAdmin(modelId, userId, ApplicationTypeEnum.FAR);
	}

	/**
	 * Makes the user administrator of the model in the disclosure app.
	 */
	public static void addFidmAdminPermission(Long modelId, Long userId) {
		addAdmin(modelId, userId, ApplicationTypeEnum.FIDM);
	}

	private static void addAdmin(Long modelId, Long userId, ApplicationTypeEnum app) {
		String appId = getAppID(app.getAppnum());
		QFilter filter = new QFilter(MODEL_FIELD, "=", modelId);
		filter.and("app", "=", appId);
		filter.and("user", "=", userId);
		if (!QueryServiceHelper.exists(PERM_USER, filter.toArray())) {
			DynamicObject permUser = BusinessDataServiceHelper.newDynamicObject(PERM_USER);
			permUser.set(MODEL_FIELD, modelId);
			permUser.set("app", appId);
			permUser.set("user", userId);
			SaveServiceHelper.save(new DynamicObject[]{permUser});
		}
		// The role is the app number followed by _admin. Adding the role condition to the same
		// filter makes the second check match model, app, user and role together.
		String role = app.getAppnum() + "_admin";
		filter.and("role", "=", role);
		if (!QueryServiceHelper.exists(PERM_USER_ROLE, filter.toArray())) {
			DynamicObject userRole = BusinessDataServiceHelper.newDynamicObject(PERM_USER_ROLE);
			userRole.set(MODEL_FIELD, modelId);
			userRole.set("app", appId);
			userRole.set("user", userId);
			userRole.set("role", role);
			SaveServiceHelper.save(new DynamicObject[]{userRole});
		}
	}

	/**
	 * Removes every permission user of the model, in all apps.
	 */
	public static void delDmPermUserByModelId(Long modelId) {
		// Only bcm_permuser rows are deleted; role rows in bcm_permuserrole go separately, through
		// delDmPermUserRoleByModelId.
		DeleteServiceHelper.delete(PERM_USER, new QFilter(MODEL_FIELD, "=", modelId).toArray());
	}

	/**
	 * Removes the permission users of the model in one app (by app number).
	 */
	public static void dmDeletePermByModelId(Long modelId, String appNum) {
		QFilter filter = new QFilter(MODEL_FIELD, "=", modelId);
		// The app number is turned into the platform id first, matching how addAdmin stores the
		// app.
		filter.and("app", "=", getAppID(appNum));
		DeleteServiceHelper.delete(PERM_USER, filter.toArray());
	}

	/**
	 * Removes the role assignments of the model in one app (by app id).
	 */
	public static void delDmPermUserRoleByModelId(Long modelId, String appId) {
		QFilter filter = new QFilter(MODEL_FIELD, "=", modelId);
		// appId is used as given, so a caller must pass the id from getAppID, not an app number,
		// unless the platform does not list that app.
		filter.and("app", "=", appId);
		DeleteServiceHelper.delete(PERM_USER_ROLE, filter.toArray());
	}

	/**
	 * The platform id of the app with this number (bos_devportal_bizapp); the number itself when the
	 * platform does not list it.
	 */
	public static String getAppID(String appNum) {
		DynamicObject app = QueryServiceHelper.queryOne("bos_devportal_bizapp", "id", new QFilter("number", "=", appNum).toArray());
		// An unlisted number comes back unchanged, so rows written for such an app hold the number
		// in app.
		return app == null ? appNum : app.getString("id");
	}
}
