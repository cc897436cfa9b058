/*
 * Converts a raw AI reply into an AIExtractResult that carries a component type and a serialized
 * node. The reply is parsed by AIJSONHelper, and the component type it declares picks the table,
 * pie, columnar or line-columnar helper that builds the node. A reply that cannot be parsed as
 * JSON becomes a VAR result holding the raw text. KDBizException passes through unchanged; any
 * other failure is logged and replaced by a generic localized exception. getResultToJSONString
 * serializes the result for storage, and convertToResult reads it back, giving null on failure.
 */
package kd.epm.far.business.fidm.module.calculate.ai;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.ai.dto.AIExtractResult;
import kd.epm.far.business.fidm.module.calculate.ai.result.AIColumnarHelper;
import kd.epm.far.business.fidm.module.calculate.ai.result.AILineColumnarHelper;
import kd.epm.far.business.fidm.module.calculate.ai.result.AIPieHelper;
import kd.epm.far.business.fidm.module.calculate.ai.result.AITableHelper;
import kd.epm.far.business.fidm.word.dto.WordModuleNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.helper.WordNodeJsonHelper;

/**
 * @description: 解析AI返回的结果，生成预览渲染报告的数据
 */
public class AIResultHelper {
    protected static final Log log = LogFactory.getLog(AIResultHelper.class);

    public static String getResultToJSONString(JSONObject module, String result){
        // Parses and serializes in one step; exceptions from getResult propagate to the caller.
        return DisclosureJsonHelper.toJSONString(getResult(module, result));
    }

    public static AIExtractResult convertToResult(String resultStr){
        try {
            // Any conversion failure, such as plain text or malformed JSON, gives null instead of
            // an exception, so callers can fall back to text.
            return DisclosureJsonHelper.convert(resultStr, AIExtractResult.class);
        }
        catch (Exception ex){
            return null;
        }
    }

    /**
     * @description: 解析AI返回的结果，生成预览渲染报告的数据
     */
    public static AIExtractResult getResult(JSONObject module, String result) {
        try{
            // A null here means the reply was empty, had no closing fence or was not valid JSON.
            JSONObject resultJson = AIJSONHelper.convertToJSONObject(result);
            if (resultJson == null){
                // The unparsed reply is kept whole as text under the VAR type.
                return new AIExtractResult(ModuleEnum.VAR.getType(), result);
            }

            // A missing or unknown component name throws KDBizException from getModuleEnumByName,
            // which the first catch rethrows unchanged.
            ModuleEnum moduleType = AIJSONHelper.getModuleEnumByName(resultJson);
            if (moduleType == null){
                // 如果未返回组件类型固定为文字
                return new AIExtractResult(ModuleEnum.VAR.getType(), result);
            }
            else if (moduleType == ModuleEnum.TABLE){
                WordTableNode tableNode = AITableHelper.getResult(module, resultJson);
                // The table node is stored as a JSON string, which AIHelper.createWordNode parses
                // back into a WordTableNode.
                return new AIExtractResult(moduleType.getType(), WordNodeJsonHelper.toJSONString(tableNode));
            }
            else if (moduleType == ModuleEnum.PIE || moduleType == ModuleEnum.DOUGHNUT){
                WordModuleNode moduleNode = AIPieHelper.getResult(module, moduleType, resultJson);
                return new AIExtractResult(moduleType.getType(), WordNodeJsonHelper.toJSONString(moduleNode));
            }
            else if (ModuleEnum.STACKED_COLUMNAR == moduleType
                    || ModuleEnum.STACKED_BAR == moduleType
                    || ModuleEnum.CLUSTERED_BAR == moduleType
                    || ModuleEnum.CLUSTERED_COLUMNAR == moduleType
                    || ModuleEnum.LINE == moduleType
                    || ModuleEnum.AREA == moduleType) {
                // Stacked, clustered, line and area charts share one builder, which is told the
                // exact chart type.
                WordModuleNode moduleNode = AIColumnarHelper.getResult(module, moduleType, resultJson);
                return new AIExtractResult(moduleType.getType(), WordNodeJsonHelper.toJSONString(moduleNode));
            }
            else if (moduleType == ModuleEnum.LINE_STACKED_COLUMNAR || moduleType == ModuleEnum.LINE_CLUSTERED_COLUMNAR){
                WordModuleNode moduleNode = AILineColumnarHelper.getResult(module, moduleType, resultJson);
                return new AIExtractResult(moduleType.getType(), WordNodeJsonHelper.toJSONString(moduleNode));
            }
            else{
                // Any other recognized type, such as VAR or an unhandled chart type, is rejected
                // by name.
                throw new KDBizException(String.format(ResManager.loadKDString("暂不支持组件类型%1$s解析。", "AIHelper_9", "epm-far-business"), moduleType.getName()));
            }
        }
        catch (KDBizException kdBizException){
            // Business exceptions keep their localized messages and are not wrapped.
            throw kdBizException;
        }
        catch (Exception ex){
            log.error("AIResultHelper getResult fail", ex);
            // The underlying cause appears only in the log; the user sees the generic message.
            throw new KDBizException(ResManager.loadKDString("AI结果解析失败，请联系管理员。", "AIHelper_11", "epm-far-business"));
        }
    }


}
