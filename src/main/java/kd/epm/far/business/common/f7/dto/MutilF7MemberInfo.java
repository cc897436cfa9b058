/*
 * Serializable holder for one chosen member; the member is null until set.
 */
package kd.epm.far.business.common.f7.dto;

import java.io.Serializable;

import kd.epm.far.business.common.model.dto.DimMemberInfo;

/**
 * 多选F7的一个成员项
 */
public class MutilF7MemberInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * DimMemberInfo is itself Serializable, so the whole item serializes.
     */
    private DimMemberInfo member;

    public DimMemberInfo getMember() {
        return member;
    }

    public void setMember(DimMemberInfo member) {
        this.member = member;
    }
}
