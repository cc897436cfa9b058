/*
 * Builds the JSON page payloads that the web editor and preview screens load for template
 * chapters, report chapters and whole reports, and saves what that editor submits. The view
 * methods fetch stored HTML or Word content through WordDataHelper and wrap it with
 * getDefaultPageConfig. Most of them then pass the result through DisclosureVueHelper and
 * convertVueToFile. The two save methods parse the submitted pageConfig and itemList and reject
 * content whose page id is not the chapter id. They hand a Word-file-writing lambda to the design
 * or report helper, and store the HTML node only when that save succeeds.
 */
package kd.epm.far.business.fidm.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.OpenWordEnum;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.base.DisclosureFormHelper;
import kd.epm.far.business.fidm.base.DisclosureUserHelper;
import kd.epm.far.business.fidm.base.DisclosureVueHelper;
import kd.epm.far.business.fidm.base.ISaveOperation;
import kd.epm.far.business.fidm.chapter.DisclosureChapterHelper;
import kd.epm.far.business.fidm.design.DisclosureDesignHelper;
import kd.epm.far.business.fidm.design.dto.ChapterPreviewResult;
import kd.epm.far.business.fidm.design.dto.PreviewResult;
import kd.epm.far.business.fidm.gpt.DiscloseGPTService;
import kd.epm.far.business.fidm.report.DisclosureReportHelper;
import kd.epm.far.business.fidm.report.ReportChapterHelper;
import kd.epm.far.business.fidm.word.dto.WordDto;
import kd.epm.far.business.fidm.word.dto.doc.ValidationCommentExcute;
import kd.epm.far.business.fidm.word.helper.WordDocmentDtoHelper;
import kd.epm.far.business.fidm.wordData.WordDataHelper;
import kd.epm.far.business.fidm.wordData.WordDataRepairHelper;
import kd.epm.far.business.fidm.wordData.WordDataSaveHelper;
import kd.epm.far.business.fidm.wordData.WordDataSaveUtil;
import kd.epm.far.business.fidm.wordData.dto.ChapterDeginSaveResult;
import kd.epm.far.business.fidm.wordData.dto.ChapterPreviewSaveResult;
import kd.epm.far.business.fidm.wordData.dto.WordDataSaveDto;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.GlobalIdUtil;
import kd.epm.far.common.common.util.OpenStyleUtil;

public class WebServiceHelper {
    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(WebServiceHelper.class);

    /**
     * Gathers design-time data for a template chapter in the web editor. strTips is an output
     * list: warnings from dataInit and checkChapter are added to it, so callers must pass a
     * mutable list.
     */
    public static JSONObject templateChapterEdit(Long dmModelId, Long chapterId,
                                                 boolean isReset, List<String> strTips,
                                                 Map<Long, String> chapterPermMap) {
        //返回结果集
        JSONObject dataObj = DisclosureDesignHelper.dataInit(dmModelId,chapterId,isReset,strTips,chapterPermMap);
        //获取底稿配置数据
        DynamicObject chapter = DisclosureChapterHelper.getChapter(chapterId);
        //检查提示
        List<String> charpterTips = DisclosureDesignHelper.checkChapter(chapterId,OpenWordEnum.WEB.getTypeToInt());
        if(charpterTips.size()>0){
            strTips.addAll(charpterTips);
        }
        //word转html底稿编制类似的图文混排数据
        ChapterDeginSaveResult chapterDeginSaveResult = WordDataHelper.getChapterDeginSaveResult(chapterId,chapter.getString("url"),false);
        // A reportId of 0 keeps the "reportId" key out of the page config, while a positive
        // chapterId becomes the page id and brings the chapter info in.
        JSONObject pageConfig = getDefaultPageConfig(0L,chapterId,chapterDeginSaveResult);
        dataObj.put("pageConfig", pageConfig);
        dataObj.put("gpt", DiscloseGPTService.getGptConfig());
        return dataObj;
    }

    //我的报告预览
    public static JSONObject myReportView(Long dmModelId, Long reportId) {
        ChapterPreviewSaveResult reportView = WordDataHelper.getReportView(dmModelId, reportId);
        // Passing 0 as chapterId makes getDefaultPageConfig generate a fresh page id and skip
        // chapter info, since this view covers the whole report rather than one chapter.
        JSONObject pageConfig = getDefaultPageConfig(reportId, 0L,  reportView.getHtmlNode());
        pageConfig.put("showToc", true);
        JSONObject dataVueObj = DisclosureVueHelper.dataPreviewResult(pageConfig, DisclosureDesignHelper.getI18n(),
                DisclosureDesignHelper.getItemListByNoDataResult(reportView.getItemList()), DisclosureDesignHelper.convertToBookList(reportView.getItemList()),
                DisclosureUserHelper.getUser());
        return DisclosureDesignHelper.convertVueToFile(dataVueObj);
    }

    //数据填报-报告编辑
    public static JSONObject myReportChapterEdit(Long dmModelId, Long reportId, Long chapterId,List<String> strTips,Map<Long, String> chapterPermMap) {
        DynamicObject chapter = DisclosureChapterHelper.getChapter(chapterId);
        int savewordtype = chapter.getInt("savewordtype");
        boolean reCreate = false;
        // reCreate becomes true whenever the chapter's savewordtype is anything other than the web
        // editor type. For example, a chapter last saved as a Word document is passed to
        // getChapterPreviewSaveResult with true as its last argument.
        if(savewordtype != OpenWordEnum.WEB.getTypeToInt()){
            reCreate = true;
        }
        String docUrl = chapter.getString("previewurl");
        ChapterPreviewSaveResult previewJson = WordDataHelper.getChapterPreviewSaveResult(dmModelId,reportId,chapterId,docUrl,false, reCreate);
        //检查提示
        List<String> charpterTips = DisclosureDesignHelper.checkChapter(chapterId,OpenWordEnum.WEB.getTypeToInt());
        if(charpterTips.size()>0){
            strTips.addAll(charpterTips);
        }
        JSONObject pageConfig = getDefaultPageConfig(dmModelId, chapterId, previewJson.getHtmlNode());
        // Flags whether the report holds a single chapter, so the front end can adapt its chapter
        // navigation.
        pageConfig.put("isSingleReportChapter", ReportChapterHelper.isSingleReportChapter(reportId));
        JSONArray itemList = previewJson.getItemList();
        // A missing item list becomes an empty array, so the two DisclosureDesignHelper
        // conversions below always get a non-null array.
        if (itemList == null) {
            itemList = new JSONArray();
        }
        //维度处理
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
        // The model's dimensions are flattened into plain maps so they serialize into the payload
        // sent to the page.
        List<Map<String, Object>> dimList = DimensionUtils.dimConvertToMap(modelStrategyEx.getDim().getDimList());

        Object gpt = DiscloseGPTService.getGptConfig();
        // 获取报表信息（包含了报表的时间信息，如预设时期或自定义时期）
        Object report = ReportChapterHelper.getReport(reportId);
        // 获取报表下的章节基础数据，数据权限过滤
        List<Map<String, Object>> chapters = ReportChapterHelper.getChapterInfoByReportAndPerm(reportId, chapterPermMap);
        JSONObject dataVueObj = DisclosureVueHelper.dataChapterPreviewResult(report, chapters,
                DisclosureDesignHelper.getItemListByNoDataResult(itemList), DisclosureDesignHelper.convertToBookList(itemList),
                pageConfig, gpt, dimList, DisclosureDesignHelper.getI18n(), DisclosureUserHelper.getUser());
        // Unlike the other view methods, this payload is returned as built, without passing
        // through convertVueToFile.
        return dataVueObj;
    }

    //报告预览/编辑
    public static JSONObject myReportChapterEdit(Long dmModelId, Long reportId, Map<Long, String> chapterPermMap) {
        //word转html底稿编制类似的图文混排数据
        ChapterPreviewSaveResult reportView = WordDataHelper.getReportView(dmModelId, reportId);
        JSONObject pageConfig = getDefaultPageConfig(dmModelId, 0L, reportView.getHtmlNode());

        JSONArray itemList = reportView.getItemList();
        if (itemList == null) {
            itemList = new JSONArray();
        }
        //维度处理
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
        List<Map<String, Object>> dimList = DimensionUtils.dimConvertToMap(modelStrategyEx.getDim().getDimList());

        Object gpt = DiscloseGPTService.getGptConfig();
        // 获取报表信息（包含了报表的时间信息，如预设时期或自定义时期）
        Object report = ReportChapterHelper.getReport(reportId);
        // 获取报表下的章节基础数据，数据权限过滤
        Object chapters = ReportChapterHelper.getChapterInfoByReportAndPerm(reportId, chapterPermMap);
        JSONObject dataVueObj = DisclosureVueHelper.dataChapterPreviewResult(report, chapters,
                DisclosureDesignHelper.getItemListByNoDataResult(itemList), DisclosureDesignHelper.convertToBookList(itemList),
                pageConfig, gpt, dimList, DisclosureDesignHelper.getI18n(), DisclosureUserHelper.getUser());
        return DisclosureDesignHelper.convertVueToFile(dataVueObj);
    }

    public static JSONObject previewView(ChapterPreviewResult previewResult) {
        // Returns null when there is nothing to preview, so callers must handle a null payload.
        if (null == previewResult || previewResult.getPreviewResults().size() == 0) {
            return null;
        }

        // The first result's input id is passed as the reportId argument of the page config,
        // whatever the number of results.
        PreviewResult firestChapterResult = previewResult.getPreviewResults().get(0);
        // With several preview results, the chapter id is 0, so the page gets a generated id and
        // no chapter info. Only a single-result preview carries its chapter's id.
        Long chapterId = previewResult.getPreviewResults().size() == 1 ? firestChapterResult.getInput().getChapterId() : 0L;

        List<ChapterPreviewSaveResult> chapterPreviewSaveResultList = new ArrayList<>(previewResult.getPreviewResults().size());
        // Results without an HTML preview node are skipped. For example, with three results where
        // one has no node, only two are merged.
        for (PreviewResult chapterResult : previewResult.getPreviewResults()) {
            if (chapterResult.getHtmlPreviewNode() != null) {
                chapterPreviewSaveResultList.add(chapterResult.getHtmlPreviewNode());
            }
        }

        ChapterPreviewSaveResult reportPreview = WordDataHelper.merge(chapterPreviewSaveResultList, false);
        // For a single result with chapter id 42, the page id is "42" and the chapter info is
        // filled in. For two or more results the page id is generated.
        JSONObject pageConfig = getDefaultPageConfig(firestChapterResult.getInput().getId(), chapterId, reportPreview.getHtmlNode());

        JSONObject dataVueObj = DisclosureVueHelper.dataPreviewResult(pageConfig, DisclosureDesignHelper.getI18n(),
                DisclosureDesignHelper.getItemListByNoDataResult(reportPreview.getItemList()), DisclosureDesignHelper.convertToBookList(reportPreview.getItemList()),
                DisclosureUserHelper.getUser());
        return DisclosureDesignHelper.convertVueToFile(dataVueObj);
    }

    /**
     * Saves a template chapter edited in the web editor and returns whether the save succeeded.
     * eventArgs must be a JSON object holding "pageConfig" and "itemList".
     */
    public static boolean saveTemplateChapter(Long dmModelId, Long chapterId, String eventArgs) {
        JSONObject jsonObject = JSON.parseObject(eventArgs);
        JSONObject pageConfig = jsonObject.getJSONObject("pageConfig");
        JSONArray itemList = jsonObject.getJSONArray("itemList");
        ChapterDeginSaveResult htmlNode = null;
        //获取底稿配置数据
        DynamicObject chapter = DisclosureChapterHelper.getChapter(chapterId);
        // When no "word" string was submitted, the content is rebuilt from the html, headHtml and
        // footHtml fields. Otherwise the Word DTO is parsed and repaired before it is wrapped.
        if (pageConfig.getString("word") == null) {
            htmlNode = new ChapterDeginSaveResult(pageConfig.getString("html"), pageConfig.getString("headHtml"), pageConfig.getString("footHtml"));
        } else {
            WordDto wordDto = WordDataSaveUtil.stringToWordDto(pageConfig.getString("word"));
            WordDataRepairHelper.repairWordDto(wordDto);
            htmlNode = new ChapterDeginSaveResult(wordDto);
        }

        // 数据校验
        String pageConfigId = pageConfig.getString("id");
        // The id check runs before anything is written. Chapter 42 accepts a page config whose id
        // is "42" and throws a business exception for any other id, for example from a stale
        // editor tab.
        if (!chapterId.toString().equalsIgnoreCase(pageConfigId)) {
            throw new KDBizException(String.format(ResManager.loadKDString("提交的内容不是章节“%1$s”的内容，请重新刷新当前章节或退出重进。", "DisclosureServiceHelper_25", "epm-far-business", new Object[0]),chapter.getString("name")));
        }

        // htmlNode is assigned in two branches, so it is copied into an effectively final variable
        // that the lambda below can capture.
        ChapterDeginSaveResult newHtmlNode = htmlNode;
        // Creating the Word file is deferred to DisclosureDesignHelper, which invokes this
        // operation during its save. The final true differs from the false used for report
        // chapters.
        ISaveOperation saveOperation = (c) -> {
            return WordDataHelper.createWordFile(chapterId, chapter.getString("name"),newHtmlNode, itemList,true);
        };

        String docId = pageConfig.getString("docId");
        // The docId submitted by the editor is kept, and a new global id is generated only when it
        // is empty.
        if (StringUtils.isEmpty(docId)) {
            docId = String.valueOf(GlobalIdUtil.genGlobalLongId());
        }

        Tuple<Boolean, String> result = DisclosureDesignHelper.saveTemplateChapter(dmModelId, chapterId, saveOperation, eventArgs, OpenWordEnum.WEB.getTypeToInt());
        // item1 reports success and item2 carries the download URL. The web HTML data is stored
        // only after the design save succeeds, so a failed save leaves the earlier stored node in
        // place.
        if (result.item1) {
            WordDataSaveDto<ChapterDeginSaveResult> wordDataSaveDto = new WordDataSaveDto<>();
            wordDataSaveDto.setDmModelId(dmModelId);
            wordDataSaveDto.setChapterId(chapterId);
            wordDataSaveDto.setDocId(docId);
            wordDataSaveDto.setDownloadUrl(result.item2);
            wordDataSaveDto.setSaveResult(htmlNode);
            WordDataSaveHelper.saveChapterDeginSaveResult(wordDataSaveDto);
        }
        return result.item1;
    }

    /**
     * Opens the web preview form for previewResult, or brings an existing one to the front. A null
     * result does nothing.
     */
    public static void previewByUrl(IFormView view, String appId, Long dmModelId, ChapterPreviewResult previewResult){
        if(previewResult == null){
            return;
        }
        IFormView mainPageView = view.getMainView();
        IFormView parentView = DisclosureFormHelper.getParentViewEx(view);
        // A view that was itself opened in a new window drops its parent, which sends control to
        // the new-window branch below.
        if (view.getFormShowParameter().getOpenStyle().getShowType() == ShowType.NewWindow) {
            parentView = null;
        }
        String formId = "fidm_webpreview";
        String pageId = GlobalIdUtil.genGlobalLongId() + formId;
        String tips = ResManager.loadKDString("预览", "DisclosureServiceHelper_4", "epm-far-business", new Object[0]);
        // If the main view already holds a child view under pageId, it is activated and pushed to
        // the client instead of opening another form.
        if (mainPageView != null && mainPageView.getView(pageId) != null) {
            IFormView childFormView = mainPageView.getView(pageId);

            childFormView.activate();
            view.sendFormAction(childFormView);
        } else {
            Map<String, Object> customParams = new HashMap<>(8);
            // The whole preview result is serialized to a JSON string, so the preview form
            // receives it together with the model id and app id through its custom parameters.
            customParams.put("previewResult", JSON.toJSONString(previewResult));
            customParams.put("KEY_MODEL_ID",dmModelId);
            customParams.put("appId",appId);

            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId(formId);
            formShowParameter.setCustomParams(customParams);
            OpenStyleUtil.setRightOpenStyle4MainNewTabPage(formShowParameter, parentView, view.getFormShowParameter().getAppId());
            // The caption joins the preview title and the localized word for preview with a
            // hyphen.
            formShowParameter.setCaption(previewResult.getTitle() + "-" + tips);
            formShowParameter.setPageId(pageId);

            // 无父界面时在新窗口中打开预览界面
            if (parentView != null) {
                parentView.showForm(formShowParameter);
                // sendFormAction pushes the parent's pending showForm action to the client, which
                // is what actually displays the new tab.
                view.sendFormAction(parentView);
            } else {
                formShowParameter.getOpenStyle().setShowType(ShowType.NewWindow);
                view.showForm(formShowParameter);
            }
        }
    }

    /**
     * Builds the page configuration object the web editor reads. A null or non-positive id counts
     * as absent. For example, (0, 42) yields id "42" with chapter info and no reportId, and (7, 0)
     * yields a generated id, reportId 7 and no chapter info.
     */
    public static JSONObject getDefaultPageConfig(Long reportId, Long chapterId, ChapterDeginSaveResult chapterDeginSaveResult) {
        JSONObject json = new JSONObject();
        json.put("id", (chapterId != null && chapterId > 0) ? chapterId.toString() : String.valueOf(GlobalIdUtil.genStringId()));
        if (reportId != null && reportId > 0) {
            json.put("reportId", reportId);
        }
        if (chapterId != null && chapterId > 0) {
            DisclosureDesignHelper.setPageConfigForChapterInfo(json, chapterId);
        }
        // Every call issues a new docId. The save methods reuse the docId that comes back from the
        // page, so the id handed out here is what later reaches the stored data.
        json.put("docId", String.valueOf(GlobalIdUtil.genGlobalLongId()));
        json.put("html", chapterDeginSaveResult.getHtml());
        json.put("headHtml", chapterDeginSaveResult.getHeadHtml());
        json.put("footHtml", chapterDeginSaveResult.getFootHtml());
        // The save methods test this "word" field for null to choose between the Word DTO path and
        // the plain HTML path.
        json.put("word", chapterDeginSaveResult.getWordDto());
        json.put("type", OpenWordEnum.WEB.toString().toLowerCase());
        // The session token is only added when a global session id exists, so unauthenticated
        // contexts get no "token" key.
        if (!StringUtils.isEmpty(RequestContext.get().getGlobalSessionId())) {
            json.put("token", RequestContext.get().getGlobalSessionId());
        }
        //获取文件服务器访问地址，用于拼接访问地址
        json.put("prefixUrl", DisclosureFileHelper.getUrlPrefix());
        json.put("appId", "fidm");
        json.put("formId", "fidm_webdesign");
        return json;
    }

    /**
     * Saves one chapter of a report from the web editor. It returns the save outcome in item1, and
     * in item2 whether the page must reload because validation changed the submitted Word content.
     */
    public static Tuple<Boolean, Boolean> saveReportChapter(Long reportId, Long chapterId,String eventArgs) {
        boolean saveSuccess = false;
        boolean needRefresh = false;
        JSONObject jsonObject = JSON.parseObject(eventArgs);
        JSONObject pageConfig = jsonObject.getJSONObject("pageConfig");
        JSONArray itemList = jsonObject.getJSONArray("itemList");
        // The chapter is loaded directly so a missing record gives a clear error, and its model id
        // is read from the record rather than passed in.
        DynamicObject chapter = BusinessDataServiceHelper.loadSingle(chapterId, "fidm_chapter");
        if (null == chapter) {
            throw new KDBizException(ResManager.loadKDString("章节数据不存在。", "DisclosureServiceHelper_3", "epm-far-business", new Object[0]));
        }
        Long dmModelId = chapter.getLong("model.id");
        ChapterDeginSaveResult htmlNode = null;
        if (pageConfig.getString("word") == null) {
            htmlNode = new ChapterDeginSaveResult(pageConfig.getString("html"), pageConfig.getString("headHtml"), pageConfig.getString("footHtml"));
        } else {
            WordDto wordDto = WordDataSaveUtil.stringToWordDto(pageConfig.getString("word"));
            WordDataRepairHelper.repairWordDto(wordDto);
            htmlNode = new ChapterDeginSaveResult(wordDto);

            // Comments in the Word document are checked against the submitted items. If that pass
            // changes the content, the rewritten Word string replaces the one in htmlNode and
            // needRefresh is set so the editor reloads it.
            ValidationCommentExcute validationCommentExcute = new ValidationCommentExcute(wordDto, itemList);
            WordDocmentDtoHelper.excute(wordDto, validationCommentExcute);
            if (validationCommentExcute.isContentChange()) {
                htmlNode.setWordDto(WordDataSaveUtil.wordDtoToString(wordDto));
                needRefresh = true;
            }
        }
        // 数据校验
        String pageConfigId = pageConfig.getString("id");
        // Same page id check as the template save. It runs after the validation pass but before
        // any file is written.
        if (!chapterId.toString().equalsIgnoreCase(pageConfigId)) {
            throw new KDBizException(String.format(ResManager.loadKDString("提交的内容不是章节“%1$s”的内容，请重新刷新当前章节或退出重进。", "DisclosureServiceHelper_25", "epm-far-business", new Object[0]),chapter.getString("name")));
        }

        ChapterDeginSaveResult htmlNodeEx = htmlNode;
        ISaveOperation saveOperation = (c) -> {
            return WordDataHelper.createWordFile(chapterId, chapter.getString("name"), htmlNodeEx, itemList,false);
        };

        // The report helper receives the parsed itemList rather than the raw eventArgs, and runs
        // the deferred Word file creation as part of its save.
        Tuple<Boolean, String> result = DisclosureReportHelper.saveReportChapter(reportId, chapterId, saveOperation, itemList,OpenWordEnum.WEB.getTypeToInt());
        if (result.item1) {
            // The stored preview is rebuilt from the new download URL, then its HTML node and
            // items are overwritten with what was just submitted, so the saved data matches the
            // editor exactly.
            ChapterPreviewSaveResult previewJson = WordDataHelper.getChapterPreviewSaveResult(dmModelId, reportId, chapterId, result.item2, false, false);
            previewJson.setHtmlNode(htmlNode);
            previewJson.setItemList(itemList);
            WordDataSaveDto<ChapterPreviewSaveResult> newWordDataSaveDto = new WordDataSaveDto<>();
            newWordDataSaveDto.setDmModelId(dmModelId);
            newWordDataSaveDto.setReportId(reportId);
            newWordDataSaveDto.setChapterId(chapterId);
            newWordDataSaveDto.setDownloadUrl(result.item2);
            newWordDataSaveDto.setSaveResult(previewJson);
            WordDataSaveHelper.saveChapterPreviewSaveResult(newWordDataSaveDto);
        }

        saveSuccess = result.item1;
        return new Tuple<>(saveSuccess, needRefresh);
    }

    /**
     * Looks up one component's saved data inside a report chapter. It throws a business exception
     * if the chapter has no stored preview data or no item matches moduleId.
     */
    public static JSONObject getModuleByReport(Long reportId, Long chapterId, Long moduleId) {
        WordDataSaveDto<ChapterPreviewSaveResult> wordDataSaveDto = WordDataSaveHelper.getChapterPreviewSaveResult(reportId, chapterId);
        if (wordDataSaveDto == null) {
            throw new KDBizException(ResManager.loadKDString("报告中的组件数据残缺，可能为旧版本不支持，请检查。", "DisclosureServiceHelper_17", "epm-far-business", new Object[0]));
        }
        ChapterPreviewSaveResult previewJson = wordDataSaveDto.getSaveResult();
        JSONArray itemList = previewJson.getItemList();
        if (itemList == null) {
            itemList = new JSONArray();
        }

        // Items are matched by comparing the string form of their "id" entry to moduleId, ignoring
        // case, and the first match wins. For example, moduleId 15 matches an item whose id is 15
        // or "15". Each item must be a map with a non-null "id".
        JSONObject item = (JSONObject) itemList.stream()
                .filter(m -> ((Map) m).get("id").toString().equalsIgnoreCase(String.valueOf(moduleId))).findFirst().orElse(null);
        if (item == null) {
            throw new KDBizException(ResManager.loadKDString("页面组件对应组件数据查找失败，可能为旧版本不支持，请检查。", "DisclosureServiceHelper_18", "epm-far-business", new Object[0]));
        }
        return item;
    }
}
