/*
 * Bean for one filter condition, stored as separate string parts so that a sequence of items can
 * form a bracketed expression.
 */
package kd.epm.far.business.common.module.middle.node.dataset;

/**
 * One filter condition on a dataset column: "(" field condition value ")" and the link ("and",
 * "or") to the next condition.
 */
public class DatasetFilterItemNode {

	/**
	 * Parentheses are kept per item, so a group can span several items: an item with ( and a later
	 * item with ) enclose every condition between them.
	 */
	private String leftParenthesis;
	private String dimensionNumber;
	private String condition;
	private String value;
	private String rightParenthesis;
	/**
	 * Joins this condition to the next one, so the last item's link has nothing after it.
	 */
	private String link;
	private int type;

	public String getLeftParenthesis() {
		return leftParenthesis;
	}

	public void setLeftParenthesis(String leftParenthesis) {
		this.leftParenthesis = leftParenthesis;
	}

	public String getDimensionNumber() {
		return dimensionNumber;
	}

	public void setDimensionNumber(String dimensionNumber) {
		this.dimensionNumber = dimensionNumber;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getRightParenthesis() {
		return rightParenthesis;
	}

	public void setRightParenthesis(String rightParenthesis) {
		this.rightParenthesis = rightParenthesis;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
