/*
 * Runs a background job that recalculates report modules from a JSON task input in a single
 * service call. execute parses the "input" parameter into a ModuleResetTaskInput and checks both
 * it and its inner ModuleResetInput. It then applies the request context and passes the input to
 * ReportModuleResetService.calc, along with a progress consumer and a maximum process value. Each
 * exit path ends in endTask, which publishes a ModuleResetTaskResult as JSON under the custom-data
 * key "result", marked successful only when calc returns without an exception.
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
import kd.epm.far.business.fidm.report.ReportModuleResetService;
import kd.epm.far.business.fidm.report.dto.ModuleResetInput;
import kd.epm.far.business.fidm.report.dto.ModuleResetResult;
import kd.epm.far.business.fidm.task.base.AbstractTaskEx;
import kd.epm.far.business.fidm.task.dto.ModuleResetTaskInput;
import kd.epm.far.business.fidm.task.dto.ModuleResetTaskResult;
import kd.epm.far.business.fidm.task.dto.TaskMessage;
import kd.epm.far.common.common.Recorder;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

public class DisclosureModuleResetTask extends AbstractTaskEx {

	/**
	 * Maximum process value handed to calc. Because the consumer divides its running total by 100,
	 * a total that reaches this value shows as 10000 / 100 = 100.
	 */
	private static final Double MaxProcessValue =10000D;

	protected final static WatchLogger logger = BcmLogFactory.getWatchLogInstance(true,
			DisclosureModuleResetTask.class);

	public DisclosureModuleResetTask() {
		super();
	}

	@Override
	public void execute(RequestContext requestContext,Map<String, Object> params)  throws KDException{
		Recorder<ModuleResetTaskInput> serviceRecord =new Recorder<>(null);

		String message =
				ResManager.loadKDString("已经进入任务执行环节，开始执行任务","DisclosureModuleResetTask_0",
						"epm-far-business",new Object[0]);
		this.feedbackProgress(0, message,null);
		ModuleResetResult moduleResetResult =null;
		ModuleResetTaskInput taskInput = null;
		long startTime = System.currentTimeMillis();
		try {

			// A task stopped before starting still ends with a failed result and an empty message.
			if(this.isStop()){
				nowStop("");
				endTask(taskInput, "");
				return;
			}

			if(params.get("input")==null|| StringUtils.isEmpty(params.get("input").toString())){
				message =
						ResManager.loadKDString("任务执行输入参数为空。","DisclosureModuleResetTask_1",
								"epm-far-business",new Object[0]);
				this.nowStop(message);
				endTask(taskInput,message);
				return;
			}

			taskInput = JSON.parseObject(params.get("input").toString(), ModuleResetTaskInput.class);
			if(taskInput == null){
				message =
						ResManager.loadKDString("任务执行输入参数异常。","DisclosureModuleResetTask_2",
								"epm-far-business",new Object[0]);
				this.nowStop(message);
				endTask(taskInput,message);
				return;
			}
			// Applied only after the parsed input is known to be non-null, since the context is
			// taken from it.
			setRequestContext(taskInput);


			ModuleResetInput moduleResetInput = taskInput.getInput();
			if(moduleResetInput == null){
				message =
						ResManager.loadKDString("任务执行输入参数异常。","DisclosureModuleResetTask_2",
								"epm-far-business",new Object[0]);
				this.nowStop(message);
				endTask(taskInput,message);
				return;
			}

			serviceRecord.setRecord(taskInput);



			AtomicInteger currrentProceess =new AtomicInteger(0);
			// Adds each message's process value to the running total and feeds back total / 100,
			// truncated, so 4550 shows as 45; after a stop, updates are ignored.
			Consumer<TaskMessage> fillbackConsumer =(r) ->{
				if(this.isStop()){
					this.nowStop("");
					return;
				}
				currrentProceess.addAndGet(r.getProcess().intValue());
				this.feedbackProgress(currrentProceess.get()/100, r.getMessage(),null);
			};
			// The result is kept only if calc returns; any exception skips straight to the
			// handlers below.
			moduleResetResult = ReportModuleResetService.calc(moduleResetInput,fillbackConsumer,MaxProcessValue);

		}catch(KDBizException kdEx) {

			this.endTask(taskInput, kdEx.getMessage());
			return;
		} catch (Exception e) {
			message =
					ResManager.loadKDString("组件计算服务异常，详情见日志。","DisclosureModuleResetTask_4",
							"epm-far-business",new Object[0]);
			logger.error(message,e);
			this.endTask(taskInput, message);
			return;
		}
		logger.info("fidm--------reportgeneraltask----------costtimes:"+(System.currentTimeMillis()-startTime));
		ModuleResetTaskResult taskResult =new ModuleResetTaskResult();
		taskResult.setSuccess(true);
		taskResult.setResult(moduleResetResult);
		taskResult.setInput(taskInput);
		taskResult.setMessage(ResManager.loadKDString("组件计算服务执行完毕。","DisclosureModuleResetTask_5",
				"epm-far-business",new Object[0]));
		this.endTask(taskResult);
		return;
	}


	/**
	 * Feeds back 100% only when a message is given; the stop happens either way.
	 */
	private void nowStop(String message){
		if(StringUtils.isNotEmpty(message)){
			this.feedbackProgress(100, message,null);
		}
		this.stop();
	}

	/**
	 * Serialises the whole result, input included, with fastjson.
	 */
	private void endTask(ModuleResetTaskResult result){
		Map<String, Object> customData =new LinkedHashMap<>(10);
		customData.put("result", JSON.toJSONString(result));
		this.feedbackCustomdata(customData);
	}

	private void endTask(ModuleResetTaskInput taskInput,String errorMsg) {
		ModuleResetTaskResult taskResult =new ModuleResetTaskResult();
		taskResult.setSuccess(false);
		taskResult.setInput(taskInput);
		taskResult.setMessage(errorMsg);
		this.endTask(taskResult);
		return;
	}

	@Override
	protected boolean isStop() {
		return super.isStop();
	}

	@Override
	protected void feedbackCustomdata(Map<String, Object> customData) {
		super.feedbackCustomdata(customData);
	}

}
