/*
 * Static helpers for the chapter preview flow. getChapter loads a chapter and rejects one without
 * saved content, and getModuleList turns that chapter's module entries into JSON module
 * definitions. getDimList and setTemplateDimDefaultMember build dimension lists in which each
 * dimension carries one member. savePreviewResult stores each preview result to history, after
 * moving every module's formula out of its data block. convertToReportResult wraps a single
 * PreviewResult as a ChapterPreviewResult, and addProgressIns passes a progress increment to an
 * optional consumer.
 */
package kd.epm.far.business.fidm.design.preview;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.design.dto.ChapterPreviewResult;
import kd.epm.far.business.fidm.design.dto.PreviewResult;
import kd.epm.far.business.fidm.module.DisclosureOldModuleHelper;
import kd.epm.far.business.fidm.task.dto.TaskMessage;
import kd.epm.far.business.fidm.template.dto.DefaultDimensionEntry;
import kd.epm.far.business.fidm.template.dto.DiscTemplateModel;
import kd.epm.far.business.fidm.word.helper.WordBookmarkHelper;
import kd.epm.far.business.fidm.wordData.WordDataSaveHelper;
import kd.epm.far.business.fidm.wordData.dto.PreviewSaveResult;
import kd.epm.far.business.fidm.wordData.dto.WordDataSaveDto;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.GlobalIdUtil;
import kd.epm.far.common.common.util.LongUtil;

/**
 * 附注预览具体逻辑方法
 */
public class DisclosurePreviewHelper {

    protected static final WatchLogger logger = BcmLogFactory.getWatchLogInstance(DisclosurePreviewHelper.class);

    /**
     * Fields loaded for a chapter in getChapter: the "url" that getChapter checks, plus the entry
     * rows whose key and module getModuleList reads.
     */
    private static final String ChapterSelectFieldString = "id,number,url,name,previewurl,entryentity.key,entryentity.module,"
            + "entryentity.module.type,entryentity.module.number,entryentity.module.name,entryentity.module.properties";

    /**
     * Columns queried from fidm_modulerepository in getModuleList, where only id, number, name and
     * properties are read.
     */
    private static final String ModuleSelectFieldString = "id,number,name,template.id,scope,copyfrom,properties,type";

    /**
     * 保存预览临时结果到历史
     *
     * @param previewResult previewResult
     * @param reportId      reportId
     */
    public static void savePreviewResult(ChapterPreviewResult previewResult, Long reportId) {
        // A null holder or an empty result list makes this a no-op.
        if (previewResult == null || previewResult.getPreviewResults().size() == 0) {
            return;
        }

        // One timestamp is shared by every record saved in this call.
        Date date = new Date();
        List<PreviewResult> previewResults = previewResult.getPreviewResults();
        // Sorts the caller's list in place by ascending seq, so records are saved in seq order.
        if (previewResults.size() > 1) {
            previewResults.sort(new Comparator<PreviewResult>() {

                @Override
                public int compare(PreviewResult o1, PreviewResult o2) {
                    return o1.getSeq() - o2.getSeq();
                }
            });
        }

        for (PreviewResult chapterResult : previewResults) {
            Long dmModelId = chapterResult.getInput().getDmModelId();
            Long chapterId = chapterResult.getInput().getChapterId();
            //保存数据剔除公式
            List<JSONObject> saveNewModules = new ArrayList<>(2);
            Long moduleId = chapterResult.getInput().getModuleId();
            // A failure while saving one result is logged, and the loop goes on with the next
            // result.
            try {
                for (JSONObject module : chapterResult.getInput().getModuleList()) {
                    // Moves the formula from dataResult.data.formular to a top-level "formular"
                    // key, converting its long values to strings first. For example,
                    // {dataResult:{data:{formular:F,...}}} becomes
                    // {dataResult:{data:{...}},formular:F}. The module objects of the input are
                    // changed in place.
                    JSONObject formular = DisclosureJsonHelper.getJsonObject(module, "dataResult", "data", "formular");
                    if (formular != null) {
                        JSONObject dataResult = module.getJSONObject("dataResult");
                        if (dataResult != null && dataResult.getJSONObject("data") != null) {
                            dataResult.getJSONObject("data").remove("formular");
                        }
                        DisclosureJsonHelper.convertLongToStringFromJson(formular);
                        module.put("formular", formular);
                    }

                    saveNewModules.add(module);
                }
                PreviewSaveResult saveResult = new PreviewSaveResult();
                saveResult.setItemList(saveNewModules);
                saveResult.setDimensionInfos(chapterResult.getInput().getDimensionInfos());
                WordDataSaveDto<PreviewSaveResult> wordDataSaveDto = new WordDataSaveDto<>();
                wordDataSaveDto.setDmModelId(dmModelId);
                wordDataSaveDto.setDocId("");
                wordDataSaveDto.setReportId(reportId);
                wordDataSaveDto.setChapterId(chapterId);
                wordDataSaveDto.setModuleId(moduleId);
                wordDataSaveDto.setModifyTime(date);
                wordDataSaveDto.setDownloadUrl(chapterResult.getPreviewUrl());
                // A freshly generated global id gives each saved record its own name.
                wordDataSaveDto.setName(String.valueOf(GlobalIdUtil.genGlobalLongId()));
                wordDataSaveDto.setSaveResult(saveResult);
                WordDataSaveHelper.savePreviewSaveResult(wordDataSaveDto);
            } catch (Exception ex) {
                logger.error("saveReportResultToHistory fail", ex);
            }
        }
    }

    /**
     * For each memberMap entry, keyed by dimension number, this finds the model dimension with
     * that number and sets its members to just that one member. Keys that match no model dimension
     * are skipped. The result follows memberMap's iteration order.
     */
    public static List<DimensionInfo> getDimList(ModelDisplayInfoEx modelDisplayInfoEx, Map<String, DimMemberInfo> memberMap) {
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(modelDisplayInfoEx);
        List<DimensionInfo> dimList = modelStrategyEx.getDim().getDimList();
        List<DimensionInfo> result = new ArrayList<>(dimList.size());
        for (Map.Entry<String,DimMemberInfo> item : memberMap.entrySet()) {
            DimensionInfo find = DimensionUtils.getDimByNumber(dimList, item.getKey());
            if (find == null) {
                continue;
            }
            find.setMembers(Collections.singletonList(item.getValue()));
            result.add(find);
        }
        return result;
    }

    /**
     * Adds the template's default members to dimDefaultList, but only for dimensions the list does
     * not already hold. Nothing happens for an invalid templateId, a null list or a template that
     * cannot be found. For example, if the list holds Entity and the template defaults Entity and
     * Year, only Year is added.
     */
    public static void setTemplateDimDefaultMember(ModelDisplayInfoEx modelDisplayInfoEx, Long templateId, List<DimensionInfo> dimDefaultList) {
        if (!LongUtil.isvalidLong(templateId) || dimDefaultList == null) {
            return;
        }
        DiscTemplateModel discTemplateModel = DiscTemplateModel.genTemplateModelById(templateId);
        if (discTemplateModel == null) {
            return;
        }
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(modelDisplayInfoEx);
        List<DimensionInfo> dimList = modelStrategyEx.getDim().getDimList();
        for (DefaultDimensionEntry p : discTemplateModel.getDefaultDimensionEntries()) {
            // Skips default entries that have no member or whose member id is zero or negative.
            if (p.getMember() == null || p.getMember().getId() <= 0) {
                continue;
            }
            DimensionInfo find = DimensionUtils.getDimByNumber(dimDefaultList,p.getDimension().getNumber());
            if (find != null) {
                continue;
            }
            // The added DimensionInfo is the model's own object, with its members replaced by the
            // template default.
            DimensionInfo dimensionInfo = DimensionUtils.getDimByNumber(dimList, p.getDimension().getNumber());
            if (dimensionInfo == null) {
                continue;
            }
            DimMemberInfo memberInfo = new DimMemberInfo();
            memberInfo.setId(p.getMember().getId());
            memberInfo.setNumber(p.getMember().getNumber());
            memberInfo.setName(p.getMember().getName());
            dimensionInfo.setMembers(Collections.singletonList(memberInfo));
            dimDefaultList.add(dimensionInfo);
        }
    }

    /**
     * Loads the chapter by id, and throws KDBizException when the record does not exist or its
     * "url" is empty, since a chapter that has not been saved has no content to preview.
     */
    public static DynamicObject getChapter(Long chapterId) {
        DynamicObject chapter = BusinessDataServiceHelper.loadSingle(
                chapterId,
                "fidm_chapter",
                ChapterSelectFieldString
        );

        if (chapter == null) {
            throw new KDBizException(ResManager.loadKDString("章节数据不存在。", "DisclosureServiceHelper_3",
                    "epm-far-business", new Object[0]));
        }
        String docUrl = chapter.getString("url");
        if (StringUtils.isEmpty(docUrl)) {
            throw new KDBizException(ResManager.loadKDString("章节内容为空，请先保存章节。", "AbstractDesignPlugin_8",
                    "epm-far-business", new Object[0]));
        }
        return chapter;
    }

    /**
     * Collects the module ids from the chapter entries and queries every module in a single call.
     * Each queried module is matched back to its entry, converted to the new JSON form, and given
     * a bookmark built from the entry key when it has none. Output order follows the query result,
     * not the entry order, and a module with no matching entry is left out.
     */
    public static List<JSONObject> getModuleList(Long dmModelId, DynamicObject chapter) {
        List<JSONObject> moduleList = new ArrayList<>(1000);
        DynamicObjectCollection entryentity = chapter.getDynamicObjectCollection("entryentity");
        List<Long> moduleIds = (List) entryentity.stream().map(m -> m.getLong("module.id"))
                .collect(Collectors.toList());
        DynamicObjectCollection modules = QueryServiceHelper.query(
                "fidm_modulerepository",
                ModuleSelectFieldString,
                new QFilter[]{new QFilter("id", "in", moduleIds.toArray())}
        );

        for (DynamicObject moduleDy : modules) {
            String moduleId = moduleDy.getString("id");
            String moduleNumber = moduleDy.getString("number");
            String moduleName = moduleDy.getString("name");
            String modulePropertiesStr = moduleDy.getString("properties");
            Map<String, Object> moduleMap = new HashMap<>(2);
            moduleMap.put("id", moduleId);
            moduleMap.put("number", moduleNumber);
            moduleMap.put("name", moduleName);
            moduleMap.put("properties", modulePropertiesStr);
            // Matches by string id, because moduleId was read as a string. If several entries
            // reference the same module, any one of them supplies the bookmark key.
            DynamicObject entry = entryentity.stream().filter(m -> m.getString("module.id").equals(moduleId))
                    .findAny().orElse(null);
            if (entry != null) {
                String bookmarkKey = entry.getString("key");
                JSONObject moduleProperties = DisclosureOldModuleHelper.converToNewVersion(dmModelId,
                        chapter.getLong("id"), moduleMap);
                if (moduleProperties != null && moduleProperties.getJSONObject("bookmark") == null) {
                    WordBookmarkHelper.createBookmarkNode(moduleProperties, bookmarkKey);
                    // Writes the updated properties back onto the queried row; this method makes
                    // no save call.
                    moduleDy.set("properties", moduleProperties.toJSONString());
                }
                moduleList.add(moduleProperties);
            }
        }
        return moduleList;
    }

    /**
     * Wraps one item and copies its temp file and preview URL up to the chapter level.
     */
    public static ChapterPreviewResult convertToReportResult(PreviewResult item) {
        ChapterPreviewResult result = new ChapterPreviewResult();
        result.getPreviewResults().add(item);
        result.setTempFile(item.getTempFile());
        result.setPreviewUrl(item.getPreviewUrl());
        return result;
    }

    /**
     * Does nothing when either the consumer or the increment is null.
     */
    public static void addProgressIns(Consumer<TaskMessage> taskConsumer, Double taskIns) {
        if (taskConsumer == null || taskIns == null) {
            return;
        }
        taskConsumer.accept(new TaskMessage(taskIns, ""));
    }
}
