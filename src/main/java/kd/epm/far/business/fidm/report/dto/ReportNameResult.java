/*
 * Pairs a proposed report name with its entity member and an int desq, which is 0 until set.
 */
package kd.epm.far.business.fidm.report.dto;

import java.io.Serializable;

import kd.epm.far.business.common.model.dto.DimMemberInfo;

/**
 * A report name proposed for one entity member.
 */
public class ReportNameResult implements Serializable {

	private String name;
	private int desq;
	/**
	 * A DimMemberInfo for the entity member, null until set.
	 */
	private DimMemberInfo entityMember;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDesq() {
		return desq;
	}

	public void setDesq(int desq) {
		this.desq = desq;
	}

	public DimMemberInfo getEntityMember() {
		return entityMember;
	}

	public void setEntityMember(DimMemberInfo entityMember) {
		this.entityMember = entityMember;
	}
}
