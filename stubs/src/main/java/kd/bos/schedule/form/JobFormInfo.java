// Stand-in for the host platform: a job as shown in a progress form, with its close callback.
package kd.bos.schedule.form;

import kd.bos.form.CloseCallBack;
import kd.bos.schedule.api.JobInfo;

public class JobFormInfo {
	private final JobInfo jobInfo;
	private CloseCallBack closeCallBack;

	public JobFormInfo(JobInfo jobInfo) {
		this.jobInfo = jobInfo;
	}

	public JobInfo getJobInfo() {
		return jobInfo;
	}

	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}

	/**
	 * This setter and the four after it ignore their arguments, while the platform keeps them for
	 * the progress form.
	 */
	public void setCanBackground(boolean canBackground) {
	}

	public void setCanStop(boolean canStop) {
	}

	public void setTimeout(int timeout) {
	}

	public void setParentPageId(String parentPageId) {
	}

	public void setClickClassName(String clickClassName) {
	}
}
