/*
 * Builds a disclosure report from a template and saves it together with its chapters and preview
 * output. createReport saves a new fidm_report row carrying the chosen dimension members and
 * model-specific fields. It then copies the template's enabled chapters, either one new chapter
 * per old chapter or all merged into a single chapter, and runs the report preview.
 * resetChapterInfo writes the preview results back onto modules, chapters and the report. The
 * report must be saved before chapters are copied, because the copy methods reload it by id and
 * append chapter rows to its entryentity collection.
 */
package kd.epm.far.business.fidm.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.config.DMConfigServiceHelper;
import kd.epm.far.business.common.enums.ConfigsettingEnum;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.enums.MyReportStatusEnum;
import kd.epm.far.business.common.enums.OpenWordEnum;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.perm.permclass.PermClassEntityHelper;
import kd.epm.far.business.emr.EMRDataReader;
import kd.epm.far.business.emr.dto.EMRBizModelInfo;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.base.DisclosureLogHelper;
import kd.epm.far.business.fidm.base.ICopyOperation;
import kd.epm.far.business.fidm.chapter.DisclosureCopyHelper;
import kd.epm.far.business.fidm.chapter.dto.ChapterModuleCopyResult;
import kd.epm.far.business.fidm.design.DisclosurePreviewService;
import kd.epm.far.business.fidm.design.dto.ChapterPreviewResult;
import kd.epm.far.business.fidm.design.dto.PreviewResult;
import kd.epm.far.business.fidm.perm.PermClassTemplateHelper;
import kd.epm.far.business.fidm.report.dto.GenerateInput;
import kd.epm.far.business.fidm.report.dto.GenerateInputFormular;
import kd.epm.far.business.fidm.report.dto.GenerateResult;
import kd.epm.far.business.fidm.task.dto.TaskMessage;
import kd.epm.far.business.fidm.template.DisclosureTemplateHelper;
import kd.epm.far.business.fidm.template.dto.DefaultDimensionEntry;
import kd.epm.far.business.fidm.template.dto.DiscTemplateModel;
import kd.epm.far.business.fidm.word.MergeDocUtils;
import kd.epm.far.business.fidm.word.dto.MergeDocFileItem;
import kd.epm.far.business.fidm.wordData.WordDataHelper;
import kd.epm.far.business.fidm.wordData.WordDataSaveHelper;
import kd.epm.far.business.fidm.wordData.WordDataSaveUtil;
import kd.epm.far.business.fidm.wordData.dto.ChapterDeginSaveResult;
import kd.epm.far.business.fidm.wordData.dto.WordDataSaveDto;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.log.oplog.OperationResult;
import kd.epm.far.common.common.util.GlobalIdUtil;
import kd.epm.far.common.common.util.LongUtil;

/**
 * Stateless helper: every member is static, and the string constants are field keys of
 * fidm_report, fidm_report_dim and fidm_chapter, several of them also used as dimension numbers.
 */
public class DisclosureGenerateService {
	
	protected static final WatchLogger logger = BcmLogFactory.getWatchLogInstance(DisclosureGenerateService.class);
	private static final String MODELD = "model";
	private static final String TEMPLATED = "template";
	private static final String ISEDIT = "isedit";
	private static final String NAME = "name";
	private static final String STATUES = "status";
	private static final String REPORT = "report";
	private static final String DIMENSIONID = "dimid";
	private static final String MEMBERID = "dimmemberid";
	private static final String MEMBERVIEWID = "dimviewid";
	private static final String TEMPLATECATALOG = "templatecatalog";
	private static final String CREATOR = "creator";
	private static final String CREATETIME = "createtime";
	private static final String MODIFIER = "modifier";
	private static final String MODIFYTIME = "modifytime";
	private static final String ISARCHIVED = "isarchived";
	private static final String DIMTYPE = "dimtype";
	private static final String BCMENTITY = "bcmentity";
	private static final String EPMENTITY = "epmentity";
	/**
	 * Serves both as the dimension number looked up in saveReportDimForBCM and as the report field
	 * that receives the year member id.
	 */
	private static final String BCMFY = "year";
	private static final String EPMPERIOD = "budgetperiod";
	private static final String BCMPERIOD = "period";
	private static final String VERSION = "version";
	private static final String SCENARIO = "scenario";
	private static final String DATATYPE = "datatype";
	private static final String EBDATASET = "ebDataset";
	private static final String ISPREVIEW = "ispreview";
	private static final String PERMCLASS = "permclass";
	//摘要
	private static final String DESQ="desq";

	
	/**
	 * 生成报告
	 */
	public static GenerateResult createReport(GenerateInput input, GenerateInputFormular generateInputFormular, Consumer<TaskMessage> taskConsumer, int reportCount) {
		// The id is generated before anything can fail so the failure log in the catch block can
		// still name the report.
		Long reportId = GlobalIdUtil.genGlobalLongId();
		DynamicObject templateReport = null;
		DynamicObject template = null;
		// Fills the display info on the caller's input object, so the later reportGeneral call
		// receives the same display info.
		if(input.getModelDisplayInfoEx()==null) {
			ModelStrategyEx modelStrategyEx = new ModelStrategyEx(input.getDmModelId());	
			input.setModelDisplayInfoEx(modelStrategyEx.getDisplayInfoEx());
		}
		ModelStrategyEx modelStrategyEx = new ModelStrategyEx(input.getModelDisplayInfoEx());
		try {
			// Filled by saveReportDim with one fidm_report_dim row per chosen dimension; saved
			// only after the report row itself.
			List<DynamicObject> reportDims = new ArrayList<>(100);
			String userId = RequestContext.get().getUserId();
			String modelType = modelStrategyEx.getModel().getModelInfo().getModelType();
			List<DimensionInfo> dimensionInfos = modelStrategyEx.getDim().getDimList();
			// The configured open mode decides whether resetChapterInfo builds a word file per
			// chapter in WEB mode; it is also passed into the merge copy.
			String  openType=DMConfigServiceHelper.getValueByNumber(ConfigsettingEnum.FIDM01.getNumber());
			OpenWordEnum openWordEnum = OpenWordEnum.getByType(openType);
			template = DisclosureTemplateHelper.getTemplate(input.getTemplateId(), false);
			templateReport = BusinessDataServiceHelper.newDynamicObject("fidm_report");
			templateReport.set("id", reportId);
			templateReport.set(MODELD, input.getDmModelId());
			templateReport.set(NAME, input.getReportName());
			templateReport.set(DESQ,input.getDesq());
			templateReport.set(STATUES, MyReportStatusEnum.UNCOMMIT.getValue());//未提交
	        // isEdit true is stored as "0" and false as "1".
	        templateReport.set(ISEDIT, input.isEdit() ? "0" : "1");
			templateReport.set(CREATOR, userId);
			// Creation and modification time both take the input's create time, not the current
			// clock.
			templateReport.set(CREATETIME, input.getCreateTime());
			templateReport.set(MODIFIER, userId);
			templateReport.set(MODIFYTIME, input.getCreateTime());
			templateReport.set(ISARCHIVED, MyReportStatusEnum.UNARCHIVE.getValue());
			templateReport.set(ISPREVIEW,Boolean.FALSE);
			templateReport.set(TEMPLATED, input.getTemplateId());
			// The template's ebDataset value is copied first; the EMR branch below may overwrite
			// it with the business model number.
			templateReport.set(EBDATASET, template.getString(EBDATASET));
			DynamicObject templateCatalog = DisclosureTemplateHelper.getTemplateCataLog(input.getTemplateId());
			if (templateCatalog != null) {
				templateReport.set(TEMPLATECATALOG, Long.valueOf(templateCatalog.getLong("id")));
			}
			
			// Returns the dimensions that each carry exactly one member, from the input or from
			// template defaults; the type-specific setters below read members from this list
			// first.
			List<DimensionInfo> saveDimList=saveReportDim(modelStrategyEx, input, templateReport, dimensionInfos, reportDims);
			// EB models fill entity, budget period, version and data type; EMR models with a valid
			// business model id only replace ebDataset; every other model type fills the BCM
			// entity, period, year and scenario fields.
			if (DisModelTypeEnum.EB.getType().equals(modelType)) {
				saveReportDimForEB(input, saveDimList, templateReport);
			}else if (DisModelTypeEnum.EMR.getType().equals(modelType)){
				if(input.getModelDisplayInfoEx()!=null && LongUtil.isvalidLong(input.getModelDisplayInfoEx().getEmrBizModel())) {
					EMRBizModelInfo emrBizModelInfo = EMRDataReader.getBizModel(input.getModelDisplayInfoEx().getEmrBizModel());
					templateReport.set(EBDATASET, emrBizModelInfo.getNumber());
				}
			}else {
				saveReportDimForBCM(input, saveDimList, templateReport);
			}
			
			// The report row must exist before chapter copying, because copyReportChapter and
			// copyReportChapterByMerge load it by id.
			SaveServiceHelper.save(new DynamicObject[] {templateReport});
			if(reportDims.size() != 0) {
				SaveServiceHelper.save(reportDims.toArray(new DynamicObject[reportDims.size()]));
			}
			// Re-reads the id from the saved object, so later steps use the same id as the stored
			// row.
			reportId = templateReport.getLong("id");

			List<Long> chapterIds = new ArrayList<Long>(10);
			// No valid chapters leaves the list empty; a single chapter is copied as is; merging
			// applies only when there are two or more chapters and the input asks for it.
			List<Long> oldChapterIds = PermClassTemplateHelper.getValiadChaptersByTemplate(input.getDmModelId(), input.getTemplateId());
			if (oldChapterIds.size() == 0) {
				chapterIds = new ArrayList<Long>(10);
			} else if (oldChapterIds.size() == 1) {
				chapterIds = copyReportChapter(input.getDmModelId(), reportId, oldChapterIds, input.getCreateTime(), generateInputFormular);
			} else {
				if (input.isMergeChapter()) {
					chapterIds =copyReportChapterByMerge(input.getDmModelId(), reportId, oldChapterIds, input.getCreateTime(),
							generateInputFormular, openWordEnum,input.isAddChapterPageSign());
				} else {
					chapterIds = copyReportChapter(input.getDmModelId(), reportId, oldChapterIds, input.getCreateTime(), generateInputFormular);
				}
			}
			// Binds the report to the chosen permission class before the preview runs.
			PermClassEntityHelper.savePermClass("fidm_report", reportId, input.getDmModelId(), input.getPermClassId());
			//生成报告
			ChapterPreviewResult previewResult = DisclosurePreviewService.reportGeneral(input.getModelDisplayInfoEx(),reportId, input.getMembers(),taskConsumer,reportCount);
			 // Must run after reportGeneral, since it reads per-chapter preview urls and module
			 // lists from that result; an empty chapter list makes it return without touching the
			 // report.
			 resetChapterInfo(reportId, chapterIds, previewResult, openWordEnum);
			 WordDataHelper.saveChapterPreviewSaveResult(input.getDmModelId(), reportId, previewResult);
			//记日志:按报告
			DisclosureLogHelper.writeReportCreate(OperationResult.SUCCESS, modelStrategyEx.getModel().getModelInfo(), template, reportId);

			GenerateResult generateResult = new GenerateResult();
			generateResult.setReportId(reportId);
			generateResult.setInput(input);
			return generateResult;
		} catch (KDBizException bizException) {
			// Business exceptions pass through unchanged and write no failure log entry; every
			// other exception writes a FAILURE log entry for this report and is then rethrown.
			throw bizException;
		} catch (Exception ex) {
			//记日志:按报告
			DisclosureLogHelper.writeReportCreate(OperationResult.FAILURE, modelStrategyEx.getModel().getModelInfo(), template, reportId);
			throw ex;
		}
	}
	
	/**
	 * 更新新生成的章节模块和章节信息
	 */
	private static void resetChapterInfo(Long reportId, List<Long> chapterIds, ChapterPreviewResult previewResult, OpenWordEnum openWordEnum) {
		// Returning early here also skips setting the report's docurl, even if the preview
		// produced one.
		if (chapterIds == null || chapterIds.size() == 0) {
			return;
		}
		String chapterDentry = "fidm_chapter";
		DynamicObject report = BusinessDataServiceHelper.loadSingle(reportId, "fidm_report");
		// Loads only the new chapter ids, ordered by sequence, with the module entries needed to
		// match preview results.
		DynamicObject[] chapters = BusinessDataServiceHelper.load(chapterDentry, "id,number,url,name,previewurl,entryentity,entryentity.module",
        		new QFilter("id", "in", chapterIds).toArray(), "sequence");
		List<DynamicObject> saveNewModules = new ArrayList<DynamicObject>(1000);
		for (DynamicObject chapter : chapters) {
			Long chapterId = chapter.getLong("id");
			String chapterName = chapter.getString("name");
			//章节模块--最后的结果信息
			PreviewResult chapterResult = previewResult.getPreviewResults().
					stream().filter(m -> m.getInput().getChapterId().equals(chapterId)).findFirst().orElse(null);
			// Stays empty when the chapter has no preview result or no modules, so the WEB word
			// file below is then built with an empty item array.
			List<JSONObject> itemList = new ArrayList<JSONObject>(1);
			if (chapterResult != null && chapterResult.getInput() != null
					&& chapterResult.getInput().getModuleList().size() > 0) {
				//获取module的属性
				itemList = chapterResult.getInput().getModuleList();
				//按章节模块处理
				DynamicObjectCollection chapterModules = chapter.getDynamicObjectCollection("entryentity");
				// Entry rows without a module carry id 0 and are dropped; duplicates are removed
				// so each module is loaded once.
				List<Long> moduleIds = chapterModules.stream().map(e -> e.getLong("module.id")).filter(e -> !e.equals(0L)).distinct().collect(Collectors.toList());
				DynamicObject[] moduleList = BusinessDataServiceHelper.load(moduleIds.toArray(), 
						EntityMetadataCache.getDataEntityType("fidm_modulerepository"));
				for (DynamicObject module : moduleList) {
					String moduleId = module.getString("id");
					// Matches a preview item to a module by id as a case-insensitive string;
					// modules with no matching item keep their stored properties and are not
					// saved.
					JSONObject itemObject = itemList.stream().filter(m -> moduleId.equalsIgnoreCase(m.getString("id"))).findFirst().orElse(null);
					if (itemObject != null) {
						// The module's properties are replaced by the JSON the preview produced
						// for it.
						module.set("properties", itemObject.toJSONString());
						saveNewModules.add(module);
					}
				}
			}
			// A chapter keeps its previous previewurl when its preview result is missing or has no
			// url.
			if (chapterResult != null && StringUtils.isNotEmpty(chapterResult.getPreviewUrl())) {
				String previewurl = chapterResult.getPreviewUrl();
				// In WEB mode a word file built from the preview replaces the chapter url; the
				// report-level url keeps the document merged from all chapters.
				if (openWordEnum == OpenWordEnum.WEB) {
					String docUrl = WordDataHelper.createWordFile(chapterId, chapterName, chapterResult.getHtmlPreviewNode().getHtmlNode(), 
							DisclosureJsonHelper.getJSONArray(itemList), false);
					// If the word file could not be built, the plain preview url is kept instead.
					if (StringUtils.isNotEmpty(docUrl)) {
						previewurl = docUrl;
					}
				}
				chapter.set("previewurl", previewurl);
			}
		}
		if (StringUtils.isNotEmpty(previewResult.getPreviewUrl())) {
			report.set("docurl", previewResult.getPreviewUrl());
		}
		// Saves modules, then chapters, then the report; no transaction is opened in this method.
		SaveServiceHelper.save(saveNewModules.toArray(new DynamicObject[0]));
		SaveServiceHelper.save(chapters);
		SaveServiceHelper.save(new DynamicObject[] {report});
	}

	/**
	 * Picks one member per dimension, writes the report's readable "param" and "paramnumber"
	 * strings, and adds fidm_report_dim rows to reportDims for the caller to save.
	 */
	private static List<DimensionInfo> saveReportDim(ModelStrategyEx modelStrategyEx,GenerateInput input,
			DynamicObject templateReport, List<DimensionInfo> allDimensionInfos, List<DynamicObject> reportDims) {
		StringBuilder paramName = new StringBuilder();
		StringBuilder paramNumber = new StringBuilder();
		List<DimensionInfo> saveDimList = new ArrayList<DimensionInfo>(allDimensionInfos.size());
		// Input members are matched to model dimensions by key; keys that are not dimension
		// numbers of the model are skipped.
		for (Map.Entry<String, DimMemberInfo> member : input.getMembers().entrySet()) {
			DimensionInfo dim = DimensionUtils.getDimByNumber(allDimensionInfos, member.getKey());
			if (dim == null) {
				continue;
			}
			// The DimensionInfo taken from allDimensionInfos is modified in place, so it carries
			// only the chosen member afterwards.
			dim.setMembers(Collections.singletonList(member.getValue()));
			saveDimList.add(dim);
		}
		// Template default dimensions fill in only dimensions that the input did not set, and only
		// when the default member has a positive id.
		DiscTemplateModel discTemplateModel = DiscTemplateModel.genTemplateModelById(input.getTemplateId());
		if (discTemplateModel != null) {
			for (DefaultDimensionEntry p : discTemplateModel.getDefaultDimensionEntries()) {
				if (p.getMember() == null || p.getMember().getId() <= 0) {
					continue;
				}
				// A dimension already chosen in the input wins over the template default.
				DimensionInfo find = DimensionUtils.getDimByNumber(saveDimList, p.getDimension().getNumber());
				if (find != null) {
					continue;
				}
				DimensionInfo dimensionInfo = DimensionUtils.getDimByNumber(allDimensionInfos, p.getDimension().getNumber());
				if (dimensionInfo == null) {
					continue;
				}
				DimMemberInfo memberInfo = new DimMemberInfo();
				memberInfo.setId(p.getMember().getId());
				memberInfo.setNumber(p.getMember().getNumber());
				memberInfo.setName(p.getMember().getName());
				dimensionInfo.setMembers(Collections.singletonList(memberInfo));
				saveDimList.add(dimensionInfo);
			}
		}
		// Writes one report-dim row per dimension, using its first member only.
		for (DimensionInfo dim : saveDimList) {
			if (dim == null || dim.getMembers() == null || dim.getMembers().size() == 0) {
				continue;
			}
			DimMemberInfo member = dim.getMembers().get(0);
			DynamicObject reportDim = BusinessDataServiceHelper.newDynamicObject("fidm_report_dim");
			reportDim.set(REPORT, Long.valueOf(templateReport.getLong("id")));
			reportDim.set(DIMENSIONID, dim == null ? Long.valueOf(0L) : dim.getId());
			reportDim.set(MEMBERID, member.getId());
			reportDim.set(MEMBERVIEWID, member.getViewId());
			// Every row takes the same dimension entity type from the model.
			reportDim.set(DIMTYPE, modelStrategyEx.getDim().getDimEntity());
			reportDims.add(reportDim);
			// For dimensions Entity and Period with members E1 and P1 the strings grow to
			// "Entity.E1;Period.P1;", and getParamName then strips the final separator.
			StringBuilder nameStr = new StringBuilder();
			nameStr.append(dim.getName());
			nameStr.append(".");
			nameStr.append(member.getName());
			nameStr.append(";");
			paramName.append(nameStr);
			StringBuilder numberStr = new StringBuilder();
			numberStr.append(dim.getNumber());
			numberStr.append(".");
			numberStr.append(member.getNumber());
			numberStr.append(";");
			paramNumber.append(numberStr);
		}
		// Both strings are trimmed and capped at 2000 characters before being stored as locale
		// strings.
		templateReport.set("param", new LocaleString(getParamName(paramName.toString())));
		templateReport.set("paramnumber", new LocaleString(getParamName(paramNumber.toString())));
		return saveDimList;
	}
	
	/**
	 * Each EB field on the report is set only when a member for that dimension is found; missing
	 * members leave the field unset.
	 */
	private static void saveReportDimForEB(GenerateInput input, List<DimensionInfo> saveDimList,
			DynamicObject templateReport) {
		DimMemberInfo entity = getDimMemberInfo(input.getMembers(), saveDimList, "entity");
		DimMemberInfo budgetPeriod = getDimMemberInfo(input.getMembers(), saveDimList, EPMPERIOD);
		DimMemberInfo version = getDimMemberInfo(input.getMembers(), saveDimList, VERSION);
		DimMemberInfo datatype = getDimMemberInfo(input.getMembers(), saveDimList, DATATYPE);
		if (entity != null) {
			templateReport.set(EPMENTITY, entity.getId());
		}
		if (budgetPeriod != null) {
			templateReport.set(EPMPERIOD, budgetPeriod.getId());
		}
		if (version != null) {
			templateReport.set(VERSION, version.getId());
		}
		if (datatype != null) {
			templateReport.set(DATATYPE, datatype.getId());
		}
	}
	
	/**
	 * Prefers the first member of the matching dimension in saveDimList, which may be a template
	 * default, and falls back to the input map keyed by the lower-case dimension number.
	 */
	private static DimMemberInfo getDimMemberInfo(Map<String, DimMemberInfo> memberInfoMap,
			List<DimensionInfo> saveDimList,String dimNumebr) {
		DimensionInfo dimensionInfo = DimensionUtils.getDimByNumber(saveDimList, dimNumebr);
		if (dimensionInfo != null && dimensionInfo.getMembers().size() > 0) {
			return dimensionInfo.getMembers().get(0);
		}
		// Lower-casing with Locale.ROOT keeps the map lookup independent of the server locale.
		return memberInfoMap.get(dimNumebr.toLowerCase(Locale.ROOT));
	}

	/**
	 * Same pattern as the EB variant, filling the BCM entity, period, year and scenario fields
	 * only for members that are found.
	 */
	private static void saveReportDimForBCM(GenerateInput input, List<DimensionInfo> saveDimList,
			DynamicObject templateReport) {
		DimMemberInfo entity = getDimMemberInfo(input.getMembers(), saveDimList, "entity");
		DimMemberInfo period = getDimMemberInfo(input.getMembers(), saveDimList, BCMPERIOD);
		DimMemberInfo year = getDimMemberInfo(input.getMembers(), saveDimList, BCMFY);
		DimMemberInfo scenario = getDimMemberInfo(input.getMembers(), saveDimList, SCENARIO);
		if (entity != null) {
			templateReport.set(BCMENTITY, entity.getId());
		}
		if (period != null) {
			templateReport.set(BCMPERIOD, period.getId());
		}
		if (year != null) {
			templateReport.set(BCMFY, year.getId());
		}
		if (scenario != null) {
			templateReport.set(SCENARIO, scenario.getId());
		}
	}

	/**
	 * 去掉末尾分隔符，并截断到2000字符
	 */
	private static String getParamName(String paramName) {
		// Null or empty input is returned unchanged.
		if(StringUtils.isEmpty(paramName)) {
			return paramName;
		}
		if(paramName.length() != 0) {
			// Drops the last character, which is the ";" that ends each entry.
			paramName = paramName.substring(0, paramName.length() - 1);
		}
		// A 2500-character string is cut to its first 2000 characters.
		if (paramName.length() > 2000) {
			paramName = paramName.substring(0, 2000);
		}
		return paramName;
	}

	/**
	 * Returns null, meaning modules are copied unchanged, when there is no formula, no module
	 * range, or the unit is null or "0"; otherwise it returns an operation that passes each copied
	 * module to DisclosureGenerateModuleHelper.
	 */
	private static ICopyOperation resetModuleProperty(GenerateInputFormular generateInputFormula) {
		if (generateInputFormula == null) {
			return null;
		}
		if (generateInputFormula.getModuleRange() == null || generateInputFormula.getModuleRange().size() == 0) {
			//范围
			return null;
		}
		if (generateInputFormula.getUnit() == null || "0".equalsIgnoreCase(generateInputFormula.getUnit())) {
			return null;
		}
		// The chapter id given to the operation is ignored; only the formula and the module are
		// used.
		ICopyOperation copyOperation = (chapterId, module) -> DisclosureGenerateModuleHelper.resetModuleProperty(generateInputFormula, module);
		return copyOperation;
	}

	/**
	 * 批量复制章节
	 */
	private static List<Long> copyReportChapter(Long dmModelId, Long reportId, List<Long> oldChapterIds, Date date,
			GenerateInputFormular generateInputFormula) {
		// Holds the ids of the new chapters in copy order; createReport later passes them to
		// resetChapterInfo.
		List<Long> newChapterIds = new ArrayList<Long>(100);
		if (oldChapterIds.size() == 0) {
			return newChapterIds;
		}
		CloneUtils cloneUtils = new CloneUtils(true, true);
		DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
		user.set("id", Long.valueOf(RequestContext.get().getCurrUserId()));
		ICopyOperation copyOperation = resetModuleProperty(generateInputFormula);
		// Counts only enabled chapters, so the report rows get gap-free seq values; enabled A,
		// disabled B and enabled C become seq 1 and 2.
		int index = 0;
		// All chapter, permission and report saves share one transaction; any exception marks it
		// for rollback, is logged and rethrown.
		try (TXHandle tx = TX.required()) {
			try {
				DynamicObject report = BusinessDataServiceHelper.loadSingle(reportId, "fidm_report");
				DynamicObjectCollection entryentitys = report.getDynamicObjectCollection("entryentity");
				List<DynamicObject> newChapterList = new ArrayList<>(oldChapterIds.size());
				for (Long chapterId : oldChapterIds) {
					DynamicObject oldChapter = BusinessDataServiceHelper.loadSingle(chapterId, "fidm_chapter");
					// Only chapters whose enable field is "1" are copied.
					if (!"1".equals(oldChapter.getString("enable"))) {
						continue;
					}
					index++;
					DynamicObject newChapter = buildNewChapter(dmModelId, cloneUtils, entryentitys, oldChapter,
							date, copyOperation, index, true);
					long newChapterId = newChapter.getLong("id");
					newChapterList.add(newChapter);
					newChapterIds.add(Long.valueOf(newChapterId));
				}
				// buildNewChapter appended one row per copied chapter to this collection; it is
				// put back on the report before the report is saved below.
				report.set("entryentity", entryentitys);
				if (newChapterList.size() > 0) {
					//批量保存章节及其权限
					SaveServiceHelper.save(newChapterList.toArray(new DynamicObject[0]));
					// Permission rows are written only for new chapters that carry a permission
					// class.
					batchSavePermClass(newChapterList);
				}
				SaveServiceHelper.save(new DynamicObject[] {report});
			} catch (Exception ex) {
				tx.markRollback();
				logger.error("dm copyChapter error", ex);
				throw ex;
			}
		}
		return newChapterIds;
	}
	
	/**
	 * 合并章节
	 */
	protected static List<Long> copyReportChapterByMerge(Long dmModelId, Long reportId, List<Long> oldChapterIds, Date date,
			GenerateInputFormular generateInputFormula, OpenWordEnum openWordEnum,boolean isAddChapterPageSign) {
		// Returns a list holding one id, the merged chapter, or an empty list when no enabled
		// chapter exists.
		List<Long> newChapterIds = new ArrayList<Long>(100);
		if (oldChapterIds.size() == 0) {
			return newChapterIds;
		}
		CloneUtils cloneUtils = new CloneUtils(true, true);
		DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
		user.set("id", Long.valueOf(RequestContext.get().getCurrUserId()));
		ICopyOperation copyOperation = resetModuleProperty(generateInputFormula); //切换范围和单位
		List<DynamicObject> oldChapterList = new ArrayList<>(oldChapterIds.size());
		// Enabled chapters are loaded outside the transaction; disabled ones are dropped before
		// sorting.
		for (Long chapterId : oldChapterIds) {
			DynamicObject oldChapter = BusinessDataServiceHelper.loadSingle(chapterId, "fidm_chapter");
			if (!"1".equals(oldChapter.getString("enable"))) {
				continue;
			}
			oldChapterList.add(oldChapter);
		}
		if(oldChapterList.size()==0) {
			return newChapterIds;
		}
		// Sorting by sequence fixes the order in which module sets, word files and designs are
		// merged.
		oldChapterList=oldChapterList.stream()
				.sorted((c1,c2) -> c1.getInt("sequence") - c2.getInt("sequence"))
				.collect(Collectors.toList());
		try (TXHandle tx = TX.required()) {
			try {
				DynamicObject report = BusinessDataServiceHelper.loadSingle(reportId, "fidm_report");
				DynamicObjectCollection entryentitys = report.getDynamicObjectCollection("entryentity");
				List<DynamicObject> newChapterList = new ArrayList<>(oldChapterList.size());//最新生成的章节信息
				
				// The first chapter is cloned as an empty shell (its content is not copied); every
				// chapter's modules, including the first chapter's own, are then copied into it.
				DynamicObject oldFirstChapter = oldChapterList.get(0);
				DynamicObject oneChapter = buildNewChapter(dmModelId, cloneUtils, entryentitys, oldFirstChapter, date,
						copyOperation, 1, false);
				
				//重置该章节的权限设置
				oneChapter.set(PERMCLASS,null);
				//删除掉模块部分
				oneChapter.getDynamicObjectCollection("entryentity").clear();
				
				Long oneChapterId = oneChapter.getLong("id");
				String oneChapterName = oneChapter.getString("name");
				newChapterIds.add(oneChapterId);
				newChapterList.add(oneChapter);
				
				//合并后生成的章节设计JSON
				List<ChapterDeginSaveResult> chapterDeginSaveResults =new ArrayList<ChapterDeginSaveResult>(oldChapterList.size());

				// The same map is passed to every copyChapterModule call, so it carries data
				// across all chapters of the merge.
				Map<String,Integer> itemNameMap = new HashMap<String,Integer>(500);
				List<String> wordUrls = new ArrayList<String>(100);
				for(DynamicObject oldChapter:oldChapterList) {
					long oldChapterId = oldChapter.getLong("id");
					String oldChapterDocUrl = oldChapter.getString("url");
					String oldChapterName = oldChapter.getString("name");
					//按顺序copy模块到新章节,并返回章节模块和新模块之间的映射信息
					List<ChapterModuleCopyResult> moduleMap = DisclosureCopyHelper.copyChapterModule(cloneUtils, oldChapterId, oneChapter, user, date, copyOperation, false,itemNameMap);
					//获取章节的设计信息
					ChapterDeginSaveResult  chapterDeginSaveResult= WordDataHelper.getChapterDeginSaveResult(oldChapterId, oldChapterDocUrl, false);
					if(chapterDeginSaveResult==null) {
						continue;
					}
					// A chapter without a stored word file gets one generated from its design and
					// the old modules, so it can still be copied into the merge.
					if(StringUtils.isEmpty(oldChapterDocUrl)) {
						//重新生成一下章节的设计
						JSONArray itemList=DisclosureJsonHelper.getJSONArray(moduleMap.stream()
								.filter(m -> m.getOldModule() != null)
								.map(m -> m.getOldModule()).collect(Collectors.toList()));
						oldChapterDocUrl=WordDataHelper.createWordFile(oldChapterId, oldChapterName, chapterDeginSaveResult, itemList, true);
					}
					// The design is serialized so that ids, bookmark keys and names can be
					// rewritten as text.
					String htmlJson=WordDataSaveUtil.toJSONString(chapterDeginSaveResult);
					for (ChapterModuleCopyResult entry : moduleMap) {
						// Plain text replacement over the whole JSON: each occurrence of the old
						// module id's digits, for example 100, becomes the new id, for example
						// 200.
						htmlJson = htmlJson.replace(entry.getOldModuleId().toString(), entry.getNewModuleId().toString());
						if(StringUtils.isNotEmpty(entry.getOldBookmarkKey())) {
							htmlJson = htmlJson.replace(entry.getOldBookmarkKey(), entry.getNewBookmarkKey());
						}
						// When a copy was renamed, the {{old name}} placeholder in the design text
						// becomes {{new name}}.
						if(!entry.isSameName()) {//重命名了。word中的{{name}}也需要替换为新的name。
							htmlJson = htmlJson.replace("{{"+entry.getOldModuleName()+"}}", "{{"+entry.getNewModuleName()+"}}");
						}
					}
					//转为章节设计的json对象
					ChapterDeginSaveResult saveResult =WordDataSaveUtil.parseObject(htmlJson, ChapterDeginSaveResult.class);
					chapterDeginSaveResults.add(saveResult);
					//复制word部分
					String newUrl = DisclosureCopyHelper.copyChapterFile(oldChapterId,oneChapterId,oldChapterDocUrl,oldChapterName,moduleMap);
					if(StringUtils.isNotEmpty(newUrl)) {
						wordUrls.add(newUrl);
					}
				}
				report.set("entryentity", entryentitys);
				String oneChapterDocUrl="";
				// With no copied word files the merged chapter's url is left unset; if merging
				// fails, createChapterDesignUrl returns "" and that empty url is stored.
				if(wordUrls.size() > 0) {
					oneChapterDocUrl= createChapterDesignUrl(reportId, oneChapterName, wordUrls);
					oneChapter.set("url", oneChapterDocUrl);
				}
				
				//合并多个章节的设计结果
				ChapterDeginSaveResult saveResult = WordDataHelper.mergeDesign(chapterDeginSaveResults,isAddChapterPageSign);
				
				//报告大纲保存到章节中。
				WordDataSaveDto<ChapterDeginSaveResult> wordDataSaveDto = new WordDataSaveDto<>();
				wordDataSaveDto.setDmModelId(dmModelId);
				// Fresh global ids are used for both the document id and the stored name of the
				// merged design.
				wordDataSaveDto.setDocId(String.valueOf(GlobalIdUtil.genGlobalLongId()));
				wordDataSaveDto.setReportId(reportId);
				wordDataSaveDto.setChapterId(oneChapterId);
				wordDataSaveDto.setModifyTime(date);
				wordDataSaveDto.setDownloadUrl(oneChapterDocUrl);
				wordDataSaveDto.setName(String.valueOf(GlobalIdUtil.genGlobalLongId()));
				wordDataSaveDto.setSaveResult(saveResult);
				// The merged design is saved inside the same transaction as the chapter and report
				// rows.
				WordDataSaveHelper.saveChapterDeginSaveResult(wordDataSaveDto);
				
				if (newChapterList.size() > 0) {
					//批量保存章节
					SaveServiceHelper.save(newChapterList.toArray(new DynamicObject[0]));
				}
				SaveServiceHelper.save(new DynamicObject[] {report});
			} catch (Exception ex) {
				tx.markRollback();
				logger.error("dm copyChapter error", ex);
				throw ex;
			}
		}
		return newChapterIds;
	}

	/**
	 * 按照章节合并生成word文件,返回文件地址
	 */
	protected static String createChapterDesignUrl(Long reportId,String oneChapterName,List<String> wordUrls) {
		// Returns "" when merging or saving fails; the error is logged and not rethrown.
		String oneChapterDocUrl="";
		try {
			List<MergeDocFileItem> fileItems = new ArrayList<MergeDocFileItem>(wordUrls.size());
			// Items are named reportchapter0, reportchapter1, and so on, with seq starting at 1,
			// in the order of wordUrls.
			for(int i=0;i<wordUrls.size();i++) {
				MergeDocFileItem fileItem = new MergeDocFileItem();
				fileItem.setTempFile(false);
				fileItem.setUrl(wordUrls.get(i));
				fileItem.setName("reportchapter"+i);
				fileItem.setSeq(i+1);
				fileItems.add(fileItem);
			}
			byte[] fileData = MergeDocUtils.merge(fileItems,new ArrayList<>(1));
			InputStream finalInputStream = new ByteArrayInputStream(fileData);
			// The merged bytes are stored as a new file for the report under the merged chapter's
			// name.
			oneChapterDocUrl = DisclosureFileHelper.saveAsNew(finalInputStream, "fidm",
					"fidm_webpreview", reportId, oneChapterName);
			
		} catch(Exception e) {
			logger.error(ResManager.loadKDString("按章节合并生成报告异常。", "DisclosureReportHelper_1", "epm-far-business", new Object[0]), e);
			
		}
		return oneChapterDocUrl;
	} 

	/**
	 * Clones a chapter under a new global id, clears its template, preview and commit data, copies
	 * its variables and datasets, and appends a report entry row with the given seq; the caller
	 * must save both the chapter and the report.
	 */
	private static DynamicObject buildNewChapter(Long dmModelId, CloneUtils cloneUtils,
			DynamicObjectCollection entryentitys,DynamicObject oldChapter, Date date,
			ICopyOperation copyOperation, int index, boolean copyChapterContent) {
		DynamicObject user =BusinessDataServiceHelper.newDynamicObject("bos_user");
		user.set("id",RequestContext.get().getCurrUserId());
		long oldChapterId = oldChapter.getLong("id");
		// The clone keeps the old chapter's other fields, such as name and permission class, which
		// later steps rely on.
		DynamicObject newChapter = (DynamicObject) cloneUtils.clone(oldChapter);
		Long newChapterId =GlobalIdUtil.genGlobalLongId();
		newChapter.set("id",newChapterId);
		//重置数据
		newChapter.set("template", null);
		newChapter.set("previewurl", null);
		newChapter.set(CREATOR,RequestContext.get().getCurrUserId());
		// Audit times use the current clock, while the copied variables, datasets and modules
		// receive the passed date.
		newChapter.set(CREATETIME, new Date());
		newChapter.set(MODIFIER,RequestContext.get().getCurrUserId());
		newChapter.set(MODIFYTIME,new Date());
		// Commit status is reset to "A", and the commit and send-back fields are cleared.
		newChapter.set("commitstatus","A");
		newChapter.set("commitor",null);
		newChapter.set("committime",null);
		newChapter.set("sendbacker",null);
		newChapter.set("sendbacktime",null);
		// Variables and datasets are copied even when copyChapterContent is false, so the merged
		// chapter also receives those of the first chapter.
		DisclosureCopyHelper.copyVariable(cloneUtils, oldChapterId,  newChapterId, user, date);
		DisclosureCopyHelper.copyDataSet(cloneUtils, oldChapterId,  newChapterId, user, date);
		// Modules, html and the word file are copied only when the content flag is set; the merge
		// path copies modules itself.
		if (copyChapterContent) {
			//按章节模块处理
			List<ChapterModuleCopyResult> moduleMap = DisclosureCopyHelper.copyChapterModule(cloneUtils, oldChapterId, newChapter, user, date, copyOperation);
			String oldUrl = DisclosureCopyHelper.copyChapterHtml(dmModelId,oldChapter,newChapter,date,moduleMap);
			String newUrl = DisclosureCopyHelper.copyChapterFile(oldChapterId,newChapterId,oldUrl,newChapter.getString("name"),moduleMap);
			newChapter.set("url", newUrl);
		}
		DynamicObject reportChapter = (DynamicObject)entryentitys.getDynamicObjectType().createInstance();
		reportChapter.set("chapter", newChapter);
		// New report rows start unchecked, with seq equal to the caller's running index.
		reportChapter.set("ischeck", "0");
		reportChapter.set("seq", Integer.valueOf(index));
		entryentitys.add(reportChapter);
		return newChapter;
	}
	
	//批量保存权限
	private static void batchSavePermClass(List<DynamicObject> newChapterDynList) {
		// Writes one bcm_permclass_entity row per chapter that has a permission class, keyed by
		// entity name, model, chapter id and class; nothing is saved when no chapter has one.
		List<DynamicObject> entityList = new ArrayList<DynamicObject>(newChapterDynList.size());
		for(DynamicObject newChapterDyn:newChapterDynList) {
			if(newChapterDyn.get(PERMCLASS)!=null) {
				DynamicObject entity = BusinessDataServiceHelper.newDynamicObject("bcm_permclass_entity");
				entity.set("entityname",newChapterDyn.getDataEntityType().getName());
				entity.set("fidmmodel",Long.valueOf(newChapterDyn.getLong("model.id")));
				entity.set("entityid",Long.valueOf(newChapterDyn.getLong("id")));
				entity.set(PERMCLASS,newChapterDyn.get(PERMCLASS));
				entityList.add(entity);
			}
		}
		if(entityList.size()!=0) {
			SaveServiceHelper.save(entityList.toArray(new DynamicObject[0]));
		}
	}
	
	

}
