/*
 * Builds the EB variant of the report-status grid: columns carry an "eb" prefix, the dimensions
 * are entity, budget period and version, and reports are restricted to one EB dataset. query
 * resolves the selections through getPageF7Filter, expands them into combinations, and crosses
 * those with each template in buildEB, matching reports keyed by the epmentity branch of
 * getReportMap. The rows are then transposed into the columns from getReportQueryColumns. A
 * missing model id, dataset, selection, template or member in any dimension leaves headers without
 * cells.
 */
package kd.epm.far.business.fidm.reportQurey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.f7.dto.MutilF7DimsionInfo;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.fidm.reportQurey.dto.ReportQueryColumn;
import kd.epm.far.business.fidm.reportQurey.dto.ReportQueryDto;
import kd.epm.far.common.common.util.LongUtil;

public class ReportQueryEBHelper {


    /**
     * Rows are written as three dimension members, status, template catalog, template name, report
     * id and report name, in this column order; query strips the "eb" prefix to find each
     * dimension's list, so the first three numbers must be "eb" plus the dimension number.
     */
    public static List<ReportQueryColumn> getReportQueryColumns(Long dmModelId) {
        List<ReportQueryColumn> cloumns = new ArrayList<>(20);
        // 添加列头
        cloumns.add(new ReportQueryColumn("ebentity", ResManager.loadKDString("组织", "ReportQueryHelper_1", "epm-far-business", new Object[0])));
        cloumns.add(new ReportQueryColumn("ebbudgetperiod", ResManager.loadKDString("预算期间", "ReportQueryHelper_3", "epm-far-business", new Object[0])));
        cloumns.add(new ReportQueryColumn("ebversion", ResManager.loadKDString("版本", "ReportQueryHelper_4", "epm-far-business", new Object[0])));
        cloumns.add(new ReportQueryColumn("ebstatus", ResManager.loadKDString("状态", "ReportQueryHelper_7", "epm-far-business", new Object[0])));
        cloumns.add(new ReportQueryColumn("ebtemplatecatelog", ResManager.loadKDString("模板分类", "ReportQueryHelper_8", "epm-far-business", new Object[0])));
        cloumns.add(new ReportQueryColumn("ebtemplatename", ResManager.loadKDString("模板", "ReportQueryHelper_9", "epm-far-business", new Object[0])));

        cloumns.add(new ReportQueryColumn("ebreportid", "id"));
        cloumns.add(new ReportQueryColumn("ebreportname", "reportname"));
        return cloumns;
    }

    public static ReportQueryDto query(Long dmModelId, List<Long> templateIds, List<MutilF7DimsionInfo> mutilF7DimsionInfoList,
                                       List<String> statusList, String ebDataset) {
        ReportQueryDto queryDto = new ReportQueryDto();

        List<ReportQueryColumn> columnList = getReportQueryColumns(dmModelId);
        queryDto.setCloumnList(columnList);

        if (!LongUtil.isvalidLong(dmModelId)) {
            return queryDto;
        }
        // The dataset is required here, unlike the BCM query, because getReportMap uses it to
        // narrow the reports loaded.
        if (StringUtils.isEmpty(ebDataset)) {
            return queryDto;
        }
        if (mutilF7DimsionInfoList == null || mutilF7DimsionInfoList.size() == 0) {
            return queryDto;
        }

        Map<String, List<DimMemberInfo>> listMap = ReportQueryBaseHelper.getPageF7Filter(dmModelId, mutilF7DimsionInfoList);

        if (listMap.size() == 0) {
            return queryDto;
        }

        DynamicObjectCollection templates = ReportQueryBaseHelper.getTemplates(templateIds);
        if (templates.size() == 0) {
            return queryDto;
        }
        List<Long> realTempalteIds = templates.stream().map(m -> m.getLong("id")).collect(Collectors.toList());

        int maxSize = 1;
        for (Map.Entry<String, List<DimMemberInfo>> entry : listMap.entrySet()) {
            // Any dimension with no members makes the product empty, so the query stops with
            // headers only.
            if (entry.getValue().size() == 0) {
                return queryDto;
            }
            maxSize = entry.getValue().size() * maxSize;
        }

        List<List<DimMemberInfo>> lists = new ArrayList<>(columnList.size());

        for (ReportQueryColumn column : columnList) {
            String colNumber = column.getNumber().toLowerCase(Locale.ROOT);
            // Prefix stripping: "ebbudgetperiod" looks up the "budgetperiod" filter key, while
            // "ebstatus" becomes "status" and finds a list only if a dimension with that number
            // was selected.
            if (column.getNumber().startsWith("eb")) {
                colNumber = column.getNumber().substring(2);
            }
            List<DimMemberInfo> memberInfos = listMap.get(colNumber);
            if (memberInfos != null) {
                lists.add(memberInfos);
            }
        }

        // Rows follow column order, so member numbers line up with the entity_budgetperiod_version
        // part of the report key. This assumes all three dimensions are filtered; otherwise only
        // headers are returned.
        List<List<DimMemberInfo>> rows = ReportQueryBaseHelper.cartesianProduct(lists);

        // Reports are loaded once for all resolved templates within the dataset, so buildEB
        // matches each combination by map lookup rather than a query per row.
        Map<String, List<DynamicObject>> reportMap = ReportQueryBaseHelper.getReportMap(dmModelId, realTempalteIds, ebDataset);

        List<List<Object>> rowExs = buildEB(rows, templates, reportMap, statusList);
        // Each row holds three members plus five fixed cells; with fewer selected dimensions it
        // falls short of the eight columns and the grid is dropped.
        if (!rowExs.isEmpty() && rowExs.get(0).size() != columnList.size()) {
            return queryDto;
        }

        // Transposes rows into per-column lists, showing member cells by name and passing the
        // other cells through unchanged.
        for (int i = 0; i < columnList.size(); i++) {
            ReportQueryColumn column = columnList.get(i);
            List<Object> cCells = new ArrayList<>(rowExs.size());
            for (List<Object> r : rowExs) {
                if (r.get(i) instanceof DimMemberInfo) {
                    cCells.add(((DimMemberInfo) r.get(i)).getName());
                }
                else {
                    cCells.add(r.get(i));
                }
            }
            column.setCellValues(cCells);
        }

        // The column name passed here must equal the status column's number above, or the map
        // comes back empty.
        queryDto.setStatusMap(ReportQueryBaseHelper.calcStatusSum(columnList, "ebstatus"));

        return queryDto;
    }


    /**
     * For each template and combination, builds a key such as "7_E1_BP1_V1" from the template id
     * and member numbers; 2 templates and 6 combinations give at least 12 candidate rows before
     * status filtering, more when reports share a key.
     */
    private static List<List<Object>> buildEB(List<List<DimMemberInfo>> rows, DynamicObjectCollection templates, Map<String,
            List<DynamicObject>> reportMap, List<String> statusList) {
        List<List<Object>> rowExs = new ArrayList<>(rows.size() * templates.size());

        for (DynamicObject template : templates) {
            for (int i = 0; i < rows.size(); i++) {
                List<DimMemberInfo> rowSource = rows.get(i);
                List<Object> cells = new ArrayList<>(10);
                List<String> keyStr = new ArrayList<>(10);
                keyStr.add(template.getString("id"));
                for (DimMemberInfo memberInfo : rowSource) {
                    cells.add(memberInfo);
                    keyStr.add(memberInfo.getNumber());
                }

                List<DynamicObject> find = reportMap.get(String.join("_", keyStr));
                if (find == null) {
                    // No saved report: one placeholder row with status "0", report id 0 and an
                    // empty name, so missing reports still show in the grid.
                    String status = "0";
                    cells.add(status);
                    cells.add(template.getString("templatecatalog.name"));
                    cells.add(template.getString("name"));
                    cells.add(0L);
                    cells.add("");
                    // A null statusList keeps every row; an empty list keeps none, because
                    // contains never matches.
                    if (statusList == null || (statusList != null && statusList.contains(status))) {
                        rowExs.add(cells);
                    }
                }
                else {
                    // Each report under a shared key gets its own row; copy keeps the appended
                    // report fields out of the shared member prefix.
                    for (DynamicObject existReport : find) {
                        List<Object> newCells = ReportQueryBaseHelper.copy(cells);
                        String status = existReport.getString("status");
                        newCells.add(status);
                        newCells.add(template.getString("templatecatalog.name"));
                        newCells.add(template.getString("name"));
                        newCells.add(existReport.getLong("id"));
                        newCells.add(existReport.getString("name"));
                        if (statusList == null || (statusList != null && statusList.contains(status))) {
                            rowExs.add(newCells);
                        }
                    }
                }
            }
        }
        return rowExs;
    }
}
