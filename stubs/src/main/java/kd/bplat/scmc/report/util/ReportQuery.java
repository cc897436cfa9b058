// Stand-in for the host platform's supply-chain report engine. The report of a configuration reads the rows of the
// entity named by the configuration's number (seeded in host.HostStore), keeps those matching the common filter and
// shows the key columns asked for.
package kd.bplat.scmc.report.util;

import java.util.UUID;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bplat.scmc.report.common.QueryParam;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IOutputHandle;

public class ReportQuery {

	public static ReportDataCtx buildReportDataCtx(QueryParam param) {
		return new ReportDataCtx(param);
	}

	public static void query(ReportDataCtx ctx, IOutputHandle output) {
		QueryParam param = ctx.getParam();
		if (param.getConf() == null) {
			throw new IllegalArgumentException("report configuration missing");
		}
		QFilter[] filters = param.getCommonFs() == null ? null : new QFilter[] { param.getCommonFs() };
		DataSet dataSet = QueryServiceHelper.queryDataSet(ReportQuery.class.getName(), param.getConf().getString("number"),
				String.join(",", param.getShowKeyCols()), filters, null);
		String outId = UUID.randomUUID().toString();
		ctx.getCurrentJob().write(outId, dataSet);
		output.output(outId, dataSet);
	}
}
