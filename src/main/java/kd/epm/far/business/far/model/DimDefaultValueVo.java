package kd.epm.far.business.far.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import kd.epm.far.business.common.model.dto.DimMemberInfo;

/**
 * The default member of a dimension in a model: the single default (number and member id), the
 * default members of a multi-select, and who changed it when.
 */
public class DimDefaultValueVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long dimId;
	private String number;
	private String name;
	private String entityName;
	private Long memberId;
	private String defaultValue;
	private List<DimMemberInfo> defaultCurs;
	private Date modifyTime;
	private String modifiorName;

	public Long getDimId() {
		return dimId;
	}

	public void setDimId(Long dimId) {
		this.dimId = dimId;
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

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public List<DimMemberInfo> getDefaultCurs() {
		return defaultCurs;
	}

	public void setDefaultCurs(List<DimMemberInfo> defaultCurs) {
		this.defaultCurs = defaultCurs;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getModifiorName() {
		return modifiorName;
	}

	public void setModifiorName(String modifiorName) {
		this.modifiorName = modifiorName;
	}
}
