/*
 * Carries a report section's Excel file content together with the areas it covers.
 */
package kd.epm.far.business.bcm.dto;

import java.util.List;

/**
 * 报表切片的 excel 数据及区域
 */
public class ReportSectionResult {
    /**
     * The array is returned and stored as held, not copied, so changes a caller makes show in this
     * result.
     */
    private byte[] excelData;
    private List<ReportSectionAreaInfo> areaData;

    public byte[] getExcelData() {
        return excelData;
    }

    public void setExcelData(byte[] excelData) {
        this.excelData = excelData;
    }

    public List<ReportSectionAreaInfo> getAreaData() {
        return areaData;
    }

    public void setAreaData(List<ReportSectionAreaInfo> areaData) {
        this.areaData = areaData;
    }
}
