/*
 * Runs a named prompt on the remote AI service and returns the model's text. invoke first resolves
 * the prompt number to its record id in gai_prompt, then hands that id, the input and the
 * variables to invokeSyncService. invokeSyncService calls the service's synchronous method and
 * converts whatever object comes back into a JSONObject. invoke then unpacks that object as a
 * status flag, an error message, and a data object holding llmValue. A successful call returns the
 * text, a failed status or a missing value throws, and a null result gives an empty string.
 */
package kd.epm.far.business.fidm.gpt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

public class DiscloseGPTHelper {

    protected static WatchLogger logger = BcmLogFactory.getWatchLogInstance(DiscloseGPTHelper.class);

    public static String invoke(String promptNumber, String input, Map<String, String> variableMap) {
        logger.info("AiWord invoke: promptNumber"+promptNumber+" input:"+(input==null?"":input) +
                " variableMap:"+ (variableMap==null?"":JSONObject.toJSONString(variableMap)));

        // An unknown prompt number fails here, before any remote call is made.
        DynamicObject prompt = QueryServiceHelper.queryOne("gai_prompt", "id,number,name", new QFilter("number", "=", promptNumber).toArray());
        if (prompt == null) {
            logger.error("AiWord promptNumber not exists promptNumber:"+promptNumber);
            throw new KDBizException("PromptNumber:" + promptNumber + " not exists!");
        }
        JSONObject result = invokeSyncService(prompt.getLong("id"), input, variableMap);
        // A null converted result is not treated as an error: the method falls through and returns
        // an empty string.
        if (result != null) {
            if (result.getBoolean("status")) {
                // Success alone is not enough; a true status with no data object or no llmValue is
                // still reported as an empty result.
                if (result.getJSONObject("data") != null && result.getJSONObject("data").getString("llmValue") != null) {
                    return result.getJSONObject("data").getString("llmValue");
                } else {
                    throw new KDBizException("Prompt Data Result is Empty!");
                }
            } else {
                // A false status turns the service's own errMsg into the exception message.
                throw new KDBizException(result.getString("errMsg"));
            }
        }
        return "";
    }

    private static JSONObject invokeSyncService(Long promptId, String input, Map<String, String> variableMap) {
        // A null map is replaced with an empty one, so the service always receives a variables
        // object.
        if (variableMap == null)
            variableMap = new HashMap<>(2);

        // The parameters are positional and must stay in the order id, input, variables to match
        // the remote method.
        Object[] params = new Object[]{promptId, input, variableMap};
        Object result = DispatchServiceHelper.invokeBizService("ai", "gai",
                "GaiPromptService", "syncCall", params);
        logger.info("dm.gpt  invokeSyncService1:"+ SerializationUtils.toJsonString(result));
        // Serializing and re-parsing turns any returned object type into a JSONObject that invoke
        // can read by key.
        return JSON.parseObject(JSON.toJSONString(result));
    }
}
