/*
 * Plain bean for one member returned by the budget service, tagged with its dimension number.
 */
package kd.epm.far.business.eb.dto;

/**
 * 预算服务返回的成员
 */
public class EbMember {
    private String dimNumber;
    private String number;
    private String name;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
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
