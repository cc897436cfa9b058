/*
 * Describes one node in the dataset catalog tree: its number and name, parent, long number, level,
 * leaf flag, order, permission class and description. It is a plain bean with no logic.
 */
package kd.epm.far.business.common.dataset.dto;

/**
 * 数据集分类
 */
public class DataSetCatalog {

	private long id;
	private String number;
	private String name;
	/**
	 * A primitive long, so a node without a set parent reads 0.
	 */
	private long parentId;
	/**
	 * Stored as given. Nothing here checks it against parentId or level.
	 */
	private String longNumber;
	private int level;
	/**
	 * Defaults to false. The accessors are named getIsLeaf and setIsLeaf.
	 */
	private boolean isLeaf;
	/**
	 * Defaults to 0, as does level, until set.
	 */
	private int seq;
	private long permClassId;
	private String description;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getLongNumber() {
		return longNumber;
	}

	public void setLongNumber(String longNumber) {
		this.longNumber = longNumber;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(boolean isLeaf) {
		this.isLeaf = isLeaf;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public long getPermClassId() {
		return permClassId;
	}

	public void setPermClassId(long permClassId) {
		this.permClassId = permClassId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
