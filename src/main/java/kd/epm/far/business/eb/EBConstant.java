/*
 * Shared string constants for the budget code: three dimension names, short dimension codes, and
 * the number of the default dataset, all plain literals with no logic.
 */
package kd.epm.far.business.eb;

/**
 * 预算常量类
 */
public class EBConstant {
    /**
     * Entity
     */
    public static final String E_Entity = "Entity";
    /**
     * BudgetPeriod
     */
    public static final String P_BudgetPeriod = "BudgetPeriod";
    /**
     * Version
     */
    public static final String V_Version = "Version";

    /**
     * 预算主体 eb维度
     */
    public static final String E = "E";
    //预算期间 eb维度
    public static final String BP = "BP";

    public static final String V = "V";

    /**
     * 预算默认的数据集
     */
    public static final String DEFAULTEBDATASET = "default";
}
