/*
 * Holds the dimensions of a report's page tab: the dimension values, the keys in insertion order,
 * and the page dimension.
 */
package kd.epm.far.business.bcm.dto;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * 报表切片页签中的维度
 */
public class ReportDimResult {
    /**
     * Raw types, so element types aren't checked and callers cast what they read.
     */
    private List dimValues;
    private LinkedHashSet dimKeys;
    private String pageDim;

    public ReportDimResult(List dimValues, LinkedHashSet dimKeys, String pageDim) {
        this.dimValues = dimValues;
        this.dimKeys = dimKeys;
        this.pageDim = pageDim;
    }

    public List getDimValues() {
        return dimValues;
    }

    public LinkedHashSet getDimKeys() {
        return dimKeys;
    }

    public String getPageDim() {
        return pageDim;
    }
}
