/*
 * Fixed outcome of one calculation: the evaluation tree, its root's result text, and the validity
 * flag worked out by ExpressionCalculateService.
 */
package kd.epm.far.business.common.expression.dto;

import kd.epm.far.business.common.expression.base.AbstractExpressionEval;

/**
 * 表达式计算结果：结果文本、是否有效（含数据集标签且全部取数成功）与求值树的根
 */
public class ExpressionResult {

	private final AbstractExpressionEval root;
	private final String result;
	/**
	 * False for text without dataset tags, even when nothing failed.
	 */
	private final boolean valiad;

	public ExpressionResult(AbstractExpressionEval root, String result, boolean valiad) {
		this.root = root;
		this.result = result;
		this.valiad = valiad;
	}

	public AbstractExpressionEval getRoot() {
		return root;
	}

	public String getResult() {
		return result;
	}

	public boolean isValiad() {
		return valiad;
	}
}
