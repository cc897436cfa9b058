/*
 * Plain bean for the outcome of a report-section calculation. Per-section errors are kept apart
 * from a global error and the URL of the result tables.
 */
package kd.epm.far.business.eb.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * 预算报表切片计算结果：全局错误、各切片的错误，以及结果 excel 文件的地址
 */
public class EbRptSectionExecMsResult {
    private String globalError;
    /** 切片 -> 错误信息 */
    private Map<String, String> errorSectionInfo = new HashMap<>(2);
    private String tablesUrl;

    public String getGlobalError() {
        return globalError;
    }

    public void setGlobalError(String globalError) {
        this.globalError = globalError;
    }

    public Map<String, String> getErrorSectionInfo() {
        return errorSectionInfo;
    }

    public void setErrorSectionInfo(Map<String, String> errorSectionInfo) {
        this.errorSectionInfo = errorSectionInfo;
    }

    public String getTablesUrl() {
        return tablesUrl;
    }

    public void setTablesUrl(String tablesUrl) {
        this.tablesUrl = tablesUrl;
    }
}
