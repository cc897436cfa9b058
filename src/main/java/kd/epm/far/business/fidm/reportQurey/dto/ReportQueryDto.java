/*
 * Serializable holder for a list of report query columns and a map from string keys to integer
 * status values; the constructor starts both empty, and the map getter recreates an empty map
 * whenever a null was set.
 */
package kd.epm.far.business.fidm.reportQurey.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportQueryDto implements Serializable {

    private List<ReportQueryColumn> cloumnList;

    private Map<String, Integer> statusMap;

    public ReportQueryDto(){
        this.cloumnList = new ArrayList<>(1);
        this.statusMap =  new HashMap<>(10);
    }

    public List<ReportQueryColumn> getCloumnList() {
        return cloumnList;
    }
    public void setCloumnList(List<ReportQueryColumn> cloumnList) {
        this.cloumnList = cloumnList;
    }
    public Map<String, Integer> getStatusMap() {
        // The column list getter has no such guard.
        if(this.statusMap == null){
            this.statusMap =  new HashMap<>(10);
        }
        return statusMap;
    }
    public void setStatusMap(Map<String, Integer> statusMap) {
        this.statusMap = statusMap;
    }

}
