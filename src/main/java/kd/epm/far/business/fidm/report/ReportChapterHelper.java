/*
 * Reads and deletes the chapters of a generated report. Chapter lists come from two sources:
 * DisclosureReportHelper gives the raw chapter ids of a report, while the permission-aware path
 * asks PermClassReportHelper for the valid chapters of the model and report, loads their rows
 * through DisclosureDesignHelper and tags each with a permission code, dropping those without
 * permission. getReport and the chapter queries look up fidm_report by id and return empty results
 * for an unknown report: null from getReport, an empty list from the chapter query. Deletion
 * removes the modules referenced by chapter entries before the chapters themselves.
 */
package kd.epm.far.business.fidm.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.design.DisclosureDesignHelper;
import kd.epm.far.business.fidm.perm.PermClassBaseHelper;
import kd.epm.far.business.fidm.perm.PermClassReportHelper;
import kd.epm.far.common.common.enums.Permission.DataTypeEnum;
import kd.epm.far.common.common.util.LongUtil;

/**
 * The chapters of a generated report.
 */
public class ReportChapterHelper {

	/**
	 * True when the report holds exactly one chapter.
	 */
	public static boolean isSingleReportChapter(Long reportId) {
		// Counts the chapter ids from DisclosureReportHelper, so a report with zero chapters and
		// one with several both give false.
		return DisclosureReportHelper.getChapterInfoByReport(reportId).size() == 1;
	}

	/**
	 * The report's basic data for the editor: id, name, status, template and the parameter
	 * (member) text it was generated with. Null for an unknown report.
	 */
	public static Map<String, Object> getReport(Long reportId) {
		DynamicObject report = QueryServiceHelper.queryOne("fidm_report",
				"id,name,status,isarchived,model.id,template.id,template.name,param,paramnumber",
				new QFilter("id", "=", reportId).toArray());
		if (report == null) {
			return null;
		}
		// Insertion order is kept, so the keys reach the caller in the order they are put below.
		Map<String, Object> result = new LinkedHashMap<>(12);
		// Every value, ids and flags included, is read with getString, so callers get text rather
		// than numbers or booleans.
		result.put("id", report.getString("id"));
		result.put("name", report.getString("name"));
		result.put("status", report.getString("status"));
		result.put("isArchived", report.getString("isarchived"));
		result.put("modelId", report.getString("model.id"));
		result.put("templateId", report.getString("template.id"));
		result.put("templateName", report.getString("template.name"));
		result.put("param", report.getString("param"));
		result.put("paramNumber", report.getString("paramnumber"));
		return result;
	}

	/**
	 * The report's chapters the user may see, with their permission code under "perm". A chapter
	 * missing from chapterPermMap may be edited; without a map every chapter may be edited.
	 */
	public static List<Map<String, Object>> getChapterInfoByReportAndPerm(Long reportId, Map<Long, String> chapterPermMap) {
		// Only the id and model id are read, which is all getChapterInfo needs from the report
		// row.
		DynamicObject report = QueryServiceHelper.queryOne("fidm_report", "id,model.id", new QFilter("id", "=", reportId).toArray());
		if (report == null) {
			// An unknown report gives an empty mutable list rather than null, unlike getReport.
			return new ArrayList<>(1);
		}
		// The model id comes from the report row here, while the other overload takes it from the
		// caller.
		return getChapterInfo(report.getLong("model.id"), reportId, chapterPermMap);
	}

	/**
	 * The report's chapters, all with edit permission.
	 */
	public static List<Map<String, Object>> getChapterInfoByReportAndPerm(Long dmModelId, Long reportId) {
		return getChapterInfo(dmModelId, reportId, null);
	}

	private static List<Map<String, Object>> getChapterInfo(Long dmModelId, Long reportId, Map<Long, String> chapterPermMap) {
		List<Long> chapterIds = PermClassReportHelper.getValiadChaptersByReport(dmModelId, reportId);
		List<Map<String, Object>> chapters = new ArrayList<>(chapterIds.size());
		for (Map<String, String> chapterItem : DisclosureDesignHelper.getChapterInfo(chapterIds)) {
			// Map keys are Long chapter ids while the row carries its id as a string, hence the
			// LongUtil conversion; a null map or a missing key leaves perm null.
			String perm = chapterPermMap == null ? null : chapterPermMap.get(LongUtil.toLong(chapterItem.get("id")));
			// An empty or absent code falls back to WRITEIN, so only an explicit code in the map
			// can restrict or hide a chapter.
			if (StringUtils.isEmpty(perm)) {
				perm = DataTypeEnum.WRITEIN.getIndex();
			}
			// Chapters whose code PermClassBaseHelper reports as no permission are left out
			// entirely, not returned with that code.
			if (PermClassBaseHelper.isNoPerm(perm)) {
				continue;
			}
			// The row is copied into a new map, so adding perm leaves the row from
			// DisclosureDesignHelper untouched; the row's key order is kept, with perm last.
			Map<String, Object> chapter = new LinkedHashMap<>(chapterItem);
			chapter.put("perm", perm);
			chapters.add(chapter);
		}
		return chapters;
	}

	/**
	 * Deletes the report's own chapters and their modules.
	 */
	public static void delChapterModule(Long reportId) {
		// Only the chapter ids recorded for this report are used; when there are none, nothing is
		// loaded or deleted.
		List<Long> chapterIds = DisclosureReportHelper.getChapterInfoByReport(reportId);
		if (chapterIds.isEmpty()) {
			return;
		}
		List<Long> moduleIds = new ArrayList<>(16);
		// Full objects are loaded so each chapter's entryentity rows, which hold the module
		// references, can be walked.
		for (DynamicObject chapter : BusinessDataServiceHelper.load("fidm_chapter", "id,entryentity.module",
				new QFilter("id", "in", chapterIds).toArray())) {
			for (DynamicObject entry : chapter.getDynamicObjectCollection("entryentity")) {
				long moduleId = entry.getLong("module.id");
				// An entry with no module reads as id 0 and is skipped, so the in-filter gets only
				// real module ids.
				if (moduleId != 0L) {
					moduleIds.add(moduleId);
				}
			}
		}
		// Modules are deleted before the chapters that reference them, and an empty module list
		// skips that delete.
		if (!moduleIds.isEmpty()) {
			DeleteServiceHelper.delete("fidm_modulerepository", new QFilter[]{new QFilter("id", "in", moduleIds)});
		}
		DeleteServiceHelper.delete("fidm_chapter", new QFilter[]{new QFilter("id", "in", chapterIds)});
	}
}
