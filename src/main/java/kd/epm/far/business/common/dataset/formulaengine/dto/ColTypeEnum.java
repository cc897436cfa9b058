/*
 * Enumerates six column kinds, each pairing a numeric type code string from "1" to "6" with a
 * number string that matches the constant's own name.
 */
package kd.epm.far.business.common.dataset.formulaengine.dto;

public enum ColTypeEnum {
    DIM("1","DIM"),
    DIM_EX("2","DIM_EX"),
    ISC("3","ISC"),
    SE("4","SE"),
    FMONEY("5","FMONEY"),
    FRPT("6","FRPT");
    private String type;
    private String number;

    private ColTypeEnum(String type, String number) {
        this.type = type;
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }

}
