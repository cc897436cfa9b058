/*
 * Gives each model source a string type code; codes skip 5 and 6, so ordinals differ from codes.
 */
package kd.epm.far.business.far.enums;

public enum ModelSourceEnum {
    CM("1"),
    EB("2"),
    RPT("3"),
    SELF("4"), // 自建；
    EMR("7");

    private String type;

    ModelSourceEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

}
