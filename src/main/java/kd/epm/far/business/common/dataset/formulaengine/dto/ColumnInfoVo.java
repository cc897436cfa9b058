/*
 * Immutable description of a column a formula may refer to. The constructor sets every field once
 * and checks none of them, so any field may be null and is only read afterwards.
 */
package kd.epm.far.business.common.dataset.formulaengine.dto;

/**
 * 公式可引用的列：id、编码、短编码、来源实体，custom 为列类型（见 ColTypeEnum）
 */
public class ColumnInfoVo {

	private Long id;
	private String number;
	private String shortNumber;
	private String entityName;
	/**
	 * Set as given by the caller; this class never checks the value.
	 */
	private String custom;

	public ColumnInfoVo(Long id, String number, String shortNumber, String entityName, String custom) {
		this.id = id;
		this.number = number;
		this.shortNumber = shortNumber;
		this.entityName = entityName;
		this.custom = custom;
	}

	public Long getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getShortNumber() {
		return shortNumber;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getCustom() {
		return custom;
	}
}
