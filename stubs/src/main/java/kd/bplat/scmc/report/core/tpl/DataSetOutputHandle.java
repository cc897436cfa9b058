// Stand-in for the host platform's supply-chain report engine: keeps the id of the result a query wrote.
package kd.bplat.scmc.report.core.tpl;

import kd.bos.algo.DataSet;

public class DataSetOutputHandle implements IOutputHandle {
	private String outId;

	@Override
	public void output(String outId, DataSet dataSet) {
		this.outId = outId;
	}

	public String getOutId() {
		return outId;
	}
}
