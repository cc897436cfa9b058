/*
 * Shared building blocks for the BCM and EB report queries. getPageF7Filter turns the user's
 * dimension selections into permission-filtered member lists keyed by lowercase dimension number,
 * and cartesianProduct expands those lists into member combinations. getTemplates and getReportMap
 * load the templates and saved reports, and calcStatusSum counts the status column once cells are
 * filled. The keys getReportMap builds must equal those the builders assemble from template id and
 * member numbers.
 */
package kd.epm.far.business.fidm.reportQurey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.f7.dto.MutilF7DimsionInfo;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.fidm.reportQurey.dto.ReportQueryColumn;
import kd.epm.far.common.common.util.LongUtil;

public class ReportQueryBaseHelper {


    /**
     * Separator for report-map keys; the builders join with their own literal underscore, so
     * changing this value alone breaks every lookup.
     */
    public static final String MapJoinString = "_";

    /**
     * Shallow copy: the new list holds the same element references, and only the list itself is
     * independent.
     */
    public static List<Object> copy(List<Object> source) {
        List<Object> cells = new ArrayList<>(source.size());
        for (Object o : source) {
            cells.add(o);
        }
        return cells;
    }

    public static DynamicObjectCollection getTemplates(List<Long> templateIds) {
        DynamicObjectCollection templateDys = QueryServiceHelper.query("fidm_template",
                "id,number,name,model.id,ebdataset,templatecatalog.name,templatecatalog.number",
                new QFilter("id", "in", templateIds).toArray());
        return templateDys;
    }

    /**
     * Reads the model's non-preview reports and groups them by key. A report with a valid
     * epmentity id is keyed template_epmentity_budgetperiod_version, matching EB rows; any other
     * is keyed template_bcmentity_year_period, matching BCM rows.
     */
    public static Map<String, List<DynamicObject>> getReportMap(Long dmModelId, List<Long> templateIds, String ebDataset) {
        QFilter qFilter = new QFilter("model", "=", dmModelId);
        qFilter.and(new QFilter("ispreview", "=", Boolean.FALSE));
        // An empty id list adds no template condition, so reports of every template in the model
        // are read.
        if (templateIds.size() > 0) {
            qFilter.and(new QFilter("template.id", "in", templateIds));
        }
        if (StringUtils.isNotEmpty(ebDataset)) {
            qFilter.and("ebdataset", "=", ebDataset);
        }
        DynamicObjectCollection reportDys = QueryServiceHelper.query("fidm_report",
                "id,name,status,ebdataset,template.id, " +
                        "bcmentity.id,bcmentity.number,year.number,period.number," +
                        "epmentity.id,epmentity.number,datatype.number,budgetperiod.number,version.number",
                qFilter.toArray());
        Map<String, List<DynamicObject>> map = new HashMap<>(reportDys.size());

        for (DynamicObject report : reportDys) {
            Long templateId = report.getLong("template.id");
            Long epmentity = report.getLong("epmentity.id");
            List<String> keyStrs = new ArrayList<>(5);
            if (LongUtil.isvalidLong(epmentity)) {
                keyStrs.add(templateId.toString());
                keyStrs.add(report.getString("epmentity.number"));
                keyStrs.add(report.getString("budgetperiod.number"));
                keyStrs.add(report.getString("version.number"));
            }
            else {
                keyStrs.add(templateId.toString());
                keyStrs.add(report.getString("bcmentity.number"));
                keyStrs.add(report.getString("year.number"));
                keyStrs.add(report.getString("period.number"));
            }
            String key = String.join(MapJoinString, keyStrs);
            // Reports sharing a key stay together in query order, and the builders emit one row
            // for each of them.
            if (map.get(key) == null) {
                map.put(key, new ArrayList<>(10));
            }
            map.get(key).add(report);
        }

        return map;
    }

    /**
     * Starts from one empty combination and, for each list, appends each of its members to every
     * combination so far. Example: [[A,B],[X,Y,Z]] gives [A,X], [A,Y], [A,Z], [B,X], [B,Y], [B,Z],
     * with earlier lists varying slowest. An empty inner list yields no combinations, and a null
     * or empty outer list yields an empty result rather than one empty row.
     */
    public static List<List<DimMemberInfo>> cartesianProduct(List<List<DimMemberInfo>> lists) {
        List<List<DimMemberInfo>> result = new ArrayList<>();
        if (lists == null || lists.isEmpty()) {
            return result;
        }
        result.add(new ArrayList<DimMemberInfo>());

        for (List<DimMemberInfo> list : lists) {
            List<List<DimMemberInfo>> temp = new ArrayList<>();
            for (List<DimMemberInfo> existing : result) {
                for (DimMemberInfo item : list) {
                    List<DimMemberInfo> newCombination = new ArrayList<>(existing);
                    newCombination.add(item);
                    temp.add(newCombination);
                }
            }
            result = temp;
        }

        return result;
    }

    public static Map<String, List<DimMemberInfo>> getPageF7Filter(Long dmModelId, List<MutilF7DimsionInfo> mutilF7DimsionInfoList) {
        // Insertion order follows the selection list; a dimension number selected twice keeps only
        // its last member list.
        Map<String, List<DimMemberInfo>> listMap = new LinkedHashMap<>(10);
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
        for (MutilF7DimsionInfo dimsionInfo : mutilF7DimsionInfoList) {
            List<DimMemberInfo> memberInfos = new ArrayList<>(1);
            // Only the non-range members are read; in multi-select mode they are resolved again by
            // number through the model's dimension members, otherwise taken as given. A dimension
            // with none stores an empty list, which makes both queries return headers only.
            if (dimsionInfo.getNotRangeMemberInfos().size() > 0) {
                if (dimsionInfo.isMutil()) {
                    List<String> memberNumbers = dimsionInfo.getNotRangeMemberInfos().stream().map(m -> m.getMember().getNumber()).collect(Collectors.toList());
                    memberInfos = modelStrategyEx.getDimMember().getMemberIdsByNumber(dimsionInfo.getDimensionInfo(), memberNumbers);
                }
                else {
                    memberInfos = dimsionInfo.getNotRangeMemberInfos().stream().map(m -> m.getMember()).collect(Collectors.toList());
                }
            }
            if (memberInfos.size() > 0) {
                List<Long> memberIds = memberInfos.stream().map(m -> m.getId()).collect(Collectors.toList());
                // Keeps the original member order and drops any member whose id filterPerm does
                // not return.
                List<Long> filterMemberIds = modelStrategyEx.getDimMember().filterPerm(dimsionInfo.getDimensionInfo().getId(), memberIds);
                memberInfos = memberInfos.stream().filter(m -> filterMemberIds.contains(m.getId())).collect(Collectors.toList());
            }

            // Entity members are deduplicated by number ignoring case, keeping the first, so one
            // entity reached twice does not produce duplicate grid rows.
            if (dimsionInfo.getDimensionInfo().getNumber().equalsIgnoreCase("entity")) {
                List<DimMemberInfo> newDimMembers = new ArrayList<>(memberInfos.size());
                for (DimMemberInfo memberInfo : memberInfos) {
                    DimMemberInfo find = newDimMembers.stream().filter(m -> m.getNumber().equalsIgnoreCase(memberInfo.getNumber())).findFirst().orElse(null);
                    if (find == null) {
                        newDimMembers.add(memberInfo);
                    }
                }
                memberInfos = newDimMembers;
            }

            listMap.put(dimsionInfo.getDimensionInfo().getNumber().toLowerCase(Locale.ROOT), memberInfos);
        }
        return listMap;
    }

    /**
     * Finds the column whose number equals colName ignoring case and counts each distinct cell
     * value, a null cell counting as "0". Example: cells "0", null, "1" give {"0"=2, "1"=1}. A
     * missing column or an empty list gives an empty map.
     */
    public static Map<String, Integer> calcStatusSum(List<ReportQueryColumn> cloumnList, String colName) {
        Map<String, Integer> statusMap = new HashMap<>(10);
        if (cloumnList != null && cloumnList.size() > 0) {
            ReportQueryColumn statusCol = cloumnList.stream().filter(m -> colName.equalsIgnoreCase(m.getNumber())).findFirst().orElse(null);
            if (statusCol != null) {
                for (Object val : statusCol.getCellValues()) {
                    String status = (val == null ? "0" : val.toString());
                    Integer stautsItem = statusMap.get(status);
                    statusMap.put(status, ((stautsItem == null ? 0 : stautsItem) + 1));
                }
            }
        }
        return statusMap;
    }
}
