/*
 * Names a starting member by id and number together with a range value. It is used as one entry of
 * MemberRangeInput's member list.
 */
package kd.epm.far.business.bcm.dto;

/**
 * 起点成员及取数范围（RangeEnum 的值）
 */
public class MemberRange {
    private Long id;
    private String number;
    /**
     * Primitive, so it is 0 when never set.
     */
    private int range;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }
}
