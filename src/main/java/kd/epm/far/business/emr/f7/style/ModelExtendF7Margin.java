/*
 * Holds the four margins of an F7 control as CSS length strings. Each side is kept exactly as
 * given with no parsing, and a side left null carries no margin value.
 */
package kd.epm.far.business.emr.f7.style;

import java.io.Serializable;

/**
 * f7边距，css 长度，如 10px
 **/
public class ModelExtendF7Margin implements Serializable {
    private static final long serialVersionUID = 1L;

    private String top;
    private String bottom;
    private String left;
    private String right;

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getBottom() {
        return bottom;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }
}
