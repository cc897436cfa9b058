/*
 * Turns the rows returned by an AI service into a pie chart module and a Word node for it.
 * getResult pulls out the rows and rejects a result whose rows have no columns. updateAIModuleData
 * then parses a fresh default pie config, links it to the AI template through AIModuleHelper and
 * fills its data from the rows, one slice per row, taken from the localized legend and
 * display-value columns. createModuleNode sizes the node from the AI template, not from the pie
 * module.
 */
package kd.epm.far.business.fidm.module.calculate.ai.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.CalculateHelper;
import kd.epm.far.business.fidm.module.calculate.ai.AIJSONHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.dto.WordModuleNode;

/**
 * AI 饼图 结果处理
 *
 */
public class AIPieHelper {
    /**
     * 获取默认配置信息
     */
    protected static JSONObject getModuleDefaultConfig(ModuleEnum moduleType) {
        String defaultStr = "{\"border\":{\"visible\":true},\"WebWidth\":540,\"WebHeight\":360,\"legend\":{\"visible\":true,\"overlay\":true,\"fontSize\":12,\"position\":\"1\"},\"dataFormat\":{\"pie\":{\"visible\":true,\"showPercent\":false,\"thousandth\":true,\"showLegendKey\":false,\"splitSignal\":\",\",\"dataLabel\":\"outEnd\",\"showCategoryName\":false,\"showDisplayValue\":true,\"numbertype\":\"1\",\"unit\":\"1\",\"currencysign\":\"\",\"showSeriesName\":false,\"decimal\":2}},\"ai\":{\"contentType\":0,\"contentRequired\":\"\"},\"gridLine\":{\"visible\":true,\"x\":true,\"y1\":false,\"y2\":false},\"type\":\"3\",\"title\":{\"visible\":true,\"underline\":\"normal\",\"name\":\"\",\"weight\":\"normal\",\"fontSize\":18,\"style\":\"normal\",\"align\":\"center\"},\"axis\":{\"x\":{\"visible\":true,\"dataFormat\":{\"unit\":\"1\",\"thousandth\":true,\"currencysign\":\"\",\"decimal\":2,\"numbertype\":\"1\"},\"angle\":0,\"fontSize\":10,\"title\":\"\"}},\"seriesColor\":{\"value\":\"muti0\",\"colors\":[\"#40A9FF\",\"#45dad1\",\"#8785fb\",\"#5372f0\",\"#39ca26\",\"#a0d911\",\"#ffa940\",\"#ffdb4a\",\"#f57582\"]},\"number\":\"\",\"name\":\"\",\"width\":15,\"id\":\"\",\"alignment\":\"2\",\"height\":10}";
        JSONObject defaultConfig = JSONObject.parseObject(defaultStr);
        // The parsed type is replaced by the enum's type, so the module type follows the argument.
        // The empty id, number and name in the text are overwritten later by updateCommonData.
        defaultConfig.put("type",moduleType.getType());
        return defaultConfig;
    }

    /**
     * 更新AI模版数据
     *
     * @param aiModule    AI模版对应模块
     * @param moduleType  模块类型
     * @param aiRowList   数据信息
     */
    public static void updateAIModuleData(JSONObject aiModule, ModuleEnum moduleType,List<JSONObject> aiRowList) {
        JSONObject pieModule = getModuleDefaultConfig(moduleType);
        // 公共数据处理
        AIModuleHelper.updateCommonData(aiModule, pieModule);
        // 饼图特殊数据处理
        updatePieModuleDataNode(pieModule,aiRowList);
    }
    /**
     * 更新当前模块的data信息
     *
     * @param pieModule   模块默认数据
     * @param aiRowList   AI分析结果数据
     */
    protected static void updatePieModuleDataNode(JSONObject pieModule, List<JSONObject> aiRowList) {
        // The legend and display-value headers are localized, so rows must use the header text of
        // the current language. A row lacking a header gives a null lookup for that field.
        final String nameKey = ResManager.loadKDString("图例","AIHelper_12",  "epm-far-business");
        final String valueKey = ResManager.loadKDString("展示值","AIHelper_13",  "epm-far-business");
        JSONArray array = new JSONArray();
        for(JSONObject row : aiRowList) {
            JSONObject dataNode = new JSONObject();
            // The legend is read with get rather than getString, so a non-string cell is passed to
            // convertToString as it is.
            dataNode.put("name", TypeUtils.convertToString(row.get(nameKey)));
            dataNode.put("value", TypeUtils.convertValueToDecimal(row.getString(valueKey)));
            array.add(dataNode);
        }
        // The same JSONArray instance is stored under data and inside dataResult, so a later
        // change to one also changes the other.
        pieModule.put("data", array);
        JSONObject dataResult = new JSONObject();
        dataResult.put("data", array);
        pieModule.put("dataResult", CalculateHelper.dataResultSuccess(dataResult));
        // specialMap is set to an empty object; the default pie config carries none to replace.
        pieModule.put("specialMap", new JSONObject());
    }

    /**
     * 把AI服务返回的结果转换为饼图模块数据，并返回模块节点信息
     *
     * @param  aiModule   当前模块信息
     * @param  moduleType 模块类型
     * @param  resultJson AI服务返回的数据
     */
    public static  WordModuleNode getResult(JSONObject aiModule, ModuleEnum moduleType, JSONObject resultJson){
        List<JSONObject> aiRowList = AIJSONHelper.getDataArray(resultJson,true);
        // Same guard as for line-column charts: 0 means there are no rows, or only rows without
        // keys.
        int maxColumnSize = aiRowList.stream().mapToInt(m -> m.keySet().size()).max().orElse(0);
        if(maxColumnSize == 0) {
            // 提取行数据为空，请检查。
            throw new KDBizException(ResManager.loadKDString("AI返回的结果数据中提取行数据为空，请检查。", "AIHelper_10", "epm-far-business"));
        }
        // Builds the pie module and attaches it to aiModule. The node below is sized from
        // aiModule's own width and height.
        updateAIModuleData(aiModule, moduleType, aiRowList);
        return createModuleNode(aiModule,moduleType);
    }

    protected static WordModuleNode createModuleNode(JSONObject module, ModuleEnum moduleType){
        WordModuleNode wordModuleNode = new WordModuleNode();
        wordModuleNode.setName(module.getString("name"));
        // The defaults of 15 and 10, scaled by 27.62, give 414.3 and 276.2.
        wordModuleNode.setWidth(DisclosureJsonHelper.getValue(module, "width",15d) * 27.62);// 宽有数据封装的值大27.62
        wordModuleNode.setHeight(DisclosureJsonHelper.getValue(module, "height",10d) * 27.62);// 高有数据封装的值大27.62
        wordModuleNode.setModuleType(moduleType.getType());
        return wordModuleNode;
    }
}
