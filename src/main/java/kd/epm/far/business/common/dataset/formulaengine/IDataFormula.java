/*
 * Splits formula text into its quoted parameters and gives formula implementations shared error
 * and quote helpers. beforeResolve scans the text from left to right. It accepts only quoted
 * parameters separated by commas and blanks, and throws InvalidFormulaException with one of the
 * FormulaError codes on the first bad character. Callers then strip each parameter's quotes with
 * removeDoubleQuotes.
 */
package kd.epm.far.business.common.dataset.formulaengine;

import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;

/**
 * 数据集公式：公式文本是逗号分隔的双引号参数，如 "CM","M01","Account.{A1,A2}"，整体可带一对方括号
 */
public interface IDataFormula {

	/**
	 * Splits the formula text into its quoted parameters, quotes kept. A backslash inside a
	 * parameter escapes the next character, so \" does not end the parameter.
	 */
	default List<String> beforeResolve(String paramJson) {
		// Null, empty or all-blank text is rejected before any parsing, with code CODE_202.
		if (paramJson == null || paramJson.trim().isEmpty()) {
			throw new InvalidFormulaException(FormulaError.CODE_202.getCode(), FormulaError.CODE_202.getMsg());
		}
		String text = paramJson.trim();
		// One pair of outer brackets is removed, so [ "CM","M01" ] and "CM","M01" both give the
		// list "CM", "M01" with their quotes kept.
		if (text.startsWith("[") && text.endsWith("]")) {
			text = text.substring(1, text.length() - 1);
		}
		List<String> params = new ArrayList<>(12);
		int len = text.length();
		int i = 0;
		while (i < len) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			// Every parameter must begin with a double quote; any other character outside quotes
			// fails with its 1-based position.
			if (c != '"') {
				throw formulaCharError(i, c);
			}
			int start = i;
			i++;
			while (i < len && text.charAt(i) != '"') {
				// The escape step skips two characters. A backslash as the last character can move
				// i past the end, which the check below then treats as an unclosed quote.
				if (text.charAt(i) == '\\') {
					i++;
				}
				i++;
			}
			// An unclosed quote reports the position of its opening quote, not the end of the
			// text.
			if (i >= len) {
				throw formulaCharError(start, c);
			}
			params.add(text.substring(start, i + 1));
			i++;
			while (i < len && Character.isWhitespace(text.charAt(i))) {
				i++;
			}
			// After a parameter only a comma or the end of the text may follow; for example "A"
			// "B" fails at the second quote.
			if (i < len) {
				if (text.charAt(i) != ',') {
					throw formulaCharError(i, text.charAt(i));
				}
				i++;
			}
		}
		// Text that holds nothing but blanks inside the brackets, such as [], fails here with
		// CODE_204.
		if (params.isEmpty()) {
			throw new InvalidFormulaException(FormulaError.CODE_204.getCode(), FormulaError.CODE_204.getMsg());
		}
		return params;
	}

	/**
	 * The index is 0-based, so one is added to report a 1-based position; for example index 4 is
	 * reported as 5.
	 */
	default InvalidFormulaException formulaCharError(int index, char c) {
		return new InvalidFormulaException(FormulaError.CODE_203.getCode(), String.format(FormulaError.CODE_203.getMsg(), index + 1, String.valueOf(c)));
	}

	default String removeDoubleQuotes(String paramStr) {
		// Removes at most one leading and one trailing double quote; quotes inside the text stay,
		// so "A"B" becomes A"B.
		return paramStr.replaceAll("^\"|\"$", "");
	}
}
