/*
 * Lists the formula data source kinds, each with a number and a type of "1" or "2". Every base
 * kind has a _MUTI partner of type "2". getFormulaEnumByNumber looks up a kind by its exact
 * number.
 */
package kd.epm.far.business.common.dataset.formulaengine.util;

import java.util.Objects;

import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;

public enum FormulaEnumType {

    /**
     * 数据源类型
     */
    CM("CM","1"),
    CM_MUTI("CM_MUTI","2"),
    RPT("RPT","1"),
    RPT_MUTI("RPT_MUTI","2"),
    CM_EXT("CM_EXT","1"),
    CM_EXT_MUTI("CM_EXT_MUTI","2"),
    EB("EB","1"),
    EB_MUTI("EB_MUTI","2"),
    ISC("ISC","1"),
    ISC_MUTI("ISC_MUTI","2"),
    EPDM("EPDM","1"),
    EPDM_MUTI("EPDM_MUTI","2"),
    CM_ISC("CM_ISC","1"),
    CM_ISC_MUTI("CM_ISC_MUTI","2"),
    DSYNC("DSYNC","1"),
    DSYNC_MUTI("DSYNC_MUTI","2");

    private String number;
    private String type;

    FormulaEnumType(String number, String type){
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public static FormulaEnumType getFormulaEnumByNumber(String number){
        // The scan compares with Objects.equals and is case-sensitive. A null or unknown number
        // raises CODE_201 with the number in the message, so callers never get null back.
        for (FormulaEnumType value : values()) {
            if(Objects.equals(number, value.getNumber())){
                return value;
            }
        }
        throw new InvalidFormulaException(FormulaError.CODE_201.getCode(), String.format(FormulaError.CODE_201.getMsg(), number));
    }


}
