/*
 * Holds the settings of a report section module, filled by ReportSectionModuleConvert.toModule and
 * read back by toMiddle. dimMembers maps a dimension number to a member id, where 0 means the
 * member could not be resolved. A new instance has money unit 0, decimals disabled and a decimal
 * count of 2.
 */
package kd.epm.far.business.epmclient.module.dto.property;

import java.util.HashMap;
import java.util.Map;

public class ReportSectionProperty {

    /**
     * 组件ID
     */
    private long componentId;

    /**
     * 报表名称
     */
    private String reportName;

    /**
     * 报表区域
     */
    private String reportRange;

    /**
     * 取数维度
     */
    private Map<String, Long> dimMembers = new HashMap<>(0);

    /**
     * 货币单位
     */
    private int moneyUnit = 0;

    /**
     * 小数位是否启用
     */
    private boolean decimalEnable;

    /**
     * 小数位长度
     */
    private int decimalCount = 2;

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getReportRange() {
        return reportRange;
    }

    public void setReportRange(String reportRange) {
        this.reportRange = reportRange;
    }

    public Map<String, Long> getDimMembers() {
        return dimMembers;
    }

    /**
     * toMiddle calls size() on this map, so storing null here makes that conversion fail.
     */
    public void setDimMembers(Map<String, Long> dimMembers) {
        this.dimMembers = dimMembers;
    }

    public int getMoneyUnit() {
        return moneyUnit;
    }

    /**
     * The value goes through CommonConvertHelper.getMoneyUnit on its way in and out of the middle
     * form.
     */
    public void setMoneyUnit(int moneyUnit) {
        this.moneyUnit = moneyUnit;
    }

    public boolean isDecimalEnable() {
        return decimalEnable;
    }

    public void setDecimalEnable(boolean decimalEnable) {
        this.decimalEnable = decimalEnable;
    }

    public int getDecimalCount() {
        return decimalCount;
    }

    /**
     * The value is stored without a range check, and the middle form receives it as decimalPlaces.
     */
    public void setDecimalCount(int decimalCount) {
        this.decimalCount = decimalCount;
    }
}
