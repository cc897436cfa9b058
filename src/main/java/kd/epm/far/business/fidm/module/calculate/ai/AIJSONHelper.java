/*
 * Recovers a JSON object from an AI reply that may be wrapped in Markdown code fences, then reads
 * the fields the reply is expected to carry: a data array and a component type, both under
 * localized key names. convertToJSONObject logs any failure and returns null so callers can fall
 * back to showing text. The field getters instead throw KDBizException with localized messages,
 * and getModuleEnumByName turns the type name into a ModuleEnum.
 */
package kd.epm.far.business.fidm.module.calculate.ai;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;

/**
 * @description: 解析AI返回的字符串结果， 从 ``` 之间截取
 */
public class AIJSONHelper {
    protected static final Log log = LogFactory.getLog(AIJSONHelper.class);

    /**
     * Any failure, including empty input, a missing closing fence or invalid JSON, is logged and
     * turned into null instead of being thrown.
     */
    public static JSONObject convertToJSONObject(String aiResult){
        try{
            String realJsonStr = extractJson(aiResult);
            return JSONObject.parseObject(realJsonStr);
        }
        catch (Exception ex){
            log.error("AIJSONHelper convertToJSONObject fail", ex);
            return null;
        }
    }

    /**
     * Throws on empty input, relying on the caller to catch it.
     */
    protected static String extractJson(String input) {
        if (StringUtils.isEmpty(input)) {
            throw new IllegalArgumentException("JSON input is empty");
        }

        input = input.trim();

        // Recognizes an opening fence tagged json or JSON; other fenced input is handled by the
        // plain fence branch below, and unfenced input is only cleaned.
        if (input.startsWith("```json") || input.startsWith("```JSON")) {
            String marker = input.startsWith("```json") ? "```json" : "```JSON";
            return extractBetweenMarkers(input, marker, "```");
        }

        if (input.startsWith("```")) {
            return extractBetweenMarkers(input, "```", "```");
        }

        return cleanJsonString(input);
    }

    private static String extractBetweenMarkers(String input, String startMarker, String endMarker) {
        // The start is just after the first opening marker and the end is the last fence, e.g.
        // "```json\n{...}\n```" gives start 7 and the final fence as end, yielding "{...}"; when
        // the opening fence is the only one, the end lies before the start and an exception is
        // thrown.
        int startIndex = input.indexOf(startMarker) + startMarker.length();
        int endIndex = input.lastIndexOf(endMarker);
        if (startIndex <= endIndex) {
            String extracted = input.substring(startIndex, endIndex).trim();
            return cleanJsonString(extracted);
        }
        throw new IllegalArgumentException("JSON String not find flag: " + endMarker);
    }

    protected static String cleanJsonString(String json) {
        // Strips leading and trailing backticks and whitespace, replaces each literal
        // two-character backslash-n with a space, then collapses every whitespace run to one
        // space, including runs inside string values.
        return json.replaceAll("^[`\\s]+|[`\\s]+$", "")
                .replaceAll("\\\\n", " ")
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * The key is the localized label AIHelper_1; a missing key always throws, while an empty array
     * throws only when checkAndThrowEmpty is true.
     */
    public static List<JSONObject> getDataArray(JSONObject resultJson, boolean checkAndThrowEmpty){
        String dataFlag = ResManager.loadKDString("数据", "AIHelper_1", "epm-far-business");
        if (resultJson.get(dataFlag) == null){
            throw new KDBizException(String.format(ResManager.loadKDString("AI返回的结果数据中提取%1$s失败，无此数据，请检查。", "AIHelper_2", "epm-far-business"), dataFlag));
        }

        try{
            JSONArray jsonArray = resultJson.getJSONArray(dataFlag);
            List<JSONObject> objectList = DisclosureJsonHelper.getJSONObjectList(jsonArray);
            if (objectList.size() == 0 && checkAndThrowEmpty){
                throw new KDBizException(String.format(ResManager.loadKDString("AI返回的结果数据中提取%1$s失败，数据为空，请检查。", "AIHelper_4", "epm-far-business"), dataFlag));
            }
            return objectList;
        }
        catch (KDBizException kdBizException){
            // Rethrown unchanged so the generic catch below does not replace its more specific
            // message.
            throw kdBizException;
        }
        catch (Exception ex){
            log.error("AIJSONHelper getDataArray fail", ex);
            throw new KDBizException(String.format(ResManager.loadKDString("AI返回的结果数据中提取%1$s失败，请检查。", "AIHelper_3", "epm-far-business"), dataFlag));
        }
    }

    /**
     * Compares names exactly and case-sensitively; it never returns null, because a missing name
     * or a name matching no ModuleEnum throws.
     */
    protected static ModuleEnum getModuleEnumByName(JSONObject resultJson){
        String name = getModuleName(resultJson, true);
        for (ModuleEnum value : ModuleEnum.values()){
            if (value.getName().equals(name)){
                return value;
            }
        }
        throw new KDBizException(String.format(ResManager.loadKDString("组件类型%1$s不支持，请检查。", "AIHelper_7", "epm-far-business"), name));
    }

    protected static String getModuleName(JSONObject resultJson, boolean checkAndThrowEmpty){
        String moduleTypeFlag = ResManager.loadKDString("组件类型", "AIHelper_5", "epm-far-business");
        // An absent key gives null; it only throws when checkAndThrowEmpty is true.
        String moduleTypeName = resultJson.getString(moduleTypeFlag);
        if (checkAndThrowEmpty && StringUtils.isEmpty(moduleTypeName)){
            throw new KDBizException(String.format(ResManager.loadKDString("AI返回的结果数据中提取%1$s失败，无此数据，请检查。", "AIHelper_6", "epm-far-business"), moduleTypeFlag));
        }
        return moduleTypeName;
    }
}
