// Stand-in for the host platform: receives the rows a ReduceGroupFunctionWithCollector emits.
package kd.bos.algo;

public interface Collector {

	void collect(Object[] values);
}
