/*
 * Writes results onto evaluation nodes, and finds dataset tags in a node and its direct children.
 * Every result setter fills the same four fields: type string, value, text and validity. Readers
 * such as the calculation service can therefore treat text, numbers, lists and errors alike.
 */
package kd.epm.far.business.common.expression.base;

import java.math.BigDecimal;

import kd.epm.far.business.common.expression.dto.eval.ExpressionDSEval;

/**
 * 表达式求值树的公共操作：写结果、查找数据集标签
 */
public class ExpressionUtils {

	/**
	 * The node's own text is its result.
	 */
	public static void setSourceResult(AbstractExpressionEval eval) {
		setResult(eval, ExpressionResultTypeEnum.String, eval.getSource(), eval.getSource(), true);
	}

	/**
	 * The node takes over the result of another node.
	 */
	public static void setSourceResult(AbstractExpressionEval eval, AbstractExpressionEval source) {
		// Copies the four result fields only, so the node keeps its own source text.
		eval.setResultType(source.getResultType());
		eval.setResult(source.getResult());
		eval.setResultStr(source.getResultStr());
		eval.setValid(source.isValid());
	}

	public static void setSuccessResult(AbstractExpressionEval eval, BigDecimal value, String text) {
		setResult(eval, ExpressionResultTypeEnum.BigDecimal, value, text, true);
	}

	public static void setSuccessResult(AbstractExpressionEval eval, String text) {
		setResult(eval, ExpressionResultTypeEnum.String, text, text, true);
	}

	/**
	 * The message becomes the node's text, and the node is invalid.
	 */
	public static void setErrorResult(AbstractExpressionEval eval, String tips) {
		setResult(eval, ExpressionResultTypeEnum.Error, tips, tips, false);
	}

	/**
	 * The public setters all come here, so the type is stored as the enum's getType string and
	 * never as the enum itself.
	 */
	private static void setResult(AbstractExpressionEval eval, ExpressionResultTypeEnum type, Object value, String text, boolean valid) {
		eval.setResultType(type.getType());
		eval.setResult(value);
		eval.setResultStr(text);
		eval.setValid(valid);
	}

	/**
	 * True when the node is, or directly holds, a dataset tag.
	 */
	public static boolean containDs(AbstractExpressionEval eval) {
		// Looks one level down only, so a tag inside a grandchild is not found.
		return eval instanceof ExpressionDSEval || eval.getChilds().stream().anyMatch(c -> c instanceof ExpressionDSEval);
	}

	public static boolean containFloatDs(AbstractExpressionEval eval) {
		return getFloatDs(eval) != null;
	}

	/**
	 * The node itself when it is a float tag, else its first float child; null when there is none.
	 */
	public static ExpressionDSEval getFloatDs(AbstractExpressionEval eval) {
		if (eval == null) {
			return null;
		}
		if (eval instanceof ExpressionDSEval && ((ExpressionDSEval) eval).isFloat()) {
			return (ExpressionDSEval) eval;
		}
		// Children are checked in list order. For children [text, DS, FDS] the FDS is returned and
		// the plain DS is passed over.
		for (AbstractExpressionEval child : eval.getChilds()) {
			if (child instanceof ExpressionDSEval && ((ExpressionDSEval) child).isFloat()) {
				return (ExpressionDSEval) child;
			}
		}
		return null;
	}
}
