/*
 * Validates and applies a component data reset on a disclosure report chapter. A saved payload is
 * loaded by its html node id and parsed as JSON, and its pageConfig is turned into a chapter
 * document built either from Word content or from body, header and footer HTML. checkInput rejects
 * documents without bookmarked components or without saved preview data, and it returns the reset
 * candidates. replaceData regenerates the chapter preview from the components in a
 * ModuleResetResult. moduleResetReturn merges those components over the chapter's design-time
 * components and packs them with report, chapter, dimension and user data into the page payload.
 */
package kd.epm.far.business.fidm.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.fidm.base.DisclosureUserHelper;
import kd.epm.far.business.fidm.base.DisclosureVueHelper;
import kd.epm.far.business.fidm.design.DisclosureDesignHelper;
import kd.epm.far.business.fidm.gpt.DiscloseGPTService;
import kd.epm.far.business.fidm.report.ReportChapterHelper;
import kd.epm.far.business.fidm.report.ReportModuleResetService;
import kd.epm.far.business.fidm.report.dto.ModuleResetInput;
import kd.epm.far.business.fidm.report.dto.ModuleResetResult;
import kd.epm.far.business.fidm.word.dto.WordDto;
import kd.epm.far.business.fidm.wordData.WordDataHelper;
import kd.epm.far.business.fidm.wordData.WordDataRepairHelper;
import kd.epm.far.business.fidm.wordData.WordDataSaveHelper;
import kd.epm.far.business.fidm.wordData.WordDataSaveUtil;
import kd.epm.far.business.fidm.wordData.WordNodeReplaceHelper;
import kd.epm.far.business.fidm.wordData.dto.ChapterDeginSaveResult;
import kd.epm.far.business.fidm.wordData.dto.ChapterPreviewSaveResult;
import kd.epm.far.business.fidm.wordData.dto.PreviewSaveResult;
import kd.epm.far.business.fidm.wordData.dto.WordDataSaveDto;

public class WebModuleResetHelper {

    /**
     * Shared logger that records failures from checkInput and replaceData before the exception is
     * rethrown.
     */
    private static final Log logger;

    static {
        logger = LogFactory.getLog(WebModuleResetHelper.class);
    }

    /**
     * The bookmark ids serve only as a non-empty check here; each failed check throws a
     * KDBizException with a localised message.
     */
    public static List<JSONObject> check(Long dmModelId, Long reportId, Long chapterId, ChapterDeginSaveResult htmlNode, JSONObject jsonObject, boolean resetAll) {

        List<String> itemIds = WordNodeReplaceHelper.getBookmarkEntitys(htmlNode);
        if (itemIds.size() == 0) {
            String tips = ResManager.loadKDString("文档内容没有组件，不能做组件数据重置操作。", "DisclosureServiceHelper_11", "epm-far-business");
            throw new KDBizException(tips);
        }
        // The preview result is only tested for null; if it is missing, the reset is rejected.
        PreviewSaveResult previewSaveResult = WordDataSaveHelper.gePreviewSaveResultByReportId(dmModelId, reportId, chapterId);
        if (previewSaveResult == null) {
            String tips = ResManager.loadKDString("报告数据结果数据为空，不能做组件数据重置操作。", "DisclosureServiceHelper_12", "epm-far-business");
            throw new KDBizException(tips);
        }

        // Which items count as valid, and how resetAll widens the selection, is decided by
        // ReportModuleResetService.
        List<JSONObject> itemList = ReportModuleResetService.getValidItems(jsonObject, resetAll);
        return itemList;
    }

    /**
     * Parses the stored payload, builds its document and runs check; an empty candidate list is
     * rejected with the same no-components message.
     */
    public static List<JSONObject> checkInput(ModuleResetInput input) {

        String tips = "";
        try {
            JSONObject jsonObject = getInputData(input);
            ChapterDeginSaveResult htmlNode = getHtmlNode(jsonObject);

            List<JSONObject> itemList = check(input.getDmModelId(), input.getReportId(), input.getChapterId(),
                    htmlNode, jsonObject, input.isResetAll());
            if (itemList.size() == 0) {
                tips = ResManager.loadKDString("文档内容没有组件，不能做组件数据重置操作。", "DisclosureServiceHelper_11", "epm-far-business");
                throw new KDBizException(tips);
            }
            return itemList;

        } catch (Exception ex) {
            logger.error("dm  createPreviewHtmlByResetModule fail2 ", ex);
            throw ex;
        }
    }


    /**
     * A missing record or empty saved text is reported to the user as a document without
     * components, not as a lookup failure.
     */
    protected static JSONObject getInputData(ModuleResetInput input) {
        WordDataSaveDto<String> htmlNodeDto = WordDataSaveHelper.getModuleResetInput(input.getHtmlNodeId());
        if (htmlNodeDto != null && !StringUtils.isEmpty(htmlNodeDto.getSaveResult())) {
            return  JSON.parseObject(htmlNodeDto.getSaveResult());
        }
        String tips = ResManager.loadKDString("文档内容没有组件，不能做组件数据重置操作。", "DisclosureServiceHelper_11", "epm-far-business");
        throw new KDBizException(tips);
    }


    /**
     * The payload must contain a pageConfig object; without it, the getString call throws.
     */
    protected static ChapterDeginSaveResult getHtmlNode(JSONObject input) {
        JSONObject pageConfig = input.getJSONObject("pageConfig");
        ChapterDeginSaveResult htmlNode = null;

        // Word content takes precedence: HTML fields are read only when pageConfig has no "word"
        // entry.
        if(pageConfig.getString("word") == null) {
            htmlNode = new ChapterDeginSaveResult(
                    pageConfig.getString("html"),
                    pageConfig.getString("headHtml"),
                    pageConfig.getString("footHtml"));
        } else {
            WordDto wordDto = WordDataSaveUtil.stringToWordDto(pageConfig.getString("word"));
            // Repair runs before wrapping so the document built from it sees the repaired content.
            WordDataRepairHelper.repairWordDto(wordDto);
            htmlNode = new ChapterDeginSaveResult(wordDto);
        }
        return htmlNode;
    }

    @SuppressWarnings({"unchecked"})
    public static ChapterPreviewSaveResult replaceData(ModuleResetResult moduleResetResult) {

        String tips = "";
        try {

            JSONObject jsonObject = getInputData(moduleResetResult.getInput());
            ChapterDeginSaveResult htmlNode = getHtmlNode(jsonObject);
            List<JSONObject> itemList = moduleResetResult.getModuleList();
            List<DimensionInfo> dimensionInfoList = moduleResetResult.getInput().getDimensionInfos();
            List<String> itemIds = WordNodeReplaceHelper.getBookmarkEntitys(htmlNode);
            if (itemIds.size() == 0) {
                tips = ResManager.loadKDString("文档内容没有组件，不能做组件数据重置操作。", "DisclosureServiceHelper_11", "epm-far-business");
                throw new KDBizException(tips);
            }
            // 只保留文档书签中存在的组件
            List<JSONObject> newItemList = new ArrayList(itemList.size());
            // Matching is case-sensitive on "id", and an item without an id never matches; kept
            // items stay in the order of the reset list.
            for (JSONObject itemOject : itemList) {
                String id = itemOject.getString("id");
                String find = itemIds.stream().filter(m -> m.equals(id)).findAny().orElse(null);
                if (find != null) {
                    newItemList.add(itemOject);
                }
            }
            // The reset is rejected if none of the reset components are bookmarked in the
            // document.
            if (newItemList.size() == 0) {
                tips = ResManager.loadKDString("文档内容没有组件，不能做组件数据重置操作。", "DisclosureServiceHelper_11", "epm-far-business");
                throw new KDBizException(tips);
            }
            // Both the filtered components and the dimension selection from the input are passed
            // to the preview builder.
            ChapterPreviewSaveResult previewResult = WordDataHelper.createChapterPreviewSaveResult(htmlNode, newItemList, dimensionInfoList);

            return previewResult;

        } catch (Exception ex) {
            logger.error("dm  createPreviewHtmlByResetModule fail2 ", ex);
            throw ex;
        }

    }


    @SuppressWarnings({"unchecked"})
    public static JSONObject moduleResetReturn(ModuleResetResult moduleResetResult) {
        ModuleResetInput input = moduleResetResult.getInput();
        JSONObject pageConfig = WebServiceHelper.getDefaultPageConfig(input.getDmModelId(), input.getChapterId(), moduleResetResult.getPreviewJson().getHtmlNode());
        List<JSONObject> itemList = moduleResetResult.getModuleList();

        // Loads the chapter's design-time components; their "itemList" entry is cast to JSONObject
        // items and decides the order of the output.
        Map result = DisclosureDesignHelper.getDataInit(input.getDmModelId(), input.getChapterId(), false, new ArrayList(10));

        List<JSONObject> realModules = (List<JSONObject>)result.get("itemList");
        JSONArray newItemList = new JSONArray();
        // Components without an id are skipped, and reset components absent from the design-time
        // list are dropped, so the output never gains new components.
        for (JSONObject oldItem : realModules) {
            String moduleId = oldItem.getString("id");
            if (StringUtils.isEmpty(moduleId)) {
                continue;
            }
            //优先使用新插入的组件数据
            JSONObject find = itemList.stream().filter(m -> moduleId.equalsIgnoreCase(m.getString("id"))).findFirst().orElse(null);
            // Ids are compared ignoring case here, and the first matching reset component wins.
            if (find != null) {
                newItemList.add(find);
            } else {
                //没有的话沿用原组件数据
                newItemList.add(oldItem);
            }
        }

        // All dimensions of the model are sent to the page as maps, whatever the reset input
        // selected.
        List<DimensionInfo> allDims = new ModelStrategyEx(input.getDmModelId()).getDim().getDimList();
        List<Map<String, Object>> dimList = DimensionUtils.dimConvertToMap(allDims);


        // The assistant config, report and the chapters the user may access are loaded to fill the
        // preview page.
        Object gpt = DiscloseGPTService.getGptConfig();
        Object report = ReportChapterHelper.getReport(input.getReportId());
        Object chapters = ReportChapterHelper.getChapterInfoByReportAndPerm(input.getDmModelId(), input.getReportId());

        // The merged list is passed twice: once reduced by getItemListByNoDataResult and once
        // converted to a bookmark list, together with i18n text and the current user.
        JSONObject dataVueObj = DisclosureVueHelper.dataChapterPreviewResult(report, chapters,
                DisclosureDesignHelper.getItemListByNoDataResult(newItemList),
                DisclosureDesignHelper.convertToBookList(newItemList), pageConfig, gpt, dimList
                , DisclosureDesignHelper.getI18n(), DisclosureUserHelper.getUser());
        return DisclosureDesignHelper.convertVueToFile(dataVueObj);
    }
}
