/*
 * Holds the settings of one dimension shown as an F7 control in serializable form: its dimension
 * info, the multi-select and required flags, the chosen members, the excluded members and the
 * control sign. The lists start empty, the flags start false and the sign starts as an empty
 * string.
 */
package kd.epm.far.business.common.f7.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;

/**
 * 多选F7维度信息
 */
public class MutilF7DimsionInfo implements  Serializable {
    /**
     * 维度信息
     */
    private DimensionInfo dimensionInfo;

    /**
     * 是否是多选
     */
    private  boolean isMutil = false;

    /**
     * 是否必填
     */
    private boolean mustInput =false;

    /**
     * 维度成员
     */
    private List<DimMemberInfo> memberInfos = new ArrayList<>(100);


    /**
     * 排除成员
     */
    private List<MutilF7MemberInfo> notRangeMemberInfos = new ArrayList<>(100);


    /**
     * 控件标识
     */
    private String f7Sgin ="";


    public DimensionInfo getDimensionInfo() {
        return dimensionInfo;
    }

    public void setDimensionInfo(DimensionInfo dimensionInfo) {
        this.dimensionInfo = dimensionInfo;
    }

    public boolean isMutil() {
        return isMutil;
    }

    public void setMutil(boolean mutil) {
        isMutil = mutil;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /**
     * A null list set through setMemberInfos is replaced by a new empty list on read, so
     * MutilF7DimsionUtils.getMemberId can stream it without a null check.
     */
    public List<DimMemberInfo> getMemberInfos() {

        if(memberInfos == null){
            memberInfos = new ArrayList<>(100);
        }
        return memberInfos;
    }

    /**
     * The given list itself is stored, so later changes the caller makes to it show through this
     * object.
     */
    public void setMemberInfos(List<DimMemberInfo> memberInfos) {
        this.memberInfos = memberInfos;
    }

    public String getF7Sgin() {
        return f7Sgin;
    }

    public void setF7Sgin(String f7Sgin) {
        this.f7Sgin = f7Sgin;
    }

    /**
     * Unlike getMemberInfos, this returns null if null was set.
     */
    public List<MutilF7MemberInfo> getNotRangeMemberInfos() {
        return notRangeMemberInfos;
    }

    public void setNotRangeMemberInfos(List<MutilF7MemberInfo> notRangeMemberInfos) {
        this.notRangeMemberInfos = notRangeMemberInfos;
    }
}
