// Stand-in for the host platform: runs a job shown in a progress form, then hands the ended TaskInfo to the close callback's plug-in.
package kd.bos.schedule.form;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

public class JobForm {
	private static final Log log = LogFactory.getLog(JobForm.class);

	/**
	 * Here the calling thread waits until the task ends and then calls back at once, whereas the
	 * platform shows a progress form and calls back when that form closes.
	 */
	public static void dispatch(JobFormInfo jobFormInfo, IFormView view) {
		JobInfo jobInfo = jobFormInfo.getJobInfo();
		RequestContext context = RequestContext.get().copy();
		context.setUserId(String.valueOf(jobInfo.getRunByUserId()));
		if (jobInfo.getRunByLang() != null) {
			context.setLang(jobInfo.getRunByLang());
		}
		TaskInfo taskInfo = new TaskInfo();
		Thread runner = new Thread(() -> {
			RequestContext.set(context);
			try {
				AbstractTask task = (AbstractTask) Class.forName(jobInfo.getTaskClassname()).newInstance();
				task.setTaskInfo(taskInfo);
				task.execute(context, jobInfo.getParams() == null ? new HashMap<>() : jobInfo.getParams());
			} catch (Throwable e) {
				log.error("job " + jobInfo.getName() + " failed", e);
				taskInfo.setDesc(String.valueOf(e.getMessage()));
			} finally {
				taskInfo.setTaskEnd(true);
			}
		}, "job-" + jobInfo.getId());
		runner.start();
		try {
			runner.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		CloseCallBack closeCallBack = jobFormInfo.getCloseCallBack();
		if (closeCallBack != null && closeCallBack.getPlugin() instanceof IFormPlugin) {
			Map<String, Object> returnData = new HashMap<>();
			returnData.put("taskinfo", JSON.toJSONString(taskInfo));
			((IFormPlugin) closeCallBack.getPlugin())
					.closedCallBack(new ClosedCallBackEvent(view, closeCallBack.getActionId(), returnData));
		}
	}
}
