/*
 * Lists the special dataset variables $all, $cur and $curs, each with a lower-case code and a
 * capitalized display name. All of the checks compare text without regard to case.
 */
package kd.epm.far.business.emr.dataset.base;

import java.util.Locale;

import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.util.TypeUtils;

/**
 * 数据集的特殊变量单独的枚举类
 */
public enum DatasetSpecialVarEnum {
    //系统内置的全部变量
    ALL("$all","$All"),

    // 系统内置的当前变量
    CUR("$cur","$Cur"),
    CURS("$curs","$Curs");

    private final String code;
    private final String displayName;

    DatasetSpecialVarEnum(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    /**
     * Null or empty input is returned unchanged. A known code matched without regard to case gets
     * its display name, so "$CUR" becomes "$Cur". Any other text is upper-cased, so "$x1" becomes
     * "$X1".
     */
    public static String convertToDisplay(String varStr){
        if(StringUtils.isEmpty(varStr)){
            return varStr;
        }
        for (DatasetSpecialVarEnum var : values()) {
            if(isEquals(varStr,var.getCode())){
                return var.getDisplayName();
            }
        }
        return varStr.toUpperCase(Locale.ROOT);
    }


    /**
     * This is a substring test delegated to TypeUtils, not an equality test, so an expression
     * containing "$curs" also contains "$cur".
     */
    public static boolean isContainsCurVar(String varStr){
        return  TypeUtils.containsIgnore(varStr,CUR.getCode());
    }

    public static boolean isEqualsCurVar(String varStr){
        return  isEquals(varStr,CUR.getCode());
    }
    public static boolean isEqualsCurVars(String varStr){
        return  isEquals(varStr,CURS.getCode());
    }

    public static boolean isEqualsAllVar(String expression){
        return isEquals(expression,ALL.getCode());
    }
    /**
     * 判断是否和给定的code相等（忽略大小写）
     * @param varStr  当前字符串
     * @param key  给定的字符串
     */
    private static boolean isEquals(String varStr,String key){
        // Without this guard a null varStr would throw on equalsIgnoreCase; null and empty both
        // count as no match.
        if(StringUtils.isEmpty(varStr)){
            return false;
        }
        return varStr.equalsIgnoreCase(key);
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }
}
