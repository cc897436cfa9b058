/*
 * Converts calculated report module items into word nodes. toWord walks the item JSON objects in
 * order and calls getModuleDataNode on each one. That call turns the item's dataResult into a
 * response holding a code ("0000" for success, "0001" for failure), a message and per-type data.
 * toWord then builds a type-specific word node, or a plain text node carrying the error message.
 * Each item is changed in place: on failure its dataResult is replaced by a failure result, and on
 * success its data key gets the converted data.
 */
package kd.epm.far.business.fidm.wordData;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.CalculateHelper;
import kd.epm.far.business.fidm.module.calculate.ai.AIHelper;
import kd.epm.far.business.fidm.module.calculate.columnar.ColumnarHelper;
import kd.epm.far.business.fidm.module.calculate.lineColumnar.LineColumnarHelper;
import kd.epm.far.business.fidm.module.calculate.pie.PieHelper;
import kd.epm.far.business.fidm.module.calculate.reportInfo.ReportInfoHelper;
import kd.epm.far.business.fidm.module.calculate.reportSection.ReportSectionHelper;
import kd.epm.far.business.fidm.module.calculate.table.TableHelper;
import kd.epm.far.business.fidm.module.calculate.toc.TOCHelper;
import kd.epm.far.business.fidm.module.calculate.var.VarHelper;
import kd.epm.far.business.fidm.word.dto.WordModuleNode;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.helper.WordBookmarkHelper;
import kd.epm.far.business.fidm.wordData.dto.ModuleWordResult;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

public class ModuleWordResultHelper {
    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(ModuleWordResultHelper.class);

    /**
     * Does not throw for bad item content. A business exception becomes code "0001" with its own
     * message. Any other exception, including one from a null itemObject, is logged and becomes
     * "0001" with the general message.
     */
    public static JSONObject getModuleDataNode(JSONObject itemObject) {
        String tipsGeneral = ResManager.loadKDString("转换计算数据到前端，未知异常。", "WebHtmlService_2",
                "epm-far-business", new Object[0]);
        String tips = "";

        JSONObject result = new JSONObject();
        // Starts as success; every failure path below overwrites the code with "0001".
        result.put("code", "0000");
        try {
            JSONObject dataResult = itemObject.getJSONObject("dataResult");
            if (dataResult == null) {
                tips = ResManager.loadKDString("转换计算数据到前端，组件没有进行计算或者计算结果丢失。", "WebHtmlService_3",
                        "epm-far-business", new Object[0]);
                // Thrown so that the KDBizException handler below puts this missing-calculation
                // tip into the returned message.
                throw new KDBizException(tips);
            }
            // A missing code defaults to "0000", so a dataResult without a code counts as success,
            // and the comparison ignores case.
            String resultCode = DisclosureJsonHelper.getValue(itemObject, "dataResult", "code", "0000");
            if (!resultCode.equalsIgnoreCase("0000")) {
                result.put("code", "0001");
                result.put("message", DisclosureJsonHelper.getValue(itemObject, "dataResult", "message", tipsGeneral));
                return result;
            }
            if (dataResult.get("data") == null) {
                // 计算结果数据为空
                result.put("code", "0001");
                result.put("message", tipsGeneral);
                return result;
            }
            JSONObject data = dataResult.getJSONObject("data");
            String moduleType = itemObject.getString("type");
            // Dispatch uses exact, case-sensitive type matches. VAR also receives the whole item,
            // pie and doughnut share one converter, and chart types pass their type along. Any
            // other type, AI and table included, gets the calculated data unchanged.
            if (ModuleEnum.VAR.getType().equals(moduleType)) {// 文本段落
                result.put("data", VarHelper.getModuleDataNode(itemObject, data));
            } else if (ModuleEnum.REPORT_INFO.getType().equals(moduleType)) {// 报告信息
                result.put("data", ReportInfoHelper.getModuleDataNode(data));
            } else if (ModuleEnum.TOC.getType().equals(moduleType)) {// 目录
                result.put("data", TOCHelper.getModuleDataNode(data));
            } else if (ModuleEnum.PIE.getType().equals(moduleType) || ModuleEnum.DOUGHNUT.getType().equals(moduleType)) {// 饼图
                result.put("data", PieHelper.getModuleDataNode(data));
            } else if (ModuleEnum.STACKED_COLUMNAR.getType().equals(moduleType)
                    || ModuleEnum.STACKED_BAR.getType().equals(moduleType)
                    || ModuleEnum.CLUSTERED_BAR.getType().equals(moduleType)
                    || ModuleEnum.CLUSTERED_COLUMNAR.getType().equals(moduleType)
                    || ModuleEnum.LINE.getType().equals(moduleType)
                    || ModuleEnum.AREA.getType().equals(moduleType)) {
                // 柱图/条形图/面积图/折线图
                result.put("data", ColumnarHelper.getModuleDataNode(data, moduleType));
            } else if (ModuleEnum.LINE_STACKED_COLUMNAR.getType().equals(moduleType)
                    || ModuleEnum.LINE_CLUSTERED_COLUMNAR.getType().equals(moduleType)) {
                // 柱线图
                result.put("data", LineColumnarHelper.getModuleDataNode(data, moduleType));
            } else {
                // 其他组件直接返回计算数据
                result.put("data", data);
            }
        } catch (KDBizException kdEx) {
            result.put("code", "0001");
            result.put("message", kdEx.getMessage());
        } catch (Exception ex) {
            // Only unexpected exceptions are logged; the caller sees just the general message, not
            // the cause.
            logger.error("dm convertToHtml error", ex);
            result.put("code", "0001");
            result.put("message", tipsGeneral);
        }
        return result;
    }

    /**
     * Returns one result per item, in input order, but only when a node was produced. An item
     * whose node comes back null is dropped, so the list can be shorter than itemList.
     */
    public static List<ModuleWordResult> toWord(List<JSONObject> itemList) {
        ModuleWordResult moduleWordResult;
        String tips ="";
        //定义结果集
        List<ModuleWordResult> moduleWordResults = new ArrayList<>(10);
        for (JSONObject itemObject : itemList) {
            WordNode moduleNode = null;
            String moduleId = itemObject.getString("id");
            Map<String, String> userFlag;
            // Computed outside the try block, so an exception here is not turned into a text node
            // and propagates out of toWord.
            String bookmarkKey = WordBookmarkHelper.getBookmarkKey(itemObject);
            String resultCode = "";

            // The capacity of 2 is only a sizing hint; three entries are stored and the map grows
            // as needed.
            userFlag = new HashMap<>(2);
            userFlag.put("moduleName", itemObject.getString("name"));
            userFlag.put("moduleId", moduleId);
            userFlag.put("moduleType", itemObject.getString("type"));

            try {
                //1.转换组件计算数据
                JSONObject dataResult = getModuleDataNode(itemObject);

                // getModuleDataNode catches its own exceptions, so conversion failures arrive here
                // as a code, not as an exception.
                resultCode = DisclosureJsonHelper.getValue(dataResult, "code", "0000");
                if (!resultCode.equalsIgnoreCase("0000")) { //转换失败
                    String errorMsg = DisclosureJsonHelper.getValue(dataResult, "message", "");
                    // The error message itself becomes the paragraph text. The item's dataResult
                    // is then overwritten so the failure is recorded on the item.
                    moduleNode = createTextNode(errorMsg);
                    //计算结果记为失败
                    itemObject.put("dataResult", CalculateHelper.dataResultFail(errorMsg));
                } else {
                    String moduleType = itemObject.getString("type");
                    // Unlike getModuleDataNode, these type checks ignore case. Report info and
                    // table-of-contents nodes take the text at data.result. Types without a branch
                    // here, charts included, get a placeholder module node sized from the item.
                    if (ModuleEnum.VAR.getType().equalsIgnoreCase(moduleType)) {//文本段落
                        moduleNode = VarHelper.createWordNode(dataResult);
                    } else if (ModuleEnum.AI.getType().equalsIgnoreCase(moduleType)) {//AI填报
                        moduleNode = AIHelper.createWordNode(dataResult);
                    } else if (ModuleEnum.REPORT_INFO.getType().equalsIgnoreCase(moduleType) || ModuleEnum.TOC.getType().equalsIgnoreCase(moduleType)) {//报告信息、目录
                        moduleNode = createTextNode(DisclosureJsonHelper.getValue(dataResult, "data", "result", ""));
                    } else if (ModuleEnum.TABLE.getType().equalsIgnoreCase(moduleType)) {//表格
                        moduleNode = TableHelper.createWordNode(dataResult);
                    } else if (ModuleEnum.REPORT_SECTION.getType().equalsIgnoreCase(moduleType)
                            || ModuleEnum.EB_REPORT_SECTION.getType().equalsIgnoreCase(moduleType)
                            || ModuleEnum.EMR_REPORT_SECTION.getType().equalsIgnoreCase(moduleType)) {//报表取数
                        moduleNode = ReportSectionHelper.createWordNode(dataResult);
                    } else {
                        moduleNode = createModuleNode(itemObject);
                    }
                    //保存转换后的数据
                    itemObject.put("data", dataResult.get("data"));
                }
            } catch (KDBizException kdBizException) {
                // resultCode is reset here because it may already hold "0000" when a node builder
                // throws after a successful conversion.
                moduleNode = createTextNode(kdBizException.getMessage());
                resultCode = "0001";
            } catch (Exception ex) {
                logger.error("dm createBookmarkNodes fail", ex);
                tips = ResManager.loadKDString("结果数据转为Html时异常，请检查。","WebHtmlService_6",
                        "epm-far-business", new Object[0]);
                moduleNode = createTextNode(tips);
                resultCode = "0001";
            }

            /*
             * 段落书签
             * ID用于写入标签名称，DataModeuleId用于保存组件ID
             */
            if (moduleNode != null) {
                // The bookmark key becomes the node id, which names the bookmark in the document,
                // and the module id is kept separately on the node.
                moduleNode.setId(bookmarkKey);//设置组件对应的标签名称
                moduleNode.setDataModeuleId(moduleId);//组件ID
                moduleNode.setDataModeuleResultCode(resultCode);//转换结果编码
                moduleNode.setUserFlag(userFlag);

                moduleWordResult = new ModuleWordResult();
                moduleWordResult.setItem(itemObject);
                moduleWordResult.setItemId(moduleId);
                moduleWordResult.setWordNode(moduleNode);

                moduleWordResults.add(moduleWordResult);
            }
        }

        return moduleWordResults;
    }

    /**
     * 创建模块组件结构
     */
    private static WordModuleNode createModuleNode(JSONObject itemObject) {
        // Width and height default to 15 and 10 when absent and are multiplied by 27.62. For
        // example, width 15 gives 414.3 and height 10 gives 276.2.
        String moduleType = itemObject.getString("type");
        WordModuleNode wordModuleNode = new WordModuleNode();
        wordModuleNode.setName(itemObject.getString("name"));
        wordModuleNode.setWidth(DisclosureJsonHelper.getValue(itemObject, "width", 15.0) * 27.62);
        wordModuleNode.setHeight(DisclosureJsonHelper.getValue(itemObject, "height", 10.0) * 27.62);
        wordModuleNode.setModuleType(moduleType);
        return wordModuleNode;
    }

    private static WordTextNode createTextNode(String content) {
        return createTextNode(content, null);
    }

    /**
     * The color is applied only when it is non-empty. The one-argument overload passes null, so
     * its nodes leave the font color unset.
     */
    private static WordTextNode createTextNode(String content, String fontColor) {
        WordTextNode textNode = new WordTextNode();
        textNode.setContent(content);
        if (StringUtils.isNotEmpty(fontColor)) {
            textNode.setFontColor(fontColor);
        }
        return textNode;
    }
}
