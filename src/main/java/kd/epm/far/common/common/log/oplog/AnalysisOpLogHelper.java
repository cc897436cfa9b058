/*
 * Builds the log text from an AnalysisOpLogParam and saves one bos_log_operation record at once,
 * stamped with the current user and the server time.
 */
package kd.epm.far.common.common.log.oplog;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Writes operation-log entries into the platform's operation log.
 */
public class AnalysisOpLogHelper {

	private static final String OPLOG_ENTITY = "bos_log_operation";

	/**
	 * The description is the category pattern filled with the format params, then the operation
	 * name and the result, e.g. "体系：M01，新建体系成功".
	 */
	public static void writeOperationLog(AnalysisOpLogParam param) {
		// The operation name, category and result must all be set on the param, since each is read
		// here with a method call.
		String opName = param.getOpName().getName();
		String description = String.format(param.getOpCategory().getPattern(), param.getFormatParams())
				+ "，" + opName + param.getResult().getName();
		DynamicObject log = BusinessDataServiceHelper.newDynamicObject(OPLOG_ENTITY);
		log.set("bizappid", param.getAppId());
		log.set("bizobjid", param.getFormNumber());
		log.set("opname", opName);
		log.set("opdescription", description);
		log.set("user", RequestContext.get().getCurrUserId());
		log.set("opdate", TimeServiceHelper.now());
		// Each call saves one record in its own save call; nothing is batched.
		SaveServiceHelper.save(new DynamicObject[]{log});
	}
}
