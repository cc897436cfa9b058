/*
 * Computes a consolidation report section module. It reads the module's reportSection settings,
 * resolves one member number per report dimension, calls the consolidation service for the
 * section's Excel data and turns that data into a serialized table node. Missing settings or
 * missing remote data come back as CalculateHelper failure results. A dimension with no member
 * that can be resolved throws a KDBizException from getDimMemberMap. The resolved dimensions are
 * also collected into the formula log returned with the result.
 */
package kd.epm.far.business.fidm.module.calculate.reportSection;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.bcm.BCMMsServiceHelper;
import kd.epm.far.business.bcm.dto.ReportSectionResult;
import kd.epm.far.business.common.dataset.calculate.dto.FormularLogInfo;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.CalculateHelper;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.helper.WordReportSectionHelper;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.LongUtil;

/**
 * @summary	合并报表切片计算
 */
public class ReportSectionCalculate {

	private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(ReportSectionCalculate.class);

	/**
	 * Asks the consolidation service for the report section's Excel data with one member per
	 * report dimension, and turns the selected area into a table node.
	 */
	public JSONObject createReportSection(Long dmModelId, List<DimensionInfo> dimDefaultMemberMap,
			JSONObject moduleProperties) {
		String msg;
		String moduleName = moduleProperties.getString("name");
		// 1.读取报表切片设置
		JSONObject reportSection = moduleProperties.getJSONObject("reportSection");
		// Missing settings return a failure result that names the module instead of throwing.
		if (reportSection == null) {
			msg = String.format(ResManager.loadKDString("%s：无报表切片的关键设置，请重新操作报表切片保存。", "ModuleDataGeneralHelper_2", "epm-far-business"),
					moduleName);
			return CalculateHelper.dataResultFail(msg);
		}
		// The component id is read from specialMap with "" as the default and converted by
		// LongUtil.toLong for the remote call.
		String componentId = DisclosureJsonHelper.getValue(moduleProperties, "specialMap", "componentId", "");
		String selectedarea = reportSection.getString("selectedarea");
		// An unset area is sent to the service as "ALL" and passed the same way to the table
		// builder.
		if (StringUtils.isEmpty(selectedarea)) {
			selectedarea = "ALL";
		}

		// 2.获取维度成员
		List<DimensionInfo> dimLogList = new ArrayList<>(20);
		// dimLogList is filled as a side effect with the resolved dimensions, in reportDims order.
		Map<String, String> dimMembers = getDimMemberMap(dmModelId, dimDefaultMemberMap, reportSection, dimLogList);

		// 3.远程执行报表切片
		Map<String, Object> params = new HashMap<>(4);
		params.put("componentId", LongUtil.toLong(componentId));
		params.put("dimMembers", dimMembers);
		params.put("selectedarea", selectedarea);
		logger.info("bcm createReportSection:" + JSON.toJSONString(params));
		// The parameters are logged before the call. A null result or null Excel data then returns
		// a failure result that points to the log.
		ReportSectionResult reportSectionResult = BCMMsServiceHelper.getExcelDataByReportsection(params);
		if (reportSectionResult == null || reportSectionResult.getExcelData() == null) {
			msg = String.format(ResManager.loadKDString("%s:关联编制报表的数据获取失败无效，详情请查看日志。", "ModuleDataGeneralHelper_17", "epm-far-business"),
					moduleName);
			return CalculateHelper.dataResultFail(msg);
		}

		// 4.生成表格
		WordTableNode tableNode = WordReportSectionHelper.getWordTableNode(moduleProperties, selectedarea, reportSectionResult.getExcelData());

		JSONObject result = new JSONObject();
		// The result holds an empty list and the table node as JSON text. The formula log has
		// empty text and only the dimension list.
		result.put("list", new ArrayList(2));
		result.put("tableNode", JSON.toJSONString(tableNode));

		FormularLogInfo formularLogInfo = new FormularLogInfo();
		formularLogInfo.setText("");
		formularLogInfo.setDimList(dimLogList);
		result.put("formular", formularLogInfo);
		return CalculateHelper.dataResultSuccess(result);
	}

	/**
	 * One member number per report dimension: an explicit member of the report dimension wins,
	 * then the caller's default, then the dataset default. A dimension without any stops the
	 * calculation.
	 */
	protected Map<String, String> getDimMemberMap(Long dmModelId, List<DimensionInfo> dimDefaultMemberMap,
			JSONObject reportSection, List<DimensionInfo> dimLogList) {
		ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
		// Dataset defaults come from the section's defaultDataSet, and each dimension's first
		// default member seeds dimMemberMap.
		List<DimensionInfo> allDimList = modelStrategyEx.getDimMember().getDefaultMembers(reportSection.getString("defaultDataSet"));

		Map<String, DimMemberInfo> dimMemberMap = new HashMap<>(20);
		for (DimensionInfo item : allDimList) {
			if (item.getMembers() != null && item.getMembers().size() > 0) {
				dimMemberMap.put(item.getNumber(), item.getMembers().get(0));
			}
		}
		// Caller defaults are applied second and overwrite dataset defaults for the same dimension
		// number, which gives them priority. Dimensions with no members are skipped.
		for (DimensionInfo item : dimDefaultMemberMap) {
			if (item.getMembers() != null && item.getMembers().size() > 0) {
				dimMemberMap.put(item.getNumber(), item.getMembers().get(0));
			}
		}

		Map<String, String> result = new LinkedHashMap<>(20);
		// With no reportDims the map is empty, so no members are sent.
		if (reportSection.getJSONArray("reportDims") == null) {
			return result;
		}
		for (Object dimObject : reportSection.getJSONArray("reportDims")) {
			JSONObject dim = (JSONObject) dimObject;
			if (dim == null || StringUtils.isEmpty(dim.getString("dim_number"))) {
				continue;
			}
			String dimNumber = dim.getString("dim_number");
			// A report dimension missing from the model's dimension list is skipped without an
			// error.
			DimensionInfo dimensionInfo = DimensionUtils.getDimByNumber(allDimList, dimNumber);
			if (dimensionInfo == null) {
				continue;
			}
			DimMemberInfo member;
			// An explicit member number in the section setting wins, and only its id, number and
			// name are taken from the JSON.
			if (StringUtils.isNotEmpty(dim.getString("member_number"))) {
				member = new DimMemberInfo();
				member.setId(dim.getLong("member_id"));
				member.setNumber(dim.getString("member_number"));
				member.setName(dim.getString("member_name"));
			} else {
				member = dimMemberMap.get(dimNumber);
			}
			// Example: reportDims holds dimension A with member_number "M1" and dimension B with
			// none. A resolves to M1. B takes the caller default if there is one, and otherwise
			// the dataset default. If B has neither, the exception names dimension B.
			if (member == null) {
				String msg = String.format(ResManager.loadKDString("%s未设置成员数据。", "ModuleDataGeneralHelper_25", "epm-far-business"),
						dimensionInfo.getName());
				throw new KDBizException(msg);
			}
			// The DimensionInfo from allDimList is changed in place to hold only the chosen
			// member, so the logged dimension shows the member actually used.
			dimensionInfo.setMembers(Collections.singletonList(member));
			dimLogList.add(dimensionInfo);
			// The map is keyed by the section's dim_number and keeps reportDims order. A repeated
			// dim_number keeps its last member, while its dimension is logged twice.
			result.put(dimNumber, member.getNumber());
		}
		return result;
	}
}
