/*
 * Result codes for dataset calculation, each carrying the text code that getNumber returns.
 */
package kd.epm.far.business.common.dataset.calculate.base;

public enum CalcResultCodeEnum {

    SUCCESS("DATASET_CALC_RESULT_SUCCESS"),
    ZERORESULT("DATASET_CALC_RESULT_ZERO");

    private final String number;

    CalcResultCodeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }


}
