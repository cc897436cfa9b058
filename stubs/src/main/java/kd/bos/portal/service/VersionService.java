// Stand-in for the host platform: the installed products' versions, as host.HostServices answers "bos/portal/VersionService/getVersionInfos" (none if unanswered).
package kd.bos.portal.service;

import java.util.ArrayList;
import java.util.List;

import host.HostServices;
import kd.bos.portal.service.bo.Version;

public class VersionService {
	@SuppressWarnings("unchecked")
	public static List<Version> getVersionInfos() {
		String key = "bos/portal/VersionService/getVersionInfos";
		if (!HostServices.answers(key)) {
			return new ArrayList<>();
		}
		return (List<Version>) HostServices.call(key, new Object[0]);
	}
}
