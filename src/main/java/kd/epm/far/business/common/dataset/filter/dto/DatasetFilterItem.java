/*
 * Describes one filter condition that a component applies to a dataset result. It names the
 * column, the condition, the member number with its display value, and the link to the previous
 * condition.
 */
package kd.epm.far.business.common.dataset.filter.dto;

import java.io.Serializable;

/**
 * 组件上对数据集结果的一个过滤条件：列（维度）编码、条件、成员编码与显示值，link 为与前一条件的连接（and/or）
 */
public class DatasetFilterItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dimensionNumber;
	private String condition;
	/**
	 * Kept apart from value. memberNumber holds the member code, while value is what is shown, and
	 * nothing keeps the two in step.
	 */
	private String memberNumber;
	private String value;
	/**
	 * Joins this item to the one before it. For the first item in a list there is no earlier
	 * condition to join.
	 */
	private String link;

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

	public String getMemberNumber() {
		return memberNumber;
	}

	public void setMemberNumber(String memberNumber) {
		this.memberNumber = memberNumber;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
