/*
 * Turns an AI response made of chart rows into one of six chart module types for a WordModuleNode.
 * getResult pulls the rows out of the response and rejects a response in which no row has a
 * column. updateAIModuleData then starts from a hard-coded default JSON config for the chart type
 * and hands it to AIModuleHelper together with the AI module. It also chooses which localized row
 * key feeds the category axis. updateModuleDataNode converts the rows into x/y/s records and
 * groups them through an algo DataSet into an axis list and a series list, then writes the
 * dataResult and data nodes. createModuleNode sizes the returned node from the AI module.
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
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.fidm.base.DisclosureConstants;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.CalculateHelper;
import kd.epm.far.business.fidm.module.calculate.ai.AIJSONHelper;
import kd.epm.far.business.fidm.module.calculate.columnar.ColumnarHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.dto.WordModuleNode;

/**
 * Stateless static helpers: each call works only on the JSON objects passed in and keeps nothing
 * between calls.
 */
public class AIColumnarHelper {

    /**
     * 获取条柱图的默认配置
     *
     * @param moduleType 图表类型
     * @return 默认配置
     */
    protected static JSONObject getModuleDefaultConfig(ModuleEnum moduleType) {
        // Only the six chart types tested below get a template; for any other type the string is
        // left as initialised.
        String defaultStr = "";
        if (moduleType == ModuleEnum.STACKED_COLUMNAR) {// 堆叠柱形图
            // The six templates share the same border, legend, data-format, grid, title, axis,
            // colour and size settings. They differ in the embedded type code and in whether a
            // specialMap block is present, and this stacked-column one has none. That difference
            // does not reach the output, because updateModuleDataNode replaces specialMap anyway.
            defaultStr = "{\"border\":{\"visible\":true},\"WebWidth\":540,\"WebHeight\":360,\"legend\":{\"visible\":true,\"overlay\":true,\"fontSize\":12,\"position\":\"1\"},\"dataFormat\":{\"y1\":{\"unit\":\"1\",\"visible\":true,\"thousandth\":true,\"showLegendKey\":false,\"currencysign\":\"\",\"showSeriesName\":false,\"splitSignal\":\",\",\"dataLabel\":\"ctr\",\"showCategoryName\":false,\"showDisplayValue\":true,\"decimal\":2,\"numbertype\":\"1\"},\"pie\":{\"visible\":true,\"showPercent\":false,\"thousandth\":true,\"showLegendKey\":false,\"splitSignal\":\",\",\"dataLabel\":\"outEnd\",\"showCategoryName\":false,\"showDisplayValue\":true,\"numbertype\":\"1\",\"unit\":\"1\",\"currencysign\":\"\",\"showSeriesName\":false,\"decimal\":2}},\"ai\":{\"contentType\":0,\"contentRequired\":\"\"},\"gridLine\":{\"visible\":true,\"x\":true,\"y1\":false,\"y2\":false},\"type\":\"2\",\"title\":{\"visible\":true,\"underline\":\"normal\",\"name\":\"\",\"weight\":\"normal\",\"fontSize\":18,\"style\":\"normal\",\"align\":\"center\"},\"axis\":{\"x\":{\"visible\":true,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\"},\"angle\":0,\"fontSize\":10,\"title\":\"\"},\"y1\":{\"visible\":true,\"min\":-1,\"max\":-1,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\",\"showUnit\":false},\"angle\":0,\"fontSize\":10,\"title\":\"\"}},\"seriesColor\":{\"value\":\"muti0\",\"colors\":[\"#40A9FF\",\"#45dad1\",\"#8785fb\",\"#5372f0\",\"#39ca26\",\"#a0d911\",\"#ffa940\",\"#ffdb4a\",\"#f57582\"]},\"width\":15,\"alignment\":\"2\",\"height\":10}";
        } else if (moduleType == ModuleEnum.CLUSTERED_COLUMNAR) {// 簇状柱形图
            defaultStr = "{\"border\":{\"visible\":true},\"WebWidth\":540,\"WebHeight\":360,\"legend\":{\"visible\":true,\"overlay\":true,\"fontSize\":12,\"position\":\"1\"},\"dataFormat\":{\"y1\":{\"unit\":\"1\",\"visible\":true,\"thousandth\":true,\"showLegendKey\":false,\"currencysign\":\"\",\"showSeriesName\":false,\"splitSignal\":\",\",\"dataLabel\":\"ctr\",\"showCategoryName\":false,\"showDisplayValue\":true,\"decimal\":2,\"numbertype\":\"1\"},\"pie\":{\"visible\":true,\"showPercent\":false,\"thousandth\":true,\"showLegendKey\":false,\"splitSignal\":\",\",\"dataLabel\":\"outEnd\",\"showCategoryName\":false,\"showDisplayValue\":true,\"numbertype\":\"1\",\"unit\":\"1\",\"currencysign\":\"\",\"showSeriesName\":false,\"decimal\":2}},\"specialMap\":{\"xSort\":{\"customValue\":\"\",\"type\":\"\"},\"legend\":\"Period\",\"x\":\"InternalCompany\",\"y\":\"HT04\",\"linelegendSort\":{\"customValue\":\"\",\"type\":\"\"},\"legendSort\":{\"customValue\":\"\",\"type\":\"\"},\"columnarlegendSort\":{\"customValue\":\"\",\"type\":\"\"}},\"ai\":{\"contentType\":0,\"contentRequired\":\"\"},\"gridLine\":{\"visible\":true,\"x\":true,\"y1\":false,\"y2\":false},\"type\":\"6\",\"title\":{\"visible\":true,\"underline\":\"normal\",\"name\":\"\",\"weight\":\"normal\",\"fontSize\":18,\"style\":\"normal\",\"align\":\"center\"},\"axis\":{\"x\":{\"visible\":true,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\"},\"angle\":0,\"fontSize\":10,\"title\":\"\"},\"y1\":{\"visible\":true,\"min\":-1,\"max\":-1,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\",\"showUnit\":false},\"angle\":0,\"fontSize\":10,\"title\":\"\"}},\"seriesColor\":{\"value\":\"muti0\",\"colors\":[\"#40A9FF\",\"#45dad1\",\"#8785fb\",\"#5372f0\",\"#39ca26\",\"#a0d911\",\"#ffa940\",\"#ffdb4a\",\"#f57582\"]},\"width\":15,\"alignment\":\"2\",\"height\":10}";
        } else if (moduleType == ModuleEnum.AREA) {// 面积图
            defaultStr = "{\"border\":{\"visible\":true},\"WebWidth\":540,\"WebHeight\":360,\"legend\":{\"visible\":true,\"overlay\":true,\"fontSize\":12,\"position\":\"1\"},\"dataFormat\":{\"y1\":{\"unit\":\"1\",\"visible\":true,\"thousandth\":true,\"showLegendKey\":false,\"currencysign\":\"\",\"showSeriesName\":false,\"splitSignal\":\",\",\"dataLabel\":\"ctr\",\"showCategoryName\":false,\"showDisplayValue\":true,\"decimal\":2,\"numbertype\":\"1\"},\"pie\":{\"visible\":true,\"showPercent\":false,\"thousandth\":true,\"showLegendKey\":false,\"splitSignal\":\",\",\"dataLabel\":\"outEnd\",\"showCategoryName\":false,\"showDisplayValue\":true,\"numbertype\":\"1\",\"unit\":\"1\",\"currencysign\":\"\",\"showSeriesName\":false,\"decimal\":2}},\"specialMap\":{\"xSort\":{\"customValue\":\"\",\"type\":\"\"},\"legend\":\"Period\",\"x\":\"InternalCompany\",\"y\":\"HT04\",\"linelegendSort\":{\"customValue\":\"\",\"type\":\"\"},\"legendSort\":{\"customValue\":\"\",\"type\":\"\"},\"columnarlegendSort\":{\"customValue\":\"\",\"type\":\"\"}},\"ai\":{\"contentType\":0,\"contentRequired\":\"\"},\"gridLine\":{\"visible\":true,\"x\":true,\"y1\":false,\"y2\":false},\"type\":\"9\",\"title\":{\"visible\":true,\"underline\":\"normal\",\"name\":\"\",\"weight\":\"normal\",\"fontSize\":18,\"style\":\"normal\",\"align\":\"center\"},\"axis\":{\"x\":{\"visible\":true,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\"},\"angle\":0,\"fontSize\":10,\"title\":\"\"},\"y1\":{\"visible\":true,\"min\":-1,\"max\":-1,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\",\"showUnit\":false},\"angle\":0,\"fontSize\":10,\"title\":\"\"}},\"seriesColor\":{\"value\":\"muti0\",\"colors\":[\"#40A9FF\",\"#45dad1\",\"#8785fb\",\"#5372f0\",\"#39ca26\",\"#a0d911\",\"#ffa940\",\"#ffdb4a\",\"#f57582\"]},\"width\":15,\"alignment\":\"2\",\"height\":10}";
        } else if (moduleType == ModuleEnum.LINE) {// 折线图
            defaultStr = "{\"border\":{\"visible\":true},\"WebWidth\":540,\"WebHeight\":360,\"legend\":{\"visible\":true,\"overlay\":true,\"fontSize\":12,\"position\":\"1\"},\"dataFormat\":{\"y1\":{\"unit\":\"1\",\"visible\":true,\"thousandth\":true,\"showLegendKey\":false,\"currencysign\":\"\",\"showSeriesName\":false,\"splitSignal\":\",\",\"dataLabel\":\"ctr\",\"showCategoryName\":false,\"showDisplayValue\":true,\"decimal\":2,\"numbertype\":\"1\"},\"pie\":{\"visible\":true,\"showPercent\":false,\"thousandth\":true,\"showLegendKey\":false,\"splitSignal\":\",\",\"dataLabel\":\"outEnd\",\"showCategoryName\":false,\"showDisplayValue\":true,\"numbertype\":\"1\",\"unit\":\"1\",\"currencysign\":\"\",\"showSeriesName\":false,\"decimal\":2}},\"specialMap\":{\"xSort\":{\"customValue\":\"\",\"type\":\"\"},\"legend\":\"Period\",\"x\":\"InternalCompany\",\"y\":\"HT04\",\"linelegendSort\":{\"customValue\":\"\",\"type\":\"\"},\"legendSort\":{\"customValue\":\"\",\"type\":\"\"},\"columnarlegendSort\":{\"customValue\":\"\",\"type\":\"\"}},\"ai\":{\"contentType\":0,\"contentRequired\":\"\"},\"gridLine\":{\"visible\":true,\"x\":true,\"y1\":false,\"y2\":false},\"type\":\"7\",\"title\":{\"visible\":true,\"underline\":\"normal\",\"name\":\"\",\"weight\":\"normal\",\"fontSize\":18,\"style\":\"normal\",\"align\":\"center\"},\"axis\":{\"x\":{\"visible\":true,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\"},\"angle\":0,\"fontSize\":10,\"title\":\"\"},\"y1\":{\"visible\":true,\"min\":-1,\"max\":-1,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\",\"showUnit\":false},\"angle\":0,\"fontSize\":10,\"title\":\"\"}},\"seriesColor\":{\"value\":\"muti0\",\"colors\":[\"#40A9FF\",\"#45dad1\",\"#8785fb\",\"#5372f0\",\"#39ca26\",\"#a0d911\",\"#ffa940\",\"#ffdb4a\",\"#f57582\"]},\"width\":15,\"alignment\":\"2\",\"height\":10}";
        } else if (moduleType == ModuleEnum.CLUSTERED_BAR) {// 簇状条形图
            defaultStr = "{\"border\":{\"visible\":true},\"WebWidth\":540,\"WebHeight\":360,\"legend\":{\"visible\":true,\"overlay\":true,\"fontSize\":12,\"position\":\"1\"},\"dataFormat\":{\"y1\":{\"unit\":\"1\",\"visible\":true,\"thousandth\":true,\"showLegendKey\":false,\"currencysign\":\"\",\"showSeriesName\":false,\"splitSignal\":\",\",\"dataLabel\":\"ctr\",\"showCategoryName\":false,\"showDisplayValue\":true,\"decimal\":2,\"numbertype\":\"1\"},\"pie\":{\"visible\":true,\"showPercent\":false,\"thousandth\":true,\"showLegendKey\":false,\"splitSignal\":\",\",\"dataLabel\":\"outEnd\",\"showCategoryName\":false,\"showDisplayValue\":true,\"numbertype\":\"1\",\"unit\":\"1\",\"currencysign\":\"\",\"showSeriesName\":false,\"decimal\":2}},\"specialMap\":{\"xSort\":{\"customValue\":\"\",\"type\":\"\"},\"legend\":\"Period\",\"x\":\"InternalCompany\",\"y\":\"HT04\",\"linelegendSort\":{\"customValue\":\"\",\"type\":\"\"},\"legendSort\":{\"customValue\":\"\",\"type\":\"\"},\"columnarlegendSort\":{\"customValue\":\"\",\"type\":\"\"}},\"ai\":{\"contentType\":0,\"contentRequired\":\"\"},\"gridLine\":{\"visible\":true,\"x\":true,\"y1\":false,\"y2\":false},\"type\":\"5\",\"title\":{\"visible\":true,\"underline\":\"normal\",\"name\":\"\",\"weight\":\"normal\",\"fontSize\":18,\"style\":\"normal\",\"align\":\"center\"},\"axis\":{\"x\":{\"visible\":true,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\"},\"angle\":0,\"fontSize\":10,\"title\":\"\"},\"y1\":{\"visible\":true,\"min\":-1,\"max\":-1,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\",\"showUnit\":false},\"angle\":0,\"fontSize\":10,\"title\":\"\"}},\"seriesColor\":{\"value\":\"muti0\",\"colors\":[\"#40A9FF\",\"#45dad1\",\"#8785fb\",\"#5372f0\",\"#39ca26\",\"#a0d911\",\"#ffa940\",\"#ffdb4a\",\"#f57582\"]},\"width\":15,\"alignment\":\"2\",\"height\":10}";
        } else if (moduleType == ModuleEnum.STACKED_BAR) {// 堆叠条形图
            defaultStr = "{\"border\":{\"visible\":true},\"WebWidth\":540,\"WebHeight\":360,\"legend\":{\"visible\":true,\"overlay\":true,\"fontSize\":12,\"position\":\"1\"},\"dataFormat\":{\"y1\":{\"unit\":\"1\",\"visible\":true,\"thousandth\":true,\"showLegendKey\":false,\"currencysign\":\"\",\"showSeriesName\":false,\"splitSignal\":\",\",\"dataLabel\":\"ctr\",\"showCategoryName\":false,\"showDisplayValue\":true,\"decimal\":2,\"numbertype\":\"1\"},\"pie\":{\"visible\":true,\"showPercent\":false,\"thousandth\":true,\"showLegendKey\":false,\"splitSignal\":\",\",\"dataLabel\":\"outEnd\",\"showCategoryName\":false,\"showDisplayValue\":true,\"numbertype\":\"1\",\"unit\":\"1\",\"currencysign\":\"\",\"showSeriesName\":false,\"decimal\":2}},\"specialMap\":{\"xSort\":{\"customValue\":\"\",\"type\":\"\"},\"legend\":\"Period\",\"x\":\"InternalCompany\",\"y\":\"HT04\",\"linelegendSort\":{\"customValue\":\"\",\"type\":\"\"},\"legendSort\":{\"customValue\":\"\",\"type\":\"\"},\"columnarlegendSort\":{\"customValue\":\"\",\"type\":\"\"}},\"ai\":{\"contentType\":0,\"contentRequired\":\"\"},\"gridLine\":{\"visible\":true,\"x\":true,\"y1\":false,\"y2\":false},\"type\":\"4\",\"title\":{\"visible\":true,\"underline\":\"normal\",\"name\":\"\",\"weight\":\"normal\",\"fontSize\":18,\"style\":\"normal\",\"align\":\"center\"},\"axis\":{\"x\":{\"visible\":true,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\"},\"angle\":0,\"fontSize\":10,\"title\":\"\"},\"y1\":{\"visible\":true,\"min\":-1,\"max\":-1,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\",\"showUnit\":false},\"angle\":0,\"fontSize\":10,\"title\":\"\"}},\"seriesColor\":{\"value\":\"muti0\",\"colors\":[\"#40A9FF\",\"#45dad1\",\"#8785fb\",\"#5372f0\",\"#39ca26\",\"#a0d911\",\"#ffa940\",\"#ffdb4a\",\"#f57582\"]},\"width\":15,\"alignment\":\"2\",\"height\":10}";
        }
        // Each call parses a fresh object, so a caller can change the returned config without
        // affecting later calls.
        JSONObject defaultConfig = JSONObject.parseObject(defaultStr);
        // The type code written inside the template is overwritten here, so the result always
        // carries moduleType.getType() whatever number the template string holds.
        defaultConfig.put("type", moduleType.getType());
        return defaultConfig;
    }

    /**
     * 更新图例数据
     *
     * @param aiModule   AI返回的图表模块
     * @param moduleType 图表模块类型Type
     * @param aiRowList  AI返回的数据数组
     */
    public static void updateAIModuleData(JSONObject aiModule, ModuleEnum moduleType, List<JSONObject> aiRowList) {
        // A fresh default for the chart type. AIModuleHelper.updateCommonData receives the AI
        // module and this default before any data node is written into the default.
        JSONObject barModule = getModuleDefaultConfig(moduleType);

        // 更新通用数据
        AIModuleHelper.updateCommonData(aiModule, barModule);
        // x/y 轴数据
        String nameKey = ResManager.loadKDString("X轴", "AIHelper_14", "epm-far-business");
        // The localized axis and legend labels double as the keys read from each AI row. A row
        // whose keys differ from these labels yields null lookups rather than an error.
        String valueKey = ResManager.loadKDString("Y轴", "AIHelper_15", "epm-far-business");
        String serisKey = ResManager.loadKDString("图例", "AIHelper_12", "epm-far-business");

        // Horizontal bar types swap roles, so the Y-axis column supplies the category and the
        // X-axis column supplies the number. Example: for STACKED_BAR, a row with Y-axis label
        // "North", X-axis label "120" and legend "Plan" becomes x="North", y=120, s="Plan". For a
        // column, line or area chart, the category of the same row would be read from the X-axis
        // key instead.
        if ((moduleType == ModuleEnum.STACKED_BAR) || (moduleType == ModuleEnum.CLUSTERED_BAR)) {
            updateModuleDataNode(barModule, moduleType, aiRowList, valueKey, nameKey, serisKey);
        } else {
            updateModuleDataNode(barModule, moduleType, aiRowList, nameKey, valueKey, serisKey);
        }
    }

    /**
     * 更新AI返回的数据
     *
     * @param barModule        条形图模块
     * @param moduleType       图表类型
     * @param aiRowList        AI返回的数据数组
     * @param nameKey          X值Key
     * @param valueKey         Y值Key
     * @param serisKey         系列名称
     */
    protected static void updateModuleDataNode(JSONObject barModule, ModuleEnum moduleType, List<JSONObject> aiRowList, String nameKey,
                                               String valueKey, String serisKey) {
        // Only y is placed in the set passed to createAlgoDataSet2, which matches the inline note
        // that y is a decimal while x and s are strings.
        Set<String> numberKeys = new HashSet<>(1);
        numberKeys.add("y");
        // One record is built per AI row, in the same order, so duplicate rows are kept and reach
        // the dataset as separate records.
        List<Map<String, Object>> data = new ArrayList<>(aiRowList.size());
        for (JSONObject row : aiRowList) {
            // y的类型为decimal，x和s为字符串
            // x -> Name ; y -> value
            Map<String, Object> singleData = new LinkedHashMap<>(3);
            // fastjson getString returns null for a missing key, and TypeUtils converts that
            // value. No row is skipped for lacking a field.
            singleData.put("x", TypeUtils.convertToString(row.getString(nameKey)));
            // The numeric value comes from valueKey, so after the swap above a bar chart reads it
            // from the X-axis label.
            singleData.put("y", TypeUtils.convertValueToDecimal(row.getString(valueKey)));
            singleData.put("s", TypeUtils.convertToString(row.getString(serisKey)));
            data.add(singleData);
        }
        // Both lists stay empty when the dataset has no fields or yields no x values. They are
        // still written to the result, which gives an empty chart rather than an error.
        List<String> xAxisList = new ArrayList<>(2);
        List<Map<String, Object>> seriesList = new ArrayList<>(10);
        DataSet dataSet = CalculateHelper.createAlgoDataSet2(data, numberKeys);
        try {
            // 处理数据集，取X的去重值生成X轴
            if (dataSet.getRowMeta().getFieldCount() > 0) {
                // The copy is taken before select, distinct and forEach run on the source.
                // createXY therefore receives the full x/y/s rows rather than the view reduced to
                // distinct x values.
                DataSet copyDataSet = dataSet.copy();
                // Each distinct x becomes one axis entry. For example, rows with x North, South,
                // North give an axis holding North and South once each.
                dataSet.select(new String[]{ "x" }).distinct().forEach(e -> xAxisList.add(e.getString("x")));
                if (xAxisList.size() > 0) {
                    // Series are built from the copied rows against this axis, naming x, y and s
                    // as the category, value and series fields. The call is skipped when the axis
                    // is empty.
                    seriesList = CalculateHelper.createXY(xAxisList, copyDataSet, "bar", "x", "y", "s",0);
                }
            }
        } finally {
            // Closing in finally releases the source dataset even when distinct, forEach or
            // createXY throws.
            dataSet.close();
        }
        // r holds the axis and the series under the shared ECHARTS constant names, and is nested
        // below as dataResult.data.
        JSONObject r = new JSONObject();
        // 二维条形图X轴
        r.put(DisclosureConstants.ECHARTS_XAXIS_NAME, xAxisList);
        // 二维条形图数据
        r.put(DisclosureConstants.ECHARTS_SERIES_NAME, seriesList);

        JSONObject dataResult = new JSONObject();
        dataResult.put("data", r);
        // The nested payload is stored under "dataResult" in whatever wrapper dataResultSuccess
        // builds around it.
        barModule.put("dataResult", CalculateHelper.dataResultSuccess(dataResult));

        // 重置specialMap定义信息
        barModule.put("specialMap", new JSONObject());
        // This runs after dataResult is complete, because getModuleDataNode derives the data node
        // from that same payload plus the chart type code.
        barModule.put("data", ColumnarHelper.getModuleDataNode(dataResult, moduleType.getType()));
    }

    /**
     * 获取结果数据
     *
     * @param aiModule   AI返回的图例模块
     * @param moduleType 图例类型
     * @param resultJson AI返回的数据
     * @return 更新数据后的条形图数据
     * @throws KDBizException 如果提取的行数据为空
     */
    public static WordModuleNode getResult(JSONObject aiModule, ModuleEnum moduleType, JSONObject resultJson) {
        // These rows drive everything below; updateAIModuleData later reads each row's fields by
        // the localized axis and legend labels.
        List<JSONObject> aiRowList = AIJSONHelper.getDataArray(resultJson, true);
        // 判断行数据的最大列数，为0时报错
        int maxColumnSize = aiRowList.stream().mapToInt(m -> m.keySet().size()).max().orElse(0);
        // The widest row decides. An empty list gives 0 through orElse and throws, while rows [{},
        // {"A":1}] give 1 and pass, so empty rows are accepted as long as one row has a key.
        if (maxColumnSize == 0) {
            // Throwing here stops the work before any module data is built, so no partly filled
            // module is produced for a response without columns.
            throw new KDBizException(ResManager.loadKDString("AI返回的结果数据中提取行数据为空，请检查。", "AIHelper_10", "epm-far-business"));
        }
        // Data is filled first; the node built next takes only the name and size from aiModule,
        // plus the type from moduleType.
        updateAIModuleData(aiModule, moduleType, aiRowList);
        return createModuleNode(aiModule, moduleType);
    }

    /**
     * 创建条形图模块
     *
     * @param module     UI定义的模块对象
     * @param moduleType 图表类型
     * @return 图表模块节点对象
     */
    protected static WordModuleNode createModuleNode(JSONObject module, ModuleEnum moduleType) {
        // Only the name, width, height and module type are set on the node.
        WordModuleNode wordModuleNode = new WordModuleNode();
        wordModuleNode.setName(module.getString("name"));
        // When absent, width defaults to 15 and height to 10, the same as the templates. Both are
        // multiplied by 27.62, so the defaults give 414.3 by 276.2.
        wordModuleNode.setWidth(DisclosureJsonHelper.getValue(module, "width", 15D) * 27.62);
        wordModuleNode.setHeight(DisclosureJsonHelper.getValue(module, "height", 10D) * 27.62);
        // The node takes the enum's type code, the same value getModuleDefaultConfig wrote into
        // the default config.
        wordModuleNode.setModuleType(moduleType.getType());
        return wordModuleNode;
    }

}
