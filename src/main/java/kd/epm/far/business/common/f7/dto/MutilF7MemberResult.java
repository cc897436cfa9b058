/*
 * Plain carrier for what a multi-select member F7 returns. All fields start unset: null references
 * and a false flag.
 */
package kd.epm.far.business.common.f7.dto;

import java.util.List;

import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;

/**
 * 多选成员F7关闭后的返回值：维度、选中的成员、是否带取数范围
 */
public class MutilF7MemberResult {
    private DimensionInfo dimensionInfo;
    /**
     * Each member carries its own range and view, so they travel with the selection.
     */
    private List<DimMemberInfo> memberInfos;
    /**
     * Stays false unless it is set.
     */
    private boolean showRange;

    public DimensionInfo getDimensionInfo() {
        return dimensionInfo;
    }

    public void setDimensionInfo(DimensionInfo dimensionInfo) {
        this.dimensionInfo = dimensionInfo;
    }

    public List<DimMemberInfo> getMemberInfos() {
        return memberInfos;
    }

    public void setMemberInfos(List<DimMemberInfo> memberInfos) {
        this.memberInfos = memberInfos;
    }

    public boolean isShowRange() {
        return showRange;
    }

    public void setShowRange(boolean showRange) {
        this.showRange = showRange;
    }
}
