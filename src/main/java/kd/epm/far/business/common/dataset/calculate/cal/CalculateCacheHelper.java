/*
 * Holds the formula log of each calculation id in one process-wide map until
 * getAndRemoveFormularLogInfo takes it out.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.epm.far.business.common.dataset.calculate.dto.FormularLogInfo;

/**
 * 按计算 id 暂存一次取数的公式日志，由组件计算取走。
 * Logs nobody takes (runs outside a component) are dropped oldest first beyond MAX_LOGS.
 */
public class CalculateCacheHelper {

	private static final int MAX_LOGS = 1000;

	/**
	 * An insertion-ordered map wrapped for thread safety. removeEldestEntry drops the first
	 * inserted entry once the size passes MAX_LOGS, so the 1001st log evicts the oldest. Replacing
	 * an existing id keeps its original position.
	 */
	private static final Map<Long, FormularLogInfo> FORMULAR_LOGS = Collections.synchronizedMap(
			new LinkedHashMap<Long, FormularLogInfo>(16) {
				private static final long serialVersionUID = 1L;

				@Override
				protected boolean removeEldestEntry(Map.Entry<Long, FormularLogInfo> eldest) {
					return size() > MAX_LOGS;
				}
			});

	public static void putFormularLogInfo(Long calcId, FormularLogInfo logInfo) {
		// Null ids or logs are ignored rather than stored.
		if (calcId != null && logInfo != null) {
			FORMULAR_LOGS.put(calcId, logInfo);
		}
	}

	public static FormularLogInfo getAndRemoveFormularLogInfo(Long calcId) {
		return calcId == null ? null : FORMULAR_LOGS.remove(calcId);
	}
}
