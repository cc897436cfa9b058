/*
 * Pairs a report module's item id and JSON definition with the WordNode produced for it.
 * WordNodeReplaceHelper matches on itemId and on the word node's id, and it reads the item's
 * "type" key to pick how a run is replaced.
 */
package kd.epm.far.business.fidm.wordData.dto;

import com.alibaba.fastjson.JSONObject;

import kd.epm.far.business.fidm.word.dto.WordNode;

public class ModuleWordResult {

    private String itemId;
    private JSONObject item;

    /**
     * The node's concrete type, text run, table or module, decides which replacement branch
     * applies.
     */
    private WordNode wordNode;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public JSONObject getItem() {
        return item;
    }

    public void setItem(JSONObject item) {
        this.item = item;
    }

    public WordNode getWordNode() {
        return wordNode;
    }

    public void setWordNode(WordNode wordNode) {
        this.wordNode = wordNode;
    }

}
