package kd.epm.far.business.common.dataset.calculate.cal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.epm.far.business.common.dataset.calculate.dto.FormularLogInfo;

/**
 * 按计算 id 暂存一次取数的公式日志，由组件计算取走
 */
public class CalculateCacheHelper {

	private static final Map<Long, FormularLogInfo> FORMULAR_LOGS = new ConcurrentHashMap<>(16);

	public static void putFormularLogInfo(Long calcId, FormularLogInfo logInfo) {
		if (calcId != null && logInfo != null) {
			FORMULAR_LOGS.put(calcId, logInfo);
		}
	}

	public static FormularLogInfo getAndRemoveFormularLogInfo(Long calcId) {
		return calcId == null ? null : FORMULAR_LOGS.remove(calcId);
	}
}
