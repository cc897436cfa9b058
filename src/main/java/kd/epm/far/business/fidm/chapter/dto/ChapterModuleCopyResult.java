/*
 * Pairs an old module with a new one. For each side it holds the id, bookmark key, word bookmark
 * id, name and full module JSON. Every field is a plain value set and read through its accessor
 * with no checks. isSameName is the only method that derives anything from these fields.
 */
package kd.epm.far.business.fidm.chapter.dto;

import com.alibaba.fastjson.JSONObject;

import kd.bos.util.StringUtils;

public class ChapterModuleCopyResult {
    /**
     * 新行id
     */
    private Long newModuleId;

    /**
     * 旧行id
     */
    private Long oldModuleId;

    /**
     * 新模块bookmarkKey
     */
    private String newBookmarkKey;

    /**
     * 旧模块bookmarkKey
     */
    private String oldBookmarkKey;

    /**
     * 旧word书签
     */
    private String oldWordBookmarkId;

    /**
     * 新word书签
     */
    private String newWordBookmarkId;

    /**
     * 旧模块名称
     */
    private String oldModuleName;

    /**
     * 新模块名称
     */
    private String newModuleName;

    /**
     * Full JSON of each module. The setters store the given reference and the getters return that
     * same object, so any change made through it is seen by every holder.
     */
    private JSONObject oldModule;
    private JSONObject newModule;

    public Long getNewModuleId() {
        return newModuleId;
    }

    public void setNewModuleId(Long newModuleId) {
        this.newModuleId = newModuleId;
    }

    public Long getOldModuleId() {
        return oldModuleId;
    }

    public void setOldModuleId(Long oldModuleId) {
        this.oldModuleId = oldModuleId;
    }

    public String getNewBookmarkKey() {
        return newBookmarkKey;
    }

    public void setNewBookmarkKey(String newBookmarkKey) {
        this.newBookmarkKey = newBookmarkKey;
    }

    public String getOldBookmarkKey() {
        return oldBookmarkKey;
    }

    public void setOldBookmarkKey(String oldBookmarkKey) {
        this.oldBookmarkKey = oldBookmarkKey;
    }

    public String getOldWordBookmarkId() {
        return oldWordBookmarkId;
    }

    public void setOldWordBookmarkId(String oldWordBookmarkId) {
        this.oldWordBookmarkId = oldWordBookmarkId;
    }

    public String getNewWordBookmarkId() {
        return newWordBookmarkId;
    }

    public void setNewWordBookmarkId(String newWordBookmarkId) {
        this.newWordBookmarkId = newWordBookmarkId;
    }

    public String getOldModuleName() {
        return oldModuleName;
    }

    public void setOldModuleName(String oldModuleName) {
        this.oldModuleName = oldModuleName;
    }

    public String getNewModuleName() {
        return newModuleName;
    }

    public void setNewModuleName(String newModuleName) {
        this.newModuleName = newModuleName;
    }

    public JSONObject getNewModule() {
        return newModule;
    }

    public void setNewModule(JSONObject newModule) {
        this.newModule = newModule;
    }

    public JSONObject getOldModule() {
        return oldModule;
    }

    public void setOldModule(JSONObject oldModule) {
        this.oldModule = oldModule;
    }

    /**
     * Returns false only when both names are non-empty and differ. If either name is empty, it
     * counts as the same name. For example "A"/"B" gives false, "A"/"A" gives true, and "A"/""
     * gives true.
     */
    public boolean isSameName() {
        if (StringUtils.isNotEmpty(getOldModuleName())
                && StringUtils.isNotEmpty(getNewModuleName())
                && !getOldModuleName().equals(getNewModuleName())) {
            return false;
        }
        return true;
    }
}
