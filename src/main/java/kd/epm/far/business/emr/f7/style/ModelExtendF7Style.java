/*
 * Serializable holder for an F7 style that pairs a margin object with an object for the other
 * properties; it only carries state through plain getters and setters, with no checks, so either
 * part may be null.
 */
package kd.epm.far.business.emr.f7.style;

import java.io.Serializable;

/**
 * @Description f7样式
 **/
public class ModelExtendF7Style implements Serializable {

    private static final long serialVersionUID = 1L;
    //边距
    private ModelExtendF7Margin margin;
    //其他属性
    private ModelExtendF7Property f7Property;

    public ModelExtendF7Margin getMargin() {
        return margin;
    }

    public void setMargin(ModelExtendF7Margin margin) {
        this.margin = margin;
    }

    public ModelExtendF7Property getF7Property() {
        return f7Property;
    }

    public void setF7Property(ModelExtendF7Property f7Property) {
        this.f7Property = f7Property;
    }
}
