// Stand-in for the host platform: a user's permissions; the user may do everything unless host.HostServices restricts it.
package kd.bos.servicehelper.permission;

import java.util.List;

import host.HostServices;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.permission.api.HasPermOrgResult;

/** A restriction is the answer to "bos/permission/PermissionService/<method>": the permitted ids, or the data rule filter. */
public class PermissionServiceHelper {
	private static final String KEY = "bos/permission/PermissionService/";

	@SuppressWarnings("unchecked")
	public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
		String key = KEY + "getAllPermOrgs";
		if (!HostServices.answers(key)) {
			return new HasPermOrgResult(true, null);
		}
		return new HasPermOrgResult(false, (List<Long>) HostServices.call(key, new Object[] { userId, appId, entityNum, permItemId }));
	}

	public static QFilter getDataPermWithOrg(long userId, String appId, String entityNum) {
		return (QFilter) HostServices.call(KEY + "getDataPermWithOrg", new Object[] { userId, appId, entityNum });
	}

	@SuppressWarnings("unchecked")
	public static HasPermDimObjResult getUserHasPermDimObjs(long userId, String dimEntity) {
		String key = KEY + "getUserHasPermDimObjs";
		if (!HostServices.answers(key)) {
			return new HasPermDimObjResult(true, null);
		}
		return new HasPermDimObjResult(false, (List<Long>) HostServices.call(key, new Object[] { userId, dimEntity }));
	}
}
