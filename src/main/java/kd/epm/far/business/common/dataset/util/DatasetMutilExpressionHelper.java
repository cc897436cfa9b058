/*
 * Evaluates calculated columns for one result row using a small recursive-descent parser.
 * calculate runs one Parser per column over a working copy of the row. Each result is written back
 * into that copy, which makes it visible to later expressions. Grammar levels go from expression
 * (+ and -) to term (* and /) to factor (signs, parentheses, [column] references and decimal
 * literals). The parser state is the text and a cursor, pos, that every level advances.
 */
package kd.epm.far.business.common.dataset.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.epm.far.business.common.dataset.dto.DatasetCalculateVo;

/**
 * 多行数据集计算列：表达式以 [列编码] 引用本行的列，支持 + - * / 与括号，如 "([FMONEY]-[cost])/[FMONEY]"
 */
public class DatasetMutilExpressionHelper {

	/**
	 * Quotients keep 10 decimal places rounded HALF_UP; for example 1/3 gives 0.3333333333.
	 */
	private static final int DIVIDE_SCALE = 10;

	/**
	 * Evaluates the calculated columns of one row in list order, so a later column may use an
	 * earlier one. A missing or blank cell counts as 0. A division by zero gives null for that
	 * column. A value that is not a number, or a malformed expression, throws.
	 */
	public static Map<String, Object> calculate(List<DatasetCalculateVo> calculateList, Map<String, Object> row) {
		// A copy, so the caller's row is not changed while calculated values still feed later
		// expressions.
		Map<String, Object> values = new LinkedHashMap<>(row);
		Map<String, Object> result = new LinkedHashMap<>(calculateList.size());
		for (DatasetCalculateVo calculateVo : calculateList) {
			BigDecimal value;
			try {
				value = new Parser(calculateVo.getExpression(), values).parse();
			} catch (ArithmeticException e) {
				value = null;
			}
			// Results are stored as plain strings without trailing zeros. With FMONEY 200 and cost
			// 50, "([FMONEY]-[cost])/[FMONEY]" gives 0.7500000000, stored as "0.75"; 100 becomes
			// "100", not "1E+2".
			Object cell = value == null ? null : value.stripTrailingZeros().toPlainString();
			values.put(calculateVo.getNumber(), cell);
			result.put(calculateVo.getNumber(), cell);
		}
		return result;
	}

	private static class Parser {
		private final String text;
		private final Map<String, Object> row;
		private int pos;

		Parser(String text, Map<String, Object> row) {
			// A null expression is treated as empty text, which then fails with "number expected
			// at 0".
			this.text = text == null ? "" : text;
			this.row = row;
		}

		BigDecimal parse() {
			BigDecimal value = expression();
			skipBlank();
			// Text left over after a complete expression is an error, so "1 2" fails rather than
			// giving 1.
			if (pos < text.length()) {
				throw new IllegalArgumentException("unexpected '" + text.charAt(pos) + "' at " + pos + " in " + text);
			}
			return value;
		}

		/**
		 * Loops instead of recursing on the right, so + and - group left to right: 5-2-1 gives 2.
		 */
		private BigDecimal expression() {
			BigDecimal value = term();
			while (true) {
				skipBlank();
				if (eat('+')) {
					value = value.add(term());
				} else if (eat('-')) {
					value = value.subtract(term());
				} else {
					return value;
				}
			}
		}

		/**
		 * Same left-to-right loop for * and /, one level below + and -, so 2+3*4 gives 14.
		 */
		private BigDecimal term() {
			BigDecimal value = factor();
			while (true) {
				skipBlank();
				if (eat('*')) {
					value = value.multiply(factor());
				} else if (eat('/')) {
					BigDecimal divisor = factor();
					// Checked before divide so a zero divisor reaches calculate as
					// ArithmeticException and turns the column into null.
					if (divisor.signum() == 0) {
						throw new ArithmeticException("divide by zero");
					}
					value = value.divide(divisor, DIVIDE_SCALE, RoundingMode.HALF_UP);
				} else {
					return value;
				}
			}
		}

		private BigDecimal factor() {
			skipBlank();
			// Unary signs recurse, so "--2" gives 2 and "-(1+2)" gives -3.
			if (eat('-')) {
				return factor().negate();
			}
			if (eat('+')) {
				return factor();
			}
			if (eat('(')) {
				BigDecimal value = expression();
				skipBlank();
				if (!eat(')')) {
					throw new IllegalArgumentException("missing ')' in " + text);
				}
				return value;
			}
			if (eat('[')) {
				// The column name is everything up to the next ], taken as written: "[ a ]" looks
				// up " a ", not "a".
				int end = text.indexOf(']', pos);
				if (end < 0) {
					throw new IllegalArgumentException("missing ']' in " + text);
				}
				String column = text.substring(pos, end);
				pos = end + 1;
				Object cell = row.get(column);
				// Missing, null and blank cells count as zero instead of failing.
				if (cell == null || cell.toString().trim().isEmpty()) {
					return BigDecimal.ZERO;
				}
				return new BigDecimal(cell.toString().trim());
			}
			int start = pos;
			// A literal is a run of digits and dots; a malformed one such as 1.2.3 makes
			// BigDecimal throw NumberFormatException.
			while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
				pos++;
			}
			if (start == pos) {
				throw new IllegalArgumentException("number expected at " + pos + " in " + text);
			}
			return new BigDecimal(text.substring(start, pos));
		}

		/**
		 * Consumes the character only when it matches, so callers can test for several operators
		 * in turn.
		 */
		private boolean eat(char c) {
			if (pos < text.length() && text.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		private void skipBlank() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}
	}
}
