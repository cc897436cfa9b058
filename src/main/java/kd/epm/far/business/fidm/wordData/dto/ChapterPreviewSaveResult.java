/*
 * Bundles a chapter's preview content with the JSON item list and dimension info used to render
 * it. Its getters fall back to empty values when a field was set to null.
 */
package kd.epm.far.business.fidm.wordData.dto;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.common.model.dto.DimensionInfo;

public class ChapterPreviewSaveResult implements Cloneable, Serializable {


    /**
     * This starts as a non-null empty result, but the setter accepts null.
     */
    protected ChapterDeginSaveResult htmlNode = new ChapterDeginSaveResult();
    protected JSONArray itemList = new JSONArray();

    protected List<DimensionInfo> dimensionInfos = new ArrayList<>(100);

    public ChapterDeginSaveResult getHtmlNode() {
        return htmlNode;
    }

    public void setHtmlNode(ChapterDeginSaveResult htmlNode) {
        this.htmlNode = htmlNode;
    }

    public JSONArray getItemList() {
        // A null field gives a fresh array that is not stored, so a caller adding items in that
        // case must pass the array back through setItemList.
        if(this.itemList==null){
            return new JSONArray();
        }
        return itemList;
    }

    public void setItemList(JSONArray itemList) {
        this.itemList = itemList;
    }

    public List<DimensionInfo> getDimensionInfos() {
        // Unlike getItemList, the new list is stored, so additions through the returned list are
        // kept.
        if(this.dimensionInfos==null){
            this.dimensionInfos = new ArrayList<>(100);
        }
        return dimensionInfos;
    }

    public void setDimensionInfos(List<DimensionInfo> dimensionInfos) {
        this.dimensionInfos = dimensionInfos;
    }
}
