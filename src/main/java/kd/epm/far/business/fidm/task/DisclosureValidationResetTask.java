/*
 * Runs a validation-reset job as a background task and reports progress and outcome through the
 * task base class. execute checks for a stop request, parses the JSON "input" parameter into a
 * ValidationResetTaskInput and checks that it holds a ValidationResetInput. It then hands that
 * input to ReportValidationResetService.calc with a callback that adds up progress and reports it.
 * Every exit path, whether success, stop, bad input or exception, ends by sending a serialized
 * ValidationResetTaskResult as custom data through endTask.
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
import kd.epm.far.business.fidm.report.ReportValidationResetService;
import kd.epm.far.business.fidm.report.dto.ValidationResetInput;
import kd.epm.far.business.fidm.report.dto.ValidationResetResult;
import kd.epm.far.business.fidm.task.base.AbstractTaskEx;
import kd.epm.far.business.fidm.task.dto.TaskMessage;
import kd.epm.far.business.fidm.task.dto.ValidationResetTaskInput;
import kd.epm.far.business.fidm.task.dto.ValidationResetTaskResult;
import kd.epm.far.common.common.Recorder;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

//重置预警
public class DisclosureValidationResetTask extends AbstractTaskEx {

    /**
     * Upper bound passed to the service. Progress increments are summed and reported divided by
     * 100, so a total of 10000 is reported as 100.
     */
    private static final Double MaxProcessValue = 10000d;

    protected static final WatchLogger logger = BcmLogFactory.getWatchLogInstance(true, DisclosureValidationResetTask.class);


    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        Recorder<ValidationResetTaskInput> serviceRecord = new Recorder<>(null);
        String message = ResManager.loadKDString("已经进入任务执行环节，开始执行任务", "DisclosureModuleResetTask_0", "epm-far-business", new Object[0]);
        feedbackProgress(0, message, null);

        // Stays null unless calc returns normally; only the success result below reads it.
        ValidationResetResult ValidationResetResult = null;
        ValidationResetTaskInput taskInput = null;
        long startTime = System.currentTimeMillis();
        try {
            //任务已被停止
            if (isStop()) {
                // Nothing has been parsed yet, so the failure result carries a null input. The
                // empty message means nowStop reports no progress text.
                nowStop("");
                endTask(taskInput, "");
                return;
            }

            //任务执行输入参数判空
            if (params.get("input") == null || StringUtils.isEmpty(params.get("input").toString())) {
                // Both a missing value and one whose string form is empty are rejected before any
                // JSON parsing.
                message = ResManager.loadKDString("任务执行输入参数为空。", "DisclosureModuleResetTask_1", "epm-far-business", new Object[0]);
                nowStop(message);
                endTask(taskInput, message);
                return;
            }

            //任务执行输入参数解析判空
            taskInput = JSON.parseObject(params.get("input").toString(), ValidationResetTaskInput.class);
            if (taskInput == null) {
                message = ResManager.loadKDString("任务执行输入参数异常。", "DisclosureModuleResetTask_2", "epm-far-business", new Object[0]);
                nowStop(message);
                endTask(taskInput, message);
                return;
            }

            // Called only after parsing succeeds, and before the nested input is read and the
            // service runs.
            setRequestContext(taskInput);

            ValidationResetInput ValidationResetInput = taskInput.getInput();
            // A parsed wrapper can still lack its nested input; this gives the same localized
            // error as a failed parse.
            if (ValidationResetInput == null) {
                message = ResManager.loadKDString("任务执行输入参数异常。", "DisclosureModuleResetTask_2", "epm-far-business", new Object[0]);
                nowStop(message);
                endTask(taskInput, message);
                return;
            }
            serviceRecord.setRecord(taskInput);
            //按进度执行运算
            AtomicInteger currrentProceess = new AtomicInteger(0);
            //回写进度
            Consumer<TaskMessage> fillbackConsumer = r -> {
                // Each progress callback checks for a stop first; if stopped, its increment is
                // neither added nor reported.
                if (isStop()) {
                    nowStop("");
                    return;
                }
                currrentProceess.addAndGet(r.getProcess().intValue());
                // The running total is integer-divided by 100 before reporting. For example,
                // increments of 2500 and 1550 give 4050, which is reported as 40.
                feedbackProgress(currrentProceess.get()/100, r.getMessage(), null);
            };

            ValidationResetResult = ReportValidationResetService.calc(ValidationResetInput, fillbackConsumer, MaxProcessValue);

        } catch (KDBizException kdEx) {//后台任务，业务异常直接返回
            endTask(taskInput, kdEx.getMessage());
            return;
        } catch (Exception e) {
            // Any other exception is logged with its stack trace, and the caller gets only a
            // generic localized message.
            message = ResManager.loadKDString("合规预警重置服务异常，详情见日志。", "DisclosureModuleResetTask_6", "epm-far-business", new Object[0]);
            logger.error(message, e);
            endTask(taskInput, message);
            return;
        }
        // Elapsed time is logged only when the service returns normally.
        logger.info("fidm--------reportgeneraltask----------costtimes:" + (System.currentTimeMillis() - startTime));
        ValidationResetTaskResult taskResult = new ValidationResetTaskResult();
        taskResult.setSuccess(true);
        taskResult.setResult(ValidationResetResult);
        taskResult.setInput(taskInput);
        taskResult.setMessage(ResManager.loadKDString("合规预警重置服务执行完毕。", "DisclosureModuleResetTask_7", "epm-far-business", new Object[0]));
        endTask(taskResult);
    }

    /**
     * The progress message is sent at 100 only when it is non-empty; stop() is always called.
     */
    private void nowStop(String message) {
        if (StringUtils.isNotEmpty(message)) {
            feedbackProgress(100, message, null);
        }
        stop();
    }

    /**
     * Both the success and failure paths deliver their outcome here, as the whole result
     * serialized to JSON under the key "result".
     */
    private void endTask(ValidationResetTaskResult result) {

        Map<String, Object> customData = new LinkedHashMap<>(10);
        customData.put("result", JSON.toJSONString(result));
        feedbackCustomdata(customData);
    }

    /**
     * Builds a failed result for early exits and exceptions; taskInput is null when the failure
     * happened before or during parsing.
     */
    private void endTask(ValidationResetTaskInput taskInput, String errorMsg) {

        ValidationResetTaskResult taskResult = new ValidationResetTaskResult();
        taskResult.setSuccess(false);
        taskResult.setInput(taskInput);
        taskResult.setMessage(errorMsg);
        endTask(taskResult);
    }

}
