package kd.epm.far.business.common.enums;

/**
 * 描述：
 *  体系类型枚举
 **/
public enum ModelInfoAppTypeEnum {
    /**
     * The codes "1" to "3" are the stored values. There is no lookup, so compare against getType.
     */
    FIDM("1"),
    FAR("2"),
    Common("3");

    private final String type;

    private ModelInfoAppTypeEnum(String type) {
        this.type = type;
    }

    /**
     * Getter method for property <tt>type</tt>.
     *
     * @return property value of type
     */
    public String getType() {
        return type;
    }

}
