// Stand-in for the host platform: calls another app's service; the answers come from host.HostServices.
package kd.bos.servicehelper;

import host.HostServices;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class DispatchServiceHelper {
	public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
		String key = cloudId + "/" + appId + "/" + serviceName + "/" + methodName;
		if (!HostServices.answers(key)) {
			throw new KDException(new ErrorCode("ServiceNotFound", "service not found: %s"), key);
		}
		return HostServices.call(key, args);
	}
}
