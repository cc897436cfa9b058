/*
 * Runs a background job that downloads a report: it parses the JSON "input" parameter, passes its
 * inner input to DisclosureReportFileHelper.downloadReport, and forwards the helper's progress
 * messages to the job's progress display. Every exit path ends through endTask with one
 * ReportDownloadTaskResult serialized as JSON. This covers a stop, bad input, a thrown exception
 * and success, and the result's success flag tells them apart.
 */
package kd.epm.far.business.fidm.task;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.report.DisclosureReportFileHelper;
import kd.epm.far.business.fidm.report.dto.ReportDownloadResult;
import kd.epm.far.business.fidm.task.base.AbstractTaskEx;
import kd.epm.far.business.fidm.task.dto.ReportDownloadTaskInput;
import kd.epm.far.business.fidm.task.dto.ReportDownloadTaskResult;
import kd.epm.far.business.fidm.task.dto.TaskMessage;
import kd.epm.far.common.common.Recorder;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

/**
 * 下载我的报告任务
 */
public class DisclosureReportDownloadTask extends AbstractTaskEx {

    protected static final WatchLogger logger = BcmLogFactory.getWatchLogInstance(true, DisclosureReportDownloadTask.class);

    /**
     * A stop request is checked at three points: before any work, inside the progress callback,
     * and after the download returns. Each of them ends the task as a failure with an empty
     * message.
     */
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        Recorder<ReportDownloadTaskInput> serviceRecord = new Recorder(null);
        String message = ResManager.loadKDString("已经进入下载文件的执行环节，开始执行任务。", "DisclosureReportDownloadTask_0", "epm-far-business");
        this.feedbackProgress(0, message, null);


        // 执行任务
        ReportDownloadResult downloadResult = null;
        ReportDownloadTaskInput taskInput = null;
        long startTime = System.currentTimeMillis();
        try {
            //终止任务
            if (this.isStop()) {
                this.stop();
                // taskInput is still null at this point, so the failure result carries no input.
                endTask(taskInput, "");
                return;
            }

            //检查参数
            if (params.get("input") == null || StringUtils.isEmpty(params.get("input").toString())) {
                message = ResManager.loadKDString("下载我的报告文件输入参数为空。", "DisclosureReportDownloadTask_1", "epm-far-business");
                this.stop();
                endTask(taskInput, message);
                return;
            }

            taskInput = JSON.parseObject(params.get("input").toString(), ReportDownloadTaskInput.class);
            // fastjson parses the text null to a null object, so a serialized null input fails
            // here rather than in the empty check above. A parsed object with no inner input fails
            // too.
            if (taskInput == null || taskInput.getInput() == null) {
                message = ResManager.loadKDString("下载我的报告文件输入参数异常。", "DisclosureReportDownloadTask_2", "epm-far-business");
                this.stop();
                endTask(taskInput, message);
                return;
            }

            //设置操作记录参数
            serviceRecord.setRecord(taskInput);
            this.setRequestContext(taskInput);
            ReportDownloadTaskInput newPreviewInput = taskInput;


            // Sums the increments carried by each TaskMessage. The total is integer-divided by 100
            // before it is reported, so a running total of 250 reports 2.
            AtomicInteger currrentProceess = new AtomicInteger(0);
            Consumer<TaskMessage> fillbackConsumer = r -> {
                //反馈任务
                if (this.isStop()) {
                    this.stop();
                    // Throwing aborts the download from inside the helper. The KDBizException
                    // handler below catches it and ends the task with this empty message.
                    throw new KDBizException("");
                } else {
                    currrentProceess.addAndGet(r.getProcess());
                    this.feedbackProgress(currrentProceess.get() / 100, r.getMessage(), null);
                }
            };

            //业务逻辑
            downloadResult = DisclosureReportFileHelper.downloadReport(taskInput.getInput(), fillbackConsumer);

        } catch (KDBizException kdEx) {
            // Business errors pass their own message on to the caller. This includes the stop
            // signal thrown by the progress callback.
            endTask(taskInput, kdEx.getMessage());
            return;
        } catch (Exception e) {
            // Any other failure is logged with its stack trace, and the caller sees only a generic
            // localized message.
            message = ResManager.loadKDString("下载我的报告文件异常，详情见日志。", "DisclosureReportDownloadTask_4", "epm-far-business");
            logger.error(message, e);
            endTask(taskInput, message);
            return;
        }
        // A stop that arrives after the helper has returned still discards the download result.
        if (this.isStop()) {
            endTask(taskInput, "");
            return;
        }
        logger.info("fidm--------downloadReporttask----------costtimes:" + (System.currentTimeMillis() - startTime));

        ReportDownloadTaskResult taskResult = new ReportDownloadTaskResult();

        taskResult.setSuccess(true);
        taskResult.setResult(downloadResult);
        taskResult.setInput(taskInput);
        taskResult.setMessage(ResManager.loadKDString("下载我的报告文件执行完毕。", "DisclosureReportDownloadTask_5", "epm-far-business"));
        endTask(taskResult);
    }


    /**
     * Sends the result as a JSON string under "result". The callback parsers in
     * DisclosureTaskHepler read that same key back from the finished task's data.
     */
    private void endTask(ReportDownloadTaskResult result) {
        Map<String, Object> customData = new LinkedHashMap<>(10);
        customData.put("result", JSON.toJSONString(result));
        this.feedbackCustomdata(customData);
    }

    /**
     * input may be null when parsing did not get that far, and errorMsg is empty for stops.
     */
    private void endTask(ReportDownloadTaskInput input, String errorMsg) {
        ReportDownloadTaskResult taskResult = new ReportDownloadTaskResult();
        taskResult.setSuccess(false);
        taskResult.setInput(input);
        taskResult.setMessage(errorMsg);

        endTask(taskResult);
    }
}
