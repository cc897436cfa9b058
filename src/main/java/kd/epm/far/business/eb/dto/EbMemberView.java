/*
 * Pairs a member number with the id of the view it is read through.
 */
package kd.epm.far.business.eb.dto;

/**
 * 报表切片取数的成员及其视图
 */
public class EbMemberView {
    private String memberNumber;
    private Long viewId;

    public String getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }
}
