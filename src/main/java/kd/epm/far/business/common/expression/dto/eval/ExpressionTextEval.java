/*
 * A node whose source is one plain text piece, or the whole expression when it is the root.
 */
package kd.epm.far.business.common.expression.dto.eval;

import kd.epm.far.business.common.expression.base.AbstractExpressionEval;

/**
 * 表达式里的普通文本片段；整段表达式的根节点也用它，其子节点依次为文本片段与数据集标签
 */
public class ExpressionTextEval extends AbstractExpressionEval {

	public ExpressionTextEval(String source) {
		setSource(source);
	}
}
