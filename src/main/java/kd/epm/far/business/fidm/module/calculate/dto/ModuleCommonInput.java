/*
 * Carries the shared inputs of a calculation run: a task id, model, template, report and chapter
 * ids, a list of dimension members, a cache key prefix, an optional modifier name and model
 * structure info. A new instance gets its task id and its cache start key from two separate calls
 * to GlobalIdUtil.genGlobalLongId. The model, template, report and chapter ids default to 0 and
 * the dimension list starts empty, so their getters return no null unless a setter stores one.
 */
package kd.epm.far.business.fidm.module.calculate.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.common.common.util.GlobalIdUtil;

public class ModuleCommonInput implements Serializable {

    private Long id; // 主计算任务id
    private Long dmModelId = 0L; // 模型id
    private Long templateId = 0L; // 模板id
    private Long reportId = 0L; // 报表id
    private Long chapterId = 0L; // 章id
    /**
     * Starts as an empty mutable list sized for 100 entries; the getter hands out this same list,
     * so callers can add to it directly, and the setter swaps in the given reference.
     */
    private List<DimensionInfo> dimensionInfos = new ArrayList<>(100); // 维度成员缓存

    private String modifyName = null;
    private String cacheStartKey; // 缓存开始key

    private ModelDisplayInfoEx modelDisplayInfoEx; // 配置映射的模型结构信息

    public ModuleCommonInput() {
        this.id = GlobalIdUtil.genGlobalLongId();
        // The cache key is the text form of a newly generated long id, obtained by a call separate
        // from the one that set the task id above.
        this.cacheStartKey = String.valueOf(GlobalIdUtil.genGlobalLongId());
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDmModelId() {
        return dmModelId;
    }

    public void setDmModelId(Long dmModelId) {
        this.dmModelId = dmModelId;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public Long getChapterId() {
        return chapterId;
    }

    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }

    public List<DimensionInfo> getDimensionInfos() {
        return dimensionInfos;
    }

    public void setDimensionInfos(List<DimensionInfo> dimensionInfos) {
        this.dimensionInfos = dimensionInfos;
    }

    public String getCacheStartKey() {
        return cacheStartKey;
    }

    public void setCacheStartKey(String cacheStartKey) {
        this.cacheStartKey = cacheStartKey;
    }

    public String getModifyName() {
        return modifyName;
    }

    public void setModifyName(String modifyName) {
        this.modifyName = modifyName;
    }

    /**
     * 获取模型结构信息
     *
     * @return 模型结构信息
     */
    public ModelDisplayInfoEx getModelDisplayInfoEx() {
        return modelDisplayInfoEx;
    }

    /**
     * 设置模型结构信息
     *
     * @param modelDisplayInfoEx 模型结构信息
     */
    public void setModelDisplayInfoEx(ModelDisplayInfoEx modelDisplayInfoEx) {
        this.modelDisplayInfoEx = modelDisplayInfoEx;
    }
}
