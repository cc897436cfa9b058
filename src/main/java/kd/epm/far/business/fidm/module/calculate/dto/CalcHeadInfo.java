/*
 * Holds a name plus two organization numbers, the current one and the source one, as a
 * serializable bean with plain getters and setters.
 */
package kd.epm.far.business.fidm.module.calculate.dto;

import java.io.Serializable;

public class CalcHeadInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String name;// 名称
    private String curNumber;//当前组织number
    private String sourceNumber;//源单组织number

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurNumber() {
        return curNumber;
    }

    public void setCurNumber(String curNumber) {
        this.curNumber = curNumber;
    }

    public String getSourceNumber() {
        return sourceNumber;
    }

    public void setSourceNumber(String sourceNumber) {
        this.sourceNumber = sourceNumber;
    }
}
