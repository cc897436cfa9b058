/*
 * Sends a component's dataset result to an AI model and stores the parsed reply as a JSON string
 * under the single key "result". A single value is sent as plain text, one map of line values as a
 * one-row Markdown table, and multi-row data as a full Markdown table. Each result is sent with
 * the configured content requirement, the dataset name and the template's page dimension members.
 * The constructor reads these settings from moduleProperties and rejects an empty content
 * requirement before any query or AI call. getTemplateDimMembers finds the template directly or
 * through the report, and caches its text per thread.
 */
package kd.epm.far.business.fidm.module.calculate.ai;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.filter.dto.DatasetFilterItem;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.gpt.DiscloseGPTService;
import kd.epm.far.business.fidm.module.calculate.AbstractCalculate;
import kd.epm.far.business.fidm.module.calculate.ai.dto.MarkdownDto;
import kd.epm.far.business.fidm.module.calculate.ai.dto.MarkdownRow;
import kd.epm.far.business.fidm.module.calculate.dto.CalcHeadInfo;
import kd.epm.far.business.fidm.module.calculate.dto.ModuleCommonInput;
import kd.epm.far.business.fidm.template.DisclosureTemplateHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.common.common.cache.CacheKey;
import kd.epm.far.common.common.util.LongUtil;

/**
 * @description: 预览行组件时通用计算，AI指标
 */
public class AICalculate extends AbstractCalculate {
    /**
     * Shared input whose template and report ids pick the template, and whose model id and
     * dimension list resolve its page dimensions.
     */
    protected ModuleCommonInput moduleCommonInput;
    /**
     * Read from the path ai.contentRequired in moduleProperties; the constructor ensures it is
     * non-empty, and every toResult call passes it to the AI service.
     */
    protected String contentRequired = "";
    protected String datasetName = "";

    public AICalculate(ModuleCommonInput moduleCommonInput, Object sourceData, JSONObject moduleProperties, List<DatasetFilterItem> filterItems) {
        super(moduleCommonInput.getDmModelId(), sourceData, moduleProperties, filterItems);
        this.moduleCommonInput = moduleCommonInput;

        this.contentRequired = DisclosureJsonHelper.getValue(moduleProperties, "ai", "contentRequired", "");
        if (StringUtils.isEmpty(this.contentRequired)){
            throw new KDBizException(ResManager.loadKDString("组件数据计算异常，内容要求不能为空，请录入后再预览或生成报告。", "FidmCalculate_12", "epm-far-business"));
        }

        // Falls back to an empty string when the dataset path is absent; it is only passed to the
        // AI as a label for the data.
        this.datasetName = DisclosureJsonHelper.getValue(moduleProperties, "dataset", "name", "");
    }

    /**
     * 数据结果是单值：如概况多单元格引用同一数据源、或数据源是单值
     */
    @Override
    protected Map<String, Object> getSingleValue() {
        // A null source is forwarded as null rather than as the text "null".
        String data = (sourceData == null ? null : sourceData.toString());
        return toResult(this.contentRequired, this.datasetName, data);
    }

    /**
     * 数据结果是多值
     */
    @Override
    protected Map<String, Object> getMultiValue(){
        // A source that is not a map gives an empty map with no "result" key, and no AI call is
        // made.
        if (sourceData instanceof Map) {
            Map<String, Object> mapData = (Map) sourceData;

            QFilter qfilter = new QFilter("dataset.id", "=", datasetiId);
            // Number and name of each multi-value line of the dataset, used to swap line keys for
            // display names in the header.
            DynamicObjectCollection dsList = QueryServiceHelper.query("fidm_dataset_multivalue", "number,name", new QFilter[] {qfilter});

            List<String> heads = new ArrayList<>(mapData.size());
            List<MarkdownRow> rows = new ArrayList<>(this.multiSourceData.size());

            List<String> cells = new ArrayList<>(mapData.size());
            for (Map.Entry<String, Object> entry : mapData.entrySet()){
                String lineNumber = entry.getKey();
                String val = entry.getValue() == null ? "" : entry.getValue().toString();

                // Matching ignores case and the first match wins; a key with no matching line
                // keeps the raw key as its header, e.g. key "a01" matching number "A01" named
                // "Sales" gives header "Sales".
                DynamicObject findDy = (DynamicObject) dsList.stream().filter(m -> lineNumber.equalsIgnoreCase(m.getString("number"))).findFirst().orElse(null);
                if (findDy != null){
                    heads.add(findDy.getString("name"));
                }
                else{
                    heads.add(lineNumber);
                }
                // Each map entry adds exactly one header and one cell, so heads and cells stay
                // aligned by index in map iteration order.
                cells.add(val);
            }

            // All values form a single Markdown row under the headers.
            rows.add(new MarkdownRow(cells));
            MarkdownDto markdownDto = new MarkdownDto(heads, rows);
            String markdownStr = AIMarkdownHelper.convertToMarkdown(markdownDto);

            return toResult(this.contentRequired, this.datasetName, markdownStr);
        }
        return new HashMap<>();
    }

    /**
     * 多行表格
     */
    @Override
    public Map<String, Object> getMultiRow() {
        List<CalcHeadInfo> calcHeadInfoList = this.getCalcHeadInfoByMultiRow();

        List<String> heads = calcHeadInfoList.stream().map(m-> m.getName()).collect(Collectors.toList());
        List<MarkdownRow> rows = new ArrayList<>(this.multiSourceData.size());
        for (Map<String, Object> entry : this.multiSourceData){
            List<String> cells = new ArrayList<>(heads.size());
            for (CalcHeadInfo headInfo : calcHeadInfoList){
                // The cell's raw code is looked up in multiDataNameMap under column number + "_" +
                // code, e.g. column "org" with value "1001" looks up "org_1001"; a found name
                // replaces the code, otherwise the code is shown.
                String number = TypeUtils.getMapValueString(entry, headInfo.getCurNumber());
                String name = this.multiDataNameMap.get(headInfo.getCurNumber() + "_" + number);
                cells.add(StringUtils.isEmpty(name) ? number : name);
            }
            rows.add(new MarkdownRow(cells));
        }

        MarkdownDto markdownDto = new MarkdownDto(heads, rows);
        String markdownStr = AIMarkdownHelper.convertToMarkdown(markdownDto);
        return toResult(this.contentRequired, this.datasetName, markdownStr);

    }

    /**
     * Makes one AI call per calculation; the reply is parsed by AIResultHelper.getResult and
     * serialized, so the stored string is an AIExtractResult that AIResultHelper.convertToResult
     * can read back.
     */
    protected Map<String,Object> toResult(String contentRequired, String dsName, String dsDataStr) {
        Map<String, Object> returnData = new HashMap<>(1);
        String aiResult = DiscloseGPTService.invokeAIModule(contentRequired, dsName, dsDataStr, this.getTemplateDimMembers());
        returnData.put("result", AIResultHelper.getResultToJSONString(moduleProperties, aiResult));
        return returnData;
    }

    /**
     * Gives an empty string when no valid template id can be found, otherwise space-separated
     * "dimension:first member" pairs, e.g. "Entity:HQ Scenario:Actual".
     */
    protected String getTemplateDimMembers(){
        String result = "";
        Long templateId = 0L;

        // Without a template id on the input, the template is taken from the report; a missing
        // report id or a report that cannot be loaded ends with an empty string.
        if (!LongUtil.isvalidLong(moduleCommonInput.getTemplateId())){
            // 使用预览、非来源模板组件
            if (!LongUtil.isvalidLong(moduleCommonInput.getReportId())){
                // 1、未配置报告
                return result;
            }

            DynamicObject report = BusinessDataServiceHelper.loadSingleFromCache(moduleCommonInput.getReportId(), "fidm_report");
            if (report == null){
                // 2、配置的报告不存在
                return result;
            }

            templateId = report.getLong("template.id");
        }
        else{
            //来源模板时
            templateId = moduleCommonInput.getTemplateId();
        }

        // The report's template field may itself be empty or invalid.
        if (!LongUtil.isvalidLong(templateId)){
            return result;
        }

        // Effectively final copy so the cache loader lambda can capture it.
        Long realTemplateId = templateId;
        // The key joins the prefix, model id and template id, so repeated calls for the same pair
        // in one thread skip the template and dimension lookups.
        result = (String)ThreadCache.get(CacheKey.ModuleCalcPrefixString + dmModelId + realTemplateId.toString(),
                () -> {
                    List<String> pageDimIds = DisclosureTemplateHelper.getTemplateDimKey(moduleCommonInput.getDmModelId(), realTemplateId);
                    List<String> list = new ArrayList<>(pageDimIds.size());

                    for (String dimIdStr : pageDimIds){
                        DimensionInfo dim = DimensionUtils.getDimById(moduleCommonInput.getDimensionInfos(), TypeUtils.convertToLong(dimIdStr));
                        // Dimensions not found in the input's list, or with no members, are
                        // skipped; only the first member's name is used.
                        if (dim != null && dim.getMembers().size() > 0){
                            list.add(dim.getName() + ":" + ((DimMemberInfo) dim.getMembers().get(0)).getName());
                        }
                    }
                    return String.join(" ", list);
                });
       return result;
    }

}
