/*
 * Each public writer builds a localized description from its arguments and hands it to write,
 * which stores one operation-log record tagged with a form number. Blank values stand in for a
 * missing model or record. Each call saves its own record straight away; nothing is batched or
 * kept between calls.
 */
package kd.epm.far.business.fidm.base;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.far.business.common.model.dto.ModelInfo;
import kd.epm.far.common.common.log.oplog.OperationName;
import kd.epm.far.common.common.log.oplog.OperationResult;

/**
 * Writes the disclosure operation logs (configuration, template chapters, reports).
 */
public class DisclosureLogHelper {

	/**
	 * The platform entity that every record is created from.
	 */
	private static final String OPLOG_ENTITY = "bos_log_operation";

	/**
	 * Set as the business app id on every record.
	 */
	private static final String APPID = "fidm";

	/**
	 * The description carries the configuration number and its value in the two format slots.
	 */
	public static void writeConfigLog(OperationResult result, OperationName opName, String number, String value) {
		String desc = String.format(ResManager.loadKDString("配置项：%1$s，值：%2$s", "DisclosureLogHelper_0", "epm-far-business", new Object[0]), number, value);
		write("fidm_configsetting", opName, desc, result);
	}

	/**
	 * The template is shown by its number and the chapter by its name; a null model, template or
	 * chapter gives an empty slot.
	 */
	public static void writeTemplateChapter(OperationResult result, OperationName opName, ModelInfo modelInfo, DynamicObject template, DynamicObject chapter) {
		String desc = String.format(ResManager.loadKDString("体系：%1$s，报告模板：%2$s，章节：%3$s", "DisclosureLogHelper_1", "epm-far-business", new Object[0]),
				getNumber(modelInfo), getString(template, "number"), getString(chapter, "name"));
		write("fidm_chapter", opName, desc, result);
	}

	/**
	 * Same as the template variant, but the report is shown by its name.
	 */
	public static void writeReportChapter(OperationResult result, OperationName opName, ModelInfo modelInfo, DynamicObject report, DynamicObject chapter) {
		String desc = String.format(ResManager.loadKDString("体系：%1$s，报告：%2$s，章节：%3$s", "DisclosureLogHelper_2", "epm-far-business", new Object[0]),
				getNumber(modelInfo), getString(report, "name"), getString(chapter, "name"));
		write("fidm_report", opName, desc, result);
	}

	public static void writeReportOper(OperationResult result, ModelInfo modelInfo, DynamicObject report, OperationName opName) {
		String desc = String.format(ResManager.loadKDString("体系：%1$s，报告：%2$s", "DisclosureLogHelper_3", "epm-far-business", new Object[0]),
				getNumber(modelInfo), getString(report, "name"));
		write("fidm_report", opName, desc, result);
	}

	/**
	 * Always logged as CREATE, and the new report appears by id rather than name; a null reportId
	 * prints as "null" through String.format.
	 */
	public static void writeReportCreate(OperationResult result, ModelInfo modelInfo, DynamicObject template, Long reportId) {
		String desc = String.format(ResManager.loadKDString("体系：%1$s，报告模板：%2$s，报告：%3$s", "DisclosureLogHelper_4", "epm-far-business", new Object[0]),
				getNumber(modelInfo), getString(template, "number"), reportId);
		write("fidm_report", OperationName.CREATE, desc, result);
	}

	/**
	 * A null model gives "" so that one missing argument does not stop the log from being written.
	 */
	private static String getNumber(ModelInfo modelInfo) {
		return modelInfo == null ? "" : modelInfo.getNumber();
	}

	private static String getString(DynamicObject dy, String field) {
		return dy == null ? "" : dy.getString(field);
	}

	/**
	 * The form number decides which form the record is filed under in the log.
	 */
	private static void write(String formNumber, OperationName opName, String desc, OperationResult result) {
		DynamicObject log = BusinessDataServiceHelper.newDynamicObject(OPLOG_ENTITY);
		log.set("bizappid", APPID);
		log.set("bizobjid", formNumber);
		log.set("opname", opName.getName());
		// The description gets a full-width comma, then the operation name and the result name
		// joined with no separator, so one record reads as "description，<operation><result>".
		log.set("opdescription", desc + "，" + opName.getName() + result.getName());
		// The user comes from the current request context, so this needs a logged-in request
		// thread.
		log.set("user", RequestContext.get().getCurrUserId());
		log.set("opdate", TimeServiceHelper.now());
		// The save happens on every call, so a failure here reaches the caller of the writer.
		SaveServiceHelper.save(new DynamicObject[]{log});
	}
}
