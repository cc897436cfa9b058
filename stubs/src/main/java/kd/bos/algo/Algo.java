// Stand-in for the host platform: entry point that builds an in-memory DataSet from inputs.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class Algo {

	public static Algo create(String name) {
		return new Algo();
	}

	// The inputs are appended one after another under the first input's RowMeta.
	public DataSet createDataSet(Input... inputs) {
		RowMeta meta = inputs[0].getRowMeta();
		List<Row> rows = new ArrayList<>();
		for (Input input : inputs) {
			for (Object[] values : input.getData()) {
				rows.add(DataSet.row(meta, values));
			}
		}
		return new DataSet(meta, rows);
	}
}
