/*
 * Links a concrete chart module to its AI template. updateCommonData copies id, number and name
 * into the module, refreshes its bookmark key and stores the module on the template under
 * relationModule; getRelationModule reads it back.
 */
package kd.epm.far.business.fidm.module.calculate.ai.result;

import com.alibaba.fastjson.JSONObject;

import kd.epm.far.business.fidm.word.helper.WordBookmarkHelper;

/**
 * AI按钮处理-处理为模块json数据
 *
 */
public class AIModuleHelper {
    public static final String RELATIONMODULE = "relationModule";

    /**
     * 把AI模板的公共数据写入具体模块，并关联到AI模板
     *
     * @param aiModule     AI模板数据
     * @param otherModule  数据封装类对应具体模块信息
     * @return 具体模块信息
     */
    public static JSONObject updateCommonData(JSONObject aiModule, JSONObject otherModule) {
        otherModule.put("id", aiModule.getString("id"));
        otherModule.put("number", aiModule.getString("number"));
        otherModule.put("name", aiModule.getString("name"));
        WordBookmarkHelper.getBookmarkKey(otherModule);//更新书签
        aiModule.put(RELATIONMODULE, otherModule);
        return otherModule;
    }

    /**
     * 获取AI模板关联的具体模块
     *
     * @param aiModule     AI模板数据
     * @return JSONObject  具体模块信息
     */
    public static JSONObject getRelationModule(final JSONObject aiModule){
        if (aiModule == null) {
            return null;
        }
        // Returns null when aiModule is null, or when the stored value is missing or is not a
        // JSONObject.
        if (aiModule.get(RELATIONMODULE) instanceof JSONObject) {
            return (JSONObject)aiModule.get(RELATIONMODULE);
        }
        return null;
    }
}
