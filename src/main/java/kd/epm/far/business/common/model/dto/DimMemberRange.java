/*
 * Pairs one chosen member with the members its range expands to; both fields are null until set.
 */
package kd.epm.far.business.common.model.dto;

import java.util.List;

/**
 * 一个源成员按取数范围展开后的成员
 */
public class DimMemberRange {
    private DimMemberInfo source;
    private List<DimMemberInfo> memberInfos;

    public void setSource(DimMemberInfo source) {
        this.source = source;
    }

    public List<DimMemberInfo> getMemberInfos() {
        return memberInfos;
    }

    public void setMemberInfos(List<DimMemberInfo> memberInfos) {
        this.memberInfos = memberInfos;
    }
}
