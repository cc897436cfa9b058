/*
 * Prepares and launches the disclosure preview for a template, one of its chapters, a chapter from
 * the repository, or a module from the repository. Each public entry point gathers the dimensions
 * to offer and sorts them by model type. It then copies onto them the members saved from an
 * earlier preview (or the model defaults) and fills a PreviewFormParam with the current user, URL
 * prefix and preview type. Control then reaches openWindow, which either hands EMR models to
 * EMRReportHelper or opens the modal preview form. The two repository entries skip the dialog and
 * dispatch the preview task directly when there are no dimensions and the model is not EMR.
 */
package kd.epm.far.business.fidm.design.preview;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.config.DMConfigServiceHelper;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.enums.PreviewFormType;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.module.ModuleMiddleHelper;
import kd.epm.far.business.common.module.ModuleServiceHelper;
import kd.epm.far.business.common.module.middle.base.MiddleModuleResult;
import kd.epm.far.business.emr.EMRReportHelper;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.base.DisclosureFormHelper;
import kd.epm.far.business.fidm.chapter.DisclosureChapterHelper;
import kd.epm.far.business.fidm.design.dto.PreviewFormParam;
import kd.epm.far.business.fidm.module.DisclosureModuleHelper;
import kd.epm.far.business.fidm.report.DisclosureReportHelper;
import kd.epm.far.business.fidm.task.DisclosureTaskHepler;
import kd.epm.far.business.fidm.task.dto.PreviewTaskInput;
import kd.epm.far.business.fidm.template.DisclosureTemplateHelper;
import kd.epm.far.business.fidm.wordData.WordDataSaveHelper;
import kd.epm.far.business.fidm.wordData.dto.PreviewSaveResult;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.LongUtil;

public class DisclosurePreviewSelectHelper {

    /**
     * Static logger; in this class it only records exceptions swallowed by getOldRecentMembers.
     */
    protected final static WatchLogger logger = BcmLogFactory.getWatchLogInstance(DisclosurePreviewSelectHelper.class);

    /**
     * 获取维度成员默认值和上一次的值
     */
    public static List<DimensionInfo> getDefaultAndRecentMembers(Long dmModelId, List<Long> chapterIds){
        // Starts from the model's default members and replaces them with the members saved from
        // the last preview of any of the given chapters. Example: defaults Entity=[E0],
        // Account=[A0]; saved Entity=[E1], Account=[] gives Entity=[E1], Account=[A0].
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);

        // 数据集为空则使用默认数据集
        String defaultDataSet = "";

        // This list is the one returned; the overlay below mutates its DimensionInfo objects in
        // place.
        List<DimensionInfo> allDimensions = modelStrategyEx.getDimMember().getDefaultMembers(defaultDataSet);

        PreviewSaveResult recent = WordDataSaveHelper.gePreviewSaveResultByChapterId(dmModelId, chapterIds);

        // recent is null when nothing has been saved for these chapters, so the defaults are
        // returned unchanged.
        if(recent != null && recent.getDimensionInfos().size() > 0){
            for(DimensionInfo recentDim : recent.getDimensionInfos()){
                if(recentDim.getMembers().size() == 0){
                    continue; // 没有选择成员
                }
                // Dimensions are matched by number, not id, so a saved dimension is found again as
                // long as its number still exists in the model.
                DimensionInfo dim = DimensionUtils.getDimByNumber(allDimensions, recentDim.getNumber());
                if(dim == null ){
                    continue; // 上一次被选的维度已删除
                }

                // A dimension with no default members never takes saved members, so it stays empty
                // even if the last preview chose some.
                if(dim.getMembers().size() == 0){
                    continue; // 没有默认成员
                }

                // 使用上一次记录的成员
                dim.setMembers(recentDim.getMembers());
            }
        }

        // Dimensions that had no saved selection keep their default members.
        return allDimensions;
    }

    /**
     * 获取历史预览的成员值
     */
    protected static List<DimensionInfo> getOldRecentMembers(Long dmModelId, Long templateId){
        // Empty result used when there is no template, no report, or the lookup fails.
        List<DimensionInfo> dimensionInfos = new ArrayList<>(16);

        // Null or non-positive template ids return the empty list without querying.
        if (templateId == null || templateId <= 0) {
            return dimensionInfos;
        }

        try {
            // 取历史，老的数据中记录的维度成员
            // 获取报告信息
            QFilter tempalteQf = new QFilter("template.id","=",templateId);
            // Only the most recently created report of the template is read (sorted by createtime
            // descending, limit 1).
            DynamicObjectCollection reports = QueryServiceHelper.query("fidm_report", "id", tempalteQf.toArray(), "createtime desc", 1);
            if (reports.size() > 0) {
                Long reportId = ((DynamicObject) reports.get(0)).getLong("id");
                // The report-level helper decides which members the older preview data recorded;
                // this method only locates the report.
                dimensionInfos = DisclosureReportHelper.getOldRecentMembers(dmModelId, reportId);
            }
        } catch (Exception ex) {
            // Any failure is logged and the empty list is returned, so callers fall back to no
            // history instead of failing the preview.
            logger.error(ex);
        }

        return dimensionInfos;
    }

    /**
     * 根据组件信息获取维度默认值及上次选择值
     */
    private static List<DimensionInfo> getDefaultAndRecentMembersByModule(Long dmModelId, JSONObject module) {
        // A null module yields an empty, mutable list rather than an error.
        if(module == null){
            return new ArrayList<>(10);
        }
        // The module id keys the saved-preview lookup below, just as chapter ids do in
        // getDefaultAndRecentMembers.
        Long moduleId = module.getLong("id");


        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);

        // 根据组件取对应数据集，如果为空则使用默认数据集
        String defaultDataSet = DisclosureModuleHelper.getEBDataset(dmModelId, module);

        // Defaults come from the module's own dataset, so two modules on different datasets can
        // get different default members.
        List<DimensionInfo> allDimensions = modelStrategyEx.getDimMember().getDefaultMembers(defaultDataSet);

        // 历史保存的数据
        PreviewSaveResult recent = WordDataSaveHelper.gePreviewSaveResultByModule(dmModelId, moduleId);

        // Same overlay rules as the chapter version: skip saved entries with no members,
        // dimensions no longer in the model, and dimensions with no defaults.
        if (recent != null && recent.getDimensionInfos().size() > 0) {
            for (DimensionInfo recentDim : recent.getDimensionInfos()) {
                if (recentDim.getMembers().size() == 0) {
                    continue; // 没有选择成员
                }
                DimensionInfo dim = DimensionUtils.getDimByNumber(allDimensions, recentDim.getNumber());
                if (dim == null) {
                    continue; // 上一次被选的维度已删除
                }

                if (dim.getMembers().size() == 0) {
                    continue; // 没有默认成员
                }

                // 使用上一次记录的成员
                dim.setMembers(recentDim.getMembers());
            }
        }

        return allDimensions;
    }

    /**
     * 打开预览弹框
     */
    private static void openWindow(IFormPlugin pugin, IFormView formView, PreviewFormParam formParam) {

        // Used only to read the model type and send EMR models elsewhere.
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(formParam.getDmModelId());

        // EMR 模型单独处理
        if(DisModelTypeEnum.EMR.getType().equalsIgnoreCase(modelStrategyEx.getModel().getModelInfo().getModelType())){
            // EMR models get their own window; none of the form setup below applies to them.
            EMRReportHelper.openWindow(pugin, formView, formParam);
            return;
        }

        // The same id names the form to open and the close callback action, so the calling plugin
        // can recognise this dialog when it closes.
        String formId = "fidm_report_preview";
        // The base show parameter is built from formParam, so all values the callers set travel
        // with the form.
        FormShowParameter formShowParameter = DisclosureFormHelper.createFormParam(formParam);
        formShowParameter.setFormId(formId);

        formShowParameter.setParentPageId(formView.getPageId());
        // Modal, parented to the calling page via its page id.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        formShowParameter.setCaption(ResManager.loadKDString("预览", "AbstractDesignPlugin_9", "epm-far-business", new Object[0]));

        // The callback targets the caller's plugin, which handles the result when the preview form
        // closes.
        CloseCallBack closeCallBack = new CloseCallBack(pugin, formId);
        formShowParameter.setCloseCallBack(closeCallBack);
        formView.showForm(formShowParameter);
    }

    /**
     * 根据章节预览
     */
    public static void openByChapter(IFormPlugin pugin, IFormView formView,
                              Long dmModelId, Long templateId, Long chapterId,
                              boolean randFileName,String openWordEnumType) {
        // The dimensions offered are those configured on the template, not the chapter's own
        // preview variables.
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
        List<DimensionInfo> selectDims = new ArrayList<>(100);

        // 当前模板选择的维度信息
        List<String> filterDimIdList = DisclosureTemplateHelper.getTemplateDimKey(dmModelId, templateId);
        List<DimensionInfo> dimList = modelStrategyEx.getDim().getDimList();
        // Walks the template's dimension keys in order and keeps the matching model dimensions;
        // keys with no matching id are dropped.
        for (String dimId : filterDimIdList) {
            // Model ids are compared as strings because the template stores its dimension keys as
            // strings.
            DimensionInfo dim = dimList.stream().filter(x -> x.getId().toString().equals(dimId)).findAny().orElse(null);
            if (dim != null) {
                selectDims.add(dim);
            }
        }

        // 维度排序
        selectDims = DimensionUtils.sortDimList(modelStrategyEx.getModel().getModelInfo().getModelType(), selectDims);

        // Collects every chapter of the template, so the last saved preview of any sibling chapter
        // is reused for this chapter.
        List<Long> chapterIds = QueryServiceHelper.query("fidm_chapter", "id", new QFilter("template", "=", templateId).toArray())
                .stream().map(m -> m.getLong("id")).collect(Collectors.toList());
        PreviewSaveResult recent = WordDataSaveHelper.gePreviewSaveResultByChapterId(dmModelId, chapterIds);
        if(recent != null && recent.getDimensionInfos().size() > 0){
            for(DimensionInfo recentItem : recent.getDimensionInfos()){
                if (recentItem.getMembers().size() > 0) {
                    // Numbers match case-insensitively; a saved dimension that the template does
                    // not use is ignored, and entries with no members are skipped.
                    DimensionInfo find = selectDims.stream().filter(x->x.getNumber().equalsIgnoreCase(recentItem.getNumber())).findAny().orElse(null);
                    if(find != null){
                        find.setMembers(recentItem.getMembers());
                    }
                }
            }
        }

        PreviewFormParam formParam = new PreviewFormParam();
        formParam.setDmModelId(dmModelId);
        formParam.setTemplateId(templateId);
        formParam.setChapterId(chapterId);
        formParam.setDimensionInfos(selectDims);
        formParam.setPreviewFormType(PreviewFormType.ChapterDesgin.getType());
        // Unlike the other entry points, the file-name option and the Word open mode come from the
        // caller instead of the configuration helper.
        formParam.setRandFileName(randFileName);
        formParam.setUrlPrefix(DisclosureFileHelper.getUrlPrefix());
        formParam.setUserId(LongUtil.toLong(RequestContext.get().getUserId()));
        formParam.setUserName(RequestContext.get().getUserName());

        formParam.setOpenWordEnumType(openWordEnumType);

        openWindow(pugin, formView, formParam);
    }

    /**
     * 模板上预览，需要全部章节共用同一个预览弹框
     */
    public static void openByTemplate(IFormPlugin pugin, IFormView formView, Long dmModelId, Long templateId) {
        // Same dimension collection as openByChapter, but no chapter is set, so the dialog covers
        // every chapter of the template.
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);

        // 当前模板选择的维度
        List<DimensionInfo> selectDims = new ArrayList<>(100);
        // 当前模板选择的维度信息
        List<String> filterDimIdList = DisclosureTemplateHelper.getTemplateDimKey(dmModelId, templateId);
        List<DimensionInfo> dimList = modelStrategyEx.getDim().getDimList();
        for (String dimId : filterDimIdList) {
            DimensionInfo dim = dimList.stream().filter(x -> x.getId().toString().equals(dimId)).findAny().orElse(null);
            if (dim != null) {
                selectDims.add(dim);
            }
        }

        // 维度排序
        selectDims = DimensionUtils.sortDimList(modelStrategyEx.getModel().getModelInfo().getModelType(), selectDims);

        // 获取该模板下最新的预览项
        List<Long> chapterIds = QueryServiceHelper.query("fidm_chapter", "id", new QFilter("template", "=", templateId).toArray())
                .stream().map(m -> m.getLong("id")).collect(Collectors.toList());

        // Stays empty when neither source has history, leaving the sorted dimensions without
        // preset members.
        List<DimensionInfo> recenList = new ArrayList<>(16);
        PreviewSaveResult recent = WordDataSaveHelper.gePreviewSaveResultByChapterId(dmModelId,chapterIds);
        // New saved results take priority; the older report-based history is read only when none
        // exists.
        if (recent != null && recent.getDimensionInfos().size() > 0) {
            recenList = recent.getDimensionInfos();
        } else {
            // 取历史，老的数据中记录的维度成员
            List<DimensionInfo> oldRecentList = getOldRecentMembers(dmModelId,templateId);
            // getOldRecentMembers never returns null as written; the check only protects
            // recenList.
            if (oldRecentList != null) {
                recenList = oldRecentList;
            }
        }

        // Overlays saved members by case-insensitive number; unlike getDefaultAndRecentMembers, no
        // model defaults are filled in here.
        for(DimensionInfo recentItem : recenList){
            if (recentItem.getMembers().size() > 0) {
                DimensionInfo find = selectDims.stream().filter(x->x.getNumber().equalsIgnoreCase(recentItem.getNumber())).findAny().orElse(null);
                if(find != null){
                    find.setMembers(recentItem.getMembers());
                }
            }
        }

        PreviewFormParam formParam = new PreviewFormParam();
        formParam.setDmModelId(dmModelId);
        formParam.setTemplateId(templateId);
        formParam.setDimensionInfos(selectDims);
        // Marks the dialog as a template preview; the chapter id is left unset.
        formParam.setPreviewFormType(PreviewFormType.Template.getType());
        formParam.setUrlPrefix(DisclosureFileHelper.getUrlPrefix());
        formParam.setUserId(LongUtil.toLong(RequestContext.get().getUserId()));
        formParam.setUserName(RequestContext.get().getUserName());
        // The Word open mode comes from the configuration helper, which may throw if the setting
        // is not valid.
        formParam.setOpenWordEnumType(DMConfigServiceHelper.getAndCheckOpenWordEnum());

        openWindow(pugin, formView, formParam);
    }

    /**
     * 章节仓库预览
     */
    public static void openByChapterRepository(IFormPlugin plugin, IFormView view, Long dmModelId, Long chapterId) {
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);

        // Decides between showing the selection dialog and dispatching the preview straight away.
        boolean isOpenPreviewDimWindow = false;// 是否打开预览数据选择窗口

        // 获取章节内的预览变量
        List<DimensionInfo> selectDims = DisclosureChapterHelper.getPreviewVars(dmModelId, chapterId);

        // 维度排序
        selectDims = DimensionUtils.sortDimList(modelStrategyEx.getModel().getModelInfo().getModelType(), selectDims);

        // Without preview variables there is nothing to choose, so non-EMR models skip the dialog.
        if(selectDims.size() > 0){
            // 获取维度的默认成员及上一次的成员
            List<DimensionInfo> recentDims = getDefaultAndRecentMembers(dmModelId,Collections.singletonList(chapterId));

            if(recentDims != null && recentDims.size() > 0){
                for(DimensionInfo recentItem : recentDims){
                    if (recentItem.getMembers().size() > 0) {
                        // Only the chapter's own variables are filled; other model dimensions in
                        // recentDims are ignored.
                        DimensionInfo find = selectDims.stream().filter(x->x.getNumber().equalsIgnoreCase(recentItem.getNumber())).findAny().orElse(null);
                        if(find != null){
                            find.setMembers(recentItem.getMembers());
                        }
                    }
                }
            }

            isOpenPreviewDimWindow = true;
        }

        PreviewFormParam formParam = new PreviewFormParam();
        formParam.setDmModelId(dmModelId);
        formParam.setChapterId(chapterId);
        formParam.setDimensionInfos(selectDims);
        formParam.setPreviewFormType(PreviewFormType.ChapterRepository.getType());
        formParam.setUrlPrefix(DisclosureFileHelper.getUrlPrefix());
        formParam.setUserId(LongUtil.toLong(RequestContext.get().getUserId()));
        formParam.setUserName(RequestContext.get().getUserName());
        formParam.setOpenWordEnumType(DMConfigServiceHelper.getAndCheckOpenWordEnum());

        // EMR 模型单独处理
        if(DisModelTypeEnum.EMR.getType().equalsIgnoreCase(modelStrategyEx.getModel().getModelInfo().getModelType())){
            isOpenPreviewDimWindow = true;
        }

        // The dialog opens if either the variable check or the EMR check set the flag.
        if (isOpenPreviewDimWindow) {
            openWindow(plugin, view, formParam);
        } else {
            // 章节预览
            PreviewTaskInput previewTaskParam = new PreviewTaskInput();
            previewTaskParam.setFormParam(formParam);
            // An empty member map is enough here because this branch runs only when the chapter
            // has no preview variables.
            previewTaskParam.setMemberMap(new HashMap<>(2));
            // The preview task runs at once with the prepared form parameters, with no dialog.
            DisclosureTaskHepler.previewDispatch(plugin, view, previewTaskParam);
        }

    }

    /**
     * 组件-仓库预览
     */
    public static void openByModuleRepository(IFormPlugin plugin, IFormView view, Long dmModelId, Long moduleId) {
        JSONObject realMododule = null;
        // Checks that the module exists before converting it; a null lookup is reported as a
        // business error.
        Map<String, Object> module = ModuleServiceHelper.getModule(dmModelId, moduleId);
        if(module == null){
            throw new KDBizException(ResManager.loadKDString("组件不存在或者转换失败。","DisclosureServiceHelper_19","epm-far-business",new Object[0]));
        }

        // 获取组件真实处理类型的目录
        MiddleModuleResult<JSONObject> moduleResult = ModuleMiddleHelper.convertToThird(dmModelId, moduleId, ModuleMiddleHelper.ModuleConvertEnum.Fidm,true);
        // A failed conversion throws its first tip, prefixed with the module name; with no tips
        // the method returns without doing anything.
        if (!moduleResult.isSuccess()) {
            if(moduleResult.getTips() != null && moduleResult.getTips().size() != 0){
                throw new KDBizException(module.get("name")+"："+moduleResult.getTips().get(0));
            }
            return;
        }
        realMododule = moduleResult.getResult();

        // A successful result can still be null, which gets the same error as a missing module.
        if(realMododule == null){
            throw new KDBizException(ResManager.loadKDString("组件不存在或者转换失败。","DisclosureServiceHelper_19","epm-far-business",new Object[0]));
        }

        boolean isOpenPreviewDimWindow = false;// 是否打开预览数据选择窗口

        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);

        // 获取组件的预览变量
        List<DimensionInfo> selectDims = DisclosureModuleHelper.getPreviewVars(dmModelId, realMododule);

        // 维度排序
        selectDims = DimensionUtils.sortDimList(modelStrategyEx.getModel().getModelInfo().getModelType(), selectDims);

        if(selectDims.size() > 0){
            // 获取维度的默认成员及上一次的成员
            List<DimensionInfo> recentDims = getDefaultAndRecentMembersByModule(dmModelId,realMododule);

            if(recentDims != null && recentDims.size() > 0){
                for(DimensionInfo recentItem : recentDims){
                    if (recentItem.getMembers().size() > 0) {
                        // Only the module's variables receive members; other model dimensions are
                        // ignored.
                        DimensionInfo find = selectDims.stream().filter(x->x.getNumber().equalsIgnoreCase(recentItem.getNumber())).findAny().orElse(null);
                        if(find != null){
                            find.setMembers(recentItem.getMembers());
                        }
                    }
                }
            }

            isOpenPreviewDimWindow = true;
        }

        // EMR 模型单独处理
        if(DisModelTypeEnum.EMR.getType().equalsIgnoreCase(modelStrategyEx.getModel().getModelInfo().getModelType())){
            isOpenPreviewDimWindow = true;
        }

        PreviewFormParam formParam = new PreviewFormParam();
        formParam.setDmModelId(dmModelId);
        // The converted module goes into the form parameters, so the preview works on the
        // converted content rather than the stored one.
        formParam.setModule(realMododule);
        formParam.setDimensionInfos(selectDims);
        formParam.setPreviewFormType(PreviewFormType.ModuleRepository.getType());
        formParam.setUrlPrefix(DisclosureFileHelper.getUrlPrefix());
        formParam.setUserId(LongUtil.toLong(RequestContext.get().getUserId()));
        formParam.setUserName(RequestContext.get().getUserName());
        formParam.setOpenWordEnumType(DMConfigServiceHelper.getAndCheckOpenWordEnum());

        // When there are no variables and the model is not EMR, the preview is dispatched directly
        // with an empty member map, as for repository chapters.
        if(isOpenPreviewDimWindow){
            openWindow(plugin, view, formParam);
        }else {
            // 组件预览
            PreviewTaskInput previewTaskParam = new PreviewTaskInput();
            previewTaskParam.setFormParam(formParam);
            previewTaskParam.setMemberMap(new HashMap<>(2));
            DisclosureTaskHepler.previewDispatch(plugin, view, previewTaskParam);
        }
    }
}
