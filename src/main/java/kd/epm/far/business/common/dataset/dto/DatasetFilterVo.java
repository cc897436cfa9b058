/*
 * Holds one field filter as a condition and a value, both strings. It is serializable and can be
 * built empty or with both parts.
 */
package kd.epm.far.business.common.dataset.dto;

import java.io.Serializable;

/**
 * 数据集字段筛选条件
 */
public class DatasetFilterVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 条件：=、in、like、>、<...
	 */
	private String condition;
	private String value;

	public DatasetFilterVo() {
	}

	/**
	 * Stores both strings as given, including null.
	 */
	public DatasetFilterVo(String condition, String value) {
		this.condition = condition;
		this.value = value;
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

	/**
	 * Prints both parts in quotes, so null shows as 'null' and an empty value shows as ''.
	 */
	@Override
	public String toString() {
		return "DatasetFilterVo{condition='" + condition + "', value='" + value + "'}";
	}
}
