/*
 * Downloads generated reports. Each report's document bytes are fetched, first merging the
 * report's chapters when it has no docurl. A single document is uploaded as a temporary docx, and
 * several are zipped and uploaded. Progress goes to taskConsumer: 90% is shared out over the
 * reports and 10% is sent at the end. Reports without a document only add a tip to the result, but
 * when every report lacks one the download fails.
 */
package kd.epm.far.business.fidm.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.report.dto.ReportDownloadInput;
import kd.epm.far.business.fidm.report.dto.ReportDownloadResult;
import kd.epm.far.business.fidm.task.dto.TaskMessage;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

/**
 * Downloads generated reports: the report document (docurl), merged from its chapters when the
 * report has none yet. One report gives its Word document, several give a zip of them.
 */
public class DisclosureReportFileHelper {

	private static final WatchLogger logger = BcmLogFactory.getWatchLogInstance(DisclosureReportFileHelper.class);

	/**
	 * The full progress range of one download.
	 */
	private static final Double MaxProcessValue = 10000D;

	public static ReportDownloadResult downloadReport(ReportDownloadInput input, Consumer<TaskMessage> taskConsumer) {
		List<Long> reportIds = input.getReportIds();
		// A null or empty id list is rejected before any loading.
		if (reportIds == null || reportIds.isEmpty()) {
			throw new KDBizException(ResManager.loadKDString("请选择要下载的报告。", "DisclosureReportFileHelper_0", "epm-far-business", new Object[0]));
		}
		ReportDownloadResult result = new ReportDownloadResult();
		// The last 10% is left for packing and uploading the file.
		Double reportProcessValue = MaxProcessValue * 0.9 / reportIds.size();
		List<String> fileNames = new ArrayList<>(reportIds.size());
		List<byte[]> fileDatas = new ArrayList<>(reportIds.size());
		for (Long reportId : reportIds) {
			DynamicObject report = BusinessDataServiceHelper.loadSingle(reportId, "fidm_report");
			// One missing report aborts the whole download.
			if (report == null) {
				throw new KDBizException(ResManager.loadKDString("我的报告数据不存在。", "DisclosureServiceHelper_8", "epm-far-business", new Object[0]));
			}
			String reportName = report.getString("name");
			String docUrl = report.getString("docurl");
			if (StringUtils.isEmpty(docUrl)) {
				// The result's tips list is passed in, so notes from merging reach the caller.
				docUrl = DisclosureReportHelper.mergeReport(reportId, result.getTips());
			}
			byte[] fileData = DisclosureFileHelper.getFileBytes(docUrl, false);
			// A report without bytes is skipped with a tip, but its progress share is still sent
			// below.
			if (fileData == null) {
				result.getTips().add(String.format(ResManager.loadKDString("报告%s没有文档，未下载。", "DisclosureReportFileHelper_1", "epm-far-business", new Object[0]), reportName));
			} else {
				// characters a file name cannot hold become "_"
				fileNames.add(reportName.replaceAll("[\\\\/:*?\"<>|]", "_"));
				fileDatas.add(fileData);
			}
			if (taskConsumer != null) {
				// Every report sends the same share, not a running total.
				taskConsumer.accept(new TaskMessage(reportProcessValue, reportName));
			}
		}
		// When no report has a document, nothing is uploaded.
		if (fileDatas.isEmpty()) {
			throw new KDBizException(ResManager.loadKDString("所选报告都没有文档。", "DisclosureReportFileHelper_2", "epm-far-business", new Object[0]));
		}

		String urlPrefix = DisclosureFileHelper.getUrlPrefix();
		// Only the result's file name carries ".docx"; the upload itself gets the bare name.
		if (fileDatas.size() == 1) {
			result.setFileName(fileNames.get(0) + ".docx");
			result.setUrl(DisclosureFileHelper.uploadTempFile(new ByteArrayInputStream(fileDatas.get(0)), fileNames.get(0), urlPrefix));
		} else {
			String zipName = ResManager.loadKDString("我的报告", "DisclosureReportFileHelper_3", "epm-far-business", new Object[0]);
			result.setFileName(zipName + ".zip");
			result.setUrl(DisclosureFileHelper.uploadTempFile(new ByteArrayInputStream(zip(fileNames, fileDatas)), zipName, urlPrefix, ".zip", 0));
		}
		if (taskConsumer != null) {
			// The closing 10% is sent once the upload has returned.
			taskConsumer.accept(new TaskMessage(MaxProcessValue * 0.1, ""));
		}
		logger.info("fidm downloadReport:" + result.getFileName());
		return result;
	}

	/**
	 * One entry per report, named after it; a repeated name gets "(n)" added.
	 */
	private static byte[] zip(List<String> fileNames, List<byte[]> fileDatas) {
		Set<String> usedNames = new HashSet<>(fileNames.size());
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			// The zip stream is closed before toByteArray so the archive is complete; reading the
			// bytes earlier would give a truncated zip.
			try (ZipOutputStream zipOut = new ZipOutputStream(out)) {
				for (int i = 0; i < fileNames.size(); i++) {
					String name = fileNames.get(i);
					String entryName = name + ".docx";
					// add returns false for a taken name. For example, three reports named A give
					// A.docx, A(1).docx and A(2).docx.
					for (int n = 1; !usedNames.add(entryName); n++) {
						entryName = name + "(" + n + ").docx";
					}
					zipOut.putNextEntry(new ZipEntry(entryName));
					zipOut.write(fileDatas.get(i));
					zipOut.closeEntry();
				}
			}
			return out.toByteArray();
		} catch (IOException e) {
			// An IOException is rethrown as a KDBizException carrying only its message.
			throw new KDBizException(e.getMessage());
		}
	}
}
