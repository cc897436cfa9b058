/*
 * Tags the kind of payload a dataset calculation result holds with a string code, where Error uses
 * "0".
 */
package kd.epm.far.business.emr.dataset.base;

public enum  DatasetResultTypeEnum {

    BigDecimal("1"),
    String("2"),
    List("3"),
    Error("0"),
    ;
    private final String type;
    DatasetResultTypeEnum(String type){
        this.type=type;
    }
    public String getType(){
        return type;
    }
}
