/*
 * Describes one calculated dataset column: its order, number, display name and expression. It is a
 * plain serializable bean.
 */
package kd.epm.far.business.common.dataset.dto;

import java.io.Serializable;

/**
 * 数据集计算列：number 为列编码，expression 为以其他列编码写成的计算表达式
 */
public class DatasetCalculateVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An Integer, so it stays null rather than 0 until set.
	 */
	private Integer seq;
	private String number;
	private String name;
	/**
	 * Kept as raw text; nothing here parses it or checks the column numbers it refers to.
	 */
	private String expression;

	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
}
