/*
 * Carries the display settings of one generated form control (size, font, alignment, label layout,
 * required flag, visibility, lock) and applies them to a platform ControlAp through
 * setDefaultStyle. Subclasses supply bindCtrlMapping and addToFront and may override check. A
 * caller sets the properties first, optionally adds a customStyle callback, then calls
 * setDefaultStyle, where the callback runs last and can override any value written before it.
 */
package kd.epm.far.business.common.control;

import java.io.Serializable;
import java.util.HashMap;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.FieldAp;

/**
 * 页面实体基本属性
 */
public abstract class PageBasicInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Transient like style and customStyle, so Java serialization skips it and a deserialized
     * object holds null here.
     */
    protected transient EntityMetadata entityMeta;

    private String sign;

    /**
     * 这个组件的名称
     */
    private String name;

    /**
     * Free-form side data keyed by string; addUserObject replaces the previous value for a
     * repeated key and getUserObject returns null for an absent key.
     */
    private HashMap<String, Object> userObject;

    private transient Style style;

    private int fontSize;

    protected boolean hyperLink = false;

    private LocaleString width;

    private LocaleString height;

    private LocaleString labelWidth;

    private String labelDirection;

    private String textAlign;

    private String fieldTextAlign;

    private boolean mustInput = false;

    private boolean showLabel = true;

    /**
     * Starts at 0; it is stored and returned but setDefaultStyle does not read it.
     */
    private int basedataEditStyle = 0;

    private String lock;

    private int maxLength;

    private String visible;

    protected transient Consumer<ControlAp> customStyle;

    public PageBasicInfo() {
        // These setters are final, so a subclass cannot override them and no subclass code runs
        // during this construction step.
        this.setStyle(getDefaultStyle());
        this.setFontSize(14);
        this.setTextAlign("left");

        this.userObject = new HashMap<>();

    }


    public EntityMetadata getEntityMeta() {
        return entityMeta;
    }

    public void setEntityMeta(EntityMetadata entityMeta) {
        this.entityMeta = entityMeta;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public final void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public String getFieldTextAlign() {
        // An unset or empty value reads as "center", while getTextAlign has no such fallback and
        // starts as "left" from the constructor.
        if (StringUtils.isEmpty(fieldTextAlign)) {
            return "center";
        } else {
            return fieldTextAlign;
        }
    }

    public void setFieldTextAlign(String fieldTextAlign) {
        this.fieldTextAlign = fieldTextAlign;
    }

    public String getLabelDirection() {
        return labelDirection;
    }

    public void setLabelDirection(String labelDirection) {
        this.labelDirection = labelDirection;
    }

    public int getFontSize() {
        return fontSize;
    }


    final public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void addUserObject(String key, Object obj) {
        this.userObject.put(key, obj);
    }

    public Object getUserObject(String key) {
        return this.userObject.get(key);

    }

    public LocaleString getWidth() {
        return width;
    }


    public void setWidth(LocaleString width) {
        this.width = width;
    }


    public LocaleString getHeight() {
        return height;
    }


    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    abstract public void bindCtrlMapping(IFormView addNewForm);

    abstract public void addToFront();


    public Style getStyle() {
        return style;
    }

    final public void setStyle(Style style) {
        this.style = style;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }


    /**
     * Reads and writes the maxLength field; the accessor name differs from the field name.
     */
    public int getLength() {
        return maxLength;
    }

    public void setLength(int maxLength) {
        this.maxLength = maxLength;
    }


    private Style getDefaultStyle() {
        Style style = new Style();
        return style;
    }


    public void setDefaultStyle(ControlAp f7Field) {
        // Width is copied only when set, so an unset width leaves the control's own width, while
        // an unset height falls back to 40px.
        f7Field.setTextAlign(getTextAlign());

        f7Field.setHeight(new LocaleString("40px"));
        //未设置高度时使用默认高度
        if (getHeight() != null) {
            f7Field.setHeight(getHeight());
        } else {
            f7Field.setHeight(new LocaleString("40px"));
        }
        f7Field.setFontSize(getFontSize());
        f7Field.setStyle(getStyle());
        if (getWidth() != null) {
            f7Field.setWidth(getWidth());
        }


        //设置输入框的样式
        if (FieldAp.class.isAssignableFrom(f7Field.getClass())) {
            // Only field controls reach this branch; hyperlink and required are only switched on
            // here, never off, so a false value leaves the control's existing setting, and other
            // ControlAp types get just the common size, font and style.
            if (this.hyperLink) {
                ((FieldAp) f7Field).setHyperlink(true);
            }
            ((FieldAp) f7Field).setFieldTextAlign(getFieldTextAlign());

            ((FieldAp) f7Field).setLabelWidth(getLabelWidth());
            ((FieldAp) f7Field).setLabelDirection("h");
            //设置所有的控件都能触发字段更新事件
            ((FieldAp) f7Field).setFireUpdEvt(true);
            // Label direction defaults to horizontal "h" and is replaced only by a non-null
            // configured value.
            if (getLabelDirection() != null) {
                ((FieldAp) f7Field).setLabelDirection(getLabelDirection());
            }
            if (isMustInput()) {
                ((FieldAp) f7Field).getField().setMustInput(true);
            }
            ((FieldAp) f7Field).setShowTitle(isShowLabel());
        }
        //自定义风格，优先级更高
        if (getCustomStyle() != null) {
            getCustomStyle().accept(f7Field);
        }
    }


    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /**
     * 不是所有的Vo类型必须实现这个方法，所以不用abstract
     */
    public void check(IFormView view) {
    }

    /**
     * Private and read only by setDefaultStyle, where it becomes the control's show-title flag;
     * showLabel starts as true.
     */
    private boolean isShowLabel() {
        return this.showLabel;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public LocaleString getLabelWidth() {
        // Returns a fresh 70px width on each call without storing it, so the field stays null
        // until setLabelWidth is called.
        if (this.labelWidth == null)
            return new LocaleString("70px");
        return labelWidth;
    }

    public void setLabelWidth(LocaleString labelWidth) {
        this.labelWidth = labelWidth;
    }

    public Consumer<ControlAp> getCustomStyle() {
        return customStyle;
    }

    public void setCustomStyle(Consumer<ControlAp> customStyle) {
        this.customStyle = customStyle;
    }

    public int getBasedataEditStyle() {
        return basedataEditStyle;
    }

    public void setBasedataEditStyle(int basedataEditStyle) {
        this.basedataEditStyle = basedataEditStyle;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public boolean isHyperLink() {
        return hyperLink;
    }

    public void setHyperLink(boolean hyperLink) {
        this.hyperLink = hyperLink;
    }
}
