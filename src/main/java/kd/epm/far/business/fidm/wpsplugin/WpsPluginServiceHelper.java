/*
 * Builds the JSON payloads the WPS plugin front end uses to open, edit, preview and save template
 * chapters, report chapters and whole reports. Most builders start from getDefaultPageConfig,
 * which stages the document as a temp file or a token-signed URL, issues a fresh docId and adds
 * page sizes. The result is then wrapped with i18n and user data through DisclosureVueHelper. The
 * two save methods reject content whose pageConfig id differs from the chapter id. They then pass
 * DisclosureDesignHelper or DisclosureReportHelper a callback that uploads the plugin's
 * saveUploadUrl as a permanent file, and return that helper's boolean result.
 */
package kd.epm.far.business.fidm.wpsplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.OpenWordEnum;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.base.DisclosureUserHelper;
import kd.epm.far.business.fidm.base.DisclosureVueHelper;
import kd.epm.far.business.fidm.base.ISaveOperation;
import kd.epm.far.business.fidm.chapter.DisclosureChapterHelper;
import kd.epm.far.business.fidm.design.DisclosureDesignHelper;
import kd.epm.far.business.fidm.report.DisclosureReportHelper;
import kd.epm.far.business.fidm.report.ReportChapterHelper;
import kd.epm.far.business.fidm.wordData.WordDataSaveHelper;
import kd.epm.far.business.fidm.wordData.dto.ChapterPreviewSaveResult;
import kd.epm.far.business.fidm.wordData.dto.WordDataSaveDto;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.GlobalIdUtil;
import kd.epm.far.common.common.util.QFBuilder;

public class WpsPluginServiceHelper {
	private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(WpsPluginServiceHelper.class);
	
	/**
	 * Builds the payload for the middle page. The type is the lower-cased plugin enum name, and a
	 * new global id is generated on every call.
	 */
	public static JSONObject dataMiddle(String documentFormType,String url){
		JSONObject dataObj = new JSONObject();
		dataObj.put("type", OpenWordEnum.WPSPLUGIN.toString().toLowerCase());
		dataObj.put("url", url);
		dataObj.put("prefixUrl", DisclosureFileHelper.getUrlPrefix());
		dataObj.put("id", String.valueOf(GlobalIdUtil.genGlobalLongId()));
		dataObj.put("documentFormType", documentFormType);
		return DisclosureVueHelper.dataMiddle(dataObj,DisclosureDesignHelper.getI18n(),DisclosureUserHelper.getUser());
	}
	/**
	 * Chapter check messages are appended to the caller's strTips list, which is modified in
	 * place. The file name is the template name and chapter name joined by "-" and then
	 * randomized, while the prefix is the template name plus "-".
	 */
	public static JSONObject templateChapterEdit(Long dmModelId, Long chapterId,boolean isReset,List<String> strTips,Map<Long,String> chapterPermMap) {
		JSONObject dataObj = DisclosureDesignHelper.dataInit(dmModelId, chapterId, isReset, strTips,chapterPermMap);
		DynamicObject chapterDy = DisclosureChapterHelper.getChapter(chapterId);
		List<String> charpterTips = DisclosureDesignHelper.checkChapter(chapterId,OpenWordEnum.WPSPLUGIN.getTypeToInt());
		if(charpterTips.size()>0){
			strTips.addAll(charpterTips);
		}
		String prefrexName = chapterDy.getString("template.name")+"-";
		String fileName = DisclosureFileHelper.getRandFileName(chapterDy.getString("template.name")+"-"+chapterDy.getString("name"), "", true);
		// Passing true always stages a temp file. If the chapter has no stored URL, that file
		// starts empty.
		JSONObject pageConfig = getDefaultPageConfig(chapterId,fileName,prefrexName, chapterDy.getString("url"),true);
		pageConfig.put("width",960);
		pageConfig.put("minWidth",650);
		dataObj.put("pageConfig",pageConfig);
		return dataObj;
	}

	/**
	 * The file name is the report name plus ".docx". A chapter id of 0 makes getDefaultPageConfig
	 * generate a random page id. With isNeedCreateTempFile false, the given URL is only
	 * token-signed and no copy is made.
	 */
	public static JSONObject myReportView( Long reportId, String url, boolean isNeedCreateTempFile) {
		StringBuilder  sb = new StringBuilder ();
		DynamicObject report = DisclosureReportHelper.getReport(reportId);
		sb.append(report.getString("name"));
		sb.append(".docx");
		String fileName = sb.toString();
		JSONObject pageConfig = getDefaultPageConfig(0L, fileName, "", url,isNeedCreateTempFile);
		pageConfig.put("width", 360);
		pageConfig.put("minWidth", 360);
		JSONObject dataVueObj= DisclosureVueHelper.dataPreviewResult(pageConfig,DisclosureDesignHelper.getI18n(),DisclosureUserHelper.getUser());
		return DisclosureDesignHelper.convertVueToFile(dataVueObj);
	}

	/**
	 * Opens a single chapter of a report from its stored previewurl. Item and bookmark lists come
	 * from getDataInit with reset off, and chapter check messages are appended to strTips. The
	 * convertVueToFile flag decides between the converted file form and the raw Vue payload.
	 */
	public static JSONObject myReportChapterEdit(Long dmModelId, Long reportId, Long chapterId, List<String> strTips,Map<Long,String> chapterPermMap, boolean convertVueToFile) {
		DynamicObject chapter = DisclosureChapterHelper.getChapter(chapterId);
		DynamicObject reportDy = DisclosureReportHelper.getReport(reportId);
		String prexFileName = reportDy.getString("name")+"-";
		String fileName = DisclosureFileHelper.getRandFileName(reportDy.getString("name")+"-"+chapter.getString("name"), "", true);
		String url = chapter.getString("previewurl");
		JSONObject pageConfig = getDefaultPageConfig(chapterId, fileName, prexFileName, url,true);
		pageConfig.put("width", 640);
		pageConfig.put("minWidth", 640);
		Map<String,  Object> dataInit = DisclosureDesignHelper.getDataInit(dmModelId, chapterId, false, strTips);
		List <Map< String, Object>> dimList  =	DimensionUtils.dimConvertToMap(new ModelStrategyEx(dmModelId).getDim().getDimList());
		List<String> charpterTips = DisclosureDesignHelper.checkChapter(chapterId,OpenWordEnum.WPSPLUGIN.getTypeToInt());
		if(charpterTips.size()>0){
			strTips.addAll(charpterTips);
		}
		Object report = ReportChapterHelper.getReport(reportId);
		Object chapters = ReportChapterHelper.getChapterInfoByReportAndPerm(reportId, chapterPermMap);
		JSONObject dataVueObj = DisclosureVueHelper.dataChapterPreviewResult(report,
				chapters,  dataInit.get("itemList"), dataInit.get("bookmarkList"), pageConfig, null, dimList,DisclosureDesignHelper.getI18n(),DisclosureUserHelper.getUser());
		if (convertVueToFile) {
			return DisclosureDesignHelper.convertVueToFile(dataVueObj);
		} else {
			return dataVueObj;
		}
	}

	/**
	 * 获取我的报告的编辑的前端数据
	 * 
	 * @param reportId     我的报告id
	 */
	public static JSONObject myReportChapterEdit(Long dmModelId, Long reportId,List<String> strTips,Map<Long,String> chapterPermMap) {
		// A missing report is logged with its id and raised as a localized business error.
		DynamicObject reportDy = BusinessDataServiceHelper.loadSingle(reportId, "fidm_report");
		if (reportDy == null) {
			logger.error("report id not exist:"+reportId);
			throw new KDBizException(ResManager.loadKDString("我的报告数据不存在。", "DisclosureServiceHelper_8",
					"epm-far-business", new Object[0]));
		}
		DynamicObjectCollection entryentitys = reportDy.getDynamicObjectCollection("entryentity");
		// Chapter ids are collected from the report's entry rows.
		List<Long> chapterids = entryentitys.stream().map(x -> x.getLong("chapter.id")).collect(Collectors.toList());
		JSONArray allChapterItemList = new JSONArray();
		QFBuilder qf = new QFBuilder("model", "=", dmModelId);
		qf.add(new QFilter("id", "in", chapterids));
		// Only chapters of the given model that are listed in the report are loaded, ordered by
		// sequence. Their saved item lists are therefore concatenated in chapter order.
		DynamicObject[] chapterDys = BusinessDataServiceHelper.load("fidm_chapter", "id,previewurl", qf.toArray(), "sequence");
		ChapterPreviewSaveResult previewJson = null;
		for(DynamicObject chapter:chapterDys) {
			Long chapterId = chapter.getLong("id");
			WordDataSaveDto<ChapterPreviewSaveResult> wordDataSaveDto = WordDataSaveHelper.getChapterPreviewSaveResult(
					reportId, chapterId);
			// Chapters without a saved preview result, or with an empty item list, add nothing to
			// the combined list.
			if (wordDataSaveDto != null) {
				previewJson = wordDataSaveDto.getSaveResult();
				JSONArray previewItemList = previewJson.getItemList();
				if(previewItemList != null && previewItemList.size() > 0) {
				allChapterItemList.addAll(previewItemList);
				}
			}
		}
		String reportName = reportDy.getString("name");
		String fileName = DisclosureFileHelper.getRandFileName(reportName, "", true);
		// The whole report is merged into one document for editing, and any merge messages are
		// appended to strTips.
		String docUrl = DisclosureReportHelper.mergeReport(reportId, strTips);
		JSONObject pageConfig = getDefaultPageConfig(0L, fileName, reportName, docUrl,true);
		List <Map< String, Object>> dimList  =	DimensionUtils.dimConvertToMap(new ModelStrategyEx(dmModelId).getDim().getDimList());
		Object report = ReportChapterHelper.getReport(reportId);
		Object chapters = ReportChapterHelper.getChapterInfoByReportAndPerm(reportId, chapterPermMap);
		JSONObject dataVueObj = DisclosureVueHelper.dataChapterPreviewResult(report, chapters, 
				DisclosureDesignHelper.getItemListByNoDataResult(allChapterItemList),
				DisclosureDesignHelper.convertToBookList(allChapterItemList), pageConfig, null, dimList,
				DisclosureDesignHelper.getI18n(),DisclosureUserHelper.getUser());
		return DisclosureDesignHelper.convertVueToFile(dataVueObj);
	}
	
	/**
	 * Saves a template chapter edited in the plugin. The submitted pageConfig id must equal the
	 * chapter id as a decimal string, compared ignoring case. For example, content opened for
	 * chapter 123 but posted for chapter 456 fails with an error naming chapter 456.
	 */
	public static boolean saveTemplateChapter(Long dmModelId, Long chapterId, String eventArgs) {
		 JSONObject jsonObject = JSON.parseObject(eventArgs);
		 JSONObject pageConfig = jsonObject.getJSONObject("pageConfig");
		 DynamicObject chapter = DisclosureChapterHelper.getChapter(chapterId);
		 String pageConfigId = pageConfig.getString("id");
		 if (!chapterId.toString().equalsIgnoreCase(pageConfigId)) {
             throw new KDBizException(String.format(
                     ResManager.loadKDString("提交的内容不是章节“%1$s”的内容，请重新刷新当前章节或退出重进。",
                             "DisclosureServiceHelper_25",
                             "epm-far-business", new Object[0]),
                     chapter.getString("name")));
         }
		 // Both docId and saveUploadUrl must be non-empty before anything is saved.
		 String docId = pageConfig.getString("docId");
		 if (StringUtils.isEmpty(docId)) {
	            throw new KDBizException("docId not exists");
	     }
		 String tempUrl =  pageConfig.getString("saveUploadUrl");
		 if (StringUtils.isEmpty(tempUrl)) {
	            throw new KDBizException("saveUploadUrl not exists");
	     }
		 String formId = "fidm_webdesign";
		 String fileName = chapter.getString("name");
		 // The upload is deferred into a callback so DisclosureDesignHelper decides when to run
		 // it. It stores the plugin's uploaded file under fidm_webdesign, using the docId and the
		 // chapter name.
		 ISaveOperation saveOperation = (ISaveOperation) (param) -> {
			 String newFileUrl = DisclosureFileHelper.uploadFile(tempUrl,formId, docId,fileName);
			 return newFileUrl; 
	     };
	     Tuple<Boolean, String> result = DisclosureDesignHelper.saveTemplateChapter(dmModelId, chapterId, saveOperation, eventArgs,OpenWordEnum.WPSPLUGIN.getTypeToInt());
		 return result.item1;
	}

	public static void previewByUrl(IFormView view, Long dmModelId, String name, String url) {
		// An empty URL makes the call do nothing.
		if (StringUtils.isEmpty(url)) {
			return;
		}
		String newTempUrl =url;
		IFormView parentView = view.getParentView();
		String formId = "fidm_wpsplugin_middle";
		// Appending a new global id gives each preview its own page id, so repeated previews do
		// not reuse one page.
		String pageId = formId + GlobalIdUtil.genGlobalLongId();
		Map<String, Object> customParams = new HashMap<>(8);
		customParams.put("KEY_MODEL_ID", dmModelId);
		customParams.put("name", name);
		customParams.put("url", newTempUrl);
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId(formId);
		formShowParameter.setCustomParams(customParams);
		formShowParameter.getOpenStyle().setShowType(ShowType.ToolTips);
		formShowParameter.setPageId(pageId);
		// With a parent view, the form is shown there and sendFormAction pushes the pending action
		// to that view. Otherwise the form opens on the current view.
		if (parentView != null) {
			parentView.showForm(formShowParameter);
			view.sendFormAction(parentView);
		} else {
			formShowParameter.getOpenStyle().setShowType(ShowType.ToolTips);
			view.showForm(formShowParameter);
		}
	}
	
	/**
	 * 返回前端需要的页面配置文件
	 */
	public static JSONObject getDefaultPageConfig(Long chapterId, String fileName, String prefixName,String docUrl, boolean isNeedCreateTempFile) {
		// A new docId is issued on every call, so each page config gets a distinct document id.
		Long docId = GlobalIdUtil.genGlobalLongId();
		JSONObject dataObj = new JSONObject();
		// A positive chapter id becomes the page id, which the save methods later compare against.
		// Null or 0 yields a generated string id instead.
		dataObj.put("id",
				chapterId != null && chapterId.longValue() > 0 ? chapterId.toString() : String.valueOf(GlobalIdUtil.genStringId()));
		DisclosureDesignHelper.setPageConfigForChapterInfo(dataObj,chapterId);
		String tempUrl = "";
		// When staging is requested, an empty docUrl produces an empty temp file named fileName,
		// and any other URL is copied to a temp file. Without staging, the original URL is only
		// signed with a token.
		if(isNeedCreateTempFile) {
			if(StringUtils.isEmpty(docUrl)) {
				tempUrl = DisclosureFileHelper.uploadEmptyTempFile(fileName,DisclosureFileHelper.getUrlPrefix(), true);
			}else {
				tempUrl = DisclosureFileHelper.uploadTempFile(docUrl,DisclosureFileHelper.getUrlPrefix(), fileName, true);
			}
		}else {
			tempUrl = DisclosureFileHelper.addToken(docUrl);
		}
		dataObj.put("docId", docId.toString());
		dataObj.put("wpsUrl", tempUrl);
		dataObj.put("prefixUrl", DisclosureFileHelper.getUrlPrefix());
		dataObj.put("wpsUrlFileName", fileName);
		dataObj.put("prefixName", prefixName);
		dataObj.put("type", OpenWordEnum.WPSPLUGIN.toString().toLowerCase());
		// The session token is added only when the current request has a non-empty global session
		// id.
		if (!StringUtils.isEmpty(RequestContext.get().getGlobalSessionId())) {
			// TOKEN
			dataObj.put("token",RequestContext.get().getGlobalSessionId() );

		}
		dataObj.put("appId", "fidm");
		dataObj.put("formId", "fidm_wpsplugindesign");
		return dataObj;
	}
	
	
	/**
	 * Saves one chapter of a report together with the submitted item list. It raises a localized
	 * error if the chapter does not exist, and applies the same pageConfig id check as the
	 * template save.
	 */
	public static boolean saveReportChapter(Long reportId, Long chapterId, String eventArgs) {
		JSONObject jsonObject = JSON.parseObject(eventArgs);
		JSONObject pageConfig = jsonObject.getJSONObject("pageConfig");
		JSONArray itemList = jsonObject.getJSONArray("itemList");
		DynamicObject chapter = BusinessDataServiceHelper.loadSingle(chapterId, "fidm_chapter");
        if (chapter == null) {
            throw new KDBizException(ResManager.loadKDString("章节数据不存在。", "DisclosureServiceHelper_3",
                    "epm-far-business", new Object[0]));
        }
		String pageConfigId = pageConfig.getString("id");
        if (!chapterId.toString().equalsIgnoreCase(pageConfigId)) {
            throw new KDBizException(String.format(
                    ResManager.loadKDString("提交的内容不是章节“%1$s”的内容，请重新刷新当前章节或退出重进。",
                            "DisclosureServiceHelper_25",
                            "epm-far-business", new Object[0]),
                    chapter.getString("name")));
        }
		String docId = pageConfig.getString("docId");
		String tempUrl = pageConfig.getString("saveUploadUrl");
		String formId = "fidm_webpreview";
		String fileName = chapter.getString("name");
		// The callback uploads the plugin's file under fidm_webpreview, using the docId and the
		// chapter name. DisclosureReportHelper.saveReportChapter invokes it and returns the
		// success flag read from item1.
		ISaveOperation saveOperation = (ISaveOperation) (param) -> {
			String newFileUrl = DisclosureFileHelper.uploadFile(tempUrl, formId, docId, fileName);
			return newFileUrl;
		};
		Tuple<Boolean, String> result = DisclosureReportHelper.saveReportChapter(reportId, chapterId, saveOperation, itemList,OpenWordEnum.WPSPLUGIN.getTypeToInt());
		return result.item1;
	}
	
}
