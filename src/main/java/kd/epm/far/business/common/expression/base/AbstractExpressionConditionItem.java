/*
 * Base type for one item of a column condition; it holds only the item's source text.
 */
package kd.epm.far.business.common.expression.base;

/**
 * 数据集标签里一个列条件的一项（成员编码或 $All 等特殊变量），source 为原文
 */
public abstract class AbstractExpressionConditionItem {

	private String source;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
