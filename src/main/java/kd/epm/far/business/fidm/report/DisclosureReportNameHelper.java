/*
 * Builds and validates names for disclosure report instances stored in fidm_report.
 * createReportName reads the template's name-rule entries, collects the distinct entity members
 * from the selected dimensions, and builds one name per entity from rule segments and their
 * separators. getReportFilter sets the scope that both getMaxDesq, for sequence numbers, and the
 * throwing checkReportName, for uniqueness, query. The checkReportName overloads that return
 * ResultInfo check a renamed report without throwing.
 */
package kd.epm.far.business.fidm.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.f7.base.MutilF7DimsionUtils;
import kd.epm.far.business.common.f7.dto.MutilF7DimsionInfo;
import kd.epm.far.business.common.f7.dto.MutilF7MemberInfo;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.ModelInfo;
import kd.epm.far.business.common.util.FarNumberRule;
import kd.epm.far.business.common.util.ResultInfo;
import kd.epm.far.business.fidm.report.dto.ReportNameResult;
import kd.epm.far.common.common.util.DateTimeUtils;
import kd.epm.far.common.common.util.GlobalIdUtil;
import kd.epm.far.common.common.util.LongUtil;
import kd.epm.far.common.common.util.QFBuilder;

/**
 * 披露实例名称生成辅助类
 */
public class DisclosureReportNameHelper {

	/**
	 * Property names of fidm_report used in the query filters; the epm entity, budget period and
	 * version columns are filtered for EB models, and the bcm entity, year and period columns for
	 * other model types.
	 */
	private static final String FIELD_MODEL = "model";
	private static final String FIELD_ISPREVIEW = "ispreview";
	private static final String FIELD_NAME = "name";
	private static final String FIELD_BCMENTITY = "bcmentity";
	private static final String FIELD_PERIOD = "period";
	private static final String FIELD_YEAR = "year";
	private static final String FIELD_SCENARIO = "scenario";
	private static final String FIELD_EPMENTITY = "epmentity";
	private static final String FIELD_BUDGETPERIOD = "budgetperiod";
	private static final String FIELD_VERSION = "version";
	private static final String FIELD_DATATYPE = "datatype";
	

	/**
	 * Throws KDBizException, checking in this order: empty name, FarNumberRule word rule, length
	 * over 100, then an existing report with the same name in the same scope. The empty check
	 * comes first so later steps never see null or an empty name.
	 */
	public static void checkReportName(Long dmModelId, Long templateId, List<MutilF7DimsionInfo> mutilF7DimsionInfos, String reportName) {
		if (StringUtils.isEmpty(reportName)) {
			throw new KDBizException(ResManager.loadKDString("报告名称不能为空。", "ReportGenerateEditPlugin_1",
					"epm-far-business", new Object[0]));
		}
		ResultInfo wordNameRes = FarNumberRule.checkWordName(reportName);
		if (!wordNameRes.isSuccess()) {
			throw new KDBizException(wordNameRes.getMessage());
		}
		if (reportName.length() > 100) {
			throw new KDBizException(
					ResManager.loadKDString("报告名称长度超过限制，最大长度为100。", "ReportServiceHelper_12", "epm-far-business", new Object[0]));
		}
		// Uniqueness is scoped to this model, this template and the selected dimension members, so
		// the same name can exist under another template or entity.
		QFBuilder qFilter = getReportFilter(dmModelId, templateId, mutilF7DimsionInfos);
		qFilter.add(new QFilter("name", "=", reportName));
		
		if (QueryServiceHelper.exists("fidm_report", qFilter.toArray())) {
			throw new KDBizException(
					ResManager.loadKDString("报告名称已存在。", "ReportGenerateEditPlugin_4", "epm-far-business", new Object[0]));
		}

	}

	/**
	 * 获取披露过滤条件
	 */
	private static QFBuilder getReportFilter(Long dmModelId, Long templateId,
			List<MutilF7DimsionInfo> mutilF7DimsionInfos) {
		// The model type decides which report columns carry the selected members, because EB
		// reports store budget period, version and epm entity instead of year, period and bcm
		// entity.
		ModelInfo modelInfo = new ModelStrategyEx(dmModelId).getModel().getModelInfo();
		QFBuilder reportFilter = new QFBuilder();
		
		if (DisModelTypeEnum.EB.getType().equalsIgnoreCase(modelInfo.getModelType())) {
			//版本
			List<Long> versionIds = MutilF7DimsionUtils.getMemberId(mutilF7DimsionInfos, "version");
			// A dimension with no selected members adds no condition, so the filter then spans
			// every value of that column; an "in" condition matches a report whose column equals
			// any selected member.
			if(versionIds.size()>0) {
				reportFilter.add(new QFilter(FIELD_VERSION, "in", versionIds));
			}
			
			//预算期间
			List<Long> budgetPeriodIds = MutilF7DimsionUtils.getMemberId(mutilF7DimsionInfos, "budgetPeriod");
			if(budgetPeriodIds.size()>0) {
				reportFilter.add(new QFilter(FIELD_BUDGETPERIOD, "in", budgetPeriodIds));
			}
			
			//组织
			List<Long> entityIds = MutilF7DimsionUtils.getMemberId(mutilF7DimsionInfos, "entity");
			if(entityIds.size()>0) {
				reportFilter.add(new QFilter(FIELD_EPMENTITY, "in", entityIds));
			}
		} 
		else {
			//年
			List<Long> yearIds = MutilF7DimsionUtils.getMemberId(mutilF7DimsionInfos, "year");
			if(yearIds.size()>0) {
				reportFilter.add(new QFilter(FIELD_YEAR, "in", yearIds));
			}
			
			//期间
			List<Long> periodIds = MutilF7DimsionUtils.getMemberId(mutilF7DimsionInfos, "period");
			if(periodIds.size()>0) {
				reportFilter.add(new QFilter(FIELD_PERIOD, "in", periodIds));
			}
			
			//组织
			List<Long> entityIds = MutilF7DimsionUtils.getMemberId(mutilF7DimsionInfos, "entity");
			if(entityIds.size()>0) {
				reportFilter.add(new QFilter(FIELD_BCMENTITY, "in", entityIds));
			}
		}
		
		// Template and model are always constrained, whatever the dimension selection.
		reportFilter.add("template", "=", templateId);
		reportFilter.add(FIELD_MODEL, "=", dmModelId);		
		
		return reportFilter;

	}

	/**
	 * Returns one ReportNameResult per distinct entity member. Throws if the template is missing,
	 * it has no name-rule entries, the entity dimension is absent or empty, or any generated name
	 * fails checkReportName.
	 */
	public static List<ReportNameResult> createReportName(Long dmModelId, Long templateId,
			List<MutilF7DimsionInfo> mutilF7DimsionInfos) {
		DynamicObject template = BusinessDataServiceHelper.loadSingle(templateId, "fidm_template");
		if (template == null) {
			throw new KDBizException(ResManager.loadKDString("报告模板数据不存在。", "DisclosureServiceHelper_7", "epm-far-business",
					new Object[0]));
		}
		DynamicObjectCollection reportNameRule = template.getDynamicObjectCollection("reportnamedefined");
		if (reportNameRule.size() == 0) {
			throw new KDBizException(ResManager.loadKDString("请在报告模板编辑中定义名称规则。", "DisclosureServiceHelper_22",
					"epm-far-business", new Object[0]));
		}
		MutilF7DimsionInfo entityDim = MutilF7DimsionUtils.getDimInfo(mutilF7DimsionInfos, "entity");
		if (entityDim == null || entityDim.getMemberInfos().size() == 0) {
			throw new KDBizException(ResManager.loadKDString("组织维度不能为空。", "ReportGenerateEditPlugin_5", "epm-far-business", new Object[0]));
		}
		// Deduplicates entities by id in first-seen order and skips entries without a member; only
		// non-range member infos are read here.
		List<DimMemberInfo> entityList = new ArrayList<>(entityDim.getNotRangeMemberInfos().size());
		for(MutilF7MemberInfo entityMember : entityDim.getNotRangeMemberInfos())
		{
			if(entityMember.getMember() == null)
			{
				continue;
			}
			DimMemberInfo find = entityList.stream().filter(m -> m.getId().equals(entityMember.getMember().getId())).findFirst().orElse(null);
			if(find == null)
			{
				entityList.add(entityMember.getMember());
			}
		}
		// Maximum sequence per entity id is read once, before any name is built, from reports in
		// the same filter scope.
		Map<Long, Integer> entityMaxDsq = getMaxDesq(dmModelId,templateId,mutilF7DimsionInfos);
		List<ReportNameResult> reportNameResults = new ArrayList<>(entityDim.getMemberInfos().size());
		for (DimMemberInfo entityMember : entityList) {
			String reportName = "";
			int reportDsq = 0;
			String reportNameStr = "";
			// Rule entries are applied in collection order; each appends its text and then its own
			// separator via addBreakCombo.
			for (DynamicObject reportNameDy : reportNameRule) {
				String fieldName = reportNameDy.getString("fieldname");
				// The first three characters of fieldname select the segment kind, so fieldname
				// must have at least three characters.
				String fieldType = fieldName.substring(0, 3);
				if ("dim".equals(fieldType)) {
					//维值
					String dimInfo = fieldName.substring(3, fieldName.length());
					// The text after the prefix must contain "/"; the part after the first "/" is
					// cut at "_". For example "dimabc/period_2" gives "abc/period_2", then
					// "period_2", then "period".
					String dimNumber = dimInfo.split("/")[1];
					dimNumber = dimNumber.split("_")[0];
					MutilF7DimsionInfo dimsionInfo = MutilF7DimsionUtils.getDimInfo(mutilF7DimsionInfos, dimNumber);
					// A rule naming a dimension that is not among the selected ones is skipped
					// entirely, separator included.
					if (dimsionInfo == null) {
						continue;
					}
					// Non-entity dimensions use only the first selected member: valuetype "1"
					// appends its number, "2" its name; any other valuetype appends nothing but
					// the separator is still added.
					if(!"entity".equalsIgnoreCase(dimNumber))
					{
						String valuetype = reportNameDy.getString("valuetype");
						if ("1".equals(valuetype)) {
							if (dimsionInfo.getMemberInfos().size() > 0) {
								String number = dimsionInfo.getMemberInfos().get(0).getNumber();
								reportNameStr += number;
							}
						} else if ("2".equals(valuetype)) {
							if (dimsionInfo.getMemberInfos().size() > 0) {
								String number = dimsionInfo.getMemberInfos().get(0).getName();
								reportNameStr += number;
							}
						}
					}else{
						// The entity segment uses the current loop entity, which is what makes the
						// names differ per entity.
						String valuetype = reportNameDy.getString("valuetype");
						if ("1".equals(valuetype)) {
							String number = entityMember.getNumber();
							reportNameStr += number;
						} else if ("2".equals(valuetype)) {
							String name = entityMember.getName();
							reportNameStr += name;
						}
					}
					reportNameStr = addBreakCombo(reportNameStr, reportNameDy);
				} else if ("val".equals(fieldType)) {
					// 固定值
					String value = reportNameDy.getString("value");
					reportNameStr += value;
					reportNameStr = addBreakCombo(reportNameStr, reportNameDy);
				} else if ("dsq".equals(fieldType)) {
					// Sequence is the entity's highest stored desq plus one, treating missing or
					// negative as 0: stored maximum 3 gives 4, no stored report gives 1.
					Integer desq = 0;
					desq = entityMaxDsq.get(entityMember.getId());
					if(desq == null || desq < 0){
						desq = 0;
					}
					desq += 1;
					reportNameStr += desq;
					// Kept for the result; if several sequence rules exist, each writes the same
					// value.
					reportDsq = desq;
					reportNameStr = addBreakCombo(reportNameStr, reportNameDy);
				} else if ("dat".equals(fieldType)) {
					String valuetype = reportNameDy.getString("valuetype");
					// Today's date is formatted as yyyy-MM-dd and split into year, month and day
					// parts; valuetype "3" appends dd, "4" MMdd, "5" yyyyMMdd, others nothing.
					String date = DateTimeUtils.format(new Date(), "yyyy-MM-dd");
					String[] datesplit = date.split("-");
					String day = datesplit[2];
					String month = datesplit[1];
					String year = datesplit[0];
					if ("3".equals(valuetype)) {
						reportNameStr += day;
					} else if ("4".equals(valuetype)) {
						reportNameStr += month + day;
					} else if ("5".equals(valuetype)) {
						reportNameStr += year + month + day;
					}
					reportNameStr = addBreakCombo(reportNameStr, reportNameDy);
				} else if ("tna".equals(fieldType)) {
					reportNameStr += template.getString("name");
					reportNameStr = addBreakCombo(reportNameStr, reportNameDy);
				} else if ("tnm".equals(fieldType)) {
					reportNameStr += template.getString("number");
					reportNameStr = addBreakCombo(reportNameStr, reportNameDy);
				}
			}
			// If every segment produced nothing, the name falls back to the entity name, "_" and a
			// newly generated global long id.
			if (!StringUtils.isEmpty(reportNameStr)) {
				reportName = reportNameStr;
			} else {
				reportName = entityMember.getName() + "_" + GlobalIdUtil.genGlobalLongId();
			}
			// Each name is checked against stored reports as it is built; the first failure throws
			// and no results are returned for any entity.
			checkReportName(dmModelId, templateId, mutilF7DimsionInfos, reportName);
			ReportNameResult reportNameResult = new ReportNameResult();
			reportNameResult.setName(reportName);
			reportNameResult.setDesq(reportDsq);
			reportNameResult.setEntityMember(entityMember);
			reportNameResults.add(reportNameResult);
		}
		return reportNameResults;
	}

	/**
	 * Maps entity id to the highest desq among reports matching getReportFilter for the same
	 * arguments.
	 */
	private static Map<Long, Integer> getMaxDesq(Long dmModelId, Long templateId,
			List<MutilF7DimsionInfo> mutilF7DimsionInfos) {
		Map<Long, Integer> entityMap = new HashMap<>(100);
		QFBuilder qfBuilder = getReportFilter(dmModelId, templateId, mutilF7DimsionInfos);
		String selectField = "epmentity.id, bcmentity.id, name,desq";
		DynamicObjectCollection reportList = QueryServiceHelper.query("fidm_report", selectField, qfBuilder.toArray());
		int dsq = 0;
		for(DynamicObject report : reportList)
		{
			Integer desq = report.getInt("desq");
			// The entity id is taken from epmentity, then replaced by bcmentity when
			// LongUtil.isvalidLong accepts it; reports with neither are skipped.
			Long entityId = 0L;
			Long epmentity = report.getLong("epmentity.id");
			Long bcmentity = report.getLong("bcmentity.id");
			if(LongUtil.isvalidLong(epmentity))
			{
				entityId = epmentity;
			}
			if(LongUtil.isvalidLong(bcmentity))
			{
				entityId = bcmentity;
			}
			if(!LongUtil.isvalidLong(entityId))
			{
				continue;
			}
			// Keeps only the largest desq per entity, whatever order rows arrive in.
			if(entityMap.get(entityId) == null)
			{
				entityMap.put(entityId, desq);
			}else if(desq > entityMap.get(entityId))
			{
				entityMap.put(entityId, desq);
			}
		}
		return entityMap;
	}

	/**
	 * breakcombo "1" appends "-", "2" ".", "3" a space; "4" or any other value appends nothing. A
	 * null breakcombo throws, since a switch on a String dereferences it.
	 */
	private static String addBreakCombo(String result, DynamicObject reportName) {
		String breakcombo = reportName.getString("breakcombo");
		switch (breakcombo) {
		case "1":
			result += "-";
			break;
		case "2":
			result += ".";
			break;
		case "3":
			result += " ";
			break;
		case "4":
			break;
		}
		return result;
	}

	/**
	 * 修改时核对名称
	 */
	public static ResultInfo checkReportName(long modelId, DynamicObject report, String newName, String modelType) {
		// Rename scope: same model and template, non-preview reports only, excluding this report
		// by id so keeping its current name is not a duplicate.
		List<QFilter> qFilters = new ArrayList<>(10);
		qFilters.add(new QFilter(FIELD_MODEL, "=", modelId));
		qFilters.add(new QFilter("template.id", "=", report.getLong("template.id")));
		qFilters.add(new QFilter(FIELD_ISPREVIEW, "=", "0"));
		qFilters.add(new QFilter("id", "!=", report.getLong("id")));
		qFilters.add(new QFilter(FIELD_NAME, "=", newName));
		// CM and RPT models also match bcm entity, year, period and scenario; EB models match epm
		// entity, budget period, version and data type; other model types keep only the base
		// conditions.
		if (DisModelTypeEnum.CM.getType().equals(modelType)
				|| DisModelTypeEnum.RPT.getType().equals(modelType)) {
			qFilters.add(new QFilter(FIELD_BCMENTITY, "=", report.getLong("bcmentity_id")));
			qFilters.add(new QFilter(FIELD_YEAR, "=", report.getLong("year_id")));
			qFilters.add(new QFilter(FIELD_PERIOD, "=", report.getLong("period_id")));
			qFilters.add(new QFilter(FIELD_SCENARIO, "=", report.getLong("scenario_id")));
		} else if (DisModelTypeEnum.EB.getType().equals(modelType)) {
			qFilters.add(new QFilter(FIELD_EPMENTITY, "=", report.getLong("epmentity_id")));
			qFilters.add(new QFilter(FIELD_BUDGETPERIOD, "=", report.getLong("budgetperiod_id")));
			qFilters.add(new QFilter(FIELD_VERSION, "=", report.getLong("version_id")));  
			qFilters.add(new QFilter(FIELD_DATATYPE, "=", report.getLong("datatype_id")));
		}
		return checkReportName(newName, qFilters);
	}

	/**
	 * Reports failures as ResultInfo instead of throwing, and skips the FarNumberRule word check
	 * that the throwing overload applies.
	 */
	public static ResultInfo checkReportName(String name, List<QFilter> qFilters) {
		if (StringUtils.isEmpty(name)) {
			return ResultInfo.fail(
					ResManager.loadKDString("报告名称不能为空。", "ReportServiceHelper_11", "epm-far-business", new Object[0]));
		}
		if (name.length() > 100) {
			return ResultInfo.fail(
					ResManager.loadKDString("报告名称长度超过限制，最大长度为100。", "ReportServiceHelper_12", "epm-far-business", new Object[0]));
		}
		// Adds to the caller's list, so the caller's qFilters grows by this name condition after
		// the call.
		qFilters.add(new QFilter(FIELD_NAME, "=", name));
		boolean exists = QueryServiceHelper.exists("fidm_report", qFilters.toArray(new QFilter[0]));
		if (exists) {
			return ResultInfo.fail(
					ResManager.loadKDString("报告名称已存在。", "ReportServiceHelper_13", "epm-far-business", new Object[0]));
		}
		return ResultInfo.success();
	}

}
