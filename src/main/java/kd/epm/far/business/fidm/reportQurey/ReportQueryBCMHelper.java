/*
 * Builds a report-status grid for a model from the user's dimension selections. query resolves the
 * selected members through ReportQueryBaseHelper.getPageF7Filter and expands them into every
 * entity, year and period combination. buildBCM crosses those combinations with each template and
 * looks each one up in the model's saved reports, giving one row per matching report or one
 * placeholder row when none exists. query then transposes the rows into the cell lists of the
 * columns from getReportQueryColumns, so any failed check leaves headers without cells.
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
import kd.epm.far.business.common.f7.dto.MutilF7DimsionInfo;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.fidm.reportQurey.dto.ReportQueryColumn;
import kd.epm.far.business.fidm.reportQurey.dto.ReportQueryDto;
import kd.epm.far.common.common.util.LongUtil;

public class ReportQueryBCMHelper {


    /**
     * Column order is load-bearing: query matches column numbers against the filter's dimension
     * keys, and buildBCM writes each row as three members, status, template catalog, template
     * name, report id and report name, so reordering or inserting a column shifts every cell.
     */
    public static List<ReportQueryColumn> getReportQueryColumns(Long dmModelId) {
        List<ReportQueryColumn> cloumns = new ArrayList<>(20);
        // 添加列头
        cloumns.add(new ReportQueryColumn("entity", ResManager.loadKDString("组织", "ReportQueryHelper_1", "epm-far-business", new Object[0])));
        cloumns.add(new ReportQueryColumn("year", ResManager.loadKDString("财年", "ReportQueryHelper_5", "epm-far-business", new Object[0])));
        cloumns.add(new ReportQueryColumn("period", ResManager.loadKDString("期间", "ReportQueryHelper_6", "epm-far-business", new Object[0])));
        cloumns.add(new ReportQueryColumn("status", ResManager.loadKDString("状态", "ReportQueryHelper_7", "epm-far-business", new Object[0])));
        cloumns.add(new ReportQueryColumn("templatecatelog", ResManager.loadKDString("模板分类", "ReportQueryHelper_8", "epm-far-business", new Object[0])));
        cloumns.add(new ReportQueryColumn("templatename", ResManager.loadKDString("模板", "ReportQueryHelper_9", "epm-far-business", new Object[0])));

        cloumns.add(new ReportQueryColumn("reportid", "id"));
        cloumns.add(new ReportQueryColumn("reportname", "reportname"));
        return cloumns;
    }

    /**
     * Columns are set on the DTO before any check, so a caller always receives headers; cell
     * values and the status map are filled only when the model id is valid, a dimension is
     * selected, the templates exist and each selected dimension keeps at least one member after
     * permission filtering.
     */
    public static ReportQueryDto query(Long dmModelId, List<Long> templateIds, List<MutilF7DimsionInfo> mutilF7DimsionInfoList, List<String> statusList) {
        ReportQueryDto queryDto = new ReportQueryDto();

        List<ReportQueryColumn> columnList = getReportQueryColumns(dmModelId);
        queryDto.setCloumnList(columnList);

        if (!LongUtil.isvalidLong(dmModelId)) {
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
            // A dimension left with no members, for example after permission filtering removed all
            // of them, would make the product empty, so the query stops with headers only.
            if (entry.getValue().size() == 0) {
                return queryDto;
            }
            maxSize = entry.getValue().size() * maxSize;
        }

        List<List<DimMemberInfo>> lists = new ArrayList<>(columnList.size());

        // Member lists are taken in column order, not selection order, so each row's numbers line
        // up with the entity_year_period part of the report key. This assumes the filter covers
        // all three dimensions; otherwise only headers are returned.
        for (ReportQueryColumn column : columnList) {
            String colNumber = column.getNumber().toLowerCase(Locale.ROOT);
            List<DimMemberInfo> memberInfos = listMap.get(colNumber);
            if (memberInfos != null) {
                lists.add(memberInfos);
            }
        }

        // Example: entities E1 and E2, year Y1 and periods P1, P2 and P3 give 2×1×3 = 6
        // combinations, with entity varying slowest: [E1,Y1,P1], [E1,Y1,P2] and so on.
        List<List<DimMemberInfo>> rows = ReportQueryBaseHelper.cartesianProduct(lists);

        Map<String, List<DynamicObject>> reportMap = ReportQueryBaseHelper.getReportMap(dmModelId, realTempalteIds, "");

        List<List<Object>> rowExs = buildBCM(rows, templates, reportMap, statusList);
        // Each row is three member cells plus five fixed cells, matching the eight columns; a
        // filter without one of the three dimensions gives seven-cell rows and the grid is
        // dropped, while an empty result skips this check and yields empty columns.
        if (!rowExs.isEmpty() && rowExs.get(0).size() != columnList.size()) {
            return queryDto;
        }

        // Transposes the row-major cells into one list per column; member cells are shown by name,
        // while status, template, id and name cells pass through unchanged.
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

        // Counts are taken after status filtering, so statuses excluded by statusList never appear
        // in the map.
        queryDto.setStatusMap(ReportQueryBaseHelper.calcStatusSum(columnList, "status"));

        return queryDto;
    }


    /**
     * Builds each lookup key from the template id and the members' numbers in column order, e.g.
     * template 7 with E1, Y1 and P1 gives "7_E1_Y1_P1", which must equal the key getReportMap
     * builds for a report.
     */
    private static List<List<Object>> buildBCM(List<List<DimMemberInfo>> rows, DynamicObjectCollection templates, Map<String, List<DynamicObject>> reportMap,
                                               List<String> statusList) {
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
                    // No saved report for this combination: one placeholder row with status "0",
                    // report id 0 and an empty name, so combinations still lacking a report appear
                    // in the grid.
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
                    // Several reports can share one key, so each gets its own row; copy gives each
                    // a separate list so appending report fields leaves the shared member prefix
                    // untouched.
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
