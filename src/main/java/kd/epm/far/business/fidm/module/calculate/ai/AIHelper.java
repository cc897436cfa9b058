/*
 * Turns the stored result string of an AI component into a word node for report generation and
 * preview. The string is read from data.result and converted to AIExtractResult; text that does
 * not convert is shown as a plain text node. A failed result is raised with the model's message, a
 * table result is deserialized into a table node, and every other component type is rejected with
 * a localized exception.
 */
package kd.epm.far.business.fidm.module.calculate.ai;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.ai.dto.AIExtractResult;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.helper.WordNodeJsonHelper;

/**
 * @description: 解析处理取数结果
 */
public class AIHelper {

    /**
     * 生成word报告和预览主入口
     */
    public static WordNode createWordNode(JSONObject dataResult){
        // Reads the path data.result, defaulting to an empty string when it is absent.
        String result = DisclosureJsonHelper.getValue(dataResult, "data", "result", "");
        AIExtractResult aiExtractResult = AIResultHelper.convertToResult(result);
        // convertToResult returns null on any conversion failure, so such content is rendered
        // unchanged as text.
        if (aiExtractResult == null){
            return createTextNode(result);
        }

        // The model's own message becomes the exception text shown to the user.
        if (!aiExtractResult.isSuccess()){
            // AI模型返回错误提示
            throw new KDBizException(aiExtractResult.getMessage());
        }
        else if (ModuleEnum.TABLE.getType().equalsIgnoreCase(aiExtractResult.getModuleType())){
            // 组件类型为表格
            WordTableNode tableNode = (WordTableNode)WordNodeJsonHelper.parseObject(aiExtractResult.getResult());
            return tableNode;
        }
        else {
            // 其它组件类型暂不支持渲染
            throw new KDBizException(String.format(ResManager.loadKDString("暂不支持组件类型%1$s界面渲染。", "AIHelper_8", "epm-far-business"), aiExtractResult.getModuleType()));
        }
    }

    protected static WordTextNode createTextNode(String content){
        WordTextNode textNode = new WordTextNode();
        textNode.setContent(content);
        return textNode;
    }

}
