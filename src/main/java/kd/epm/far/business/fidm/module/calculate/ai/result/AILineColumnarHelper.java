/*
 * Turns the table rows returned by an AI service into a line-and-column combo chart module and a
 * Word node for it. getResult pulls out the rows and rejects a result whose rows have no columns.
 * updateAIModuleData then parses a fresh default config for the chart type, links it to the AI
 * template through AIModuleHelper and passes the rows to updateModuleDataNode. That method maps
 * each row's localized column headers onto x, y, s, y1 and s1, groups them through an algo DataSet
 * into x-axis categories plus bar and line series, and writes data, dataResult and specialMap into
 * the new module. createModuleNode then sizes the node from the AI template itself.
 */
package kd.epm.far.business.fidm.module.calculate.ai.result;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.fidm.base.DisclosureConstants;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.CalculateHelper;
import kd.epm.far.business.fidm.module.calculate.ai.AIJSONHelper;
import kd.epm.far.business.fidm.module.calculate.lineColumnar.LineColumnarHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.dto.WordModuleNode;

/**
 * AI 折线柱形混合图 结果处理
 *
 */
public class AILineColumnarHelper {

    /**
     * 获取折线柱形模块默认的配置信息
     */
    protected static JSONObject getModuleDefaultConfig(ModuleEnum moduleType) {
        // Only the stacked and clustered line-column types have a default config here. Their two
        // JSON strings differ in the embedded type value, which is overwritten right after parsing
        // anyway.
        String defaultStr = "";
        if (moduleType == ModuleEnum.LINE_STACKED_COLUMNAR) {
            defaultStr = "{\"border\":{\"visible\":true},\"WebWidth\":540,\"WebHeight\":360,\"legend\":{\"visible\":true,\"overlay\":true,\"fontSize\":12,\"position\":\"1\"},\"dataFormat\":{\"y1\":{\"unit\":\"1\",\"visible\":true,\"thousandth\":true,\"showLegendKey\":false,\"currencysign\":\"\",\"showSeriesName\":false,\"splitSignal\":\",\",\"dataLabel\":\"ctr\",\"showCategoryName\":false,\"showDisplayValue\":true,\"decimal\":2,\"numbertype\":\"1\"},\"y2\":{\"unit\":\"1\",\"visible\":true,\"thousandth\":true,\"showLegendKey\":false,\"currencysign\":\"\",\"showSeriesName\":false,\"splitSignal\":\",\",\"dataLabel\":\"ctr\",\"showCategoryName\":false,\"showDisplayValue\":true,\"decimal\":2,\"numbertype\":\"1\"},\"pie\":{\"visible\":true,\"showPercent\":false,\"thousandth\":true,\"showLegendKey\":false,\"splitSignal\":\",\",\"dataLabel\":\"outEnd\",\"showCategoryName\":false,\"showDisplayValue\":true,\"numbertype\":\"1\",\"unit\":\"1\",\"currencysign\":\"\",\"showSeriesName\":false,\"decimal\":2}},\"specialMap\":{\"xSort\":{\"customValue\":\"\",\"type\":\"\"},\"x\":\"Year\",\"y1\":\"G007\",\"columnarlegend\":\"Period\",\"y\":\"G003\",\"linelegendSort\":{\"customValue\":\"\",\"type\":\"\"},\"legendSort\":{\"customValue\":\"\",\"type\":\"\"},\"columnarlegendSort\":{\"customValue\":\"\",\"type\":\"\"},\"linelegend\":\"Period\"},\"ai\":{\"contentType\":0,\"contentRequired\":\"\"},\"gridLine\":{\"visible\":true,\"x\":true,\"y1\":false,\"y2\":false},\"type\":\"12\",\"title\":{\"visible\":true,\"underline\":\"normal\",\"name\":\"\",\"weight\":\"normal\",\"fontSize\":18,\"style\":\"normal\",\"align\":\"center\"},\"axis\":{\"x\":{\"visible\":true,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\"},\"angle\":0,\"fontSize\":10,\"title\":\"\"},\"y1\":{\"visible\":true,\"min\":-1,\"max\":-1,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\",\"showUnit\":false},\"angle\":0,\"fontSize\":10,\"title\":\"\"},\"y2\":{\"visible\":true,\"min\":-1,\"max\":-1,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\",\"showUnit\":false},\"angle\":0,\"fontSize\":10,\"title\":\"\"}},\"seriesColor\":{\"value\":\"muti0\",\"colors\":[\"#40A9FF\",\"#45dad1\",\"#8785fb\",\"#5372f0\",\"#39ca26\",\"#a0d911\",\"#ffa940\",\"#ffdb4a\",\"#f57582\"]},\"width\":15,\"alignment\":\"2\",\"height\":10}";
        } else if (moduleType == ModuleEnum.LINE_CLUSTERED_COLUMNAR) {
            defaultStr = "{\"border\":{\"visible\":true},\"WebWidth\":540,\"WebHeight\":360,\"legend\":{\"visible\":true,\"overlay\":true,\"fontSize\":12,\"position\":\"1\"},\"dataFormat\":{\"y1\":{\"unit\":\"1\",\"visible\":true,\"thousandth\":true,\"showLegendKey\":false,\"currencysign\":\"\",\"showSeriesName\":false,\"splitSignal\":\",\",\"dataLabel\":\"ctr\",\"showCategoryName\":false,\"showDisplayValue\":true,\"decimal\":2,\"numbertype\":\"1\"},\"y2\":{\"unit\":\"1\",\"visible\":true,\"thousandth\":true,\"showLegendKey\":false,\"currencysign\":\"\",\"showSeriesName\":false,\"splitSignal\":\",\",\"dataLabel\":\"ctr\",\"showCategoryName\":false,\"showDisplayValue\":true,\"decimal\":2,\"numbertype\":\"1\"},\"pie\":{\"visible\":true,\"showPercent\":false,\"thousandth\":true,\"showLegendKey\":false,\"splitSignal\":\",\",\"dataLabel\":\"outEnd\",\"showCategoryName\":false,\"showDisplayValue\":true,\"numbertype\":\"1\",\"unit\":\"1\",\"currencysign\":\"\",\"showSeriesName\":false,\"decimal\":2}},\"specialMap\":{\"xSort\":{\"customValue\":\"\",\"type\":\"\"},\"x\":\"Year\",\"y1\":\"G007\",\"columnarlegend\":\"Period\",\"y\":\"G003\",\"linelegendSort\":{\"customValue\":\"\",\"type\":\"\"},\"legendSort\":{\"customValue\":\"\",\"type\":\"\"},\"columnarlegendSort\":{\"customValue\":\"\",\"type\":\"\"},\"linelegend\":\"Period\"},\"ai\":{\"contentType\":0,\"contentRequired\":\"\"},\"gridLine\":{\"visible\":true,\"x\":true,\"y1\":false,\"y2\":false},\"type\":\"13\",\"title\":{\"visible\":true,\"underline\":\"normal\",\"name\":\"\",\"weight\":\"normal\",\"fontSize\":18,\"style\":\"normal\",\"align\":\"center\"},\"axis\":{\"x\":{\"visible\":true,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\"},\"angle\":0,\"fontSize\":10,\"title\":\"\"},\"y1\":{\"visible\":true,\"min\":-1,\"max\":-1,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\",\"showUnit\":false},\"angle\":0,\"fontSize\":10,\"title\":\"\"},\"y2\":{\"visible\":true,\"min\":-1,\"max\":-1,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\",\"showUnit\":false},\"angle\":0,\"fontSize\":10,\"title\":\"\"}},\"seriesColor\":{\"value\":\"muti0\",\"colors\":[\"#40A9FF\",\"#45dad1\",\"#8785fb\",\"#5372f0\",\"#39ca26\",\"#a0d911\",\"#ffa940\",\"#ffdb4a\",\"#f57582\"]},\"width\":15,\"alignment\":\"2\",\"height\":10}";
        }
        JSONObject defaultConfig = JSONObject.parseObject(defaultStr);
        // Replaces the type written in the JSON text with the enum's own type, so the module type
        // always matches the moduleType argument.
        defaultConfig.put("type", moduleType.getType());
        return defaultConfig;
    }

    /**
     * 更新AI模版数据
     *
     * @param aiModule    AI模版对应模块
     * @param moduleType  模块类型
     * @param aiRowList   数据信息
     */
    public static void updateAIModuleData(JSONObject aiModule, ModuleEnum moduleType, List<JSONObject> aiRowList) {
        // The default text is parsed again on every call, so each AI result gets its own module
        // object, which is then filled in and attached to aiModule.
        JSONObject barModule = getModuleDefaultConfig(moduleType);
        // 公共数据处理
        AIModuleHelper.updateCommonData(aiModule, barModule);

        // The row keys are localized header texts, so lookups follow the current language. A row
        // whose header text differs from these gives a null lookup for that field.
        final String nameKey = ResManager.loadKDString("X轴", "AIHelper_14", "epm-far-business");
        final String valueKey = ResManager.loadKDString("Y轴", "AIHelper_15", "epm-far-business");
        final String serisKey = ResManager.loadKDString("柱形图例", "AIHelper_16", "epm-far-business");
        final String valueLineKey = ResManager.loadKDString("折线Y轴", "AIHelper_17", "epm-far-business");
        final String serisLineKey = ResManager.loadKDString("折线图例", "AIHelper_18", "epm-far-business");

        // The line-value header is passed as yAxisLineNumber and the line-legend header as
        // lineLegendNumber. updateModuleDataNode uses the first both as a row key and as the
        // switch for adding line series.
        updateModuleDataNode(barModule,moduleType,aiRowList,nameKey,valueKey,serisKey,valueLineKey,serisLineKey);
    }
    /**
     * 更新当前模块的data信息
     *
     * @param barModule   模块默认数据
     * @param aiRowList   AI分析结果数据
     */
    protected static void updateModuleDataNode(JSONObject barModule,ModuleEnum moduleType, List<JSONObject> aiRowList,String nameKey,String valueKey,String serisKey,String yAxisLineNumber,String lineLegendNumber) {
        // Only y and y1 are handed to the DataSet builder as number keys; x, s and s1 are not in
        // this set.
        Set<String> numberKeys = new HashSet<>(1);
        numberKeys.add("y");
        numberKeys.add("y1");
        List<Map<String, Object>> data = new ArrayList<>(aiRowList.size());
        for(JSONObject row : aiRowList) {
            // Each AI row becomes one flat record: x is the category, y and s are the bar value
            // and bar legend, and y1 and s1 are the line value and line legend. For example, a row
            // holding 2023, 10, A, 0.5 and B under the five headers becomes x=2023, y=10, s=A,
            // y1=0.5, s1=B.
            Map<String, Object> singleData = new LinkedHashMap<>(3);
            singleData.put("x", TypeUtils.convertToString(row.getString(nameKey)));
            singleData.put("y", TypeUtils.convertValueToDecimal(row.getString(valueKey)));
            singleData.put("s", TypeUtils.convertToString(row.getString(serisKey)));
            singleData.put("y1", TypeUtils.convertValueToDecimal(row.getString(yAxisLineNumber)));
            singleData.put("s1", TypeUtils.convertToString(row.getString(lineLegendNumber)));
            data.add(singleData);
        }
        String typeName = "bar";
        String lineTypeName = "line";
        List<String> xAxisList = new ArrayList<>(2);
        List<Map<String, Object>> seriesList = new ArrayList<>(10);
        // The DataSet is built once from all records. Copies are taken before the original is
        // queried, so each createXY call works on a dataset separate from the one the distinct-x
        // pass reads.
        DataSet dataSet = CalculateHelper.createAlgoDataSet2(data,numberKeys);
        try {
            // With no fields, both lists stay empty, and the module is still written with an empty
            // x-axis and an empty series list.
            if(dataSet.getRowMeta().getFieldCount() > 0) {
                DataSet copyDataSet = dataSet.copy();
                DataSet copyDataSet2 = dataSet.copy();
                // The distinct x values become the category list passed to both createXY calls.
                dataSet.select(new String[]{"x"}).distinct().forEach(e -> {
                    xAxisList.add(e.getString("x"));
                });
                // Series are built only when at least one category exists; otherwise seriesList
                // stays the empty list created above.
                if(xAxisList.size() > 0) {
                    // Bar series take their values from y and are grouped by legend s. This
                    // assignment replaces the empty initial list.
                    seriesList = CalculateHelper.createXY(xAxisList, copyDataSet, typeName, "x", "y", "s",0);
                    // Line series are added only when the line-value header text is non-empty.
                    // They are appended after the bar series in the same list.
                    if(!StringUtils.isEmpty(yAxisLineNumber)) {
                        List<Map<String,Object>> seriesList2 = CalculateHelper.createXY(xAxisList,copyDataSet2,lineTypeName,"x","y1","s1",1);
                        if(seriesList2.size() > 0) {
                            seriesList.addAll(seriesList2);
                        }
                    }
                }
            }
        } finally {
            // Closing in finally releases the original DataSet even when createXY throws.
            dataSet.close();
        }
        // The x-axis and series lists are wrapped as data inside dataResult. The same dataResult
        // then feeds both the success wrapper and LineColumnarHelper.getModuleDataNode.
        JSONObject r = new JSONObject();
        r.put(DisclosureConstants.ECHARTS_XAXIS_NAME,xAxisList);
        r.put(DisclosureConstants.ECHARTS_SERIES_NAME,seriesList);
        JSONObject dataResult = new JSONObject();
        dataResult.put("data",r);
        barModule.put("dataResult", CalculateHelper.dataResultSuccess(dataResult));
        // Replaces the parsed specialMap with an empty object, dropping the default field mapping
        // and sort settings that came with the config.
        barModule.put("specialMap",new JSONObject());
        // The chart's data node is derived from dataResult according to the module's type code.
        barModule.put("data",LineColumnarHelper.getModuleDataNode(dataResult, moduleType.getType()));
    }

    /**
     * 把AI服务返回的结果转换为当前模块数据，并返回模块节点信息
     *
     * @param  aiModule   当前模块信息
     * @param  moduleType 模块类型
     * @param  resultJson AI服务返回的数据
     */
    public static WordModuleNode getResult(JSONObject aiModule, ModuleEnum moduleType, JSONObject resultJson){
        List<JSONObject> aiRowList = AIJSONHelper.getDataArray(resultJson,true);
        // The widest row's key count decides whether to continue. An empty list, or rows that all
        // lack keys, give 0 and are rejected; one row with any key is enough to go on.
        int maxColumnSize = aiRowList.stream().mapToInt(m -> m.keySet().size()).max().orElse(0);
        if(maxColumnSize == 0) {
            // 提取行数据为空，请检查。
            throw new KDBizException(ResManager.loadKDString("AI返回的结果数据中提取行数据为空，请检查。", "AIHelper_10", "epm-far-business"));
        }
        // This call mutates aiModule by attaching the built chart module. The node returned next
        // is built from aiModule itself, not from the chart module.
        updateAIModuleData(aiModule, moduleType, aiRowList);
        return createModuleNode(aiModule,moduleType);
    }

    protected static WordModuleNode createModuleNode(JSONObject module, ModuleEnum moduleType){
        WordModuleNode wordModuleNode = new WordModuleNode();
        wordModuleNode.setName(module.getString("name"));
        // Width and height are read from the AI template, defaulting to 15 and 10, then scaled by
        // 27.62. The defaults therefore give 414.3 and 276.2.
        wordModuleNode.setWidth(DisclosureJsonHelper.getValue(module, "width",15d) * 27.62);// 宽有数据封装的值大27.62
        wordModuleNode.setHeight(DisclosureJsonHelper.getValue(module, "height",10d) * 27.62);// 高有数据封装的值大27.62
        wordModuleNode.setModuleType(moduleType.getType());
        return wordModuleNode;
    }
}
