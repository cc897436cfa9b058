/*
 * One member text of a column condition, compared with row cells ignoring case; "$All" accepts any
 * cell.
 */
package kd.epm.far.business.common.expression.dto.eval.ds;

import kd.epm.far.business.common.expression.base.AbstractExpressionConditionItem;

/**
 * 数据集标签列条件的一个成员
 */
public class ExpressionDSConditionItem extends AbstractExpressionConditionItem {

	public ExpressionDSConditionItem() {
	}

	public ExpressionDSConditionItem(String source) {
		setSource(source);
	}
}
