/*
 * Opens report preview, report edit and template design pages from a form view, and shows chapter
 * previews. Each public entry reads DMConfigServiceHelper.getAndCheckOpenWordEnum. When that value
 * equals the WPSPLUGIN type, the call opens the intermediate form "fidm_wpsplugin_middle" as a
 * tooltip, passing the real target form id and a document form type in its custom parameters. Any
 * other value opens the web form directly, in a new tab style. The target page is shown on the
 * parent view from DisclosureFormHelper.getParentViewEx, followed by
 * view.sendFormAction(parentView), or on the current view when there is no parent.
 */
package kd.epm.far.business.fidm.design;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.config.DMConfigServiceHelper;
import kd.epm.far.business.common.enums.DocumentFormType;
import kd.epm.far.business.common.enums.OpenWordEnum;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.base.DisclosureFormHelper;
import kd.epm.far.business.fidm.design.dto.ChapterPreviewResult;
import kd.epm.far.business.fidm.perm.PermClassBaseHelper;
import kd.epm.far.business.fidm.perm.PermClassTemplateHelper;
import kd.epm.far.business.fidm.web.WebServiceHelper;
import kd.epm.far.business.fidm.wpsplugin.WpsPluginServiceHelper;
import kd.epm.far.common.common.cache.CacheKey;
import kd.epm.far.common.common.cache.GlobalCacheServiceHelper;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.GlobalIdUtil;
import kd.epm.far.common.common.util.OpenStyleUtil;

/**
 * 跳转公共的类
 */
public class DisclosurePageJumpHelper {

    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(DisclosurePageJumpHelper.class);

    //预览
    public static void openReportPage(IFormView view, Long reportId, Long modelId) {
        // Only an exact match with the WPSPLUGIN type string selects the plugin path; every other
        // configured value falls through to the web page.
        String openType = DMConfigServiceHelper.getAndCheckOpenWordEnum();
        if (openType.equals(OpenWordEnum.WPSPLUGIN.getType())) {
            openReportPageByWpsPlugin(view, reportId, modelId);
        } else {
            openReportPageByWeb(view, reportId, modelId);
        }
    }

    private static void openReportPageByWeb(IFormView view, Long reportId, Long modelId) {
        IFormView parentView = DisclosureFormHelper.getParentViewEx(view);
        String formId = "fidm_cat_webreport";
        // The page id joins the report id, the form id and a newly generated global id. For
        // example, report 12 gives "12fidm_cat_webreport" followed by that number, so each call
        // asks for a new page instead of reusing one.
        String pageId = reportId + formId + GlobalIdUtil.genGlobalLongId();

        // The record is used only for the caption; a missing report gives an empty caption, and
        // the form still opens.
        DynamicObject report = QueryServiceHelper.queryOne("fidm_report", "id,name", new QFilter("id", "=", reportId).toArray());

        Map<String, Object> customParams = new HashMap<>(8);
        customParams.put("reportId", reportId);
        customParams.put("appId", "fidm");
        // The model id is stored under two keys, KEY_MODEL_ID and dmmodelid, so code reading
        // either name finds it.
        customParams.put("KEY_MODEL_ID", modelId);
        customParams.put("dmmodelid", modelId);

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.setCustomParams(customParams);

        // The open style is set before the branch below, which may then override only its show
        // type to NewWindow.
        OpenStyleUtil.setRightOpenStyle4MainNewTabPage(formShowParameter, parentView, view.getFormShowParameter().getAppId());
        formShowParameter.setCaption(report == null ? "" : report.getString("name"));
        formShowParameter.setPageId(pageId);
        // With no parent view, the form is shown on the current view.
        if (parentView != null) {
            parentView.showForm(formShowParameter);
            view.sendFormAction(parentView);
        } else {
            // With neither a parent view nor a main view, the page is opened in a new window.
            if (view.getMainView() == null) {
                formShowParameter.getOpenStyle().setShowType(ShowType.NewWindow);
            }
            view.showForm(formShowParameter);
        }
    }


    private static void openReportPageByWpsPlugin(IFormView view, Long reportId, Long modelId) {
        Map<String, Object> customParams = new HashMap<>(8);
        customParams.put("reportId", reportId);
        customParams.put("appId", "fidm");
        customParams.put("KEY_MODEL_ID", modelId);
        customParams.put("dmmodelid", modelId);
        customParams.put("documentFormType", DocumentFormType.RpeortPreview.getType());
        // middlePagefields lists the keys present at this point, joined by commas. documentFormId
        // is added afterwards, so it is not in the list. Because HashMap order is unspecified, the
        // names may appear in any order, e.g.
        // "appId,reportId,dmmodelid,KEY_MODEL_ID,documentFormType".
        customParams.put("middlePagefields", String.join(",", customParams.keySet()));
        customParams.put("documentFormId", "fidm_cat_wpspluginreport");

        IFormView parentView = DisclosureFormHelper.getParentViewEx(view);
        String formId = "fidm_wpsplugin_middle";
        String pageId = formId + GlobalIdUtil.genGlobalLongId();

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.setCustomParams(customParams);
        // ToolTips is set for both branches, so the intermediate form is shown as a tooltip
        // whether or not a parent view exists.
        formShowParameter.getOpenStyle().setShowType(ShowType.ToolTips);
        formShowParameter.setPageId(pageId);
        if (parentView != null) {
            parentView.showForm(formShowParameter);
            view.sendFormAction(parentView);
        } else {
            formShowParameter.getOpenStyle().setShowType(ShowType.ToolTips);
            view.showForm(formShowParameter);
        }
    }

    //编辑
    public static void openEditPage(IFormView view, Long reportId, Long modelId) {
        String openType = DMConfigServiceHelper.getAndCheckOpenWordEnum();
        if (openType.equals(OpenWordEnum.WPSPLUGIN.getType())) {
            openEditPageByWpsPlugin(view, reportId, modelId);
        } else {
            openEditPageByWeb(view, reportId, modelId);
        }
    }

    private static void openEditPageByWeb(IFormView view, Long reportId, Long modelId) {
        //编辑
        IFormView parentView = DisclosureFormHelper.getParentViewEx(view);
        String formId = "fidm_webreport_edit";
        String pageId = reportId + formId + GlobalIdUtil.genGlobalLongId();

        // Localized "edit" text, appended to the report name in the caption below.
        String titleTips = ResManager.loadKDString("编辑", "ReportListPlugin_25", "epm-far-business", new Object[0]);

        DynamicObject report = QueryServiceHelper.queryOne("fidm_report", "id,name", new QFilter("id", "=", reportId).toArray());

        Map<String, Object> customParams = new HashMap<>(8);
        customParams.put("reportId", reportId);
        customParams.put("appId", "fidm");
        customParams.put("KEY_MODEL_ID", modelId);
        customParams.put("dmmodelid", modelId);

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.setCustomParams(customParams);

        OpenStyleUtil.setRightOpenStyle4MainNewTabPage(formShowParameter, parentView, view.getFormShowParameter().getAppId());
        // The ternary covers the whole concatenation. A missing report gives "", otherwise the
        // result is name + "-" + titleTips, e.g. "Annual" becomes "Annual-" followed by the
        // localized edit text.
        formShowParameter.setCaption(report == null ? "" : report.getString("name") + "-" + titleTips);
        formShowParameter.setPageId(pageId);

        if (parentView != null) {
            parentView.showForm(formShowParameter);
            view.sendFormAction(parentView);
        } else {
            if (view.getMainView() == null) {
                formShowParameter.getOpenStyle().setShowType(ShowType.NewWindow);
            }
            view.showForm(formShowParameter);
        }
    }

    private static void openEditPageByWpsPlugin(IFormView view, Long reportId, Long modelId) {
        Map<String, Object> customParams = new HashMap<>(8);
        customParams.put("reportId", reportId);
        customParams.put("appId", "fidm");
        customParams.put("KEY_MODEL_ID", modelId);
        customParams.put("dmmodelid", modelId);
        // Apart from this edit type and the target form fidm_wpspluginreport_edit, the parameters
        // match the plugin preview path.
        customParams.put("documentFormType", DocumentFormType.RpeortEdit.getType());
        customParams.put("middlePagefields", String.join(",", customParams.keySet()));
        customParams.put("documentFormId", "fidm_wpspluginreport_edit");

        IFormView parentView = DisclosureFormHelper.getParentViewEx(view);
        String formId = "fidm_wpsplugin_middle";
        String pageId = formId + GlobalIdUtil.genGlobalLongId();

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.setCustomParams(customParams);
        formShowParameter.getOpenStyle().setShowType(ShowType.ToolTips);
        formShowParameter.setPageId(pageId);
        if (parentView != null) {
            parentView.showForm(formShowParameter);
            view.sendFormAction(parentView);
        } else {
            formShowParameter.getOpenStyle().setShowType(ShowType.ToolTips);
            view.showForm(formShowParameter);
        }
    }


    //模板编辑
    public static void showTemplateEdit(IFormView view, Long modelId, Long templateId) {
        // A cached "0" (any case) for this template id removes the entries with that key prefix
        // and returns. The permission check and opening are then skipped for this one call; any
        // other value, or no entry, continues.
        String opentemplate = (String) GlobalCacheServiceHelper.getCommonCache().getIfPresent(CacheKey.BasePrefixString + "_opentemplate_" + templateId);
        if ("0".equalsIgnoreCase(opentemplate)) {
            GlobalCacheServiceHelper.getCommonCache().invalidateStartsWithKey(CacheKey.BasePrefixString + "_opentemplate_" + templateId);
            return;
        }

        String msg = "";
        // The permission check runs before the open mode is read; a template with no permission
        // only gets a tip notification and opens nothing.
        String permClass = PermClassTemplateHelper.getTemplatePerm(templateId);
        if (PermClassBaseHelper.isNoPerm(permClass)) {
            msg = ResManager.loadKDString("报告模板无权限或已删除，请重新刷新或退出重进。", "DisclosurePermClass_0", "epm-far-business", new Object[0]);
            view.showTipNotification(msg);
            return;
        }

        String openType = DMConfigServiceHelper.getAndCheckOpenWordEnum();
        if (openType.equals(OpenWordEnum.WPSPLUGIN.getType())) {
            showTemplateEditByWpsPlugin(view, modelId, templateId);
        } else {
            showTemplateEditByWeb(view, modelId, templateId);
        }
    }

    /**
     * Skips the cache-flag and permission checks of showTemplateEdit. A template id with no record
     * returns silently without opening anything.
     */
    public static void showTemplateEditByWeb(IFormView view, Long modelId, Long templateId) {
        DynamicObject templateDy = QueryServiceHelper.queryOne("fidm_template", "id, name, number", new QFilter("id", "=", templateId).toArray());
        if (templateDy == null) {
            return;
        }

        IFormView parentView = DisclosureFormHelper.getParentViewEx(view);
        String formId = "fidm_webdesign";
        // The page id follows the same pattern as the report pages, with the template id first.
        String pageId = templateId + formId + GlobalIdUtil.genGlobalLongId();

        Map<String, Object> customParams = new HashMap<>(8);
        // The id comes from the queried record rather than from the templateId argument.
        customParams.put("templateId", templateDy.get("id"));
        customParams.put("KEY_MODEL_ID", modelId);

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.setCustomParams(customParams);

        OpenStyleUtil.setRightOpenStyle4MainNewTabPage(formShowParameter, parentView, view.getFormShowParameter().getAppId());

        formShowParameter.setCaption(templateDy.getString("name"));
        formShowParameter.setPageId(pageId);
        if (parentView != null) {
            parentView.showForm(formShowParameter);
            view.sendFormAction(parentView);
        } else {
            if (view.getMainView() == null) {
                formShowParameter.getOpenStyle().setShowType(ShowType.NewWindow);
            }
            view.showForm(formShowParameter);
        }
    }

    private static void showTemplateEditByWpsPlugin(IFormView view, Long modelId, Long templateId) {
        DynamicObject templateDy = QueryServiceHelper.queryOne("fidm_template", "id, name, number", new QFilter("id", "=", templateId).toArray());
        if (templateDy == null) {
            return;
        }

        // The default chapter is set up for the plugin mode after the template is confirmed to
        // exist and before the form opens.
        DisclosureDesignHelper.initTemplateDefaultChapter(templateId, OpenWordEnum.WPSPLUGIN);

        Map<String, Object> customParams = new HashMap<>(8);
        customParams.put("templateId", templateDy.get("id"));
        // number and fileName come from the template record; fileName is the template's name.
        customParams.put("number", templateDy.getString("number"));
        customParams.put("fileName", templateDy.getString("name"));
        customParams.put("appId", "fidm");
        customParams.put("KEY_MODEL_ID", modelId);
        customParams.put("documentFormType", DocumentFormType.DesginEdit.getType());
        // The list here holds templateId, number, fileName, appId, KEY_MODEL_ID and
        // documentFormType. There is no dmmodelid on this path, and documentFormId is again added
        // after the list is built.
        customParams.put("middlePagefields", String.join(",", customParams.keySet()));
        customParams.put("documentFormId", "fidm_wpsplugindesign");

        IFormView parentView = DisclosureFormHelper.getParentViewEx(view);
        String formId = "fidm_wpsplugin_middle";
        String pageId = formId + GlobalIdUtil.genGlobalLongId();

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.setCustomParams(customParams);
        formShowParameter.getOpenStyle().setShowType(ShowType.ToolTips);
        formShowParameter.setPageId(pageId);
        if (parentView != null) {
            parentView.showForm(formShowParameter);
            view.sendFormAction(parentView);
        } else {
            formShowParameter.getOpenStyle().setShowType(ShowType.ToolTips);
            view.showForm(formShowParameter);
        }
    }


    /**
     * A null result shows nothing. The plugin path also needs a non-empty preview URL, which gets
     * a token from DisclosureFileHelper.addToken and is opened with the result's title. The web
     * path passes the whole result object, with app id "fidm" and no URL check.
     */
    public static void preview(IFormView view, Long dmModelId, ChapterPreviewResult previewResult) {
        if (previewResult == null) {
            return;
        }
        String openType = DMConfigServiceHelper.getAndCheckOpenWordEnum();
        if (openType.equals(OpenWordEnum.WPSPLUGIN.getType())) {
            String docUrl = previewResult.getPreviewUrl();
            if (StringUtils.isEmpty(docUrl)) {
                return;
            }
            String url = DisclosureFileHelper.addToken(docUrl);
            WpsPluginServiceHelper.previewByUrl(view, dmModelId, previewResult.getTitle(), url);
        } else {
            WebServiceHelper.previewByUrl(view, "fidm", dmModelId, previewResult);
        }
    }

}
