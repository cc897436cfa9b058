/*
 * Runs a budget report section remotely and turns its result into a table for a disclosure
 * document. createReportSection reads the reportSection settings and component id from the module
 * properties, gets one member per report dimension from getDimMemberMap and report variable values
 * from getVarMap, and sends both to EbServiceHelper.execRptSection. It then downloads the result
 * file and converts it into a WordTableNode. Missing settings and remote errors come back as
 * failure results, while an empty result file or a dimension with no member raises KDBizException.
 * getDimMemberMap fills the dimension list that createFormularLogInfo records, so it must run
 * first.
 */
package kd.epm.far.business.fidm.module.calculate.ebReportSection;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.calculate.dto.FormularLogInfo;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.eb.EBReportsectionReader;
import kd.epm.far.business.eb.EbServiceHelper;
import kd.epm.far.business.eb.dto.EbMemberView;
import kd.epm.far.business.eb.dto.EbRptSectionExecMsResult;
import kd.epm.far.business.eb.dto.EbRptSectionExecParam;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.CalculateHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.helper.WordReportSectionHelper;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.LongUtil;

/**
 * @summary	预算报表切片计算
 */
public class EBReportSectionCalculate {

	private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(EBReportSectionCalculate.class);	

	/**
	 * 报表切片计算
	 * 
	 * @param dmModelId
	 * @param dimDefaultMemberMap
	 * @param moduleProperties
	 * @return
	 */
	public JSONObject createReportSection(Long dmModelId, List<DimensionInfo> dimDefaultMemberMap,
			JSONObject moduleProperties) {

		String msg;
		// The module name is used only to prefix the failure messages below.
		String moduleName = moduleProperties.getString("name");
		// 1.读取报表切片设置
		JSONObject reportSection = moduleProperties.getJSONObject("reportSection");
		if (reportSection == null) {
			msg = String.format(ResManager.loadKDString("%s：无报表切片的关键设置，请重新操作报表切片保存。", "ModuleDataGeneralHelper_2", "epm-far-business"),
					moduleName);
			return CalculateHelper.dataResultFail(msg);
		}

		// Used only to look up the model id sent to the remote call, which is taken from the
		// model's info rather than from dmModelId itself.
		ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);

		// The component id comes from specialMap.componentId with an empty default and is sent as
		// the report section id of the remote call.
		String componentId = DisclosureJsonHelper.getValue(moduleProperties, "specialMap", "componentId", "");

		EBReportsectionReader.getRptsection(LongUtil.toLong(componentId), true);

		// 报表选区为所有列
		String selectedarea = "ALL";
		// getDimMemberMap fills this list with the DimensionInfo of each resolved report
		// dimension, in reportDims order, and it is later returned as the dimension list of the
		// formula log.
		List<DimensionInfo> dimLogList = new ArrayList<>(20);

		// 2.获取维度成员参数和变量参数
		Map<String, EbMemberView> dimParamsVal = getDimMemberMap(dmModelId, dimDefaultMemberMap, reportSection,
				dimLogList);

		// Runs after getDimMemberMap, which has already cut each passed-in default dimension down
		// to its first member; getVarMap reads only the first member, so it sees the same
		// defaults.
		Map<String, Map<String, EbMemberView>> dimVarsVal = getVarMap(dmModelId, dimDefaultMemberMap, reportSection);

		// 3.远程执行报表切片
		EbRptSectionExecParam execParam = new EbRptSectionExecParam();
		execParam.setRptSectionId(LongUtil.toLong(componentId));
		execParam.setDimParamsVal(dimParamsVal);
		execParam.setModelId(modelStrategyEx.getModel().getModelInfo().getModelId());
		execParam.setDimVarsVal(dimVarsVal);
		// 3.1远程调用
		logger.info("eb createReportSection:" + DisclosureJsonHelper.toJSONString(execParam));
		// The outcome is checked in order below: a null result, a global error, per-section
		// errors, then the URL of the result file.
		EbRptSectionExecMsResult reportSectionResult = EbServiceHelper.execRptSection(execParam);

		if (reportSectionResult == null) {
			msg = String.format(ResManager.loadKDString("%s:关联编制报表的数据获取失败无效，详情请查看日志。", "ModuleDataGeneralHelper_17", "epm-far-business"),
					moduleName);
			return CalculateHelper.dataResultFail(msg);
		}

		if (StringUtils.isNotEmpty(reportSectionResult.getGlobalError())) {
			return CalculateHelper.dataResultFail(reportSectionResult.getGlobalError());
		}

		if (reportSectionResult.getErrorSectionInfo().size() > 0) {
			// Only the first message in the section error map is reported, even when several
			// sections failed.
			return CalculateHelper.dataResultFail(reportSectionResult.getErrorSectionInfo().values().stream().findFirst().get());
		}
		// 4.读取计算结果文件
		if (StringUtils.isEmpty(reportSectionResult.getTablesUrl())) {
			// An empty URL or unreadable file is thrown as KDBizException instead of being
			// returned as a failure result, so callers must handle both forms.
			msg = ResManager.loadKDString("预算切片计算结果为空，请检查日志。", "ModuleDataGeneralHelper_26", "epm-far-business");
			throw new KDBizException(msg);
		}
		byte[] excelData = DisclosureFileHelper.getFileBytes(reportSectionResult.getTablesUrl(), true);
		if (excelData == null) {
			msg = ResManager.loadKDString("预算切片计算结果为空，请检查日志。", "ModuleDataGeneralHelper_26", "epm-far-business");
			throw new KDBizException(msg);
		}

		WordTableNode tableNode = WordReportSectionHelper.getWordTableNode(moduleProperties, selectedarea, excelData);

		JSONObject result = new JSONObject();
		// The success payload holds an empty list, the table node as a JSON string and the formula
		// log, under list, tableNode and formular.
		result.put("list", new ArrayList(2));
		result.put("tableNode", JSON.toJSONString(tableNode));

		// 记录计算公式和公式解释
		FormularLogInfo formularLogInfo = createFormularLogInfo(dimLogList);
		result.put("formular", formularLogInfo);
		return CalculateHelper.dataResultSuccess(result);
	}

	/**
	 * 创建一个计算公式日志信息
	 * 
	 * @param dimLogList 维度列表
	 * @return
	 */
	protected FormularLogInfo createFormularLogInfo(List<DimensionInfo> dimLogList) {
		// The formula text is always empty; the dimension list is the one getDimMemberMap filled,
		// so that method must have run before this one.
		FormularLogInfo logInfo = new FormularLogInfo();
		logInfo.setText("");// 远程取数没有公式
		logInfo.setDimList(dimLogList);

		return logInfo;
	}

	/**
	 * Resolves one member per report dimension and converts it to an EbMemberView keyed by
	 * dimension number. Defaults come from the data set's default members, the passed-in list
	 * overrides them, and an explicit member_id in a reportDims entry wins over both. As side
	 * effects it appends to dimLogList and replaces the member lists of DimensionInfo objects from
	 * both lists, including the caller's, with a singleton list of their first member.
	 */
	protected Map<String, EbMemberView> getDimMemberMap(Long dmModelId, List<DimensionInfo> dimDefaultMemberMap,
			JSONObject reportSection, List<DimensionInfo> dimLogList) {
		Map<String, DimMemberInfo> dimMemberMap = new HashMap<String, DimMemberInfo>(20);
		Map<String, DimensionInfo> dimLogMap = new HashMap<String, DimensionInfo>(20);

		// The data set whose dimensions and default members bound which report dimensions can be
		// resolved.
		String defaultDataSet = reportSection.getString("defaultDataSet");

		ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
		// 查数据集所有维度的默认成员
		List<DimensionInfo> allDimList = modelStrategyEx.getDimMember().getDefaultMembers(defaultDataSet);
		for (DimensionInfo item : allDimList) {
			// Dimensions with no members are skipped, so they get no default and a report
			// dimension relying on one fails below.
			if (item.getMembers() == null || item.getMembers().size() == 0) {
				continue;
			}
			dimMemberMap.put(item.getNumber(), item.getMembers().get(0));

			item.setMembers(Collections.singletonList(item.getMembers().get(0)));
			dimLogMap.put(item.getNumber(), item);
		}
		// Runs second so a passed-in default replaces the data set default for the same dimension
		// number, e.g. data set Entity=E1 and passed-in Entity=E2 gives E2.
		for (DimensionInfo item : dimDefaultMemberMap) {
			if (item.getMembers() == null || item.getMembers().size() == 0) {
				continue;
			}
			dimMemberMap.put(item.getNumber(), item.getMembers().get(0));

			item.setMembers(Collections.singletonList(item.getMembers().get(0)));
			dimLogMap.put(item.getNumber(), item);
		}

		// 按报表维度取成员
		Map<String, DimMemberInfo> dimMemberResult = new HashMap<String, DimMemberInfo>(20);

		for (Object dimObject : reportSection.getJSONArray("reportDims")) {
			JSONObject dim = (JSONObject) dimObject;
			if (dim == null) {
				continue;
			}
			String dimNumber = dim.getString("dim_number");
			if (StringUtils.isEmpty(dimNumber)) {
				continue;
			}

			// Report dimensions that are not among the data set's dimensions are dropped without
			// error.
			DimensionInfo dimensionInfo = DimensionUtils.getDimByNumber(allDimList, dimNumber);
			if (dimensionInfo == null) {
				continue;
			}
			// 设置了成员取成员，否则取默认值
			if (StringUtils.isNotEmpty(dim.getString("member_id"))) {
				// A member_id that is present but not a valid long drops the dimension without
				// falling back to the default member.
				if (LongUtil.isvalidLong(dim.getLong("member_id"))) {

					DimMemberInfo memberInfo = new DimMemberInfo();
					memberInfo.setId(dim.getLong("member_id"));
					memberInfo.setName(dim.getString("member_name"));
					memberInfo.setNumber(dim.getString("member_number"));
					memberInfo.setViewId(TypeUtils.convertValueToLong(dim.getString("member_viewId")));

					// The explicit member replaces the member list on the data set's DimensionInfo
					// before that object is logged.
					dimensionInfo.setMembers(Collections.singletonList(memberInfo));
					dimLogList.add(dimensionInfo);
					dimMemberResult.put(dimNumber, memberInfo);
				}
				continue;
			}

			// Without an explicit member a default is required; a missing one aborts the whole
			// calculation with KDBizException naming the dimension.
			if (dimMemberMap.get(dimNumber) == null) {
				String msg = String
						.format(ResManager.loadKDString("%s未设置成员数据。", "ModuleDataGeneralHelper_25", "epm-far-business"),
								dimensionInfo.getName());
				throw new KDBizException(msg);
			}
			dimMemberResult.put(dimNumber, dimMemberMap.get(dimNumber));

			// 记录维度日志
			if (dimLogMap.get(dimNumber) != null) {
				dimLogList.add(dimLogMap.get(dimNumber));
			}
		}

		// 处理初始请求维度参数
		Map<String, EbMemberView> dimMemberViewResult = new LinkedHashMap<String, EbMemberView>(
				dimMemberResult.size());
		for (Map.Entry<String, DimMemberInfo> item : dimMemberResult.entrySet()) {
			DimMemberInfo member = item.getValue();
			if (member == null) {
				continue;
			}

			EbMemberView memberView = new EbMemberView();
			memberView.setMemberNumber(member.getNumber());
			// A positive view id on the member is used as is; otherwise the dimension's first
			// default view is taken, and if none is found the view id stays unset.
			if (member.getViewId() > 0) {
				memberView.setViewId(member.getViewId());
			} else {
				// 读取维度视图，取其中一个
				DynamicObjectCollection views = EBReportsectionReader.getDefaultViewByDim(dmModelId, item.getKey());
				if (views.size() > 0) {
					memberView.setViewId(views.get(0).getLong("id"));
				}
			}
			dimMemberViewResult.put(item.getKey(), memberView);
		}

		return dimMemberViewResult;
	}

	/**
	 * Builds the variable values for the remote call as dimension number to (variable number to
	 * EbMemberView). Each reportVars entry needs both number and dim_number. Its member is the
	 * entry's own member when member_number is set, else the dimension's default from the data set
	 * or the passed-in list, else none. Variables left with no member are absent from the result.
	 */
	protected Map<String, Map<String, EbMemberView>> getVarMap(Long dmModelId, List<DimensionInfo> dimDefaultMemberMap,
			JSONObject reportSection) {

		Map<String, Map<String, DimMemberInfo>> dimVarsVal = new LinkedHashMap<String, Map<String, DimMemberInfo>>(2);
		// 维度默认成员
		Map<String, DimMemberInfo> dimMemberMap = new HashMap<String, DimMemberInfo>(20);

		String defaultDataSet = reportSection.getString("defaultDataSet");

		// Defaults are rebuilt here with the same precedence as in getDimMemberMap: data set
		// first, then the passed-in list.
		ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
		// 查数据集所有维度的默认成员
		List<DimensionInfo> allDimList = modelStrategyEx.getDimMember().getDefaultMembers(defaultDataSet);
		for (DimensionInfo item : allDimList) {
			if (item.getMembers() == null || item.getMembers().size() == 0) {
				continue;
			}
			dimMemberMap.put(item.getNumber(), item.getMembers().get(0));
		}
		// 传入的默认成员覆盖数据集默认成员
		for (DimensionInfo item : dimDefaultMemberMap) {
			if (item.getMembers() == null || item.getMembers().size() == 0) {
				continue;
			}
			dimMemberMap.put(item.getNumber(), item.getMembers().get(0));
		}

		// 取本模块的变量值
		Map<String, DimMemberInfo> vars = new HashMap<String, DimMemberInfo>(20);
		// Without a reportVars array the result is an empty map.
		JSONArray reportVars = reportSection.getJSONArray("reportVars");
		if (reportVars != null) {
			for (Object dimObject : reportVars) {
				JSONObject dim = (JSONObject) dimObject;
				if (dim == null) {
					continue;
				}

				String number = dim.getString("number");
				String dimNumber = dim.getString("dim_number");
				if (StringUtils.isEmpty(dimNumber) || StringUtils.isEmpty(number)) {
					continue;
				}
				// Each variable starts as number to null, where null means no member was found
				// yet.
				vars = new HashMap<String, DimMemberInfo>(20);
				vars.put(number, null);

				DimensionInfo dimensionInfo = DimensionUtils.getDimByNumber(allDimList, dimNumber);
				// A dimension outside the data set keeps the null value, so its variable is
				// dropped during conversion.
				if (dimensionInfo != null) {
					if (dimMemberMap.get(dimNumber) != null) {
						vars.put(number, dimMemberMap.get(dimNumber));
					}

					// Here member_number, not member_id as in getDimMemberMap, decides whether the
					// entry's own member overrides the default.
					if (StringUtils.isNotEmpty(dim.getString("member_number"))) {
						DimMemberInfo memberInfo = new DimMemberInfo();
						memberInfo.setId(dim.getLong("member_id"));
						memberInfo.setName(dim.getString("member_name"));
						memberInfo.setNumber(dim.getString("member_number"));
						memberInfo.setViewId(TypeUtils.convertValueToLong(dim.getString("member_viewId")));
						vars.put(number, memberInfo);
					}
				}

				// The first variable of a dimension is stored with its possible null, while later
				// ones add only non-null members; e.g. v2 with no member then v1 with M1 gives
				// {v2:null, v1:M1}, and conversion skips v2, leaving {v1:M1}.
				if (dimVarsVal.get(dimNumber) == null) {
					dimVarsVal.put(dimNumber, vars);
				} else {
					Map<String, DimMemberInfo> curVars = dimVarsVal.get(dimNumber);
					for (Map.Entry<String, DimMemberInfo> item : vars.entrySet()) {
						if (item.getValue() != null) {
							curVars.put(item.getKey(), item.getValue());
						}
					}
				}
			}
		}
		// 处理初始请求维度参数
		Map<String, Map<String, EbMemberView>> dimMemberViewResult = new LinkedHashMap<String, Map<String, EbMemberView>>(
				dimVarsVal.size());

		for (Map.Entry<String, Map<String, DimMemberInfo>> entry : dimVarsVal.entrySet()) {

			if (entry.getValue() == null) {
				continue;
			}
			Map<String, EbMemberView> dimMemberDetailResult = new LinkedHashMap<String, EbMemberView>(
					entry.getValue().size());
			for (Map.Entry<String, DimMemberInfo> item : entry.getValue().entrySet()) {
				DimMemberInfo member = item.getValue();
				if (member == null) {
					continue;
				}

				EbMemberView memberView = new EbMemberView();
				memberView.setMemberNumber(member.getNumber());
				// Same view rule as in getDimMemberMap: a positive view id, else the dimension's
				// first default view, else unset.
				if (member.getViewId() > 0) {
					memberView.setViewId(member.getViewId());
				} else {
					// 读取维度视图，取其中一个
					DynamicObjectCollection views = EBReportsectionReader.getDefaultViewByDim(dmModelId, entry.getKey());
					if (views.size() > 0) {
						memberView.setViewId(views.get(0).getLong("id"));
					}
				}
				dimMemberDetailResult.put(item.getKey(), memberView);
			}

			dimMemberViewResult.put(entry.getKey(), dimMemberDetailResult);
		}
		return dimMemberViewResult;
	}
}
