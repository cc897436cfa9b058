/*
 * Holds a tabular analysis result as an ordered list of selected field names plus rows of values.
 * The two-argument constructor builds a name-to-position map from the field list and gives that
 * same map instance to every row, so rows can look up values by field name. The setters replace a
 * single field without rebuilding the map or passing it to the rows.
 */
package kd.epm.far.business.emr.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMRAnalysisDataResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> selectFields = new ArrayList<>(1);

    private Map<String, Integer> selectFieldMap = new HashMap<>(1);

    private List<EMRAnalysisDataResultRow> rows = new ArrayList<>(1);

    public EMRAnalysisDataResult() {
    }

    public EMRAnalysisDataResult(List<String> selectFields, List<EMRAnalysisDataResultRow> rows) {
        this.selectFields = selectFields;
        this.selectFieldMap = new HashMap<>(1);
        // Positions follow list order: fields ["a","b"] give a->0 and b->1, and a repeated name
        // keeps its last position.
        for (int i = 0; i < selectFields.size(); i++) {
            this.selectFieldMap.put(selectFields.get(i), i);
        }
        this.rows = rows;
        for (EMRAnalysisDataResultRow row : rows) {
            row.setSelectFieldMap(this.selectFieldMap);
        }
    }

    public List<String> getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(List<String> selectFields) {
        this.selectFields = selectFields;
    }

    public List<EMRAnalysisDataResultRow> getRows() {
        return rows;
    }

    public void setRows(List<EMRAnalysisDataResultRow> rows) {
        this.rows = rows;
    }

    public Map<String, Integer> getSelectFieldMap() {
        return selectFieldMap;
    }

    public void setSelectFieldMap(Map<String, Integer> selectFieldMap) {
        this.selectFieldMap = selectFieldMap;
    }
}
