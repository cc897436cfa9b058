/*
 * Single result row whose values are read by position or by field name, using the name-to-position
 * map that the enclosing result hands in.
 */
package kd.epm.far.business.emr.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMRAnalysisDataResultRow implements Serializable {

    private List<Object> valueList = new ArrayList<>(1);

    private Map<String, Integer> selectFieldMap = new HashMap<>(1);

    public EMRAnalysisDataResultRow() {
    }

    public EMRAnalysisDataResultRow(List<Object> valueList) {
        this.valueList = valueList;
    }

    public List<Object> getValueList() {
        return valueList;
    }

    public void setValueList(List<Object> valueList) {
        this.valueList = valueList;
    }

    public void setSelectFieldMap(Map<String, Integer> selectFieldMap) {
        this.selectFieldMap = selectFieldMap;
    }

    /**
     * Returns the value at position 0, or null when the row has no values.
     */
    public Object getMeasure() {
        if (this.valueList.size() == 0) {
            return null;
        }
        return this.valueList.get(0);
    }

    /**
     * An empty list yields null for any index, but on a non-empty list an out-of-range index still
     * throws from List.get.
     */
    public Object getValue(int index) {

        if (this.valueList.size() == 0) {
            return null;
        }
        return this.valueList.get(index);
    }

    /**
     * An unknown field name gives null; a known name is turned into its position, so with "b"->1
     * this returns the second value.
     */
    public Object getValue(String field) {
        Integer index = this.selectFieldMap.get(field);
        if (index == null) {
            return null;
        }
        return this.getValue(index.intValue());
    }
}
