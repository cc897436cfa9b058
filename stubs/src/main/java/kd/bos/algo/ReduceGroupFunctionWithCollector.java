// Stand-in for the host platform: turns the rows of one group into output rows of getResultRowMeta().
package kd.bos.algo;

import java.io.Serializable;
import java.util.Iterator;

public abstract class ReduceGroupFunctionWithCollector implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract RowMeta getResultRowMeta();

	public abstract void reduce(Iterator<Row> iterator, Collector collector);
}
