/*
 * Decides whether an expression is a spreadsheet formula, and strips its leading "=" before it is
 * evaluated.
 */
package kd.epm.far.business.common.expression.calculate.func;

import java.util.Locale;

/**
 * 计算标识：以 "=" 开头的表达式按电子表格公式计算（含 PIVOT 的除外）
 */
public class ExpressionFuncSplitFlagHelper {

	private static final String EXPRESSION_FLAG = "=";
	private static final String PIVOT = "PIVOT";

	public static boolean containExpressionFlag(String source) {
		// PIVOT is searched for anywhere, ignoring case, so "=pivot(A1)" is not a formula.
		return source != null && source.trim().startsWith(EXPRESSION_FLAG)
				&& !source.toUpperCase(Locale.ENGLISH).contains(PIVOT);
	}

	/**
	 * Drops the leading "=" so the rest can be given to the spreadsheet engine.
	 */
	public static String replaceExpressionFlag(String expression) {
		// Null input throws. Only one "=" is removed, so " ==1" gives "=1".
		String text = expression.trim();
		return text.startsWith(EXPRESSION_FLAG) ? text.substring(EXPRESSION_FLAG.length()) : text;
	}
}
