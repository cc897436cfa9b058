/*
 * Copies the text value of a report info data object into a new object under the key result, using
 * an empty string when the data object is null.
 */
package kd.epm.far.business.fidm.module.calculate.reportInfo;

import com.alibaba.fastjson.JSONObject;

/**
 * 编报信息方法
 */
public class ReportInfoHelper {

    public static JSONObject getModuleDataNode(JSONObject dataObject) {
        JSONObject result = new JSONObject();
        String thing = "";
        if (dataObject != null) {
            thing = dataObject.getString("text");
        }
        result.put("result", thing);
        return result;
    }


}
