/*
 * Holds one area of a report section as a cell-range string.
 */
package kd.epm.far.business.bcm.dto;

/**
 * 报表切片中的一个区域
 */
public class ReportSectionAreaInfo {
    /** 区域范围，如 A1:D10 */
    private String area;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
