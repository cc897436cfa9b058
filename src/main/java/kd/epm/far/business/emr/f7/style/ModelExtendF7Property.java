/*
 * Holds an F7 control's sizes as raw strings. No unit is parsed and nothing is checked, so a
 * malformed length only shows up where the value is applied to the control.
 */
package kd.epm.far.business.emr.f7.style;

import java.io.Serializable;

/**
 * f7的宽、高与标签宽度，css 长度；未设置时用控件默认值
 **/
public class ModelExtendF7Property implements Serializable {
    private static final long serialVersionUID = 1L;

    private String width;
    private String height;
    private String labelWidth;

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getLabelWidth() {
        return labelWidth;
    }

    public void setLabelWidth(String labelWidth) {
        this.labelWidth = labelWidth;
    }
}
