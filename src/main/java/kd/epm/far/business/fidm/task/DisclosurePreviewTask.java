/*
 * Runs a background job that builds a disclosure preview from a JSON task input. execute parses
 * the "input" parameter, requires a form parameter and a member map, applies the request context,
 * and fills in missing model display info. It then dispatches on the preview form type to one of
 * four DisclosurePreviewService calls, each given the same progress consumer. Each exit path in
 * execute ends in endTask, which publishes a PreviewTaskResult as JSON under the custom-data key
 * "result". Unlike the other two tasks, validation failures call stop() directly, so no 100%
 * progress is fed back.
 */
package kd.epm.far.business.fidm.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.PreviewFormType;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.fidm.design.DisclosurePreviewService;
import kd.epm.far.business.fidm.design.dto.ChapterPreviewResult;
import kd.epm.far.business.fidm.design.dto.PreviewFormParam;
import kd.epm.far.business.fidm.design.preview.DisclosurePreviewHelper;
import kd.epm.far.business.fidm.task.base.AbstractTaskEx;
import kd.epm.far.business.fidm.task.dto.PreviewTaskInput;
import kd.epm.far.business.fidm.task.dto.PreviewTaskResult;
import kd.epm.far.business.fidm.task.dto.TaskMessage;
import kd.epm.far.common.common.Recorder;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

public class DisclosurePreviewTask extends AbstractTaskEx {

	protected final static WatchLogger logger = BcmLogFactory.getWatchLogInstance(true,
			DisclosurePreviewTask.class);

	public DisclosurePreviewTask() {
		super();
	}

	@Override
	public void execute(RequestContext requestContext,Map<String, Object> params)  throws KDException{
		Recorder<PreviewTaskInput> serviceRecord =new Recorder<>(null);

		String message =
				ResManager.loadKDString("已经进入任务执行环节，开始执行任务","DisclosurePreviewTask_0",
						"epm-far-business",new Object[0]);
		this.feedbackProgress(0, message,null);
		ChapterPreviewResult previewResult = null;
		PreviewTaskInput  previewInput = null;
		long startTime = System.currentTimeMillis();
		try {

			// A task stopped before starting reports a failed result with an empty message.
			if(this.isStop()){
				this.stop();
				this.endTask(previewInput, "");
				return;
			}

			if(params.get("input")==null|| StringUtils.isEmpty(params.get("input").toString())){
				message =
						ResManager.loadKDString("任务执行输入参数为空。","DisclosurePreviewTask_1",
								"epm-far-business",new Object[0]);
				this.stop();
				this.endTask(previewInput,message);
				return;
			}


			previewInput = JSON.parseObject(params.get("input").toString(), PreviewTaskInput.class);

			PreviewFormParam previewFormParam = previewInput.getFormParam();
			Map<String, DimMemberInfo> memberMap = previewInput.getMemberMap();
			// Both are needed by every preview branch below.
			if(previewFormParam==null||memberMap==null){

				message =
						ResManager.loadKDString("任务执行输入参数异常。","DisclosurePreviewTask_2",
								"epm-far-business",new Object[0]);
				this.stop();
				this.endTask(previewInput,message);
				return;
			}

			// The context is set only once the input has passed these checks.
			serviceRecord.setRecord(previewInput);
			setRequestContext(previewInput);

			// An effectively final copy is needed because the lambda cannot capture previewInput,
			// which is reassigned above.
			PreviewTaskInput newPreviewInput = previewInput;
			AtomicInteger currrentProceess =new AtomicInteger(0);
			// On a stop, the consumer stops the task and publishes a failed result with an empty
			// message instead of feeding back progress. Otherwise it adds the message's process
			// value to the total and feeds back total / 100, so 7300 shows as 73.
			Consumer<TaskMessage> fillbackConsumer =(r) ->{
				if(this.isStop()){
					this.stop();
					this.endTask(newPreviewInput, "");
				}else{
					currrentProceess.addAndGet(r.getProcess().intValue());
					this.feedbackProgress(currrentProceess.get()/100, r.getMessage(),null);
				}

			};

			// Looked up from the model id only when the caller did not supply it, so every branch
			// below receives display info.
			if (previewFormParam.getModelDisplayInfoEx() == null) {
				ModelStrategyEx modelStrategyEx = new ModelStrategyEx(previewFormParam.getDmModelId());
				previewFormParam.setModelDisplayInfoEx(modelStrategyEx.getDisplayInfoEx());
			}

			// Chapter design previews first load the chapter entity and its module list for the
			// model; the other types pass ids or the module directly.
			if(PreviewFormType.ChapterDesgin.getType().equals(previewFormParam.getPreviewFormType())){
				DynamicObject chapter = DisclosurePreviewHelper.getChapter(previewFormParam.getChapterId());
				List<JSONObject> moduleList = DisclosurePreviewHelper.getModuleList(previewFormParam.getDmModelId(), chapter);
				previewResult = DisclosurePreviewService.chapterPreview(previewFormParam.getModelDisplayInfoEx(), previewFormParam.getTemplateId(), previewFormParam.getChapterId(), moduleList, memberMap,previewFormParam.getUserName(),previewFormParam.getRandFileName(), previewFormParam.getUrlPrefix(), previewFormParam.getOpenWordEnumType(), fillbackConsumer);
			}else if(PreviewFormType.ModuleRepository.getType().equals(previewFormParam.getPreviewFormType())){
				previewResult = DisclosurePreviewService.modulePreview(previewFormParam.getModelDisplayInfoEx(),previewFormParam.getModule(), memberMap,previewFormParam.getUserName(),previewFormParam.getRandFileName(), previewFormParam.getUrlPrefix(), previewFormParam.getOpenWordEnumType(), fillbackConsumer);
			}else if(PreviewFormType.ChapterRepository.getType().equals(previewFormParam.getPreviewFormType())){
				previewResult = DisclosurePreviewService.chapterRepositoryPreview(previewFormParam.getModelDisplayInfoEx(),previewFormParam.getChapterId(), memberMap,previewFormParam.getUserName(),previewFormParam.getRandFileName(), previewFormParam.getUrlPrefix(), previewFormParam.getOpenWordEnumType(), fillbackConsumer);
			}else if(PreviewFormType.Template.getType().equals(previewFormParam.getPreviewFormType())){
				previewResult = DisclosurePreviewService.templatePreview(previewFormParam.getModelDisplayInfoEx(), previewFormParam.getTemplateId(), memberMap,previewFormParam.getUserName(),previewFormParam.getRandFileName(), previewFormParam.getUrlPrefix(), previewFormParam.getOpenWordEnumType(), fillbackConsumer);
			}else{
				// Unsupported type. Progress goes to 100 and the task stops with this message.
				message =
						ResManager.loadKDString("本任务不支持该场景的预览生成。","DisclosurePreviewTask_3",
								"epm-far-business",new Object[0]);
				this.feedbackProgress(100, message,null);
				this.stop();
				this.endTask(previewInput,message);
				return;
			}

		}catch(KDBizException kdEx) {
			this.endTask(previewInput, kdEx.getMessage());
			return;
		} catch (Exception e) {
			message =
					ResManager.loadKDString("预览生成服务异常，详情见日志。","DisclosurePreviewTask_4",
							"epm-far-business",new Object[0]);
			logger.error(message,e);
			this.endTask(previewInput, message);
			return;
		}
		logger.info("fidm--------previewtask----------costtimes:"+(System.currentTimeMillis()-startTime));
		PreviewTaskResult taskResult =new PreviewTaskResult();
		taskResult.setSuccess(true);
		// previewResult is set by whichever branch ran; the else branch returns first, so an
		// unsupported type never reaches here.
		taskResult.setResult(previewResult);
		taskResult.setInput(previewInput);
		taskResult.setMessage(ResManager.loadKDString("预览生成服务执行完毕。","DisclosurePreviewTask_5",
				"epm-far-business",new Object[0]));
		this.endTask(taskResult);
		return;
	}


	/**
	 * This method is protected rather than private, so subclasses can publish results too; the
	 * whole result is serialised with fastjson.
	 */
	protected void endTask(PreviewTaskResult result){
		Map<String, Object> customData =new LinkedHashMap<>(10);
		customData.put("result", JSON.toJSONString(result));
		this.feedbackCustomdata(customData);
	}

	/**
	 * The input may still be null here when the task ends before parsing.
	 */
	protected void endTask(PreviewTaskInput previewInput,String errorMsg) {
		PreviewTaskResult taskResult =new PreviewTaskResult();
		taskResult.setSuccess(false);
		taskResult.setInput(previewInput);
		taskResult.setMessage(errorMsg);
		this.endTask(taskResult);
		return;
	}

	/**
	 * These overrides only delegate to the base class.
	 */
	@Override
	protected boolean isStop() {
		return super.isStop();
	}

	@Override
	protected void feedbackCustomdata(Map<String, Object> customData) {
		super.feedbackCustomdata(customData);
	}

}
