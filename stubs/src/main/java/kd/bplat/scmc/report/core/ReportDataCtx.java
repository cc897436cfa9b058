// Stand-in for the host platform's supply-chain report engine: one report run, its parameters and written results.
package kd.bplat.scmc.report.core;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bplat.scmc.report.common.QueryParam;

public class ReportDataCtx {
	private final QueryParam param;
	private final Job job = new Job();

	public ReportDataCtx(QueryParam param) {
		this.param = param;
	}

	public QueryParam getParam() {
		return param;
	}

	public Job getCurrentJob() {
		return job;
	}

	public static class Job {
		private final Map<String, DataSet> written = new HashMap<>();

		public void write(String outId, DataSet dataSet) {
			written.put(outId, dataSet);
		}

		public DataSet readDataSet(String outId) {
			return written.get(outId);
		}
	}
}
