/*
 * Cuts expression text into an ordered list of plain-text nodes and dataset tag nodes by regular
 * expression. Each tag body is parsed into a dataset number, value columns and column conditions.
 * The calculation service uses the list as its root's children, and ExpressionDSTextHelper writes
 * the same syntax back.
 */
package kd.epm.far.business.common.expression.calculate.ds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.epm.far.business.common.expression.base.AbstractExpressionEval;
import kd.epm.far.business.common.expression.dto.eval.ExpressionDSEval;
import kd.epm.far.business.common.expression.dto.eval.ExpressionTextEval;
import kd.epm.far.business.common.expression.dto.eval.ds.ExpressionDSCondition;
import kd.epm.far.business.common.expression.dto.eval.ds.ExpressionDSConditionItem;

/**
 * 拆分表达式中的数据集标签。标签写法：
 * <pre>
 *   DS{数据集编码|度量列,度量列|列=成员,成员|列=成员}    取一个值
 *   FDS{...}                                         浮动绑定，取多行
 * </pre>
 * For example "=DS{DS01|FMONEY|Entity=E01|Account=1001}/10000". Every part after the dataset
 * number may be left out, and an empty number ("DS{}") makes a default tag. Tag names ignore
 * case; a member "$All" takes every member of the column.
 */
public class ExpressionDSSplitHelper {

	/**
	 * The lookbehind stops a tag inside a longer word, so "ADS{x}" stays text. The body may hold
	 * no braces, so "DS{a{b}}" is no tag at all.
	 */
	private static final Pattern DS_TAG = Pattern.compile("(?<![A-Za-z0-9_])(FDS|DS)\\{([^{}]*)\\}", Pattern.CASE_INSENSITIVE);
	/**
	 * Escaped because String.split takes a regular expression.
	 */
	private static final String PART_SEPARATOR = "\\|";
	private static final String MEMBER_SEPARATOR = ",";
	private static final String CONDITION_SEPARATOR = "=";

	/**
	 * The text cut into plain text pieces and dataset tags, in order. Empty text gives an empty
	 * list.
	 */
	public static List<AbstractExpressionEval> splitDefault(String content) {
		List<AbstractExpressionEval> evals = new ArrayList<>(4);
		if (content == null) {
			return evals;
		}
		// Null gives an empty list as well. For example, "=DS{A}/100" gives the text "=", a DS tag
		// and the text "/100". Text before the first tag or after the last is kept only when it is
		// not empty.
		Matcher matcher = DS_TAG.matcher(content);
		int last = 0;
		while (matcher.find()) {
			if (matcher.start() > last) {
				evals.add(new ExpressionTextEval(content.substring(last, matcher.start())));
			}
			evals.add(toDsEval(matcher.group(), matcher.group(1), matcher.group(2)));
			last = matcher.end();
		}
		if (last < content.length()) {
			evals.add(new ExpressionTextEval(content.substring(last)));
		}
		return evals;
	}

	private static ExpressionDSEval toDsEval(String source, String flag, String body) {
		ExpressionDSEval ds = new ExpressionDSEval();
		ds.setSource(source);
		ds.setDsFlagType(flag.toUpperCase(Locale.ENGLISH));
		// The limit -1 keeps trailing empty parts, so "DS{A||}" still has a value-column part.
		String[] parts = body.split(PART_SEPARATOR, -1);
		ds.setDsNumber(parts[0].trim());
		if (parts.length > 1) {
			for (String money : parts[1].split(MEMBER_SEPARATOR)) {
				if (!money.trim().isEmpty()) {
					ds.getMoneySet().add(money.trim());
				}
			}
		}
		for (int i = 2; i < parts.length; i++) {
			// A part with no "=", or one that starts with "=", is skipped. Only the first "="
			// splits, so "Entity=a=b" gives the member "a=b". Empty members are dropped, which can
			// leave a condition with none.
			int index = parts[i].indexOf(CONDITION_SEPARATOR);
			if (index <= 0) {
				continue;
			}
			ExpressionDSCondition condition = new ExpressionDSCondition();
			condition.setColumnNumber(parts[i].substring(0, index).trim());
			for (String member : parts[i].substring(index + 1).split(MEMBER_SEPARATOR)) {
				if (!member.trim().isEmpty()) {
					condition.getItems().add(new ExpressionDSConditionItem(member.trim()));
				}
			}
			ds.getConditions().add(condition);
		}
		return ds;
	}

	public static int getDsSize(List<AbstractExpressionEval> evalList) {
		return (int) evalList.stream().filter(e -> e instanceof ExpressionDSEval).count();
	}

	public static ExpressionDSEval getDsFirst(List<AbstractExpressionEval> evalList) {
		return (ExpressionDSEval) evalList.stream().filter(e -> e instanceof ExpressionDSEval).findFirst().orElse(null);
	}
}
