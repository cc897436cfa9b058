/*
 * Holds a selection of dimension members in one of three forms: member objects, enum items or
 * directly typed text.
 */
package kd.epm.far.business.emr.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.common.model.dto.DimMemberInfo;

/**
 * 已选择维度成员
 */
public class EMRSelectedMember implements Serializable {
    private static final long serialVersionUID = 1L;


    private List<DimMemberInfo> members = new ArrayList<>(1);

    /**
     * 枚举项成员
     */
    private List<EMREnumItem> enumItems = new ArrayList<>(1);


    /**
     * 直接输入的成员名称
     */
    private String valText;

    /**
     * Leaves both lists empty and the text null.
     */
    public EMRSelectedMember() {
    }

    /**
     * Only the member list is replaced; enum items stay an empty list and the text stays null.
     */
    public EMRSelectedMember(List<DimMemberInfo> members) {
        this.members = members;
    }

    /**
     * A text selection keeps the member and enum lists at their empty defaults.
     */
    public EMRSelectedMember(String valText) {
        this.valText = valText;
    }


    public List<DimMemberInfo> getMembers() {
        return members;
    }

    public void setMembers(List<DimMemberInfo> members) {
        this.members = members;
    }

    public List<EMREnumItem> getEnumItems() {
        return enumItems;
    }

    public void setEnumItems(List<EMREnumItem> enumItems) {
        this.enumItems = enumItems;
    }

    public String getValText() {
        return valText;
    }

    public void setValText(String valText) {
        this.valText = valText;
    }
}
