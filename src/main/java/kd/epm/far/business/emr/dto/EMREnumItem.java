/*
 * One choice of an enum-typed field, given as a number and a display name. It is serializable so
 * it can be stored or sent along with the objects that hold it.
 */
package kd.epm.far.business.emr.dto;

import java.io.Serializable;

/**
 * 枚举型字段的一个枚举项
 */
public class EMREnumItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String number;
    private String name;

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
