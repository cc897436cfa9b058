/*
 * Serializable value pair holding a dimension number and the display text of one member; both are
 * set in the constructor and can be replaced through the setters, with no check for null or empty
 * values.
 */
package kd.epm.far.business.emr.dataset.expression.dto;

import java.io.Serializable;

public class ExpressionDimItem implements Serializable {

    /**
     * 维度编码
     */
    private String dimNumber;
    /**
     * 成员名称，显示名称
     */
    private String memberText;

    public ExpressionDimItem(String dimNumber, String memberText) {
        this.dimNumber = dimNumber;
        this.memberText = memberText;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public String getMemberText() {
        return memberText;
    }

    public void setMemberText(String memberText) {
        this.memberText = memberText;
    }
}
