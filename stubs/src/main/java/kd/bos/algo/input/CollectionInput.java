// Stand-in for the host platform: rows given as a collection of value arrays in RowMeta order.
package kd.bos.algo.input;

import java.util.Collection;

import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;

public class CollectionInput implements Input {

	private final RowMeta rowMeta;
	private final Collection<Object[]> data;

	public CollectionInput(RowMeta rowMeta, Collection<Object[]> data) {
		this.rowMeta = rowMeta;
		this.data = data;
	}

	@Override
	public RowMeta getRowMeta() {
		return rowMeta;
	}

	@Override
	public Collection<Object[]> getData() {
		return data;
	}
}
