/*
 * Holds one member produced by a range expansion, with its id, number and name.
 */
package kd.epm.far.business.bcm.dto;

/**
 * 按范围展开后的一个成员
 */
public class MemberRangeResult {
    /**
     * The id is a String rather than a Long, so callers convert it before comparing with numeric
     * member ids.
     */
    private String id;
    private String number;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
