/*
 * Lists the chapters of a report the user can see, going through the base helper's permission
 * check.
 */
package kd.epm.far.business.fidm.perm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Permissions of reports and of the chapters they hold.
 */
public class PermClassReportHelper extends PermClassBaseHelper {

	/**
	 * The report's chapters in entry order; none when the report is gone or the user has no
	 * permission on it.
	 */
	public static List<Long> getValiadChaptersByReport(Long dmModelId, Long reportId) {
		List<Long> chapterIds = new ArrayList<>(16);
		// isNoPerm also covers a missing report, so loadSingle only runs for a row that exists.
		if (isNoPerm(dmModelId, "fidm_report", reportId)) {
			return chapterIds;
		}
		DynamicObject report = BusinessDataServiceHelper.loadSingle(reportId, "fidm_report");
		for (DynamicObject entry : report.getDynamicObjectCollection("entryentity")) {
			// Entries without a chapter (id 0) are skipped, and a repeated chapter keeps its first
			// position. For example, entries 5, 0, 7, 5 give [5, 7].
			long chapterId = entry.getLong("chapter.id");
			if (chapterId != 0L && !chapterIds.contains(chapterId)) {
				chapterIds.add(chapterId);
			}
		}
		return chapterIds;
	}
}
