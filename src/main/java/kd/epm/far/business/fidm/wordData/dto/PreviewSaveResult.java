/*
 * Carries preview output as a list of JSON items plus the dimension info used to produce them.
 * Both lists start empty.
 */
package kd.epm.far.business.fidm.wordData.dto;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.common.model.dto.DimensionInfo;

public class PreviewSaveResult implements Serializable {

    /**
     * This getter has no null fallback, so after setItemList(null) it returns null.
     */
    private List<JSONObject> itemList = new ArrayList<>(100);
    private List<DimensionInfo> dimensionInfos = new ArrayList<>(100);


    public List<JSONObject> getItemList() {
        return itemList;
    }

    public void setItemList(List<JSONObject> itemList) {
        this.itemList = itemList;
    }

    public List<DimensionInfo> getDimensionInfos() {
        // A null field is replaced by a new stored list, so callers always get a list they can add
        // to.
        if(this.dimensionInfos==null){
            this.dimensionInfos = new ArrayList<>(100);
        }
        return dimensionInfos;
    }

    public void setDimensionInfos(List<DimensionInfo> dimensionInfos) {
        this.dimensionInfos = dimensionInfos;
    }


}
