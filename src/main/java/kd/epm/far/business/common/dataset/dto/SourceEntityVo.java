/*
 * Holds the source entity members chosen for an extends model dataset. The list is stored by
 * reference.
 */
package kd.epm.far.business.common.dataset.dto;

import java.io.Serializable;
import java.util.List;

import kd.epm.far.business.common.model.dto.DimMemberInfo;

/**
 * 扩展模型数据集的来源组织（SE）成员
 */
public class SourceEntityVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<DimMemberInfo> members;

	public List<DimMemberInfo> getMembers() {
		return members;
	}

	public void setMembers(List<DimMemberInfo> members) {
		this.members = members;
	}
}
