/*
 * Produces a report-slice table. createReportSection checks and repairs the slice settings, then
 * resolves members for the page and record dimensions, falling back to global default members
 * where a slice dimension lists none. It sends them to an export service that returns a file URL,
 * downloads the Excel bytes and turns the selected range into a Word table node. The two
 * member-map builders share dimLogList, so each dimension is logged once; the page pass runs
 * first, so its entry wins. That list becomes the formula log in the result. Missing settings or
 * an empty URL give a fail result, while a failed repair or an empty download throws
 * KDBizException.
 */
package kd.epm.far.business.emr.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.calculate.dto.FormularLogInfo;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.business.emr.EMRFieldHelper;
import kd.epm.far.business.emr.EMRMemberHelper;
import kd.epm.far.business.emr.api.EMRMsServiceHelper;
import kd.epm.far.business.emr.dto.EMRFieldDisplayInfo;
import kd.epm.far.business.emr.dto.EMRMemberDisplayInfo;
import kd.epm.far.business.emr.dto.EMRReportExportDto;
import kd.epm.far.business.emr.module.dto.EMRReportSectionDisplayVo;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.CalculateHelper;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.helper.WordReportSectionHelper;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

/**
 * @des 报表切片计算
 */
public class EMRReportSectionCalculate {

    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(EMRReportSectionCalculate.class);

    /**
     * The success result has three keys: "list", which is always empty; "tableNode", the table
     * node as a JSON string; and "formular", the log of dimensions with their resolved members.
     */
    public JSONObject createReportSection(ModelDisplayInfoEx modelDisplayInfoEx,
                                          List<DimensionInfo> dimDefaultMemberMap, JSONObject moduleProperties) {

        String msg = "";
        String moduleName = moduleProperties.getString("name");
        JSONObject reportSection = moduleProperties.getJSONObject("reportSection");
        if (reportSection == null) {
            msg = String.format(ResManager.loadKDString("%s：无报表切片的关键设置，请重新操作报表切片保存。", "ModuleDataGeneralHelper_2", "epm-far-business", new Object[0]), moduleName);
            return CalculateHelper.dataResultFail(msg);
        }

        //修复报表切片参数
        EMRReportSectionDisplayVo sectionDisplayVo = EMRReportSectionHelper.repairReportSection(modelDisplayInfoEx.getModelDisplayInfo().getId(), moduleProperties);
        // Unlike the missing-settings case, a failed repair is thrown instead of being returned as
        // a fail result.
        if (sectionDisplayVo == null) {
            msg = ResManager.loadKDString("管报切片请求参数异常，详情请查看日志或者刷新重进。", "ModuleDataGeneralHelper_29", "epm-far-business", new Object[0]);
            throw new KDBizException(msg);
        }

        // The ids default to 0 when the path is absent. The range defaults to "ALL" when it is
        // absent, and also when it is an empty string.
        Long templateId = DisclosureJsonHelper.getValue(moduleProperties, "emrReportSection", "template", "id", 0L);
        Long rptSchemeId = DisclosureJsonHelper.getValue(moduleProperties, "emrReportSection", "rptScheme", "id", 0L);
        String selectedarea = DisclosureJsonHelper.getValue(moduleProperties, "emrReportSection", "template", "range", "ALL");
        if (StringUtils.isEmpty(selectedarea)) {
            selectedarea = "ALL";
        }
        // Shared by both builders below, so their call order decides which members are logged for
        // a dimension that appears in both maps.
        List<DimensionInfo> dimLogList = new ArrayList<>(20);
        Map<Long, List<EMRMemberDisplayInfo>> pageMemberMap = getPageMemberMap(modelDisplayInfoEx, sectionDisplayVo, dimDefaultMemberMap, dimLogList);
        Map<Long, List<EMRMemberDisplayInfo>> recordMemberMap = getRecordMemberMap(modelDisplayInfoEx, sectionDisplayVo, dimDefaultMemberMap, dimLogList);

        //调用ms接口导出报表获取Excel
        EMRReportExportDto exportDto = new EMRReportExportDto();
        exportDto.setModelId(modelDisplayInfoEx.getModelDisplayInfo().getId());
        exportDto.setTemplateId(templateId);
        exportDto.setRptSchemeId(rptSchemeId);
        exportDto.setPageMemberMap(pageMemberMap);
        exportDto.setRecordMemberMap(recordMemberMap);
        // Logs the full export request before the call, so the members actually sent can be traced
        // when the export fails.
        logger.info("emr createReportSection:" + DisclosureJsonHelper.toJSONString(exportDto));
        String url = EMRMsServiceHelper.exportReport(exportDto);
        // An empty URL means the export produced no file, and this is reported as a fail result
        // for the module.
        if (StringUtils.isEmpty(url)) {
            msg = String.format(ResManager.loadKDString("%s:关联编制报表的数据获取失败无效，详情请查看日志。", "ModuleDataGeneralHelper_17", "epm-far-business", new Object[0]), moduleName);
            return CalculateHelper.dataResultFail(msg);
        }

        //根据Excel生成表格节点
        byte[] excelData = DisclosureFileHelper.getFileBytes(url, true);
        // A null download throws, unlike the empty-URL case above.
        if (excelData == null) {
            msg = ResManager.loadKDString("管报切片计算结果为空，请检查日志。", "ModuleDataGeneralHelper_30", "epm-far-business", new Object[0]);
            throw new KDBizException(msg);
        }
        // selectedarea limits which part of the exported sheet becomes the table.
        WordTableNode tableNode = WordReportSectionHelper.getWordTableNode(moduleProperties, selectedarea, excelData);

        JSONObject result = new JSONObject();
        result.put("list", new ArrayList<Object>(2));
        result.put("tableNode", JSON.toJSONString(tableNode));
        result.put("formular", createFormularLogInfo(dimLogList));// 拼接日志

        return CalculateHelper.dataResultSuccess(result);
    }

    /**
     * The log text is always empty; only the dimension list carries information.
     */
    private FormularLogInfo createFormularLogInfo( List<DimensionInfo> dimLogList) {
        FormularLogInfo logInfo = new FormularLogInfo();
        logInfo.setText("");
        logInfo.setDimList(dimLogList);
        return logInfo;
    }

    /**
     * Maps each page dimension id to its members converted for the service. A dimension with no
     * configured members collects the members of every default dimension whose field, looked up by
     * the default dimension's id, belongs to it. If nothing matches, an empty list is still put in
     * the map.
     */
    private Map<Long, List<EMRMemberDisplayInfo>> getPageMemberMap(ModelDisplayInfoEx modelDisplayInfoEx,
                                                                   EMRReportSectionDisplayVo sectionDisplayVo,
                                                                   List<DimensionInfo> dimDefaultMemberMap, List<DimensionInfo> dimLogList) {

        Map<Long, List<EMRMemberDisplayInfo>> dimMemberMap = new HashMap<>(20);
        List<EMRFieldDisplayInfo> fieldDisplayInfos = EMRFieldHelper.getFieldBeans(modelDisplayInfoEx.getModelDisplayInfo().getId(), modelDisplayInfoEx.getEmrBizModel());
        for (DimensionInfo dimensionInfo : sectionDisplayVo.getPageMemberMap()) {
            List<DimMemberInfo> members = new ArrayList<>(1);
            if (dimensionInfo.getMembers().size() == 0) {
                //取全局默认会员
                for (DimensionInfo field : dimDefaultMemberMap) {
                    EMRFieldDisplayInfo findField = EMRFieldHelper.getFieldBean(fieldDisplayInfos, field.getId());
                    // Several matching default dimensions are concatenated in list order. For
                    // example, two defaults with 1 and 2 members give 3 members.
                    if (findField != null && dimensionInfo.getId().equals(findField.getDimensionId()) && field != null && field.getMembers().size() > 0) {
                        members.addAll(field.getMembers());
                    }
                }
            } else {
                //取切片设置的会员
                members.addAll(dimensionInfo.getMembers());
            }
            dimMemberMap.put(dimensionInfo.getId(), EMRMemberHelper.emrMemberDisplayInfoConvertTo(members));

            //编报记录日志
            DimensionInfo logDim = DimensionUtils.getDimById(dimLogList, dimensionInfo.getId());
            if (logDim == null) {
                DimensionInfo copy = DisclosureJsonHelper.copyEntity(dimensionInfo, DimensionInfo.class);
                copy.setMembers(members);
                dimLogList.add(copy);
            }
        }
        return dimMemberMap;
    }

    /**
     * Same resolution as the page map, for record dimensions. It runs after the page pass, so a
     * dimension already logged there is not logged again with these members.
     */
    private Map<Long, List<EMRMemberDisplayInfo>> getRecordMemberMap(ModelDisplayInfoEx modelDisplayInfoEx,
                                                                     EMRReportSectionDisplayVo sectionDisplayVo,
                                                                     List<DimensionInfo> dimDefaultMemberMap, List<DimensionInfo> dimLogList) {

        Map<Long, List<EMRMemberDisplayInfo>> dimMemberMap = new HashMap<>(20);
        List<EMRFieldDisplayInfo> fieldDisplayInfos = EMRFieldHelper.getFieldBeans(modelDisplayInfoEx.getModelDisplayInfo().getId(), modelDisplayInfoEx.getEmrBizModel());
        for (DimensionInfo dimensionInfo : sectionDisplayVo.getRecordMemberMap()) {
            List<DimMemberInfo> members = new ArrayList<>(1);
            if (dimensionInfo.getMembers().size() == 0) {
                //取全局默认会员
                for (DimensionInfo field : dimDefaultMemberMap) {
                    EMRFieldDisplayInfo findField = EMRFieldHelper.getFieldBean(fieldDisplayInfos, field.getId());
                    if (findField != null && dimensionInfo.getId().equals(findField.getDimensionId()) && field != null && field.getMembers().size() > 0) {
                        members.addAll(field.getMembers());
                    }
                }
            } else {
                //取切片设置的会员
                members.addAll(dimensionInfo.getMembers());
            }
            dimMemberMap.put(dimensionInfo.getId(), EMRMemberHelper.emrMemberDisplayInfoConvertTo(members));

            //编报记录日志
            DimensionInfo logDim = DimensionUtils.getDimById(dimLogList, dimensionInfo.getId());
            // The log entry is added only when no entry with this dimension id exists yet.
            if (logDim == null) {
                DimensionInfo copy = DisclosureJsonHelper.copyEntity(dimensionInfo, DimensionInfo.class);
                copy.setMembers(members);
                dimLogList.add(copy);
            }
        }
        return dimMemberMap;
    }

}
