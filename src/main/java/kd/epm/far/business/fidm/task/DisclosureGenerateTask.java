/*
 * Runs a background job that generates one report per entry in a JSON task input, using a shared
 * report thread pool. execute parses and validates the "input" parameter, applies the task's
 * request context, submits each GenerateInput to the pool, and blocks on a latch until every
 * submission has finished. Progress from all worker threads flows through one consumer into a
 * shared atomic counter. Each exit path, success or failure, ends in endTask, which publishes a
 * GenerateTaskResult as JSON under the custom-data key "result".
 */
package kd.epm.far.business.fidm.task;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.thread.ThreadPoolService;
import kd.epm.far.business.fidm.report.DisclosureGenerateService;
import kd.epm.far.business.fidm.report.dto.GenerateInput;
import kd.epm.far.business.fidm.report.dto.GenerateInputFormular;
import kd.epm.far.business.fidm.report.dto.GenerateResult;
import kd.epm.far.business.fidm.task.base.AbstractTaskEx;
import kd.epm.far.business.fidm.task.dto.GenerateTaskInput;
import kd.epm.far.business.fidm.task.dto.GenerateTaskResult;
import kd.epm.far.business.fidm.task.dto.TaskMessage;
import kd.epm.far.common.common.Recorder;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

public class DisclosureGenerateTask extends AbstractTaskEx {

	protected final static WatchLogger logger = BcmLogFactory.getWatchLogInstance(true,
			DisclosureGenerateTask.class);

	public DisclosureGenerateTask() {
		super();
	}

	@Override
	public void execute(RequestContext requestContext,Map<String, Object> params)  throws KDException{
		Recorder<GenerateTaskInput> serviceRecord =new Recorder<>(null);

		String message =
				ResManager.loadKDString("已经进入任务执行环节，开始执行任务。","DisclosureGenerateTask_0",
						"epm-far-business",new Object[0]);
		// Reported before any check, so progress starts at 0 even when the input is later
		// rejected.
		this.feedbackProgress(0, message,null);
		GenerateTaskInput generateTaskInput = null;
		// reports are generated in parallel pool threads, so the result list must be thread-safe
		List<GenerateResult> reportResults = Collections.synchronizedList(new ArrayList<>(100));
		long startTime = System.currentTimeMillis();
		try {

			// A task stopped before starting still reports a failed result, with an empty message,
			// so no 100% progress is fed back.
			if(this.isStop()){
				nowStop("");
				endTask(generateTaskInput, "");
				return;
			}

			if(params.get("input")==null|| StringUtils.isEmpty(params.get("input").toString())){
				message =
						ResManager.loadKDString("任务执行输入参数为空。","DisclosureGenerateTask_1",
								"epm-far-business",new Object[0]);
				this.nowStop(message);
				endTask(generateTaskInput,message);
				return;
			}

			// A missing form result is treated the same as an unparseable input.
			generateTaskInput = JSON.parseObject(params.get("input").toString(), GenerateTaskInput.class);
			if(generateTaskInput == null || generateTaskInput.getGenetateFormResult() == null){
				message =
						ResManager.loadKDString("任务执行输入参数异常。","DisclosureGenerateTask_2",
								"epm-far-business",new Object[0]);
				this.nowStop(message);
				endTask(generateTaskInput,message);
				return;
			}
			setRequestContext(generateTaskInput);


			List<GenerateInput> inputList = generateTaskInput.getGenetateFormResult().getInputList();
			// An empty list would give a zero-count latch and a success with no reports, so it is
			// rejected here.
			if(inputList == null || inputList.size() == 0){
				message =
						ResManager.loadKDString("任务执行输入参数异常。","DisclosureGenerateTask_2",
								"epm-far-business",new Object[0]);
				this.nowStop(message);
				endTask(generateTaskInput,message);
				return;
			}

			serviceRecord.setRecord(generateTaskInput);

			AtomicInteger currrentProceess =new AtomicInteger(0);
			// Called from pool threads: each message's process value is added to the shared total,
			// and the total is fed back divided by 100 with integer division, so a total of 250
			// shows as 2. After a stop, updates are dropped.
			Consumer<TaskMessage> fillbackConsumer =(r) ->{
				if(this.isStop()){
					this.nowStop("");
					return;
				}
				currrentProceess.addAndGet(r.getProcess().intValue());
				this.feedbackProgress(currrentProceess.get()/100, r.getMessage(),null);
			};
			// There is one count per input. Both branches below count down, so await returns even
			// when a report throws; failed reports are only logged and are absent from the
			// results.
			CountDownLatch latch = new CountDownLatch(inputList.size());
			int reportCount = inputList.size();
			GenerateInputFormular generateInputFormular = generateTaskInput.getGenetateFormResult().getFormularInput();
			for(GenerateInput input : inputList){
				ThreadPoolService.runInReportGeneralThread(() -> {
					try{
						GenerateResult generateResult = DisclosureGenerateService.createReport(input,generateInputFormular,fillbackConsumer,reportCount);
						// Results are appended in completion order, not input order.
						reportResults.add(generateResult);
						latch.countDown();
					}catch (Exception e1) {
						latch.countDown();
						logger.error("DM ThreadPoolService.runInReportGeneralThread error", e1);
					}
				});
			}
			try {
				// If interrupted, the wait ends early and execution falls through to the success
				// result with whatever reports were added so far.
				latch.await();
			} catch (InterruptedException e) {
				logger.error("DM ThreadPoolService.runInReportGeneralThread Interrupted",e);
			}

		}catch(KDBizException kdEx) {
			this.endTask(generateTaskInput, kdEx.getMessage());
			return;
		} catch (Exception e) {
			message =
					ResManager.loadKDString("报告生成服务异常，详情见日志。","DisclosureGenerateTask_4",
							"epm-far-business",new Object[0]);
			logger.error(message,e);
			this.endTask(generateTaskInput, message);
			return;
		}
		logger.info("fidm--------reportgeneraltask----------costtimes:"+(System.currentTimeMillis()-startTime));
		GenerateTaskResult taskResult =new GenerateTaskResult();
		taskResult.setSuccess(true);
		taskResult.setResult(reportResults);
		taskResult.setInput(generateTaskInput);
		taskResult.setMessage(ResManager.loadKDString("报告生成服务执行完毕。","DisclosureGenerateTask_5",
				"epm-far-business",new Object[0]));
		this.endTask(taskResult);
		return;
	}


	/**
	 * Progress 100 is fed back only for a non-empty message; the stop happens either way.
	 */
	private void nowStop(String message){
		if(StringUtils.isNotEmpty(message)){
			this.feedbackProgress(100, message,null);
		}
		this.stop();
	}

	private void endTask(GenerateTaskResult result){
		Map<String, Object> customData =new LinkedHashMap<>(10);
		customData.put("result", JSON.toJSONString(result));
		this.feedbackCustomdata(customData);
	}

	private void endTask(GenerateTaskInput generateTaskInput,String errorMsg) {
		GenerateTaskResult taskResult =new GenerateTaskResult();
		taskResult.setSuccess(false);
		taskResult.setInput(generateTaskInput);
		taskResult.setMessage(errorMsg);
		this.endTask(taskResult);
		return;
	}

}
