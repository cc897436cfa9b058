/*
 * Carries one dimension member returned by the consolidation service: its id, number and name, set
 * through plain setters with no validation.
 */
package kd.epm.far.business.bcm.dto;

/**
 * 合并服务返回的维度成员
 */
public class BCMMember {
    /**
     * Boxed, so it stays null when no id was set.
     */
    private Long memberId;
    private String number;
    private String name;

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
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
}
