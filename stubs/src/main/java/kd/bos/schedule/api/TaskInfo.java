// Stand-in for the host platform: the state of one run of a job: progress, description, whether it ended, and its custom data as JSON.
package kd.bos.schedule.api;

public class TaskInfo {
	private int progress;
	private String desc;
	private boolean taskEnd;
	private String data;

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isTaskEnd() {
		return taskEnd;
	}

	public void setTaskEnd(boolean taskEnd) {
		this.taskEnd = taskEnd;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
