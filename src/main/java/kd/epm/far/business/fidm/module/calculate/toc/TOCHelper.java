/*
 * Reads labelName back out of a module data object and returns it under the key result.
 */
package kd.epm.far.business.fidm.module.calculate.toc;

import com.alibaba.fastjson.JSONObject;

/**
 * <h1>TOC帮助类</h1>
 * 
 */
public class TOCHelper {

    public static JSONObject getModuleDataNode(JSONObject dataObject){
        JSONObject result = new JSONObject();
        // An empty string is returned when the data object is null.
        String thing = "";
        if(dataObject != null) {
            thing = dataObject.getString("labelName");
        }
        result.put("result", thing);
        return result;
    }
}
