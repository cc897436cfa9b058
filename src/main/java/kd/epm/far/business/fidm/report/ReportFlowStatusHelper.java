/*
 * Moves a disclosure report through its workflow (submit, send back, audit, unaudit, archive and
 * unarchive), each step named by a one-letter op code. A list view calls comfirmForm, which maps a
 * toolbar button key to an op code and opens a modal confirmation page. updateFlowStatus then
 * loads the fidm_report record and checks that its current status and archive flag allow the step.
 * It stamps the acting user and time, saves the record, and passes the before values to
 * saveStatusChangeLog. That method stores a field change entry in fidm_fieldchangelog and an
 * operation record named through getOperationName; getOperMsg gives the matching display label.
 */
package kd.epm.far.business.fidm.report;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.util.Assert;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.MyReportStatusEnum;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.ModelInfo;
import kd.epm.far.business.common.util.ResultInfo;
import kd.epm.far.business.fidm.base.DisclosureFormHelper;
import kd.epm.far.business.fidm.base.DisclosureLogHelper;
import kd.epm.far.business.fidm.report.dto.ReportFlowFormInput;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.log.oplog.OperationName;
import kd.epm.far.common.common.log.oplog.OperationResult;

public class ReportFlowStatusHelper {

    /**
     * Used only by saveStatusChangeLog, to record a save exception before it is rethrown.
     */
    protected static WatchLogger logger = BcmLogFactory.getWatchLogInstance(ReportFlowStatusHelper.class);

    /**
     * Op codes shared by the confirmation form input, updateFlowStatus, the change log's operation
     * column and both label lookups; OP_INIT has no transition case and no label of its own.
     */
    public static final String OP_COMMIT = "A";

    public static final String OP_UNCOMMIT = "B";

    public static final String OP_AUDIT = "C";

    public static final String OP_UNAUDIT = "D";

    public static final String OP_ARCHIVE = "E";

    public static final String OP_UNARCHIVE = "F";

    public static final String OP_INIT = "G";

    // 提交、打回、审核/反审核、归档/反归档
    public static void updateFlowStatus(final Long reportId, final String opType, final String remark) {


        // Validates and applies one workflow step to a single report, then logs it. Status and
        // archive flag are separate fields. Every step except unarchive requires the flag to be
        // unarchived, and archive and unarchive change only the flag, so an archived report must
        // be unarchived before it can be unaudited. Any failure leaves errMsg non-empty and throws
        // before the save, so nothing is written.
        Assert.noNullElements(new Object[]{reportId, opType});

        // A missing record is rejected with the same message the list uses when no row is
        // selected.
        if (!QueryServiceHelper.exists("fidm_report", reportId)) {
            throw new KDBizException(ResManager.loadKDString("请选择一行数据。", "ReportListPlugin_1", "epm-far-business", new Object[0]));
        }
        // A null or empty remark is allowed; only remarks longer than 200 characters are refused.
        if (StringUtils.isNotEmpty(remark) && remark.length() > 200) {
            throw new KDBizException(ResManager.loadKDString("操作备注的长度不能超过200。", "ReportFlowStatusHelper_7", "epm-far-business", new Object[0]));
        }

        DynamicObject report = BusinessDataServiceHelper.loadSingle(reportId, "fidm_report");

        // The before values are read into locals now because the cases below modify report in
        // place, and saveStatusChangeLog needs them for the oldvalue column.
        String isarchived = report.getString("isarchived");
        String oldStatus = report.getString("status");
        String name = report.getString("name");
        Date now = new Date();
        // The request's user id string is parsed to a long and stamped on whichever submitter,
        // reviewer or archiver field the chosen step sets.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        Long dmModelId = report.getLong("model.id");

        StringBuilder errMsg = new StringBuilder(16);

        // An opType that matches no case, OP_INIT included, leaves errMsg empty, so the unchanged
        // report is still saved and a log entry whose old and new values are equal is written.
        switch (opType) {
            case OP_COMMIT:
                // Submit accepts a report that was never submitted or was sent back, as long as it
                // is not archived.
                if ((MyReportStatusEnum.UNCOMMIT.getValue().equals(oldStatus) || MyReportStatusEnum.BACKED.getValue().equals(oldStatus)) && MyReportStatusEnum.UNARCHIVE.getValue().equals(isarchived)) {


                    // The report's items are validated against its model before the status
                    // changes. On failure the validator's message is appended, and the break
                    // leaves the switch so the throw below is reached.
                    ResultInfo checkValiadResult = ReportValidationResetService.checkValidItems(dmModelId, reportId);
                    if (!checkValiadResult.isSuccess()) {
                        errMsg.append(String.format(ResManager.loadKDString("报告“%1$s” 提交失败，%2$s", "ReportFlowStatusHelper_19", "epm-far-business", new Object[0]), name, checkValiadResult.getMessage()));
                        break;
                    }

                    report.set("status", MyReportStatusEnum.COMMITED.getValue());
                    report.set("submitter", userId);
                    report.set("submittime", now);
                } else {
                    errMsg.append(String.format(ResManager.loadKDString("报告“%s” 提交失败，提交只能操作未提交状态的报告。", "ReportFlowStatusHelper_3", "epm-far-business", new Object[0]), name));
                }
                break;
            // Send back only undoes a submit, and the back status it sets is one that submit
            // accepts again.
            case OP_UNCOMMIT:   // 打回
                if (MyReportStatusEnum.COMMITED.getValue().equals(oldStatus) && MyReportStatusEnum.UNARCHIVE.getValue().equals(isarchived)) {
                    report.set("status", MyReportStatusEnum.BACKED.getValue());
                    report.set("callbacker", userId);
                    report.set("callbacktime", now);
                } else {
                    errMsg.append(String.format(ResManager.loadKDString("报告“%s” 打回失败，打回只能操作已提交状态的报告。", "ReportFlowStatusHelper_4", "epm-far-business", new Object[0]), name));
                }
                break;
            case OP_AUDIT:
                if (MyReportStatusEnum.COMMITED.getValue().equals(oldStatus) && MyReportStatusEnum.UNARCHIVE.getValue().equals(isarchived)) {
                    report.set("status", MyReportStatusEnum.AUDITED.getValue());
                    report.set("reviewer", userId);
                    report.set("reviewtime", now);
                } else {
                    errMsg.append(String.format(ResManager.loadKDString("报告“%s”审核失败，审核只能操作已提交状态的报告。", "ReportFlowStatusHelper_5", "epm-far-business", new Object[0]), name));
                }
                break;
            case OP_UNAUDIT:
                // Unaudit returns an audited, unarchived report to submitted, from which it can be
                // audited again or sent back.
                if (MyReportStatusEnum.AUDITED.getValue().equals(oldStatus) && MyReportStatusEnum.UNARCHIVE.getValue().equals(isarchived)) {
                    report.set("status", MyReportStatusEnum.COMMITED.getValue());
                    report.set("cancelreviewer", userId);
                    report.set("cancelreviewertime", now);
                } else {
                    errMsg.append(String.format(ResManager.loadKDString("报告“%s” 反审核失败，反审核只能操作已审核状态且未归档的报告。", "ReportFlowStatusHelper_6", "epm-far-business", new Object[0]), name));
                }
                break;
            case OP_ARCHIVE:
                // Archiving leaves status at audited and flips only isarchived, which is why
                // unarchive below still expects status audited.
                if (MyReportStatusEnum.AUDITED.getValue().equals(oldStatus) && MyReportStatusEnum.UNARCHIVE.getValue().equals(isarchived)) {
                    report.set("isarchived", MyReportStatusEnum.ARCHIVED.getValue());
                    report.set("archiver", userId);
                    report.set("archivetime", now);
                } else {
                    errMsg.append(String.format(ResManager.loadKDString("报告“%s” 归档失败，归档只能操作已审核状态且未归档的报告。", "ReportFlowStatusHelper_1", "epm-far-business", new Object[0]), name));
                }
                break;
            case OP_UNARCHIVE:
                if (MyReportStatusEnum.AUDITED.getValue().equals(oldStatus) && MyReportStatusEnum.ARCHIVED.getValue().equals(isarchived)) {
                    report.set("isarchived", MyReportStatusEnum.UNARCHIVE.getValue());
                    report.set("cancelarchiver", userId);
                    report.set("cancelarchivetime", now);
                } else {
                    errMsg.append(String.format(ResManager.loadKDString("报告“%s” 反归档失败，反归档只能操作已归档的报告。", "ReportFlowStatusHelper_2", "epm-far-business", new Object[0]), name));
                }
                break;
        }

        // Only one case runs, so errMsg holds at most one message; a non-empty buffer aborts
        // before the report is saved.
        if (errMsg.length() > 0) {
            throw new KDBizException(errMsg.toString());
        }
        // The report is saved before its log entries, and saveStatusChangeLog reads the new status
        // or flag from this same in-memory object.
        SaveServiceHelper.save(new DynamicObject[]{report});

        //记录变更日志
        saveStatusChangeLog(opType, oldStatus, isarchived, report, remark);
    }

    /**
     * Writes the audit trail for one step. First comes a field change entry naming the changed
     * field, with its old and new values mapped through MyReportStatusEnum. Then comes an
     * operation log entry marked success or failure. An exception from saving is logged, reported
     * as a failed operation and rethrown to the caller.
     */
    private static void saveStatusChangeLog(String opType, String oldStatus, String oldArchivedStatus, DynamicObject newReport, String remark) {
        // Model info is resolved up front because both the success and the failure operation log
        // calls need it.
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(newReport.getLong("model.id"));
        ModelInfo modelInfo = modelStrategyEx.getModel().getModelInfo();


        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("fidm_fieldchangelog");
        log.set("entitykey", newReport.getLong("id"));
        log.set("model", newReport.get("model"));
        log.set("dealuser", Long.parseLong(RequestContext.get().getUserId()));
        log.set("operation", opType);
        log.set("dealtime", new Date());
        // An empty remark leaves the column unset instead of storing an empty string.
        if (!StringUtils.isEmpty(remark)) {
            log.set("remark", remark);
        }

        // Archive and unarchive change isarchived and every other code changes status; the chosen
        // key also picks the localized field name below. An empty old value is stored as an empty
        // string rather than looked up.
        String field = "status";
        if (OP_ARCHIVE.equals(opType) || OP_UNARCHIVE.equals(opType)) {
            field = "isarchived";
            log.set("oldvalue", StringUtils.isEmpty(oldArchivedStatus) ? "" : MyReportStatusEnum.getStatusEnumByValue(oldArchivedStatus));
        } else {
            log.set("oldvalue", StringUtils.isEmpty(oldStatus) ? "" : MyReportStatusEnum.getStatusEnumByValue(oldStatus));
        }
        // The new value is read from the report after the switch in updateFlowStatus changed it.
        log.set("newvalue", MyReportStatusEnum.getStatusEnumByValue(newReport.getString(field)));
        log.set("dealfieldkey", field);
        log.set("dealfieldname", newReport.getDynamicObjectType().getProperty(field).getDisplayName().getLocaleValue());

        //记录单据操作日志
        OperationName operationName = getOperationName(opType);

        try {
            SaveServiceHelper.save(new DynamicObject[]{log});
            DisclosureLogHelper.writeReportOper(OperationResult.SUCCESS, modelInfo, newReport, operationName);
        } catch (Exception ex) {
            logger.error(ex);
            DisclosureLogHelper.writeReportOper(OperationResult.FAILURE, modelInfo, newReport, operationName);
            throw ex;
        }

        // For OP_INIT a second entry is copied from the first with the field switched to
        // isarchived, so one init call records both status and archive flag. It is written only
        // after the first entry saved successfully.
        if (OP_INIT.equals(opType)) {  // 归档流程变更日志
            DynamicObject dynamicObject = (DynamicObject) OrmUtils.clone(log, false, true);
            field = "isarchived";
            dynamicObject.set("oldvalue", StringUtils.isEmpty(oldArchivedStatus) ? "" : MyReportStatusEnum.getStatusEnumByValue(oldArchivedStatus));
            dynamicObject.set("newvalue", MyReportStatusEnum.getStatusEnumByValue(newReport.getString(field)));
            dynamicObject.set("dealfieldkey", field);
            dynamicObject.set("dealfieldname", newReport.getDynamicObjectType().getProperty(field).getDisplayName().getLocaleValue());

            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        }


    }

    /**
     * Entry point from a list plugin. A null or empty selection throws, and an unrecognized button
     * key shows a tip and opens nothing. Otherwise the selected ids and op code are passed to a
     * modal fidm_flowcommitpage. The close callback is registered with plugin and the form id, so
     * the plugin can recognize this page by that id when it closes.
     */
    public static void comfirmForm(IFormView view, IFormPlugin plugin, List<Long> reportIds, String opKey) {
        String msg = "";
        if (reportIds == null || reportIds.size() <= 0) {
            msg = ResManager.loadKDString("我的报告不能为空。", "ReportFlowStatusHelper_8", "epm-far-business", new Object[0]);
            throw new KDBizException(msg);
        } else {
            String operType = "";
            // Button keys map one to one onto op codes; no button produces OP_INIT.
            if ("btn_submit".equals(opKey)) {
                operType = OP_COMMIT;
            } else if ("btn_back".equals(opKey)) {
                operType = OP_UNCOMMIT;
            } else if ("btn_audit".equals(opKey)) {
                operType = OP_AUDIT;
            } else if ("btn_unaudit".equals(opKey)) {
                operType = OP_UNAUDIT;
            } else if ("btn_archiver".equals(opKey)) {
                operType = OP_ARCHIVE;
            } else if ("btn_cancelarchiver".equals(opKey)) {
                operType = OP_UNARCHIVE;
            }

            if (StringUtils.isEmpty(operType)) {
                view.showTipNotification(ResManager.loadKDString("未知流程操作。", "ReportFlowStatusHelper_9", "epm-far-business", new Object[0]));
                return;
            }
            ReportFlowFormInput formParam = new ReportFlowFormInput();
            formParam.setReports(reportIds);
            formParam.setOperType(operType);
            String formId = "fidm_flowcommitpage";
            FormShowParameter formShowParameter = DisclosureFormHelper.createFormParam(formParam);
            formShowParameter.setFormId(formId);
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCaption(ResManager.loadKDString("操作确认", "ReportFlowStatusHelper_10", "epm-far-business", new Object[0]));

            CloseCallBack closeCallBack = new CloseCallBack(plugin, formId);
            formShowParameter.setCloseCallBack(closeCallBack);
            view.showForm(formShowParameter);
        }
    }

    /**
     * Maps an op code to its localized action label, ignoring case, so "a" gives the submit label;
     * OP_INIT, null or any other code yields the localized unknown label.
     */
    public static String getOperMsg(String operType) {
        String msg = ResManager.loadKDString("未知", "ReportFlowStatusHelper_11", "epm-far-business", new Object[0]);
        if (OP_COMMIT.equalsIgnoreCase(operType)) {
            msg = ResManager.loadKDString("提交", "ReportFlowStatusHelper_12", "epm-far-business", new Object[0]);
        } else if (OP_UNCOMMIT.equalsIgnoreCase(operType)) {
            msg = ResManager.loadKDString("打回", "ReportFlowStatusHelper_13", "epm-far-business", new Object[0]);
        } else if (OP_AUDIT.equalsIgnoreCase(operType)) {
            msg = ResManager.loadKDString("审核", "ReportFlowStatusHelper_14", "epm-far-business", new Object[0]);
        } else if (OP_UNAUDIT.equalsIgnoreCase(operType)) {
            msg = ResManager.loadKDString("反审核", "ReportFlowStatusHelper_15", "epm-far-business", new Object[0]);
        } else if (OP_ARCHIVE.equalsIgnoreCase(operType)) {
            msg = ResManager.loadKDString("归档", "ReportFlowStatusHelper_16", "epm-far-business", new Object[0]);
        } else if (OP_UNARCHIVE.equalsIgnoreCase(operType)) {
            msg = ResManager.loadKDString("反归档", "ReportFlowStatusHelper_17", "epm-far-business", new Object[0]);
        }
        return msg;
    }

    /**
     * Same case-insensitive mapping onto operation log names; codes without a branch, OP_INIT
     * included, return OperationName.UNKNOWN, and saveStatusChangeLog logs that value as is.
     */
    public static OperationName getOperationName(String operType) {
        OperationName operationName = OperationName.UNKNOWN;
        if (ReportFlowStatusHelper.OP_COMMIT.equalsIgnoreCase(operType)) {
            operationName = OperationName.COMMIT_REPORT;
        } else if (ReportFlowStatusHelper.OP_UNCOMMIT.equalsIgnoreCase(operType)) {
            operationName = OperationName.BACKED_REPORT;
        } else if (ReportFlowStatusHelper.OP_AUDIT.equalsIgnoreCase(operType)) {
            operationName = OperationName.AUDIT;
        } else if (ReportFlowStatusHelper.OP_UNAUDIT.equalsIgnoreCase(operType)) {
            operationName = OperationName.UNAUDIT;
        } else if (ReportFlowStatusHelper.OP_ARCHIVE.equalsIgnoreCase(operType)) {
            operationName = OperationName.ARCHIVE;
        } else if (ReportFlowStatusHelper.OP_UNARCHIVE.equalsIgnoreCase(operType)) {
            operationName = OperationName.UNARCHIVE;
        }
        return operationName;
    }
}
