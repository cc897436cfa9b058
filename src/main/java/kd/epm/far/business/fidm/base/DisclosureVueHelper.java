/*
 * Builds the JSON payloads sent to a front-end page. Every payload carries a "dataType" key taken
 * from DisclosureConstants.PropsDataType, or passed as a raw string in convertToFile, plus a "t"
 * key set to TimeServiceHelper.now() at build time. Each method fills one message kind, so a
 * caller picks the builder that matches what the page should receive. Only the AI and error
 * builders set a "success" flag, and only the primaryKey-taking builders add a "primaryKey" key.
 * The methods keep no state and simply store the caller's objects under fixed keys.
 */
package kd.epm.far.business.fidm.base;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.util.StringUtils;

public class DisclosureVueHelper {

    /**
     * Minimal payload with only the type and the timestamp; the "data" and "primaryKey" keys are
     * not written at all.
     */
    public static JSONObject getPropsDataResult(DisclosureConstants.PropsDataType dataType) {
        JSONObject dataObj = new JSONObject();
        dataObj.put("dataType", dataType.toString());
        // "t" is read fresh on each call, so two payloads built from the same arguments still
        // differ in this key.
        dataObj.put("t", TimeServiceHelper.now());
        return dataObj;
    }

    public static JSONObject getPropsDataResult(DisclosureConstants.PropsDataType dataType,Object data,String primaryKey) {
        JSONObject dataObj = new JSONObject();
        dataObj.put("dataType", dataType.toString());
        dataObj.put("data", data);
        dataObj.put("t", TimeServiceHelper.now());
        // When StringUtils.isEmpty reports the key empty, "" is written instead, so "primaryKey"
        // is always present as a string; for example "" gives "" and "abc" gives "abc".
        dataObj.put("primaryKey", StringUtils.isEmpty(primaryKey)?"":primaryKey);
        return dataObj;
    }

    /**
     * Success counterpart of getErrorResult. The type is fixed to DATA_AI_USER_COMMAND, "success"
     * is always true, and primaryKey is handled the same way as in the other builders.
     */
    public static JSONObject getAIResult(Object data,String primaryKey) {
        JSONObject dataObj = new JSONObject();
        dataObj.put("dataType", DisclosureConstants.PropsDataType.DATA_AI_USER_COMMAND.toString());
        dataObj.put("data", data);
        dataObj.put("success", true);
        dataObj.put("t", TimeServiceHelper.now());
        dataObj.put("primaryKey", StringUtils.isEmpty(primaryKey)?"":primaryKey);
        return dataObj;
    }

    /**
     * Puts the message under "error" instead of "data" and sets "success" to false, so a reader
     * tells failure from success by that flag together with the type.
     */
    public static JSONObject getErrorResult(DisclosureConstants.PropsDataType dataType, String error,String primaryKey) {
        JSONObject dataObj = new JSONObject();
        dataObj.put("dataType", dataType.toString());
        dataObj.put("error", error);
        dataObj.put("success", false);
        dataObj.put("t", TimeServiceHelper.now());
        dataObj.put("primaryKey", StringUtils.isEmpty(primaryKey) ? "" : primaryKey);
        return dataObj;
    }

    /**
     * Initial design payload with "designMode" fixed to true. Each argument is stored unchanged
     * under a key of the same name, except ii18n, which goes under "i18n"; isReset is passed
     * through as a boolean.
     */
    public static JSONObject dataInit(Object itemList, Object bookmarkList, Object pageConfig, Object template,Object chapter,
                                      Object gbVarList, Object localVarList,
                                      Object gbDatasetList, Object localDatasetList,
                                      Object dimList, Object moduleList, Object ii18n, boolean isReset, Object user, Object model) {
        JSONObject dataObj = new JSONObject();
        dataObj.put("dataType", DisclosureConstants.PropsDataType.DATA_INIT.toString());
        dataObj.put("designMode", true);
        dataObj.put("i18n", ii18n);
        dataObj.put("pageConfig", pageConfig);

        dataObj.put("template", template);
        dataObj.put("chapter", chapter);
        dataObj.put("model", model);
        dataObj.put("gbVarList", gbVarList);
        dataObj.put("localVarList", localVarList);

        dataObj.put("gbDatasetList", gbDatasetList);
        dataObj.put("localDatasetList", localDatasetList);

        dataObj.put("dimList", dimList);

        dataObj.put("itemList", itemList);
        dataObj.put("bookmarkList", bookmarkList);
        dataObj.put("moduleList", moduleList);
        dataObj.put("isReset", isReset);
        dataObj.put("user", user);
        dataObj.put("t", TimeServiceHelper.now());
        return dataObj;
    }

    public static JSONObject dataPreviewResult(Object pageConfig, Object ii18n, Object user) {
        // Passes two new empty lists, so "itemList" and "bookmarkList" hold empty arrays instead
        // of being missing or null.
        return dataPreviewResult(pageConfig, ii18n, new ArrayList<>(2), new ArrayList<>(2), user);
    }

    public static JSONObject dataPreviewResult(Object pageConfig, Object ii18n, Object itemList,Object bookmarkList, Object user) {
        JSONObject dataObj = new JSONObject();
        dataObj.put("dataType", DisclosureConstants.PropsDataType.DATA_PREVIEW.toString());
        // Unlike dataInit and dataChapterPreviewResult, this payload sets "designMode" to false.
        dataObj.put("designMode", false);
        dataObj.put("pageConfig", pageConfig);
        dataObj.put("itemList", itemList);
        dataObj.put("bookmarkList", bookmarkList);
        dataObj.put("user", user);
        dataObj.put("i18n", ii18n);
        dataObj.put("t", TimeServiceHelper.now());
        return dataObj;
    }

    /**
     * Chapter preview keeps "designMode" true and adds the report, chapter, gpt and dimList
     * objects on top of the plain preview keys.
     */
    public static JSONObject dataChapterPreviewResult(Object report, Object chapter, Object itemList,Object bookmarkList, Object pageConfig, Object gpt, Object dimList, Object ii18n, Object user) {
        JSONObject dataObj = new JSONObject();
        dataObj.put("dataType", DisclosureConstants.PropsDataType.DATA_PREVIEW_CHAPTER.toString());
        dataObj.put("designMode", true);
        dataObj.put("pageConfig", pageConfig);
        dataObj.put("report", report);
        dataObj.put("chapter", chapter);
        dataObj.put("gpt", gpt);
        dataObj.put("dimList", dimList);
        dataObj.put("itemList", itemList);
        dataObj.put("bookmarkList", bookmarkList);
        dataObj.put("user", user);
        dataObj.put("i18n", ii18n);
        dataObj.put("t", TimeServiceHelper.now());
        return dataObj;
    }


    public static JSONObject dataInfo(String message, Object data, Object ii18n, Object user) {
        JSONObject dataObj = new JSONObject();
        dataObj.put("dataType", DisclosureConstants.PropsDataType.DATA_INFO.toString());
        dataObj.put("message", message);
        // A null data leaves the "data" key out entirely, whereas dataMiddle always writes it,
        // even as null.
        if (data != null) {
            dataObj.put("data", data);
        }
        dataObj.put("user", user);
        dataObj.put("i18n", ii18n);
        dataObj.put("t", TimeServiceHelper.now());
        return dataObj;
    }
    public static JSONObject dataMiddle(Object data, Object ii18n, Object user) {
        JSONObject dataObj = new JSONObject();
        dataObj.put("dataType", DisclosureConstants.PropsDataType.DATA_MIDDLE.toString());
        dataObj.put("data", data);
        dataObj.put("user", user);
        dataObj.put("i18n", ii18n);
        dataObj.put("t", TimeServiceHelper.now());
        return dataObj;
    }
    /**
     * dataType is a plain string here, so the caller chooses the type name. A null desginMode
     * leaves "designMode" absent, which gives three states: absent, true or false.
     */
    public static JSONObject convertToFile(String dataType, Boolean desginMode,Object ii18n,String ayncFileUrl, Object user) {
        JSONObject dataObj = new JSONObject();
        dataObj.put("dataType", dataType);
        if(desginMode!=null)
            dataObj.put("designMode", desginMode);
        dataObj.put("ayncFileUrl", ayncFileUrl);
        dataObj.put("user", user);
        dataObj.put("i18n", ii18n);
        dataObj.put("t", TimeServiceHelper.now());
        return dataObj;
    }

}
