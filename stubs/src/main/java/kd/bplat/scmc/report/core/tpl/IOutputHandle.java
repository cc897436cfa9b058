// Stand-in for the host platform's supply-chain report engine: where a report query puts its result.
package kd.bplat.scmc.report.core.tpl;

import kd.bos.algo.DataSet;

public interface IOutputHandle {
	void output(String outId, DataSet dataSet);
}
