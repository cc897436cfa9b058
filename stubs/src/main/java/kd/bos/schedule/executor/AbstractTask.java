// Stand-in for the host platform: the base of a scheduled task; it reports progress and custom data to its TaskInfo and can be stopped.
package kd.bos.schedule.executor;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.TaskInfo;

public abstract class AbstractTask {
	private TaskInfo taskInfo = new TaskInfo();
	private final Map<String, Object> customData = new LinkedHashMap<>();
	private volatile boolean stop;

	public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

	public void setTaskInfo(TaskInfo taskInfo) {
		this.taskInfo = taskInfo;
	}

	protected void feedbackProgress(int progress, String desc, Map<String, Object> data) {
		synchronized (taskInfo) {
			taskInfo.setProgress(progress);
			taskInfo.setDesc(desc);
			if (data != null) {
				feedbackCustomdata(data);
			}
		}
	}

	protected void feedbackCustomdata(Map<String, Object> data) {
		synchronized (taskInfo) {
			customData.putAll(data);
			taskInfo.setData(JSON.toJSONString(customData));
		}
	}

	protected boolean isStop() {
		return stop;
	}

	protected void stop() {
		stop = true;
	}
}
