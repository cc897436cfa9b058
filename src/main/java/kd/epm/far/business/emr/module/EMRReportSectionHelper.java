/*
 * Checks a report-section module's JSON and brings it up to date before it is previewed.
 * repairReportSection first checks the module type and three required ids: template id, template
 * group and report scheme id. It then fetches the template's current page and record dimensions
 * from the service and rebuilds both dimension lists, keeping any members chosen earlier. It
 * writes the rebuilt lists back under "reportSection", changing the passed module in place.
 * previewModuleByEMRReportSection runs that repair and merges the resulting dimensions into the
 * caller's filter list, throwing a business exception when the repair returns null.
 */
package kd.epm.far.business.emr.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.emr.EMRFieldHelper;
import kd.epm.far.business.emr.api.EMRMsServiceHelper;
import kd.epm.far.business.emr.dto.EMRMemberDisplayInfo;
import kd.epm.far.business.emr.dto.EMRReportExportDto;
import kd.epm.far.business.emr.module.dto.EMRReportSectionDisplayVo;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.common.common.util.LongUtil;

public class EMRReportSectionHelper {

    /**
     * Returns null for a wrong type, an invalid id or a missing template structure, and never
     * throws for these cases. When it returns non-null it has replaced "reportSection" in the
     * module, and it may also have added a default "alignment".
     */
    public static EMRReportSectionDisplayVo repairReportSection(Long dmModelId, JSONObject module) {
        if (module == null) {
            return null;
        }
        //取类型判断是否合法 类型判断是否解析异常
        String moduleType = DisclosureJsonHelper.getValue(module, "type", "");
        if (!ModuleEnum.EMR_REPORT_SECTION.getType().equals(moduleType)) {
            return null;
        }
        // A missing nested key yields the 0L default. The method returns null whenever
        // LongUtil.isvalidLong rejects the value, and the same rule is repeated for the group and
        // the scheme id.
        Long templateId = DisclosureJsonHelper.getValue(module, "emrReportSection", "template", "id", 0L);
        if (!LongUtil.isvalidLong(templateId)) {
            return null;
        }
        Long groupId = DisclosureJsonHelper.getValue(module, "emrReportSection", "template", "group", 0L);
        if (!LongUtil.isvalidLong(groupId)) {
            return null;
        }
        Long rptSchemeId = DisclosureJsonHelper.getValue(module, "emrReportSection", "rptScheme", "id", 0L);
        if (!LongUtil.isvalidLong(rptSchemeId)) {
            return null;
        }
        //以上判断是入口,之后再判断解析是否有问题
        EMRReportSectionDisplayVo oldSaveData = null;
        //旧版本保存的核心结果
        JSONObject emrReportSectionData = module.getJSONObject("reportSection");
        // Earlier saved data serves two roles: it is the JSON base that gets updated, and its
        // typed copy supplies the previously selected members.
        if (emrReportSectionData != null) {
            oldSaveData = DisclosureJsonHelper.convert(emrReportSectionData, EMRReportSectionDisplayVo.class);
        } else {
            // With no saved data, the method starts from a fixed default layout: empty dimension
            // lists, 0.2 cell margins, width rate 1 and empty rows and columns ignored. Only in
            // this branch is a missing "alignment" set to "2".
            emrReportSectionData = JSON.parseObject("{\"pageMemberMap\":[],\"columnType\":\"2\",\"recordMemberMap\":[],\"ignoreEmptyRowCol\":true,\"left\":0,\"cellFontFit\":false,\"widthRate\":1,\"cell\":{\"top\":0.2,\"left\":0.2,\"bottom\":0.2,\"right\":0.2}}");
            //默认设置居中吧
            if (module.getString("alignment") == null) {
                module.put("alignment", "2");
            }
        }
        //以上是核心结果的json结构

        //获取当前的结构
        EMRReportExportDto exportDto = EMRMsServiceHelper.getTemplateFields(dmModelId, rptSchemeId, templateId);
        // Returning here leaves "reportSection" untouched, though a default alignment may already
        // have been added above.
        if (exportDto == null) {
            return null;
        }
        //修复并得到新结构
        EMRReportSectionDisplayVo saveData = new EMRReportSectionDisplayVo();
        List<DimensionInfo> allDimDisplayInfos = EMRFieldHelper.getDimensions(dmModelId);
        // The set of dimensions comes from the template's current structure and not from the saved
        // data. A dimension removed from the template is therefore dropped, and a newly added one
        // appears with the model's default members.
        List<DimensionInfo> page = getValiadDimensions(allDimDisplayInfos, exportDto.getPageMemberMap(),
            oldSaveData == null ? null : oldSaveData.getPageMemberMap());
        saveData.setPageMemberMap(page);
        List<DimensionInfo> record = getValiadDimensions(allDimDisplayInfos, exportDto.getRecordMemberMap(),
            oldSaveData == null ? null : oldSaveData.getRecordMemberMap());
        saveData.setRecordMemberMap(record);

        //替换json 并修复成新结构
        emrReportSectionData.put("pageMemberMap", saveData.getPageMemberMap());
        emrReportSectionData.put("recordMemberMap", saveData.getRecordMemberMap());
        module.put("reportSection", DisclosureJsonHelper.convert(emrReportSectionData.toJSONString()));
        //返回修复后的数据
        return saveData;
    }

    /**
     * 修复成新结构（保留之前选择好的成员）
     */
    protected static List<DimensionInfo> getValiadDimensions(List<DimensionInfo> allDimDisplayInfos,
                                                             Map<Long, List<EMRMemberDisplayInfo>> pageMemberMap,
                                                             List<DimensionInfo> oldDimensions) {
        // A null map gives an empty list. A map key not found in allDimDisplayInfos is skipped, so
        // the result can be shorter than the map. The member lists held in the map are never read,
        // only its keys. Old members replace the model's members only when the old dimension has
        // at least one member.
        List<DimensionInfo> result = new ArrayList<>(1);
        if (pageMemberMap == null) {
            return result;
        }
        for (Map.Entry<Long, List<EMRMemberDisplayInfo>> dim : pageMemberMap.entrySet()) {
            DimensionInfo dimInfo = DisclosureJsonHelper
                .copyEntity(DimensionUtils.getDimById(allDimDisplayInfos, dim.getKey()), DimensionInfo.class);
            if (dimInfo != null) {
                //保留之前选择好的成员
                DimensionInfo oldDimInfo = DimensionUtils.getDimById(oldDimensions, dim.getKey());
                if (oldDimInfo != null && oldDimInfo.getMembers().size() > 0) {
                    dimInfo.setMembers(oldDimInfo.getMembers());
                }
                result.add(dimInfo);
            }
        }
        return result;
    }

    /**
     * filterDims must be mutable, because dimensions are appended to it.
     */
    public static void previewModuleByEMRReportSection(Long dmModelId, JSONObject module, List<DimensionInfo> filterDims) {
        if (module == null) {
            return;
        }
        String moduleType = DisclosureJsonHelper.getValue(module, "type", "");
        if (!ModuleEnum.EMR_REPORT_SECTION.getType().equals(moduleType)) {
            return; //非管报切片
        }
        //判断是否合法
        EMRReportSectionDisplayVo sectionDisplayVo = repairReportSection(dmModelId, module);
        if (sectionDisplayVo == null) {
            String msg = ResManager.loadKDString("管报切片请求参数异常，详情请查看日志或者刷新重进。", "ModuleDataGeneralHelper_29", "epm-far-business", new Object[0]);
            throw new KDBizException(msg);
        }
        //添加到过滤器里面
        List<DimensionInfo> pageDims = sectionDisplayVo.getPageMemberMap();
        List<DimensionInfo> recordDims = sectionDisplayVo.getRecordMemberMap();
        // A dimension is added only when no filter with the same number exists, so filters the
        // caller already supplied take precedence. Page dimensions are added before record
        // dimensions, so a page dimension wins over a record dimension with the same number.
        for (DimensionInfo page : pageDims) {
            DimensionInfo find = DimensionUtils.getDimByNumber(filterDims, page.getNumber());
            if (find == null) {
                filterDims.add(page);
            }
        }
        for (DimensionInfo record : recordDims) {
            DimensionInfo find = DimensionUtils.getDimByNumber(filterDims, record.getNumber());
            if (find == null) {
                filterDims.add(record);
            }
        }
    }

}
