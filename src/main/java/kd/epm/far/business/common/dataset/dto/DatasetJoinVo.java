/*
 * Describes one dataset join: the local field, the joined entity and its join field, and the
 * fields to select. The fields are held both as a set and as a string.
 */
package kd.epm.far.business.common.dataset.dto;

import java.io.Serializable;
import java.util.Set;

/**
 * 数据集表关联：左表字段 joinNumber 关联实体 entityName 的 onField，取出 selectFields
 */
public class DatasetJoinVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An Integer, so the order stays null until set.
	 */
	private Integer seq;
	private String joinNumber;
	private String entityName;
	private String onField;
	/**
	 * Stored by reference.
	 */
	private Set<String> selectFields;
	/**
	 * Set independently of selectFields; nothing here keeps the string and the set in agreement.
	 */
	private String selectFieldStr;

	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}

	public String getJoinNumber() {
		return joinNumber;
	}

	public void setJoinNumber(String joinNumber) {
		this.joinNumber = joinNumber;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getOnField() {
		return onField;
	}

	public void setOnField(String onField) {
		this.onField = onField;
	}

	public Set<String> getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(Set<String> selectFields) {
		this.selectFields = selectFields;
	}

	public String getSelectFieldStr() {
		return selectFieldStr;
	}

	public void setSelectFieldStr(String selectFieldStr) {
		this.selectFieldStr = selectFieldStr;
	}
}
