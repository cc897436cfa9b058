/*
 * Describes one dataset in a list: its identity, chapter and catalog, type, status, scope, audit
 * fields, data source and raw parameters. It is a plain bean; every field is read and written
 * through a getter and setter pair, and nothing is validated or derived.
 */
package kd.epm.far.business.common.dataset.dto;

import java.util.Date;

/**
 * 数据集列表项
 */
public class DataSet {

	/**
	 * A primitive long, so an unset id reads 0 rather than null. The same holds for chapterId,
	 * catalogId and dataSrcId.
	 */
	private long id;
	private String number;
	private String name;
	private long chapterId;
	private String type;
	/**
	 * Defaults to false until set.
	 */
	private boolean status;
	private String scope;
	private long catalogId;
	private String creator;
	/**
	 * The Date fields are stored by reference, so the caller and this object share one Date
	 * instance.
	 */
	private Date createTime;
	private String modifier;
	private Date modifyTime;
	private long dataSrcId;
	/**
	 * A free string, used separately from dataSrcId. Nothing here checks the two against each
	 * other.
	 */
	private String ebDataSetNumber;
	private String dataSrcType;
	/**
	 * Set independently of dataSrcType; nothing here keeps the two in step.
	 */
	private String dataSrcTypeName;
	/**
	 * Kept as a raw string. This class neither parses nor checks its format.
	 */
	private String params;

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

	public long getChapterId() {
		return chapterId;
	}

	public void setChapterId(long chapterId) {
		this.chapterId = chapterId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public long getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(long catalogId) {
		this.catalogId = catalogId;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public long getDataSrcId() {
		return dataSrcId;
	}

	public void setDataSrcId(long dataSrcId) {
		this.dataSrcId = dataSrcId;
	}

	public String getEbDataSetNumber() {
		return ebDataSetNumber;
	}

	public void setEbDataSetNumber(String ebDataSetNumber) {
		this.ebDataSetNumber = ebDataSetNumber;
	}

	public String getDataSrcType() {
		return dataSrcType;
	}

	public void setDataSrcType(String dataSrcType) {
		this.dataSrcType = dataSrcType;
	}

	public String getDataSrcTypeName() {
		return dataSrcTypeName;
	}

	public void setDataSrcTypeName(String dataSrcTypeName) {
		this.dataSrcTypeName = dataSrcTypeName;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
