/*
 * Mutable holder for one year-dimension member: its id, number, name and place in the member tree.
 * The tree place is given by level and parentId.
 */
package kd.epm.far.business.common.dataset.scene.eb.dto;

/**
 * 预算年度维成员（用于按层级找相邻年度）
 */
public class EBYearDimMemberInfo {

	private Long id;
	private String number;
	private String name;
	/**
	 * A primitive int, so it reads 0 until it is set.
	 */
	private int level;
	/**
	 * A boxed Long, so it stays null until set.
	 */
	private Long parentId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}
}
