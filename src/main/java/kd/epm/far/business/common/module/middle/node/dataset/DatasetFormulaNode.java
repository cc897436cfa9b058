/*
 * Bean holding a formula id as a string; the long constructor turns, for example, 0 into "0".
 */
package kd.epm.far.business.common.module.middle.node.dataset;

/**
 * The formula (multi-value row) of a dataset a module uses; id is "0" for none.
 */
public class DatasetFormulaNode {

	public String id;

	public DatasetFormulaNode() {
	}

	public DatasetFormulaNode(long id) {
		this.id = String.valueOf(id);
	}
}
