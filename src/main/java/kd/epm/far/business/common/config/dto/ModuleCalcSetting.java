/*
 * Holds per-area numeric settings read from stored configuration, each with a default that its
 * setter restores when given zero or a negative number, so values set through the setters stay
 * positive.
 */
package kd.epm.far.business.common.config.dto;

import java.io.Serializable;

/**
 * @description: 读取系统存储的配置
 */
public class ModuleCalcSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 报表期初导入配置
     */
    private int bcmReportSection = 5;

    /**
     * 经营初始化配置
     */
    private int ebReportSection = 5;

    /**
     * 管报期初导入配置
     */
    private int emrReportSection = 5;

    private int other = 100;

    public ModuleCalcSetting() {

    }

    public int getBcmReportSection() {
        return bcmReportSection;
    }

    public void setBcmReportSection(int bcmReportSection) {
        this.bcmReportSection = bcmReportSection;
        // Zero and negative inputs fall back to 5; for example setBcmReportSection(-2) leaves 5,
        // while 8 is kept as 8.
        if (this.bcmReportSection <= 0) {
            this.bcmReportSection = 5;
        }

    }

    public int getEbReportSection() {
        return ebReportSection;
    }

    public void setEbReportSection(int ebReportSection) {
        this.ebReportSection = ebReportSection;
        if (this.ebReportSection <= 0) {
            this.ebReportSection = 5;
        }
    }

    public int getEmrReportSection() {
        return emrReportSection;
    }

    public void setEmrReportSection(int emrReportSection) {
        this.emrReportSection = emrReportSection;
        if (this.emrReportSection <= 0) {
            this.emrReportSection = 5;
        }
    }

    public int getOther() {
        return other;
    }

    /**
     * Unlike the three report-section values, this one falls back to 100, so setOther(0) stores
     * 100.
     */
    public void setOther(int other) {
        this.other = other;
        if (this.other <= 0) {
            this.other = 100;
        }
    }
}
