/*
 * Names the kinds of result a node can hold; getType gives the lowercase string that is stored as
 * a node's result type.
 */
package kd.epm.far.business.common.expression.base;

/**
 * 表达式（或其中一个数据集标签）的结果类型
 */
public enum ExpressionResultTypeEnum {
	String("string"),
	BigDecimal("bigdecimal"),
	List("list"),
	Error("error");

	private final java.lang.String type;

	ExpressionResultTypeEnum(java.lang.String type) {
		this.type = type;
	}

	public java.lang.String getType() {
		return type;
	}
}
