/*
 * Finds an unused default number, and a matching name, for a new report template of a model.
 */
package kd.epm.far.business.epmclient;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.common.common.Pair;

/**
 * Report templates made from the client.
 */
public class EpmTemplateServiceHelper {

	/**
	 * The first free number "TMPL001", "TMPL002", ... of the model's templates and the name
	 * "报告模板001" that goes with it.
	 */
	public static Pair<String, String> getDefaultTemplateNumberName(long modelId) {
		int index = 1;
		String number;
		// Probes TMPL001, TMPL002 and so on, one exists query each, and only within this model. If
		// TMPL001 and TMPL002 are taken, the loop stops at TMPL003. Past 999 the format widens to
		// TMPL1000.
		while (true) {
			number = String.format("TMPL%03d", index);
			QFilter filter = new QFilter("model", "=", modelId);
			filter.and("number", "=", number);
			if (!QueryServiceHelper.exists("fidm_template", filter.toArray())) {
				break;
			}
			index++;
		}
		// The name reuses the same index, so TMPL003 pairs with the localized prefix followed by
		// 003.
		String name = ResManager.loadKDString("报告模板", "EpmTemplateServiceHelper_0", "epm-far-business", new Object[0])
				+ String.format("%03d", index);
		return Pair.onePair(number, name);
	}
}
