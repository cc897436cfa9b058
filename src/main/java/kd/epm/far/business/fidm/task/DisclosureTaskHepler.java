/*
 * Starts the module's long-running disclosure jobs from a form and reads their results back when
 * the job form closes. Each of the five dispatch methods first stamps the caller's client, login
 * IP and org id onto the input through repiarInput. It then serializes the input as JSON under
 * "input" and hands JobForm a realtime job that names its task class, with a close-callback id for
 * that task kind. The matching get...CallBackData method unwraps the close callback's return data
 * in a fixed order and returns null at any step that finds nothing usable.
 */
package kd.epm.far.business.fidm.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.task.base.AbstractTaskInput;
import kd.epm.far.business.fidm.task.base.RequestContextDto;
import kd.epm.far.business.fidm.task.dto.GenerateTaskInput;
import kd.epm.far.business.fidm.task.dto.GenerateTaskResult;
import kd.epm.far.business.fidm.task.dto.ModuleResetTaskInput;
import kd.epm.far.business.fidm.task.dto.ModuleResetTaskResult;
import kd.epm.far.business.fidm.task.dto.PreviewTaskInput;
import kd.epm.far.business.fidm.task.dto.PreviewTaskResult;
import kd.epm.far.business.fidm.task.dto.ReportDownloadTaskInput;
import kd.epm.far.business.fidm.task.dto.ReportDownloadTaskResult;
import kd.epm.far.business.fidm.task.dto.ValidationResetTaskInput;
import kd.epm.far.business.fidm.task.dto.ValidationResetTaskResult;

public class DisclosureTaskHepler {

	/**
	 * Click handler class name given to the job form of every dispatched job.
	 */
	public static final String LISTTASKCLICKNAME = "kd.epm.far.business.fidm.task.DisclosureTaskClick";

	/**
	 * Close-callback action ids. The plugin passed to a dispatch method gets back the id of the
	 * task kind whose form closed, and each id pairs with one get...CallBackData parser.
	 */
	public static final String PREVIEWTASKCLOSEBACK = "task_preview_close_back";


	public static final String GENERALTASKCLOSEBACK = "task_general_close_back";

	public static final String MODULERRESTTASKCLOSEBACK = "task_modulereset_close_back";

	public static final String REPORTDOWNLOADTASKCLOSEBACK = "task_reportdownload_close_back";

	public static final String VALIDATIONRESETCLOSEBACK = "task_validationreset_close_back";


	/**
	 * 修正输入
	 */
	private static AbstractTaskInput repiarInput(AbstractTaskInput input) {
		// A null input passes through unchanged, and the dispatchers then serialize it as the JSON
		// text null.
		if (input == null) {
			return input;
		}

		// Values come from the RequestContext that is current at dispatch time. The input object
		// itself is modified and returned, not copied.
		RequestContextDto dto = new RequestContextDto();
		dto.setClient(RequestContext.get().getClient());
		dto.setLoginIP(RequestContext.get().getLoginIP());
		dto.setOrgId(RequestContext.get().getOrgId());
		input.setRequestContext(dto);

		return input;
	}

	/**
	 * 开始预览任务
	 * 
	 * @param plugin 回调对象
	 * @param input  任务输入
	 */

	public static void previewDispatch(IFormPlugin plugin, IFormView view, PreviewTaskInput input) {
		AbstractTaskInput realInput = repiarInput(input);

		// Each call builds a new job whose id is a random UUID, so repeated dispatches never share
		// a job id.
		JobInfo jobInfo = new JobInfo();
		jobInfo.setAppId("fidm");
		jobInfo.setJobType(JobType.REALTIME);
		jobInfo.setName(ResManager.loadKDString("预览任务执行进度", "DisclosureTaskHepler_0", "epm-far-business"));
		jobInfo.setId(UUID.randomUUID().toString());
		// The named task class parses "input" back into its own input type, so the class and the
		// serialized input type must correspond.
		jobInfo.setTaskClassname(DisclosurePreviewTask.class.getName());

		Map<String, Object> params = new HashMap<>();
		// fastjson writes the whole repaired input as one JSON string, including the
		// request-context DTO set above.
		params.put("input", JSON.toJSONString(realInput));
		jobInfo.setParams(params);
		jobInfo.setRunByLang(Lang.get());

		// Language and user id are taken from the dispatching request.
		jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());

		// The plugin's close callback receives PREVIEWTASKCLOSEBACK, which marks the return data
		// as input for getPreviewCallBackData.
		CloseCallBack closeCallBack = new CloseCallBack(plugin, PREVIEWTASKCLOSEBACK);

		JobFormInfo clientJobInfo = new JobFormInfo(jobInfo);
		clientJobInfo.setCloseCallBack(closeCallBack);
		// The job form lets the user send the job to the background or stop it.
		clientJobInfo.setCanBackground(true);
		clientJobInfo.setCanStop(true);
		// The timeout is 4 * 60 * 60, which evaluates to 14400.
		clientJobInfo.setTimeout(4 * 60 * 60);
		// Links the job form to the page of the view that started it.
		clientJobInfo.setParentPageId(view.getPageId());
		clientJobInfo.setClickClassName(LISTTASKCLICKNAME);

		JobForm.dispatch(clientJobInfo, view);

	}

	public static PreviewTaskResult getPreviewCallBackData(Object returnData) {
		// A return value that is not a Map throws ClassCastException here instead of yielding
		// null.
		Map<String, Object> result = (Map<String, Object>) returnData;
		if (result == null) {
			return null;
		}

		// The return data must hold a non-empty "taskinfo" string that deserializes into a
		// TaskInfo.
		if (!result.containsKey("taskinfo")) {
			return null;
		}

		String taskInfoStr = (String) result.get("taskinfo");
		if (StringUtils.isEmpty(taskInfoStr)) {
			return null;
		}

		TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
		if (taskInfo == null) {
			return null;
		}

		// A job that has not ended also gives null, so callers cannot tell this case apart from
		// missing data.
		if (!taskInfo.isTaskEnd()) {
			return null;
		}

		if (StringUtils.isEmpty(taskInfo.getData())) {
			return null;
		}

		// The task's data is a JSON object whose "result" entry is itself a JSON string, hence the
		// second parse. If "result" is missing, getString gives null and fastjson then returns a
		// null result.
		JSONObject dataObj = (JSONObject) JSONObject.parse(taskInfo.getData());
		PreviewTaskResult taskResult = JSON.parseObject(dataObj.getString("result"), PreviewTaskResult.class);

		return taskResult;
	}

	public static void generateDispatch(IFormPlugin plugin, IFormView view, GenerateTaskInput input) {
		// Same job setup as previewDispatch; only the name, task class and close-callback id
		// differ.
		AbstractTaskInput realInput = repiarInput(input);

		JobInfo jobInfo = new JobInfo();
		jobInfo.setAppId("fidm");
		jobInfo.setJobType(JobType.REALTIME);
		jobInfo.setName(ResManager.loadKDString("报告生成任务执行进度", "DisclosureTaskHepler_1", "epm-far-business"));
		jobInfo.setId(UUID.randomUUID().toString());
		jobInfo.setTaskClassname(DisclosureGenerateTask.class.getName());

		Map<String, Object> params = new HashMap<>();
		params.put("input", JSON.toJSONString(realInput));
		jobInfo.setParams(params);
		jobInfo.setRunByLang(Lang.get());

		jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());

		CloseCallBack closeCallBack = new CloseCallBack(plugin, GENERALTASKCLOSEBACK);

		JobFormInfo clientJobInfo = new JobFormInfo(jobInfo);
		clientJobInfo.setCloseCallBack(closeCallBack);
		clientJobInfo.setCanBackground(true);
		clientJobInfo.setCanStop(true);
		clientJobInfo.setTimeout(4 * 60 * 60);
		clientJobInfo.setParentPageId(view.getPageId());
		clientJobInfo.setClickClassName(LISTTASKCLICKNAME);

		JobForm.dispatch(clientJobInfo, view);

	}

	/**
	 * Same unwrapping steps as getPreviewCallBackData, ending in a GenerateTaskResult.
	 */
	public static GenerateTaskResult getGeneralCallBackData(Object returnData) {
		Map<String, Object> result = (Map<String, Object>) returnData;
		if (result == null) {
			return null;
		}

		if (!result.containsKey("taskinfo")) {
			return null;
		}

		String taskInfoStr = (String) result.get("taskinfo");
		if (StringUtils.isEmpty(taskInfoStr)) {
			return null;
		}

		TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
		if (taskInfo == null) {
			return null;
		}

		if (!taskInfo.isTaskEnd()) {
			return null;
		}

		if (StringUtils.isEmpty(taskInfo.getData())) {
			return null;
		}

		JSONObject dataObj = (JSONObject) JSONObject.parse(taskInfo.getData());
		GenerateTaskResult taskResult = JSON.parseObject(dataObj.getString("result"), GenerateTaskResult.class);

		return taskResult;
	}

	/**
	 * Same setup as the other dispatchers, using DisclosureModuleResetTask and
	 * MODULERRESTTASKCLOSEBACK.
	 */
	public static void moduleResetDispatch(IFormPlugin plugin, IFormView view, ModuleResetTaskInput input) {
		AbstractTaskInput realInput = repiarInput(input);

		JobInfo jobInfo = new JobInfo();
		jobInfo.setAppId("fidm");
		jobInfo.setJobType(JobType.REALTIME);
		jobInfo.setName(ResManager.loadKDString("组件重置任务执行进度", "DisclosureTaskHepler_2", "epm-far-business"));
		jobInfo.setId(UUID.randomUUID().toString());
		jobInfo.setTaskClassname(DisclosureModuleResetTask.class.getName());

		Map<String, Object> params = new HashMap<>();
		params.put("input", JSON.toJSONString(realInput));
		jobInfo.setParams(params);
		jobInfo.setRunByLang(Lang.get());
		jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());

		CloseCallBack closeCallBack = new CloseCallBack(plugin, MODULERRESTTASKCLOSEBACK);

		JobFormInfo clientJobInfo = new JobFormInfo(jobInfo);
		clientJobInfo.setCloseCallBack(closeCallBack);
		clientJobInfo.setCanBackground(true);
		clientJobInfo.setCanStop(true);
		clientJobInfo.setTimeout(4 * 60 * 60);
		clientJobInfo.setParentPageId(view.getPageId());
		clientJobInfo.setClickClassName(LISTTASKCLICKNAME);

		JobForm.dispatch(clientJobInfo, view);

	}

	/**
	 * Same unwrapping steps as the other parsers, ending in a ModuleResetTaskResult. Like them, it
	 * returns null until the job has ended with data.
	 */
	public static ModuleResetTaskResult getModuleResetCallBackData(Object returnData) {
		Map<String, Object> result = (Map<String, Object>) returnData;
		if (result == null) {
			return null;
		}

		if (!result.containsKey("taskinfo")) {
			return null;
		}

		String taskInfoStr = (String) result.get("taskinfo");
		if (StringUtils.isEmpty(taskInfoStr)) {
			return null;
		}

		TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
		if (taskInfo == null) {
			return null;
		}

		if (!taskInfo.isTaskEnd()) {
			return null;
		}

		if (StringUtils.isEmpty(taskInfo.getData())) {
			return null;
		}

		JSONObject dataObj = (JSONObject) JSONObject.parse(taskInfo.getData());
		ModuleResetTaskResult taskResult = JSON.parseObject(dataObj.getString("result"), ModuleResetTaskResult.class);

		return taskResult;
	}

	/**
	 * Launches DisclosureReportDownloadTask. Its execute reads the "input" string set below, and
	 * its endTask writes the "result" entry that getReportDownloadCallBackData parses.
	 */
	public static void reportDownloadDispatch(IFormPlugin plugin, IFormView view, ReportDownloadTaskInput input) {
		AbstractTaskInput realInput = repiarInput(input);

		JobInfo jobInfo = new JobInfo();
		jobInfo.setAppId("fidm");
		jobInfo.setJobType(JobType.REALTIME);
		jobInfo.setName(ResManager.loadKDString("我的报告下载任务执行进度", "DisclosureTaskHepler_3", "epm-far-business"));
		jobInfo.setId(UUID.randomUUID().toString());
		jobInfo.setTaskClassname(DisclosureReportDownloadTask.class.getName());

		Map<String, Object> params = new HashMap<>();
		// A null input becomes the text null here. DisclosureReportDownloadTask then parses it to
		// a null object and ends with its input-abnormal message.
		params.put("input", JSON.toJSONString(realInput));
		jobInfo.setParams(params);
		jobInfo.setRunByLang(Lang.get());
		jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());

		CloseCallBack closeCallBack = new CloseCallBack(plugin, REPORTDOWNLOADTASKCLOSEBACK);

		JobFormInfo clientJobInfo = new JobFormInfo(jobInfo);
		clientJobInfo.setCloseCallBack(closeCallBack);
		clientJobInfo.setCanBackground(true);
		clientJobInfo.setCanStop(true);
		clientJobInfo.setTimeout(4 * 60 * 60);
		clientJobInfo.setParentPageId(view.getPageId());
		clientJobInfo.setClickClassName(LISTTASKCLICKNAME);

		JobForm.dispatch(clientJobInfo, view);
	}

	/**
	 * For the download task, the parsed result's success flag is false after a stop, bad input or
	 * a failure. Only a successful run carries a download result.
	 */
	public static ReportDownloadTaskResult getReportDownloadCallBackData(Object returnData) {
		Map<String, Object> result = (Map<String, Object>) returnData;
		if (result == null) {
			return null;
		}

		if (!result.containsKey("taskinfo")) {
			return null;
		}

		String taskInfoStr = (String) result.get("taskinfo");
		if (StringUtils.isEmpty(taskInfoStr)) {
			return null;
		}

		TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
		if (taskInfo == null) {
			return null;
		}

		if (!taskInfo.isTaskEnd()) {
			return null;
		}

		if (StringUtils.isEmpty(taskInfo.getData())) {
			return null;
		}

		// The nested "result" JSON string is the one that DisclosureReportDownloadTask.endTask
		// produced.
		JSONObject dataObj = (JSONObject) JSONObject.parse(taskInfo.getData());
		ReportDownloadTaskResult taskResult = JSON.parseObject(dataObj.getString("result"),
				ReportDownloadTaskResult.class);

		return taskResult;
	}

	/**
	 * Same setup as the other dispatchers, using DisclosureValidationResetTask and
	 * VALIDATIONRESETCLOSEBACK.
	 */
	public static void validationResetDispatch(IFormPlugin plugin, IFormView view, ValidationResetTaskInput input) {
		AbstractTaskInput realInput = repiarInput(input);

		JobInfo jobInfo = new JobInfo();
		jobInfo.setAppId("fidm");
		jobInfo.setJobType(JobType.REALTIME);
		jobInfo.setName(ResManager.loadKDString("合规预警重置任务执行进度", "DisclosureTaskHepler_4", "epm-far-business"));
		jobInfo.setId(UUID.randomUUID().toString());
		jobInfo.setTaskClassname(DisclosureValidationResetTask.class.getName());

		Map<String, Object> params = new HashMap<>();
		params.put("input", JSON.toJSONString(realInput));
		jobInfo.setParams(params);
		jobInfo.setRunByLang(Lang.get());
		jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());

		CloseCallBack closeCallBack = new CloseCallBack(plugin, VALIDATIONRESETCLOSEBACK);

		JobFormInfo clientJobInfo = new JobFormInfo(jobInfo);
		clientJobInfo.setCloseCallBack(closeCallBack);
		clientJobInfo.setCanBackground(true);
		clientJobInfo.setCanStop(true);
		clientJobInfo.setTimeout(4 * 60 * 60);
		clientJobInfo.setParentPageId(view.getPageId());
		clientJobInfo.setClickClassName(LISTTASKCLICKNAME);

		JobForm.dispatch(clientJobInfo, view);

	}

	/**
	 * Same unwrapping steps as the other parsers, ending in a ValidationResetTaskResult.
	 */
	public static ValidationResetTaskResult getValidationResetCallBackData(Object returnData) {
		Map<String, Object> result = (Map<String, Object>) returnData;
		if (result == null) {
			return null;
		}

		if (!result.containsKey("taskinfo")) {
			return null;
		}

		String taskInfoStr = (String) result.get("taskinfo");
		if (StringUtils.isEmpty(taskInfoStr)) {
			return null;
		}

		TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
		if (taskInfo == null) {
			return null;
		}

		if (!taskInfo.isTaskEnd()) {
			return null;
		}

		if (StringUtils.isEmpty(taskInfo.getData())) {
			return null;
		}

		// A data string that parses to a JSON array rather than an object makes this cast throw
		// ClassCastException.
		JSONObject dataObj = (JSONObject) JSONObject.parse(taskInfo.getData());
		ValidationResetTaskResult taskResult = JSON.parseObject(dataObj.getString("result"),
				ValidationResetTaskResult.class);

		return taskResult;
	}

}
