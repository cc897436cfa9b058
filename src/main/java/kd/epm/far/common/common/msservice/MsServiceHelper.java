/*
 * Passes the call through unchanged to DispatchServiceHelper.invokeBizService; the caller must
 * cast the untyped result.
 */
package kd.epm.far.common.common.msservice;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Calls a service of another application.
 */
public class MsServiceHelper {

	public static Object invokeService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
		return DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName, params);
	}
}
