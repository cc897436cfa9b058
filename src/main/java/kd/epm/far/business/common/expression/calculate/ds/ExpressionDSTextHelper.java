/*
 * Writes a dataset tag node back in the tag syntax that ExpressionDSSplitHelper parses.
 */
package kd.epm.far.business.common.expression.calculate.ds;

import java.util.stream.Collectors;

import kd.epm.far.business.common.expression.dto.eval.ExpressionDSEval;
import kd.epm.far.business.common.expression.dto.eval.ds.ExpressionDSCondition;

/**
 * 数据集标签写回文本（写法见 ExpressionDSSplitHelper）
 */
public class ExpressionDSTextHelper {

	/**
	 * For example "DS{DS01|FMONEY|Entity=E01,E02}". Null gives "".
	 */
	public static String getText(ExpressionDSEval ds) {
		if (ds == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(ds.getDsFlagType()).append('{');
		sb.append(ds.getDsNumber() == null ? "" : ds.getDsNumber());
		// The value-column part is always written, even when empty, as in "DS{A||Entity=E01}", so
		// the parser still reads the next part as a condition. A null number gives a default tag
		// when read back.
		sb.append('|').append(String.join(",", ds.getMoneySet()));
		for (ExpressionDSCondition condition : ds.getConditions()) {
			sb.append('|').append(condition.getColumnNumber()).append('=');
			sb.append(condition.getItems().stream().map(i -> i.getSource()).collect(Collectors.joining(",")));
		}
		return sb.append('}').toString();
	}
}
